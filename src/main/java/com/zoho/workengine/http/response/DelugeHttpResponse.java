package com.zoho.workengine.http.response;

/**
 * The response of a script's HTTP request, as the script receives it.
 */
public class DelugeHttpResponse {

	private Object body;

	public DelugeHttpResponse(Object body) {
		this.body = body;
	}

	public Object getBody() {
		return body;
	}
}
