package com.zoho.deluge.connections;

/**
 * A connection as the host's ConnectionInterface hands it out.
 */
public interface IConnections {

	String getConnectionLinkName();

	Long getConnectedServiceId();

	Boolean getIsUserDefined();
}
