/*
 * Handles loops over a list's elements. It reads the same tree layout as the index loop: the first
 * child holds the variable name and the list expression, and the second child holds the body.
 * Validation applies the same list-or-OBJECT check but declares the loop variable with the element
 * type, and text output uses the for-each template.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.function.DelugeFunctionUtil;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;

public class ListIteratorValidator extends LoopingStatementValidator
{

	public ListIteratorValidator(DelugeReferencer referencer, CommonTree statementTree)
	{
		super(referencer, statementTree);
	}

	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception
	{
		CommonTree iterDetails = (CommonTree) statementTree.getChild(0);
		CommonTree liExpr = (CommonTree) iterDetails.getChild(1);
		String exprDataType=getExpressionValidator().validateExpression(liExpr).getDataType();
		// Same rule as the index loop: a list type or OBJECT in any case, otherwise
		// listIterateError with the expression text, its type and the line.
		if(!FunctionsUtil.isList(exprDataType)&&!exprDataType.toUpperCase().equals("OBJECT"))
		{
			throw new PopulateException("listIterateError",new String[]{liExpr.getText(),exprDataType},statementTree.getLine());
		}
		String varName = iterDetails.getChild(0).getText();
		// The loop variable is declared with the list's element type (OBJECT for an untyped list
		// or an OBJECT value) before the body is validated, so the body can use it.
		String elementDataType = DelugeFunctionUtil.getListElementType(exprDataType);
		getExpressionValidator().checkAlreadyDefinedOrAdd(varName,VariableDataType.getInstance(elementDataType != null ? elementDataType : "OBJECT", false),iterDetails);
		validateStatements((CommonTree) statementTree.getChild(1),false);
		// Returns a new type built from the list expression's type name, not the loop variable's
		// type.
		return VariableDataType.getInstance(exprDataType);
	}
	
	@Override
	public DelugeStatement analyze(CommonTree statementTree)
	{
		// No analyzed statement is produced for this loop.
		return null;
	}
	
	@Override
	public int getType()
	{
		// Returns the same type code as ListIndexIteratorValidator.
		return 384;
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace)
	{
		HashMap<String, Object> forEachIndMap = getStatementDetContainer(tabSpace); 
		CommonTree variableTree = (CommonTree) statementTree.getChild(0);
		String varName = variableTree.getChild(0).getText();
		forEachIndMap.put("<VARIABLE>", varName);
		CommonTree liExpr = (CommonTree) variableTree.getChild(1);
		String value = getExpressionGenerator().getExpressionString(liExpr);
		forEachIndMap.put("<VALUE>", value);
		forEachIndMap.put("<ADDITIONAL_SPACE>", tabSpace);
		String workflow = generateStatements((CommonTree) statementTree.getChild(1),tabSpace);
		forEachIndMap.put("<WORKFLOW>", workflow);
		// Uses the for-each syntax, so the loop is written back over the list's elements.
		return getTemplate().getSyntaxDef(getTemplate().getForEachSyntax(), forEachIndMap);
	}

}
