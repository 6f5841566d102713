package com.zoho.deluge.util;

import java.util.Map;

/**
 * Supplied by the host under "customHeaders" in the execution details; adds its headers to every
 * outgoing request.
 */
public interface DelugeHeaderInterface {

	void fillHeaders(Map<String, String> headers);
}
