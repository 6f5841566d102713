package com.zoho.deluge.statements;

import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.execute.RecordEvaluator;
import com.zoho.deluge.livedata.Entity;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.query.Query;
import com.zoho.deluge.util.DataTypesUtil;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NViewComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * rec.Field = value (an ASSIGNMENT node whose target is a field path, FETCH_ENDLESS_VALUE or
 * FETCHFIELD): sets the field of every record the variable holds, in the database. The path may
 * lead through lookups and sub-forms (rec.Customer.Name = value), and may start at a lookup or
 * sub-form field of the current form.
 * input.Field = value (in a form action also Field = value, as validation leaves it) sets the
 * field of the record the script runs on, in memory.
 */
public class UpdateRecordStatement extends StatementImpl {

	public UpdateRecordStatement(CommonTree statementTree) {
		super(statementTree);
	}

	@Override
	public void execute() {
		CommonTree varDefTree = (CommonTree) statementTree.getChild(0);
		// A field of the current form written alone (F, or -|-id-|- as validation writes input.F) is
		// set as input.F is.
		boolean isInput = varDefTree.getChild(0).getChildCount() == 0;
		CommonTree baseTree = (CommonTree) (isInput ? varDefTree.getChild(0) : varDefTree.getChild(0).getChild(0));
		Object value = evalExpression((CommonTree) varDefTree.getChild(1));
		List<String> fieldPath = new ArrayList<String>();
		for(int ind = 0; ind < baseTree.getChildCount(); ind++) {
			fieldPath.add(baseTree.getChild(ind).getText());
		}
		if(isInput) {
			fieldPath.add(baseTree.getText());
		}
		RecordEvaluator recordEvaluator = getExprEvaluator().getRecordEvaluator();
		if(isInput || baseTree.getType() == ApplicationParser.INPUT) {
			// input.Field = value sets the value of the record the script runs on, which the host saves.
			ValueObject current = recordEvaluator.getCurrentRecord();
			NViewComponent comp = current != null && fieldPath.size() == 1 ? RecordEvaluator.getField(current.getReferenceForm(), fieldPath.get(0)) : null;
			if(comp == null || comp.getColumnName() == null) {
				fileError(ExecutionException.getInstance(105, "invalidStatementCause", "valNotFetchColl", new String[] { baseTree.getText() }, getLine()));
			}
			((Entity) current.getValue()).addOrUpdateColumn(comp.getColumnName(), DataTypesUtil.typecastBasedOnNViewComp(comp, value, getReference()));
			super.execute();
			return;
		}
		ValueObject records = getWFResult().getValueObject(baseTree.getText());
		if(records == null || !records.isNView()) {
			// A lookup or sub-form field of the current form names the records it refers to.
			ValueObject current = recordEvaluator.getCurrentRecord();
			NViewComponent comp = current != null && baseTree.getType() != ApplicationParser.INPUT ? RecordEvaluator.getField(current.getReferenceForm(), baseTree.getText()) : null;
			if(comp == null || comp.getRefNView() == null || fieldPath.isEmpty()) {
				fileError(ExecutionException.getInstance(105, "invalidStatementCause", "valNotFetchColl", new String[] { baseTree.getText() }, getLine()));
			}
			records = current;
			fieldPath.add(0, comp.getLinkName());
		}
		if(fieldPath.isEmpty()) {
			fileError(ExecutionException.getInstance(105, "invalidStatementCause", "valNotFetchColl", new String[] { baseTree.getText() }, getLine()));
		}
		List<Query> writes = new ArrayList<Query>();
		recordEvaluator.updateRecords(records, Collections.unmodifiableList(fieldPath), value, getLine(), writes);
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
