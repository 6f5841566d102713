package com.zoho.deluge.execute;

import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.deluge.query.Query;
import com.zoho.deluge.query.QueryConstructor;
import com.zoho.deluge.statements.DelugeStatement;

import java.sql.SQLException;
import java.util.List;

/**
 * A run of statements that share one queue of write queries, held and run by a TransactionLayer.
 */
public interface Transaction {

	public ExecutionReferencer getReference();

	public void setLayer(TransactionLayer layer);

	public DelugeStatement getParentStatement();

	public void setParentStatement(DelugeStatement parentStatement);

	public void addStatement(DelugeStatement statement);

	/**
	 * Queues the write queries of a statement; they are fired when the transaction ends.
	 */
	public void addQuery(String variable, List<Query> qry);

	public boolean hasStatement();

	public void process() throws SQLException, QueryConstructionException;

	public void manualTerminate();

	public void rollBackManulaTerminate();

	public void makeItSerializable();

	public void makeItExecutable(QueryConstructor queryConstructor);
}
