package com.zoho.deluge.analyzer;

import com.zoho.deluge.query.SelectQuery;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.workengine.parser.symbolTable.NView;

import org.antlr.runtime.tree.CommonTree;

/**
 * Turns analyzed statement and expression trees into executable statements and record queries.
 */
public class ExpressionAnalyzer {

	private DelugeReferencer referencer = null;

	public ExpressionAnalyzer(DelugeReferencer referencer) {
		this.referencer = referencer;
	}

	public DelugeStatement analyzeStatement(CommonTree statementTree, boolean isLooping) {
		throw new UnsupportedOperationException("[run]");
	}

	public void analyzeExpression(CommonTree expressionTree) {
		throw new UnsupportedOperationException("[run]");
	}

	public DelugeStatement analyzeListIndexIterator(CommonTree statementTree) {
		throw new UnsupportedOperationException("[run]");
	}

	public DelugeStatement analyzeInsertStatement(String variableName, CommonTree statementTree) {
		throw new UnsupportedOperationException("[records]");
	}

	public void analyzeCriteria(CommonTree criteriaTree, NView nview) {
		throw new UnsupportedOperationException("[records]");
	}

	public SelectQuery formQueryForFunctionParam(Long formID, String argName, Object currentValue) {
		throw new UnsupportedOperationException("[records]");
	}
}
