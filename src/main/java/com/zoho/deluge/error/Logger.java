package com.zoho.deluge.error;

/**
 * One entry of a script's info output: the message and its type (2 for an info line).
 */
public class Logger {

	private Object message = null;
	private int type;

	private Logger(Object message, int type) {
		this.message = message;
		this.type = type;
	}

	public static Logger getInstance(Object message, int type) {
		return new Logger(message, type);
	}

	public Object getMessage() {
		return message;
	}

	public int getType() {
		return type;
	}
}
