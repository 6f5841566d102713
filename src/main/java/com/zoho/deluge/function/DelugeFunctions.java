package com.zoho.deluge.function;

import java.util.HashMap;
import java.util.Map;

/**
 * Tables of the list tasks, the packaged functions and the URL functions.
 */
public class DelugeFunctions {

	/**
	 * Lower-cased qualified integration function name to the name of the operation it runs.
	 */
	public static final Map<String, String> integrationFuncNameVsOper = new HashMap<>();

	/**
	 * The list tasks, keyed by upper-cased name.
	 */
	public static Map getListTaskDetail() {
		throw new UnsupportedOperationException("[run]");
	}

	public static boolean isPackagedFunctionDetails(String functionName) {
		throw new UnsupportedOperationException("[run]");
	}

	/**
	 * The URL functions, keyed by lower-cased name, each with its argument types by position.
	 */
	public static Map<String, Object[]> getUrlFunctionDetails() {
		throw new UnsupportedOperationException("[http]");
	}
}
