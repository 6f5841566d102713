package com.zoho.workengine.services.config;

/**
 * A configured service: its id and name, whether its functions take a connection, and the header
 * that carries its token.
 */
public class Service {

	private Integer id;
	private String name;
	private Boolean isConnection;
	private String headerKey;

	public Service(Integer id, String name, Boolean isConnection, String headerKey) {
		this.id = id;
		this.name = name;
		this.isConnection = isConnection;
		this.headerKey = headerKey;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Boolean isConnection() {
		return isConnection;
	}

	public String getHeaderKey() {
		return headerKey;
	}
}
