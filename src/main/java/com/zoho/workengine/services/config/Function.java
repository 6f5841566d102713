package com.zoho.workengine.services.config;

import com.adventnet.workengine.message.ClientInterface;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;

import java.util.List;
import java.util.Map;

/**
 * A configured service function, e.g. zoho.sms.send. isConnection is null when the function
 * leaves it to its service.
 */
public class Function {

	private String fullName;
	private Boolean isConnection;

	public Function(String fullName, Boolean isConnection) {
		this.fullName = fullName;
		this.isConnection = isConnection;
	}

	public String getFullName() {
		return fullName;
	}

	public Boolean isConnection() {
		return isConnection;
	}

	public Object execute(List<Object> args, Map logDetails, ClientInterface clientInterface, Map<String, String> details, DatatypeFactory datatypeFactory, ConnectionInterface connectionInterface) {
		throw new UnsupportedOperationException("[http]");
	}

	public Object execute(List<Object> args, Map logDetails, ClientInterface clientInterface, DatatypeFactory datatypeFactory, ConnectionInterface connectionInterface) {
		throw new UnsupportedOperationException("[tasks]");
	}
}
