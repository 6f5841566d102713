/*
 * Holds one parsed function call (package, name, argument subtrees, applied and task flags, source
 * line) and serves it to validation, execution and expression generation. An applied call keeps
 * its receiver at index 0 of the argument list, ahead of the explicit arguments, and every
 * consumer here treats that slot as an ordinary argument except expression generation.
 * getArgumentDatatypes and getExpressionGeneratorDetails cast the referencer to DelugeReferencer,
 * while getArgumentValues casts it to ExecutionReferencer. getExpressionGeneratorDetails also
 * needs setFunctionIdentifier to have been called first.
 */
package com.zoho.deluge.v2.core.engine.function;

import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.connections.IConnections;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.generator.ExpressionGenerator;
import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.workengine.parser.grammar.ApplicationParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;

/**
 * FunctionTreeInteractor is used to get argument details or function names directly from the given tree.
 * It will accept the arguments and directly get the details with the function tree.
 */
public class FunctionTreeInteractor<T> {
	private static Logger logger = Logger.getLogger(FunctionTreeInteractor.class.getName());
	
	/**
	 * Typed as T but cast at each use, so a referencer of the other kind fails with
	 * ClassCastException in the matching method.
	 */
	private T referencer;
	ArgumentsInteractor argumentsInteractor = null;
	/**
	 * Unboxed by isAppliedFunction and by the ArgumentsInteractor constructor, so it must not be
	 * null when either runs.
	 */
	private Boolean isApplied = null;
	String packageName = null;
	String functionName = null;
	private Boolean isTask = null;
    private String packagePrefixes = null;
	private int lineNumber = -1;
	FunctionIdentifier functionIdentifier;
	
	
	public FunctionTreeInteractor(T referencer, String packageName, String functionName, List<CommonTree> arguments, Boolean isApplied, Boolean isTask, int lineNumber) {
		this.referencer = referencer;
		this.packageName = packageName;
		this.functionName = functionName;
		this.isApplied = isApplied;
		this.isTask = isTask;
		this.lineNumber = lineNumber;
		// isApplied is assigned above because the ArgumentsInteractor constructor reads it; when
		// it is true the list must already hold the receiver at index 0.
		if(arguments == null) {
			argumentsInteractor = new ArgumentsInteractor(new ArrayList<CommonTree>());
		}
		else {
			argumentsInteractor = new ArgumentsInteractor(arguments);
		}
	}
	
	public String getPackageName() {
		return packageName;
	}
	public boolean isAppliedFunction() {
		return isApplied;
	}
	public CommonTree getArgument(int i) {
		return argumentsInteractor.arguments.get(i);
	}
	public Integer getArgumentsSize() {
		return argumentsInteractor.arguments != null ? argumentsInteractor.arguments.size() : null;
	}
	public Object getArguments() {
		return argumentsInteractor.arguments;
	}
	public boolean isTask() {
		return isTask;
	}
	/**
	 * With packageName "a.b" and functionName "f" this gives "a.b.f"; with no package it is just
	 * "f".
	 */
	public String getFunctionFullName() {
		return packageName == null ? functionName : packageName + '.' + functionName;
	}

    public String getFunctionName() {
		return functionName;
	}
    
    public int getLine() {
		return lineNumber;
	}
	
	public FunctionIdentifier getFunctionIdentifier() {
		return functionIdentifier;
	}
	public void setFunctionIdentifier(FunctionIdentifier functionIdentifier) {
		this.functionIdentifier = functionIdentifier;
	}

	
	/**
	 * Wraps the argument list and decides once, at construction, whether the applied receiver must
	 * be bracketed in generated expressions.
	 */
	class ArgumentsInteractor {
		private List<CommonTree> arguments = null;
		boolean isBracketNeededForAppliedVariable = false;
		
		ArgumentsInteractor(List<CommonTree> arguments) {
			this.arguments = arguments;
			if (isApplied && isBracketNeededForAppliedVariable(arguments.get(0))) {
				isBracketNeededForAppliedVariable = true;
			}
		}
		
		/**
		 * Builds the comma-joined parameter text under the key <PARAMETERS>, starting after the
		 * receiver when one was consumed; with no arguments left the key is not added.
		 */
		public void fillExpressionString(ExpressionGenerator expressionGenerator, FunctionDetail functionDetails, Map functionExpressionData) {
			int i = 0;
            if(fillAppliedVariableDetails(expressionGenerator, functionExpressionData)) {
            	i++;
            }	
            ParamDetails[] paramDetails = functionDetails.getArgumentDetails();
            String completeArgStr = "";
            for(; i < arguments.size(); i++) {
                final int paramIndex = i < arguments.size() ? i : (arguments.size() - 1);
                CommonTree argTree = arguments.get(i);
                String argumentString = expressionGenerator.getExpressionString(argTree);
                // paramDetails is indexed by position in the full list, so for an applied call the
                // first explicit argument is checked against paramDetails[1].
                if(i == paramIndex && paramIndex < paramDetails.length) {
                	ParamDetails eachParamDetails = paramDetails[i];
                    if(eachParamDetails.getParamType() != null && eachParamDetails.getParamType().equals("CONNECTION")) {
                    	Long connectedServiceId = null;
                        try {
                        	// Quotes are stripped to get the connection name; any failure is
                        	// logged and the original argument text is kept.
                        	IConnections connection = ((DelugeReferencer) getReferencer()).getConnectionInterface().getConnection(argumentString.replace("\"", ""));
                        	connectedServiceId = connection.getConnectedServiceId();
                        	((DelugeReferencer) getReferencer()).getWfSymTable().addFunctionConnectionMappingDetails(connectedServiceId, connection.getIsUserDefined(), false);
                        }
                        catch(Exception e) {
                        	logger.log(Level.SEVERE, "[ExpressionGenerator][Connection Id][Replacement]", e);
                        }
                        if(connectedServiceId != null) {
                            // A connected service id of 42 replaces the argument with "-|-42-|-".
                            argumentString = "-|-" + connectedServiceId + "-|-";
                        }
                    }
                }
                completeArgStr = expressionGenerator.appendString(completeArgStr, argumentString);
                // The separator goes after every argument but the last, so arguments x and y give
                // "x,y".
                if(i < (arguments.size() - 1)) {
                    completeArgStr = expressionGenerator.appendString(completeArgStr, ",");
                }
            }
            if(!completeArgStr.isEmpty()) {
                functionExpressionData.put("<PARAMETERS>", completeArgStr);
            }
		}
		
		/**
		 * Returns true when the receiver was written under <APPLIEDVAR>, telling the caller to
		 * skip index 0.
		 */
		public boolean fillAppliedVariableDetails(ExpressionGenerator expressionGenerator, Map functionExpressionData) {
			if (isApplied) {
				String expString = expressionGenerator.getExpressionString(arguments.get(0));
				if(isBracketNeededForAppliedVariable) {
					expString = expressionGenerator.encloseWithBracket(expString, true);
                }
				functionExpressionData.put("<APPLIEDVAR>", expString);
				return true;
			}
			return false;
		}
		
		/**
		 * Brackets are needed when the tree has exactly two children, or one child and type NOT.
		 */
		public boolean isBracketNeededForAppliedVariable(CommonTree commonTree) {
            // A node with two children, such as a binary operation, or a one-child NOT node, is
            // wrapped so it stays grouped when a method call follows it.
            if((commonTree.getChildCount() == 2) || ((commonTree.getChildCount() == 1) && (commonTree.getType() == ApplicationParser.NOT))) {
                return true;
            }
            return false;
        }
	}

	/**
	 * Returns one entry per argument, including the applied receiver. An APPNAME node is validated
	 * through its first child. Validation errors propagate.
	 */
	public List<List<String>> getArgumentDatatypes() throws Exception {
		List<List<String>> argTypes = new ArrayList<List<String>>();

		for(CommonTree commonTree:((argumentsInteractor.arguments))) {
			if(commonTree.getType() == ApplicationParser.APPNAME) {
				// An APPNAME node is replaced by its first child before validation.
				commonTree = (CommonTree) commonTree.getChild(0);
			}
			argTypes.add(((DelugeReferencer)referencer).getExpValidator().validateExpression(commonTree).getDataTypeList());
		}
		return argTypes;
	}
	
	public List<Object> getArgumentValues(){
		
		int argCount = argumentsInteractor.arguments != null?argumentsInteractor.arguments.size():0;
		
		List<Object> args = new TSArrayList();

		for(int argInd=0;argInd < argCount ;argInd++) {
			CommonTree argTree = argumentsInteractor.arguments.get(argInd);
			// Each argument, receiver included, is evaluated in list order with a null second
			// argument, and results keep that order.
			Object val = ((ExecutionReferencer)referencer).getExprEvaluator().evaluateExpression(argTree,null);
			args.add(val);
		}
		return args;
		
	}


	public HashMap<String, Object> getExpressionGeneratorDetails(ExpressionGenerator expressionGenerator) {
		HashMap<String, Object> functionExpressionData = new HashMap<String, Object>();
		FunctionDetail functionDetails = ((DelugeReferencer)getReferencer()).getFunctionEngine().getFunctionDetails(getFunctionIdentifier());
		// The full name is kept when the template matches it ignoring case; for template "A.B" and
		// full name "a.b" the key gets "a.b", otherwise the template text.
		functionExpressionData.put("<FUNCTION>", functionDetails.getFunctionMetaTemplate().equalsIgnoreCase(getFunctionFullName()) ? getFunctionFullName() : functionDetails.getFunctionMetaTemplate());
		if (argumentsInteractor != null) {
			argumentsInteractor.fillExpressionString(expressionGenerator, functionDetails, functionExpressionData);
		}
		return functionExpressionData;
	}


	@Deprecated
	public T getReferencer() {
		return referencer;
	}



}
