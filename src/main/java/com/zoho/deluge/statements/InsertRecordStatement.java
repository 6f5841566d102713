package com.zoho.deluge.statements;

import com.zoho.deluge.query.Query;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * insert into Form [ Field = value ... ] (an INSERT node): adds the record and, when the insert is
 * assigned, stores the new record's ID in the variable.
 */
public class InsertRecordStatement extends StatementImpl {

	public InsertRecordStatement(CommonTree statementTree, String variableName) {
		super(statementTree, variableName);
	}

	@Override
	public void execute() {
		List<Query> writes = new ArrayList<Query>();
		Long recordID = getExprEvaluator().getRecordEvaluator().insertRecord(statementTree, writes);
		getTransaction().addQuery(variableName, writes);
		if(variableName != null) {
			updateValue(recordID);
		}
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
