/*
 * Checks, prepares and writes back a sendsms statement whose tree holds TO and MESSAGE children
 * and an optional CONNECTION. validate refuses the statement when the client reports SMS as
 * disabled, then applies the shared recipient and message check. analyze passes each recipient and
 * the message to the expression analyzer and wraps the tree in an SMSTask. getSyntax and getJSON
 * write the recipients joined by commas, the message, and the connection when present.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.SMSTask;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a sendsms task (a SEND_SMS node).
public class SMSValidator extends StatementValidatorImpl {

	public SMSValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * sendsms [ to: ... message: ... connection: ... ]: SMS must be enabled, and the recipients and
	 * the message are required. The connection is a link name, not a value.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		// The SMS setting is checked first, so with SMS disabled the error is blockSavingSms even
		// if the recipients or the message are also missing.
		if (!getExternal().isSMSEnabled()) {
			throw new PopulateException("blockSavingSms", statementTree.getLine());
		}
		validateRecipientsAndMessage(statementTree);
		return null;
	}

	/**
	 * The recipients and the message are analyzed; the connection is a link name.
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		// Only the recipients and the message are analyzed; the CONNECTION child is left untouched
		// here.
		CommonTree toTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO);
		for (int toInd = 0; toInd < toTree.getChildCount(); toInd++) {
			analyzeExpression((CommonTree) toTree.getChild(toInd));
		}
		analyzeExpression((CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE).getChild(0));
		return new SMSTask(statementTree);
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		statementDet.put("<TOVALUE>", getRecipients((CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO)));
		statementDet.put("<MESSAGEVALUE>", getExpressionGenerator().getExpressionString((CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE).getChild(0)));
		CommonTree connectionTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.CONNECTION);
		// The connection is optional; when it is absent, <CONNECTIONS> is left out of the template
		// map.
		if (connectionTree != null) {
			statementDet.put("<CONNECTIONS>", getExpressionGenerator().getExpressionString((CommonTree) connectionTree.getChild(0)));
		}
		return getTemplate().getSyntaxDef(getTemplate().getSendSMSSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "SendSMS");
		// Recipients are joined by getRecipients with bare commas, so three recipients a, b and c
		// give a,b,c.
		statementDet.put("toAddress", getRecipients((CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO)));
		statementDet.put("message", getExpressionGenerator().getExpressionString((CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE).getChild(0)));
		CommonTree connectionTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.CONNECTION);
		if (connectionTree != null) {
			statementDet.put("connection", getExpressionGenerator().getExpressionString((CommonTree) connectionTree.getChild(0)));
		}
		return statementDet;
	}
}
