package com.zoho.workengine.services.integration;

import java.util.Map;

/**
 * The result of an outgoing HTTP call: its status code, its headers (values of a repeated header
 * joined with ',') and its text, which is a String, a file value for the FILE response type, or
 * the collection a JSON text was read into.
 */
public class DoHttpResponse {

	/**
	 * The largest response body read, in bytes (5 MiB).
	 */
	public static final Integer CONTENT_LENGTH_LIMIT = 5 * 1024 * 1024;

	private int statusCode;
	private Map<String, String> headers;
	private Object text;

	public DoHttpResponse(int statusCode, Map<String, String> headers, Object text) {
		this.statusCode = statusCode;
		this.headers = headers;
		this.text = text;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public Object getText() {
		return text;
	}

	public void setText(Object text) {
		this.text = text;
	}
}
