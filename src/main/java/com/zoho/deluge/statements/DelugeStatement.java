package com.zoho.deluge.statements;

import com.zoho.deluge.execute.Transaction;
import com.zoho.deluge.query.Query;

/**
 * A statement ready to run, held by the transaction it belongs to.
 */
public interface DelugeStatement {

	public void execute();

	public void setTransaction(Transaction transaction);

	public Transaction getTransaction();

	public boolean isBlockStatement();

	public boolean isLoopingStatement();

	/**
	 * True when the writes queued up to this statement must be sent before the statements after it
	 * run, so the analyzer ends the transaction here.
	 */
	public boolean isSplitTransaction();

	public void setQuery(Query query);
}
