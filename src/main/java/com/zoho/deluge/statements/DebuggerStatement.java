/*
 * Evaluates the message expression, the statement tree's second child, to a display string and
 * files it as a log entry at the statement's type. Type 2 messages are evaluated only while
 * logging is enabled, type 4 messages always.
 */
package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.error.Logger;
import com.zoho.deluge.util.Util;

import org.antlr.runtime.tree.CommonTree;

/**
 * debug/info statement basically is used to catch some error logs for debugging
 * purpose.
 * 
 */

public class DebuggerStatement extends StatementImpl {
	/**
	 * The limit appears in the text of the level-2 notice entry built below.
	 */
	public static final Integer MAX_LOGGER_SIZE = 500000;
	public static final Logger LOGGER_SIZE_EXCEEDED = Logger
			.getInstance(
					"<info messages stopped as the size tried to exceeded "
							+ MAX_LOGGER_SIZE + " characters>",
					2);
	private int type = 2;

	public DebuggerStatement(CommonTree statementTree, int type) {
		super(statementTree);
		this.type = type;
	}

	@Override
	public void execute() {
		try {
			Object val = null;
			Logger logger = null;
			// In any other case val stays null, and the entry below is built at level 4.
			if (((type == 2 && isLoggerEnabled()) || type == 4)) {
				val = evalExpression((CommonTree) statementTree.getChild(1));
				val = Util.getDisplayValue(val, getExternal().getBaseIDColumn(), getReference());
				val = getExprEvaluator().typeCast(val, DataTypes.DelugeType.STRING);
			}
			logger = ((type == 2 && isLoggerEnabled()) ? Logger
					.getInstance(val, 2) : Logger
					.getInstance(val, 4));
			fileLog(logger);
			super.execute();
		} catch (ExecutionException e) {
			// An ExecutionException gets this statement's line before it is rethrown.
			e.setLine(statementTree.getLine());
			throw e;
 		}
	}
}
