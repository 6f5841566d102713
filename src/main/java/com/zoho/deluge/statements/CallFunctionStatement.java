package com.zoho.deluge.statements;

import com.zoho.deluge.execute.EvalFunction;

import org.antlr.runtime.tree.CommonTree;

/**
 * A function call written as a statement (a TASK node), such as list.add(x) or map.put(k, v): the
 * call runs as a task and its value is dropped.
 */
public class CallFunctionStatement extends StatementImpl {

	public CallFunctionStatement(CommonTree statementTree) {
		super(statementTree);
	}

	@Override
	public void execute() {
		new EvalFunction(getExprEvaluator()).execute(getExprEvaluator().getFunctionTree((CommonTree) statementTree.getChild(0)), true);
		super.execute();
	}
}
