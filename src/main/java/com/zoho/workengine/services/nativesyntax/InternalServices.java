package com.zoho.workengine.services.nativesyntax;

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

	public void validateFetchStatement(CommonTree fetchTree) {
		throw new UnsupportedOperationException("[validate]");
	}
}
