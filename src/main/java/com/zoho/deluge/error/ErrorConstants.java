package com.zoho.deluge.error;

/**
 * Files a runtime error: builds the ExecutionException from its code, keys and line and throws
 * it, so a caller never continues past the call.
 */
public class ErrorConstants {

	public static void fileError(int errorCode, String cause, String messageKey, int line) {
		throw ExecutionException.getInstance(errorCode, cause, messageKey, line);
	}

	public static void fileError(int errorCode, String cause, String messageKey, String[] messageArgs, int line) {
		throw ExecutionException.getInstance(errorCode, cause, messageKey, messageArgs, line);
	}
}
