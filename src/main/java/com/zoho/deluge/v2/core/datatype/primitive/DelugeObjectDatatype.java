/*
 * The catch-all Deluge OBJECT type: every class passes the check and typecast returns the value
 * itself, null included, so a cast to OBJECT never fails.
 */
package com.zoho.deluge.v2.core.datatype.primitive;

import com.zoho.deluge.v2.core.datatype.DelugeDatatype;

public class DelugeObjectDatatype implements DelugeDatatype<Object> {

	@Override
	public Object getObject(String objectString) {
		// No literal support required for now
		return null;
	}

	@Override
	public boolean hasTypecaster(Class<? extends Object> fromClass) {
		// Any value is an object.
		return true;
	}

	@Override
	public Object typecast(Object value) {
		return value;
	}

	@Override
	public String getDatatypeName() {
		return "OBJECT";
	}

	@Override
	public Class<Object> getDatatypeClass() {
		return Object.class;
	}

}
