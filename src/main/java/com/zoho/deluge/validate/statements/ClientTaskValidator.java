package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.ClientTask;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;
import java.util.Stack;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a client task on the current form (a TASK node with a client function, or the child of a CLIENT_TASK node).
public class ClientTaskValidator extends StatementValidatorImpl {

	public ClientTaskValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * A client task is a call validated as a task on the current form (under a CLIENT_TASK node the task is
	 * its child).
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		statementTree = getClientTaskTree(statementTree);
		getExpressionValidator().validateFunction((CommonTree) statementTree.getChild(0), true, null, new Stack<VariableDataType>());
		return null;
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		return new ClientTask(statementTree);
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		statementTree = getClientTaskTree(statementTree);
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		statementDet.put("<VALUE>", getExpressionGenerator().getExpressionString(statementTree));
		return getTemplate().getSyntaxDef(getTemplate().getExpressionStatementSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		statementTree = getClientTaskTree(statementTree);
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "ClientTask");
		statementDet.put("functionName", statementTree.getChild(0).getText());
		statementDet.put("value", getExpressionGenerator().getExpressionString(statementTree));
		return statementDet;
	}
}
