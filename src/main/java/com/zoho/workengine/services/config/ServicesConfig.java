package com.zoho.workengine.services.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The configured services and service functions, keyed by lower-cased name.
 */
public class ServicesConfig {

	public static final Map<String, Function> nameVsFunctionMap = new HashMap<>();

	public static final Map<String, Service> nameVsServiceMap = new HashMap<>();

	public static boolean isFunctionConfigurationAvailable(String functionName) {
		return nameVsFunctionMap.containsKey(functionName.toLowerCase());
	}

	public static Function getFunction(String functionName) {
		return nameVsFunctionMap.get(functionName.toLowerCase());
	}

	public static Service getService(String serviceName) {
		return nameVsServiceMap.get(serviceName.toLowerCase());
	}
}
