package com.zoho.deluge.query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adds a record to a table: the value of each column it sets.
 */
public class InsertQuery extends Query {

	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	public InsertQuery(Table table) {
		super(table);
	}

	/**
	 * Sets the column, replacing a value set before.
	 */
	public void setValue(String columnName, Object value) {
		values.put(columnName, value);
	}

	public Object getValue(String columnName) {
		return values.get(columnName);
	}

	/**
	 * The columns in the order they were first set.
	 */
	public Map<String, Object> getValues() {
		return values;
	}
}
