/*
 * Collects the parts of a script's HTTP request through chained calls and passes them all to the
 * DelugeHttpRequest constructor in build. create binds the referencer, and each setter stores one
 * value and returns this builder, so the setters may be called in any order. A value that is never
 * set stays null: with no connection name no authentication lookup runs, and with no body none is
 * attached.
 */
package com.zoho.workengine.http.request.builder;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.workengine.http.request.DelugeHttpEntity;
import com.zoho.workengine.http.request.DelugeHttpRequest;
import com.zoho.workengine.services.integration.Proxy;

/**
 * Collects the parts of a script's HTTP request.
 */
public class DelugeHttpRequestBuilder {

	private ExecutionReferencer referencer;
	private String url;
	private String type;
	private Object headers;
	private Object parameters;
	private String connectionLinkName;
	private DelugeHttpEntity body;
	private Proxy proxy;
	private String responseType;

	private DelugeHttpRequestBuilder(ExecutionReferencer referencer) {
		this.referencer = referencer;
	}

	public static DelugeHttpRequestBuilder create(ExecutionReferencer referencer) {
		return new DelugeHttpRequestBuilder(referencer);
	}

	public DelugeHttpRequestBuilder setUrl(String url) {
		this.url = url;
		return this;
	}

	public DelugeHttpRequestBuilder setType(String type) {
		this.type = type;
		return this;
	}

	/**
	 * This replaces any earlier headers rather than adding to them, so only the last call counts.
	 */
	public DelugeHttpRequestBuilder addHeaders(Object headers) {
		this.headers = headers;
		return this;
	}

	/**
	 * execute uses a map as query parameters and a string as a raw query string, and ignores any
	 * other type.
	 */
	public DelugeHttpRequestBuilder addParameters(Object parameters) {
		this.parameters = parameters;
		return this;
	}

	public DelugeHttpRequestBuilder setConnectionLinkName(String connectionLinkName) {
		this.connectionLinkName = connectionLinkName;
		return this;
	}

	public DelugeHttpRequestBuilder addBody(DelugeHttpEntity body) {
		this.body = body;
		return this;
	}

	public DelugeHttpRequestBuilder setProxy(Proxy proxy) {
		this.proxy = proxy;
		return this;
	}

	public DelugeHttpRequestBuilder setResponseType(String responseType) {
		this.responseType = responseType;
		return this;
	}

	/**
	 * Nothing is checked here, so a missing URL or type reaches the request as null.
	 */
	public DelugeHttpRequest build() {
		return new DelugeHttpRequest(referencer, url, type, headers, parameters, connectionLinkName, body, proxy, responseType);
	}
}
