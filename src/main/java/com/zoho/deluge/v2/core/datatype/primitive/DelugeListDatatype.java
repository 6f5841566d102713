/*
 * Casts values to the Deluge LIST type (TSArrayList): null stays null, any java.util.List goes to
 * TSArrayList.getInstance, and other values are parsed from their text.
 */
package com.zoho.deluge.v2.core.datatype.primitive;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.v2.core.datatype.DelugeDatatype;
import com.zoho.deluge.v2.exceptions.messages.DataTypeException;

import java.util.List;

public class DelugeListDatatype implements DelugeDatatype<TSArrayList> {

	@Override
	public TSArrayList getObject(String objectString) {
		// No literal support required for now
		return null;
	}

	@Override
	public boolean hasTypecaster(Class<? extends Object> fromClass) {
		// A collection holds a list or a map.
		return fromClass == TSArrayList.class || fromClass == DataTypes.Collection.class || fromClass == String.class || fromClass == Object.class;
	}

	@Override
	public TSArrayList typecast(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof List) {
			// Only the List interface is checked here, so a Map or other collection is not caught
			// and goes through its text below.
			return TSArrayList.getInstance((List) value);
		}
		try {
			return TSArrayList.getInstance(value.toString());
		} catch (Exception ex) {
			throw new DataTypeException(DataTypeException.DataTypeExceptionMessages.INVALID_CAST_DATATYPE, new String[] { value.getClass().getSimpleName(), "List" }, -1);
		}
	}

	@Override
	public String getDatatypeName() {
		return "LIST";
	}

	@Override
	public Class<TSArrayList> getDatatypeClass() {
		return TSArrayList.class;
	}

}
