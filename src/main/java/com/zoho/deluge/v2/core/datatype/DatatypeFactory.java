package com.zoho.deluge.v2.core.datatype;

import java.util.Collection;

/**
 * Looks up the datatype definitions by Deluge type name or Java class, and casts values through
 * them.
 */
public interface DatatypeFactory {

	DelugeDatatype<? extends Object> getPrimitiveDatatypeDefinition(int primitiveDatatypeConstant);

	<T> DelugeDatatype<T> getDatetypeBasedOnReturnType(Class<T> delugeDatatypeClass);

	<T> DelugeDatatype<T> getDatetypeBasedOnName(String datatypeName);

	boolean hasTypecasterFrom(Collection<Class<?>> fromClasses, Class<?> toClass);

	boolean hasTypecasterFrom(Class<?> fromClass, Class<?> toClass);

	<T> T typeCaste(Object value, Class<T> toClass);

	String getDefaultDatetimeFormat();

	String getDefaultDateFormat();

	String getDefaultTimezone();

	Class<?> getClassfromName(String datatypeName);
}
