package com.zoho.deluge.collectionobject;

import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A list read from and written as bracketed text. currentDepth holds the nesting level while
 * printing, for the limit in TSUtil.
 */
public class TSArrayList extends ArrayList {
	public static final String SPECIAL_CHARACTERS = ",]\"[;";

	private boolean isCollection = false;
	public int currentDepth = 0;

	/**
	 * Construct an empty JSONArray.
	 */
	public TSArrayList() {
	}

	/**
	 * Construct a JSONArray from a Collection.
	 *
	 * @param listValue
	 *            A Collection.
	 */
	public TSArrayList(List listValue) {
		super(listValue);
	}

	/**
	 * Construct a TSArrayList from a source JSON text string. This is the most
	 * commonly used JSONArray constructor.
	 *
	 * @param listString
	 *            A string beginning with <code>[</code>&nbsp;<small>(left
	 *            bracket)</small> and ending with <code>]</code>
	 *            &nbsp;<small>(right bracket)</small>.
	 * @exception TSException
	 *                If there is a syntax error.
	 */
	public TSArrayList(String listString) throws Exception {
		this(TSTokener.getInstance(listString));
	}

	public void setIsCollection() {
		this.isCollection = true;
	}

	public boolean isCollection() {
		return isCollection;
	}

	/**
	 * Construct a TSArrayList from a JSONTokener.
	 *
	 * @param listTokener
	 *            A JSONTokener
	 * @exception TSException
	 *                If there is a syntax error.
	 */
	public TSArrayList(TSTokener listTokener) throws Exception {
		this();
		if (listTokener.nextClean() != '[') {
			throw new TSException("A JSONArray text must start with '['");
		}
		// "[]" gives an empty list.
		if (listTokener.nextClean() != ']') {
			listTokener.back();
			for (;;) {
				// A comma where a value is expected stores an empty string, so "[,a]" gives ["",
				// "a"].
				if (listTokener.nextClean() == ',') {
					listTokener.back();
					this.add("");
				} else {
					listTokener.back();
					this.add(listTokener.nextValue(SPECIAL_CHARACTERS));
				}
				switch (listTokener.nextClean()) {
					case ',':
						// A trailing comma adds an empty string, so "[a,]" gives ["a", ""].
						if (listTokener.nextClean() == ']') {
							this.add("");
							return;
						}
						listTokener.back();
						break;
					case ']':
						return;
					default:
						throw new TSException("Expecting ',' or ']' at " + listTokener.getIndex());
				}
			}
		}
	}

	/**
	 * Make a JSON text of this JSONArray. For compactness, no unnecessary
	 * whitespace is added. If it is not possible to produce a syntactically
	 * correct JSON text then null will be returned instead. This could occur if
	 * the array contains an invalid number.
	 *
	 * @return a printable, displayable, transmittable representation of the
	 *         array.
	 */
	@Override
	public String toString() {
		return this.toString(null, null, null, null, true, null);
	}

	public String toString(String separator) {
		return this.toString(separator, null, null, null, true, null);
	}

	public String toString(String separator, String dateFormate, String fromTimeZone, String toTimeZone, boolean withQoute, DatatypeFactory datatypeFactory) {

		// A null or empty separator falls back to a comma.
		if (separator == null || separator.equals("")) {
			separator = ",";
		}
		try {
			int len = size();
			StringBuilder sb = new StringBuilder();
			sb.append('[');
			for (int i = 0; i < len; i += 1) {
				if (i > 0) {
					sb.append(separator);
				}
				// Only a list holding itself directly is caught here. Longer cycles are stopped by
				// the depth limit in TSUtil.
				if (this == this.get(i)) {
					throw ExecutionException.getInstance(125, "nestedMapListExp", "nestedListError", -1);
				}
				// The child's depth becomes this list's depth plus one while it prints, then is
				// reset to 0.
				TSUtil.addCurrentDepth(this,this.get(i));
				sb.append(TSTokener.valueToString(this.get(i), dateFormate, fromTimeZone, toTimeZone, withQoute, datatypeFactory));
				TSUtil.resetCurrentDepth(this.get(i));
			}
			sb.append(']');
			return sb.toString();
		} catch (ExecutionException e) {
			throw e;
		} catch (Exception ex) {
			return null;
		}
	}

	public static TSArrayList getInstance(List listValue) {
		// An existing TSArrayList is returned as the same object, not a copy.
		return (listValue instanceof TSArrayList) ? (TSArrayList) listValue : new TSArrayList(listValue);
	}

	public static TSArrayList getInstance(String s) throws Exception {
		return new TSArrayList(s);
	}
}
