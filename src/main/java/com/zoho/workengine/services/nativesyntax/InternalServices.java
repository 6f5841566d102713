package com.zoho.workengine.services.nativesyntax;

import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.SymbolTableImpl;

import org.antlr.runtime.tree.CommonTree;

// The checks an internal service adds to the statements that reach its records.
public class InternalServices {

	private SymbolTableImpl symTable = null;

	InternalServices(SymbolTableImpl symTable) {
		this.symTable = symTable;
	}

	public static InternalServices getServiceInstance(SymbolTableImpl symTable) {
		return new InternalServices(symTable);
	}

	/**
	 * The records of an internal service are reached only through a criteria that names them:
	 * the fetch (child 0 holds the form and its criteria) may not read all of them.
	 */
	public void validateFetchStatement(CommonTree fetchTree) {
		CommonTree doExpr = (CommonTree) fetchTree.getChild(0);
		if (doExpr.getFirstChildWithType(ApplicationParser.CRITERIA) == null) {
			throw new PopulateException("provideCriteria", fetchTree.getLine());
		}
	}
}
