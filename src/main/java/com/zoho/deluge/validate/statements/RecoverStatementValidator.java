package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.RecoverStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a try/catch: both blocks and the catch variable (node 182).
public class RecoverStatementValidator extends BlockStatementValidator {

	public RecoverStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * The try block, then the catch variable (the error, an OBJECT) and the catch block.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		CommonTree tryTree = (CommonTree) statementTree.getFirstChildWithType(183);
		validateStatements((CommonTree) tryTree.getFirstChildWithType(6), false);
		CommonTree catchTree = (CommonTree) statementTree.getFirstChildWithType(184);
		CommonTree catchVariableTree = (CommonTree) catchTree.getFirstChildWithType(186);
		getReferencer().getWfValidator().addVariable(catchVariableTree.getChild(0).getText(), VariableDataType.getInstance("OBJECT"), catchVariableTree);
		CommonTree catchBlockTree = (CommonTree) catchTree.getFirstChildWithType(187);
		if (catchBlockTree != null) {
			validateStatements((CommonTree) catchBlockTree.getFirstChildWithType(6), false);
		}
		return null;
	}

	/**
	 * try (183, its block) and catch (184: the variable 186 and the block under 187).
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		RecoverStatement recoverStatement = new RecoverStatement(statementTree);
		CommonTree tryBlock = (CommonTree) statementTree.getFirstChildWithType(183).getChild(0);
		recoverStatement.setTransactionLayer(getExpressionAnalyzer().analyzeBlock(tryBlock, recoverStatement, getIsLooping()));
		CommonTree catchTree = (CommonTree) statementTree.getFirstChildWithType(184);
		CommonTree catchBlock = (CommonTree) catchTree.getFirstChildWithType(187);
		if (catchBlock != null) {
			recoverStatement.setCatchTrasactionLayer(getExpressionAnalyzer().analyzeBlock((CommonTree) catchBlock.getChild(0), recoverStatement, getIsLooping()));
		}
		return recoverStatement;
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		CommonTree catchTree = (CommonTree) statementTree.getFirstChildWithType(184);
		CommonTree catchBlockTree = (CommonTree) catchTree.getFirstChildWithType(187);
		statementDet.put("<WORKFLOW>", generateStatements((CommonTree) statementTree.getFirstChildWithType(183).getChild(0), tabSpace));
		statementDet.put("<VARIABLE>", catchTree.getFirstChildWithType(186).getChild(0).getText());
		statementDet.put("<CATCH_WORKFLOW>", catchBlockTree != null ? generateStatements((CommonTree) catchBlockTree.getChild(0), tabSpace) : "");
		return getTemplate().getSyntaxDef(getTemplate().getTryCatchSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "TryCatch");
		CommonTree catchTree = (CommonTree) statementTree.getFirstChildWithType(184);
		CommonTree catchBlockTree = (CommonTree) catchTree.getFirstChildWithType(187);
		statementDet.put("statements", getJSONArray((CommonTree) statementTree.getFirstChildWithType(183).getChild(0), tabSpace));
		statementDet.put("variableName", catchTree.getFirstChildWithType(186).getChild(0).getText());
		statementDet.put("catchStatements", catchBlockTree != null ? getJSONArray((CommonTree) catchBlockTree.getChild(0), tabSpace) : new JSONArray());
		return statementDet;
	}
}
