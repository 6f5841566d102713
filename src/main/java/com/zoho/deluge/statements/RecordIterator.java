package com.zoho.deluge.statements;

import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.query.Query;

import org.antlr.runtime.tree.CommonTree;

/**
 * For-each over the records that its fetch (the loop's expression, a FETCH node) finds, in the
 * fetch's order. With a query and fetchFieldDataCollection, every field of the records is read with
 * the fetch; otherwise only their IDs, and each record's fields when the loop reaches it.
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
		CommonTree fetchTree = (CommonTree) statementTree.getChild(0).getChild(1);
		try {
			ValueObject records = getExprEvaluator().getRecordEvaluator().fetchRecords(fetchTree, query != null && fetchFieldDataCollection);
			setCollection(records.getPKs(), records, true);
		}
		catch(ExecutionException ex) {
			ExecutionException fetchEx = ExecutionException.getInstance(111, "fetchExcep", "forEachFetchRec", statementTree.getLine());
			fetchEx.setRootExcep(ex);
			fileError(fetchEx);
		}
		super.execute();
	}
}
