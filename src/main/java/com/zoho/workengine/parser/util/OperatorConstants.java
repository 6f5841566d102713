package com.zoho.workengine.parser.util;

import com.zoho.deluge.CriteriaUtil;
import com.zoho.deluge.util.BuiltInUtil;

import org.antlr.runtime.tree.CommonTree;

/**
 * Operator codes of the lexer's token types, the type rules of operators and literals, and the
 * reserved names and workflow types the validator checks.
 */
public class OperatorConstants {

	/**
	 * The operator code of a token type, as CriteriaUtil maps them; 0 for no operator.
	 */
	public static int getOperatorForLexerType(int tokenType) {
		return CriteriaUtil.getOperatorForLexerType(tokenType);
	}

	public static boolean isArithmeticOperator(int operator) {
		return CriteriaUtil.isArithmeticOperator(operator);
	}

	/**
	 * Whether the name is one of the zoho variables, such as "zoho.loginuser".
	 */
	public static boolean isZohoField(String name) {
		return name != null && BuiltInUtil.SYSTEM_VS_ZOHOVAR.containsValue(name.toLowerCase());
	}

	public static boolean isNumeric(String dataType) {
		return "BIGINT".equals(dataType) || "DECIMAL".equals(dataType);
	}

	public static boolean isDate(String dataType) {
		return "DATE".equals(dataType) || "TIMESTAMP".equals(dataType);
	}

	/**
	 * The result type of an arithmetic operator on two operand types; null when the operator does
	 * not apply to them.
	 */
	public static String findExprDataType(int operator, String leftType, String rightType, CommonTree expressionTree) {
		throw new UnsupportedOperationException("[validate]");
	}

	/**
	 * The type of a literal token; null for a token that is no literal.
	 */
	public static String getConstantDataType(int tokenType, String text) {
		throw new UnsupportedOperationException("[validate]");
	}

	/**
	 * False for form (record) types.
	 */
	public static boolean isDelugeType(String dataType) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isSystemField(String fieldName) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isSystemReservedFetKeyWord(String name) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isThisFieldConstant(String fieldName) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static String getThisFieldConstantType(String fieldName) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isFormAction(int workflowType) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean doBasedWorkflow(int workflowType) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isNewNViewAction(int workflowType) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isClientTask(String functionName) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isWeekBuiltInDateFmt(String text) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isTimeConstant(String text) {
		throw new UnsupportedOperationException("[validate]");
	}

	/**
	 * Parses a date literal with the app's format and time zone; throws when it does not parse.
	 */
	public static Object getDateFromConstant(String text, String dateFormat, String timeZone, String defaultTimeZone, boolean isTime) throws Exception {
		throw new UnsupportedOperationException("[validate]");
	}
}
