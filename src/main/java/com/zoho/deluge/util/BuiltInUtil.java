package com.zoho.deluge.util;

import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.file.File;
import com.zoho.workengine.services.integration.DoHttpRequest;
import com.zoho.workengine.services.integration.DoHttpResponse;
import com.zoho.workengine.services.integration.Proxy;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The HTTP calls of the URL functions and the invokeurl task, and the names of the zoho system
 * variables.
 */
public class BuiltInUtil {

	private static final Logger LOGGER = Logger.getLogger(BuiltInUtil.class.getName());

	/**
	 * The method that reads every value of a multi-valued field.
	 */
	public static final String GET_ALL = "getAll";

	/**
	 * System constants to the zoho variables that script text uses for them.
	 */
	public static final Map<String, String> SYSTEM_VS_ZOHOVAR;

	static {
		Map<String, String> systemVsZohoVar = new LinkedHashMap<>();
		systemVsZohoVar.put("SYSTEM.CURRENTDATE", "zoho.currentdate");
		systemVsZohoVar.put("SYSTEM.CURRENTTIME", "zoho.currenttime");
		systemVsZohoVar.put("SYSTEM.LOGINUSER", "zoho.loginuser");
		systemVsZohoVar.put("SYSTEM.LOGINUSERID", "zoho.loginuserid");
		systemVsZohoVar.put("SYSTEM.ADMINUSER", "zoho.adminuser");
		systemVsZohoVar.put("SYSTEM.ADMINUSERID", "zoho.adminuserid");
		systemVsZohoVar.put("SYSTEM.APPNAME", "zoho.appname");
		systemVsZohoVar.put("SYSTEM.APPURI", "zoho.appuri");
		systemVsZohoVar.put("SYSTEM.IPADDRESS", "zoho.ipaddress");
		SYSTEM_VS_ZOHOVAR = Collections.unmodifiableMap(systemVsZohoVar);
	}

	/**
	 * The URL functions' call: returns the response text, or with isSimple false a map of the
	 * response code, headers and text. Parameters go in the query string, or for POST, PUT and PATCH
	 * in a url-encoded body; a body text goes as it is.
	 */
	public static Object invokeUrl(String url, String method, Map<String, String> headers, Map params, String body, Boolean isSimple, HashMap<String, File> fileParts, Map<String, Map<String, Object>> stringParts, Boolean mapToStrConversion, List<Map<String, String>> whitelistedUrls) {
		return invokeUrl(url, method, headers, params, body, isSimple, fileParts, stringParts, false, null, null, DoHttpRequest.ResponseType.DEFAULT, mapToStrConversion, whitelistedUrls, Proxy.isProxyRequired(url), DoHttpResponse.CONTENT_LENGTH_LIMIT, false);
	}

	/**
	 * The invokeurl task's call without a content type: returns the text, or with isSimple false a
	 * map of "responseCode", "responseHeader" and "responseText". Any file or string part makes a
	 * multipart/form-data body that also carries the parameters as fields; so does isPostFormData
	 * for the parameters of POST, PUT and PATCH. queryParams always go in the query string. Every
	 * caller passes false as the last flag, which is not read.
	 */
	public static Object invokeUrl(String url, String method, Map<String, String> headers, Map params, String body, Boolean isSimple, HashMap<String, File> fileParts, Map<String, Map<String, Object>> stringParts, Boolean isPostFormData, Map queryParams, String responseDecoding, DoHttpRequest.ResponseType responseType, Boolean mapToStrConversion, List<Map<String, String>> whitelistedUrls, boolean useProxy, Integer contentLengthLimit, boolean flag) {
		DoHttpRequest request = createRequest(url, method, headers, queryParams, responseDecoding, responseType, whitelistedUrls, useProxy, contentLengthLimit);
		boolean hasParams = params != null && !params.isEmpty();
		boolean isEntityEnclosing = DoHttpRequest.HttpMethod.isEntityEnclosingMethod(request.getMethod());
		if ((fileParts != null && !fileParts.isEmpty()) || (stringParts != null && !stringParts.isEmpty()) || (Boolean.TRUE.equals(isPostFormData) && isEntityEnclosing && hasParams)) {
			request.addParts(params);
			if (stringParts != null) {
				for (Map.Entry<String, Map<String, Object>> part : stringParts.entrySet()) {
					request.addPart(part.getKey(), String.valueOf(part.getValue().get("content")));
				}
			}
			request.addParts(fileParts);
		} else if (body != null) {
			request.addQueryParams(params);
			request.setBody(body, "text/plain; charset=UTF-8");
		} else if (isEntityEnclosing && hasParams) {
			request.setFormBody(params);
		} else {
			request.addQueryParams(params);
		}
		return getSimpleOrDetailedResponse(send(request, mapToStrConversion), isSimple == null || isSimple);
	}

	/**
	 * The invokeurl task's call with a content type. The body follows it: for multipart/form-data a
	 * map whose file values become file parts, for application/x-www-form-urlencoded a map or a
	 * text, for application/octet-stream a file, and otherwise the body's text.
	 */
	public static DoHttpResponse invokeUrl(String url, String method, Map<String, String> headers, Map queryParams, Object body, String contentType, String responseDecoding, DoHttpRequest.ResponseType responseType, Boolean mapToStrConversion, List<Map<String, String>> whitelistedUrls, boolean useProxy, Integer contentLengthLimit) {
		DoHttpRequest request = createRequest(url, method, headers, queryParams, responseDecoding, responseType, whitelistedUrls, useProxy, contentLengthLimit);
		if (body != null) {
			String type = contentType.trim().toLowerCase();
			if (type.startsWith("multipart/form-data") && body instanceof Map) {
				request.addParts((Map) body);
			} else if (type.startsWith("application/x-www-form-urlencoded") && body instanceof Map) {
				request.setFormBody((Map) body);
			} else if (body instanceof File) {
				request.setBody(((File) body).getContentByteArray(), contentType);
			} else {
				request.setBody(body.toString(), contentType);
			}
		}
		return send(request, mapToStrConversion);
	}

	/**
	 * The response as the task returns it: the response text alone, or the detailed map.
	 */
	public static Object getSimpleOrDetailedResponse(DoHttpResponse response, boolean isSimple) {
		if (isSimple) {
			return response.getText();
		}
		TSHashMap detailed = new TSHashMap();
		detailed.put("responseCode", response.getStatusCode());
		detailed.put("responseHeader", new TSHashMap(response.getHeaders()));
		detailed.put("responseText", response.getText());
		return detailed;
	}

	/**
	 * A response text that is a JSON object or array becomes a map or list, unless map to string
	 * conversion is on or the text does not parse.
	 */
	public static Object getResponseValue(Object text, Boolean mapToStrConversion) {
		if (!(text instanceof String) || Boolean.TRUE.equals(mapToStrConversion)) {
			return text;
		}
		String trimmed = ((String) text).trim();
		try {
			if (trimmed.startsWith("{") && trimmed.endsWith("}")) {
				return TSHashMap.getInstance(trimmed);
			}
			if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
				return TSArrayList.getInstance(trimmed);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Response text is not a collection", ex);
		}
		return text;
	}

	/**
	 * A non-empty whitelist admits only URLs that start with the "url" of one of its entries.
	 */
	private static DoHttpRequest createRequest(String url, String method, Map<String, String> headers, Map queryParams, String responseDecoding, DoHttpRequest.ResponseType responseType, List<Map<String, String>> whitelistedUrls, boolean useProxy, Integer contentLengthLimit) {
		if (whitelistedUrls != null && !whitelistedUrls.isEmpty() && whitelistedUrls.stream().noneMatch(entry -> entry.get("url") != null && url.trim().startsWith(entry.get("url")))) {
			ErrorConstants.fileError(102, "internalExcep", "internalExcep", new String[] { "The URL is not whitelisted" }, -1);
		}
		return new DoHttpRequest(url, method).addHeaders(headers).addQueryParams(queryParams).setResponseDecoding(responseDecoding).setResponseType(responseType)
				.setContentLengthLimit(contentLengthLimit).setProxy(useProxy ? Proxy.getDefaultProxy() : null);
	}

	/**
	 * A failed call is filed as an error.
	 */
	private static DoHttpResponse send(DoHttpRequest request, Boolean mapToStrConversion) {
		try {
			DoHttpResponse response = request.execute();
			response.setText(getResponseValue(response.getText(), mapToStrConversion));
			return response;
		} catch (IOException | IllegalArgumentException ex) {
			LOGGER.log(Level.SEVERE, "HTTP call failed", ex);
			ErrorConstants.fileError(102, "internalExcep", "internalExcep", new String[] { ex.getMessage() != null ? ex.getMessage() : ex.toString() }, -1);
			return null;
		}
	}
}
