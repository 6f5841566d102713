package com.zoho.deluge.statements;

import com.zoho.deluge.query.Query;

import org.antlr.runtime.tree.CommonTree;

/**
 * For-each over the records that its query fetches.
 */
public class RecordIterator extends LoopingStatement {

	Query query = null;
	boolean fetchFieldDataCollection = true;

	public RecordIterator(CommonTree statementTree, String variableName) {
		super(statementTree, variableName);
	}

	@Override
	public void setQuery(Query query) {
		this.query = query;
	}

	public void setFetchFieldDataCollection(boolean fetchFieldDataCollection) {
		this.fetchFieldDataCollection = fetchFieldDataCollection;
	}

	@Override
	public void execute() {
		throw new UnsupportedOperationException("[records]");
	}
}
