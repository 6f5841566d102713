package com.zoho.deluge.statements;

import org.antlr.runtime.tree.CommonTree;

/**
 * A statement the host runs: it is handed to ExternalInterface.executeCustomStatement.
 */
public class CustomStatement extends StatementImpl {

	public CustomStatement(CommonTree statementTree) {
		super(statementTree);
	}

	@Override
	public void execute() {
		getExternal().executeCustomStatement(this);
		super.execute();
	}
}
