package com.zoho.deluge.syntax;

import java.util.HashMap;

/**
 * The script syntax that generation fills in: one template per statement or task, with
 * placeholders such as <VARIABLE> and <VALUE>, and the operator tables that decide brackets.
 */
public class DelugeSyntaxes {

	// Kinds of sendmail attachment
	public static final String view = "view";
	public static final String report = "report";
	public static final String file = "file";
	public static final String template = "template";

	public DelugeSyntaxes() {
	}

	public static boolean isBracketNeeded(String rootOperator, String childText) {
		throw new UnsupportedOperationException("[generate]");
	}

	public static String getOperator(String operatorText) {
		throw new UnsupportedOperationException("[generate]");
	}

	public static boolean isRelationOpr(String text) {
		throw new UnsupportedOperationException("[generate]");
	}

	public static boolean isLogicalOpr(String text) {
		throw new UnsupportedOperationException("[generate]");
	}

	// How an ID is written into generated text
	public static String getStringForId(Long id) {
		throw new UnsupportedOperationException("[generate]");
	}

	// Fills the syntax's placeholders with the map's values
	public String getSyntaxDef(String syntax, HashMap<String, Object> syntaxDetails) {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getSpace() {
		return " ";
	}

	public String getInsertFieldSyntax(String fieldId, String value, String tabSpace) {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getSetVariableSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getReturnSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getEmptyReturnSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getBreakSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getContinueSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getForEachIndexSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getSendMailSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getPageScriptLet() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getFunctionSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getFetchSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getServiceFetchSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getInsertSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getServiceInsertSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getAggregateSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getInvokeUrlSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}

	public String getInvokeIntegSyntax() {
		throw new UnsupportedOperationException("[generate]");
	}
}
