/*
 * Groups a block's statements with the write queries queued while they run, and runs them as one
 * unit. process executes the statements in list order, the reverse of adding order, stopping early
 * once the transaction is terminated or the resultant reports a return; terminateTransaction then
 * sends every queued write over a single connection and marks the transaction done. Reads go
 * straight out through TransactionUtil.fireQuery. makeItSerializable drops the query constructor
 * and makeItExecutable puts one back, both forwarding to the held block statements, so a
 * transaction must be made executable again before it queries.
 */
package com.zoho.deluge.execute;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.deluge.livedata.EntitySet;
import com.zoho.deluge.query.Query;
import com.zoho.deluge.query.QueryConstructor;
import com.zoho.deluge.statement.exceptions.BreakException;
import com.zoho.deluge.statement.exceptions.ContinueException;
import com.zoho.deluge.statements.BlockStatement;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.util.TransactionUtil;
import com.zoho.deluge.util.Util;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransactionImpl implements Transaction, Serializable{
	
	List<DelugeStatement> statementList =  new ArrayList<DelugeStatement>();
	List<Query> queries = new ArrayList<>();
	QueryConstructor queryConstructor =null;
	static Logger logger = Logger.getLogger(TransactionImpl.class.getName());
	boolean terminateTransaction = false;
	TransactionLayer layer  = null;
	DelugeStatement parentStatement = null;
	List<BlockStatement> blockStatementList = new ArrayList<BlockStatement>();
	
	public TransactionImpl(QueryConstructor queryConstructor)
	{
		this.queryConstructor =  queryConstructor;
	}

	/**
	 * setLayer must have been called first, since the layer supplies the execution referencer.
	 */
	@Override
	public ExecutionReferencer getReference() {
		return layer.getReferencer(); 
	}

	@Override
	public void setLayer(TransactionLayer layer) {
		this.layer = layer;
	}

	@Override
	public DelugeStatement getParentStatement() {
		return parentStatement;
	}
	@Override
	public void setParentStatement(DelugeStatement parentStatement) {
		this.parentStatement = parentStatement;
	}

	/**
	 * Adds the given queries, creating the query list if it is null.
	 */
	
	public void addQuery(String variable, List<Query> qry)
	{
		this.queries = this.queries == null ? new ArrayList<>() : this.queries;
		this.queries.addAll(qry);
	}
	
	/**
	 * Inserting at the front makes statements run in reverse of adding order: add A then B, and
	 * process runs B before A.
	 */
	public void addStatement(DelugeStatement statement)
	{
		statement.setTransaction(this);
		statementList.add(0, statement);
	}

	public boolean hasStatement(){
		return statementList.size()>0;
	}
	
	private void executeReadQueries() throws SQLException, QueryConstructionException 
	{

	}
	
	/**
	 * Each query is built into SQL by the query constructor and run in order on one connection;
	 * the first failure stops the rest, and the connection is closed in every case, with close
	 * errors only logged. Nothing runs when the given list is empty or this transaction's queue is
	 * null.
	 */
	public void fireWriteQueries(List<Query> queries) throws SQLException
	{
		RelationalAPI relAPI = null;
		Connection connection = null; 

		try{
			if(this.queries == null || queries.size()<=0)
			{
				return;
			}
			relAPI = Util.getRelAPI();
			connection = Util.getConnection(relAPI);
			Iterator<Query> queriesItr = queries.iterator();
			while(queriesItr.hasNext())
			{
				Query query = queriesItr.next();
				String queryString = queryConstructor.getQueryString(query);
				relAPI.execute(connection,queryString);
			}
		}
		catch(QueryConstructionException qce)
		{
			// A write that cannot be built fails the transaction like one the database refuses.
			logger.log(Level.INFO, qce.getMessage());
			throw new SQLException(qce.getMessage(), qce);
		}
		finally
		{
			try
			{
				if(connection != null)
					connection.close();
			}
			catch(Exception ex)
			{
				logger.log(Level.INFO, ex.getMessage());
			}
		}
	}
	
	
	/**
	 * Runs one query at once instead of queuing it for terminateTransaction.
	 */
	public void fireWriteQueries(Query query) throws SQLException
	{
		List<Query> queries = new ArrayList<>();
		queries.add(query);
		fireWriteQueries(queries);
	}
	
	private void executeWriteQueries() throws SQLException 
	{
		try {
			fireWriteQueries(this.queries);
		} finally {
			// The queue is cleared even when a write fails, so those writes are not sent again.
			this.queries = new ArrayList<>();
		}
	}
	

	public void process() throws SQLException, QueryConstructionException
	{
		try{
			Iterator<DelugeStatement> statementIterator = statementList.iterator();
			// Checked before each statement, so manualTerminate or a return inside one statement
			// skips the statements after it, while queued writes are still sent below.
			while(statementIterator.hasNext() && !isTerminateTransaction()&& !getReference().getResultant().isReturned() ){
				DelugeStatement statement = statementIterator.next();
				statement.execute();
			}
			terminateTransaction();
		}
		catch(BreakException |ContinueException e){
			terminateTransaction();
			throw e;
		}
		
	}
	
	public boolean isTerminateTransaction() {
		return terminateTransaction;
	}
	
	public void manualTerminate() {
		this.terminateTransaction = true;
	}
	
	/**
	 * Clears a manual stop so a later process call runs statements again.
	 */
	public void rollBackManulaTerminate() {
		this.terminateTransaction = false;
	}
	
	public void terminateTransaction() throws SQLException, QueryConstructionException 
	{
		// The writes run first, so if they throw, the transaction is not marked terminated. The
		// queue is emptied once fired, so a transaction processed again sends only its new writes.
		executeWriteQueries();
		terminateTransaction = true;
	}


	public void rollback() 
	{
		// Rollback is not supported; nothing to undo.
	}
	
	public HashMap<String, EntitySet> fireQuery(Query qry, DelugeStatement statement) throws SQLException,QueryConstructionException 
	{
		return TransactionUtil.fireQuery(qry, statement, queryConstructor, getReference());
	}
	
	
	public String toString()
	{
		return new StringBuffer("Transaction ").append(queries.toString()).append("\n").append("Root Statement").append((statementList.size() > 0 ? statementList.get(0): null)).append("\n").append(" Query COnstructor ").append(queryConstructor).toString();
	}


	@Override
	public void makeItSerializable() {
		queryConstructor = null;
		for (BlockStatement eachBlockStatement : blockStatementList) {
			eachBlockStatement.makeItSerializable();		
		}
		
	}


	@Override
	public void makeItExecutable(QueryConstructor queryConstructor) {
		this.queryConstructor = queryConstructor;
		for (BlockStatement eachBlockStatement : blockStatementList) {
			eachBlockStatement.makeItExecutable();
			
			
		}		
	}
}
