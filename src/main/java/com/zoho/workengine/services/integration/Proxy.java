package com.zoho.workengine.services.integration;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The HTTP proxy that outgoing calls go through, taken from the JVM's http.proxyHost,
 * http.proxyPort and http.nonProxyHosts settings.
 */
public class Proxy {

	private String host;
	private int port;

	private Proxy(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Null when http.proxyHost is not set. The port defaults to 80.
	 */
	public static Proxy getDefaultProxy() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.isEmpty()) {
			return null;
		}
		return new Proxy(host, Integer.getInteger("http.proxyPort", 80));
	}

	/**
	 * True when a proxy is set and the URL's host is not one of http.nonProxyHosts ('|'-separated,
	 * '*' as wildcard; the JVM's default list when unset).
	 */
	public static boolean isProxyRequired(String url) {
		if (getDefaultProxy() == null) {
			return false;
		}
		String host;
		try {
			host = new URI(url.trim()).getHost();
		} catch (URISyntaxException e) {
			host = null;
		}
		if (host == null) {
			return true;
		}
		String nonProxyHosts = System.getProperty("http.nonProxyHosts", "localhost|127.*|[::1]|0.0.0.0|[::0]");
		for (String nonProxyHost : nonProxyHosts.split("\\|")) {
			String regex = nonProxyHost.trim().replace(".", "\\.").replace("[", "\\[").replace("]", "\\]").replace("*", ".*");
			if (!regex.isEmpty() && host.toLowerCase().matches(regex.toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
