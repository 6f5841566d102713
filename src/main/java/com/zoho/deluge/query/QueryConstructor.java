package com.zoho.deluge.query;

import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.livedata.EntitySet;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Turns queries into statements the database runs.
 */
public interface QueryConstructor {

	/**
	 * Runs the select and returns the records read, keyed by table name.
	 */
	public HashMap<String, EntitySet> executeQuery(SelectQuery query, ExecutionReferencer reference) throws SQLException, QueryConstructionException;

	/**
	 * The SQL text of a write query.
	 */
	public String getQueryString(Query query) throws QueryConstructionException;
}
