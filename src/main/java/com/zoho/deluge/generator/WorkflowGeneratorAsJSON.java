package com.zoho.deluge.generator;

import com.zoho.deluge.syntax.DelugeSyntaxes;
import com.zoho.deluge.util.StatementInitiator;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.datatype.DatatypeFactoryImpl;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;
import com.zoho.deluge.validate.WorkflowValidator;
import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.deluge.validate.statements.StatementValidator;
import com.zoho.workengine.parser.external.ClientInterface;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.SymbolTable;
import com.zoho.workengine.parser.symbolTable.WorkFlowSymbolTable;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a validated script as JSON, one object per statement, for the current form's view (null
 * outside a form). Forms and fields are named by their link names.
 */
public class WorkflowGeneratorAsJSON {

	private SymbolTable symTable = null;
	private NView nview = null;
	private ClientInterface external = null;
	private FunctionEngine functionEngine = null;
	private WebhookEngine webhookEngine = null;
	private ConnectionInterface connectionInterface = null;
	private DelugeSyntaxes template = new DelugeSyntaxes();
	private DatatypeFactory datatypeFactory = new DatatypeFactoryImpl();
	private StatementInitiator initiator = null;
	private WorkFlowSymbolTable wfSymTable = null;

	public WorkflowGeneratorAsJSON(SymbolTable symTable, NView nview, ClientInterface external, FunctionEngine functionEngine, WebhookEngine webhookEngine, ConnectionInterface connectionInterface) {
		this.symTable = symTable;
		this.nview = nview;
		this.external = external;
		this.functionEngine = functionEngine;
		this.webhookEngine = webhookEngine;
		this.connectionInterface = connectionInterface;
	}

	public NView getNView() {
		return nview;
	}

	/**
	 * The script, validated by the validator into the caller's table, as its statements' JSON.
	 */
	public JSONArray generateWorkflowJSON(WorkflowValidator validator, String script, WorkFlowSymbolTable wfSymTable) throws Exception {
		CommonTree statementsTree = WorkflowGenerator.validateWorkflow(validator, script, wfSymTable);
		this.wfSymTable = wfSymTable;
		this.initiator = StatementInitiator.getInstance(symTable);
		return getJSONArray(statementsTree, "");
	}

	public JSONArray getJSONArray(CommonTree statementsTree, String tabSpace) throws JSONException {
		JSONArray statements = new JSONArray();
		for (int stmtInd = 0; statementsTree != null && stmtInd < statementsTree.getChildCount(); stmtInd++) {
			statements.put(getJSON((CommonTree) statementsTree.getChild(stmtInd), tabSpace));
		}
		return statements;
	}

	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		StatementValidator validator = initiator.getStatementJSONInstance(this, statementTree, wfSymTable, template, external);
		// Calls are written and typed through the function engine, which the JSON dependencies
		// leave unset, as they leave the datatypes it checks arguments with and the webhook engine
		// that types an invokeintegration
		DelugeReferencer referencer = initiator.getDelugeReferencer();
		referencer.setFunctionEngine(functionEngine);
		referencer.setWebhookEngine(webhookEngine);
		referencer.setConnectionInterface(connectionInterface);
		referencer.setDatatypeFactory(datatypeFactory);
		return validator.getJSON(statementTree, tabSpace);
	}
}
