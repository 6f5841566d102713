package com.zoho.deluge.statements;

import com.zoho.deluge.livedata.CollectionHolder;
import com.zoho.deluge.livedata.ValueObject;

import org.antlr.runtime.tree.CommonTree;

/**
 * variable = expression (child 1 of the VARDEF node). A loop variable also writes the value back
 * into the list or map the loop runs over.
 */
public class AssignmentStatement extends StatementImpl {

	public AssignmentStatement(CommonTree varDefTree, String variableName) {
		super(varDefTree, variableName);
	}

	@Override
	public void execute() {
		Object value = evalExpression();
		ValueObject valObj = getWFResult().getValueObject(variableName);
		if (valObj != null && valObj.getHolderClass() instanceof CollectionHolder) {
			((CollectionHolder) valObj.getHolderClass()).setValue(value);
		} else {
			updateValue(value);
		}
		super.execute();
	}
}
