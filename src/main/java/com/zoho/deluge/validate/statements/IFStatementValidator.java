package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates an if statement: its condition and its block (node 5).
public class IFStatementValidator extends BlockStatementValidator {

	public IFStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * The condition, the block, then the else if and else branches held by this node, each with
	 * this statement as its parent.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		validateCondition((CommonTree) statementTree.getChild(0));
		validateStatements((CommonTree) statementTree.getChild(1), false);
		for (int branchInd = 2; branchInd < statementTree.getChildCount(); branchInd++) {
			getReferencer().getWfValidator().validateStatement((CommonTree) statementTree.getChild(branchInd), this);
		}
		return null;
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		throw new UnsupportedOperationException("[run]");
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		throw new UnsupportedOperationException("[generate]");
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		throw new UnsupportedOperationException("[generate]");
	}
}
