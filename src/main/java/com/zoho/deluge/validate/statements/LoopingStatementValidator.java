package com.zoho.deluge.validate.statements;

import org.antlr.runtime.tree.CommonTree;

/**
 * Base of the loops: break and continue look for it among their enclosing statements.
 */
public class LoopingStatementValidator extends BlockStatementValidator {

	public LoopingStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	@Override
	public boolean isLoopingStatement() {
		return true;
	}
}
