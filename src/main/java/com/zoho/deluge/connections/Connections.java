package com.zoho.deluge.connections;

import com.zoho.workengine.services.config.Service;
import com.zoho.workengine.services.config.ServicesConfig;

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

	/**
	 * The org connection stored under the link name: the setting workengine.connection.&lt;link
	 * name&gt; names its configured service. Null when the setting or the service is missing.
	 */
	public static Connections getConnection(String connectionLinkName, String scopeId, int type, String zuid) {
		String serviceName = System.getProperty("workengine.connection." + connectionLinkName);
		Service service = serviceName != null ? ServicesConfig.getService(serviceName) : null;
		return service != null ? new Connections(connectionLinkName, service.getId() != null ? service.getId().longValue() : null, false, service) : null;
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
