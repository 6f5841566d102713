/*
 * Handles a named statement with key/value parameters. Child 0 is the name, and every later child
 * is a pair whose child 0 is the key and child 1 the value expression. validate checks only the
 * value expressions and returns null. getSyntax renders each pair through the custom parameter
 * template, and getJSON collects the pairs into a params object keyed by name.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.CustomStatement;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a custom statement, which the host runs (a CUSTOM_STATEMENT node).
public class CustomStatementValidator extends StatementValidatorImpl {

	public CustomStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * name [ key: value ... ]: each value is an expression; the host answers the rest.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		// The loop starts at 1 to skip the name in child 0; with no parameters it runs zero times
		// and nothing is checked.
		for (int paramInd = 1; paramInd < statementTree.getChildCount(); paramInd++) {
			getExpressionValidator().validateExpression((CommonTree) statementTree.getChild(paramInd).getChild(1));
		}
		return null;
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		return new CustomStatement(statementTree);
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		statementDet.put("<FUNCTION>", statementTree.getChild(0).getText());
		// Each pair's text is appended in child order, so the printed parameters keep the script's
		// order; the string stays empty when there are none.
		String params = "";
		for (int paramInd = 1; paramInd < statementTree.getChildCount(); paramInd++) {
			CommonTree paramTree = (CommonTree) statementTree.getChild(paramInd);
			String value = getExpressionGenerator().getExpressionString((CommonTree) paramTree.getChild(1));
			params += getTemplate().getCustomParamSyntax(paramTree.getChild(0).getText(), value, tabSpace);
		}
		statementDet.put("<PARAMETERS>", params);
		return getTemplate().getSyntaxDef(getTemplate().getCustomStatementSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "CustomStatement");
		statementDet.put("functionName", statementTree.getChild(0).getText());
		JSONObject params = new JSONObject();
		for (int paramInd = 1; paramInd < statementTree.getChildCount(); paramInd++) {
			CommonTree paramTree = (CommonTree) statementTree.getChild(paramInd);
			// Keys go into a JSONObject, whose put replaces an earlier value, so a repeated key
			// keeps only its last value.
			params.put(paramTree.getChild(0).getText(), getExpressionGenerator().getExpressionString((CommonTree) paramTree.getChild(1)));
		}
		statementDet.put("params", params);
		return statementDet;
	}
}
