package com.zoho.deluge.query;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads columns of the records of a table that meet a criteria, within a range.
 */
public class SelectQuery extends Query {

	private List<SelectColumn> selectColumns = new ArrayList<SelectColumn>();
	private List<SortColumn> sortColumns = new ArrayList<SortColumn>();
	private Criteria criteria = null;
	private Range range = null;

	public SelectQuery(Table table) {
		super(table);
	}

	public void addSelectColumn(SelectColumn column) {
		selectColumns.add(column);
	}

	/**
	 * With no select column added, every column of the table is read.
	 */
	public List<SelectColumn> getSelectColumns() {
		return selectColumns;
	}

	public void addSortColumn(SortColumn sortColumn) {
		sortColumns.add(sortColumn);
	}

	public List<SortColumn> getSortColumns() {
		return sortColumns;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}
}
