package com.zoho.deluge.error;

import com.zoho.deluge.collectionobject.TSHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

/**
 * A runtime error of a script: an error code, a cause key and a message key with their arguments,
 * the script line (-1 while unset) and an optional root exception that carries it further.
 */
public class ExecutionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	// The readable text of each message key, with {0}, {1}... for the arguments
	private static final Properties MESSAGES = new Properties();

	static {
		try (InputStream in = ExecutionException.class.getResourceAsStream("ExecutionMessages.properties")) {
			if (in != null) {
				MESSAGES.load(in);
			}
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private int errorCode;
	private String cause = null;
	private String[] causeArgs = null;
	private String messageKey = null;
	private String[] messageArgs = null;
	private int line = -1;
	private ExecutionException rootExcep = null;

	private ExecutionException(int errorCode, String cause, String[] causeArgs, String messageKey, String[] messageArgs, int line) {
		super(messageKey);
		this.errorCode = errorCode;
		this.cause = cause;
		this.causeArgs = causeArgs;
		this.messageKey = messageKey;
		this.messageArgs = messageArgs;
		this.line = line;
	}

	public static ExecutionException getInstance(int errorCode, String cause, String messageKey, int line) {
		return new ExecutionException(errorCode, cause, null, messageKey, null, line);
	}

	public static ExecutionException getInstance(int errorCode, String cause, String messageKey, String[] messageArgs, int line) {
		return new ExecutionException(errorCode, cause, null, messageKey, messageArgs, line);
	}

	public static ExecutionException getInstance(int errorCode, String cause, String[] causeArgs, String messageKey, String[] messageArgs, int line) {
		return new ExecutionException(errorCode, cause, causeArgs, messageKey, messageArgs, line);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public ExecutionException getRootExcep() {
		return rootExcep;
	}

	public void setRootExcep(ExecutionException rootExcep) {
		this.rootExcep = rootExcep;
	}

	/**
	 * The key's readable text (ExecutionMessages.properties) with the arguments filled in; a key
	 * without a text is followed by its arguments, for example "someKey [Text, Number]".
	 */
	@Override
	public String getMessage() {
		String text = messageKey != null ? MESSAGES.getProperty(messageKey) : null;
		if (text != null) {
			return MessageFormat.format(text, (Object[]) messageArgs);
		}
		if (messageArgs == null || messageArgs.length == 0) {
			return messageKey;
		}
		return messageKey + " " + Arrays.toString(messageArgs);
	}

	/**
	 * The value a catch variable holds when the client asks for a map: the line and the message.
	 */
	public Map getExceptionMap() {
		TSHashMap exceptionMap = new TSHashMap();
		exceptionMap.put("lineNo", line);
		exceptionMap.put("message", getMessage());
		return exceptionMap;
	}
}
