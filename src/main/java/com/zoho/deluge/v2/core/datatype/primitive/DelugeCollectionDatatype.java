package com.zoho.deluge.v2.core.datatype.primitive;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.v2.core.datatype.DelugeDatatype;
import com.zoho.deluge.v2.exceptions.messages.DataTypeException;

import java.util.List;
import java.util.Map;

/**
 * A collection value is a list or a map. Its class is the one DataTypes.DelugeType.COLLECTION
 * names, so it does not clash with the list and map datatypes.
 */
public class DelugeCollectionDatatype implements DelugeDatatype<Object> {

	@Override
	public Object getObject(String objectString) {
		// No literal support required for now
		return null;
	}

	@Override
	public boolean hasTypecaster(Class<? extends Object> fromClass) {
		return fromClass == DataTypes.Collection.class || fromClass == TSArrayList.class || fromClass == TSHashMap.class || fromClass == String.class || fromClass == Object.class;
	}

	@Override
	public Object typecast(Object value) {
		if (value == null || value instanceof Map || value instanceof List) {
			return value;
		}
		// Text starting with '{' is read as a map, any other text as a list.
		String valueStr = value.toString().trim();
		try {
			return valueStr.startsWith("{") ? TSHashMap.getInstance(valueStr) : TSArrayList.getInstance(valueStr);
		} catch (Exception ex) {
			throw new DataTypeException(DataTypeException.DataTypeExceptionMessages.INVALID_CAST_DATATYPE, new String[] { value.getClass().getSimpleName(), "Collection" }, -1);
		}
	}

	@Override
	public String getDatatypeName() {
		return "COLLECTION";
	}

	@Override
	public Class<? extends Object> getDatatypeClass() {
		return DataTypes.Collection.class;
	}

}
