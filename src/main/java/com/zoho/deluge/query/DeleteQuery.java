package com.zoho.deluge.query;

import com.adventnet.ds.query.Criteria;

/**
 * Removes the records of a table that its criteria matches (every record when there is none).
 */
public class DeleteQuery extends Query {

	private Criteria criteria = null;

	public DeleteQuery(Table table) {
		super(table);
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}
}
