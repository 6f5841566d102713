package com.zoho.deluge.livedata;

/**
 * One column of a record: its name and value.
 */
public class ColumnValueObj {

	private String columnName = null;
	private Object value = null;

	public ColumnValueObj(String columnName, Object value) {
		this.columnName = columnName;
		this.value = value;
	}

	public String getColumnName() {
		return columnName;
	}

	public Object getValue() {
		return value;
	}
}
