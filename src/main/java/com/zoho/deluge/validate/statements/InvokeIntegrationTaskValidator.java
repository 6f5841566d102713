/*
 * Handles integration-invoke statements: validation goes through the expression validator, text
 * output through the expression generator, and analysis wraps the tree in an
 * InvokeIntegrationTask.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.InvokeIntegrationTask;
import com.zoho.deluge.v2.core.engine.webhook.exception.WebhookException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

public class InvokeIntegrationTaskValidator extends BlockStatementValidator {

	public InvokeIntegrationTaskValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * Only WebhookException is caught, and the statement line is added only when the exception has
	 * no line of its own. Other exceptions pass through unchanged, and a successful validation
	 * yields no type.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		try {
			getExpressionValidator().validateInvokeIntegTask(statementTree);
		} catch (WebhookException e) {
			// Attach the statement's line when the exception carries none
			if(e.getLineNumber() == -1)
			{
				e.setLineNumber(statementTree.getLine());	
			}
			throw e;
		}	
		return null;
	}

	@Override
	public int getType() {
		return ApplicationParser.INVOKE_INTEGRATION;
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		return getExpressionGenerator().getExpressionString(statementTree,tabSpace);
	}

	/**
	 * Returns an empty object without a taskName or any statement details.
	 */
	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		return new JSONObject();
	}

	/**
	 * Builds the statement straight from the tree, without using the expression analyzer.
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		return new InvokeIntegrationTask(statementTree);
	}
}
