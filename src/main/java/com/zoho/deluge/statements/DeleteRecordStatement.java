package com.zoho.deluge.statements;

import com.zoho.deluge.query.Query;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * delete from Form[criteria] (a DELETE node): removes the records the criteria matches.
 */
public class DeleteRecordStatement extends StatementImpl {

	public DeleteRecordStatement(CommonTree statementTree) {
		super(statementTree);
	}

	@Override
	public void execute() {
		List<Query> writes = new ArrayList<Query>();
		getExprEvaluator().getRecordEvaluator().deleteRecords(statementTree, writes);
		getTransaction().addQuery(null, writes);
		super.execute();
	}

	/**
	 * Its writes wait in its transaction's queue; ending the transaction here fires them before the
	 * next statements run.
	 */
	@Override
	public boolean isSplitTransaction() {
		return true;
	}
}
