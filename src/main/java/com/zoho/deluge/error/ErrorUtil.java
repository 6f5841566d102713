package com.zoho.deluge.error;

import com.zoho.deluge.execute.ExecutionReferencer;

import org.antlr.runtime.tree.CommonTree;

/**
 * Files errors that are already built, and checks the task limits of a run.
 */
public class ErrorUtil {

	public static void fileError(ExecutionException ex) {
		throw ex;
	}

	/**
	 * Checks the count of the given task type (a LimitationConstants id) against its limit and
	 * throws when the limit is exceeded.
	 */
	public static void throwLimitError(ExecutionReferencer referencer, int taskType, int count, String warnKey, CommonTree tree) {
		throw new UnsupportedOperationException("[run]");
	}
}
