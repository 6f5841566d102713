package com.zoho.deluge.generator;

import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.workengine.parser.symbolTable.NView;

/**
 * Writes a validated script back as text through the statement validators' templates, for the
 * current form's view (null outside a form).
 */
public class WorkflowGenerator {

	private NView nview = null;
	private FunctionEngine functionEngine = null;
	private ConnectionInterface connectionInterface = null;

	public WorkflowGenerator(NView nview, FunctionEngine functionEngine, ConnectionInterface connectionInterface) {
		this.nview = nview;
		this.functionEngine = functionEngine;
		this.connectionInterface = connectionInterface;
	}

	public NView getNView() {
		return nview;
	}

	public FunctionEngine getFunctionEngine() {
		return functionEngine;
	}

	public ConnectionInterface getConnectionInterface() {
		return connectionInterface;
	}
}
