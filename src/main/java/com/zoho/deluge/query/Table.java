package com.zoho.deluge.query;

import java.io.Serializable;

/**
 * A database table named in a query.
 */
public class Table implements Serializable {

	private String tableName = null;

	public Table(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}
