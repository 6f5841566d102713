package com.zoho.deluge.query;

import com.adventnet.ds.query.Criteria;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Changes records of a table: sets columns of the records its criteria matches (every record when
 * there is none).
 */
public class UpdateQuery extends Query {

	private Map<String, Object> values = new LinkedHashMap<String, Object>();
	private Criteria criteria = null;

	public UpdateQuery(Table table) {
		super(table);
	}

	public void setValue(String columnName, Object value) {
		values.put(columnName, value);
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}
}
