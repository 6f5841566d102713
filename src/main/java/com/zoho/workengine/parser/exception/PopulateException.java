package com.zoho.workengine.parser.exception;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * A validation error: a message key (or a plain text), its arguments and the script line it was
 * found on. Unchecked, so that validation code throws it without declaring it.
 */
public class PopulateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	// The readable text of each key, with {0}, {1}... for the arguments
	private static final Properties MESSAGES = new Properties();

	static {
		try (InputStream in = PopulateException.class.getResourceAsStream("ValidationMessages.properties")) {
			if (in != null) {
				MESSAGES.load(in);
			}
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private String messageKey = null;
	private String[] args = null;
	private int lineNumber = -1;

	public PopulateException(String messageKey, int lineNumber) {
		this(messageKey, new String[0], lineNumber);
	}

	public PopulateException(String messageKey, String arg, int lineNumber) {
		this(messageKey, new String[] { arg }, lineNumber);
	}

	public PopulateException(String messageKey, String[] args, int lineNumber) {
		super(messageKey);
		this.messageKey = messageKey;
		this.args = args;
		this.lineNumber = lineNumber;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * The key's readable text (ValidationMessages.properties) with the arguments filled in; the
	 * line is getLineNumber(). A key without a text is already the text.
	 */
	@Override
	public String getMessage() {
		String text = MESSAGES.getProperty(messageKey);
		return text != null ? MessageFormat.format(text, (Object[]) args) : messageKey;
	}
}
