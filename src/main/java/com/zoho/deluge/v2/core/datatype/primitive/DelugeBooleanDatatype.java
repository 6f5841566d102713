/*
 * Casts values to the Deluge BOOLEAN type: null stays null, a Boolean passes through, and any
 * other value counts only if its text is true or false.
 */
package com.zoho.deluge.v2.core.datatype.primitive;

import com.zoho.deluge.v2.core.datatype.DelugeDatatype;
import com.zoho.deluge.v2.exceptions.messages.DataTypeException;

public class DelugeBooleanDatatype implements DelugeDatatype<Boolean> {

	@Override
	public Boolean getObject(String objectString) {
		// No literal support required for now
		return null;
	}

	@Override
	public boolean hasTypecaster(Class<? extends Object> fromClass) {
		// Object is accepted so a value of unknown static type passes this check; typecast then
		// decides on its text.
		return fromClass == Boolean.class || fromClass == String.class || fromClass == Object.class;
	}

	@Override
	public Boolean typecast(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// Only "true" and "false" are accepted, in any case.
		String valueStr = value.toString();
		// Boolean.valueOf also ignores case, so "TRUE" gives true, while "yes" or 1 falls through
		// to the exception.
		if (valueStr.equalsIgnoreCase("true") || valueStr.equalsIgnoreCase("false")) {
			return Boolean.valueOf(valueStr);
		}
		throw new DataTypeException(DataTypeException.DataTypeExceptionMessages.INVALID_CAST_DATATYPE, new String[] { value.getClass().getSimpleName(), "Boolean" }, -1);
	}

	@Override
	public String getDatatypeName() {
		return "BOOLEAN";
	}

	@Override
	public Class<Boolean> getDatatypeClass() {
		return Boolean.class;
	}

}
