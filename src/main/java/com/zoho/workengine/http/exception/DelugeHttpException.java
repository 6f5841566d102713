package com.zoho.workengine.http.exception;

/**
 * A failed outgoing HTTP call of a script.
 */
public class DelugeHttpException extends RuntimeException {

	public DelugeHttpException(String message) {
		super(message);
	}
}
