package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DebuggerStatement;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates an info statement (a DEBUGGER node, the child of a CLIENT_TASK node).
public class DebuggerStatementValidator extends StatementValidatorImpl {

	public DebuggerStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * info expr: child 1 of the DEBUGGER node (under a CLIENT_TASK node the statement is its child).
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		statementTree = getClientTaskTree(statementTree);
		getExpressionValidator().validateExpression((CommonTree) statementTree.getChild(1));
		return null;
	}

	/**
	 * ^(DEBUGGER kind expression), given alone or under its CLIENT_TASK node: info lines are type 2.
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		CommonTree debugTree = getClientTaskTree(statementTree);
		analyzeExpression((CommonTree) debugTree.getChild(1));
		return new DebuggerStatement(debugTree, debugTree.getChild(0).getText().equalsIgnoreCase("info") ? 2 : 4);
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		statementTree = getClientTaskTree(statementTree);
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		statementDet.put("<VALUE>", getExpressionGenerator().getExpressionString((CommonTree) statementTree.getChild(1)));
		return getTemplate().getSyntaxDef(getTemplate().getInfoSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		statementTree = getClientTaskTree(statementTree);
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "Info");
		statementDet.put("value", getExpressionGenerator().getExpressionString((CommonTree) statementTree.getChild(1)));
		return statementDet;
	}
}
