/*
 * Base validator for return-style branching statements, which may carry one value expression as
 * their only child. Validation, analysis, source text and JSON each branch on whether that child
 * exists. Break and continue subclasses reuse getParentLoopStatement to find an enclosing loop.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.BranchingStatement;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Base class for Branching statements
// Handles validation, analyze and syntax generation of the optional value expression

public class BranchingStatementValidator extends StatementValidatorImpl{
	
	public BranchingStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		// Validate expression if there is any
		if(statementTree.getChildCount() > 0){
			// The value's type is the result; a statement with no expression yields null.
			return getExpressionValidator().validateExpression((CommonTree) statementTree.getChild(0));
		}
		return null;
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		// The value expression is analyzed for its side effects on the analyzer, while the
		// returned statement is built from the tree alone.
		BranchingStatement branchStatement = new BranchingStatement(statementTree);
		if(statementTree.getChildCount() > 0){
			getExpressionAnalyzer().analyzeExpression((CommonTree) statementTree.getChild(0));
        }
		return branchStatement;
	}
	
	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace){
		String taskName = null;
		
		// get the formatted hashMap
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		// Perform all regarding VALUE tag here.
		if(statementTree.getChildCount() > 0){
			CommonTree expressionTree = (CommonTree) statementTree.getChild(0);
			String value = getExpressionGenerator().getExpressionString(expressionTree);
			statementDet.put("<VALUE>", value);
			//Load syntax def as return
			taskName = getTemplate().getReturnSyntax();
		} else {
			// With no child, the empty-return template is used and no <VALUE> entry is set.
			taskName = getTemplate().getEmptyReturnSyntax();
		}
		return getTemplate().getSyntaxDef(taskName, statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		// Any statement gets its lowercased node text as taskName. A "return" node, matched
		// case-insensitively, gets "Return" instead and carries its rendered value when present.
		statementDet.put("taskName", statementTree.getText().toLowerCase());
		if(statementTree.getText().toUpperCase().equals("return".toUpperCase())){
			statementDet.put("taskName", "Return");
			
			if(statementTree.getChildCount() > 0){
				CommonTree expressionTree = (CommonTree) statementTree.getChild(0);
				String value = getExpressionGenerator().getExpressionString(expressionTree);
				statementDet.put("value", value);
			}
		}
		return statementDet;
	}	
	
	// Common function for all Branching statement
	public StatementValidator getParentLoopStatement() {
		// Walks up the parent chain and stops at the first looping statement. It returns null when
		// the chain ends without one, so a break inside an if inside a loop still finds the loop.
		StatementValidator parentStatement = getParentStatement();
		while (parentStatement != null && !parentStatement.isLoopingStatement()) {
			parentStatement = parentStatement.getParentStatement();
		}
		return parentStatement;
	}
}
