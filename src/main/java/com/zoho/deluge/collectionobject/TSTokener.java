package com.zoho.deluge.collectionobject;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Reads the text form of lists and maps one character or one value at a time, and renders values
 * back to text. The end of the input reads as the character 0.
 */
public class TSTokener {

	private static final Pattern INTEGER = Pattern.compile("-?(0|[1-9][0-9]*)");
	private static final Pattern DECIMAL = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");

	private final String source;
	private int index = 0;

	private TSTokener(String source) {
		this.source = source;
	}

	public static TSTokener getInstance(String source) {
		if (source == null) {
			throw new TSException("Null text");
		}
		return new TSTokener(source);
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Steps back one character, so the character last read is read again.
	 */
	public void back() {
		if (index > 0) {
			index--;
		}
	}

	private char next() {
		char c = index < source.length() ? source.charAt(index) : 0;
		index++;
		return c;
	}

	/**
	 * The next character that is not whitespace, or 0 at the end of the input.
	 */
	public char nextClean() {
		for (;;) {
			char c = next();
			if (c == 0 || c > ' ') {
				return c;
			}
		}
	}

	/**
	 * Reads one value: a double-quoted string, a nested list or map, or else the trimmed text up to
	 * the next of the given special characters or the end of the input. Unquoted text that reads
	 * as a number, true, false or null gives that value.
	 */
	public Object nextValue(String specialChars) throws Exception {
		char c = nextClean();
		switch (c) {
			case '"':
				return nextString(c);
			case '[':
				back();
				return new TSArrayList(this);
			case '{':
				back();
				return new TSHashMap(this);
			default:
				break;
		}
		StringBuilder sb = new StringBuilder();
		while (c != 0 && specialChars.indexOf(c) < 0) {
			sb.append(c);
			c = next();
		}
		back();
		return stringToValue(sb.toString().trim());
	}

	/**
	 * Whole numbers give Long (BigDecimal past the Long range), other numbers BigDecimal. Numbers
	 * with leading zeros stay text.
	 */
	private static Object stringToValue(String text) {
		if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
			return Boolean.valueOf(text);
		}
		if (text.equalsIgnoreCase("null")) {
			return null;
		}
		if (INTEGER.matcher(text).matches()) {
			try {
				return Long.valueOf(text);
			} catch (NumberFormatException ex) {
				return new BigDecimal(text);
			}
		}
		if (DECIMAL.matcher(text).matches()) {
			return new BigDecimal(text);
		}
		return text;
	}

	/**
	 * Reads up to the closing quote. Backslash escapes are resolved; an unknown escape is kept as
	 * written.
	 */
	private String nextString(char quote) {
		StringBuilder sb = new StringBuilder();
		for (;;) {
			char c = next();
			if (c == 0 && index > source.length()) {
				throw new TSException("Unterminated string at " + index);
			}
			if (c == quote) {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = next();
			switch (c) {
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case '"':
				case '\\':
				case '/':
					sb.append(c);
					break;
				case 'u':
					if (index + 4 <= source.length()) {
						try {
							sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
							index += 4;
							break;
						} catch (NumberFormatException ex) {
							// kept as written below
						}
					}
					sb.append("\\u");
					break;
				case 0:
					throw new TSException("Unterminated string at " + index);
				default:
					sb.append('\\').append(c);
			}
		}
	}

	/**
	 * Renders one element or key. Lists and maps print their own text form; dates use the given
	 * format when there is one; strings are quoted and escaped when withQuote is set; any other
	 * value goes through the STRING cast.
	 */
	public static String valueToString(Object value, String dateFormat, String fromTimeZone, String toTimeZone, boolean withQuote, DatatypeFactory datatypeFactory) throws Exception {
		if (value == null) {
			return "null";
		}
		if (value instanceof List) {
			return TSArrayList.getInstance((List) value).toString(null, dateFormat, fromTimeZone, toTimeZone, withQuote, datatypeFactory);
		}
		if (value instanceof Map) {
			return TSHashMap.getInstance((Map) value).toString(dateFormat, fromTimeZone, toTimeZone, withQuote, datatypeFactory);
		}
		if (value instanceof String) {
			return withQuote ? quote((String) value) : (String) value;
		}
		if (DataTypes.isTime(value) && dateFormat == null) {
			return value.toString();
		}
		return String.valueOf(DataTypes.typeCast(value, DataTypes.DelugeType.STRING, dateFormat, fromTimeZone, toTimeZone, withQuote, datatypeFactory));
	}

	private static String quote(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '"':
				case '\\':
					sb.append('\\').append(c);
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				default:
					if (c < ' ') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		sb.append('"');
		return sb.toString();
	}
}
