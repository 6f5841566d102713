package com.zoho.deluge.execute;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.file.File;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.util.Util;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class EvalBuiltInFunction {

	private String userFormat;
	private static BigDecimal divisor	= new BigDecimal(2);
	private DatatypeFactory datatypeFactory;
	private static final Integer FILE_SIZE = 500000;
	static Logger logger = Logger.getLogger(EvalBuiltInFunction.class.getName());

	/**
	 * Walks a file map recursively. A nested map becomes a folder, and its key is joined to the
	 * path with "/". Each File value is written as one zip entry, and any other value type is
	 * reported as invalidFileMap.
	 */
	private void zipFile(String name, Map<String, Object> fileDetailsMap, ZipOutputStream zos, ByteArrayOutputStream baos) throws IOException {
		for (Map.Entry<String, Object> fileEntry : fileDetailsMap.entrySet()) {
			String fileName = name != "" ? name + "/" + fileEntry.getKey() : fileEntry.getKey();
			if (fileEntry.getValue() instanceof Map) {
				zipFile(fileName, (Map) fileEntry.getValue(), zos, baos);
			} else if (fileEntry.getValue() instanceof File) {
				ZipEntry ze = new ZipEntry(fileName);
				zos.putNextEntry(ze);
				zos.write(((File) fileEntry.getValue()).getContentByteArray());
				zos.closeEntry();
				// The size limit is checked only after a whole entry has been written, so the last
				// entry can take the buffer past FILE_SIZE bytes before fileLimitError is raised.
				if (baos.size() > FILE_SIZE) {
					ErrorConstants.fileError(102, "fileLimitError", "fileLimitError", -1);
				}
			} else {
				ErrorConstants.fileError(102, "invalidFileMap", "invalidFileMap", new String[]{fileEntry.getKey()}, -1);
			}
		}
	}

	public List add(List list, Object element) {
		list.add(element);
		return list;
	}

	public List addall(List list, List other) {
		list.addAll(other);
		return list;
	}

	public void clear(List list) {
		list.clear();
	}

	public List removeelement(List list, Object element) {
		list.remove(element);
		return list;
	}

	public List removeall(List list, List other) {
		list.removeAll(other);
		return list;
	}

	/**
	 * A null map or key gives false instead of throwing.
	 */
	public boolean containkey(Map map, Object key) {
		if (map != null && key != null) {
			return map.containsKey(key);
		}
		return false;
	}

	public boolean containvalue(Map map, Object value) {
		return map.containsValue(value);
	}

	public Object get(Map map, String key) {
		return map.get(key);
	}

	public Object get_map_string(Map map, Object key) {
		return map.get(key).toString();
	}

	/**
	 * The first non-blank character picks the parser: "<" means XML, "{" or "[" means JSON. Any
	 * other text yields "". A parse failure is logged and yields null.
	 */
	public Object get(String str, Object path) {
		try {
			String jsonOrXmlString = str.trim();
			String jsonOrXmlPath = path.toString().trim();
			String returnString = "";
			if (jsonOrXmlString.startsWith("<")) {
				returnString = Util.getxmlpath(jsonOrXmlString, jsonOrXmlPath);
			} else if (jsonOrXmlString.startsWith("{") || jsonOrXmlString.startsWith("[")) {
				returnString = Util.getjsonpath(jsonOrXmlString, jsonOrXmlPath);
			}
			return returnString;
		} catch (Exception ex) {
			logger.log(Level.INFO, ex.getMessage());
		}
		return null;
	}

	public boolean isempty(Map map) {
		if (map == null) {
			logger.log(Level.SEVERE, " :: Null value passed in isEmpty function  :: " + "Map ");
		}
		return map.isEmpty();
	}

	public List keys(Map map) {
		List keysList = new ArrayList();
		Set keys = map.keySet();
		Iterator iterator = keys.iterator();
		if (iterator != null) {
			while (iterator.hasNext()) {
				keysList.add(iterator.next());
			}
		}
		return keysList;
	}

	public Integer size(Map map) {
		return map.size();
	}

	public List toxmllist(String xmlString) {
		return EvaluateXmlFunction.toxmllist(xmlString);
	}

	/**
	 * The value's string form is parsed into a map and then merged.
	 */
	public Map put(Map map, Object value) {
		Map result = putall(map, FunctionsUtil.tomap(value.toString()));
		return result;
	}

	/**
	 * TSHashMap merges go through tsPutAll with this evaluator's userFormat and datatypeFactory.
	 * Plain maps use putAll, where keys from other overwrite existing ones.
	 */
	public Map putall(Map map, Map other) {
		if (map instanceof TSHashMap) {
			((TSHashMap) map).tsPutAll(other, userFormat, datatypeFactory);
		} else {
			map.putAll(other);
		}
		return map;
	}

	/**
	 * Returns null both when the key is absent and when it mapped to null.
	 */
	public Object remove(Map map, Object key) {
		Object removed = map.get(key);
		map.remove(key);
		return removed;
	}

	/**
	 * Form encoding turns a space into "+": "a b&c" becomes "a+b%26c".
	 */
	public String encodeurl(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			String errorMessage = ex.getMessage();
			if (errorMessage == null) {
				errorMessage = "Internal Exception";
			}
			ErrorConstants.fileError(102, "internalExcep", "internalExcep", new String[]{errorMessage}, -1);
		}
		return null;
	}

	public Map clear(Map map) {
		map.clear();
		return map;
	}

	public Map put(Map map, Object key, Object value) {
		if (key instanceof AbstractMap.SimpleEntry || value instanceof AbstractMap.SimpleEntry) {
			logger.log(Level.SEVERE, "-----keyvalue used in put function-----");
		}
		if (map instanceof TSHashMap) {
			((TSHashMap) map).tsPut(key, value, userFormat, datatypeFactory);
		} else {
			map.put(key, value);
		}
		return map;
	}

	/**
	 * TSHashMap lookups go through tsGet. For other maps, a missing key falls back to treating the
	 * map's string form as JSON or XML and evaluating the key as a path.
	 */
	public Object get(Map map, Object key) {
		if (map instanceof TSHashMap) {
			return ((TSHashMap) map).tsGet(key, userFormat, datatypeFactory);
		}
		if (map.containsKey(key)) {
			return map.get(key);
		} else if (key != null && map != null) {
			return get(map.toString(), key);
		}
		return null;
	}

	public Object getjson(String appliedVal, String key) {
		try {
			Map details = FunctionsUtil.tomap(appliedVal);
			return details.get(key);
		} catch (Exception ex) {
			ErrorConstants.fileError(102, "unparseableExcep", "unparsableDet", -1);
		}
		return null;
	}

	public Object getjson(Map appliedVal, String key) {

		return appliedVal.get(key);

	}

	public List insert(List list, Object... elements) {
		for (int eleInd = 0; eleInd < elements.length; eleInd++)// insert any no.of elements
		{
			if (elements[eleInd] instanceof AbstractMap.SimpleEntry) {
				logger.log(Level.SEVERE, "----keyvalue pair used in list---");
			}
			add(list, elements[eleInd]);
		}
		return list;

	}

	/**
	 * Entries are applied in order, so a repeated key keeps its last value. A non-entry argument
	 * is logged and then fails the cast with ClassCastException.
	 */
	public Map insert(Map map, Object... entries) {
		AbstractMap.SimpleEntry eachArgVal = null;
		for (int eleInd = 0; eleInd < entries.length; eleInd++)// insert any no.of entries
		{
			if (!(entries[eleInd] instanceof AbstractMap.SimpleEntry)) {
				logger.log(Level.SEVERE, "----keyvalue pair not used in map---");
			}
			eachArgVal = (AbstractMap.SimpleEntry) entries[eleInd]; // Converting the Object to SimpleEntry
			put(map, eachArgVal.getKey(), eachArgVal.getValue());
		}
		return map;

	}

	public List insertall(List list, List other) {
		return addall(list, other);
	}

	public Map insertall(Map map, Map other) {
		return putall(map, other); // Same as put all method
	}

	/**
	 * The index is parsed from its string form, so a non-numeric index throws
	 * NumberFormatException before the range check.
	 */
	public List update(List list, Object index, Object element) {
		int indexVal = Integer.valueOf(index.toString());
		try {
			list.set(indexVal, element);
		} catch (IndexOutOfBoundsException ibe) {
			ErrorConstants.fileError(102, "indexBoundsCollection", "indexBoundsCollection", -1);
		}
		return list;
	}

	public Map update(Map map, Object key, Object value) {
		return put(map, key, value);
	}

	public List delete(List list, Object... elements) {
		for (int eleInd = 0; eleInd < elements.length; eleInd++)
			removeelement(list, elements[eleInd]);
		return list;
	}

	/**
	 * Deletes by value, not by key. Each argument removes only the first entry with an equal
	 * value.
	 */
	public Map delete(Map map, Object... elements) {
		Collection values = map.values();
		for (int eleInd = 0; eleInd < elements.length; eleInd++)
			values.remove(elements[eleInd]);
		return map;
	}

	public List deleteall(List list, Object... elements) {
		List deleteVal = null;
		// To convert the given arguments to a list
		deleteVal = Arrays.asList(elements);
		logger.log(Level.SEVERE, ":: DeleteAll function ::");
		return removeall(list, deleteVal);
	}

	/**
	 * A single ArrayList argument is taken as the whole set of values. Every entry whose value
	 * matches is removed.
	 */
	public Map deleteall(Map map, Object... elements) {
		List deleteVal = null;
		if (elements.length == 1 && elements[0] instanceof ArrayList) {
			deleteVal = (List) elements[0];
		} else {
			deleteVal = Arrays.asList(elements);
		}
		logger.log(Level.SEVERE, ":: DeleteAll function ::");
		map.values().removeAll(deleteVal);
		return map;
	}

	public List deletekey(List list, Object key) {
		remove(list, Long.valueOf(key.toString()));
		return list;
	}

	public Map deletekey(Map map, Object key) {
		remove(map, key);
		return map;
	}

	/**
	 * Indices are removed from highest to lowest so that each removal does not shift the ones
	 * still to go. For [a,b,c,d] with keys [1,3], index 3 goes first and then 1, giving [a,c]. In
	 * ascending order, index 3 would be out of range after index 1 had been removed.
	 */
	public List deletekeys(List list, Object... elements) {
		List keysList = null;
		if (elements.length == 1 && elements[0] instanceof ArrayList) {
			keysList = (List) elements[0];
		} else
			keysList = Arrays.asList(elements);
		List keysIndexList = new ArrayList();
		// Sorting a copy leaves the caller's key list in its own order. The keys must be mutually
		// comparable or the sort throws ClassCastException.
		keysIndexList.addAll(keysList);
		Collections.sort(keysIndexList, Collections.reverseOrder());
		for (int eachInd = 0; eachInd < keysIndexList.size(); eachInd++) {
			remove(list, Long.valueOf(keysIndexList.get(eachInd).toString()));
		}
		logger.log(Level.SEVERE, ":: Deletekeys function ::");
		return list;
	}

	public Map deletekeys(Map map, Object... elements) {
		List keysList = null;
		if (elements.length == 1 && elements[0] instanceof ArrayList) {
			keysList = (List) elements[0];
		} else
			keysList = Arrays.asList(elements);
		map.keySet().removeAll(keysList);
		logger.log(Level.SEVERE, ":: Deletekeys function ::");
		return map;
	}

	public Map sort(Map map) {
		return sort(map, true);
	}

	/**
	 * Orders the map by value. Each sorted value is paired with the first remaining key holding an
	 * equal value, so duplicate values still land on distinct keys in key order. {b:1, a:1, c:0}
	 * ascending gives {c:0, a:1, b:1}. The source map is left unchanged.
	 */
	public Map sort(Map map, Boolean ascending) {
		try {
			List mapKeys = new ArrayList(map.keySet());
			List mapValues = new ArrayList(map.values());
			if (!ascending) {
				Collections.sort(mapValues, Collections.reverseOrder());
				Collections.sort(mapKeys, Collections.reverseOrder());
			} else {
				Collections.sort(mapValues);
				Collections.sort(mapKeys);
			}
			LinkedHashMap sortedMap = new LinkedHashMap();
			Iterator valueIt = mapValues.iterator();
			while (valueIt.hasNext()) {
				Object val = valueIt.next();
				Iterator keyIt = mapKeys.iterator();
				while (keyIt.hasNext()) {
					Object key = keyIt.next();
					Object comp1 = map.get(key);
					Object comp2 = val;
					if (comp1.equals(comp2)) {
						// The break right after this removal means keyIt is never advanced on the
						// changed list, which would throw ConcurrentModificationException.
						mapKeys.remove(key);
						sortedMap.put(key, val);
						break;
					}
				}
			}
			return sortedMap;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Map_Sort_Exception", e);
			throw e;
		}
	}

	public Map sortin(Map map) {
		return sortin(map, true);
	}

	/**
	 * Same ordering as sort, but it also rewrites the source map by removing every key and
	 * re-adding the keys in order. The caller's map only keeps that order if its type preserves
	 * insertion order.
	 */
	public Map sortin(Map map, Boolean ascending) {
		try {
			List mapKeys = new ArrayList(map.keySet());
			List mapValues = new ArrayList(map.values());
			if (!ascending) {
				Collections.sort(mapValues, Collections.reverseOrder());
				Collections.sort(mapKeys, Collections.reverseOrder());
			} else {
				Collections.sort(mapValues);
				Collections.sort(mapKeys);
			}
			LinkedHashMap sortedMap = new LinkedHashMap();
			Iterator valueIt = mapValues.iterator();
			while (valueIt.hasNext()) {
				Object val = valueIt.next();
				Iterator keyIt = mapKeys.iterator();
				while (keyIt.hasNext()) {
					Object key = keyIt.next();
					Object comp1 = map.get(key);
					Object comp2 = val;
					if (comp1.equals(comp2)) {
						map.remove(key);
						mapKeys.remove(key);
						sortedMap.put(key, val);
						break;
					}
				}
			}
			map.putAll(sortedMap);
			return sortedMap;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Map_Sort_Exception", e);
			throw e;
		}
	}

	public List sortkey(List list) {
		return sortkey(list, true);
	}

	public List sortkey(List list, Boolean ascending) {
		return list;
	}

	public Map sortinkey(Map map) {
		return sortinkey(map, true);
	}

	/**
	 * Sorts by key and, like sortin, re-inserts the keys into the source map as well as returning
	 * the new map.
	 */
	public Map sortinkey(Map map, Boolean ascending) {
		try {

			List sortedKeys = new ArrayList(map.keySet());

			if (!ascending) {
				Collections.sort(sortedKeys, Collections.reverseOrder());
			} else {
				Collections.sort(sortedKeys);
			}

			LinkedHashMap sortedMap = new LinkedHashMap();

			for (Object key : sortedKeys) {
				sortedMap.put(key, map.get(key));
				map.remove(key);
			}

			map.putAll(sortedMap);

			return sortedMap;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Map_SortKey_Exception", e);
			throw e;
		}
	}

	public Map sortkey(Map map) {
		return sortkey(map, true);
	}

	/**
	 * Returns a new key-ordered map and leaves the source untouched.
	 */
	public Map sortkey(Map map, Boolean ascending) {
		try {
			List sortedKeys = new ArrayList(map.keySet());
			if (!ascending) {
				Collections.sort(sortedKeys, Collections.reverseOrder());
			} else {
				Collections.sort(sortedKeys);
			}

			LinkedHashMap sortedMap = new LinkedHashMap();

			for (Object key : sortedKeys) {
				sortedMap.put(key, map.get(key));
			}
			return sortedMap;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Map_SortKey_Exception", e);
			throw e;
		}
	}

	public boolean containskey(List list, Object position) {
		try {

			if (list == null || position == null) {
				return false;
			}

			int index = Integer.valueOf(position.toString());
			if (index >= list.size()) {
				return false;
			}

			return true;

		} catch (Exception ex) {
			logger.log(Level.INFO, ex.getMessage());
		}
		return false;
	}

	public boolean containskey(Map map, Object key) {

		return containkey(map, key);
	}

	public boolean containsvalue(List list, Object value) {

		return contains(list, value);
	}

	public boolean containsvalue(Map map, Object value) {

		return containvalue(map, value);
	}

	public Object get(List list, Object index, Object unused) {

		Object returnVal = get(list, Long.valueOf(index.toString()));
		return returnVal;
	}

	public Object get(Map map, Object key, Object unused) {

		Object returnVal = get(map, key);

		return returnVal;
	}

	public int getkey(List list, Object value) {

		return indexof(list, value);
	}

	/**
	 * Returns the first key, in the map's iteration order, whose value equals the given one.
	 */
	public Object getkey(Map map, Object value) {
		Iterator entrySet = map.entrySet().iterator();
		while (entrySet.hasNext()) {
			Map.Entry entry = (Map.Entry) entrySet.next();
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	public int getlastkey(List list, Object value) {
		return lastindexof(list, value);
	}

	public Object getlastkey(Map map, Object value) {
		// The entries are copied into a list so they can be walked backwards to find the last
		// match.
		List entryList = new ArrayList(map.entrySet());
		for (int i = entryList.size() - 1; i >= 0; i--) {
			Map.Entry entry = (Map.Entry) entryList.get(i);
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	public List keys(List list) {
		logger.log(Level.SEVERE, "---stats for keys function on list------");
		return list;
	}

	public List values(List list) {
		return list;
	}

	public List values(Map map) {
		// The result is a fixed-size snapshot, so adding to it or removing from it throws
		// UnsupportedOperationException.
		return Arrays.asList(map.values().toArray());
	}

	public List distinct(Map map) {
		// LinkedHashSet keeps the first occurrence of each value, in map order.
		return new ArrayList(new LinkedHashSet(values(map)));
	}

	public HashMap intersect(Map map, List list) {
		logger.log(Level.SEVERE, "-----intersect between map and list---");
		return (HashMap) CollectionUtils.intersection(new LinkedHashSet(values(map)), new LinkedHashSet(list));
	}

	public HashMap intersect(Map map, Map other) {
		ErrorConstants.fileError(102, "intersectionOfMaps", "intersectionOfMaps", -1);
		return null;
	}

	public List duplicate(List list) {

		return duplicate(list, 0);
	}

	public List duplicate(List list, Object fromInd) {
		return duplicate(list, fromInd, Long.valueOf(list.size()));
	}

	public List duplicate(List list, Object fromInd, Object toInd) {
		try {
			// Indices are parsed from their string form, so Long 2 works but "2.0" fails. Any
			// parse or range failure is reported as indexOutOfBoundsExcep. The sublist is copied,
			// so the result does not depend on the source list.
			return new ArrayList(list.subList(Integer.valueOf(fromInd + ""), Integer.valueOf(toInd + "")));
		} catch (Exception e) {
			ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "indexOutOfException", -1);
		}
		return null;
	}

	public Map duplicate(Map map) {
		return duplicate(map, null);
	}

	public Map duplicate(Map map, Object fromInd) {
		return duplicate(map, fromInd, null);
	}

	/**
	 * The index arguments are not used. The result is a shallow HashMap copy, so the source's
	 * iteration order is not kept.
	 */
	public Map duplicate(Map map, Object fromInd, Object toInd) {
		logger.log(Level.SEVERE, "---stats for duplicate function on map------");
		return new HashMap(map);
	}

	/**
	 * Both sides are trimmed, so " a " equals "a".
	 */
	public boolean equals(String str, Object other) {
		return str.trim().equals(other.toString().trim());
	}

	/**
	 * No numeric coercion is done: Long 1 does not equal BigDecimal 1.
	 */
	public boolean equals(Long value, Object other) {
		return value.equals(other);
	}

	/**
	 * BigDecimal.equals compares scale too, so 1.0 does not equal 1.00.
	 */
	public boolean equals(BigDecimal value, Object other) {
		return value.equals(other);
	}

	public boolean equals(Date value, Object other) {
		return value.equals(other);
	}

	public boolean equals(Timestamp value, Object other) throws ParseException {
		return value.equals(other);
	}

	public boolean equals(Boolean value, Object other) {
		return value.equals(other);
	}

	/**
	 * The empty string throws, whitespace-only input returns true, and any other string returns
	 * false.
	 */
	public boolean isempty(String str) throws Exception {

		if (str.equals("")) {
			logger.log(Level.SEVERE, "-----isempty with empty string('')---");
			throw new Exception();
		} else if (str.trim().equals("")) {
			logger.log(Level.SEVERE, "-----isempty with only whitespaces('  ')---");
			return true;
		}
		return str.isEmpty();
	}

	public String concat(String str, String suffix) {
		return str.concat(suffix);
	}

	public boolean isValidObject(Object obj) {
		return !isNull(obj) && !isBlank(obj);
	}

	public boolean isvalidobject(String value) {
		return isValidObject(value);
	}

	public boolean isvalidobject(Long value) {
		return isValidObject(value);
	}

	public boolean isvalidobject(BigDecimal value) {
		return isValidObject(value);
	}

	public boolean isvalidobject(Date value) {
		return isValidObject(value);
	}

	public boolean isvalidobject(Timestamp value) {
		return isValidObject(value);
	}

	public boolean isvalidobject(Boolean value) {
		return isValidObject(value);
	}

	public boolean iseven(BigDecimal value) throws Throwable {
		return isEven(value);
	}

	public boolean iseven(Long value) throws Throwable {
		BigDecimal bd = BigDecimal.valueOf(value.longValue());
		return isEven(bd);
	}

	/**
	 * A value is even only when its remainder by 2 is exactly zero. 4.0 is even. 3.5 leaves 1.5,
	 * so isodd(3.5) is true. -3 leaves -1, so it is odd.
	 */
	private boolean isEven(BigDecimal value) throws Throwable {
		return value.remainder(divisor).compareTo(BigDecimal.ZERO) == 0;
	}

	public boolean isodd(BigDecimal value) throws Throwable {
		logger.log(Level.SEVERE, "::ISODD::FUNCTION::DECIMAL::");
		return !isEven(value);
	}

	public boolean isodd(Long value) throws Throwable {
		return !iseven(value);
	}

	public BigDecimal log10(BigDecimal value) {
		// The value goes through a double, so precision is limited to double. Zero or a negative
		// value gives an infinite or NaN result, and BigDecimal.valueOf then throws
		// NumberFormatException.
		return BigDecimal.valueOf(Math.log10(Double.valueOf(value + "")));
	}

	public BigDecimal log10(Long value) {
		return log10(BigDecimal.valueOf(value.longValue()));
	}

	/**
	 * Holidays are compared by calendar date in the JVM default time zone, so time of day is
	 * ignored. weekendListInt uses Calendar.DAY_OF_WEEK numbers, where Sunday is 1 and Saturday is
	 * 7.
	 */
	public boolean isWorkingDay(Calendar cal, List<Integer> weekendListInt, List<Date> holidaysList) {
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		List<LocalDate> containsList = new ArrayList<LocalDate>();
		LocalDate passedDate = new java.sql.Date(cal.getTimeInMillis()).toLocalDate();
		for (java.util.Date d : (List<java.util.Date>) holidaysList) {
			LocalDate sd = new java.sql.Date(d.getTime()).toLocalDate();
			if (sd.equals(passedDate)) {
				containsList.add(passedDate);
				break;
			}
		}
		boolean isWorkingDay = containsList.isEmpty() && !weekendListInt.contains(dayOfWeek);
		return isWorkingDay;
	}

}
