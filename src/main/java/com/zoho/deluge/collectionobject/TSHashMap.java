package com.zoho.deluge.collectionobject;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Insertion order is kept when parsing and printing. When valueDataType is set, tsGet, tsPut and
 * toString cast through it.
 */
public class TSHashMap extends LinkedHashMap {

	private static final Logger LOGGER = Logger.getLogger(TSHashMap.class.getName());

	public static final String SPECIAL_CHARACTERS = ",:}\"{;=";

	private DataTypes.DelugeType valueDataType = null;
	public int currentDepth = 0;

	/**
	 * Construct an empty HashMap.
	 */
	public TSHashMap() {
	}

	/**
	 * Construct a hashMap from a Map.
	 *
	 * @param mapValue A map instance.
	 */
	public TSHashMap(Map mapValue) {
		super(mapValue);
		// The value type is carried over only from another TSHashMap.
		if (mapValue instanceof TSHashMap) {
			this.valueDataType = ((TSHashMap) mapValue).getValueDataType();
		}
	}

	/**
	 * Construct a TSHashMap from a source Map text string.
	 *
	 * @param mapString A string beginning with <code>{</code>&nbsp;<small></small>
	 *                  &nbsp;<small>(left brace)</small> and ending with
	 *                  <code>}</code> &nbsp;<small>(right brace)</small>.
	 * @throws TSException If there is a syntax error.
	 */
	public TSHashMap(String mapString) throws Exception {
		this(TSTokener.getInstance(mapString));
	}

	public TSHashMap(String mapString, boolean strict) throws Exception {
		this(TSTokener.getInstance(mapString), strict);
	}

	public TSHashMap(TSTokener mapTokener) throws Exception {
		this(mapTokener, false);
	}

	/**
	 * Keys and values are both read with nextValue. ':' or '=' ends a key, and ',' or ';'
	 * separates pairs. In strict mode nothing may follow the closing brace: "{a:1} x" fails strict
	 * but parses otherwise. A repeated key overwrites the earlier value and keeps its first
	 * position.
	 */
	public TSHashMap(TSTokener mapTokener, boolean strict) throws Exception {
		this();
		char c;
		if (mapTokener.nextClean() != '{') {
			throw new TSException("A JSONObject text must begin with '{'");
		}
		for (;;) {
			c = mapTokener.nextClean();
			switch (c) {
				// A 0 char means input ended before the closing brace.
				case 0:
					throw new TSException("A JSONObject text must end with '}'");
				case '}':
					if (strict) {
						if ((c = mapTokener.nextClean()) == 0) {
							return;
						} else {
							throw new TSException("Invalid JSON");
						}
					}
					return;
				default:
					mapTokener.back();
					Object key = mapTokener.nextValue(SPECIAL_CHARACTERS);

					// The key should be a string followed by colon.
					c = mapTokener.nextClean();
					if (c != ':' && c != '=') {
						throw new TSException("Expected a ':' after a key");
					}
					this.put(key, mapTokener.nextValue(SPECIAL_CHARACTERS));

					// Pairs are separated by commas. The next non-whitespace
					// character should be either a ',' or a '}'.

					switch (mapTokener.nextClean()) {
						case ',':
						case ';':
							// A trailing separator such as "{a:1,}" ends the parse here, without
							// the strict end-of-input check.
							if (mapTokener.nextClean() == '}') {
								return;
							}
							mapTokener.back();
							break;
						case '}':
							if (strict) {
								if ((c = mapTokener.nextClean()) == 0) {
									return;
								} else {
									throw new TSException("Invalid JSON");
								}
							}
							return;
						default:
							throw new TSException("Expected a ',' or '}'");
					}
			}
		}
	}

	public TSHashMap(Map value, DataTypes.DelugeType valueDataType, String dateFormat, DatatypeFactory datatypeFactory) {
		// Set before tsPutAll so that each entry goes through the typed tsPut path.
		this.valueDataType = valueDataType;
		tsPutAll(value, dateFormat, datatypeFactory);
	}

	public void setValueDataType(DataTypes.DelugeType valueDataType) {
		this.valueDataType = valueDataType;
	}

	public DataTypes.DelugeType getValueDataType() {
		return valueDataType;
	}

	/**
	 * Make a JSON text of this TSHashMap. For compactness, no unnecessary whitespace is added.
	 *
	 * @return a printable, displayable, transmittable representation of the object, beginning with <code>{</code>&nbsp;<small></small>&nbsp;<small>(
	 *     left brace)</small> and ending with <code>}</code>&nbsp;<small></small>
	 *     &nbsp;<small>(right brace)</small>.
	 */
	@Override
	public String toString() {
		return this.toString(null, null, null, true, null);
	}

	public String toString(String dateFormate, String fromTimeZone, String toTimeZone, boolean withQoute, DatatypeFactory datatypeFactory) {
		try {
			if (valueDataType == null) {
				StringBuilder sb = new StringBuilder();
				sb.append('{');
				boolean notfirst = false;
				for (Object eachKey : this.keySet()) {
					if (notfirst) {
						sb.append(',');
					}
					//* ----------------------------------Handling Nested collection Starts----------------------------------*/
					//* Always check the nested collection by comparing the current whom to call toString(Function) is equal to get (key or value) comparison
					if (!(this == eachKey || this == this.get(eachKey))) {
						TSUtil.addCurrentDepth(this, eachKey);
						String key = TSTokener.valueToString(eachKey, dateFormate, fromTimeZone, toTimeZone, withQoute, datatypeFactory);
						TSUtil.resetCurrentDepth(eachKey);

						sb.append(key);
						sb.append(':');
						TSUtil.addCurrentDepth(this, this.get(eachKey));
						String value = TSTokener.valueToString(this.get(eachKey), dateFormate, fromTimeZone, toTimeZone, withQoute, datatypeFactory);
						TSUtil.resetCurrentDepth(this.get(eachKey));
						sb.append(value);
						notfirst = true;
					}
					//* ----------------------------------Handling Nested collection Ends----------------------------------*/
					else {
						throw ExecutionException.getInstance(125, "nestedMapListExp", "nestedMapError", -1);
					}
				}
				sb.append('}');
				return sb.toString();
			} else {
				// Values are cast to valueDataType, as tsGet returns them, and nulls are copied as they
				// are. The copy has no value type, so its toString takes the untyped branch above.
				TSHashMap returnMap = new TSHashMap();
				for (Object key : this.keySet()) {
					if (this.get(key) != null) {
						returnMap.put(key, DataTypes.typeCast(this.get(key), valueDataType, dateFormate, null, null, true, datatypeFactory));
					} else {
						returnMap.put(key, this.get(key));
					}
				}
				return returnMap.toString();
			}
		} catch (ExecutionException e) {
			throw e;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error while converting mapt to String", ex);
			return null;
		}
	}

	public static TSHashMap getInstance(Map mapValue) {
		// An existing TSHashMap is returned as the same object, not a copy.
		return (mapValue instanceof TSHashMap) ? (TSHashMap) mapValue : new TSHashMap(mapValue);
	}

	public static TSHashMap getInstance(String s) throws Exception {
		return new TSHashMap(s);
	}

	public static TSHashMap getInstance(String s, boolean strict) throws Exception {
		return new TSHashMap(s, strict);
	}

	public Object tsGet(Object key, String userFormat, DatatypeFactory datatypeFactory) {
		// An untyped map or a null value is returned as stored. A failed cast yields null.
		if (valueDataType == null || get(key) == null) {
			return get(key);
		}
		try {
			return DataTypes.typeCast(get(key), valueDataType, userFormat, null, null, true, datatypeFactory);
		} catch (ClassCastException | ParseException e) {
			return null;
		}
	}

	public Object tsPut(Object key, Object value, String userFormat, DatatypeFactory datatypeFactory) {
		if (valueDataType == null) {
			return put(key, value);
		}
		// Map keys and values are rebuilt as STRING-typed TSHashMaps.
		if (key instanceof Map) {
			key = new TSHashMap((Map) key, DataTypes.DelugeType.STRING, userFormat, datatypeFactory);
		}
		if (value instanceof Map) {
			value = new TSHashMap((Map) value, DataTypes.DelugeType.STRING, userFormat, datatypeFactory);
		}
		// The value, not the key, is cast to valueDataType. On a cast failure the original value is
		// stored and the failure is logged.
		try {
			value = DataTypes.typeCast(value, valueDataType, userFormat, null, null, true, datatypeFactory);
		} catch (ClassCastException | ParseException e) {
			LOGGER.log(Level.INFO, e.getMessage());
		}
		return put(key, value);
	}

	public void tsPutAll(Map map, String userFormat, DatatypeFactory datatypeFactory) {
		// The untyped map copies entries directly. A typed map ignores a null argument.
		if (valueDataType == null) {
			putAll(map);
		} else {
			if (map != null) {
				for (Object key : map.keySet()) {
					tsPut(key, map.get(key), userFormat, datatypeFactory);
				}
			}
		}
	}
}
