/*
 * Runs a service's integration function over HTTP. The six-argument execute finds the function's
 * integration detail by package, name and argument count. It splits the arguments into a JSON body
 * and a connection link name, lets the connection interface add authentication, then posts the
 * body and reads the reply. The five-argument execute takes only the product name from the
 * client's execution details and passes it on to the six-argument execute.
 */
package com.zoho.workengine.services.config;

import com.adventnet.workengine.message.ClientInterface;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;

import com.zoho.deluge.connections.Connection;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.util.BuiltInUtil;
import com.zoho.deluge.v2.core.engine.function.FunctionIdentifier;
import com.zoho.deluge.v2.integration.function.internal.IntegrationDetail;
import com.zoho.deluge.v2.integration.function.internal.IntegrationEngine;
import com.zoho.deluge.v2.integration.function.internal.IntegrationParam;
import com.zoho.deluge.v2.integration.properties.InvokeIntegrationMetaDetails;
import com.zoho.deluge.v2.integration.services.IntegrationServices;
import com.zoho.workengine.services.integration.DoHttpRequest;
import com.zoho.workengine.services.integration.DoHttpResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * A configured service function, e.g. zoho.sms.send. isConnection is null when the function
 * leaves it to its service.
 */
public class Function {

	private static final Logger LOGGER = Logger.getLogger(Function.class.getName());

	private String fullName;
	private Boolean isConnection;
	private Service service;

	public Function(String fullName, Boolean isConnection, Service service) {
		this.fullName = fullName;
		this.isConnection = isConnection;
		this.service = service;
	}

	public String getFullName() {
		return fullName;
	}

	public Boolean isConnection() {
		return isConnection;
	}

	/**
	 * Runs an integration function: a POST to its service's integration URL (integrationproperties)
	 * plus "/" and the function's name, with the arguments as a JSON object keyed by the argument
	 * names of its integration detail. The connection argument, or the service's default
	 * connection, is not sent but authenticates the call through the connection interface. The
	 * response is the text, or the map or list a JSON text reads into.
	 */
	public Object execute(List<Object> args, Map logDetails, ClientInterface clientInterface, Map<String, String> details, DatatypeFactory datatypeFactory, ConnectionInterface connectionInterface) {
		// Splits at the last dot, so "zoho.sms.send" gives package "zoho.sms" and name "send".
		String packageName = fullName.substring(0, fullName.lastIndexOf('.'));
		String name = fullName.substring(fullName.lastIndexOf('.') + 1);
		// The lookup uses the lower-cased name and the argument count, so the same name with
		// another number of arguments finds another detail.
		IntegrationDetail detail = new IntegrationEngine(connectionInterface).getFunctionDetails(new FunctionIdentifier(packageName, name.toLowerCase(), args.size()));
		InvokeIntegrationMetaDetails integration = service != null ? InvokeIntegrationMetaDetails.getIntegration(service.getName().toLowerCase()) : null;
		if (detail == null || integration == null) {
			ErrorConstants.fileError(102, "internalExcep", "internalExcep", new String[] { "No integration for " + fullName }, -1);
		}
		LOGGER.log(Level.INFO, "Integration function {0} {1}", new Object[] { fullName, logDetails });
		JSONObject body = new JSONObject();
		String connectionLinkName = null;
		// Arguments are matched to the detail's argument details by position. The connection
		// argument stays out of the body: a Connection gives its link name, and any other value
		// gives its string form.
		for (int index = 0; index < args.size(); index++) {
			IntegrationParam param = detail.getArgumentDetails()[index];
			Object value = args.get(index);
			if (param.IsConnectionParam()) {
				connectionLinkName = value instanceof Connection ? ((Connection) value).getConnectionLinkName() : String.valueOf(value);
			} else {
				body.put(param.getName(), JSONObject.wrap(value));
			}
		}
		IntegrationServices integrationService = detail.getIntegrationService();
		// The service's default connection is used only when no connection argument was given, the
		// function is a connection function and the service has a default.
		if (connectionLinkName == null && detail.isConnectionFunction() && integrationService.isDefaultConn()) {
			connectionLinkName = integrationService.getDefaultConnectionLinkName();
		}
		// The URL keeps the name's case as written in fullName, while the lookup above lower-cased
		// it.
		String url = integration.getIntegrationurl() + "/" + name;
		Map<String, String> headers = new HashMap<>();
		Map<Object, Object> params = new HashMap<>();
		// The product header is sent only when details carries CURRENT_PRODUCTNAME.
		if (details != null && details.get("CURRENT_PRODUCTNAME") != null) {
			headers.put("X-ZOHO-FROMSERVICE", details.get("CURRENT_PRODUCTNAME"));
		}
		try {
			if (connectionLinkName != null) {
				// params is still empty here. The returned map may supply replacement headers,
				// query parameters and URL, and getOrDefault keeps the current value for any key
				// it lacks.
				Map<String, Object> authentication = connectionInterface.getAuthenticationMap(url, params, connectionLinkName, "POST", true, false);
				headers.putAll((Map<String, String>) authentication.getOrDefault("headerMap", headers));
				params.putAll((Map<Object, Object>) authentication.getOrDefault("paramMap", params));
				url = (String) authentication.getOrDefault("urlString", url);
			}
			// The body goes as JSON text, and whatever parameters the authentication added go as
			// the query string.
			DoHttpResponse response = new DoHttpRequest(url, "POST").addHeaders(headers).addQueryParams(params).setBody(body.toString(), "application/json").execute();
			return BuiltInUtil.getResponseValue(response.getText(), false);
		} catch (ExecutionException ex) {
			throw ex;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Integration function " + fullName + " failed", ex);
			// Any other failure is logged with its stack trace and reported as error 102 with the
			// exception's message, or with its toString when the message is null.
			ErrorConstants.fileError(102, "internalExcep", "internalExcep", new String[] { ex.getMessage() != null ? ex.getMessage() : ex.toString() }, -1);
			return null;
		}
	}

	/**
	 * The form of the sendsms and pushnotify statements: the same call, its product header taken
	 * from the run's execution details.
	 */
	public Object execute(List<Object> args, Map logDetails, ClientInterface clientInterface, DatatypeFactory datatypeFactory, ConnectionInterface connectionInterface) {
		// Only CURRENT_PRODUCTNAME is copied over. With no client, no system properties or no such
		// detail, the map stays empty and no product header is sent.
		Map<String, String> details = new HashMap<>();
		Map<String, Object> executionDetails = clientInterface != null && clientInterface.getSystemProperties() != null ? clientInterface.getSystemProperties().getDelugeExecutionDetails() : null;
		if (executionDetails != null && executionDetails.get("CURRENT_PRODUCTNAME") != null) {
			details.put("CURRENT_PRODUCTNAME", executionDetails.get("CURRENT_PRODUCTNAME").toString());
		}
		return execute(args, logDetails, clientInterface, details, datatypeFactory, connectionInterface);
	}
}
