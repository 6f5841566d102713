package com.zoho.workengine.services.integration;

import java.util.HashMap;

/**
 * One SMS sent through a Clickatell connection. authMap is the connection's authentication map
 * (headerMap, paramMap, urlString). After sendSMS, getErrorMsg is null on success.
 */
public class ClickatellSMS {

	private HashMap authMap;
	private String to;
	private String message;
	private String errorMsg;

	public ClickatellSMS(HashMap authMap, String to, String message) {
		this.authMap = authMap;
		this.to = to;
		this.message = message;
	}

	public void sendSMS() {
		throw new UnsupportedOperationException("[tasks]");
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
