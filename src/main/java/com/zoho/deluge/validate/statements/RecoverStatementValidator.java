/*
 * Checks, prepares and writes back a try/catch statement whose tree holds a TRY child with the
 * guarded block and a CATCH child with a CATCH_VARIABLE and an optional CATCH_BLOCK. validate
 * checks the try statements, declares the catch variable as OBJECT in the workflow validator, and
 * then checks the catch statements. analyze builds a RecoverStatement with one transaction layer
 * for the try block and, when a catch block exists, a second one for it, passing on the loop flag.
 * getSyntax and getJSON write the try block, the catch variable's name and the catch block, or an
 * empty value when there is no catch block.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.RecoverStatement;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a try/catch: both blocks and the catch variable (a TRY_CATCH node).
public class RecoverStatementValidator extends BlockStatementValidator {

	public RecoverStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * The try block, then the catch variable (the error, an OBJECT) and the catch block.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		CommonTree tryTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TRY);
		// The try block is validated before the catch variable is declared, so that variable is
		// not yet registered while the try statements are checked.
		validateStatements((CommonTree) tryTree.getFirstChildWithType(ApplicationParser.STATEMENTS), false);
		CommonTree catchTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.CATCH);
		CommonTree catchVariableTree = (CommonTree) catchTree.getFirstChildWithType(ApplicationParser.CATCH_VARIABLE);
		// The catch variable is registered before the catch block is validated, so statements in
		// that block can refer to it. It is typed OBJECT whatever error is raised. CATCH and
		// CATCH_VARIABLE must both be present here.
		getReferencer().getWfValidator().addVariable(catchVariableTree.getChild(0).getText(), VariableDataType.getInstance("OBJECT"), catchVariableTree);
		CommonTree catchBlockTree = (CommonTree) catchTree.getFirstChildWithType(ApplicationParser.CATCH_BLOCK);
		// A catch without a block still declares its variable, but has no statements to validate.
		if (catchBlockTree != null) {
			validateStatements((CommonTree) catchBlockTree.getFirstChildWithType(ApplicationParser.STATEMENTS), false);
		}
		return null;
	}

	/**
	 * TRY (its block) and CATCH (the CATCH_VARIABLE and the block under CATCH_BLOCK).
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		RecoverStatement recoverStatement = new RecoverStatement(statementTree);
		// The try block is taken as TRY's first child. validate looks it up by the STATEMENTS type
		// instead, so both need the block to be that first child.
		CommonTree tryBlock = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TRY).getChild(0);
		// getIsLooping is passed on so the block's analysis knows whether this try sits inside a
		// loop body.
		recoverStatement.setTransactionLayer(getExpressionAnalyzer().analyzeBlock(tryBlock, recoverStatement, getIsLooping()));
		CommonTree catchTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.CATCH);
		CommonTree catchBlock = (CommonTree) catchTree.getFirstChildWithType(ApplicationParser.CATCH_BLOCK);
		// Without a catch block, the catch transaction layer is never set on the RecoverStatement.
		if (catchBlock != null) {
			recoverStatement.setCatchTrasactionLayer(getExpressionAnalyzer().analyzeBlock((CommonTree) catchBlock.getChild(0), recoverStatement, getIsLooping()));
		}
		return recoverStatement;
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		CommonTree catchTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.CATCH);
		CommonTree catchBlockTree = (CommonTree) catchTree.getFirstChildWithType(ApplicationParser.CATCH_BLOCK);
		statementDet.put("<WORKFLOW>", generateStatements((CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TRY).getChild(0), tabSpace));
		statementDet.put("<VARIABLE>", catchTree.getFirstChildWithType(ApplicationParser.CATCH_VARIABLE).getChild(0).getText());
		// A try with no catch block gives an empty string for <CATCH_WORKFLOW>, so the template
		// still gets a value.
		statementDet.put("<CATCH_WORKFLOW>", catchBlockTree != null ? generateStatements((CommonTree) catchBlockTree.getChild(0), tabSpace) : "");
		return getTemplate().getSyntaxDef(getTemplate().getTryCatchSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "TryCatch");
		CommonTree catchTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.CATCH);
		CommonTree catchBlockTree = (CommonTree) catchTree.getFirstChildWithType(ApplicationParser.CATCH_BLOCK);
		statementDet.put("statements", getJSONArray((CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TRY).getChild(0), tabSpace));
		statementDet.put("variableName", catchTree.getFirstChildWithType(ApplicationParser.CATCH_VARIABLE).getChild(0).getText());
		// For the same case the JSON carries an empty catchStatements array rather than leaving
		// the key out.
		statementDet.put("catchStatements", catchBlockTree != null ? getJSONArray((CommonTree) catchBlockTree.getChild(0), tabSpace) : new JSONArray());
		return statementDet;
	}
}
