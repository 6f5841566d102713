/*
 * Accepts only Deluge File values: null and File instances pass through unchanged, and there is no
 * conversion from text or other types, so anything else throws a DataTypeException naming its
 * class.
 */
package com.zoho.deluge.v2.core.datatype.primitive;

import com.zoho.deluge.file.File;
import com.zoho.deluge.v2.core.datatype.DelugeDatatype;
import com.zoho.deluge.v2.exceptions.messages.DataTypeException;

public class DelugeFileDatatype implements DelugeDatatype<File> {

	@Override
	public File getObject(String objectString) {
		// No literal support required for now
		return null;
	}

	@Override
	public boolean hasTypecaster(Class<? extends Object> fromClass) {
		// Object stays allowed so a value of unknown static type can reach typecast, which then
		// checks the real class.
		return fromClass == File.class || fromClass == Object.class;
	}

	@Override
	public File typecast(Object value) {
		if (value == null || value instanceof File) {
			return (File) value;
		}
		throw new DataTypeException(DataTypeException.DataTypeExceptionMessages.INVALID_CAST_DATATYPE, new String[] { value.getClass().getSimpleName(), "File" }, -1);
	}

	@Override
	public String getDatatypeName() {
		return "FILE";
	}

	@Override
	public Class<File> getDatatypeClass() {
		return File.class;
	}

}
