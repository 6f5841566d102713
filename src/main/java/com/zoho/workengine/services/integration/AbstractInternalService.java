package com.zoho.workengine.services.integration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the services the product calls internally. The static helpers read a service's entry in
 * the host's service team integration details: {"&lt;service&gt;": {"url": .., "headers": {..}}}.
 */
public abstract class AbstractInternalService {

	/**
	 * Null when the service or its url is not given.
	 */
	public static String getServiceTeamUrl(String serviceName, JSONObject serviceTeamDetails) {
		JSONObject service = serviceTeamDetails != null ? serviceTeamDetails.optJSONObject(serviceName) : null;
		return service != null ? service.optString("url", null) : null;
	}

	/**
	 * The entries of the service's paramType object as strings; empty when there are none.
	 */
	public static Map<String, String> getServiceTeamParams(String serviceName, JSONObject serviceTeamDetails, String paramType) {
		Map<String, String> params = new HashMap<>();
		JSONObject service = serviceTeamDetails != null ? serviceTeamDetails.optJSONObject(serviceName) : null;
		JSONObject values = service != null ? service.optJSONObject(paramType) : null;
		if (values != null) {
			for (String key : values.keySet()) {
				params.put(key, values.get(key).toString());
			}
		}
		return params;
	}
}
