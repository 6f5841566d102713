package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.InvokeUrlTask;
import com.zoho.deluge.v2.core.engine.webhook.exception.WebhookException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates an invokeurl task used as a statement (an INVOKEURL node).
public class InvokeUrlValidator extends BlockStatementValidator {

	public InvokeUrlValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		try {
			getExpressionValidator().validateInvokeUrlTask(statementTree);
		} catch (WebhookException e) {
			// Attach the statement's line when the exception carries none
			if (e.getLineNumber() == -1) {
				e.setLineNumber(statementTree.getLine());
			}
			throw e;
		}
		return null;
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		return new InvokeUrlTask(statementTree);
	}

	/**
	 * Each clause (url, method, headers, ...) under its lower-cased node name, with its value as
	 * written.
	 */
	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "InvokeUrl");
		CommonTree blockTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.INVOKEURL_BLOCK);
		for (int clauseInd = 0; clauseInd < blockTree.getChildCount(); clauseInd++) {
			CommonTree clauseTree = (CommonTree) blockTree.getChild(clauseInd);
			// The url, service and path clauses sit in the URL content node
			for (int ind = 0; clauseTree.getType() == ApplicationParser.URL_CONTENT && ind < clauseTree.getChildCount(); ind++) {
				putClause(statementDet, (CommonTree) clauseTree.getChild(ind));
			}
			if (clauseTree.getType() != ApplicationParser.URL_CONTENT) {
				putClause(statementDet, clauseTree);
			}
		}
		statementDet.put("isSdpod", statementTree.getFirstChildWithType(ApplicationParser.INVOKEURL_VARIANT) != null);
		return statementDet;
	}

	// The return type that validation adds is no clause
	private void putClause(JSONObject statementDet, CommonTree clauseTree) throws JSONException {
		if (clauseTree.getType() != ApplicationParser.RETURNTYPE && clauseTree.getChildCount() > 0) {
			statementDet.put(clauseTree.getText().toLowerCase(), getExpressionGenerator().getExpressionString((CommonTree) clauseTree.getChild(0)));
		}
	}
}
