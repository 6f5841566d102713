/*
 * Handles loops over a list's indexes. The tree's first child holds the loop variable name and
 * then the list expression, and its second child holds the body. Validation checks the
 * expression's type, declares the loop variable as BIGINT and then validates the body. Text output
 * fills the for-each-index template, and JSON output gives the same parts as EachIndexIteration
 * with nested statements.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListIndexIteratorValidator extends LoopingStatementValidator
{
	public ListIndexIteratorValidator(DelugeReferencer referencer, CommonTree statementTree)
	{
		super(referencer, statementTree);
	}

	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception
	{
		CommonTree iterDetails = (CommonTree) statementTree.getChild(0);
		CommonTree liExpr = (CommonTree) iterDetails.getChild(1);
		VariableDataType varType=getExpressionValidator().validateExpression(liExpr);
		String exprDataType=varType.getDataType();
		// The expression must be a list type or OBJECT, matched in any case, so "object" passes
		// too; anything else is reported with the expression text, its type and the statement
		// line.
		if(!FunctionsUtil.isList(exprDataType)&&!exprDataType.toUpperCase().equals("OBJECT"))
		{
			throw new PopulateException("listIterateError",new String[]{liExpr.getText(),exprDataType},statementTree.getLine());
		}
		String varName = iterDetails.getChild(0).getText();
		// The loop variable holds an index, so it is declared BIGINT whatever the list's element
		// type, and this happens before the body is validated so the body can use it.
		getExpressionValidator().checkAlreadyDefinedOrAdd(varName,VariableDataType.getInstance("BIGINT", false),iterDetails);
		validateStatements((CommonTree) statementTree.getChild(1),false);
		// Returns the list expression's type, not the loop variable's.
		return varType;
		
	}
	
	@Override
	public DelugeStatement analyze(CommonTree statementTree)
	{
		return getExpressionAnalyzer().analyzeListIndexIterator(statementTree);
	}
	
	@Override
	public int getType()
	{
		return 384;
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace)
	{
		// The container starts with the indentation, and the placeholders added below are filled
		// into the for-each-index template.
		HashMap<String, Object> forEachIndMap = getStatementDetContainer(tabSpace); 
		CommonTree variableTree = (CommonTree) statementTree.getChild(0);
		String varName = variableTree.getChild(0).getText();
		forEachIndMap.put("<VARIABLE>", varName);
		CommonTree liExpr = (CommonTree) variableTree.getChild(1);
		String value = getExpressionGenerator().getExpressionString(liExpr);
		forEachIndMap.put("<VALUE>", value);
		forEachIndMap.put("<ADDITIONAL_SPACE>", tabSpace);
		// The body is generated with the same tabSpace, also given as <ADDITIONAL_SPACE>.
		String workflow = generateStatements((CommonTree) statementTree.getChild(1),tabSpace);
		forEachIndMap.put("<WORKFLOW>", workflow);
		return getTemplate().getSyntaxDef(getTemplate().getForEachIndexSyntax(), forEachIndMap);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException
	{
		JSONObject statementDet = getStatementJSONContainer(tabSpace,statementTree.getLine());
		statementDet.put("taskName", "EachIndexIteration");
		
		CommonTree variableTree = (CommonTree) statementTree.getChild(0);
		String varName = variableTree.getChild(0).getText();
		statementDet.put("variableName", varName);
		CommonTree liExpr = (CommonTree) variableTree.getChild(1);
		String value = getExpressionGenerator().getExpressionString(liExpr);
		statementDet.put("value", value);
		// Body statements are nested under "statements" as a JSON array.
		JSONArray statements = getJSONArray((CommonTree) statementTree.getChild(1),tabSpace);
		statementDet.put("statements", statements);
		return statementDet;
	}

}
