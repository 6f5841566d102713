package com.zoho.deluge.syntax;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The script syntax that generation fills in: one template per statement or task, with
 * placeholders such as <VARIABLE> and <VALUE>, and the operator tables that decide brackets.
 *
 * In a template, <NAME> is replaced by the map's value for that key, or by nothing when the map
 * has none. A part written {{ ... }} is kept only when every placeholder in it (outside its own
 * inner parts) has a value other than null or "null". A map key that is not a placeholder may
 * also stand for literal template text (the insert field lines); FETCHALL adds .getAll() through
 * <GETALL>; other keys (REF_NVIEW, isExpression) are not printed.
 *
 * Statement templates give whole lines, each starting with <ADDITIONAL_SPACE> (the statement's
 * indentation) and ending with a newline; a block's statements are indented one tab more than
 * the statement holding it. Expression templates give inline text whose later lines start with
 * <ADDITIONAL_SPACE>.
 */
public class DelugeSyntaxes {

	// Kinds of sendmail attachment
	public static final String view = "view";
	public static final String report = "report";
	public static final String file = "file";
	public static final String template = "template";

	private static final Pattern PLACEHOLDER = Pattern.compile("<[A-Z_]+>");

	// Binding strength of the operators as their nodes' texts give them
	private static final Map<String, Integer> PRECEDENCE = new HashMap<String, Integer>();

	static {
		putPrecedence(1, "||");
		putPrecedence(2, "&&");
		putPrecedence(3, "!");
		putPrecedence(4, "==", "!=", "<", ">", "<=", ">=", "in", "not in");
		putPrecedence(5, "+", "-");
		putPrecedence(6, "*", "/", "%");
	}

	private static void putPrecedence(int precedence, String... operators) {
		for (String operator : operators) {
			PRECEDENCE.put(operator, precedence);
		}
	}

	private static Integer getPrecedence(String operatorText) {
		return operatorText == null ? null : PRECEDENCE.get(operatorText.trim().toLowerCase());
	}

	/**
	 * An operand whose operator binds no tighter than its parent's is bracketed, so the written
	 * text parses back to the same tree; operands that are no operator need none.
	 */
	public static boolean isBracketNeeded(String rootOperator, String childText) {
		Integer rootPrecedence = getPrecedence(rootOperator);
		Integer childPrecedence = getPrecedence(childText);
		return rootPrecedence != null && childPrecedence != null && childPrecedence <= rootPrecedence;
	}

	// The operator as the script writes it: the symbols as they are, the word operators in lower case
	public static String getOperator(String operatorText) {
		return operatorText.trim().toLowerCase();
	}

	public static boolean isRelationOpr(String text) {
		return Integer.valueOf(4).equals(getPrecedence(text));
	}

	public static boolean isLogicalOpr(String text) {
		return "&&".equals(text) || "||".equals(text);
	}

	// How an ID is written into generated text
	public static String getStringForId(Long id) {
		return "-|-" + id + "-|-";
	}

	// Fills the syntax's placeholders with the map's values
	public String getSyntaxDef(String syntax, HashMap<String, Object> syntaxDetails) {
		HashMap<String, Object> details = new HashMap<String, Object>(syntaxDetails);
		if ("true".equals(String.valueOf(details.get("FETCHALL")))) {
			details.put("<GETALL>", ".getAll()");
		}
		return fill(syntax, details);
	}

	private String fill(String syntax, Map<String, Object> details) {
		StringBuilder text = new StringBuilder();
		int ind = 0;
		while (ind < syntax.length()) {
			if (syntax.startsWith("{{", ind)) {
				int end = getPartEnd(syntax, ind);
				String part = syntax.substring(ind + 2, end);
				if (hasAllValues(part, details)) {
					text.append(fill(part, details));
				}
				ind = end + 2;
				continue;
			}
			String key = getKeyAt(syntax, ind, details);
			if (key != null) {
				Object value = details.get(key);
				text.append(value == null ? "" : value);
				ind += key.length();
				continue;
			}
			Matcher matcher = PLACEHOLDER.matcher(syntax).region(ind, syntax.length());
			if (matcher.lookingAt()) {
				ind = matcher.end();
				continue;
			}
			text.append(syntax.charAt(ind++));
		}
		return text.toString();
	}

	// The longest key of the map written at this place of the template
	private String getKeyAt(String syntax, int ind, Map<String, Object> details) {
		String found = null;
		for (String key : details.keySet()) {
			if (key.indexOf('<') >= 0 && syntax.startsWith(key, ind) && (found == null || key.length() > found.length())) {
				found = key;
			}
		}
		return found;
	}

	// The index of the }} that closes the part opened at start
	private int getPartEnd(String syntax, int start) {
		int depth = 0;
		for (int ind = start; ind < syntax.length() - 1; ind++) {
			if (syntax.startsWith("{{", ind)) {
				depth++;
				ind++;
			} else if (syntax.startsWith("}}", ind)) {
				if (--depth == 0) {
					return ind;
				}
				ind++;
			}
		}
		throw new IllegalArgumentException("Unclosed {{ in syntax " + syntax);
	}

	private boolean hasAllValues(String part, Map<String, Object> details) {
		String ownText = part;
		int start;
		while ((start = ownText.indexOf("{{")) >= 0) {
			ownText = ownText.substring(0, start) + ownText.substring(getPartEnd(ownText, start) + 2);
		}
		Matcher matcher = PLACEHOLDER.matcher(ownText);
		while (matcher.find()) {
			Object value = details.get(matcher.group());
			if (value == null || "null".equals(value.toString())) {
				return false;
			}
		}
		return true;
	}

	public String getSpace() {
		return " ";
	}

	public String getInsertFieldSyntax(String fieldId, String value, String tabSpace) {
		return tabSpace + "\t" + fieldId + " = " + value + "\n";
	}

	public String getSetVariableSyntax() {
		return "<ADDITIONAL_SPACE><VARIABLE> = <VALUE>;\n";
	}

	// A call, insert or invokeurl written as a statement
	public String getExpressionStatementSyntax() {
		return "<ADDITIONAL_SPACE><VALUE>;\n";
	}

	// A comment or a run of page text, as written
	public String getTextLineSyntax() {
		return "<ADDITIONAL_SPACE><VALUE>\n";
	}

	public String getReturnSyntax() {
		return "<ADDITIONAL_SPACE>return <VALUE>;\n";
	}

	public String getEmptyReturnSyntax() {
		return "<ADDITIONAL_SPACE>return;\n";
	}

	public String getBreakSyntax() {
		return "<ADDITIONAL_SPACE>break;\n";
	}

	public String getContinueSyntax() {
		return "<ADDITIONAL_SPACE>continue;\n";
	}

	public String getTerminateSyntax() {
		return "<ADDITIONAL_SPACE>terminate;\n";
	}

	public String getInfoSyntax() {
		return "<ADDITIONAL_SPACE>info <VALUE>;\n";
	}

	public String getIfSyntax() {
		return "<ADDITIONAL_SPACE>if (<CONDITION>)\n<ADDITIONAL_SPACE>{\n<WORKFLOW><ADDITIONAL_SPACE>}\n";
	}

	public String getElseIfSyntax() {
		return "<ADDITIONAL_SPACE>else if (<CONDITION>)\n<ADDITIONAL_SPACE>{\n<WORKFLOW><ADDITIONAL_SPACE>}\n";
	}

	public String getElseSyntax() {
		return "<ADDITIONAL_SPACE>else\n<ADDITIONAL_SPACE>{\n<WORKFLOW><ADDITIONAL_SPACE>}\n";
	}

	public String getForEachSyntax() {
		return "<ADDITIONAL_SPACE>for each <VARIABLE> in <VALUE>\n<ADDITIONAL_SPACE>{\n<WORKFLOW><ADDITIONAL_SPACE>}\n";
	}

	public String getForEachIndexSyntax() {
		return "<ADDITIONAL_SPACE>for each index <VARIABLE> in <VALUE>\n<ADDITIONAL_SPACE>{\n<WORKFLOW><ADDITIONAL_SPACE>}\n";
	}

	public String getTryCatchSyntax() {
		return "<ADDITIONAL_SPACE>try\n<ADDITIONAL_SPACE>{\n<WORKFLOW><ADDITIONAL_SPACE>}\n<ADDITIONAL_SPACE>catch (<VARIABLE>)\n<ADDITIONAL_SPACE>{\n<CATCH_WORKFLOW><ADDITIONAL_SPACE>}\n";
	}

	public String getDeleteSyntax() {
		return "<ADDITIONAL_SPACE>delete from {{<SERVICENAME>.}}<FORMLINKNAME>[<CONDITION>];\n";
	}

	public String getShareSyntax() {
		return "<ADDITIONAL_SPACE>share <SHARETYPE>{{ <COMPONENT>}} to <VALUE>;\n";
	}

	// <PARAMETERS> holds the lines of getCustomParamSyntax
	public String getCustomStatementSyntax() {
		return "<ADDITIONAL_SPACE><FUNCTION>\n<ADDITIONAL_SPACE>[\n<PARAMETERS><ADDITIONAL_SPACE>];\n";
	}

	public String getCustomParamSyntax(String key, String value, String tabSpace) {
		return tabSpace + "\t" + key + " : " + value + "\n";
	}

	public String getSendMailSyntax() {
		return "<ADDITIONAL_SPACE>sendmail\n<ADDITIONAL_SPACE>[\n"
				+ "<ADDITIONAL_SPACE>\tfrom :<FROMVALUE>\n"
				+ "<ADDITIONAL_SPACE>\tto :<TOVALUE>\n"
				+ "{{<ADDITIONAL_SPACE>\tcc :<CCVALUE>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tbcc :<BCCVALUE>\n}}"
				+ "{{<ADDITIONAL_SPACE>\treply_to :<REPLYTOVALUE>\n}}"
				+ "<ADDITIONAL_SPACE>\tsubject :<SUBJECTVALUE>\n"
				+ "<ADDITIONAL_SPACE>\tmessage :<MESSAGEVALUE>\n"
				+ "{{<ADDITIONAL_SPACE>\tcontent_type :<CONTYPEVALUE>{{ trim :<TRIMVALUE>}}\n}}"
				+ "{{<ADDITIONAL_SPACE>\tlanguage :<LANGUAGEVALUE>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tattachments :<ATTACHMENTVALUE>\n}}"
				+ "<ADDITIONAL_SPACE>];\n";
	}

	public String getSendSMSSyntax() {
		return "<ADDITIONAL_SPACE>sendsms\n<ADDITIONAL_SPACE>[\n"
				+ "<ADDITIONAL_SPACE>\tto :<TOVALUE>\n"
				+ "<ADDITIONAL_SPACE>\tmessage :<MESSAGEVALUE>\n"
				+ "{{<ADDITIONAL_SPACE>\tconnection :<CONNECTIONS>\n}}"
				+ "<ADDITIONAL_SPACE>];\n";
	}

	public String getPushNotifySyntax() {
		return "<ADDITIONAL_SPACE>pushnotify\n<ADDITIONAL_SPACE>[\n"
				+ "<ADDITIONAL_SPACE>\tto :<TOVALUE>\n"
				+ "<ADDITIONAL_SPACE>\tmessage :<MESSAGEVALUE>\n"
				+ "{{<ADDITIONAL_SPACE>\tview :<VIEWVALUE>\n}}"
				+ "<ADDITIONAL_SPACE>];\n";
	}

	public String getPageScriptLet() {
		return "<%=<EXPRESSION>%>";
	}

	public String getFunctionSyntax() {
		return "{{<APPLIEDVAR>.}}<FUNCTION>(<PARAMETERS>)";
	}

	public String getFetchSyntax() {
		return "<FORMLINKNAME>[<CONDITION>{{ sort by <SORTVALUE>}}{{ range from <FROM_RANGE>{{ to <TO_RANGE>}}}}]{{.<FETCHFIELDLINKNAME>}}<GETALL>";
	}

	public String getServiceFetchSyntax() {
		return "<SERVICENAME>." + getFetchSyntax();
	}

	// The key "\t<FIELDLINKNAME>=<VALUE>\n" stands for the field lines of getInsertFieldSyntax
	public String getInsertSyntax() {
		return "insert into <FORMLINKNAME>\n<ADDITIONAL_SPACE>[\n\t<FIELDLINKNAME>=<VALUE>\n<ADDITIONAL_SPACE>]";
	}

	public String getServiceInsertSyntax() {
		return "insert into <SERVICENAME>.<FORMLINKNAME>\n<ADDITIONAL_SPACE>[\n\t<FIELDLINKNAME>=<VALUE>\n<ADDITIONAL_SPACE>]";
	}

	public String getAggregateSyntax() {
		return "{{<SERVICENAME>.}}<FORMLINKNAME>[<CONDITION>{{ sort by <SORTVALUE>}}{{ range from <FROM_RANGE>{{ to <TO_RANGE>}}}}].<FUNCTION>(<FIELDLINKNAME>)";
	}

	public String getInvokeUrlSyntax() {
		return "invokeurl\n<ADDITIONAL_SPACE>[\n"
				+ "{{<ADDITIONAL_SPACE>\tservice :<SERVICENAME>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tpath :<PATH>\n}}"
				+ "{{<ADDITIONAL_SPACE>\turl :<URLVALUE>\n}}"
				+ "{{<ADDITIONAL_SPACE>\ttype :<HTTPTYPE>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tparameters :<PARAMETERS>\n}}"
				+ "{{<ADDITIONAL_SPACE>\theaders :<HEADERVALUE>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tcontent_type :<CONTENT_TYPE>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tfiles :<FILES>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tdetailed :<ISDETAILED>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tconnection :<CONNECTIONS>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tresponse_format :<RESPONSE_FORMAT>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tresponse_decoding :<RESPONSE_DECODING>\n}}"
				+ "<ADDITIONAL_SPACE>]";
	}

	public String getInvokeIntegSyntax() {
		return "invokeintegration\n<ADDITIONAL_SPACE>[\n"
				+ "{{<ADDITIONAL_SPACE>\tservice :<SERVICENAME>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tpath :<PATH>\n}}"
				+ "{{<ADDITIONAL_SPACE>\turl :<URLVALUE>\n}}"
				+ "{{<ADDITIONAL_SPACE>\ttype :<HTTPTYPE>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tparameters :<PARAMETERS>\n}}"
				+ "{{<ADDITIONAL_SPACE>\theaders :<HEADERVALUE>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tbody_type :<BODY_TYPE>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tbody :<BODY>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tconnection :<CONNECTIONS>\n}}"
				+ "{{<ADDITIONAL_SPACE>\tresponse_format :<RESPONSE_FORMAT>\n}}"
				+ "<ADDITIONAL_SPACE>]";
	}
}
