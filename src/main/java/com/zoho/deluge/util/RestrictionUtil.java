package com.zoho.deluge.util;

import com.zoho.workengine.parser.symbolTable.NView;

/**
 * What each workflow type allows a script to do.
 */
public class RestrictionUtil {

	public static boolean isCustomWorkflow(int workflowType) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isClientAction(int workflowType) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isSubFormAction(int workflowType) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isDeleteAction(int workflowType) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isCommitAction(int workflowType) {
		throw new UnsupportedOperationException("[validate]");
	}

	public static boolean isSubmitAction(int workflowType) {
		throw new UnsupportedOperationException("[validate]");
	}

	/**
	 * Whether the field of the form may not be updated by a script.
	 */
	public static boolean updateFieldRestrictions(String fieldName, NView nView) {
		throw new UnsupportedOperationException("[validate]");
	}
}
