/*
 * Handles an ELSE_IF branch, whose child 0 is the condition and child 1 the block. validate uses
 * validateCondition to require a BOOLEAN or OBJECT condition, then validates the block with this
 * branch as the parent of each inner statement. The text and JSON forms read the same two
 * children, with the block indented one tab deeper than the branch.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.ElseIFStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates an else if: its condition and its block (an ELSE_IF node).
public class ElseIFStatementValidator extends BlockStatementValidator {

	public ElseIFStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		validateCondition((CommonTree) statementTree.getChild(0));
		// Passing false makes this validator the parent statement, so the inner statements see the
		// else if among their enclosing statements.
		validateStatements((CommonTree) statementTree.getChild(1), false);
		return null;
	}

	/**
	 * The else-if with its block; its if attaches it (IFStatementValidator).
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		ElseIFStatement elseIfStatement = new ElseIFStatement(statementTree);
		analyzeExpression((CommonTree) statementTree.getChild(0));
		// The block is analyzed with this statement as its owner and with the looping flag that
		// IFStatementValidator copies in. The result becomes the statement's transaction layer.
		elseIfStatement.setTransactionLayer(getExpressionAnalyzer().analyzeBlock((CommonTree) statementTree.getChild(1), elseIfStatement, getIsLooping()));
		return elseIfStatement;
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		statementDet.put("<CONDITION>", getExpressionGenerator().getExpressionString((CommonTree) statementTree.getChild(0)));
		statementDet.put("<WORKFLOW>", generateStatements((CommonTree) statementTree.getChild(1), tabSpace));
		return getTemplate().getSyntaxDef(getTemplate().getElseIfSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "ElseIf");
		statementDet.put("criteria", getExpressionGenerator().getExpressionString((CommonTree) statementTree.getChild(0)));
		statementDet.put("statements", getJSONArray((CommonTree) statementTree.getChild(1), tabSpace));
		return statementDet;
	}
}
