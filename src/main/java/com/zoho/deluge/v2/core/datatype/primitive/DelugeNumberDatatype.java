/*
 * Maps the BIGINT datatype name to Long and converts strings, BigDecimals and other values to
 * Long.
 */
package com.zoho.deluge.v2.core.datatype.primitive;

import com.zoho.deluge.v2.core.datatype.DelugeDatatype;
import com.zoho.deluge.v2.exceptions.messages.DataTypeException;

import java.math.BigDecimal;

public class DelugeNumberDatatype implements DelugeDatatype<Long> {

	@Override
	public Long getObject(String objectString) {
		// No literal support required for now
		return null;
	}

	@Override
	public boolean hasTypecaster(Class<? extends Object> fromClass) {
		return fromClass == String.class || fromClass == BigDecimal.class || fromClass == Long.class || fromClass == Object.class;
	}

	@Override
	public Long typecast(Object value) {
		try {
			if (value == null) {
				return null;
			}
			if (value instanceof String) {
				String valueStr = (String) value;
				// The whole string must match: "0x1F" parses the digits after the prefix in base
				// 16, giving 31, while a sign or other text before the prefix fails the match.
				if (valueStr.matches("0[xX][A-Fa-f0-9]+")) {
					return Long.parseLong(valueStr.substring(2), 16);
				}
				// A decimal point sends the text through BigDecimal, whose longValue drops the
				// fraction, so "12.9" becomes 12.
				if (valueStr.contains(".")) {
					return new BigDecimal(valueStr).longValue();
				}
				return Long.parseLong((String) value);
			}
			if (value instanceof BigDecimal) {
				return ((BigDecimal) value).longValue();
			}
			return Long.parseLong(value.toString());
		} catch (NumberFormatException ex) {
			throw new DataTypeException(DataTypeException.DataTypeExceptionMessages.INVALID_CAST_DATATYPE, new String[] { "Text", "Number" }, -1);
		}
	}

	@Override
	public String getDatatypeName() {
		return "BIGINT";
	}

	@Override
	public Class<Long> getDatatypeClass() {
		return Long.class;
	}

}
