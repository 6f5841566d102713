package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a function call used as a statement (node 29).
public class CallFunctionValidator extends StatementValidatorImpl {

	public CallFunctionValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		throw new UnsupportedOperationException("[validate]");
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		throw new UnsupportedOperationException("[run]");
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
