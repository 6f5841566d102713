package com.zoho.deluge.query;

import java.io.Serializable;

/**
 * A column a select query orders its rows by, ascending or descending.
 */
public class SortColumn implements Serializable {

	private SelectColumn column = null;
	private boolean ascending = true;

	public SortColumn(SelectColumn column, boolean ascending) {
		this.column = column;
		this.ascending = ascending;
	}

	public SelectColumn getColumn() {
		return column;
	}

	public boolean isAscending() {
		return ascending;
	}
}
