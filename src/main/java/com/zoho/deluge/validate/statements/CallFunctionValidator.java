/*
 * Checks, analyzes and prints a function call that stands alone as a statement. validate passes
 * child 0, the call, to the expression validator and returns null, so
 * WorkflowValidator.validateStatement registers no variable for it. analyze, getSyntax and getJSON
 * each read the same TASK node and build their text through the expression generator and the
 * shared statement templates.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.CallFunctionStatement;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;
import java.util.Stack;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a function call used as a statement (a TASK node).
public class CallFunctionValidator extends StatementValidatorImpl {

	public CallFunctionValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * The call is validated as a task: its value, if any, is dropped.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		// A new empty Stack is passed for each statement, so no type state from an earlier call is
		// left on it.
		getExpressionValidator().validateFunction((CommonTree) statementTree.getChild(0), true, null, new Stack<VariableDataType>());
		// Returning null keeps validateStatement from adding a variable, even when the validator
		// reports a variable name.
		return null;
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		// The call's expressions are analyzed before the statement object is built from the node.
		analyzeExpression(statementTree);
		return new CallFunctionStatement(statementTree);
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		// The whole TASK node, not just child 0, is printed, so the text covers the call as
		// written.
		statementDet.put("<VALUE>", getExpressionGenerator().getExpressionString(statementTree));
		return getTemplate().getSyntaxDef(getTemplate().getExpressionStatementSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "CallFunction");
		// functionName is the token text of child 0, while value is the string for the full call.
		statementDet.put("functionName", statementTree.getChild(0).getText());
		statementDet.put("value", getExpressionGenerator().getExpressionString(statementTree));
		// Known tasks and functions replace the task name and add their details
		getExpressionGeneratorAsJSON().updateExpressionDetails(statementTree, statementDet);
		return statementDet;
	}
}
