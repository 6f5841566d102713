/*
 * A break throws BreakException, which BlockStatement.processTransaction rethrows so it reaches
 * the enclosing loop.
 */
package com.zoho.deluge.statements;

import com.zoho.deluge.statement.exceptions.BreakException;

import org.antlr.runtime.tree.CommonTree;

public class BreakStatement extends BranchingStatement {

    public BreakStatement(CommonTree statementTree) {
        super(statementTree);
    }

    @Override
    public void execute () {
        throw new BreakException();
    }

}
