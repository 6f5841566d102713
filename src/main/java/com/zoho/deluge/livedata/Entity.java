package com.zoho.deluge.livedata;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record held in memory: its primary key and its columns by name. A relation column, named by its
 * relation table, holds the list of the field's values there.
 */
public class Entity {

	private Object pk = null;
	private Map<String, ColumnValueObj> columns = new LinkedHashMap<String, ColumnValueObj>();

	public Entity(Object pk) {
		this.pk = pk;
	}

	public Object getPK() {
		return pk;
	}

	/**
	 * Sets the column, replacing any earlier value of the same name.
	 */
	public void addColumn(ColumnValueObj column) {
		columns.put(column.getColumnName(), column);
	}

	public void addOrUpdateColumn(String columnName, Object value) {
		addColumn(new ColumnValueObj(columnName, value));
	}

	public boolean hasColumn(String columnName) {
		return columns.containsKey(columnName);
	}

	/**
	 * Null when the record has no such column.
	 */
	public Object getValue(String columnName) {
		ColumnValueObj column = columns.get(columnName);
		return column != null ? column.getValue() : null;
	}

	/**
	 * The columns in the order they were first set.
	 */
	public Iterator<ColumnValueObj> getColumns() {
		return columns.values().iterator();
	}
}
