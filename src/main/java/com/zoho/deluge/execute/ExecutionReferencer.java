/*
 * Bundles the per-run context that script execution reads: symbol table, running app and form,
 * query constructor, client, connection, function and webhook engines, datatype factory and
 * configurations. It also holds a variable store, result collector and expression evaluator that
 * it creates itself. Static getInstance factories pick defaults (an SQLQueryConstructor, no form,
 * no old values) and feed a constructor chain in which each level calls the smaller one, then sets
 * its extra fields. The base constructor hands this to Resultant and EvalExpression, so they reach
 * the same context through it. Executor reads the file ID to key its workflow cache and may swap
 * the variable store.
 */
package com.zoho.deluge.execute;

import com.adventnet.workengine.message.ClientInterface;
import com.zoho.deluge.livedata.EntitySet;
import com.zoho.deluge.livedata.ExternalInterface;
import com.zoho.deluge.livedata.RunTimeApp;
import com.zoho.deluge.livedata.RunTimeForm;
import com.zoho.deluge.livedata.SystemProperties;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.livedata.WorkflowResult;
import com.zoho.deluge.query.QueryConstructor;
import com.zoho.deluge.query.SQLQueryConstructor;
import com.zoho.deluge.v2.core.ExecutionConfigurations;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.SymbolTable;

public class ExecutionReferencer {
	
	private SymbolTable symTable = null;
	private RunTimeApp runTimeApp = null;
	private ExternalInterface external = null;
	/**
	 * Variable store for the run; starts as a fresh WorkflowResult, may hold "old" from the
	 * constructor, and can be replaced through setWfResult.
	 */
	private WorkflowResult wfResult = null;
	private Resultant resultant = null;
	private RunTimeForm runTimeForm = null;
	private EvalExpression expression = null;
	/**
	 * Key for Executor's workflow cache; stays null unless setFileID is called, and while null no
	 * caching happens.
	 */
	private Long fileID = null;
	private QueryConstructor qryConstructor = null;
	private ClientInterface clientinterface = null;
	private ConnectionInterface connectionInterface = null;
	private DatatypeFactory datatypeFactory = null;
	private ExecutionConfigurations executionConfigurations = null;
	
	/**
	 * Package-private and set only through setWebhookEngine; factories without a webhook parameter
	 * leave it null.
	 */
	WebhookEngine webhookEngine = null;
	/**
	 * @param webhookEngine the webhookEngine to set
	 */
	public void setWebhookEngine(WebhookEngine webhookEngine) {
		this.webhookEngine = webhookEngine;
	}
	/**
	 * @return the webhookEngine
	 */
	public WebhookEngine getWebhookEngine() {
		return webhookEngine;
	}
	
	private FunctionEngine functionEngine = null;

	/**
	 * Defaults the query constructor to a new SQLQueryConstructor and passes no form or old
	 * values, so no "old" variable is bound; the webhook engine is set after construction and
	 * execution configurations stay null.
	 */
	public static ExecutionReferencer getInstance(SymbolTable symTable, RunTimeApp runTimeApp, ExternalInterface external, ClientInterface clientinterface, FunctionEngine functionEngine, ConnectionInterface connectionInterface, WebhookEngine webhookEngine, DatatypeFactory datatypeFactory){
		ExecutionReferencer executionReference = ExecutionReferencer.getInstance(symTable, runTimeApp, external, clientinterface, new SQLQueryConstructor(), functionEngine, connectionInterface, datatypeFactory);
		executionReference.setWebhookEngine(webhookEngine);
		return executionReference;
	}
	
	/**
	 * Same as the factory above, but also passes execution configurations, so construction takes
	 * the eleven-argument constructor path.
	 */
	public static ExecutionReferencer getInstance(SymbolTable symTable, RunTimeApp runTimeApp, ExternalInterface external, ClientInterface clientinterface, FunctionEngine functionEngine, ConnectionInterface connectionInterface, WebhookEngine webhookEngine, DatatypeFactory datatypeFactory, ExecutionConfigurations executionConfigurations){
		ExecutionReferencer executionReference = ExecutionReferencer.getInstance(symTable, runTimeApp, external, clientinterface, new SQLQueryConstructor(), functionEngine, connectionInterface, datatypeFactory, executionConfigurations);
		executionReference.setWebhookEngine(webhookEngine);
		return executionReference;
	}
	
	/**
	 * Builds directly with a null form and null old values, skipping the "old" binding, and leaves
	 * the webhook engine null.
	 */
	public static ExecutionReferencer getInstance(SymbolTable symTable, RunTimeApp runTimeApp, ExternalInterface external, ClientInterface clientinterface, QueryConstructor queryConstructor, FunctionEngine functionEngine, ConnectionInterface connectionInterface, DatatypeFactory datatypeFactory, ExecutionConfigurations executionConfigurations){
		return new ExecutionReferencer(symTable, runTimeApp, null, external, queryConstructor, null, clientinterface, functionEngine, connectionInterface, datatypeFactory, executionConfigurations);
	}
	/**
	 * Delegates with a null form and null old values, so execution configurations and the webhook
	 * engine both stay null.
	 */
	public static ExecutionReferencer getInstance(SymbolTable symTable, RunTimeApp runTimeApp, ExternalInterface external, ClientInterface clientinterface, QueryConstructor queryConstructor, FunctionEngine functionEngine, ConnectionInterface connectionInterface, DatatypeFactory datatypeFactory){
		return ExecutionReferencer.getInstance(symTable, runTimeApp, null, external, queryConstructor, null, clientinterface, functionEngine, connectionInterface, datatypeFactory);
	}
	/**
	 * Only factory that takes a form and old values; when both are non-null the new instance
	 * starts with an "old" variable.
	 */
	public static ExecutionReferencer getInstance(SymbolTable symTable, RunTimeApp runTimeApp, RunTimeForm runTimeForm, ExternalInterface external, QueryConstructor qryConstructor, EntitySet oldValues, ClientInterface clientinterface, FunctionEngine functionEngine, ConnectionInterface connectionInterface, DatatypeFactory datatypeFactory){
		return new ExecutionReferencer(symTable, runTimeApp, runTimeForm, external, qryConstructor, oldValues, clientinterface, functionEngine, connectionInterface, datatypeFactory);
	}
	/**
	 * Resultant and EvalExpression receive this before the chained constructors set the client,
	 * connection, datatype and function fields, so those getters return null until the outermost
	 * constructor returns.
	 */
	ExecutionReferencer(SymbolTable symTable, RunTimeApp runTimeApp, RunTimeForm runTimeForm, ExternalInterface external, QueryConstructor qryConstructor){
		this.symTable = symTable;
		this.runTimeApp = runTimeApp;
		this.external = external;
		this.wfResult = new WorkflowResult();
		this.resultant = new Resultant(this);
		this.runTimeForm = runTimeForm;
		this.qryConstructor = qryConstructor;
		this.expression = new EvalExpression(this);
	}
	/**
	 * Binds "old" to a ValueObject of the form's view holding the current entity of oldValues. Any
	 * exception is printed and dropped, so construction still succeeds, just without "old".
	 */
	ExecutionReferencer(SymbolTable symTable, RunTimeApp runTimeApp, RunTimeForm runTimeForm, ExternalInterface external, QueryConstructor qryConstructor, EntitySet oldValues){
		this(symTable, runTimeApp, runTimeForm, external, qryConstructor);
		try{
			if(runTimeForm != null && oldValues != null){
				NView refForm = symTable.getNView(runTimeForm.getFormID());
				ValueObject valObj = new ValueObject(refForm);
				valObj.setValue(oldValues.getCurrentEntity());
				this.wfResult.addVariable("old", valObj);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	ExecutionReferencer(SymbolTable symTable, RunTimeApp runTimeApp, RunTimeForm runTimeForm, ExternalInterface external, QueryConstructor qryConstructor, EntitySet oldValues, ClientInterface clientinterface, FunctionEngine functionEngine, ConnectionInterface connectionInterface, DatatypeFactory datatypeFactory){
		this(symTable, runTimeApp, runTimeForm, external, qryConstructor, oldValues);
		this.clientinterface = clientinterface;
		this.connectionInterface = connectionInterface;
		this.datatypeFactory = datatypeFactory;
		this.functionEngine = functionEngine;
	}
	
	/**
	 * Repeats the ten-argument constructor's assignments rather than chaining to it, then adds the
	 * execution configurations.
	 */
	ExecutionReferencer(SymbolTable symTable, RunTimeApp runTimeApp, RunTimeForm runTimeForm, ExternalInterface external, QueryConstructor qryConstructor, EntitySet oldValues, ClientInterface clientinterface, FunctionEngine functionEngine, ConnectionInterface connectionInterface, DatatypeFactory datatypeFactory, ExecutionConfigurations executionConfigurations){
		this(symTable, runTimeApp, runTimeForm, external, qryConstructor, oldValues);
		this.clientinterface = clientinterface;
		this.connectionInterface = connectionInterface;
		this.datatypeFactory = datatypeFactory;
		this.functionEngine = functionEngine;
		this.executionConfigurations = executionConfigurations;
	}
		
	public SymbolTable getSymbolTable(){
		return this.symTable;
	}
	public RunTimeApp getRunTimeApp(){
		return this.runTimeApp;
	}

	/**
	 * Returns the current app when appID is null or equals its ID, else asks it for the other app:
	 * with current ID 5, appID 7 yields runTimeApp.getApp(7), while appID 5 yields the current
	 * one. Needs runTimeApp non-null whenever appID is given.
	 */
	public RunTimeApp getRunTimeApp(Long appID){
		if(appID != null && !runTimeApp.getAppID().equals(appID)){
			return runTimeApp.getApp(appID);
		}
		return runTimeApp;		
	}
	
	public ExternalInterface getExternal(){
		return this.external;
	}
	/**
	 * Goes through the client interface, which the five- and six-argument constructors leave null.
	 */
	public SystemProperties getSystemProperties(){
		return getClientInterface().getSystemProperties();
	}
	/**
	 * Replaces the variable store, so an "old" binding made by the constructor is lost unless the
	 * new store carries it.
	 */
	public void setWfResult(WorkflowResult wfResult){		
		this.wfResult = wfResult;
	}
	/**
	 * Does not rebind the "old" variable, which the constructor built from the form it was given.
	 */
	public void setRunTimeForm(RunTimeForm runTimeForm){
		this.runTimeForm = runTimeForm;
	}
	public WorkflowResult getWfResult(){
		return this.wfResult;
	}
	public Resultant getResultant(){
		return this.resultant;
	}
	public RunTimeForm getRunTimeForm(){
		return this.runTimeForm;
	}
	public EvalExpression getExprEvaluator(){
		return this.expression;
	}
	public QueryConstructor getQueryConstructor(){
		return this.qryConstructor;
	}
	/**
	 * Must be set before Executor builds a transaction layer for the layer to be looked up in, or
	 * stored to, the cache under this ID.
	 */
	public void setFileID(Long fileID){
		this.fileID=fileID;
	}
	public ClientInterface getClientInterface(){
		return clientinterface;
	}
	public ConnectionInterface getConnectionInterface(){
		return connectionInterface;
	}
	public Long getFileID(){
		return this.fileID;

	}
	public DatatypeFactory getDatatypeFactory(){
		return datatypeFactory;
	}
	public ExecutionConfigurations getExecutionConfigurations(){
		return executionConfigurations;
	}
	
	public FunctionEngine getFunctionEngine(){
		return functionEngine;
	}
}
