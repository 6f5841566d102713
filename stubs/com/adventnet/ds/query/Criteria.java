// Stand-in for the platform's query Criteria: the condition a select or a view filter applies to rows.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An SQL condition with "?" placeholders and the values bound to them, in order.
 */
public class Criteria implements Serializable {

	private String condition;
	private List<Object> values;

	public Criteria(String condition, List<Object> values) {
		this.condition = condition;
		this.values = values != null ? values : new ArrayList<Object>();
	}

	public String getCondition() {
		return condition;
	}

	public List<Object> getValues() {
		return values;
	}
}
