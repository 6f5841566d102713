/*
 * Holds one integration's name and URL, as built by InvokeIntegrationMeta and stored in
 * WebhookEngine.integrationPropertiesMap.
 */
package com.zoho.deluge.v2.integration.properties;

import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;

public class InvokeIntegrationMetaDetails {
	private String integrationName;
	private String integrationurl;
	
	
	/**
	 * Package-private, so instances are created only by code in this package such as the loader.
	 */
	InvokeIntegrationMetaDetails(String integrationName,String integrationurl){
		this.integrationName = integrationName;
		this.integrationurl = integrationurl;
	}
	public String getIntegrationName(){
		return integrationName;
	}
	public void setIntegrationName(String integrationName) {
		this.integrationName = integrationName;
	}
	public String getIntegrationurl() {
		return integrationurl;
	}
	public void setIntegrationurl(String integrationurl) {
		this.integrationurl = integrationurl;
	}

	/**
	 * Keys were lowercased at load time, so lookups need the lowercased integration name; an
	 * unknown key returns null.
	 */
	public static InvokeIntegrationMetaDetails getIntegration(String key) {
		return WebhookEngine.integrationPropertiesMap.get(key);
	}
}
