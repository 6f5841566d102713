/*
 * Casts values to the Deluge MAP type (TSHashMap): null stays null, any java.util.Map goes to
 * TSHashMap.getInstance, and other values are parsed from their text.
 */
package com.zoho.deluge.v2.core.datatype.primitive;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.v2.core.datatype.DelugeDatatype;
import com.zoho.deluge.v2.exceptions.messages.DataTypeException;

import java.util.Map;

public class DelugeMapDatatype implements DelugeDatatype<TSHashMap> {

	@Override
	public TSHashMap getObject(String objectString) {
		// No literal support required for now
		return null;
	}

	@Override
	public boolean hasTypecaster(Class<? extends Object> fromClass) {
		// A collection holds a list or a map.
		return fromClass == TSHashMap.class || fromClass == DataTypes.Collection.class || fromClass == String.class || fromClass == Object.class;
	}

	@Override
	public TSHashMap typecast(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Map) {
			// A List is not a Map, so a list value skips this branch and is parsed from its text
			// below.
			return TSHashMap.getInstance((Map) value);
		}
		try {
			return TSHashMap.getInstance(value.toString());
		} catch (Exception ex) {
			throw new DataTypeException(DataTypeException.DataTypeExceptionMessages.INVALID_CAST_DATATYPE, new String[] { value.getClass().getSimpleName(), "Map" }, -1);
		}
	}

	@Override
	public String getDatatypeName() {
		return "MAP";
	}

	@Override
	public Class<TSHashMap> getDatatypeClass() {
		return TSHashMap.class;
	}

}
