package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.error.ErrorUtil;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.error.Logger;
import com.zoho.deluge.execute.EvalExpression;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.execute.Resultant;
import com.zoho.deluge.execute.Transaction;
import com.zoho.deluge.limitation.LimitationConstants;
import com.zoho.deluge.livedata.DynamicValue;
import com.zoho.deluge.livedata.ExternalInterface;
import com.zoho.deluge.livedata.RunTimeApp;
import com.zoho.deluge.livedata.RunTimeForm;
import com.zoho.deluge.livedata.WorkflowResult;
import com.zoho.deluge.query.Query;
import com.zoho.workengine.parser.symbolTable.NView;

import org.antlr.runtime.tree.CommonTree;

/**
 * Base of every statement: its tree, the variable it assigns, its transaction, and the run
 * context reached through that transaction.
 */
public class StatementImpl implements DelugeStatement {

	protected CommonTree statementTree = null;
	protected String variableName = null;
	private Transaction transaction = null;

	public StatementImpl(CommonTree statementTree) {
		this(statementTree, null);
	}

	public StatementImpl(CommonTree statementTree, String variableName) {
		this.statementTree = statementTree;
		this.variableName = variableName;
	}

	/**
	 * Counts the statement and checks the statement limit. Statements call it when they finish.
	 */
	@Override
	public void execute() {
		getResultant().statementIncremental();
		ErrorUtil.throwLimitError(getReference(), LimitationConstants.TASK_EXEC_LIMIT_STATEMENT, 1, "statementLimitWarn", statementTree);
	}

	@Override
	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

	@Override
	public Transaction getTransaction() {
		return transaction;
	}

	/**
	 * The block statement whose layer runs this statement's transaction; null at the top level.
	 */
	public DelugeStatement getParentStatement() {
		return getTransaction().getParentStatement();
	}

	@Override
	public boolean isBlockStatement() {
		return false;
	}

	@Override
	public boolean isLoopingStatement() {
		return false;
	}

	@Override
	public boolean isSplitTransaction() {
		return false;
	}

	@Override
	public void setQuery(Query query) {
	}

	public ExecutionReferencer getReference() {
		return getTransaction().getReference();
	}

	public Resultant getResultant() {
		return getReference().getResultant();
	}

	public WorkflowResult getWFResult() {
		return getReference().getWfResult();
	}

	public EvalExpression getExprEvaluator() {
		return getReference().getExprEvaluator();
	}

	public ExternalInterface getExternal() {
		return getReference().getExternal();
	}

	public RunTimeApp getRunTimeApp() {
		return getReference().getRunTimeApp();
	}

	public RunTimeForm getRunTimeForm(Long formID) {
		return getRunTimeApp().getForm(formID);
	}

	/**
	 * The form of the record the script runs on.
	 */
	public NView getNView() {
		return getReference().getSymbolTable().getNView(getReference().getRunTimeForm().getFormID());
	}

	/**
	 * Evaluates the value side (child 1) of an assignment-shaped statement.
	 */
	public Object evalExpression() {
		return evalExpression((CommonTree) statementTree.getChild(1));
	}

	public Object evalExpression(CommonTree expressionTree) {
		return getExprEvaluator().evaluateExpression(expressionTree);
	}

	public Object evalExpression(CommonTree expressionTree, DataTypes.DelugeType dataType) {
		return getExprEvaluator().typeCast(evalExpression(expressionTree), dataType);
	}

	public void updateValue(Object value) {
		updateValue(value, null);
	}

	/**
	 * Stores the value under this statement's variable. The holder, when given, is kept with the
	 * variable.
	 */
	public void updateValue(Object value, DynamicValue holderClass) {
		getWFResult().addVariable(variableName, value, holderClass, statementTree, getReference().getDatatypeFactory());
	}

	public String getVariableName() {
		return variableName;
	}

	public int getLine() {
		return statementTree.getLine();
	}

	public void fileError(ExecutionException ex) {
		getResultant().fileError(ex);
	}

	public void fileLog(Logger log) {
		getResultant().addLogger(log);
	}

	public boolean isLoggerEnabled() {
		return getReference().getSystemProperties().isLoggerEnabled();
	}

	/**
	 * The text form of a value as the client receives it.
	 */
	public Object convertValueToString(Object value) {
		return getExprEvaluator().typeCast(value, DataTypes.DelugeType.STRING);
	}
}
