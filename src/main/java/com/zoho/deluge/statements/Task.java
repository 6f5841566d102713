package com.zoho.deluge.statements;

import org.antlr.runtime.tree.CommonTree;

/**
 * Base of the statements that call a service: mail, SMS, push notification, invokeurl and
 * invoke integration.
 */
public class Task extends StatementImpl {

	public Task(CommonTree statementTree) {
		super(statementTree);
	}

	public Task(CommonTree statementTree, String variableName) {
		super(statementTree, variableName);
	}
}
