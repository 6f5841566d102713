/*
 * Maps the STRING datatype name to String, accepts a cast from any class, and provides a static
 * decoder for backslash escapes in text.
 */
package com.zoho.deluge.v2.core.datatype.primitive;

import com.zoho.deluge.v2.core.datatype.DelugeDatatype;
import com.zoho.deluge.v2.exceptions.messages.DataTypeException;

public class DelugeTextDatatype implements DelugeDatatype<String> {

	@Override
	public String getObject(String objectString) {
		// No literal support required for now
		return null;
	}

	@Override
	public boolean hasTypecaster(Class<? extends Object> fromClass) {
		return true;
	}

	@Override
	public String typecast(Object value) {
		return null;
	}

	@Override
	public String getDatatypeName() {
		return "STRING";
	}

	@Override
	public Class<String> getDatatypeClass() {
		return String.class;
	}

	/**
	 * Copies s one character at a time and replaces each backslash escape with the character it
	 * names; strict mode throws DataTypeException on an unknown or malformed escape, while lenient
	 * mode keeps the backslash and the text after it.
	 */
	public static String replaceEscapeChars(String s, boolean isStrict) {
		StringBuilder stringBuilder = new StringBuilder();
		final int len = s.length();
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			if (ch != '\\') {
				stringBuilder.append(ch);
				continue;
			}
			// A final lone backslash is kept in lenient mode. In strict mode charAt then throws
			// StringIndexOutOfBoundsException, which is not caught here.
			i++;
			if (i == len && !isStrict) {
				stringBuilder.append('\\');
				break;
			}
			char nextChar = s.charAt(i);

			switch (nextChar) {
			case 'n':
				stringBuilder.append('\n');
				break;
			case 'r':
				stringBuilder.append('\r');
				break;
			case 't':
				stringBuilder.append('\t');
				break;
			case 'b':
				stringBuilder.append('\b');
				break;
			case 'f':
				stringBuilder.append('\f');
				break;
			case '\'':
				stringBuilder.append('\'');
				break;
			case '"':
				stringBuilder.append('\"');
				break;
			case '\\':
				stringBuilder.append('\\');
				break;
			case 'u':
				// Four hex digits must follow the u; if fewer characters are left, the escape is
				// malformed.
				if (s.length() < i + 5) {
					if (isStrict) {
						throw new DataTypeException(DataTypeException.DataTypeExceptionMessages.INVALID_UNICODE_CHARACTER, null, -1);
					}
					stringBuilder.append('\\');
					stringBuilder.append('u');
					break;
				}
				try {
					int unicodeValue = Integer.parseInt(s.substring(i + 1, i + 5), 16);
					// A zero value keeps the two characters backslash and u, and i is not
					// advanced, so the four digits are then copied as plain text.
					if (unicodeValue == 0) {
						stringBuilder.append('\\');
						stringBuilder.append('u');
						break;
					}
					stringBuilder.append((char) unicodeValue);
					// Skips the four hex digits already read, so backslash u0041 yields A and
					// scanning resumes after the last digit.
					i += 4;
					break;
				} catch (Exception e) {
					if (isStrict) {
						throw new DataTypeException(DataTypeException.DataTypeExceptionMessages.INVALID_UNICODE_CHARACTER, null, -1);
					}
					stringBuilder.append('\\');
					stringBuilder.append('u');
					break;
				}

			// Lenient mode keeps the pair unchanged, so backslash q stays as backslash q.
			default:
				if (isStrict) {
					throw new DataTypeException(DataTypeException.DataTypeExceptionMessages.INVALID_ESCAPE_SEQUENSE, null, -1);
				}
				stringBuilder.append("\\" + nextChar);
				
			}
		}
		return stringBuilder.toString();

	}

}
