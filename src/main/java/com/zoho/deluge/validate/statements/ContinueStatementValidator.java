/*
 * Handles a continue statement the same way as break: it must sit inside an enclosing loop found
 * through the parent chain, it analyzes to a ContinueStatement, and it renders from the fixed
 * continue template.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.ContinueStatement;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;

public class ContinueStatementValidator extends BranchingStatementValidator{

	public ContinueStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		// Throw exception if there is no enclosing looping statement
		if (getParentLoopStatement() == null || !getParentLoopStatement().isLoopingStatement()) {
			// The error carries the node's text, so the message names the statement that was
			// misplaced.
			throw new PopulateException("branchingStatementError", statementTree.getText(), statementTree.getLine());
		}
        
		return null;
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		// No child expression is analyzed here, unlike the base class.
		return new ContinueStatement(statementTree);
	}
	
	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace){
		// Get the Syntax template
		String taskName = getTemplate().getContinueSyntax();
		
		// get the formated hashMap
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		return getTemplate().getSyntaxDef(taskName, statementDet);
	}	
    
}
