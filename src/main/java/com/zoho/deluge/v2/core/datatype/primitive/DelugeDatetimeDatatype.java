/*
 * Casts values to the Deluge TIMESTAMP type and always returns a new Timestamp: any Date keeps its
 * milliseconds, a Long counts as epoch milliseconds, and text is parsed by DataTypes.
 */
package com.zoho.deluge.v2.core.datatype.primitive;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.v2.core.datatype.DelugeDatatype;
import com.zoho.deluge.v2.exceptions.messages.DataTypeException;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

public class DelugeDatetimeDatatype implements DelugeDatatype<Timestamp> {

	@Override
	public Timestamp getObject(String objectString) {
		// No literal support required for now
		return null;
	}

	@Override
	public boolean hasTypecaster(Class<? extends Object> fromClass) {
		return fromClass == Timestamp.class || fromClass == Date.class || fromClass == String.class || fromClass == Long.class || fromClass == Object.class;
	}

	@Override
	public Timestamp typecast(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			// getTime carries milliseconds only, so a Timestamp input with nanos 123456789 comes
			// back with nanos 123000000.
			return new Timestamp(((Date) value).getTime());
		}
		if (value instanceof Long) {
			// For example, 0L gives 1970-01-01T00:00Z.
			return new Timestamp((Long) value);
		}
		try {
			// Text is read with the first fallback format, and DataTypes tries the others.
			Object date = DataTypes.convertStringToDate(value.toString(), FunctionsUtil.dateFormatList[0]);
			return new Timestamp(((Date) date).getTime());
		} catch (ParseException ex) {
			// The message says Date-Time although the datatype name is TIMESTAMP, and it names
			// Text for any value that fails to parse.
			throw new DataTypeException(DataTypeException.DataTypeExceptionMessages.INVALID_CAST_DATATYPE, new String[] { "Text", "Date-Time" }, -1);
		}
	}

	@Override
	public String getDatatypeName() {
		return "TIMESTAMP";
	}

	@Override
	public Class<Timestamp> getDatatypeClass() {
		return Timestamp.class;
	}

}
