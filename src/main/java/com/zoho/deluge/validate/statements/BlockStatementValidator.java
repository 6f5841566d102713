package com.zoho.deluge.validate.statements;

import com.zoho.workengine.parser.exception.PopulateException;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the statements that hold a block of statements: validates, generates and lists the
 * block with this statement as the parent of each statement in it.
 */
public class BlockStatementValidator extends StatementValidatorImpl {

	public BlockStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * A root block has no parent statement; any other block has this statement as the parent of
	 * each of its statements.
	 */
	public void validateStatements(CommonTree statementsTree, boolean isRoot) throws Exception {
		getReferencer().getWfValidator().validateStatements(statementsTree, isRoot ? null : this);
	}

	/**
	 * The condition of an if or else if must be boolean (or an OBJECT value).
	 */
	public void validateCondition(CommonTree conditionTree) throws Exception {
		String conditionType = getExpressionValidator().validateExpression(conditionTree).getDataType();
		if (!"BOOLEAN".equals(conditionType) && !"OBJECT".equals(conditionType)) {
			throw new PopulateException("properCriteria", conditionType, conditionTree.getLine());
		}
	}

	// The block's statements, indented one tab more than this statement
	public String generateStatements(CommonTree statementsTree, String tabSpace) {
		return getReferencer().getWfGenerator().generateStatements(statementsTree, tabSpace + "\t");
	}

	public JSONArray getJSONArray(CommonTree statementsTree, String tabSpace) throws JSONException {
		return getReferencer().getWFGeneratorAsJSON().getJSONArray(statementsTree, tabSpace + "\t");
	}
}
