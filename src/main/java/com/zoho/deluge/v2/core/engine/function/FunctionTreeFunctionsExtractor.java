package com.zoho.deluge.v2.core.engine.function;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.tree.BasicCommonTree;
import com.zoho.deluge.v2.exceptions.messages.FunctionException;
import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.util.OperatorConstants;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.tree.CommonTree;

/**
 * Reads one function-call tree and splits it into an optional applied receiver, an optional
 * package name and the argument subtrees. Only one referencer is set per instance, and
 * getFunctionEngine prefers the DelugeReferencer.
 */
public class FunctionTreeFunctionsExtractor {
	
	private DelugeReferencer delugeReferencer;
	ExecutionReferencer executionReferencer;
	private CommonTree functionTree;
	private List<CommonTree> argumentsTrees = new ArrayList<CommonTree>();
	private Boolean isApplied = null;
	String packageName = null;
	private Boolean isTask = null;
	private String packagePrefixes = null;
	private FunctionTreeInteractor functionTreeInteractor = null;

	
	public FunctionTreeFunctionsExtractor(CommonTree functionTree, DelugeReferencer delugeReferencer) {
		this.functionTree = functionTree;
		this.delugeReferencer = delugeReferencer;
	}
	public FunctionTreeFunctionsExtractor(CommonTree functionTree, ExecutionReferencer executionReferencer) {
		this.functionTree = functionTree;
		this.executionReferencer = executionReferencer;
	}
	/**
	 * Call once. parseAppliedTree runs first so that an applied receiver sits at index 0, ahead of
	 * the ARGUMENTS children. A second call would append the arguments again.
	 */
	public void parseFunctionTree() {
		 // isTask is true only when the parent node has type TASK.
		 isTask = functionTree.getParent().getType() == ApplicationParser.TASK ? true : false;
		 parseAppliedTree();
	        CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
	        if (argumentsTree != null && argumentsTree.getChildCount() > 0) {
	            for (int i = 0; i < argumentsTree.getChildCount(); i++) {
	            	argumentsTrees.add((CommonTree) argumentsTree.getChild(i));
	            }
	        }
	}
	private FunctionEngine getFunctionEngine() {
		if (delugeReferencer != null) {
			return delugeReferencer.getFunctionEngine();
		}else {
			return executionReferencer.getFunctionEngine();
		}
	}
	
	/**
	 * Decides isApplied from the first child. No children, or an ARGUMENTS first child, means not
	 * applied. Any other non-APPNAME child becomes the receiver at index 0. An APPNAME child is resolved
	 * through its package name.
	 */
	private void parseAppliedTree() {
		FunctionEngine functionEngine = getFunctionEngine();
        if (functionTree.getChildCount() == 0) {
            isApplied = false;
        }
        else if (functionTree.getChild(0).getType() != ApplicationParser.APPNAME) {
            if (functionTree.getChild(0).getType() != ApplicationParser.ARGUMENTS) {
                isApplied = true;
                argumentsTrees.add((CommonTree) functionTree.getChild(0));
            } else {
                isApplied = false;
            }
        }
        else {
            // This call may replace child 0 through correctBuiltinFunctionSign, so child 0 read
            // below can be the rewritten tree.
            final String possiblePackageName = getPossiblePackageName();
            if(possiblePackageName != null)
            {
                // For example, package "a.b" and function text "c" give "a.b.c".
                final String completeFunctionName = possiblePackageName + '.' + functionTree.getText();
            	if(OperatorConstants.isZohoField(possiblePackageName))
            	{
            		isApplied = true;
                    argumentsTrees.add((CommonTree) functionTree.getChild(0));
            	}
            	else
            	{
                    if(delugeReferencer != null) {
                        // This check runs only on the DelugeReferencer path, and the name match
                        // ignores case.
                        if(completeFunctionName.equalsIgnoreCase("zoho.sms.send") && !delugeReferencer.getExternal().isSMSEnabled()){
                            throw new PopulateException("blockSavingSms", functionTree.getLine());
                        }
                    }
                    // Both the package and the full name must be registered for a package call.
                    // Otherwise the APPNAME child is treated as the receiver.
                    if(functionEngine.hasPackageName(possiblePackageName) && functionEngine.hasFullName(completeFunctionName)){
                            isApplied = false;
                            packageName = possiblePackageName;
                    }
                    else{
                        isApplied = true;
                        argumentsTrees.add((CommonTree) functionTree.getChild(0));
                    }
            	}
            }
            else
            {
                isApplied = false;
            }
        }
    }
	/**
	 * Builds the package from the first APPNAME child: the text of its first child, joined with
	 * '.' to the first child of its NAMESPACE child. For example, "x" and "y" give "x.y". For
	 * "INPUT" or "THISAPP" (any case), the app part is dropped and kept lowercase in
	 * packagePrefixes. Returns null when there is no such app text.
	 */
	public String getPossiblePackageName() {
        final CommonTree appNameNode = functionTree.getFirstChildWithType(ApplicationParser.APPNAME) != null ? (CommonTree)functionTree.getFirstChildWithType(ApplicationParser.APPNAME) : null;
        final CommonTree appNameTree = (appNameNode != null) ? (CommonTree)appNameNode.getChild(0) : null;
        String appName = (appNameTree != null) ? appNameTree.getText() : null;
        if(appName != null) {
            if(appName.equalsIgnoreCase("INPUT") || appName.equalsIgnoreCase("THISAPP"))
            {
                correctBuiltinFunctionSign();
                packagePrefixes = appName.toLowerCase();
                appName = null;
            }
            final CommonTree namespaceTree = appNameNode != null && appNameNode.getFirstChildWithType(ApplicationParser.NAMESPACE) != null ? (CommonTree)appNameNode.getFirstChildWithType(ApplicationParser.NAMESPACE).getChild(0) : null;
            String namespace = (namespaceTree != null) ? namespaceTree.getText() : null;
            final String fullPackageName = (namespace != null) ? ((appName != null) ? (appName + '.' + namespace) : namespace) : ((appName != null) ? appName : null);
            if(OperatorConstants.isZohoField(fullPackageName))
            {
                correctBuiltinFunctionSign();
            }
            return fullPackageName;
        }
        return null;
    }
	/**
	 * Call only after parseFunctionTree. Before that isApplied is null, and unboxing it throws.
	 */
	public boolean isAppliedFunction() {
		return isApplied;
	}
	/**
	 * Runs with a DelugeReferencer, or at run for a zoho value, and only when the NAMESPACE child has one or two children.
	 * It may replace child 0 of the function tree.
	 */
	private void correctBuiltinFunctionSign() {
	        final CommonTree appNameVar = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.APPNAME);
	        if(appNameVar != null && appNameVar.getChildCount() > 0) {
	            String appOrNView = appNameVar.getChild(0).getText();
	            if(delugeReferencer == null && !appOrNView.equalsIgnoreCase("ZOHO"))
	                return;
	            final CommonTree nameSpace = (CommonTree) appNameVar.getFirstChildWithType(ApplicationParser.NAMESPACE);
	            if(nameSpace != null && nameSpace.getChildCount() > 0) {
	            	int nameSpaceCnt = nameSpace.getChildCount();
	                if(nameSpaceCnt <= 2) {
	                	String firstChildVal = nameSpace.getChild(0).getText();
	                    CommonTree finalTree = null;
	                    if(appOrNView.toUpperCase().equals("ZOHO".toUpperCase()) || delugeReferencer.getWfSymTable().isNViewVariable(appOrNView) || appOrNView.toUpperCase().equals("INPUT") || (((OperatorConstants.doBasedWorkflow(delugeReferencer.getWfSymTable().getWorkFlowType())) || OperatorConstants.isNewNViewAction(delugeReferencer.getWfSymTable().getWorkFlowType())) && (delugeReferencer.getNView().hasNViewComp(appOrNView) || (delugeReferencer.getNView().hasNViewComp(firstChildVal))))){
	                    	if((nameSpaceCnt == 1) && !firstChildVal.contains(".")) {
	                    		// One namespace child without a dot becomes a FETCHFIELD node
	                    		// holding the app text, with the namespace text as its child (both
	                    		// IDENTIFIER tokens).
	                    		finalTree = new BasicCommonTree(new CommonToken(ApplicationParser.FETCHFIELD, "FETCHFIELD"));
	                    		finalTree.setParent(functionTree);
	                    		CommonTree fetValNode = new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, appOrNView));
	                            fetValNode.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER,firstChildVal)));
	                            finalTree.addChild(fetValNode);
	                    	}
	                        functionTree.setChild(0,finalTree);
	                    }
	                }
	            }
	        }
	    }
	
	/**
	 * Built lazily on the first call, so parse beforehand. It receives the same argumentsTrees
	 * list, not a copy.
	 */
	public FunctionTreeInteractor getFunctionTreeInteractor() {
		if(functionTreeInteractor == null) {
			functionTreeInteractor = new FunctionTreeInteractor(delugeReferencer != null ? delugeReferencer : executionReferencer,packageName, functionTree.getText(), argumentsTrees,isApplied, isTask, functionTree.getLine());
			try {
				getFunctionEngine().getEngine(functionTreeInteractor,false);
			}catch(FunctionException e) {
				
			}
		}
		return functionTreeInteractor;
	}
	public List<CommonTree> getArgumentsTrees() {
		return argumentsTrees;
	}
	
	/**
	 * Needs a DelugeReferencer, and getFunctionTreeInteractor must already have been called.
	 */
	public String getFunctionMetaTemplate() {
		return delugeReferencer.getFunctionEngine().getFunctionDetails(functionTreeInteractor.getFunctionIdentifier()).getFunctionMetaTemplate();
	}


}
