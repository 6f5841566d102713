// Stand-in for the platform's run-time ClientInterface: the host session that the host hands in to an execution.
package com.adventnet.workengine.message;

import com.zoho.deluge.livedata.SystemProperties;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the host tells the engine about the running session and its settings.
 */
public interface ClientInterface {

	SystemProperties getSystemProperties();

	Long getAdminZUID();

	Long getAppId();

	/**
	 * True keeps a JSON response of an HTTP call as text instead of reading it into a map or list.
	 */
	Boolean isMapToStrConversionEnabled();

	/**
	 * URLs that a URL function may call, one map per entry: a URL must start with an entry's "url".
	 * An empty list admits every URL.
	 */
	List<Map<String, String>> getWhitelistedURLs();

	/**
	 * True when a catch variable gets the error as a map rather than as the exception.
	 */
	boolean isTryCatchMapEnabled();

	String getRemoteUserIP();

	String getRemoteServiceIP();

	/**
	 * Service name to its details: "url", and "headers" as an object of header names to values.
	 */
	JSONObject getServiceTeamIntegrationDetails();

	/**
	 * True sends the parameters of an invokeurl POST, PUT or PATCH as multipart/form-data.
	 */
	Boolean isInvokeUrlPostFormDataEnabled();
}
