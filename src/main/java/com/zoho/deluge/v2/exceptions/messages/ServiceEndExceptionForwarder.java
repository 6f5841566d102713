package com.zoho.deluge.v2.exceptions.messages;

/**
 * A refusal from the service side, such as the connection service's: it carries the service's
 * message, no code or line number.
 */
public class ServiceEndExceptionForwarder extends Exception {

	public ServiceEndExceptionForwarder(String message) {
		super(message);
	}
}
