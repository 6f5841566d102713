/*
 * Handles an IF node: child 0 is the condition, child 1 the block, and any children from index 2
 * on are its else if and else branches. Each method walks that layout. validate checks the
 * condition and the block, then hands each branch back to the workflow validator with this if as
 * its parent. analyze builds an IFStatement and attaches the analyzed statement of each branch.
 * getSyntax appends each branch's text after the if's own text. getJSON lists the branches in a
 * branches array.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.ElseIFStatement;
import com.zoho.deluge.statements.ElseStatement;
import com.zoho.deluge.statements.IFStatement;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Validates an if statement: its condition and its block (an IF node).
public class IFStatementValidator extends BlockStatementValidator {

	public IFStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * The condition, the block, then the else if and else branches held by this node, each with
	 * this statement as its parent.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		validateCondition((CommonTree) statementTree.getChild(0));
		validateStatements((CommonTree) statementTree.getChild(1), false);
		// Each branch is sent through WorkflowValidator.validateStatement, which picks a validator
		// for the node and sets this if as its parent. Branches are checked in child order, after
		// the if's own block.
		for (int branchInd = 2; branchInd < statementTree.getChildCount(); branchInd++) {
			getReferencer().getWfValidator().validateStatement((CommonTree) statementTree.getChild(branchInd), this);
		}
		return null;
	}

	/**
	 * The if with its block, and its else-if and else branches (ELSE_IF and ELSE children) attached, each
	 * with its own block.
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		IFStatement ifStatement = new IFStatement(statementTree);
		analyzeExpression((CommonTree) statementTree.getChild(0));
		ifStatement.setTransactionLayer(getExpressionAnalyzer().analyzeBlock((CommonTree) statementTree.getChild(1), ifStatement, getIsLooping()));
		// The branch validators are built directly here and given this if's looping flag before
		// analyze, because the ElseIF and Else validators pass getIsLooping on to their blocks. A
		// child of any other type is skipped.
		for (int ind = 2; ind < statementTree.getChildCount(); ind++) {
			CommonTree branchTree = (CommonTree) statementTree.getChild(ind);
			if (branchTree.getType() == ApplicationParser.ELSE_IF) {
				ElseIFStatementValidator branch = new ElseIFStatementValidator(getReferencer(), branchTree);
				branch.setIsLooping(getIsLooping());
				ifStatement.addElseIFStatement((ElseIFStatement) branch.analyze(branchTree));
			} else if (branchTree.getType() == ApplicationParser.ELSE) {
				ElseStatementValidator branch = new ElseStatementValidator(getReferencer(), branchTree);
				branch.setIsLooping(getIsLooping());
				ifStatement.addElseStatement((ElseStatement) branch.analyze(branchTree));
			}
		}
		return ifStatement;
	}

	/**
	 * The else if and else branches held by this node follow it at the same indentation.
	 */
	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		statementDet.put("<CONDITION>", getExpressionGenerator().getExpressionString((CommonTree) statementTree.getChild(0)));
		statementDet.put("<WORKFLOW>", generateStatements((CommonTree) statementTree.getChild(1), tabSpace));
		String ifText = getTemplate().getSyntaxDef(getTemplate().getIfSyntax(), statementDet);
		// For example, an if with one else if and an else joins three outputs in order: the if's
		// template text, then the else if's, then the else's.
		for (int branchInd = 2; branchInd < statementTree.getChildCount(); branchInd++) {
			ifText += getReferencer().getWfGenerator().generateStatement((CommonTree) statementTree.getChild(branchInd), tabSpace);
		}
		return ifText;
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "If");
		statementDet.put("criteria", getExpressionGenerator().getExpressionString((CommonTree) statementTree.getChild(0)));
		statementDet.put("statements", getJSONArray((CommonTree) statementTree.getChild(1), tabSpace));
		JSONArray branches = new JSONArray();
		for (int branchInd = 2; branchInd < statementTree.getChildCount(); branchInd++) {
			// Each branch is rendered by the JSON generator with this if's own tabSpace and kept
			// in child order.
			branches.put(getReferencer().getWFGeneratorAsJSON().getJSON((CommonTree) statementTree.getChild(branchInd), tabSpace));
		}
		statementDet.put("branches", branches);
		return statementDet;
	}
}
