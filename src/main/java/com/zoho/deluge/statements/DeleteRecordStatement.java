package com.zoho.deluge.statements;

import org.antlr.runtime.tree.CommonTree;

/**
 * delete from Form[criteria] (node 21): removes the records the criteria matches.
 */
public class DeleteRecordStatement extends StatementImpl {

	public DeleteRecordStatement(CommonTree statementTree) {
		super(statementTree);
	}

	@Override
	public void execute() {
		getExprEvaluator().getRecordEvaluator().deleteRecords(statementTree);
		super.execute();
	}
}
