package com.zoho.deluge.query;

import java.io.Serializable;

/**
 * A column of a table that a select query reads.
 */
public class SelectColumn implements Serializable {

	private Table table = null;
	private String columnName = null;

	public SelectColumn(Table table, String columnName) {
		this.table = table;
		this.columnName = columnName;
	}

	public Table getTable() {
		return table;
	}

	public String getColumnName() {
		return columnName;
	}
}
