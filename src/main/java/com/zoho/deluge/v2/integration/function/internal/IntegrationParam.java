/*
 * Describes one argument of an integration function as parsed by IntegrationMeta: its name,
 * accepted type names, optional allowed values and whether it carries a connection.
 */
package com.zoho.deluge.v2.integration.function.internal;

import com.zoho.deluge.v2.core.engine.function.ParamDetails;

import java.util.List;

public class IntegrationParam implements ParamDetails {

	private String name;
	private List<String> allowedTypes;
	private List<String> allowedValues;
	private boolean isConnectionParam;

	public IntegrationParam(String name, List<String> allowedTypes, List<String> allowedValues, boolean isConnectionParam) {
		this.name = name;
		this.allowedTypes = allowedTypes;
		this.allowedValues = allowedValues;
		this.isConnectionParam = isConnectionParam;
	}

	@Override
	public List<String> getType() {
		return allowedTypes;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * May be null when the arg's allowed-values name had no list in its service file.
	 */
	public List<String> getAllowedParamValues() {
		return allowedValues;
	}
	
	public boolean IsConnectionParam() {
		return isConnectionParam;
	}

	/**
	 * Always null for these params; their accepted types come from getType instead.
	 */
	@Override
	public String getParamType() {
		return null;
	}
}
