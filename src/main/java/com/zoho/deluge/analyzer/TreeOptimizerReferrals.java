package com.zoho.deluge.analyzer;

import com.zoho.deluge.livedata.WorkflowResult;
import com.zoho.deluge.statements.DelugeStatement;

import java.util.HashMap;

/**
 * State shared by the statement analyzers while one tree is analyzed: the variable stack and the
 * record loops whose queries may turn out not to be needed.
 */
public class TreeOptimizerReferrals {

	private WorkflowResult workflowStack = null;
	private HashMap<String, DelugeStatement> dummyQueryStatements = new HashMap<String, DelugeStatement>();

	public TreeOptimizerReferrals(WorkflowResult workflowStack) {
		this.workflowStack = workflowStack;
	}

	public WorkflowResult getWorkflowStack() {
		return workflowStack;
	}

	/**
	 * A copy, so entries can be removed while the caller walks it.
	 */
	public HashMap<String, DelugeStatement> getDummyQueryStatements() {
		return new HashMap<String, DelugeStatement>(dummyQueryStatements);
	}

	public void removeDummyQueryStatement(String variableName) {
		dummyQueryStatements.remove(variableName);
	}
}
