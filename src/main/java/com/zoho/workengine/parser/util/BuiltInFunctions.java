package com.zoho.workengine.parser.util;

import com.zoho.deluge.execute.EvaluateXmlFunction;
import com.zoho.deluge.function.DelugeFunctionUtil;
import com.zoho.deluge.function.DelugeFunctions;
import com.zoho.deluge.util.FunctionsUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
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

	/**
	 * The type words of a function declaration (upper-cased) and the type names they stand for.
	 */
	private static final Map<String, String> DECLARED_TYPES = new HashMap<>();

	/**
	 * The XML functions: the public methods of EvaluateXmlFunction, named as scripts call them.
	 */
	private static final Collection<String> XML_FUNCTIONS = new HashSet<>();

	/**
	 * The string functions whose argument and result sizes are limited.
	 */
	private static final Collection<String> NEW_STRING_FUNCTIONS = new HashSet<>(Arrays.asList("find", "getprefixignorecase", "getsuffix",
			"getsuffixignorecase", "hextotext", "indexof", "isascii", "lastindexof", "left", "leftpad", "len", "length", "lower", "ltrim", "mid",
			"proper", "remove", "removeallalpha", "removeallalphanumeric", "removefirstoccurence", "removelastoccurence", "replaceall",
			"replaceallignorecase", "replacefirst", "replacefirstignorecase", "right", "rightpad", "rtrim", "startswith", "startswithignorecase",
			"substring", "subtext", "texttohex", "tolowercase", "touppercase", "trim", "upper"));

	/**
	 * Tasks on a form field that the client carries out, written as calls on the field
	 * (input.F.hide();). select and the like are not among them: they are validated as calls.
	 */
	private static final Collection<String> CLIENT_CALL_FUNCTIONS = new HashSet<>(Arrays.asList("hide", "show", "enable", "disable"));

	/**
	 * Date range qualifiers and units (fetch criteria such as "in last 7 days"); "this" takes a
	 * single unit.
	 */
	private static final Collection<String> CRITERIA_QUALIFIERS = new HashSet<>(Arrays.asList("last", "next", "ago"));

	private static final Collection<String> CRITERIA_UNITS = new HashSet<>(Arrays.asList("day", "week", "month", "year"));

	static {
		// Element types to the typed list names.
		LIST_TYPES.put("STRING", "STRINGLIST");
		LIST_TYPES.put("BIGINT", "BIGINTLIST");
		LIST_TYPES.put("DECIMAL", "DECIMALLIST");
		LIST_TYPES.put("TIMESTAMP", "TIMESTAMPLIST");
		LIST_TYPES.put("BOOLEAN", "BOOLLIST");
		LIST_TYPES.put("MAP", "MAPLIST");

		putDeclaredType("STRING", "STRING", "TEXT");
		putDeclaredType("BIGINT", "INT", "BIGINT", "LONG", "NUMBER");
		putDeclaredType("DECIMAL", "FLOAT", "DECIMAL");
		putDeclaredType("BOOLEAN", "BOOL", "BOOLEAN");
		putDeclaredType("DATE", "DATE");
		putDeclaredType("TIMESTAMP", "DATETIME", "TIMESTAMP");
		putDeclaredType("MAP", "MAP");
		putDeclaredType("LIST", "LIST");
		putDeclaredType("FILE", "FILE");
		putDeclaredType("COLLECTION", "COLLECTION");

		for (Method method : EvaluateXmlFunction.class.getMethods()) {
			if (method.getDeclaringClass() == EvaluateXmlFunction.class && method.getName().equals(method.getName().toLowerCase())) {
				XML_FUNCTIONS.add(method.getName());
			}
		}
	}

	private static void putDeclaredType(String typeName, String... words) {
		for (String word : words) {
			DECLARED_TYPES.put(word, typeName);
		}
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
		return functionName != null && XML_FUNCTIONS.contains(functionName.toLowerCase());
	}

	/**
	 * The string functions whose argument and result sizes are limited.
	 */
	public static boolean isNewStringFunction(String functionName) {
		return functionName != null && NEW_STRING_FUNCTIONS.contains(functionName.toLowerCase());
	}

	/**
	 * The type name for the return type written in a function declaration (upper-cased); null when
	 * it is no valid return type.
	 */
	public static String getDelugeReturnType(String returnType) {
		return "VOID".equalsIgnoreCase(returnType) ? "VOID" : getDelugeArgType(returnType);
	}

	public static boolean isUserDefinedArgType(String paramType) {
		return getDelugeArgType(paramType) != null;
	}

	/**
	 * The type name of a parameter type word, such as BIGINT for "int" and STRINGLIST for
	 * "List:String"; null for a form name.
	 */
	public static String getDelugeArgType(String paramType) {
		if (paramType == null) {
			return null;
		}
		String word = paramType.trim().toUpperCase();
		if (word.startsWith("LIST:")) {
			return FunctionsUtil.getListDataType(word);
		}
		return DECLARED_TYPES.get(word);
	}

	/**
	 * In order: the return type, the total and the compulsory argument counts, and the argument
	 * types by position (String[]); for an integration function also its service's name.
	 */
	public static Object[] getBuiltInFunctionDetail(String functionName, boolean isTask) {
		String operation = functionName == null ? null : DelugeFunctions.integrationFuncNameVsOper.get(functionName.toLowerCase());
		if (operation != null) {
			return integrationBuiltInFuncDetail.get(operation.toUpperCase());
		}
		return DelugeFunctionUtil.getFunctionDetail(functionName, isTask);
	}

	/**
	 * The argument count first, then the argument details.
	 */
	public static Object[] getBuiltInTaskDetail(String functionName) {
		return DelugeFunctionUtil.getTaskDetail(functionName);
	}

	public static boolean isListBuiltInTask(String functionName) {
		return DelugeFunctionUtil.isListBuiltInTask(functionName);
	}

	public static boolean isMapBuiltInTask(String functionName) {
		return DelugeFunctionUtil.isMapBuiltInTask(functionName);
	}

	public static boolean isClientCallFunction(String functionName) {
		return functionName != null && CLIENT_CALL_FUNCTIONS.contains(functionName.toLowerCase());
	}

	/**
	 * Whether two criteria keywords, given as "kw1 kw2", go together.
	 */
	public static boolean isValidCriteria(String keywords) {
		String[] words = keywords == null ? new String[0] : keywords.trim().toLowerCase().split("\\s+");
		if (words.length != 2) {
			return false;
		}
		if (words[0].equals("this")) {
			return CRITERIA_UNITS.contains(words[1]);
		}
		String unit = words[1].endsWith("s") ? words[1].substring(0, words[1].length() - 1) : words[1];
		return CRITERIA_QUALIFIERS.contains(words[0]) && CRITERIA_UNITS.contains(unit);
	}

	/**
	 * The engine has no portal functions.
	 */
	public static boolean isPortalFunction(String functionName) {
		return false;
	}

	/**
	 * The built-ins applied to a record (a form variable).
	 */
	public static boolean isFormRelatedFunction(String functionName) {
		return DelugeFunctionUtil.PossibleAppliedDataTypes(functionName).contains("NVIEW");
	}
}
