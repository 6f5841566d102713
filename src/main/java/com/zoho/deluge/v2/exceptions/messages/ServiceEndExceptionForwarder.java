package com.zoho.deluge.v2.exceptions.messages;

/**
 * Checked exception with only the default constructor. It carries no message, code or line number.
 */
public class ServiceEndExceptionForwarder extends Exception {

}
