package com.zoho.deluge.validate;

import com.zoho.deluge.util.ParserUtil;
import com.zoho.deluge.util.StatementInitiator;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;
import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.deluge.validate.statements.StatementValidator;
import com.zoho.deluge.validate.statements.StatementValidatorImpl;
import com.zoho.workengine.parser.external.ClientInterface;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.SymbolTable;
import com.zoho.workengine.parser.symbolTable.VariableDataType;
import com.zoho.workengine.parser.symbolTable.WorkFlowSymbolTable;

import org.antlr.runtime.tree.CommonTree;

/**
 * Validates a script: parses it, walks its statements through the statement validators, for the
 * current form's view (null outside a form), and registers each variable with its type in the
 * script's WorkFlowSymbolTable. The first error is thrown as the validators throw it.
 */
public class WorkflowValidator {

	private SymbolTable symTable = null;
	private NView nview = null;
	private ClientInterface external = null;
	private FunctionEngine functionEngine = null;
	private WebhookEngine webhookEngine = null;
	private DatatypeFactory datatypeFactory = null;
	private ConnectionInterface connectionInterface = null;
	private StatementInitiator initiator = null;
	private WorkFlowSymbolTable wfSymTable = null;

	public WorkflowValidator(SymbolTable symTable, NView nview, ClientInterface external, FunctionEngine functionEngine, WebhookEngine webhookEngine, DatatypeFactory datatypeFactory, ConnectionInterface connectionInterface) {
		this.symTable = symTable;
		this.nview = nview;
		this.external = external;
		this.functionEngine = functionEngine;
		this.webhookEngine = webhookEngine;
		this.datatypeFactory = datatypeFactory;
		this.connectionInterface = connectionInterface;
		this.initiator = StatementInitiator.getInstance(symTable);
	}

	public NView getNView() {
		return nview;
	}

	public ConnectionInterface getConnectionInterface() {
		return connectionInterface;
	}

	/**
	 * A workflow script; the caller's table gives its name and workflow type.
	 */
	public WorkFlowSymbolTable validateWorkflow(String script, WorkFlowSymbolTable wfSymTable) throws Exception {
		return validateWorkflow(ParserUtil.parseWorkflow(script), wfSymTable);
	}

	/**
	 * A workflow script already parsed (its statements), validated in place: the validators
	 * reshape the tree as the generators and the analyzer read it.
	 */
	public WorkFlowSymbolTable validateWorkflow(CommonTree statementsTree, WorkFlowSymbolTable wfSymTable) throws Exception {
		this.wfSymTable = wfSymTable;
		validateStatements(statementsTree, null);
		return wfSymTable;
	}

	/**
	 * A function script: its signature is registered in the app's symbol table (isUpdate allows a
	 * function of that name to exist already) and its parameters become variables. A function,
	 * like a page, is a script of no form (a negative workflow type).
	 */
	public WorkFlowSymbolTable validateUserDefinedWorkflow(String script, boolean isUpdate) throws Exception {
		CommonTree functionTree = (CommonTree) ParserUtil.parseUserDefinedWorkflow(script).getChild(0);
		this.wfSymTable = new DelugeReferencer(symTable, nview).getExpValidator().validateFuncSign(functionTree, isUpdate);
		wfSymTable.setWorkFlowType(-1);
		validateStatements((CommonTree) functionTree.getFirstChildWithType(ApplicationParser.STATEMENTS), null);
		return wfSymTable;
	}

	/**
	 * A page script: its parameters become variables.
	 */
	public WorkFlowSymbolTable validateWorkflowPage(String script) throws Exception {
		CommonTree pageTree = (CommonTree) ParserUtil.parseWorkflowPage(script).getChild(0).getChild(0);
		this.wfSymTable = new WorkFlowSymbolTable(pageTree.getText(), false);
		wfSymTable.setHtmlView(true);
		wfSymTable.setWorkFlowType(-1);
		CommonTree paramTree = (CommonTree) pageTree.getFirstChildWithType(ApplicationParser.PARAMS);
		if (paramTree != null) {
			new DelugeReferencer(symTable, nview).getExpValidator().addParameters(paramTree, wfSymTable);
		}
		validateStatements((CommonTree) pageTree.getFirstChildWithType(ApplicationParser.STATEMENTS), null);
		return wfSymTable;
	}

	/**
	 * Each child of the block in order; parentStatement is the statement that holds the block, or
	 * null at the top level.
	 */
	public void validateStatements(CommonTree statementsTree, StatementValidator parentStatement) throws Exception {
		for (int stmtInd = 0; statementsTree != null && stmtInd < statementsTree.getChildCount(); stmtInd++) {
			validateStatement((CommonTree) statementsTree.getChild(stmtInd), parentStatement);
		}
	}

	/**
	 * Validates one statement and registers the variable it assigns with the statement's type.
	 */
	public VariableDataType validateStatement(CommonTree statementTree, StatementValidator parentStatement) throws Exception {
		StatementValidatorImpl validator = (StatementValidatorImpl) initiator.getStatementValidator(this, statementTree, wfSymTable, external, functionEngine, webhookEngine, datatypeFactory);
		validator.setParentStatement(parentStatement);
		VariableDataType varType = validator.validate(statementTree);
		if (validator.getVariableName() != null && varType != null) {
			addVariable(validator.getVariableName(), varType, statementTree);
		}
		return varType;
	}

	/**
	 * Declares the variable; a variable assigned again takes the type of its latest value.
	 */
	public void addVariable(String variableName, VariableDataType varType, CommonTree statementTree) {
		if (!initiator.getDelugeReferencer().getExpValidator().checkAlreadyDefinedOrAdd(variableName, varType, statementTree) && wfSymTable.hasVariable(variableName)) {
			wfSymTable.addVariable(variableName, varType);
		}
	}
}
