/*
 * Holds the shared state that statement validators, generators and analyzers reach through one
 * object: the symbol table, the current view and a reference view, plus the collaborators for each
 * mode. Callers build it with a symbol table and optional views, then call one load method to fill
 * in the collaborators for validation, text generation, JSON generation or analysis. The
 * expression validator, generator, JSON generator and analyzer are created on first get, each
 * bound to this referencer. Setting a workflow validator or generator also replaces the current
 * view with that object's view, and the generator setters also rebuild the expression generator.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.analyzer.ExpressionAnalyzer;
import com.zoho.deluge.analyzer.TreeOptimizerReferrals;
import com.zoho.deluge.analyzer.WorkflowAnalyzer;
import com.zoho.deluge.generator.ExpressionGenerator;
import com.zoho.deluge.generator.ExpressionGeneratorAsJSON;
import com.zoho.deluge.generator.MetaDataTemplateByID;
import com.zoho.deluge.generator.MetaDataTemplateByLabelName;
import com.zoho.deluge.generator.WorkflowGenerator;
import com.zoho.deluge.generator.WorkflowGeneratorAsJSON;
import com.zoho.deluge.livedata.ExternalInterface;
import com.zoho.deluge.livedata.SystemProperties;
import com.zoho.deluge.syntax.DelugeSyntaxes;
import com.zoho.deluge.syntax.MailHTMLSyntaxes;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;
import com.zoho.deluge.validate.ExpressionValidator;
import com.zoho.deluge.validate.WorkflowValidator;
import com.zoho.workengine.parser.external.ClientInterface;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.SymbolTable;
import com.zoho.workengine.parser.symbolTable.WorkFlowSymbolTable;

public class DelugeReferencer
{
	// Used for executor,Validator, Generator API's
	private SymbolTable symTable=null;
	/**
	 * Current view; replaced by setWfValidator, setWfGenerator, setWFGeneratorAsJSON and
	 * setSymTableNView, so it follows whichever of those ran last.
	 */
	private NView nview=null;
	/**
	 * Only the three-argument constructor sets this, and no method changes it afterwards.
	 */
	private NView refNView=null;
	// Used for Validator
	private ExpressionValidator expValidator=null;
	/**
	 * Filled by every load method except the two analyzer loaders.
	 */
	private WorkFlowSymbolTable wfSymTable=null;
	private ClientInterface external=null;
	private WorkflowValidator wfValidator=null;
	private ConnectionInterface connection=null;
	// Used for Generator
	private ExpressionGenerator expGenerator=null;
	/**
	 * Set by the generator loaders; loadExpresionGenerator installs MailHTMLSyntaxes while
	 * loadExpresionGeneratorForHTML installs DelugeSyntaxes.
	 */
	private DelugeSyntaxes template = null;
	private WorkflowGenerator wfGenerator=null;
	private WorkflowGeneratorAsJSON wfGeneratorAsJSON=null;
	private ExpressionGeneratorAsJSON expGeneratorAsJSON=null;
	// Used for PreAnalyzer
	private ExpressionAnalyzer expAnalyzer=null;
	private TreeOptimizerReferrals analyzerRef=null;
	private SystemProperties    sysProps=null;
	private WorkflowAnalyzer wfAnalyzer=null;
	private ExternalInterface externalExecutor=null;
	private FunctionEngine functionEngine=null;
	private WebhookEngine webhookEngine=null;
	private ConnectionInterface connectionInterface=null;
	private DatatypeFactory datatypeFactory = null;
		
	/**
	 * Leaves both views null.
	 */
	public DelugeReferencer(SymbolTable symTable)
	{
		this(symTable,null);
	}
	
	public DelugeReferencer(SymbolTable symTable,NView nview)
	{
		this(symTable,nview,null);
	}
	
	public DelugeReferencer(SymbolTable symTable,NView nview,NView refNView) 
	{
		this.symTable=symTable;
		this.nview=nview;
		this.refNView=refNView;
	}

	public SymbolTable getSymbolTable() {
		return symTable;
	}
	
	public NView getNView() {
		return nview;
	}
	
	public NView getRefNView() {
		return refNView;
	}

	public WorkFlowSymbolTable getWfSymTable() {
		return wfSymTable;
	}

	public void setWfSymTable(WorkFlowSymbolTable wfSymTable) {
		this.wfSymTable = wfSymTable;
	}

	public ClientInterface getExternal() {
		return external;
	}

	/**
	 * Private, so external is only set through the validator and generator load methods.
	 */
	private void setExternal(ClientInterface external) {
		this.external = external;
	}
	
	public ExternalInterface getExternalExecutor() {
	     return externalExecutor;
	}

    public void setExternalExecutor(ExternalInterface externalExecutor) {
        this.externalExecutor = externalExecutor;
    }
    
	public WorkflowValidator getWfValidator() {
		return wfValidator;
	}

	/**
	 * The validator must be non-null because its view is read here, and that view overwrites
	 * whatever view the constructor received.
	 */
	public void setWfValidator(WorkflowValidator wfValidator) {
		this.wfValidator = wfValidator;
		this.nview = wfValidator.getNView();
	}

	public WorkflowGenerator getWfGenerator() {
		return wfGenerator;
	}

	/**
	 * Replaces any expression generator set earlier with a new one that uses the ID-based metadata
	 * template.
	 */
	public void setWfGenerator(WorkflowGenerator wfGenerator) {
		this.wfGenerator = wfGenerator;
		this.nview=wfGenerator.getNView();
		expGenerator=ExpressionGenerator.getInstance(this,MetaDataTemplateByID.getInstance(this));
	}

	/**
	 * Builds the expression generator with the label-name metadata template instead of the
	 * ID-based one; wfGenerator itself is left unchanged.
	 */
	public void setWFGeneratorAsJSON(WorkflowGeneratorAsJSON wfGeneratorAsJSON)
	{
		this.wfGeneratorAsJSON=wfGeneratorAsJSON;
		this.nview=wfGeneratorAsJSON.getNView();
		expGenerator=ExpressionGenerator.getInstance(this,MetaDataTemplateByLabelName.getInstance(this));
	}
	
	public WorkflowGeneratorAsJSON getWFGeneratorAsJSON() {
		return wfGeneratorAsJSON;
	}
		
	public DelugeSyntaxes getTemplate() {
		return template;
	}

	private void setTemplate(DelugeSyntaxes template) {
		this.template = template;
	}

	public TreeOptimizerReferrals getAnalyzerRef() {
		return analyzerRef;
	}

	private void setAnalyzerRef(TreeOptimizerReferrals analyzerRef) {
		this.analyzerRef = analyzerRef;
	}
	
	/**
	 * Created on first call and reused afterwards; setExpValidator can replace it.
	 */
	public ExpressionValidator getExpValidator() {
		if(expValidator==null) {
			expValidator=ExpressionValidator.getInstance(this);
		}
		return expValidator;
	}

	public void setExpValidator(ExpressionValidator expValidator) {
		this.expValidator = expValidator;
	}

	public ExpressionGenerator getExpGenerator() {
		if(expGenerator==null)
		{
		  expGenerator=ExpressionGenerator.getInstance(this,MetaDataTemplateByID.getInstance(this));
		}
		return expGenerator;
	}
	
	
	/**
	 * Built from getExpGenerator and getExpValidator, which may themselves be created by this
	 * call. The cached instance is not rebuilt when expGenerator is replaced later, for example by
	 * setWfGenerator.
	 */
	public ExpressionGeneratorAsJSON getExpGeneratorAsJSON() {
		if(expGeneratorAsJSON==null)
		{
			expGeneratorAsJSON=ExpressionGeneratorAsJSON.getInstace(getExpGenerator(), getExpValidator());
		}
		return expGeneratorAsJSON;
	}
	
	public void setExpGenerator(ExpressionGenerator expGenerator) {
		this.expGenerator = expGenerator;
	}
	
	public ExpressionAnalyzer getExpAnalyzer() {
		if(expAnalyzer==null) {
			expAnalyzer=new ExpressionAnalyzer(this);
		}
		return expAnalyzer;
	}

	public void setExpAnalyzer(ExpressionAnalyzer expAnalyzer) {
		this.expAnalyzer = expAnalyzer;
	}
			
	public SystemProperties getSystemProp() {
		return sysProps;
	}

	public void setSysProps(SystemProperties sysProps) {
		this.sysProps = sysProps;
	}

	/**
	 * Replaces the symbol table and current view together; refNView is kept.
	 */
	public void setSymTableNView(SymbolTable symTable,NView nview) {
		this.symTable=symTable;
		this.nview=nview;
	}
	
	/**
	 * setWfValidator runs first, so the view comes from the validator, and the connection
	 * interface is read from that same validator; a null validator fails here.
	 */
	public void loadValidatorDependencies(WorkflowValidator validator,WorkFlowSymbolTable wfSymTable,ClientInterface external, FunctionEngine functionEngine, WebhookEngine webHookEngine, DatatypeFactory datatypeFactory) {
		setWfValidator(validator);
		setWfSymTable(wfSymTable);
		setExternal(external);
		setFunctionEngine(functionEngine);
		setWebhookEngine(webHookEngine);
		setDatatypeFactory(datatypeFactory);
		setConnectionInterface(validator.getConnectionInterface());
	}

	public WebhookEngine getWebhookEngine() {
		return webhookEngine;
	}

	public void setWebhookEngine(WebhookEngine webhookEngine) {
		this.webhookEngine = webhookEngine;
	}

	public FunctionEngine getFunctionEngine() {
		return functionEngine;
	}

	public void setFunctionEngine(FunctionEngine functionEngine) {
		this.functionEngine = functionEngine;
	}
	
	public DatatypeFactory getDatatypeFactory() {
		return datatypeFactory;
	}

	public void setDatatypeFactory(DatatypeFactory datatypeFactory) {
		this.datatypeFactory = datatypeFactory;
	}

	/**
	 * The function engine and connection interface come from the generator, so a null generator
	 * fails here.
	 */
	public void loadTemplateDependencies(WorkflowGenerator generator,WorkFlowSymbolTable wfSymTable,DelugeSyntaxes template,ClientInterface external) {
		setWfGenerator(generator);
		setTemplate(template);
		setWfSymTable(wfSymTable);
		setExternal(external);
		setFunctionEngine(generator.getFunctionEngine());
		setConnectionInterface(generator.getConnectionInterface());
	}
	
	/**
	 * Unlike the text loader, this sets no function engine or connection interface, so any earlier
	 * values stay in place.
	 */
	public void loadTemplateAsJSONDependencies(WorkflowGeneratorAsJSON wfGeneratorAsJSON,WorkFlowSymbolTable wfSymTable,DelugeSyntaxes template,ClientInterface external) 
	{
		setWFGeneratorAsJSON(wfGeneratorAsJSON);
		setWfSymTable(wfSymTable);
		setTemplate(template);
		setExternal(external);
	}
	
	public void loadAnalyzerDependencies(WorkflowAnalyzer analyzer, TreeOptimizerReferrals referrals, SystemProperties systemProp,ExternalInterface external) {
		setWfAnalyzer(analyzer);
		setAnalyzerRef(referrals);
		setSysProps(systemProp);
		setExternalExecutor(external);
	}
	
	/**
	 * Same as loadAnalyzerDependencies but without an external executor, which keeps its previous
	 * value.
	 */
	public void loadCriteriaAnalyzerDependencies(WorkflowAnalyzer wfAnalyzer, TreeOptimizerReferrals referrals, SystemProperties systemProp) {
		setWfAnalyzer(wfAnalyzer);
		setAnalyzerRef(referrals);
		setSysProps(systemProp);
	}
	
	public void loadCriteriaValidatorDependencies(WorkflowValidator wfValidator,WorkFlowSymbolTable wfSymTable,ClientInterface external) {
		setWfValidator(wfValidator);
		setWfSymTable(wfSymTable);
		setExternal(external);
	}
	
	public void loadCriteriaGeneratorDependencies(WorkflowGenerator wfGenerator,WorkFlowSymbolTable wfSymTable,DelugeSyntaxes template) {
		setWfGenerator(wfGenerator);
		setWfSymTable(wfSymTable);
		setTemplate(template);
	}
	
	/**
	 * Always installs a fresh expression generator with the label-name metadata template, paired
	 * with MailHTMLSyntaxes.
	 */
	public void loadExpresionGenerator(WorkFlowSymbolTable wfSymbolTable) {
		setTemplate(new MailHTMLSyntaxes());
		setWfSymTable(wfSymbolTable);
		setExpGenerator(ExpressionGenerator.getInstance(this,MetaDataTemplateByLabelName.getInstance(this)));	
		
	}
	public void loadExpresionGeneratorForHTML(WorkFlowSymbolTable wfSymbolTable) {
		setTemplate(new DelugeSyntaxes());
		setWfSymTable(wfSymbolTable);
		setExpGenerator(ExpressionGenerator.getInstance(this,MetaDataTemplateByLabelName.getInstance(this)));	
		
	}

	public WorkflowAnalyzer getWfAnalyzer() {
		return wfAnalyzer;
	}

	public void setWfAnalyzer(WorkflowAnalyzer wfAnalyzer) {
		this.wfAnalyzer = wfAnalyzer;
	}

	/**
	 * Returns the same field as getConnectionInterface.
	 */
	public ConnectionInterface getConnection() { 
		return connectionInterface;
	}
	
	public ConnectionInterface getConnectionInterface() { 
		return connectionInterface;
	}
		
	public void setConnectionInterface(ConnectionInterface connectionInterface) {
		this.connectionInterface = connectionInterface;
	}
}
