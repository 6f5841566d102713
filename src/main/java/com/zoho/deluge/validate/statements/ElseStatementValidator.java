/*
 * Handles an ELSE branch. Its only child, child 0, is its block, and it has no condition. validate
 * passes the block on with this branch as its parent and returns null. The text and JSON forms
 * render the same block one tab deeper.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.ElseStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates an else and its block (an ELSE node).
public class ElseStatementValidator extends BlockStatementValidator {

	public ElseStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		// Unlike an if or an else if, the block is child 0 here, because no condition comes before
		// it.
		validateStatements((CommonTree) statementTree.getChild(0), false);
		return null;
	}

	/**
	 * The else with its block; its if attaches it (IFStatementValidator).
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		ElseStatement elseStatement = new ElseStatement(statementTree);
		// The looping flag, which IFStatementValidator copies from the if, is handed on to the
		// analysis of the block.
		elseStatement.setTransactionLayer(getExpressionAnalyzer().analyzeBlock((CommonTree) statementTree.getChild(0), elseStatement, getIsLooping()));
		return elseStatement;
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		statementDet.put("<WORKFLOW>", generateStatements((CommonTree) statementTree.getChild(0), tabSpace));
		return getTemplate().getSyntaxDef(getTemplate().getElseSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "Else");
		// tabSpace is this statement's own indentation, and getJSONArray adds the extra tab.
		statementDet.put("statements", getJSONArray((CommonTree) statementTree.getChild(0), tabSpace));
		return statementDet;
	}
}
