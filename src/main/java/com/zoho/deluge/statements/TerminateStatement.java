package com.zoho.deluge.statements;

import org.antlr.runtime.tree.CommonTree;

/**
 * terminate: ends the script here, as a return without a value does.
 */
public class TerminateStatement extends StatementImpl {

	public TerminateStatement(CommonTree statementTree) {
		super(statementTree);
	}

	@Override
	public void execute() {
		super.execute();
		getTransaction().manualTerminate();
		getResultant().setReturned();
	}
}
