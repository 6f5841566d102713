/*
 * Casts values to the Deluge DECIMAL type: null stays null, a BigDecimal is returned as the same
 * instance, and anything else is parsed from its trimmed text.
 */
package com.zoho.deluge.v2.core.datatype.primitive;

import com.zoho.deluge.v2.core.datatype.DelugeDatatype;
import com.zoho.deluge.v2.exceptions.messages.DataTypeException;

import java.math.BigDecimal;

public class DelugeDecimalDatatype implements DelugeDatatype<BigDecimal> {

	@Override
	public BigDecimal getObject(String objectString) {
		// No literal support required for now
		return null;
	}

	@Override
	public boolean hasTypecaster(Class<? extends Object> fromClass) {
		// Only these classes pass the check, yet typecast also takes a Double or Integer through
		// its text.
		return fromClass == BigDecimal.class || fromClass == Long.class || fromClass == String.class || fromClass == Object.class;
	}

	@Override
	public BigDecimal typecast(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		// Examples: Double 0.1 gives 0.1, " 12.50 " gives 12.50 with scale 2, and "abc" throws
		// below, reported as Text.
		try {
			// Going through the text keeps the decimal digits as written.
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException ex) {
			throw new DataTypeException(DataTypeException.DataTypeExceptionMessages.INVALID_CAST_DATATYPE, new String[] { "Text", "Decimal" }, -1);
		}
	}

	@Override
	public String getDatatypeName() {
		return "DECIMAL";
	}

	@Override
	public Class<BigDecimal> getDatatypeClass() {
		return BigDecimal.class;
	}

}
