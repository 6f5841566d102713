package com.zoho.deluge.util;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.collectionobject.TSException;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.function.DelugeFunctionUtil;
import com.zoho.deluge.function.DelugeFunctions;
import com.zoho.workengine.parser.util.BuiltInFunctions;
import com.zoho.workengine.services.config.ServicesConfig;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helpers around function names, type names and the text forms of lists and maps.
 */
public class FunctionsUtil {

	/**
	 * Date formats without a time part, tried in this order when a text is read as a date without
	 * a format that fits.
	 */
	public static String[] dateFormatList = { "dd-MMM-yyyy", "dd-MM-yyyy", "MM-dd-yyyy", "yyyy-MM-dd", "dd/MM/yyyy", "MM/dd/yyyy", "yyyy/MM/dd", "dd.MM.yyyy", "MM.dd.yyyy", "yyyy.MM.dd", "dd MMM yyyy", "MMM dd, yyyy" };

	/**
	 * The URL functions that call out, counted against the webhook limit.
	 */
	public static final Collection<String> WEBHOOK_TASKS = new HashSet<>(Arrays.asList("geturl", "posturl", "puturl", "deleteurl", "invokeurl"));

	/**
	 * The longest text a string function takes as an argument.
	 */
	private static final int STRING_SIZE_LIMIT = 300000;

	private static final Collection<String> URL_FUNCTIONS = new HashSet<>(Arrays.asList("geturl", "posturl", "puturl", "deleteurl", "invokeurl", "encodeurl", "openurl"));

	private static final Map<String, String> DATA_TYPE_TEXT = new HashMap<>();

	static {
		// Type names and upper-cased Java class names to the names shown in messages.
		putText("Text", "STRING", "TEXT");
		putText("Number", "BIGINT", "LONG", "INTEGER", "INT", "BIGINTEGER", "NUMBER");
		putText("Decimal", "DECIMAL", "BIGDECIMAL", "DOUBLE", "FLOAT");
		putText("Boolean", "BOOLEAN", "BOOL");
		putText("Date-Time", "TIMESTAMP", "DATETIME", "DATE_TIME", "DATE-TIME");
		putText("Date", "DATE");
		putText("Map", "MAP", "TSHASHMAP", "HASHMAP", "LINKEDHASHMAP");
		putText("List", "LIST", "TSARRAYLIST", "ARRAYLIST");
		putText("List:Text", "STRINGLIST");
		putText("List:Number", "BIGINTLIST");
		putText("List:Decimal", "DECIMALLIST");
		putText("List:Date-Time", "TIMESTAMPLIST");
		putText("List:Boolean", "BOOLLIST");
		putText("List:Map", "MAPLIST");
		putText("List:XML", "XMLLIST");
		putText("Collection", "COLLECTION");
		putText("File", "FILE");
		putText("Object", "OBJECT");
		putText("Null", "NULLTYPE", "NULL");
	}

	private static void putText(String text, String... names) {
		for (String name : names) {
			DATA_TYPE_TEXT.put(name, text);
		}
	}

	/**
	 * True for "LIST" and the typed list names such as "STRINGLIST".
	 */
	public static boolean isList(String typeName) {
		return typeName != null && (typeName.equalsIgnoreCase("LIST") || DelugeFunctionUtil.getListElementType(typeName) != null);
	}

	/**
	 * The list type name of a list declaration's type text: "List:String" gives "STRINGLIST". The
	 * element is a declared type word; a list of dates is a list of date-times. An untyped or
	 * unknown list gives "LIST".
	 */
	public static String getListDataType(String listTypeText) {
		int colon = listTypeText == null ? -1 : listTypeText.indexOf(':');
		if (colon < 0) {
			return "LIST";
		}
		String elementType = BuiltInFunctions.getDelugeArgType(listTypeText.substring(colon + 1));
		return BuiltInFunctions.getListType("DATE".equals(elementType) ? "TIMESTAMP" : elementType);
	}

	/**
	 * The name shown in messages for a type name or an upper-cased class name, for example "Number"
	 * for "BIGINT" or "LONG". A bracketed list of names, as List.toString gives it, is shown name by
	 * name. Any other text is returned as it is.
	 */
	public static String getDataTypeText(String typeName) {
		if (typeName == null) {
			return null;
		}
		String trimmed = typeName.trim();
		if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
			StringBuilder sb = new StringBuilder("[");
			String inner = trimmed.substring(1, trimmed.length() - 1);
			String[] names = inner.isEmpty() ? new String[0] : inner.split(",");
			for (int i = 0; i < names.length; i++) {
				sb.append(i > 0 ? ", " : "").append(getDataTypeText(names[i].trim()));
			}
			return sb.append(']').toString();
		}
		String text = DATA_TYPE_TEXT.get(trimmed.toUpperCase());
		return text != null ? text : typeName;
	}

	/**
	 * Reads a list from text: bracketed text is parsed as a list, any other text is split at
	 * commas.
	 */
	public static List tolist(String value) {
		if (value != null && value.trim().startsWith("[")) {
			try {
				return TSArrayList.getInstance(value.trim());
			} catch (RuntimeException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new TSException(ex.getMessage());
			}
		}
		return tolist(value, ",");
	}

	/**
	 * Splits the text at each occurrence of the separator; empty text gives an empty list.
	 */
	public static List tolist(String value, String separator) {
		TSArrayList list = new TSArrayList();
		if (value == null || value.isEmpty()) {
			return list;
		}
		list.addAll(Arrays.asList(value.split(Pattern.quote(separator), -1)));
		return list;
	}

	/**
	 * Parses the text form of a map. A syntax error is thrown as TSException.
	 */
	public static Map tomap(String value) {
		try {
			return TSHashMap.getInstance(value);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new TSException(ex.getMessage());
		}
	}

	/**
	 * True when the text parses with one of dateFormatList's formats, with or without a time
	 * part.
	 */
	public static boolean isDateString(String value) {
		if (value == null) {
			return false;
		}
		String[] timeSuffixes = { " HH:mm:ss", " HH:mm", " HH", "" };
		for (String dateFormat : dateFormatList) {
			for (String timeSuffix : timeSuffixes) {
				try {
					DataTypes.getTimestamp(value, dateFormat + timeSuffix);
					return true;
				} catch (ParseException ex) {
					// try the next format
				}
			}
		}
		return false;
	}

	/**
	 * The encryption functions take no trailing detail map.
	 */
	public static boolean isCipherFunction(String functionName) {
		return functionName != null && functionName.toLowerCase().startsWith("zoho.encryption.");
	}

	public static boolean isUrlFunction(String functionName) {
		return functionName != null && URL_FUNCTIONS.contains(functionName.toLowerCase());
	}

	/**
	 * The integration functions are the configured service functions (zoho.sms.send ...) and those
	 * registered with the operation they run.
	 */
	public static boolean isIntegrationFunction(String functionName) {
		return functionName != null && (ServicesConfig.isFunctionConfigurationAvailable(functionName)
				|| DelugeFunctions.integrationFuncNameVsOper.containsKey(functionName.toLowerCase()));
	}

	/**
	 * The engine has no functions reserved to organisation accounts.
	 */
	public static boolean isOrgFunction(String functionName) {
		return false;
	}

	/**
	 * Checks the sizes of the string arguments of a string function before it runs, and files an
	 * error when one is too large. False when none is.
	 */
	public static boolean isSizeExceeded(String functionName, Object[] argVals) {
		for (Object argVal : argVals != null ? argVals : new Object[0]) {
			if (argVal instanceof String && ((String) argVal).length() > STRING_SIZE_LIMIT) {
				ErrorConstants.fileError(127, "stringBuiltInLimit", "stringBuiltinArgSizeLimitation", new String[] { functionName, String.valueOf(STRING_SIZE_LIMIT) }, -1);
				return true;
			}
		}
		return false;
	}
}
