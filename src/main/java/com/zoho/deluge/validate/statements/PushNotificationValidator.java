/*
 * Checks, prepares and writes back a push notification statement whose tree holds TO, MESSAGE and
 * PUSH_VIEW children. validate reuses the shared recipient and message check from
 * StatementValidatorImpl and then requires a view. analyze runs the same three parts through the
 * expression analyzer and wraps the tree in a PushNotificationTask. getSyntax and getJSON write
 * the recipients joined by commas and the message and view as expression strings. Because analyze
 * and the two writers read TO and MESSAGE without null checks, they need a tree that has both, as
 * validate ensures.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.PushNotificationTask;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a push notification task (a PUSH_NOTIFY node).
public class PushNotificationValidator extends StatementValidatorImpl {

	public PushNotificationValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * pushnotify [ to: ... message: ... view: ... ]: the recipients, the message and the view are
	 * required.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		// Recipients and message are checked before the view, so a statement missing both its
		// recipients and its view fails with missingToInMail, not missingViewInPush.
		validateRecipientsAndMessage(statementTree);
		CommonTree viewTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.PUSH_VIEW);
		if (viewTree == null) {
			throw new PopulateException("missingViewInPush", statementTree.getLine());
		}
		// Only the first child of PUSH_VIEW is validated, as the view's value expression.
		getExpressionValidator().validateExpression((CommonTree) viewTree.getChild(0));
		return null;
	}

	/**
	 * The recipients, the message and the view are analyzed.
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		CommonTree toTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO);
		// Each child of TO is one recipient expression; a TO with no children analyzes nothing
		// here.
		for (int toInd = 0; toInd < toTree.getChildCount(); toInd++) {
			analyzeExpression((CommonTree) toTree.getChild(toInd));
		}
		analyzeExpression((CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE).getChild(0));
		CommonTree viewTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.PUSH_VIEW);
		// The view is optional at this step, so analysis goes on without it.
		if (viewTree != null) {
			analyzeExpression((CommonTree) viewTree.getChild(0));
		}
		return new PushNotificationTask(statementTree);
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		// getRecipients joins the recipients with bare commas, so two recipients x and y give x,y.
		statementDet.put("<TOVALUE>", getRecipients((CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO)));
		statementDet.put("<MESSAGEVALUE>", getExpressionGenerator().getExpressionString((CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE).getChild(0)));
		CommonTree viewTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.PUSH_VIEW);
		// With no view, <VIEWVALUE> is not put into the map, so the template gets no value for
		// that placeholder.
		if (viewTree != null) {
			statementDet.put("<VIEWVALUE>", getExpressionGenerator().getExpressionString((CommonTree) viewTree.getChild(0)));
		}
		return getTemplate().getSyntaxDef(getTemplate().getPushNotifySyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "PushNotification");
		// The recipients go under toAddress, the same key the sendsms JSON uses.
		statementDet.put("toAddress", getRecipients((CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO)));
		statementDet.put("message", getExpressionGenerator().getExpressionString((CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE).getChild(0)));
		CommonTree viewTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.PUSH_VIEW);
		if (viewTree != null) {
			statementDet.put("view", getExpressionGenerator().getExpressionString((CommonTree) viewTree.getChild(0)));
		}
		return statementDet;
	}
}
