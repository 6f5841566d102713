/*
 * Casts values to the Deluge DATE type and always returns a new java.sql.Date: a Date or Timestamp
 * keeps its milliseconds, a Long counts as epoch milliseconds, and text is parsed by DataTypes.
 */
package com.zoho.deluge.v2.core.datatype.primitive;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.v2.core.datatype.DelugeDatatype;
import com.zoho.deluge.v2.exceptions.messages.DataTypeException;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

public class DelugeDateDatatype implements DelugeDatatype<Date> {

	@Override
	public Date getObject(String objectString) {
		// No literal support required for now
		return null;
	}

	@Override
	public boolean hasTypecaster(Class<? extends Object> fromClass) {
		return fromClass == Date.class || fromClass == Timestamp.class || fromClass == String.class || fromClass == Long.class || fromClass == Object.class;
	}

	@Override
	public Date typecast(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			// Timestamp extends Date, so it lands here too; the time of day survives in the
			// milliseconds even though java.sql.Date prints only the date.
			return new java.sql.Date(((Date) value).getTime());
		}
		if (value instanceof Long) {
			// For example, 86400000L gives the instant one day after 1970-01-01T00:00Z.
			return new java.sql.Date((Long) value);
		}
		try {
			// Text is read with the first fallback format, and DataTypes tries the others.
			Object date = DataTypes.convertStringToDate(value.toString(), FunctionsUtil.dateFormatList[0]);
			return new java.sql.Date(((Date) date).getTime());
		} catch (ParseException ex) {
			// Any value that reaches parsing and fails is reported as Text, whatever its class.
			throw new DataTypeException(DataTypeException.DataTypeExceptionMessages.INVALID_CAST_DATATYPE, new String[] { "Text", "Date" }, -1);
		}
	}

	@Override
	public String getDatatypeName() {
		return "DATE";
	}

	@Override
	public Class<Date> getDatatypeClass() {
		return Date.class;
	}

}
