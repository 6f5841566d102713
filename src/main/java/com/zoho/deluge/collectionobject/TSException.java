package com.zoho.deluge.collectionobject;

/**
 * A syntax error met while reading the text form of a TSArrayList or TSHashMap.
 */
public class TSException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TSException(String message) {
		super(message);
	}
}
