package com.zoho.deluge.query;

import java.io.Serializable;

/**
 * A query on one table. Transactions queue the write queries (InsertQuery, UpdateQuery,
 * DeleteQuery) and send them when they end.
 */
public abstract class Query implements Serializable {

	private Table table = null;

	protected Query(Table table) {
		this.table = table;
	}

	public Table getTable() {
		return table;
	}
}
