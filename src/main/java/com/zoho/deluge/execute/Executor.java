/*
 * Runs Deluge scripts: each entry point parses the script text into an ANTLR tree, binds function
 * or page arguments into the referencer's variable store, turns the statements into a
 * TransactionLayer and runs it, returning its Resultant. Layers are built by WorkflowAnalyzer, or
 * reused from a cache keyed by the referencer's file ID. A reused layer is rebound to the current
 * referencer and inherits variables from its last run that the new run lacks. Argument binding
 * must come before layer building. A separate path builds a select query from lookup criteria and
 * returns matched rows as JSON.
 */
package com.zoho.deluge.execute;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.zoho.deluge.analyzer.WorkflowAnalyzer;
import com.zoho.deluge.livedata.ColumnValueObj;
import com.zoho.deluge.livedata.Entity;
import com.zoho.deluge.livedata.EntitySet;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.livedata.WorkflowResult;
import com.zoho.deluge.query.SelectColumn;
import com.zoho.deluge.query.SelectQuery;
import com.zoho.deluge.query.Table;
import com.zoho.deluge.util.ParserUtil;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Executor {

	/**
	 * Supplies the variable store, query constructor, symbol table and file ID for every run; a
	 * newly built or cached layer is bound to it.
	 */
	private ExecutionReferencer reference = null;
	private static final Logger LOGGER = Logger.getLogger(Executor.class.getName());

	public static Executor getInstance(ExecutionReferencer reference){
		return  new Executor(reference);
	}
	
	private Executor(ExecutionReferencer reference){
		this.reference = reference;
	}
	
	/**
	 * Parses with the plain workflow grammar and passes no argument tree, so the analyzer's
	 * parameter update is skipped on a cache miss.
	 */
	public Resultant executeWorkflow(String script) throws RecognitionException, SQLException, QueryConstructionException{
		CommonTree workflowTree = getWorkFlowTree(script);
		TransactionLayer transac = getTransactionInstance(workflowTree);
		return transac.processTransactions();
	}
	
	/**
	 * Binds arguments into the referencer's store and runs an already built layer; the layer's own
	 * referencer is not changed here.
	 */
	public Resultant executeUserDefinedWorkflow(TransactionLayer transac, CommonTree argumentTree, List<Object> argVals) throws SQLException, QueryConstructionException{
		LOGGER.log(Level.SEVERE, "::::"+"This method has to be removed"+"::::::");
		if(argumentTree!=null){
			loadFunctionArgVal(argVals, argumentTree, reference.getWfResult());
		}
		return transac.processTransactions();
	}

	/**
	 * Expects the parsed tree's first child to be the function node, with STATEMENTS, RETURNTYPE
	 * and optional PARAMS children. With no statements it returns null without running anything.
	 * The return type text is upper-cased and mapped by BuiltInFunctions before being stored on
	 * the variable store.
	 */
	public Resultant executeUserDefinedWorkflow(String script, List<Object> argVals) throws RecognitionException, SQLException, QueryConstructionException{
		CommonTree functionTree = getUserDefinedWorkFlowTree(script);
		functionTree = (CommonTree) functionTree.getChild(0);
		CommonTree statementsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.STATEMENTS);
		if(statementsTree == null){
			return null;
		}
		CommonTree returnTypeTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.RETURNTYPE);
		String returnType = com.zoho.workengine.parser.util.BuiltInFunctions.getDelugeReturnType(returnTypeTree.getChild(0).getText().toUpperCase());
		reference.getWfResult().setReturnType(returnType);

		CommonTree argumentTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.PARAMS);
		// Arguments are loaded before the layer is built, so that building it refreshes the
		// form-typed ones from their record IDs. On a cache hit, carried-over variables with the
		// same names are then skipped, so these argument values are kept.
		if(argumentTree!=null){
			loadFunctionArgVal(argVals, argumentTree, reference.getWfResult());
		}
		// Passing the argument tree lets the analyzer update parameter values, but only when the
		// layer is built fresh rather than taken from the cache.
		TransactionLayer transac = getTransactionInstance(statementsTree, argumentTree);

		return transac.processTransactions();
	}

	/**
	 * Reaches the page node two levels down the parsed tree; unlike functions it sets no return
	 * type and builds the layer without the argument tree.
	 */
	public Resultant executeWorkflowPage(String script, List<Object> argVals) throws RecognitionException, SQLException, QueryConstructionException{
		CommonTree pageTree = getWorkflowPageTree(script);
		pageTree = (CommonTree) pageTree.getChild(0).getChild(0);
		CommonTree statementsTree = (CommonTree) pageTree.getFirstChildWithType(ApplicationParser.STATEMENTS);
		if(statementsTree == null){
			return null;
		}
		CommonTree argumentTree = (CommonTree) pageTree.getFirstChildWithType(ApplicationParser.PARAMS);
		if(argumentTree!=null){
			loadFunctionArgVal(argVals, argumentTree, reference.getWfResult());
		}
		TransactionLayer transac = getTransactionInstance(statementsTree);
		return transac.processTransactions();
	}

	public Resultant executeCustomScript(String script) throws RecognitionException, SQLException, QueryConstructionException{
		CommonTree workflowTree = getWorkFlowTree(script);
		TransactionLayer transac = getTransactionInstance(workflowTree);
		return transac.processTransactions();
	}
	
	/**
	 * Criteria are evaluated and the query is run through the given referencer, while the query
	 * constructor and the returned Resultant come from this executor's referencer.
	 */
	public Resultant executeLookupCriteria(ExecutionReferencer referencer, String criteria, NView refNView, List selectColumns) throws RecognitionException, SQLException, QueryConstructionException, JSONException
	{
		EvalExpression evalExp = EvalExpression.getInstance(referencer);
		//Implementation for fetching records based on lookup criteria
		SelectQuery qryObj = new SelectQuery(new Table(refNView.getTableName()));
		// The primary key column is selected first, followed by each entry of selectColumns by its
		// toString.
		SelectColumn column = new SelectColumn(qryObj.getTable(), refNView.getPk());
		qryObj.addSelectColumn(column);
		for(int i=0;i<selectColumns.size();i++)
		{
			column = new SelectColumn(qryObj.getTable(),selectColumns.get(i).toString());
			qryObj.addSelectColumn(column);
		}
		// Caps the rows fetched with Range(1, 200).
		qryObj.setRange(new Range(1, 200));
		CommonTree criteriaTree = ParserUtil.parseCriteria(criteria);
		Criteria cri = evalExp.getCriteria(refNView, criteriaTree, qryObj);
		qryObj.setCriteria(cri);
		HashMap<String, EntitySet> record = this.reference.getQueryConstructor().executeQuery(qryObj, referencer);
		
		Resultant resultant = Resultant.getInstance(this.reference);
		JSONArray array = new JSONArray();
		// An empty result map gives an empty array; otherwise the array holds one object mapping
		// each row's primary key string to its column-name-to-value object, e.g. [{"12":{...}}],
		// and that object stays empty when the table has no rows.
		if(!record.keySet().isEmpty())
		{
			Iterator<Entity> recordItr = record.get(refNView.getTableName()).getEntities();
			JSONObject recordJson = new JSONObject();
			while(recordItr.hasNext())
			{
				Entity entity = recordItr.next();
				Iterator<ColumnValueObj> columns = entity.getColumns();
				JSONObject selectColumnValues = new JSONObject();
				while(columns.hasNext())
				{
					ColumnValueObj col = columns.next();
					selectColumnValues.put(col.getColumnName(), col.getValue());
				}
				// A repeated key overwrites the earlier row in the JSON object.
				recordJson.put(entity.getPK()+"", selectColumnValues);
			}
			array.put(recordJson);
		}

		resultant.setResult(array);
		return resultant;
	}

	/**
	 * Binds argument values by position: argVals[i] goes to argument i, and extra values are
	 * ignored. An early return happens only when argVals is null and there are no arguments. A
	 * value left out at the end counts as missing when its parameter has a default.
	 */
	private void loadFunctionArgVal(List<Object> argVals, CommonTree argumentTree, WorkflowResult wfResult){
		try{
			if(argVals == null && (argumentTree == null || argumentTree.getChildCount() == 0)){
				return;		
			}
			for(int  argInd = 0; argInd < argumentTree.getChildCount(); argInd++){
				CommonTree argTree = (CommonTree)argumentTree.getChild(argInd);
				String argName = argTree.getText();
				ValueObject valObj = new ValueObject(null);
				// A null argVals, or a short one where the parameter has no default, makes this
				// throw. Loading then stops, and the variables already added stay.
				Object value = argInd < argVals.size() || argTree.getChildCount() < 3 ? argVals.get(argInd) : null;
				if(value == null){
					CommonTree defaultValTree = (CommonTree)argTree.getChild(2);
					if(defaultValTree != null){
						value = reference.getExprEvaluator().evaluateExpression(defaultValTree);	
					}
				}

				// A ValueObject argument goes through ValueObject.getNewInstance instead of being
				// wrapped again.
				if(value instanceof ValueObject){
					valObj = ValueObject.getNewInstance((ValueObject)value);
				}
				// form-typed argument: value holds record id(s) of that form
				else if(argTree.getChildCount()>0 && argTree.getChild(0).getType()==ApplicationParser.COMPONENT_ID){
					Long formID = Long.valueOf(argTree.getChild(0).getText());
					valObj = new ValueObject(reference.getSymbolTable().getNView(formID));
					// Accepts a single Long, a Long array or a List; any other type leaves the PK
					// list null.
					List<Long> values = null;
					if(value instanceof Long){
						values = new ArrayList<Long>();
						values.add((Long)value);
					}
					else if(value instanceof Long[]){
						List listVals = Arrays.asList(((Long[])value));
						values = new ArrayList<Long>(listVals);
					}
					else if(value instanceof List){
						values = (List<Long>) value;
					}
					valObj.setPKs(values);
				}
				else{
					valObj = new ValueObject(value);
				}


				// When the node has children, child 0 holds the type, child 1 the parameter name
				// and child 2 the default, so the node text is used only for bare arguments.
				if(argTree.getChildCount() > 0){
					argName = argTree.getChild(1).getText();
				}
				wfResult.addVariable(argName, valObj);
			}

		}catch(Exception ex){
			// Any failure records error 118 on the referencer's Resultant at the argument list's
			// line and returns normally, so the run goes on with whatever was bound.
			reference.getResultant().fileError(118, "paramMisMatchExcep", "paramMisMatchDet", argumentTree.getLine());
		}

	}

	private CommonTree getWorkFlowTree(String script) throws RecognitionException{
		return ParserUtil.parseWorkflow(script);
	}

	private CommonTree getUserDefinedWorkFlowTree(String script) throws RecognitionException{
		return ParserUtil.parseUserDefinedWorkflow(script);
	}
	private CommonTree getWorkflowPageTree(String script) throws RecognitionException{
		return ParserUtil.parseWorkflowPage(script);
	}

	private TransactionLayer getTransactionInstance(CommonTree workflowTree) {
		return getTransactionInstance(workflowTree, null);
	}
	
	/**
	 * Looks up a layer under the file ID. On a miss it analyses the tree, applies parameter
	 * updates, caches the layer and binds the current referencer. On a hit it keeps the current
	 * store, fills in variables the cached run held and the new one lacks, then rebinds the layer
	 * to the current referencer.
	 */
	private TransactionLayer getTransactionInstance(CommonTree workflowTree, CommonTree argumentsTree) {
		long constructionStartMillis = System.currentTimeMillis();
		LOGGER.log(Level.SEVERE, "Executor ----"+" Start of transaction layer construction:: " +"{0}",System.currentTimeMillis());
		TransactionLayer transac = null;
		Long fileID = reference.getFileID();		
		WorkflowAnalyzer analyzer = WorkflowAnalyzer.getInstance(reference);
		long startmillseccache = System.currentTimeMillis();
		LOGGER.log(Level.SEVERE, "Executor ----"+" Before caching:: " +"{0}",System.currentTimeMillis());
		if(fileID != null){
			transac = CacheUtil.getWorkFlowFromCGCache(fileID);
		}
		LOGGER.log(Level.SEVERE, "Executor ----"+" after caching::" +"{0}--------------Time taken::: {1} milliseconds",new Object[] {System.currentTimeMillis(),(System.currentTimeMillis()-startmillseccache)});
		if(transac == null){
			long startmillsecanalyse = System.currentTimeMillis();
			LOGGER.log(Level.SEVERE, "Executor ----"+" Before analyzing:: " +"{0}",System.currentTimeMillis());
			transac = analyzer.optimizeTree(workflowTree, reference.getQueryConstructor());
			LOGGER.log(Level.SEVERE, "Executor ----"+" After analyzing::" +"{0}--------------Time taken:::{1}milliseconds",new Object[] {System.currentTimeMillis(),(System.currentTimeMillis()-startmillsecanalyse)});
			if(argumentsTree != null){
				analyzer.updateParamFunctionVals(argumentsTree);
			}
			if(fileID != null){
				CacheUtil.putWorkFlowToCGCache(fileID, transac);
			}
			transac.setExecutionReferencer(reference);
		}else{
			// Reads the variables of the run the cached layer was last bound to, before that
			// referencer is replaced.
			WorkflowResult oldWFResult = transac.getReferencer().getWfResult();
			WorkflowResult newWFResult = reference.getWfResult();
			updateWFResult(oldWFResult,newWFResult);
			reference.setWfResult(newWFResult);
			transac.setExecutionReferencer(reference);
		}
		LOGGER.log(Level.SEVERE, "Executor ----"+" end of transaction layer construction::" +"{0}----------Time taken:::{1}milliseconds",new Object[] {System.currentTimeMillis(),(System.currentTimeMillis()-constructionStartMillis)});
		return transac;
	}

	/**
	 * Copies only names the new store lacks, so values already bound for this run, such as
	 * arguments, win: old {a, b} and new {b} give new {a, b} with the new b.
	 */
	private void updateWFResult(WorkflowResult oldWFResult, WorkflowResult newWFResult){
		HashMap<String, ValueObject> valueObjList = oldWFResult.getVariables();
		Iterator<String> variableItr = valueObjList.keySet().iterator();
		while(variableItr.hasNext()){
			String eachVar = variableItr.next();
			if(!newWFResult.hasVariable(eachVar)){
				newWFResult.addVariable(eachVar, valueObjList.get(eachVar));
			}
		}
	}

}
