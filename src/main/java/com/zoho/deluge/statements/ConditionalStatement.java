package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;

import org.antlr.runtime.tree.CommonTree;

/**
 * A block that runs only when its condition, child 0 of the statement, is true.
 */
public class ConditionalStatement extends BlockStatement {

	public ConditionalStatement(CommonTree statementTree) {
		super(statementTree);
	}

	public boolean isPassable() {
		Object condition = evalExpression((CommonTree) statementTree.getChild(0), DataTypes.DelugeType.BOOLEAN);
		return Boolean.TRUE.equals(condition);
	}
}
