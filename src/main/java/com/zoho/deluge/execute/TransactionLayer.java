package com.zoho.deluge.execute;

import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.statements.DelugeStatement;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The transactions of one statement block, run in order against the referencer the layer is bound
 * to.
 */
public class TransactionLayer implements Serializable {

	List<Transaction> transactions = new ArrayList<Transaction>();
	transient ExecutionReferencer reference = null;

	public static TransactionLayer getInstance(ExecutionReferencer reference) {
		return new TransactionLayer(reference);
	}

	private TransactionLayer(ExecutionReferencer reference) {
		this.reference = reference;
	}

	/**
	 * The analyzer lists transactions from the last to the first of the block, so each one is put
	 * in front to run them in source order.
	 */
	public void addTransactions(List<Transaction> transactionList) {
		for (Transaction transac : transactionList) {
			transac.setLayer(this);
			transactions.add(0, transac);
		}
	}

	/**
	 * Runs the script's top layer; an error that ends the run is also kept on the Resultant.
	 */
	public Resultant processTransactions() throws SQLException, QueryConstructionException {
		try {
			return processTransactions(null);
		} catch (ExecutionException ex) {
			getReferencer().getResultant().setExecException(ex);
			throw ex;
		}
	}

	/**
	 * Runs every transaction with the given parent statement (null at the top level) and stops once
	 * the script has returned. A transaction stays terminated after it runs, so its flag is reset
	 * first for blocks that run again (loop bodies, cached layers). Errors, break and continue are
	 * passed on to the caller.
	 */
	public Resultant processTransactions(DelugeStatement parentStatement) throws SQLException, QueryConstructionException {
		Resultant resultant = getReferencer().getResultant();
		for (Transaction transac : transactions) {
			if (resultant.isReturned()) {
				break;
			}
			transac.setParentStatement(parentStatement);
			transac.rollBackManulaTerminate();
			transac.process();
		}
		return resultant;
	}

	public void setExecutionReferencer(ExecutionReferencer reference) {
		this.reference = reference;
	}

	public ExecutionReferencer getReferencer() {
		return reference;
	}

	public void makeItSerializable() {
		for (Transaction transac : transactions) {
			transac.makeItSerializable();
		}
	}

	public void makeItExecutable(ExecutionReferencer reference) {
		setExecutionReferencer(reference);
		for (Transaction transac : transactions) {
			transac.makeItExecutable(reference.getQueryConstructor());
		}
	}
}
