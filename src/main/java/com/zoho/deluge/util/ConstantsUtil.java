package com.zoho.deluge.util;

import com.zoho.deluge.CriteriaUtil;
import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeTextDatatype;
import com.zoho.workengine.parser.grammar.ApplicationParser;

import java.util.Map;

/**
 * Helpers for literal constants and the zoho system variables.
 */
public class ConstantsUtil {

	/**
	 * Whether the token type is a literal: number, decimal, boolean, string, date or null.
	 */
	public static boolean isConstant(int tokenType) {
		return CriteriaUtil.isConstant(tokenType);
	}

	/**
	 * The type of a literal's value. Token types that are no literal give STRING.
	 */
	public static DelugeType getDelugeTypeForConst(int tokenType) {
		switch (tokenType) {
			case ApplicationParser.INTEGER:
				return DelugeType.BIGINT;
			case ApplicationParser.DECIMAL:
				return DelugeType.DECIMAL;
			case ApplicationParser.BOOLEAN:
				return DelugeType.BOOLEAN;
			case ApplicationParser.DATE:
				return DelugeType.TIMESTAMP;
			case ApplicationParser.NULL:
				return DelugeType.NULL_TYPE;
			default:
				return DelugeType.STRING;
		}
	}

	public static String removeQuotes(String text) {
		return CriteriaUtil.removeQuotes(text);
	}

	/**
	 * Strips the quotes of a literal's text and resolves its escape sequences; unknown escapes are
	 * kept as written.
	 */
	public static String removeAndreplaceEscapeChar(String text) {
		return DelugeTextDatatype.replaceEscapeChars(removeQuotes(text), false);
	}

	/**
	 * Whether the function name is one of the conditional functions, if and ifnull.
	 */
	public static boolean isConditionalStatement(String functionName) {
		return functionName != null && (functionName.equalsIgnoreCase("if") || functionName.equalsIgnoreCase("ifnull"));
	}

	/**
	 * The system constant of a zoho variable, for example "SYSTEM.LOGINUSER" for
	 * "zoho.loginuser"; null when there is none.
	 */
	public static String getSystemConstForZohoConst(String zohoVariable) {
		for (Map.Entry<String, String> entry : BuiltInUtil.SYSTEM_VS_ZOHOVAR.entrySet()) {
			if (entry.getValue().equalsIgnoreCase(zohoVariable)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * The type of a zoho variable, given by its system constant or by its zoho name: DATE for the
	 * current date, TIMESTAMP for the current time and STRING for the others.
	 */
	public static String getZohoDataType(String variable) {
		String systemConst = BuiltInUtil.SYSTEM_VS_ZOHOVAR.containsKey(variable) ? variable : getSystemConstForZohoConst(variable);
		if ("SYSTEM.CURRENTDATE".equals(systemConst)) {
			return DelugeType.DATE.getTypeAsString();
		} else if ("SYSTEM.CURRENTTIME".equals(systemConst)) {
			return DelugeType.TIMESTAMP.getTypeAsString();
		}
		return DelugeType.STRING.getTypeAsString();
	}
}
