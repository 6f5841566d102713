package com.zoho.deluge.livedata;

import com.zoho.deluge.statements.LoopingStatement;

/**
 * The holder of a loop variable: the loop over the collection, and the key (index or map key) and
 * value of the element it currently stands for.
 */
public class CollectionHolder implements DynamicValue {

	private LoopingStatement loopingStatement = null;
	private Object key = null;
	private Object value = null;

	public static CollectionHolder getInstance(LoopingStatement loopingStatement) {
		return new CollectionHolder(loopingStatement);
	}

	private CollectionHolder(LoopingStatement loopingStatement) {
		this.loopingStatement = loopingStatement;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public void updateKeyValue(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * A new value for the loop variable, written back to the element it stands for.
	 */
	public void setValue(Object value) {
		this.value = value;
		loopingStatement.setValue(value);
	}
}
