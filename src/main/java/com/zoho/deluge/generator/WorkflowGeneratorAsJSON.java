package com.zoho.deluge.generator;

import com.zoho.workengine.parser.symbolTable.NView;

/**
 * Writes a validated script as JSON, one object per statement, for the current form's view (null
 * outside a form).
 */
public class WorkflowGeneratorAsJSON {

	private NView nview = null;

	public WorkflowGeneratorAsJSON(NView nview) {
		this.nview = nview;
	}

	public NView getNView() {
		return nview;
	}
}
