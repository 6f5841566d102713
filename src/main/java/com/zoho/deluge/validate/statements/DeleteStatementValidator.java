package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DeleteRecordStatement;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a delete of the records a criteria matches (a DELETE node).
public class DeleteStatementValidator extends StatementValidatorImpl {

	public DeleteStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * delete from Form[criteria]: the form must exist and the criteria is required and must be
	 * boolean over its fields.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		getExpressionValidator().validateCrDataObjectTask(statementTree, true, null, null);
		return null;
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		return new DeleteRecordStatement(statementTree);
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		// The form and criteria are read as a fetch's: child 0 holds them
		HashMap<String, Object> statementDet = getExpressionGenerator().getCrObjectDetail(statementTree);
		statementDet.putAll(getStatementDetContainer(tabSpace));
		return getTemplate().getSyntaxDef(getTemplate().getDeleteSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		getExpressionGeneratorAsJSON().updateCrDataObjectDetail(statementTree, statementDet);
		statementDet.put("taskName", "DeleteRecords");
		return statementDet;
	}
}
