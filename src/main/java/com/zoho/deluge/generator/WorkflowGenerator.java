package com.zoho.deluge.generator;

import com.zoho.deluge.syntax.DelugeSyntaxes;
import com.zoho.deluge.util.ParserUtil;
import com.zoho.deluge.util.StatementInitiator;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.validate.WorkflowValidator;
import com.zoho.deluge.validate.statements.StatementValidator;
import com.zoho.workengine.parser.external.ClientInterface;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.SymbolTable;
import com.zoho.workengine.parser.symbolTable.WorkFlowSymbolTable;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;

/**
 * Writes a validated script back as text through the statement validators' templates, for the
 * current form's view (null outside a form). Forms and fields are written by their IDs, or by
 * their link names. Each statement is indented by its block depth, one tab per level.
 */
public class WorkflowGenerator {

	private SymbolTable symTable = null;
	private NView nview = null;
	private ClientInterface external = null;
	private FunctionEngine functionEngine = null;
	private ConnectionInterface connectionInterface = null;
	private DelugeSyntaxes template = new DelugeSyntaxes();
	private StatementInitiator initiator = null;
	private WorkFlowSymbolTable wfSymTable = null;
	private boolean byName = false;

	public WorkflowGenerator(SymbolTable symTable, NView nview, ClientInterface external, FunctionEngine functionEngine, ConnectionInterface connectionInterface) {
		this.symTable = symTable;
		this.nview = nview;
		this.external = external;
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

	/**
	 * The script, validated by the validator into the caller's table, written with IDs.
	 */
	public String generateWorkflow(WorkflowValidator validator, String script, WorkFlowSymbolTable wfSymTable) throws Exception {
		return generate(validator, script, wfSymTable, false);
	}

	/**
	 * The script, validated by the validator into the caller's table, written with link names.
	 */
	public String generateWorkflowByName(WorkflowValidator validator, String script, WorkFlowSymbolTable wfSymTable) throws Exception {
		return generate(validator, script, wfSymTable, true);
	}

	private String generate(WorkflowValidator validator, String script, WorkFlowSymbolTable wfSymTable, boolean byName) throws Exception {
		CommonTree statementsTree = validateWorkflow(validator, script, wfSymTable);
		this.wfSymTable = wfSymTable;
		this.byName = byName;
		this.initiator = StatementInitiator.getInstance(symTable);
		return generateStatements(statementsTree, "");
	}

	/**
	 * Generation reads the tree as validation leaves it, so the parsed tree itself is validated.
	 */
	static CommonTree validateWorkflow(WorkflowValidator validator, String script, WorkFlowSymbolTable wfSymTable) throws Exception {
		CommonTree statementsTree = ParserUtil.parseWorkflow(script);
		validator.validateWorkflow(statementsTree, wfSymTable);
		return statementsTree;
	}

	public String generateStatements(CommonTree statementsTree, String tabSpace) {
		StringBuilder statementsText = new StringBuilder();
		for (int stmtInd = 0; statementsTree != null && stmtInd < statementsTree.getChildCount(); stmtInd++) {
			statementsText.append(generateStatement((CommonTree) statementsTree.getChild(stmtInd), tabSpace));
		}
		return statementsText.toString();
	}

	/**
	 * A statement whose text is its expression's (insert, invokeurl, invokeintegration) is put on
	 * its own line and ended here.
	 */
	public String generateStatement(CommonTree statementTree, String tabSpace) {
		StatementValidator validator = null;
		if (byName) {
			validator = initiator.getStatementTemplateInstanceByName(this, statementTree, template, wfSymTable, external);
		} else {
			validator = initiator.getStatementTemplateInstance(this, statementTree, template, wfSymTable, external);
		}
		String statementText = validator.getSyntax(statementTree, tabSpace);
		if (!statementText.endsWith("\n")) {
			HashMap<String, Object> statementDet = new HashMap<String, Object>();
			statementDet.put("<ADDITIONAL_SPACE>", tabSpace);
			statementDet.put("<VALUE>", statementText);
			statementText = template.getSyntaxDef(template.getExpressionStatementSyntax(), statementDet);
		}
		return statementText;
	}
}
