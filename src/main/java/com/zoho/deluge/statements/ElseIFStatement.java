package com.zoho.deluge.statements;

import org.antlr.runtime.tree.CommonTree;

/**
 * An else-if branch. Its IFStatement tests it and runs its block.
 */
public class ElseIFStatement extends ConditionalStatement {

	public ElseIFStatement(CommonTree statementTree) {
		super(statementTree);
	}
}
