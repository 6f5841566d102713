package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.livedata.ValueObject;

import java.util.List;
import java.util.Map;

import org.antlr.runtime.tree.CommonTree;

/**
 * for each index i in expression: the body runs once for each index of the list (or map, records, or
 * text cast to a list) the expression gives.
 */
public class ListIndexIterator extends LoopingIndexStatement {

	public ListIndexIterator(CommonTree statementTree, String variableName) {
		super(statementTree, variableName);
	}

	@Override
	public void execute() {
		Object val = evalExpression((CommonTree) statementTree.getChild(0).getChild(1));
		int size = 0;
		if (val instanceof Map) {
			size = ((Map) val).size();
		} else if (val instanceof ValueObject) {
			size = ((ValueObject) val).getPKs().size();
		} else if (val != null) {
			size = ((List) getExprEvaluator().typeCast(val, DataTypes.DelugeType.LIST)).size();
		}
		setStartIndex(0);
		setEndIndex(size);
		super.execute();
	}
}
