/*
 * Maps each connection link name to an Authorization header value, loaded from system properties
 * when built and changeable later through setAuthorization. A name counts as a connection exactly
 * when the map holds it, and getConnection, isConnected and validateConnectionLinkName all test
 * that one map. getAuthenticationMap validates the name and then reads the value at call time, so
 * a later setAuthorization takes effect on the next call.
 */
package com.zoho.deluge.example;

import com.zoho.deluge.connections.Connections;
import com.zoho.deluge.connections.IConnections;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.exceptions.messages.ServiceEndExceptionForwarder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plain stand-in for the sign-in service behind connections: each connection link name has a
 * configured Authorization header value, which every authenticated call of that connection sends.
 * A refresh gives the value configured at that time. URLs are left as they are.
 */
public class ExampleConnections implements ConnectionInterface {

	/**
	 * Prefix of the system property names the constructor reads; its 22 characters are stripped
	 * off to leave the link name.
	 */
	private static final String SETTING = "example.authorization.";

	/**
	 * Concurrent so setAuthorization can run while calls read; it takes no null key or value, so
	 * setAuthorization with a null argument throws NullPointerException.
	 */
	private final Map<String, String> authorizations = new ConcurrentHashMap<>();

	/**
	 * Starts with the settings example.authorization.&lt;link name&gt; = header value.
	 */
	public ExampleConnections() {
		// Only properties present at construction are read; a property set afterwards needs
		// setAuthorization to take effect.
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith(SETTING)) {
				// For example, example.authorization.crm = Token t1 stores the key crm with the
				// value Token t1.
				authorizations.put(name.substring(SETTING.length()), System.getProperty(name));
			}
		}
	}

	public void setAuthorization(String connectionLinkName, String headerValue) {
		authorizations.put(connectionLinkName, headerValue);
	}

	@Override
	public IConnections getConnection(String connectionLinkName) {
		return authorizations.containsKey(connectionLinkName) ? new Connections(connectionLinkName, null, true, null) : null;
	}

	@Override
	public IConnections getConnection(Long serviceTypeId) {
		return null;
	}

	/**
	 * Gives "headerMap" with the Authorization header, an empty "paramMap" and the URL as
	 * "urlString".
	 */
	@Override
	public Map<String, Object> getAuthenticationMap(String url, Map<Object, Object> params, String connectionLinkName, String method, Boolean getOAuthproperties, Boolean refreshExpiredToken) throws Exception {
		// Validating first makes the lookup below non-null, since the map holds no null values.
		validateConnectionLinkName(connectionLinkName);
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Authorization", authorizations.get(connectionLinkName));
		HashMap<String, Object> authentication = new HashMap<>();
		authentication.put("headerMap", headers);
		authentication.put("paramMap", new HashMap<String, String>());
		authentication.put("urlString", url);
		return authentication;
	}

	@Override
	public void validateConnectionLinkName(String connectionLinkName) throws Exception {
		// The null test comes first because containsKey on a ConcurrentHashMap throws
		// NullPointerException for a null key; this way a null name gets the same error as an
		// unknown one.
		if (connectionLinkName == null || !authorizations.containsKey(connectionLinkName)) {
			throw new ServiceEndExceptionForwarder("Connection " + connectionLinkName + " does not exist");
		}
	}

	@Override
	public Boolean getUserDefined(String connectionLinkName) {
		return true;
	}

	@Override
	public Long getConnectionServiceId(String connectionLinkName) {
		return null;
	}

	@Override
	public String getConnectionLinkName(String connectionName) {
		return connectionName;
	}

	@Override
	public String getConnectorLinkName(String connectorName) {
		return connectorName;
	}

	@Override
	public String getMultiDCUrl(String url, String connectionLinkName) {
		return url;
	}

	@Override
	public Boolean isValidDomainUrl(String url, String connectionLinkName) {
		return true;
	}

	@Override
	public boolean isConnected(String connectionLinkName) {
		return authorizations.containsKey(connectionLinkName);
	}

	@Override
	public void generateAuthentication(String connectionLinkName, String logicId) {
	}

	@Override
	public boolean isZohoConnection(String connectorLinkName) {
		return false;
	}

	@Override
	public boolean isFlowConnection(String connectionId) {
		return false;
	}
}
