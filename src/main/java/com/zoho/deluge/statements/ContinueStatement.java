/*
 * execute throws ContinueException every time it runs, skipping the rest of the loop body;
 * enclosing statements such as IFStatement rethrow it to the loop.
 */
package com.zoho.deluge.statements;

import com.zoho.deluge.statement.exceptions.ContinueException;

import org.antlr.runtime.tree.CommonTree;

/**
 * Continue statement skips its loop to next iteration
 *
 */
public class ContinueStatement extends BranchingStatement {

	public ContinueStatement(CommonTree statementTree) {
		super(statementTree);	
	}

	@Override
	public void execute() throws ContinueException {
		throw new ContinueException();
	}

}
