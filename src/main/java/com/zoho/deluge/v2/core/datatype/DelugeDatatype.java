package com.zoho.deluge.v2.core.datatype;

/**
 * One Deluge datatype: its name, the Java class of its values, the classes it can be cast from,
 * and the cast itself.
 */
public interface DelugeDatatype<T> {

	T getObject(String objectString);

	boolean hasTypecaster(Class<? extends Object> fromClass);

	T typecast(Object value);

	String getDatatypeName();

	Class<? extends T> getDatatypeClass();
}
