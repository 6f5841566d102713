/*
 * Handles the terminate statement, which has no operands. Validation accepts it without checks and
 * returns no type, analysis wraps the tree in a TerminateStatement, and the writers produce the
 * template text and a JSON object holding only the line number, indentation and task name.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.TerminateStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a terminate statement (a TERMINATE node).
public class TerminateStatementValidator extends StatementValidatorImpl {

	public TerminateStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	// Nothing to check: terminate has no value
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		return null;
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		return new TerminateStatement(statementTree);
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		// The template gets only the indentation placeholder, since terminate has nothing else to
		// fill in.
		return getTemplate().getSyntaxDef(getTemplate().getTerminateSyntax(), getStatementDetContainer(tabSpace));
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "Terminate");
		return statementDet;
	}
}
