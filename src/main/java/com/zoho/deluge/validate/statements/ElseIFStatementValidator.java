package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates an else if: its condition and its block (node 9).
public class ElseIFStatementValidator extends BlockStatementValidator {

	public ElseIFStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		validateCondition((CommonTree) statementTree.getChild(0));
		validateStatements((CommonTree) statementTree.getChild(1), false);
		return null;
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
