package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.ShareTask;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a share task (node 514).
public class ShareTaskValidator extends StatementValidatorImpl {

	public ShareTaskValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * share kind [component] to expr: the recipients are an expression; the component is the
	 * literal id or name that precedes them (not for an application).
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		CommonTree shareTaskTree = (CommonTree) statementTree.getChild(0);
		getExpressionValidator().validateExpression((CommonTree) shareTaskTree.getChild(shareTaskTree.getChildCount() - 1));
		return null;
	}

	/**
	 * The recipients are analyzed; the statement is a share (not an unshare).
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		CommonTree shareTaskTree = (CommonTree) statementTree.getChild(0);
		analyzeExpression((CommonTree) shareTaskTree.getChild(shareTaskTree.getChildCount() - 1));
		return new ShareTask(statementTree, true);
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		CommonTree shareTaskTree = (CommonTree) statementTree.getChild(0);
		statementDet.put("<SHARETYPE>", shareTaskTree.getText());
		if (shareTaskTree.getChildCount() > 1) {
			statementDet.put("<COMPONENT>", shareTaskTree.getChild(0).getText());
		}
		statementDet.put("<VALUE>", getExpressionGenerator().getExpressionString((CommonTree) shareTaskTree.getChild(shareTaskTree.getChildCount() - 1)));
		return getTemplate().getSyntaxDef(getTemplate().getShareSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "Share");
		CommonTree shareTaskTree = (CommonTree) statementTree.getChild(0);
		statementDet.put("shareType", shareTaskTree.getText());
		if (shareTaskTree.getChildCount() > 1) {
			statementDet.put("component", shareTaskTree.getChild(0).getText());
		}
		statementDet.put("toAddress", getExpressionGenerator().getExpressionString((CommonTree) shareTaskTree.getChild(shareTaskTree.getChildCount() - 1)));
		return statementDet;
	}
}
