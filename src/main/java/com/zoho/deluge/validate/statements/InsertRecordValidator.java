/*
 * Handles insert-record statements by passing each step to the referencer's collaborators:
 * validation to the expression validator, analysis to the expression analyzer, and text and JSON
 * output to the expression generators.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

public class InsertRecordValidator extends StatementValidatorImpl
{
	public InsertRecordValidator(DelugeReferencer referencer, CommonTree statementTree)
	{
		super(referencer, statementTree);
	}
	
	/**
	 * The insert task yields no value type, so null is returned after validation.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception
	{
		getExpressionValidator().validateInsertTask(statementTree);
		return null;
	}
	
	@Override
	public DelugeStatement analyze(CommonTree statementTree)
	{
		return getExpressionAnalyzer().analyzeInsertStatement(null,statementTree);
	}
	
	@Override
	public int getType()
	{
		return 591;
	}
	
	@Override
	public String getSyntax(CommonTree insertTaskTree, String tabSpace)
	{
		return getExpressionGenerator().getInsertTask(insertTaskTree, tabSpace);
	}
	
	/**
	 * The container carries the indentation and source line, and the JSON generator then adds the
	 * insert details to this same object.
	 */
	@Override
	public JSONObject getJSON(CommonTree insertTaskTree, String tabSpace) throws JSONException
	{
		JSONObject statementDet = getStatementJSONContainer(tabSpace, insertTaskTree.getLine());
		statementDet.put("taskName", "InsertRecord");
		getExpressionGeneratorAsJSON().updateInsertTask(insertTaskTree, statementDet);
		return statementDet;
	}	
}
