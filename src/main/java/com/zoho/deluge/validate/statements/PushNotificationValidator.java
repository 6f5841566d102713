package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a push notification task (node 238).
public class PushNotificationValidator extends StatementValidatorImpl {

	public PushNotificationValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		throw new UnsupportedOperationException("[validate]");
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		throw new UnsupportedOperationException("[tasks]");
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		throw new UnsupportedOperationException("[generate]");
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		throw new UnsupportedOperationException("[generate]");
	}
}
