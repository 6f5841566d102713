package com.zoho.deluge.util;

import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;

/**
 * What each workflow type allows a script to do.
 *
 * The workflow type is the number the host sets on the script's WorkFlowSymbolTable. Below zero:
 * a script of no form (a function, a page, a custom action), where input names the script's own
 * variables. From 1 the actions of a form:
 * on add - 1 on load, 2 on validate, 3 on success, 4 on user input;
 * on edit - 11 on load, 12 on validate (old holds the stored values), 13 on success, 14 on user
 * input;
 * on delete - 15 on validate, 16 on success (the record's sub-form rows are gone);
 * sub-form - 17 on add row, 18 on delete row, 19 on user input in a row;
 * 25 a formula field.
 */
public class RestrictionUtil {

	public static boolean isCustomWorkflow(int workflowType) {
		return workflowType < 0;
	}

	/**
	 * Actions run while the form is open in the browser: on load, on user input and the sub-form
	 * actions.
	 */
	public static boolean isClientAction(int workflowType) {
		return workflowType == 1 || workflowType == 4 || workflowType == 11 || workflowType == 14 || isSubFormAction(workflowType);
	}

	public static boolean isSubFormAction(int workflowType) {
		return workflowType >= 17 && workflowType <= 19;
	}

	public static boolean isDeleteAction(int workflowType) {
		return workflowType == 15 || workflowType == 16;
	}

	/**
	 * On success, after the record is stored.
	 */
	public static boolean isCommitAction(int workflowType) {
		return workflowType == 3 || workflowType == 13;
	}

	/**
	 * On validate, before the record is stored.
	 */
	public static boolean isSubmitAction(int workflowType) {
		return workflowType == 2 || workflowType == 12;
	}

	/**
	 * Whether the field of the form may not be updated by a script: an auto number, a formula or a
	 * signature (component type 36) field.
	 */
	public static boolean updateFieldRestrictions(String fieldName, NView nView) {
		if (nView == null || !nView.hasNViewComp(fieldName)) {
			return false;
		}
		NViewComponent component = nView.getNViewCompDetail(fieldName);
		return component.isAutoNumberComponent() || component.isScriptComponent() || component.getComponentType() == 36;
	}
}
