package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statement of a script, seen by each pass: validation, analysis before a run, and generation
 * of its text and its JSON.
 */
public interface StatementValidator {

	// Returns the statement's value type, or null when it has none
	public VariableDataType validate(CommonTree statementTree) throws Exception;

	public DelugeStatement analyze(CommonTree statementTree);

	public String getSyntax(CommonTree statementTree, String tabSpace);

	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException;

	public int getType();

	// The statement whose block holds this one, or null at the top level
	public StatementValidator getParentStatement();

	public boolean isLoopingStatement();
}
