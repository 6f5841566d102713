/*
 * Holds the settings read for one integration service; all four values are set once in the
 * constructor and never changed.
 */
package com.zoho.deluge.v2.integration.services;

/**
 * The service an integration function belongs to, as its integrationservices file describes it.
 */
public class IntegrationServices {

	private String serviceName;
	private boolean isDefaultConn;
	private String defaultConnectionLinkName;
	private String helpLink;

	/**
	 * Each argument is stored as given, with no null or empty check.
	 */
	public IntegrationServices(String serviceName, boolean isDefaultConn, String defaultConnectionLinkName, String helpLink) {
		this.serviceName = serviceName;
		this.isDefaultConn = isDefaultConn;
		this.defaultConnectionLinkName = defaultConnectionLinkName;
		this.helpLink = helpLink;
	}

	public boolean isDefaultConn() {
		return isDefaultConn;
	}

	public String getDefaultConnectionLinkName() {
		return defaultConnectionLinkName;
	}

	public String getHelpLink() {
		return helpLink;
	}
}
