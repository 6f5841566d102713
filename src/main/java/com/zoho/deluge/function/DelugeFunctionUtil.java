package com.zoho.deluge.function;

import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.workengine.parser.symbolTable.NViewComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.tree.CommonTree;

/**
 * Signature lookups for the built-in functions and tasks: which names exist, the types they apply
 * to, their argument counts and types and their return types.
 */
public class DelugeFunctionUtil {

	private static final Map<String, String> LIST_ELEMENT_TYPES = new HashMap<>();

	static {
		// The typed list names and the type of their elements.
		LIST_ELEMENT_TYPES.put("STRINGLIST", "STRING");
		LIST_ELEMENT_TYPES.put("BIGINTLIST", "BIGINT");
		LIST_ELEMENT_TYPES.put("DECIMALLIST", "DECIMAL");
		LIST_ELEMENT_TYPES.put("TIMESTAMPLIST", "TIMESTAMP");
		LIST_ELEMENT_TYPES.put("BOOLLIST", "BOOLEAN");
		LIST_ELEMENT_TYPES.put("MAPLIST", "MAP");
		LIST_ELEMENT_TYPES.put("XMLLIST", "STRING");
	}

	public static boolean isBuiltInFunction(String functionName) {
		throw new UnsupportedOperationException("[run]");
	}

	public static boolean isBuiltInTask(String functionName) {
		throw new UnsupportedOperationException("[run]");
	}

	public static boolean isUrlFunction(String functionName) {
		return FunctionsUtil.isUrlFunction(functionName);
	}

	public static boolean isListFunction(String functionName) {
		throw new UnsupportedOperationException("[run]");
	}

	public static boolean isListBuiltInTask(String functionName) {
		throw new UnsupportedOperationException("[run]");
	}

	/**
	 * The list functions, keyed by upper-cased name.
	 */
	public static Map getListFunctions() {
		throw new UnsupportedOperationException("[run]");
	}

	public static boolean hasArrayArguments(String functionName) {
		throw new UnsupportedOperationException("[run]");
	}

	public static boolean isValidFunction(String functionName, String appliedType, CommonTree functionTree) {
		throw new UnsupportedOperationException("[run]");
	}

	public static List<String> PossibleAppliedDataTypes(String functionName) {
		throw new UnsupportedOperationException("[run]");
	}

	public static List<DelugeType> getArgTypes(String functionName, String appliedType, int argIndex) {
		throw new UnsupportedOperationException("[run]");
	}

	public static List<DelugeType> getTaskArgTypes(String functionName, String appliedType, int argIndex) {
		throw new UnsupportedOperationException("[run]");
	}

	public static List<DelugeType> getUrlFuncArgType(String functionName, int argIndex) {
		throw new UnsupportedOperationException("[http]");
	}

	public static int getTotalArguments(String functionName, String appliedType, CommonTree functionTree) {
		throw new UnsupportedOperationException("[run]");
	}

	public static int getTotalArgumentInTask(String functionName) {
		throw new UnsupportedOperationException("[run]");
	}

	public static int getCompulsoryArguments(String functionName, String appliedType, CommonTree functionTree) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static int getCompulsoryArgumentsInTask(String functionName) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static void validateRunTimeArgs(String functionName, String appliedType, String argType, int argIndex, CommonTree functionTree, boolean isTask) {
		throw new UnsupportedOperationException("[run]");
	}

	public static void validateAesEncryptionFuncArgs(String functionName, String appliedType, String argType, int argIndex, int argCount, CommonTree functionTree) {
		throw new UnsupportedOperationException("[run]");
	}

	public static void validateUrlFuncArgs(String functionName, String appliedType, String argType, int argIndex, int argCount, CommonTree functionTree) {
		throw new UnsupportedOperationException("[http]");
	}

	public static void validateArgType(String functionName, String appliedType, String argType, int argIndex, int offset, CommonTree functionTree) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static void validateTaskArgType(String functionName, String appliedType, String argType, int argIndex, CommonTree functionTree) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static String getReturnType(String functionName, String appliedType, CommonTree functionTree) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static DelugeType getAppliedTypeForPackagedFunction(String functionName) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isTask(String functionName) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isPackagedFunction(String functionName) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean hasSubComponent(NViewComponent component, String subComponentName) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isUpdateComponent(NViewComponent component, String subComponentName) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static String getSubCompType(NViewComponent component, String subComponentName) {
		throw new UnsupportedOperationException("[validate]");
	}

	/**
	 * The element type of a typed list, for example "STRING" for "STRINGLIST"; null for any other
	 * name.
	 */
	public static String getListElementType(String listDataType) {
		return listDataType == null ? null : LIST_ELEMENT_TYPES.get(listDataType.toUpperCase());
	}
}
