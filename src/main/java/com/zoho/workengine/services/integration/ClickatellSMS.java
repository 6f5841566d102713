package com.zoho.workengine.services.integration;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One SMS sent through a Clickatell connection. authMap is the connection's authentication map
 * (headerMap, paramMap, urlString). After sendSMS, getErrorMsg is null on success.
 */
public class ClickatellSMS {

	private static final Logger LOGGER = Logger.getLogger(ClickatellSMS.class.getName());

	private HashMap authMap;
	private String to;
	private String message;
	private String errorMsg;

	public ClickatellSMS(HashMap authMap, String to, String message) {
		this.authMap = authMap;
		this.to = to;
		this.message = message;
	}

	/**
	 * POSTs {"content": message, "to": [each comma-separated recipient]} as JSON to the
	 * connection's URL. The error is the service's errorDescription (else error) for the whole
	 * request, else for the first message it did not accept; else, for a status that is not 2xx,
	 * the status and the response text.
	 */
	public void sendSMS() {
		JSONArray recipients = new JSONArray();
		for (String recipient : to.split(",")) {
			recipients.put(recipient.trim());
		}
		JSONObject body = new JSONObject().put("content", message).put("to", recipients);
		try {
			DoHttpResponse response = new DoHttpRequest((String) authMap.get("urlString"), "POST").addHeaders((Map) authMap.get("headerMap"))
					.addHeaders(Map.of("Accept", "application/json")).addQueryParams((Map) authMap.get("paramMap")).setBody(body.toString(), "application/json").execute();
			String text = String.valueOf(response.getText());
			JSONObject result = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
			errorMsg = getError(result);
			JSONArray messages = result.optJSONArray("messages");
			for (int index = 0; errorMsg == null && messages != null && index < messages.length(); index++) {
				JSONObject sent = messages.getJSONObject(index);
				if (!sent.optBoolean("accepted", true)) {
					errorMsg = getError(sent) != null ? getError(sent) : "Not accepted for " + sent.optString("to");
				}
			}
			if (errorMsg == null && (response.getStatusCode() < 200 || response.getStatusCode() > 299)) {
				errorMsg = response.getStatusCode() + " " + text;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Clickatell SMS failed", ex);
			errorMsg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
		}
	}

	private static String getError(JSONObject result) {
		if (!result.isNull("errorDescription")) {
			return result.optString("errorDescription");
		}
		return result.isNull("error") ? null : result.optString("error");
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
