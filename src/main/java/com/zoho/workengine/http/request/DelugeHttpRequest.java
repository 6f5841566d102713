/*
 * Turns a script's description of an HTTP call into a DoHttpRequest, sends it, and wraps the
 * parsed response text. execute converts the headers and any map parameters to string maps through
 * toStringMap, and lets a named connection add authentication headers, parameters and a
 * replacement URL. It then attaches the raw query string, the body, the proxy and the response
 * type before sending. Any failure other than DelugeHttpException or ExecutionException reaches
 * the caller as DelugeHttpException.
 */
package com.zoho.workengine.http.request;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.util.BuiltInUtil;
import com.zoho.workengine.http.exception.DelugeHttpException;
import com.zoho.workengine.http.response.DelugeHttpResponse;
import com.zoho.workengine.services.integration.DoHttpRequest;
import com.zoho.workengine.services.integration.DoHttpResponse;
import com.zoho.workengine.services.integration.Proxy;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request of a script, built by DelugeHttpRequestBuilder. Headers and parameters are the
 * script values given (parameters a map or a string); parameters go in the query string.
 */
public class DelugeHttpRequest {

	public enum HttpMethod {
		GET, POST, PUT, PATCH, DELETE, HEAD
	}

	private ExecutionReferencer referencer;
	private String url;
	private String type;
	private Object headers;
	private Object parameters;
	private String connectionLinkName;
	private DelugeHttpEntity body;
	private Proxy proxy;
	private String responseType;

	public DelugeHttpRequest(ExecutionReferencer referencer, String url, String type, Object headers, Object parameters,
			String connectionLinkName, DelugeHttpEntity body, Proxy proxy, String responseType) {
		this.referencer = referencer;
		this.url = url;
		this.type = type;
		this.headers = headers;
		this.parameters = parameters;
		this.connectionLinkName = connectionLinkName;
		this.body = body;
		this.proxy = proxy;
		this.responseType = responseType;
	}

	/**
	 * A connection adds the headers, parameters and URL of the host's authentication map. The body
	 * is the response text (a map or list for JSON, as for invokeurl), or a file for the FILE
	 * response type. A failed call throws DelugeHttpException.
	 */
	public DelugeHttpResponse execute() throws DelugeHttpException {
		try {
			Map<String, String> headerMap = toStringMap(headers);
			// A string value of parameters is not parsed into this map; it is appended as a raw
			// query string further down. For example, "a=1&b=2" leaves paramMap empty and is
			// passed to addQueryString.
			Map<String, String> paramMap = parameters instanceof Map ? toStringMap(parameters) : new LinkedHashMap<>();
			String requestUrl = url;
			if (connectionLinkName != null) {
				// The lookup receives a copy of paramMap, so only the entries it returns are
				// merged into the request's parameters.
				Map<String, Object> authentication = referencer.getConnectionInterface().getAuthenticationMap(url, new HashMap<>(paramMap), connectionLinkName, type, false, false);
				if (authentication.get("headerMap") != null) {
					// These are put after the script's own headers, so an authentication header
					// with the same name replaces the script's value.
					headerMap.putAll((Map<String, String>) authentication.get("headerMap"));
				}
				if (authentication.get("paramMap") != null) {
					paramMap.putAll((Map<String, String>) authentication.get("paramMap"));
				}
				if (authentication.get("urlString") != null) {
					requestUrl = (String) authentication.get("urlString");
				}
			}
			DoHttpRequest request = new DoHttpRequest(requestUrl, type).addHeaders(headerMap).addQueryParams(paramMap);
			if (parameters instanceof String) {
				request.addQueryString((String) parameters);
			}
			if (body != null) {
				body.addTo(request);
			}
			// The proxy check runs on the final URL, which may be the connection's replacement URL
			// rather than the script's.
			request.setProxy(proxy != null && Proxy.isProxyRequired(requestUrl) ? proxy : null);
			// Only the exact, case-sensitive text "FILE" selects a file response; null or any
			// other value gives DEFAULT.
			request.setResponseType("FILE".equals(responseType) ? DoHttpRequest.ResponseType.FILE : DoHttpRequest.ResponseType.DEFAULT);
			DoHttpResponse response = request.execute();
			// Without a client interface this stays null and is passed to getResponseValue as
			// null.
			Boolean mapToStr = referencer.getClientInterface() != null ? referencer.getClientInterface().isMapToStrConversionEnabled() : null;
			return new DelugeHttpResponse(BuiltInUtil.getResponseValue(response.getText(), mapToStr));
		} catch (DelugeHttpException | ExecutionException ex) {
			// Script errors and HTTP errors are rethrown unchanged so that callers keep their
			// type; only other exceptions are wrapped below.
			throw ex;
		} catch (Exception ex) {
			// A null message falls back to the exception's toString so the script still gets some
			// text.
			throw new DelugeHttpException(ex.getMessage() != null ? ex.getMessage() : ex.toString());
		}
	}

	/**
	 * Anything that is not a map, including null, gives an empty map. Keys and values are cast to
	 * STRING with the referencer's datatype factory, in the source map's iteration order. If two
	 * keys cast to the same text, the later entry wins.
	 */
	private Map<String, String> toStringMap(Object value) throws ParseException {
		Map<String, String> map = new LinkedHashMap<>();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put((String) DataTypes.typeCast(entry.getKey(), DataTypes.DelugeType.STRING, null, null, null, true, referencer.getDatatypeFactory()),
						(String) DataTypes.typeCast(entry.getValue(), DataTypes.DelugeType.STRING, null, null, null, true, referencer.getDatatypeFactory()));
			}
		}
		return map;
	}
}
