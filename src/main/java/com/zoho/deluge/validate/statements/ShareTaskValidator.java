package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.ShareTask;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a share task (a SHARE node).
public class ShareTaskValidator extends StatementValidatorImpl {

	public ShareTaskValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * share kind [component] to expr: the recipients are an expression; the component is the
	 * literal id or name that precedes them (not for an application). A form must be one of the
	 * application's.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		CommonTree shareTaskTree = (CommonTree) statementTree.getChild(0);
		if (shareTaskTree.getText().equals("form") && shareTaskTree.getChildCount() > 1 && ShareTask.getSharedForm(getSymbolTable(), (CommonTree) shareTaskTree.getChild(0)) == null) { //No I18N
			throw new PopulateException("formNotExistInApp", shareTaskTree.getChild(0).getText(), statementTree.getLine());
		}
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
			String component = shareTaskTree.getChild(0).getText();
			NView nview = shareTaskTree.getText().equals("form") ? ShareTask.getSharedForm(getSymbolTable(), (CommonTree) shareTaskTree.getChild(0)) : null; //No I18N
			if (nview != null) {
				// A form by its link name, or by its ID quoted as ShareTask reads it
				component = getExpressionGenerator().getFormID(nview);
				component = component.equals(nview.getFormLinkName()) ? component : "\"" + component + "\"";
			}
			statementDet.put("<COMPONENT>", component);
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
