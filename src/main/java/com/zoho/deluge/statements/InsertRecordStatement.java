package com.zoho.deluge.statements;

import org.antlr.runtime.tree.CommonTree;

/**
 * insert into Form [ Field = value ... ] (node 14): adds the record and, when the insert is
 * assigned, stores the new record's ID in the variable.
 */
public class InsertRecordStatement extends StatementImpl {

	public InsertRecordStatement(CommonTree statementTree, String variableName) {
		super(statementTree, variableName);
	}

	@Override
	public void execute() {
		Long recordID = getExprEvaluator().getRecordEvaluator().insertRecord(statementTree);
		if(variableName != null) {
			updateValue(recordID);
		}
		super.execute();
	}
}
