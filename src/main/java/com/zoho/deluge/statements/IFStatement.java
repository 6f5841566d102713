/*
 * Runs the first passing branch of an if, else-if, else chain. Else-if statements are tested in
 * insertion order only when the if condition fails, and the else runs only when no branch ran.
 * setTransaction passes the transaction to every branch. super.execute runs after branching, and
 * also when a ContinueException or BreakException leaves a branch, before it is rethrown.
 */
package com.zoho.deluge.statements;

import com.zoho.deluge.execute.Transaction;
import com.zoho.deluge.statement.exceptions.BreakException;
import com.zoho.deluge.statement.exceptions.ContinueException;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * Used to implement into if, elseif and else statements.
 * 
 */
public class IFStatement extends ConditionalStatement {
	List<ElseIFStatement> elseIfStatementsList = null;
	ElseStatement elseStatement = null;

	public IFStatement(CommonTree statementTree) {
		super(statementTree);
	}

	public void addElseStatement(ElseStatement elseState) {
		this.elseStatement = elseState;
	}

	public void addElseIFStatement(ElseIFStatement elseIFStatement) {
		// The list is created on the first add, so hasElseIFStatemnet reports false until an
		// else-if exists.
		this.elseIfStatementsList = (elseIfStatementsList == null) ? new ArrayList<ElseIFStatement>()
				: this.elseIfStatementsList;
		this.elseIfStatementsList.add(elseIFStatement);
	}

	public boolean hasElseStatement() {
		return this.elseStatement == null ? false : true;
	}

	public boolean hasElseIFStatemnet() {
		return this.elseIfStatementsList == null ? false : true;
	}

	@Override
	public void setTransaction(Transaction transac) {
		super.setTransaction(transac);
		// Branches are separate statements, so each needs the transaction before it can process.
		if (this.hasElseStatement()) {
			this.elseStatement.setTransaction(transac);
		}
		if (this.hasElseIFStatemnet()) {
			for (int ind = 0; ind < elseIfStatementsList.size(); ind++) {
				elseIfStatementsList.get(ind).setTransaction(transac);
			}
		}
	}

	@Override
	public void execute() {
		try {
			boolean isExecuted = false;
			if (this.isPassable()) {
				this.processTransaction();
				isExecuted = true;
			} else {
				if (this.hasElseIFStatemnet()) {
					for (int i = 0; i < elseIfStatementsList.size(); i++) {
						ElseIFStatement elseIFstate = elseIfStatementsList
								.get(i);
						if (elseIFstate.isPassable()) {
							isExecuted = true;
							elseIFstate.processTransaction();
							break;
						}
					}
				}
			}
			// isExecuted is set only when a branch ran, which keeps the else from running after a
			// passing if or else-if.
			if ((hasElseStatement()) && !isExecuted) {
				this.elseStatement.execute();
			}
			super.execute();
		} catch (ContinueException | BreakException e) {
			super.execute();
			throw e;
		}

	}

}
