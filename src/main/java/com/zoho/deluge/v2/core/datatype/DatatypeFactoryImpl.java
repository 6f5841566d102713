/*
 * Keeps a registry of Deluge datatypes keyed two ways: a type name to its Java class, and a Java
 * class to its datatype object. The constructor registers each built-in datatype and then points
 * the list type names at TSArrayList, so a lookup by name goes from name to class to datatype.
 * Typecast checks and casts find the target datatype by class and hand the work to it.
 */
package com.zoho.deluge.v2.core.datatype;

import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeBooleanDatatype;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeCollectionDatatype;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeConnectionDatatype;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeDateDatatype;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeDatetimeDatatype;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeDecimalDatatype;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeFileDatatype;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeListDatatype;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeMapDatatype;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeNumberDatatype;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeObjectDatatype;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeTextDatatype;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DatatypeFactoryImpl implements DatatypeFactory {

	/**
	 * Type name to Java class; several names may share one class, as the list names do.
	 */
	Map<String, Class<?>> nameVsClass;
	/**
	 * Java class to its datatype object, read by every class-based lookup and cast.
	 */
	Map<Class<?>, DelugeDatatype<?>> datatypeMapping = new HashMap<>();

	public DatatypeFactoryImpl() {
		
		nameVsClass = new HashMap<String, Class<?>>();
		
		// Each call replaces any earlier entry with the same name or class, so registration order
		// decides which datatype wins a clash.
		addDelugeDatatype(new DelugeDateDatatype(),true);
		addDelugeDatatype(new DelugeDatetimeDatatype(),true);
		addDelugeDatatype(new DelugeTextDatatype(),true);
		addDelugeDatatype(new DelugeNumberDatatype(),true);
		addDelugeDatatype(new DelugeDecimalDatatype(),true);
		addDelugeDatatype(new DelugeBooleanDatatype(),true);
		addDelugeDatatype(new DelugeMapDatatype(),true);
		addDelugeDatatype(new DelugeListDatatype(),true);
		addDelugeDatatype(new DelugeCollectionDatatype(),true);
		addDelugeDatatype(new DelugeObjectDatatype(),true);
		addDelugeDatatype(new DelugeFileDatatype(),true);
		addDelugeDatatype(new DelugeConnectionDatatype(),true);
		
		//Define visible list datatype names
		nameVsClass.put("DECIMALLIST", TSArrayList.class);
		// These names have no datatype of their own: getDatetypeBasedOnName resolves them through
		// datatypeMapping to whatever datatype registered TSArrayList.class, or to null if none
		// did.
		nameVsClass.put("BIGINTLIST", TSArrayList.class);
		nameVsClass.put("STRINGLIST", TSArrayList.class);
		nameVsClass.put("TIMESTAMPLIST", TSArrayList.class);
		nameVsClass.put("BOOLLIST", TSArrayList.class);
		nameVsClass.put("XMLLIST", TSArrayList.class);
		nameVsClass.put("MAPLIST", TSArrayList.class);
		
	}

	public void addDelugeDatatype(DelugeDatatype<?> delugeDatatype, boolean isPrimitive) {
		nameVsClass.put(delugeDatatype.getDatatypeName(), delugeDatatype.getDatatypeClass());
		datatypeMapping.put(delugeDatatype.getDatatypeClass(), delugeDatatype);
	}

	@Override
	public DelugeDatatype<? extends Object> getPrimitiveDatatypeDefinition(int primitiveDatatypeConstant) {
		return null;
	}

	@Override
	public <T> DelugeDatatype<T> getDatetypeBasedOnReturnType(Class<T> delugeDatatypeClass) {
		// Exact key lookup: a subclass of a registered class is not matched, and an unregistered
		// class yields null.
		return (DelugeDatatype<T>) datatypeMapping.get(delugeDatatypeClass);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> DelugeDatatype<T> getDatetypeBasedOnName(String datatypeName) {
		// Two-step lookup: an unknown name gives a null class, and HashMap.get(null) then returns
		// null, so an unknown name yields null rather than throwing.
		return (DelugeDatatype<T>) datatypeMapping.get(nameVsClass.get(datatypeName));
	}

	@Override
	public boolean hasTypecasterFrom(Collection<Class<?>> fromClasses, Class<?> toClass) {
		// Returns true as soon as any source class has a caster; an empty collection returns
		// false.
		for (Class<?> fromClass : fromClasses) {
			if (hasTypecasterFrom(fromClass, toClass)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasTypecasterFrom(Class<?> fromClass, Class<?> toClass) {
		// toClass must be registered; otherwise the lookup returns null and calling hasTypecaster
		// on it throws NullPointerException.
		return getDatetypeBasedOnReturnType(toClass).hasTypecaster(fromClass);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T typeCaste(Object value, Class<T> toClass) {
		// toClass must be registered, for the same reason as in hasTypecasterFrom.
		return (T) datatypeMapping.get(toClass).typecast(value);
	}

	@Override
	public String getDefaultDatetimeFormat() {
		return null;
	}

	@Override
	public String getDefaultDateFormat() {
		return null;
	}

	@Override
	public String getDefaultTimezone() {
		return null;
	}

	@Override
	public Class<?> getClassfromName(String datatypeName) {
		// Returns TSArrayList.class for each list name such as BOOLLIST, and null for an unknown
		// name.
		return nameVsClass.get(datatypeName);
	}

}
