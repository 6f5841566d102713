/*
 * Treats a comment as a statement that only needs to be generated again. validate returns null, so
 * no variable is registered. Both output forms copy the node's own token text unchanged: as a text
 * line through the syntax template, or as the value of a Comment entry in the JSON.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// A comment (LINE_COMMENT and BLOCK_COMMENT nodes): nothing to validate or run, only text to generate.
public class CommentTaskValidator extends StatementValidatorImpl {

	public CommentTaskValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		// A comment has no value.
		return null;
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		// The node's text is used directly, and no expression generator is involved.
		statementDet.put("<VALUE>", statementTree.getText());
		return getTemplate().getSyntaxDef(getTemplate().getTextLineSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "Comment");
		statementDet.put("value", statementTree.getText());
		return statementDet;
	}
}
