package com.zoho.workengine.parser.util;

import com.zoho.deluge.CriteriaUtil;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.execute.EvalBuiltInFunction;
import com.zoho.deluge.util.BuiltInUtil;
import com.zoho.deluge.util.ConstantsUtil;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.util.RestrictionUtil;
import com.zoho.workengine.parser.grammar.ApplicationParser;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.antlr.runtime.tree.CommonTree;

/**
 * Operator codes of the lexer's token types, the type rules of operators and literals, and the
 * reserved names and workflow types the validator checks.
 */
public class OperatorConstants {

	private static final Collection<String> DELUGE_TYPES = new HashSet<>(Arrays.asList("STRING", "BIGINT", "DECIMAL", "BOOLEAN", "DATE", "TIMESTAMP", "MAP",
			"LIST", "COLLECTION", "OBJECT", "NULLTYPE", "FILE", "CONNECTION", "KEYVALUE", "VOID"));

	private static final Collection<String> SYSTEM_FIELDS = new HashSet<>(Arrays.asList("ID", "ADDED_USER", "ADDED_TIME", "MODIFIED_USER",
			"MODIFIED_TIME", "ADDED_USER_IP_ADDRESS", "MODIFIED_USER_IP_ADDRESS"));

	private static final Collection<String> RESERVED_FETCH_NAMES = new HashSet<>(Arrays.asList("ZOHO", "THIS", "ROW", "INPUT", "OLD"));

	private static final Collection<String> CLIENT_TASKS = new HashSet<>(Arrays.asList("select", "deselect", "selectall", "deselectall"));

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
	 * not apply to them. A duration literal such as '1D' or '2D:3H' added to or taken from a date
	 * gives the date; + with text gives text; two numbers give a number, a decimal if either is one;
	 * a date plus or minus a number gives the date; a date minus a date gives the milliseconds
	 * between them; OBJECT, whose type is known only at run time, gives OBJECT.
	 */
	public static String findExprDataType(int operator, String leftType, String rightType, CommonTree expressionTree) {
		if (leftType == null || rightType == null || !isArithmeticOperator(operator)) {
			return null;
		}
		boolean isAddOrSub = operator == CriteriaUtil.PLUS_OPR || operator == CriteriaUtil.MINUS_OPR;
		if (isAddOrSub && isDate(leftType) && isDurationLiteral(expressionTree)) {
			return leftType;
		} else if (operator == CriteriaUtil.PLUS_OPR && ("STRING".equals(leftType) || "STRING".equals(rightType))) {
			return "STRING";
		} else if (isNumeric(leftType) && isNumeric(rightType)) {
			return "BIGINT".equals(leftType) && "BIGINT".equals(rightType) ? "BIGINT" : "DECIMAL";
		} else if (isAddOrSub && isDate(leftType) && "BIGINT".equals(rightType)) {
			return leftType;
		} else if (operator == CriteriaUtil.PLUS_OPR && "BIGINT".equals(leftType) && isDate(rightType)) {
			return rightType;
		} else if (operator == CriteriaUtil.MINUS_OPR && isDate(leftType) && isDate(rightType)) {
			return "BIGINT";
		} else if ("OBJECT".equals(leftType) || "OBJECT".equals(rightType)) {
			return "OBJECT";
		}
		return null;
	}

	private static boolean isDurationLiteral(CommonTree expressionTree) {
		CommonTree right = expressionTree != null && expressionTree.getChildCount() > 1 ? (CommonTree) expressionTree.getChild(1) : null;
		return right != null && (right.getType() == ApplicationParser.STRING || right.getType() == ApplicationParser.DATE) && DataTypes.getMilliSecondsDeltaString(CriteriaUtil.removeQuotes(right.getText())) != null;
	}

	/**
	 * The type of a literal token; null for a token that is no literal. A date literal is a
	 * TIMESTAMP, null is NULLTYPE.
	 */
	public static String getConstantDataType(int tokenType, String text) {
		if (!CriteriaUtil.isConstant(tokenType)) {
			return null;
		}
		return ConstantsUtil.getDelugeTypeForConst(tokenType).getTypeAsString();
	}

	/**
	 * False for form (record) types.
	 */
	public static boolean isDelugeType(String dataType) {
		return dataType != null && (DELUGE_TYPES.contains(dataType.toUpperCase()) || FunctionsUtil.isList(dataType));
	}

	/**
	 * The fields every form has, kept by the system.
	 */
	public static boolean isSystemField(String fieldName) {
		return fieldName != null && SYSTEM_FIELDS.contains(fieldName.toUpperCase());
	}

	/**
	 * The names that start a system fetch rather than name a variable: zoho, this, row, input and
	 * old.
	 */
	public static boolean isSystemReservedFetKeyWord(String name) {
		return name != null && RESERVED_FETCH_NAMES.contains(name.toUpperCase());
	}

	/**
	 * The engine defines no this.x constants.
	 */
	public static boolean isThisFieldConstant(String fieldName) {
		return false;
	}

	public static String getThisFieldConstantType(String fieldName) {
		return null;
	}

	/**
	 * A script of a form, where the current form's fields are in reach (RestrictionUtil lists the
	 * workflow types).
	 */
	public static boolean isFormAction(int workflowType) {
		return (workflowType >= 1 && workflowType <= 4) || (workflowType >= 11 && workflowType <= 19) || workflowType == 25;
	}

	/**
	 * The form actions that run on the server with the record's data, where lookup values can be
	 * read: on validate and on success of add, edit and delete.
	 */
	public static boolean doBasedWorkflow(int workflowType) {
		return RestrictionUtil.isSubmitAction(workflowType) || RestrictionUtil.isCommitAction(workflowType) || RestrictionUtil.isDeleteAction(workflowType);
	}

	/**
	 * The form actions on the record open in the browser.
	 */
	public static boolean isNewNViewAction(int workflowType) {
		return RestrictionUtil.isClientAction(workflowType);
	}

	/**
	 * The tasks on a field that the client carries out: on a choice field select, deselect,
	 * selectall and deselectall; on any field the client calls (hide, show ...).
	 */
	public static boolean isClientTask(String functionName) {
		return functionName != null && (CLIENT_TASKS.contains(functionName.toLowerCase()) || BuiltInFunctions.isClientCallFunction(functionName));
	}

	/**
	 * A week day name, which date criteria take as it is.
	 */
	public static boolean isWeekBuiltInDateFmt(String text) {
		return text != null && EvalBuiltInFunction.MyDayOfWeek.getValue(text.trim().toLowerCase()) != null;
	}

	/**
	 * A time of day such as '10:30' or '10:30:15 PM'.
	 */
	public static boolean isTimeConstant(String text) {
		return text != null && DataTypes.TIME_PATTERN.matcher(CriteriaUtil.removeQuotes(text.trim())).matches();
	}

	/**
	 * Parses a date literal with the app's format and time zone; throws when it does not parse. A
	 * time is checked against the time pattern and returned as it is.
	 */
	public static Object getDateFromConstant(String text, String dateFormat, String timeZone, String defaultTimeZone, boolean isTime) throws Exception {
		if (isTime) {
			if (!isTimeConstant(text)) {
				throw new ParseException(text, 0);
			}
			return text;
		}
		return DataTypes.convertStringToDate(text, dateFormat != null ? dateFormat : FunctionsUtil.dateFormatList[0], defaultTimeZone, timeZone);
	}
}
