package com.zoho.deluge.connections;

/**
 * The CONNECTION value of a script: a connection named by its link name.
 */
public class Connection {

	private String connectionLinkName;

	public Connection(String connectionLinkName) {
		this.connectionLinkName = connectionLinkName;
	}

	public String getConnectionLinkName() {
		return connectionLinkName;
	}
}
