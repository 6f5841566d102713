package com.zoho.deluge.validate.statements;

import com.zoho.deluge.function.DelugeFunctionUtil;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.ListIterator;
import com.zoho.deluge.statements.LoopingStatement;
import com.zoho.deluge.statements.RecordIterator;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates a for each over fetched records or a collection (FOR_EACH_RECORD and FOR_EACH nodes).
public class RecordIteratorValidator extends LoopingStatementValidator {

	public RecordIteratorValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * Records of a form give the loop variable the form's type with its view; a list gives its
	 * element type; a map, a collection, a text or an OBJECT value gives OBJECT. Any other value
	 * cannot be iterated. Returns the iterated expression's type.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		CommonTree iterDetails = (CommonTree) statementTree.getChild(0);
		CommonTree liExpr = (CommonTree) iterDetails.getChild(1);
		VariableDataType varType = getExpressionValidator().validateExpression(liExpr);
		String exprDataType = varType.getDataType();
		VariableDataType elementType = null;
		if (varType.isNView()) {
			elementType = VariableDataType.getInstance(varType);
		} else if (FunctionsUtil.isList(exprDataType)) {
			String elementDataType = DelugeFunctionUtil.getListElementType(exprDataType);
			elementType = VariableDataType.getInstance(elementDataType != null ? elementDataType : "OBJECT");
		} else if ("MAP".equals(exprDataType) || "COLLECTION".equals(exprDataType) || "STRING".equals(exprDataType) || "OBJECT".equals(exprDataType)) {
			elementType = VariableDataType.getInstance("OBJECT");
		} else {
			throw new PopulateException("listIterateError", new String[] { liExpr.getText(), exprDataType }, statementTree.getLine());
		}
		getReferencer().getWfValidator().addVariable(iterDetails.getChild(0).getText(), elementType, iterDetails);
		validateStatements((CommonTree) statementTree.getChild(1), false);
		return varType;
	}

	/**
	 * ^(FOR_EACH ^(ITER variable expression) body): over the records of a FETCH a RecordIterator,
	 * over any other value (a list, a map, records held in a variable, text) a ListIterator.
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		CommonTree iterTree = (CommonTree) statementTree.getChild(0);
		CommonTree expressionTree = (CommonTree) iterTree.getChild(1);
		String variableName = iterTree.getChild(0).getText();
		analyzeExpression(expressionTree);
		LoopingStatement loop = expressionTree.getType() == ApplicationParser.FETCH ? new RecordIterator(statementTree, variableName) : new ListIterator(statementTree, variableName);
		if(expressionTree.getType() == ApplicationParser.FETCH) {
			loop.setQuery(getExpressionAnalyzer().formQueryForFetch(expressionTree));
		}
		loop.setTransactionLayer(getExpressionAnalyzer().analyzeBlock((CommonTree) statementTree.getChild(1), loop, true));
		return loop;
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		CommonTree iterDetails = (CommonTree) statementTree.getChild(0);
		statementDet.put("<VARIABLE>", iterDetails.getChild(0).getText());
		statementDet.put("<VALUE>", getExpressionGenerator().getExpressionString((CommonTree) iterDetails.getChild(1)));
		statementDet.put("<WORKFLOW>", generateStatements((CommonTree) statementTree.getChild(1), tabSpace));
		return getTemplate().getSyntaxDef(getTemplate().getForEachSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "EachIteration");
		CommonTree iterDetails = (CommonTree) statementTree.getChild(0);
		statementDet.put("variableName", iterDetails.getChild(0).getText());
		statementDet.put("value", getExpressionGenerator().getExpressionString((CommonTree) iterDetails.getChild(1)));
		statementDet.put("statements", getJSONArray((CommonTree) statementTree.getChild(1), tabSpace));
		return statementDet;
	}
}
