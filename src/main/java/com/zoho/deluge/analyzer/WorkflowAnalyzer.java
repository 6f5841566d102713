/*
 * Turns a parsed statement tree into transactions. optimizeTree stores the query constructor and
 * calls analyzeTree, which walks the tree's children from last to first. For each child a
 * validator produces a statement, and the statements are grouped into transactions, with a new
 * transaction started whenever a statement asks for a split. The results are appended to the layer
 * created in the constructor. The shared treeStack collects dummy query statements during
 * analysis, which processDummyQueryStatements then prunes or disables. updateParamFunctionVals
 * relies on queryConstructor already being set, for example by an earlier optimizeTree call.
 */
package com.zoho.deluge.analyzer;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.execute.Transaction;
import com.zoho.deluge.execute.TransactionImpl;
import com.zoho.deluge.execute.TransactionLayer;
import com.zoho.deluge.livedata.EntitySet;
import com.zoho.deluge.livedata.RunTimeForm;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.livedata.WorkflowResult;
import com.zoho.deluge.query.QueryConstructor;
import com.zoho.deluge.query.SQLQueryConstructor;
import com.zoho.deluge.query.SelectQuery;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.RecordIterator;
import com.zoho.deluge.util.StatementInitiator;
import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.deluge.validate.statements.StatementValidator;
import com.zoho.deluge.validate.statements.StatementValidatorImpl;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;

/**
 * the Analyzer class to analyze all the statements of the tree optimizer stack and generate the corresponding transactions for it.
 */

public class WorkflowAnalyzer {

    private ExecutionReferencer reference = null;
    /**
     * Shared analysis state built from the workflow result; analyzeCriteria replaces it, so
     * analyzeTree calls made after that see the new stack.
     */
    private TreeOptimizerReferrals treeStack = null;
    private TransactionLayer transactionLayer = null;
    private StatementInitiator initiator = null;
    /**
     * Null until setQueryConstructor or optimizeTree runs; analyzeTree falls back to it when given
     * null.
     */
    private QueryConstructor queryConstructor = null;
    static Logger logger = Logger.getLogger(WorkflowAnalyzer.class.getName());

    public static WorkflowAnalyzer getInstance(ExecutionReferencer reference) {
        return new WorkflowAnalyzer(reference);
    }

    WorkflowAnalyzer(ExecutionReferencer reference) {
        this.reference = reference;
        this.treeStack = new TreeOptimizerReferrals(reference.getWfResult());
        this.transactionLayer = TransactionLayer.getInstance(reference);
        this.initiator = StatementInitiator.getInstance(reference.getSymbolTable());
    }
    
    public QueryConstructor getQueryConstructor() {
    	return queryConstructor;
    }
    
    public void setQueryConstructor(QueryConstructor qryConstructor) {
    	this.queryConstructor = qryConstructor;
    }

    /**
     * To parse through all the statements present in the tree optimizer stack and create transactions for each of them.
     */
    public TransactionLayer optimizeTree(CommonTree treeOptimizer) {
    	// Uses an SQL-based query constructor when the caller supplies none.
    	return optimizeTree(treeOptimizer,new SQLQueryConstructor());
    }
    
    public TransactionLayer optimizeTree(CommonTree treeOptimizer,QueryConstructor qryConstructor) {
    	this.setQueryConstructor(qryConstructor);
    	List<Transaction> transactionList = analyzeTree(treeOptimizer,qryConstructor);
    	// An empty list leaves the layer unchanged; repeated calls keep adding to the same layer.
    	if (transactionList.size() > 0) {
    		this.transactionLayer.addTransactions(transactionList);
    	}
        return this.transactionLayer;
    }
    
    /**
     * To get the most recent values for all the dropdown fields which were not findable and loaded in the memory during preprocessing.
     * @param argumentTree Tree that holds all the parameter details
     */
    public void updateParamFunctionVals(CommonTree argumentTree) {
    	try {
    	WorkflowResult wfResult = reference.getWfResult();
    	// For each argument whose first child is a COMPONENT_ID token, child 0 holds the form ID
    	// and child 1 the argument name; the query results are merged, per table alias, into that
    	// table's live form entity set.
    	for (int argInd=0;argInd<argumentTree.getChildCount();argInd++) {
    		CommonTree argTree = (CommonTree) argumentTree.getChild(argInd);
    		// COMPONENT_ID: token type of a form-linked parameter
    		if(argTree.getChild(0).getType()==ApplicationParser.COMPONENT_ID) { 
    			// Non-numeric text throws here and is caught below, which also skips every
    			// remaining argument.
    			Long formID = Long.valueOf(argTree.getChild(0).getText());
    			String argName = argTree.getChild(1).getText();
    			SelectQuery selectQry = initiator.getDelugeReferencer().getExpAnalyzer().formQueryForFunctionParam(formID, argName, wfResult.getValueObject(argName));
    			HashMap<String,EntitySet> entitySet = queryConstructor.executeQuery(selectQry, reference);
    			Iterator<String> tableAliasNameList = entitySet.keySet().iterator();
    			while(tableAliasNameList.hasNext()) {
    				String tableName = tableAliasNameList.next();
    				RunTimeForm liveForm = reference.getRunTimeApp().getFormFromTable(tableName);
    				EntitySet existSet = liveForm.getEntitySet();
    				existSet.mergeEntities(entitySet.get(tableName));
    			}
    		}
    	}
    	}
    	catch(Exception ex) {
    		// Any failure stops the loop; sets merged for earlier arguments stay merged, and the
    		// exception itself is not logged.
    		logger.log(Level.INFO,"Error on fetching param details");
    	}
    }
    
    /**
     * To analyze the various expressions present within the criteria.
     */
    public CommonTree analyzeCriteria(NView nview, CommonTree criteriaTree) {
    	// A fresh stack keeps dummy statements from earlier tree analysis out of this criteria
    	// analysis.
    	this.treeStack = new TreeOptimizerReferrals(reference.getWfResult());
    	DelugeReferencer referencer = new DelugeReferencer(reference.getSymbolTable(), nview);
    	referencer.loadCriteriaAnalyzerDependencies(this, treeStack,reference.getSystemProperties());
    	ExpressionAnalyzer analyzer = referencer.getExpAnalyzer();
    	analyzer.analyzeCriteria(criteriaTree, nview);
    	// Returns the same tree object that was passed in.
    	return criteriaTree;
    }
    
    private List<Transaction> analyzeTree(CommonTree tree,QueryConstructor qryConstructor){
    	return analyzeTree(tree,null,qryConstructor);
    }
    
    public List<Transaction> analyzeTree(CommonTree tree, DelugeStatement parentStatement,QueryConstructor qryConstructor) {
    	return analyzeTree(tree,parentStatement,qryConstructor,false);
    }
    
    public List<Transaction> analyzeTree(CommonTree tree, DelugeStatement parentStatement,QueryConstructor qryConstructor,boolean isLooping) {
        // The stored constructor may itself be null if none was set.
        qryConstructor = (qryConstructor==null)?getQueryConstructor():qryConstructor;
        List<Transaction> transactionList = new ArrayList<Transaction>();
        Transaction transac = new TransactionImpl(qryConstructor);
        DelugeStatement statement = null;
        int totalNodes = tree.getChildCount();
        // Children are visited from last to first, so statements go in reverse order; with
        // children A, B, C where B splits, the result is [C] then [B, A].
        for(int treeInd=totalNodes-1;treeInd>=0;treeInd--){
            CommonTree treeNode = (CommonTree) tree.getChild(treeInd);
            StatementValidator analyzer = this.initiator.getStatementAnalyzer(this, treeNode, treeStack, reference.getSystemProperties(), reference.getExternal());
            ((StatementValidatorImpl)analyzer).setIsLooping(isLooping);
            // A null statement means the node yields nothing to execute and is skipped.
            statement = analyzer.analyze(treeNode);
            if (statement != null) {
                // A split closes the current transaction (kept only if non-empty), and the
                // splitting statement opens the next one.
                if (statement.isSplitTransaction()) {
                    this.addToTransactionList(transactionList, transac);
                    transac = new TransactionImpl(qryConstructor);
                }
                transac.addStatement(statement);
            }
        }
        // Runs after every node is analyzed, so the variable lookups see all values set during
        // this pass.
        processDummyQueryStatements();
        // The last open transaction is added only if it holds statements, so a tree producing none
        // returns an empty list.
        this.addToTransactionList(transactionList, transac);
        return transactionList;
    }
    
    /**
     * A dummy statement whose variable's value has a reference form is dropped from the stack; any
     * other has its query cleared and field data collection turned off, which requires it to be a
     * RecordIterator.
     */
    public void processDummyQueryStatements() {
    	HashMap<String, DelugeStatement> dummyQueryStatements = this.treeStack.getDummyQueryStatements();
        Iterator<String> iter = dummyQueryStatements.keySet().iterator();
        while(iter.hasNext()) {
        	String expressionVariableName = iter.next();
        	DelugeStatement dummyQueryStatement = dummyQueryStatements.get(expressionVariableName);
        	ValueObject valObj = this.treeStack.getWorkflowStack().getValueObject(expressionVariableName);
        	if(valObj!=null && valObj.getReferenceForm()!=null) {
        		treeStack.removeDummyQueryStatement(expressionVariableName);
        		continue;
        	}
        	dummyQueryStatement.setQuery(null);
        	((RecordIterator)dummyQueryStatement).setFetchFieldDataCollection(false);
        }
    }
    
    private void addToTransactionList(List<Transaction> transactionList, Transaction transac) {
        if (transac.hasStatement()) {
            transactionList.add(transac);
        }
    }

    /**
     * Returns null when there is no runtime form or the lookup throws.
     */
    public NView getNView() {
    	try {
    		if(reference.getRunTimeForm()==null) {
    			return null;
    		}
    		return this.reference.getSymbolTable().getNView(this.reference.getRunTimeForm().getFormID());
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return null;
    }

    /**
     * Builds a layer from the given list without touching the transactionLayer field used by
     * optimizeTree.
     */
    public TransactionLayer createTransactionLayer(List<Transaction> transactions) {
        TransactionLayer transacLayer = TransactionLayer.getInstance(reference);
        transacLayer.addTransactions(transactions);

        return transacLayer;
    }
}
