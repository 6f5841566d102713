package com.zoho.deluge.connections;

import com.zoho.workengine.services.config.Service;

/**
 * A stored connection to a service. The service names the header that carries the connection's
 * token.
 */
public class Connections implements IConnections {

	private String connectionLinkName;
	private Long connectedServiceId;
	private Boolean isUserDefined;
	private Service service;

	public Connections(String connectionLinkName, Long connectedServiceId, Boolean isUserDefined, Service service) {
		this.connectionLinkName = connectionLinkName;
		this.connectedServiceId = connectedServiceId;
		this.isUserDefined = isUserDefined;
		this.service = service;
	}

	public static Connections getConnection(String connectionLinkName, String scopeId, int type, String zuid) {
		throw new UnsupportedOperationException("[http]");
	}

	@Override
	public String getConnectionLinkName() {
		return connectionLinkName;
	}

	@Override
	public Long getConnectedServiceId() {
		return connectedServiceId;
	}

	@Override
	public Boolean getIsUserDefined() {
		return isUserDefined;
	}

	public Service getService() {
		return service;
	}
}
