package com.zoho.workengine.parser.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Signature tables of the built-in functions and tasks as the validator and generators read them,
 * and the type names of function declarations.
 */
public class BuiltInFunctions {

	/**
	 * Integration built-ins, keyed by upper-cased operation name, with the same details as
	 * getBuiltInFunctionDetail.
	 */
	public static final Map<String, Object[]> integrationBuiltInFuncDetail = new HashMap<>();

	private static final Map<String, String> LIST_TYPES = new HashMap<>();

	static {
		// Element types to the typed list names.
		LIST_TYPES.put("STRING", "STRINGLIST");
		LIST_TYPES.put("BIGINT", "BIGINTLIST");
		LIST_TYPES.put("DECIMAL", "DECIMALLIST");
		LIST_TYPES.put("TIMESTAMP", "TIMESTAMPLIST");
		LIST_TYPES.put("BOOLEAN", "BOOLLIST");
		LIST_TYPES.put("MAP", "MAPLIST");
	}

	/**
	 * The typed list name for an element type, for example "STRINGLIST" for "STRING"; "LIST" for a
	 * type that has no typed list.
	 */
	public static String getListType(String elementType) {
		String listType = elementType == null ? null : LIST_TYPES.get(elementType.toUpperCase());
		return listType != null ? listType : "LIST";
	}

	public static boolean isXMLFunction(String functionName) {
		throw new UnsupportedOperationException("[run]");
	}

	/**
	 * The string functions whose argument and result sizes are limited.
	 */
	public static boolean isNewStringFunction(String functionName) {
		throw new UnsupportedOperationException("[run]");
	}

	/**
	 * The type name for the return type written in a function declaration (upper-cased); null when
	 * it is no valid return type.
	 */
	public static String getDelugeReturnType(String returnType) {
		throw new UnsupportedOperationException("[functions]");
	}

	public static boolean isUserDefinedArgType(String paramType) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static String getDelugeArgType(String paramType) {
		throw new UnsupportedOperationException("[validate]");
	}

	/**
	 * In order: the return type, the total and the compulsory argument counts, and the argument
	 * types by position (String[]).
	 */
	public static Object[] getBuiltInFunctionDetail(String functionName, boolean isTask) {
		throw new UnsupportedOperationException("[validate]");
	}

	/**
	 * The argument count first, then the argument details.
	 */
	public static Object[] getBuiltInTaskDetail(String functionName) {
		throw new UnsupportedOperationException("[generate]");
	}

	public static boolean isListBuiltInTask(String functionName) {
		throw new UnsupportedOperationException("[generate]");
	}

	public static boolean isMapBuiltInTask(String functionName) {
		throw new UnsupportedOperationException("[generate]");
	}

	public static boolean isClientCallFunction(String functionName) {
		throw new UnsupportedOperationException("[validate]");
	}

	/**
	 * Whether two criteria keywords, given as "kw1 kw2", go together.
	 */
	public static boolean isValidCriteria(String keywords) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isPortalFunction(String functionName) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isFormRelatedFunction(String functionName) {
		throw new UnsupportedOperationException("[validate]");
	}
}
