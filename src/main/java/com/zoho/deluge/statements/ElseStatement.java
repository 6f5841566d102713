package com.zoho.deluge.statements;

import org.antlr.runtime.tree.CommonTree;

/**
 * The else branch. Its IFStatement runs it when no other branch passed; the IFStatement counts
 * the statement.
 */
public class ElseStatement extends BlockStatement {

	public ElseStatement(CommonTree statementTree) {
		super(statementTree);
	}

	@Override
	public void execute() {
		processTransaction();
	}
}
