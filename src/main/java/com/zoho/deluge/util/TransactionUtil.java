package com.zoho.deluge.util;

import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.livedata.EntitySet;
import com.zoho.deluge.query.Query;
import com.zoho.deluge.query.QueryConstructor;
import com.zoho.deluge.statements.DelugeStatement;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Runs the queries of a transaction against the database.
 */
public class TransactionUtil {

	/**
	 * Runs the query at once and returns the records it reads, keyed by table name.
	 */
	public static HashMap<String, EntitySet> fireQuery(Query query, DelugeStatement statement, QueryConstructor queryConstructor, ExecutionReferencer referencer) throws SQLException, QueryConstructionException {
		throw new UnsupportedOperationException("[records]");
	}
}
