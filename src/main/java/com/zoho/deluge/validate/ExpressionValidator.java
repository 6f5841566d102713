/*
 * Type-checks parsed script expression trees and rewrites parts of them in place so later stages
 * see a fixed layout. iterateExpression dispatches on the node type and pushes the resulting
 * VariableDataType onto a caller-supplied stack. Specialised validators handle fetches,
 * collections, lists, maps, insert, invokeurl, invokeintegration, built-in and packaged functions,
 * criteria and aggregates. All lookups go through the DelugeReferencer given at construction,
 * which supplies the workflow symbol table, the application symbol table, the current form
 * (NView), the function and webhook engines and the client settings. Problems are reported by
 * throwing PopulateException or WebhookException, so validation stops at the first failure. Many
 * validators also register variables or append RETURNTYPE nodes as they go, so the tree and symbol
 * table carry the results forward.
 */
package com.zoho.deluge.validate;

import com.zoho.deluge.CriteriaUtil;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.function.DelugeFunctionUtil;
import com.zoho.deluge.function.DelugeFunctions;
import com.zoho.deluge.tree.BasicCommonTree;
import com.zoho.deluge.util.ConstantsUtil;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.util.RestrictionUtil;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.datatype.primitive.DelugeTextDatatype;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.v2.core.engine.function.FunctionTreeFunctionsExtractor;
import com.zoho.deluge.v2.core.engine.function.FunctionTreeInteractor;
import com.zoho.deluge.v2.core.engine.webhook.InvokeIntegTaskDetail;
import com.zoho.deluge.v2.core.engine.webhook.exception.WebhookException;
import com.zoho.deluge.v2.exceptions.messages.DataTypeException;
import com.zoho.deluge.v2.integration.properties.InvokeIntegrationMetaDetails;
import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.external.ClientInterface;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.SymbolTable;
import com.zoho.workengine.parser.symbolTable.SymbolTableImpl;
import com.zoho.workengine.parser.symbolTable.VariableDataType;
import com.zoho.workengine.parser.symbolTable.WorkFlowSymbolTable;
import com.zoho.workengine.parser.util.BuiltInFunctions;
import com.zoho.workengine.parser.util.OperatorConstants;
import com.zoho.workengine.services.nativesyntax.InternalServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Logger;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.tree.CommonTree;
import org.json.JSONObject;

/**
 * Holds no state besides the referencer. Every lookup asks it at call time, so table changes made
 * during validation are seen by later calls on the same instance.
 */
public class ExpressionValidator {
	
	/**
	 * Supplies the workflow symbol table, app symbol table, current form, client, connection
	 * service, datatype factory and engines; almost every method reaches it, so it must be set
	 * before any validation call.
	 */
	private DelugeReferencer reference = null;
	private static final Logger LOGGER = Logger.getLogger(ExpressionValidator.class.getName());
	/**
	 * Package-private; code outside the package gets an instance through getInstance, which simply
	 * forwards the referencer.
	 */
	ExpressionValidator(DelugeReferencer reference) {
		this.reference = reference;
	}
	public static ExpressionValidator getInstance(DelugeReferencer referencer){
		return new ExpressionValidator(referencer);
	}
	
	/**
	 * Starts from an empty stack, so the result depends only on this tree. The returned value is a
	 * copy of the top entry; for form-typed results the copy also carries the referenced form.
	 */
	public VariableDataType validateExpression(CommonTree expressionTree) throws Exception {
		return validateExpression(expressionTree, new Stack<VariableDataType>());
	}
	
	/**
	 * Entries already on dataTypeStack stay below the ones this call pushes. Callers that pass a
	 * shared stack read the result either from the return value or by popping the top.
	 */
	public VariableDataType  validateExpression(CommonTree expressionTree,Stack<VariableDataType>  dataTypeStack) throws Exception{
		return iterateExpression(expressionTree,dataTypeStack);
	}
	
	/**
	 * Pushes the type of expressionTree and returns a copy of the new top. Function calls,
	 * fetches, collections, lists, maps, field fetches, scriptlets, system fields, insert,
	 * invokeurl and invokeintegration return right after their validator pushes a type. Every
	 * other node falls through: a leaf is typed by form field, variable or constant, a two-child
	 * node as arithmetic, key-value or criteria, and a one-child NOT as criteria. Aggregates are
	 * validated first and then also fall through.
	 */
	private VariableDataType iterateExpression(CommonTree expressionTree, Stack<VariableDataType> dataTypeStack) throws Exception
	{
		if(expressionTree.getType() == ApplicationParser.FUNCTION || expressionTree.getType() == ApplicationParser.CALL)
		{
			// CALL nodes are reshaped first, so validateFunction receives the same layout for
			// both node types.
			if(expressionTree.getType() == ApplicationParser.CALL)
				correctFunctionNode(expressionTree);
			
			// isTask is false here, so validateFunction ends by pushing the call's return type
			// through addToWorkflowSymbol; with a null variable name nothing is registered.
			validateFunction((CommonTree)expressionTree.getChild(0), false, null, dataTypeStack);
			return getVariableDataType(dataTypeStack);
		}
		if(expressionTree.getType()==ApplicationParser.FETCH) {
			// mustHaveCriteria is true, so a fetch without a criteria clause raises
			// provideCriteria. The form returned by the check is handed to getVariableDataType so
			// the result carries it without a second lookup by name.
			NView refNView = validateCrDataObjectTask(expressionTree, true, null, dataTypeStack);
			return getVariableDataType(dataTypeStack, refNView);
		}else if(expressionTree.getType()==ApplicationParser.COLLECTION) {
			// With a null name, validateCollection takes the node text as the name, so besides
			// pushing its type the collection is also offered to the workflow symbol table under
			// that text.
			validateCollection(null, expressionTree,dataTypeStack);
			return getVariableDataType(dataTypeStack);
		}else if(expressionTree.getType()==ApplicationParser.LIST_TYPE|| expressionTree.getType()==ApplicationParser.LIST_LITERAL ||expressionTree.getType()==ApplicationParser.LIST_DECLARE){
			// A null name stays null in validateListDeclare, so only the list type is pushed and
			// nothing is registered.
			validateListDeclare(null, expressionTree,dataTypeStack);
			return getVariableDataType(dataTypeStack);
		}else if(expressionTree.getType()==ApplicationParser.FETCH_RECORD_FIELD) {
			// fetchAll is false, so the field keeps its own type instead of the list form of it,
			// and sub-form fields push their type with the sub-form attached.
			validateCrDataObjectFieldTask(null, expressionTree, dataTypeStack, false);
			return getVariableDataType(dataTypeStack);
		}else if(expressionTree.getType()==ApplicationParser.MAP_DECLARE|| expressionTree.getType()==ApplicationParser.MAP_LITERAL) {
			// As with collections, the map is registered under the node text because the name
			// passed is null.
			validateMapDeclare(null, expressionTree,dataTypeStack);
			return getVariableDataType(dataTypeStack);
		}else if(expressionTree.getType()==ApplicationParser.FETCH_ENDLESS_VALUE|| expressionTree.getType()==ApplicationParser.FETCHFIELD){
			// validateFetchField pushes the field type itself; for fetches of system constants it
			// also swaps this node in its parent for a SYSTEMFIELD node.
			validateFetchField(expressionTree, dataTypeStack);
			return getVariableDataType(dataTypeStack);
		}else if(expressionTree.getType()==ApplicationParser.SCRIPTLET) {
			// The inner expression is checked on its own stack and its type is dropped; a
			// scriptlet always yields STRING.
			validateExpression((CommonTree)expressionTree.getChild(0));
			dataTypeStack.push(VariableDataType.getInstance("STRING"));
			return getVariableDataType(dataTypeStack);
		}else if(expressionTree.getType()==ApplicationParser.SYSTEMFIELD) {
			// SYSTEMFIELD nodes are the nodes that validateFetchField puts in place of
			// system-constant fetches. Their child text names the constant.
			dataTypeStack.push(VariableDataType.getInstance(ConstantsUtil.getZohoDataType(expressionTree.getChild(0).getText())));
			return getVariableDataType(dataTypeStack);
	    }else if(expressionTree.getType()==ApplicationParser.INSERT) {
			validateInsertTask(expressionTree);
			dataTypeStack.push(VariableDataType.getInstance("BIGINT"));
			return getVariableDataType(dataTypeStack);
		}else if(expressionTree.getType() == ApplicationParser.INVOKEURL){
			// validateInvokeUrlTask appends the RETURNTYPE child that the next lines read. The
			// lookup must follow the validation, or getFirstChildWithType(RETURNTYPE) finds nothing.
			validateInvokeUrlTask(expressionTree);
			CommonTree returnTree = (CommonTree) expressionTree.getFirstChildWithType(ApplicationParser.RETURNTYPE);
			String returnType = returnTree.getFirstChildWithType(ApplicationParser.IDENTIFIER).getText();
			dataTypeStack.push(VariableDataType.getInstance(returnType));
			return getVariableDataType(dataTypeStack);
		}
		else if(expressionTree.getType() == ApplicationParser.INVOKE_INTEGRATION)
		{
			// Same order rule as invokeurl: validateInvokeIntegTask appends the RETURNTYPE child,
			// always holding OBJECT, before it is read here.
			validateInvokeIntegTask(expressionTree);
			CommonTree returnTree = (CommonTree) expressionTree.getFirstChildWithType(ApplicationParser.RETURNTYPE);
			String returnType = returnTree.getFirstChildWithType(ApplicationParser.IDENTIFIER).getText();
			dataTypeStack.push(VariableDataType.getInstance(returnType));
			return getVariableDataType(dataTypeStack);
		}else if (expressionTree.getType() == ApplicationParser.AGGREGATE || (expressionTree.getType() == ApplicationParser.AGGREGATE_NODE && expressionTree.getChildCount() > 0)){
			// This branch does not return; the node then goes through the leaf and child-count
			// checks below as well.
			validateAggregateRecord(null,expressionTree,dataTypeStack);
		}
		// A leaf is first tried as a field of the current form. Notes fields are refused; group
		// fields push their referenced form name with the form attached, and expressionType is set
		// so the generic lookup below is skipped.
		if(expressionTree.getChildCount() <= 0){
			NView frmSymTable = getFormBean();
			String field = expressionTree.getText();
			String expressionType = null;
			boolean isGroupField = false;
			if(frmSymTable !=null ){
				if(frmSymTable.hasNViewComp(field)){
					NViewComponent nviewComp = frmSymTable.getNViewCompDetail(field);
					if(nviewComp.isNotesComponent()){
						fileError("plainNotAccess", field, expressionTree.getLine());

					}else if(nviewComp.isGroupComponent()){
						expressionType = nviewComp.getRefNViewName();
						isGroupField = true;
						VariableDataType groupFieldType = VariableDataType.getInstance(expressionType);
						groupFieldType.setRefNView(nviewComp.getRefNView());
						dataTypeStack.push(groupFieldType); //added to stack to avoid double traversal
					}
				}
			}
			// getVariableDataType tries constants, current-form fields, workflow variables and
			// system fields in that order, and raises undefinedVariable when none match.
			if(expressionType == null){
				VariableDataType	dataType = getVariableDataType(expressionTree);
				// With escape parsing enabled, STRING and TIMESTAMP literals are decoded once only
				// so a bad escape surfaces now; the decoded text is discarded, and the exception
				// gets this node's line before being rethrown.
				if(reference.getExternal().isParseEscapeCharactersPropertyEnabled()) {
					if(dataType.getDataType().equalsIgnoreCase("STRING") || dataType.getDataType().equalsIgnoreCase("TIMESTAMP")) {
				    	String str = expressionTree.getText();
				    	try {
				    	DelugeTextDatatype.replaceEscapeChars(str, true);
				    	}catch(DataTypeException e) {
				    		e.setLineNumber(expressionTree.getLine());
				    		throw e;
				    	}
				    }
				}
				dataTypeStack.push(dataType);
			}
		}

		// Two-child nodes are binary operators. Arithmetic operands are visited right then left,
		// so the first pop gives the left type. Example: for a - b, b's type is pushed, then a's;
		// lExprDataType is a's type and rExprDataType is b's.
		if(expressionTree.getChildCount()==2)
		{
			int operator = OperatorConstants.getOperatorForLexerType(expressionTree.getType());
			if(OperatorConstants.isArithmeticOperator(operator))
			{
				if(expressionTree.getChild(1) !=null){
					iterateExpression((CommonTree)expressionTree.getChild(1), dataTypeStack);
				}
				if(expressionTree.getChild(0) !=null){
					iterateExpression((CommonTree)expressionTree.getChild(0), dataTypeStack);
				}
				String lExprDataType =  dataTypeStack.pop().getDataType();
				String rExprDataType =  dataTypeStack.pop().getDataType();
				if(OperatorConstants.isArithmeticOperator(operator))
				{
					// validateArithmeticExpression throws on an unsupported pair, so a type is
					// pushed only for a valid combination.
					String expressionType=validateArithmeticExpression(operator, lExprDataType, rExprDataType, expressionTree);
					dataTypeStack.push(VariableDataType.getInstance(expressionType));
				}
			}
			else if(expressionTree.getType() == ApplicationParser.KEY_VALUE){
                     // Key and value are each checked on a fresh stack; KEYVALUE is pushed only
                     // when both return a type.
                     CommonTree keyTree = (CommonTree) expressionTree.getChild(0); 
		             CommonTree valueTree =  (CommonTree) expressionTree.getChild(1);
		             VariableDataType keyargType = validateExpression(keyTree);
	                 VariableDataType valargType = validateExpression(valueTree);
	                 if(keyargType!=null && valargType!=null) {
	                 dataTypeStack.push(VariableDataType.getInstance("KEYVALUE"));             
	                 }
			}
			else
			{
				// Other binary nodes, such as comparisons and AND/OR, go through validateCriteria,
				// which returns BOOLEAN for them or throws on a type mismatch.
				String criteriaType = validateCriteria(expressionTree);
				dataTypeStack.push(VariableDataType.getInstance(criteriaType));
			}
		}
		else if(expressionTree.getChildCount()==1 && expressionTree.getType() == ApplicationParser.NOT) {
			String criteriaType = validateCriteria(expressionTree);
			dataTypeStack.push(VariableDataType.getInstance(criteriaType));
		}
		// For leaves and operators this is a copy of the entry pushed above; for aggregates,
		// whatever ended on top after all pushes.
		return getVariableDataType(dataTypeStack);
	}
	
	/**
	 * When the function node has an APPNAME child, its children are rebuilt into one node. A new
	 * IDENTIFIER node takes the first child's text, and children 1..n move under it. Example:
	 * children [f, x, y] become [f'(x, y)].
	 */
	private void correctFunctionNode(CommonTree functionTree){
		// Only CALL nodes that carry an APPNAME child are rebuilt; others keep their layout.
		if(functionTree.getType() == ApplicationParser.CALL && functionTree.getFirstChildWithType(ApplicationParser.APPNAME) != null){
			CommonTree newFuncNode = new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, functionTree.getChild(0).getText()));
			for(int childCnt =1; childCnt < functionTree.getChildCount(); childCnt++){
				newFuncNode.addChild(functionTree.getChild(childCnt));
			}
			// replaceChildren swaps every existing child for the single new node, so
			// validateFunction then finds the call at child 0.
			newFuncNode.setParent(functionTree);
			functionTree.replaceChildren(0, functionTree.getChildCount()-1, newFuncNode);
		}
	}
	
	/**
	 * Pushes the list type and registers it when variableName is set. throwFormulaError first
	 * refuses lists in workflow type 25. LIST_LITERAL elements are checked one by one, but the
	 * pushed type stays the generic list type, whatever the elements are.
	 */
	private void validateListDeclare(String variableName,CommonTree listTree,Stack<VariableDataType> dataTypeStack) throws Exception{
		throwFormulaError(listTree);
		String listDataType = DataTypes.DelugeType.LIST.getTypeAsString();
		// For LIST_TYPE and LIST_DECLARE, the first child's text gives the list type. An optional second
		// child is wrapped in a PARAM node in place before it is checked, so later stages see
		// PARAM(arg) in slot 1.
		if(listTree.getType() == ApplicationParser.LIST_TYPE || listTree.getType() == ApplicationParser.LIST_DECLARE){
			String value = listTree.getChild(0).getText();
			// The declared type text is mapped to a list type name, so a typed declaration pushes
			// that typed list rather than plain LIST.
			listDataType = FunctionsUtil.getListDataType(value);
			if(listTree.getChildCount() > 1){
				CommonTree listArgTree = (CommonTree) listTree.getChild(1);

				CommonTree paramTree = new BasicCommonTree(new CommonToken(ApplicationParser.PARAM, "PARAM"));
				paramTree.addChild(listArgTree);
				listTree.setChild(1,paramTree);
				// listArgTree is the same node object, now under PARAM, so checking it after the
				// move types the same expression.
				validateExpression(listArgTree).getDataType();
			}
		}else if(listTree.getType() == ApplicationParser.LIST_LITERAL){
			for(int i=0;i<listTree.getChildCount();i++){
				validateExpression((CommonTree)listTree.getChild(i));
			}
		}

		addToWorkflowSymbol(listTree, variableName, listDataType, dataTypeStack);
	}
	
	/**
	 * Either side can be skipped: a null name registers nothing, a null stack pushes nothing.
	 * Registration goes through checkAlreadyDefinedOrAdd, so a name already defined keeps its
	 * first type.
	 */
	private void addToWorkflowSymbol(CommonTree expressionTree,String variableName,String dataType,Stack<VariableDataType> dataTypeStack) throws PopulateException{
		
		if(variableName !=null){
			checkAlreadyDefinedOrAdd(variableName,VariableDataType.getInstance(dataType),expressionTree);
		}
		
		if(dataTypeStack !=null){
			dataTypeStack.push(VariableDataType.getInstance(dataType));
		}
	}
	
	/**
	 * Returns true when the name was not yet a workflow variable and a type is given, false when
	 * it already exists, leaving the old type unchanged. Before that, assigning to a system field,
	 * auto-number field or component type 36 of the current form throws.
	 */
	public boolean checkAlreadyDefinedOrAdd(String variableName,
			VariableDataType varType, CommonTree  exprTree) throws PopulateException {
		String variableDataType=varType.getDataType();
		// A null localVarDataType means the name is new to the workflow symbol table; only then
		// can it be added below.
		String localVarDataType = getWFSymTable().hasVariable(variableName)?getWFSymTable().getVariableDataType(variableName):null;
		String frmVarDataType =getFormBean()!=null && getFormBean().hasNViewComp(variableName)?getFormBean().getNViewCompDataType(variableName):null;
		if(getFormBean() !=null && getFormBean().hasNViewComp(variableName)){
			if(OperatorConstants.isSystemField(variableName)){
				fileError("systemFieldsNoUpd",variableName.toUpperCase() ,exprTree.getLine());
			}
			else if(getFormBean().getNViewCompDetail(variableName).isAutoNumberComponent()){
				fileError("autoNumberFieldsNoUpd", variableName,exprTree.getLine());
			}
			else if(getFormBean().getNViewCompDetail(variableName).getComponentType()==36){
				fileError("signatureFieldNoUpd", variableName,exprTree.getLine());
			}
		}
		if(frmVarDataType !=null && !OperatorConstants.isDelugeType(frmVarDataType)) {
			frmVarDataType = getFormBean().getNViewCompDetail(variableName).getRefNViewCompDataType();
		}
		
		if(localVarDataType == null && variableDataType != null){
			// A new name is added unless it names an editable field of the current form in a
			// form-action workflow whose type is not 25. Even when addVariable is skipped, the
			// method returns true.
			if( ! OperatorConstants.isFormAction(getWFSymTable().getWorkFlowType()) || ! getFormBean().hasNViewComp(variableName) || (getFormBean().hasNViewComp(variableName) && (getWFSymTable().getWorkFlowType() == 25 || !getFormBean().getNViewCompDetail(variableName).isEditableComponent())) )
				getWFSymTable().addVariable(variableName, varType);
			return true;
			}else{
				return false;
			}
	}
	
	
	
	/**
	 * Pushes MAP and registers it under variableName, or under the node text when no name is
	 * given; throwFormulaError refuses maps in workflow type 25.
	 */
	private void validateMapDeclare(String variableName,CommonTree mapTree,Stack<VariableDataType> dataTypeStack) throws Exception{
		throwFormulaError(mapTree);
		// For MAP_DECLARE with a constructor argument, the argument is checked first. It is then
		// wrapped in an ARGUMENTS node, which replaces the first child of child 0.
		if(mapTree.getType() == ApplicationParser.MAP_DECLARE && mapTree.getChild(0).getChildCount() > 0){
			CommonTree mapParamTree = (CommonTree) mapTree.getChild(0).getChild(0);
			validateExpression(mapParamTree).getDataType();
			CommonTree argumentsTree = new BasicCommonTree(new CommonToken(ApplicationParser.ARGUMENTS, "ARGUMENTS"));
			argumentsTree.addChild(mapParamTree);
			CommonTree mapDeclTree = (CommonTree) mapTree.getChild(0);
			mapDeclTree.setChild(0, argumentsTree);
		}else if(mapTree.getType() == ApplicationParser.MAP_LITERAL){
			// Each MAP_LITERAL child is a key-value pair; key and value are checked on separate
			// fresh stacks and their types do not affect the pushed MAP.
			for(int i=0; i < mapTree.getChildCount(); i++){
				CommonTree keyValTree = (CommonTree) mapTree.getChild(i);
				validateExpression((CommonTree) keyValTree.getChild(0)).getDataType();
				validateExpression((CommonTree) keyValTree.getChild(1));
			}
		}
		
		if(variableName == null){
			variableName = mapTree.getText();
		}
	
		addToWorkflowSymbol(mapTree, variableName, "MAP", dataTypeStack);
	}
	
	/**
	 * The type comes from the arguments: all KEY_VALUE gives MAP, all plain values give LIST, no
	 * ARGUMENTS or none at all gives COLLECTION. Example: collection("a":1, "b":2) becomes MAP,
	 * collection(1, 2) becomes LIST, and collection(1, "a":2) raises collectionToOther at the
	 * second argument.
	 */
	private void validateCollection(String variableName,CommonTree collectionTree,Stack<VariableDataType> dataTypeStack) throws Exception{
		throwFormulaError(collectionTree);
		if(variableName == null){
			variableName = collectionTree.getText();
		}
		String dataType= "COLLECTION";
		CommonTree argumentsTree = (CommonTree) collectionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
		if(argumentsTree !=null) {
			for(int eachCollArgInd=0;eachCollArgInd<argumentsTree.getChildCount();eachCollArgInd++) {
				CommonTree eachArgTree = (CommonTree) argumentsTree.getChild(eachCollArgInd);
				if(eachArgTree.getType() ==ApplicationParser.KEY_VALUE) {
					if(dataType == "LIST")
						fileError("collectionToOther", new String[] {"MAP" , "LIST"},collectionTree.getLine());
					dataType="MAP";
					CommonTree keyTree = (CommonTree) eachArgTree.getChild(0);
					CommonTree valueTree = (CommonTree) eachArgTree.getChild(1);
					validateExpression(keyTree).getDataType();
					validateExpression(valueTree).getDataType();
				}else {
					if(dataType == "MAP")
						fileError("collectionToOther", new String[] {"LIST" , "MAP"},collectionTree.getLine());
					dataType="LIST";
					validateExpression(eachArgTree).getDataType();
				}
			}
		}
		addToWorkflowSymbol(collectionTree, variableName, dataType, dataTypeStack);
	}
	
	/**
	 * Checks an invokeurl block clause by clause, records service, url, method and connection for
	 * the workflow symbol table, and appends a RETURNTYPE child holding OBJECT that
	 * iterateExpression reads back. Each clause is found by node type, so clause order in the
	 * source does not matter; most clause nodes are swapped for their first child before typing.
	 */
	public void validateInvokeUrlTask(CommonTree invokeUrlTaskTree) throws Exception {
		
			CommonTree invokeUrlTree = (CommonTree) invokeUrlTaskTree.getFirstChildWithType(ApplicationParser.INVOKEURL_BLOCK);
			
			CommonTree requestTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.PARAMETERS);
			CommonTree headerTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.HEADERS);
			CommonTree isDetailedTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.DETAILED);
			CommonTree fileTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.FILES);
			CommonTree connectionTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.CONNECTION);
			CommonTree userAccessTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.USER_ACCESS);
			CommonTree sdpodTree = (CommonTree) invokeUrlTaskTree.getFirstChildWithType(ApplicationParser.INVOKEURL_VARIANT);
			CommonTree contentTypeTree=(CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.REQUEST_CONTENT_TYPE);
			CommonTree respDecodingTree=(CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.RESPONSE_DECODING);
			CommonTree respFormatTree=(CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.RESPONSE_FORMAT);
			CommonTree urlContentTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.URL_CONTENT);
			// SERVICE and URL wrap their value as the first child; an absent clause leaves the
			// variable null and its checks are skipped.
			CommonTree serviceNameTree = urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE) != null ? (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE).getChild(0) : null;
			CommonTree urlTree = urlContentTree.getFirstChildWithType(ApplicationParser.URL) != null ? (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.URL).getChild(0) : null;


		// Without system properties, the product number defaults to 100. The INVOKEURL_VARIANT
		// clause is accepted only when the number is 104.
		Integer zohoServiceNumber = getExternal().getSystemProperties()!=null ? ((Integer) getExternal().getSystemProperties().getDelugeExecutionDetails().get("CURRENT_PRODUCTNUMBER")).intValue() : 100;
		if(sdpodTree != null && zohoServiceNumber.intValue() != 104)
		{
			ErrorConstants.fileError(102,"taskIsNotSupported","taskIsNotSupported",new String[] {"zoho.sdp.invokeurl","SDPOnDemand"},invokeUrlTaskTree.getLine());
		}

		Map<String, String> invokeUrlTaskDetail = new HashMap<>();
		String urlString = null;
			if(serviceNameTree != null)
			{
				String serviceName = serviceNameTree.getText().toLowerCase();
				// The service name must be a STRING node whose text starts with a quote. It is
				// lower-cased before the check and the quotes are removed after, so a quoted Mail
				// looks up mail.
				if (serviceNameTree.getType() != ApplicationParser.STRING || !serviceName.startsWith("\"")) {
					throw new WebhookException(WebhookException.CommonWebhookExceptionMessages.CONSTANT_MISMATCHES, new String[]{"TEXT", InvokeIntegTaskDetail.LEXER_TO_STRING.get(ApplicationParser.SERVICE), "invokeurl"}, serviceNameTree.getLine());
				}

				serviceName = serviceName.replace("\"", "");
				if (InvokeIntegrationMetaDetails.getIntegration(serviceName) == null) {
					throw new WebhookException(WebhookException.CommonWebhookExceptionMessages.SERVICE_DOESNOT_EXIST, serviceNameTree.getLine());
				}
				CommonTree pathTree = urlContentTree.getFirstChildWithType(ApplicationParser.PATH) != null ? (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.PATH).getChild(0) : null;
				if(pathTree!=null) {
                  // The path may yield several possible types; validateArgument accepts it when
                  // any of them can be cast to one of the path types the integration allows.
                  List<String> pathDatatypes = validateExpression(pathTree).getDataTypeList();
                  validateArgument(reference.getDatatypeFactory(),pathDatatypes,InvokeIntegTaskDetail.PATH_DATATYPES,ApplicationParser.PATH,pathTree.getLine());
			    }
			    // The stored service name is lower-cased and unquoted, the same form used for the
			    // lookup above.
			    invokeUrlTaskDetail.put("service", serviceName);
			}
			// Only a literal url, recognised by a leading quote, is kept; its first and last
			// characters are dropped. Example: text "abc" with quotes, 5 characters, becomes abc.
			// A non-literal url is stored as null.
			if(urlTree != null)
			{
				if (urlTree.getText().startsWith("\"")) 
				{
					urlString = urlTree.getText(); 
					urlString = urlString.substring(1,urlString.length() -1);
				}
				invokeUrlTaskDetail.put("url", urlString);
			}
			
			CommonTree httpType = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.METHOD);
			String method;
			// Without a METHOD clause the method is recorded as get.
			if(httpType == null) {
				method="Get".toLowerCase();
			}else {
				method = httpType.getChild(0).getText().toLowerCase();
			}
			invokeUrlTaskDetail.put("method", method);
			
		
		
			    String expectedType = null;
		    // A content-type clause requires a parameters clause and excludes a files clause. A
		    // STRING content type narrows the accepted parameter types: multipart/form-data
		    // takes MAP, x-www-form-urlencoded takes MAP or STRING, octet-stream takes FILE, and
		    // any other value takes STRING. OBJECT is accepted in every case. Any other
		    // content-type node must be STRING or OBJECT and allows MAP, STRING or FILE
		    // parameters.
		    if(contentTypeTree != null) {
		    	if(requestTree == null) {
		    		fileError("paramsMandatedInvokeUrl",contentTypeTree.getLine());
		    	}else{
		    		contentTypeTree = (CommonTree) contentTypeTree.getChild(0);
			    	TSArrayList possibleTypes = new TSArrayList();
			    	if(contentTypeTree.getType()==ApplicationParser.STRING) {
					String contentType=contentTypeTree.getText();
					contentType = contentType.substring(1, contentType.length()-1);
					if(contentType.equalsIgnoreCase("multipart/form-data")) {
						possibleTypes.add("MAP");
						possibleTypes.add("OBJECT");
						expectedType="MAP";
					}else if(contentType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
						possibleTypes.add("MAP");
						possibleTypes.add("STRING");
						possibleTypes.add("OBJECT");
						expectedType="MAP / STRING";
					}else if(contentType.equalsIgnoreCase("application/octet-stream")) {
						possibleTypes.add("FILE");
						possibleTypes.add("OBJECT");
						expectedType="FILE";
					}else {
						possibleTypes.add("STRING");
						possibleTypes.add("OBJECT");
						expectedType="STRING";
					}
			    	}else {
				String contentTypeDataType = validateExpression(contentTypeTree).getDataType();
			    	if(!(contentTypeDataType.equals("STRING") || contentTypeDataType.equals("OBJECT"))) {
			    		fileError("misMatchParamType",new String[]{"invokeUrl","content-type","STRING",contentTypeDataType},contentTypeTree.getLine());
			    	}
				possibleTypes.add("MAP");
			    	possibleTypes.add("STRING");
			    	possibleTypes.add("FILE");
			    	possibleTypes.add("OBJECT");
			    	expectedType = "MAP / STRING / FILE";
			    	}
				// requestTree is the PARAMETERS clause; its first child is the value that must
				// match possibleTypes.
				requestTree = (CommonTree) requestTree.getChild(0);
				String requestDataType = validateExpression(requestTree).getDataType();
				if(!possibleTypes.contains(requestDataType)) {
					fileError("misMatchParamType",new String[] {"invokeUrl","Parameters",expectedType, requestDataType},requestTree.getLine());
				}
		    	}
				if (fileTree != null) 
					fileError("filesRestrictInvokeUrl",fileTree.getLine());
		    }else {
			// Without a content type, parameters may be MAP, OBJECT or STRING, and files may be
			// LIST, MAP, FILE, STRING or OBJECT.
			if (requestTree != null) {
				requestTree = (CommonTree) requestTree.getChild(0);
				String requestDataType = validateExpression(requestTree).getDataType();
				if (!(requestDataType.equals("MAP") || requestDataType.equals("OBJECT") || requestDataType.equals("STRING")))
					fileError("misMatchParamType",new String[]{"invokeUrl","Parameters","MAP",requestDataType},requestTree.getLine());
			}

			if (fileTree != null)
			{
				fileTree = (CommonTree) fileTree.getChild(0);
				String fileDataType = validateExpression(fileTree).getDataType();
				if (!(fileDataType.equals("LIST") || fileDataType.equals("MAP") || fileDataType.equals("FILE") || fileDataType.equals("STRING") || fileDataType.equals("OBJECT")))
					fileError("misMatchParamType",new String[]{"invokeUrl","files","LIST",fileDataType},fileTree.getLine());
			}
		    }

			if (headerTree != null) {
			headerTree = (CommonTree) headerTree.getChild(0);
			String headerDataType = validateExpression(headerTree).getDataType();
			if (!(headerDataType.equals("MAP") || headerDataType.equals("OBJECT")))
				fileError("misMatchParamType",new String[]{"invokeUrl","Headers","MAP",headerDataType},headerTree.getLine());
			}
			// These clause nodes are unwrapped now and typed further down, after the url, so
			// errors for them come in that order.
			if (isDetailedTree != null) 
				isDetailedTree = (CommonTree) isDetailedTree.getChild(0);

			if (connectionTree != null) 
			connectionTree = (CommonTree) connectionTree.getChild(0);

			if (userAccessTree != null)
				userAccessTree = (CommonTree) userAccessTree.getChild(0);

			if (respDecodingTree != null)
				respDecodingTree = (CommonTree) respDecodingTree.getChild(0);

			if (urlTree != null) {
			String urlDataType = validateExpression(urlTree).getDataType();
			if (!(urlDataType.equals("STRING") || urlDataType.equals("OBJECT")))
				fileError("misMatchParamType",new String[]{"invokeUrl","Url",FunctionsUtil.getDataTypeText("STRING"),FunctionsUtil.getDataTypeText(urlDataType)},urlTree.getLine());
			}
			// detailed accepts BOOLEAN or OBJECT; any other type raises misMatchParamType.
			if (isDetailedTree != null) {
			String isDetailedDataType = validateExpression(isDetailedTree).getDataType();
			if (!(isDetailedDataType.equals("BOOLEAN") || isDetailedDataType.equals("OBJECT")))
				fileError("misMatchParamType",new String[]{"invokeUrl","detailed","BOOLEAN",isDetailedDataType},isDetailedTree.getLine());

			// A BOOLEAN detailed flag must be a BOOLEAN node. Any other BOOLEAN expression
			// raises urlRespParamNotExpr.
			if (isDetailedDataType.equals("BOOLEAN") && isDetailedTree.getType() != ApplicationParser.BOOLEAN)
				fileError("urlRespParamNotExpr", isDetailedTree.getLine());
			}
		if(respDecodingTree!=null) {
			String respDecodingType = validateExpression(respDecodingTree).getDataType();
			if(!(respDecodingType.equals("STRING") || respDecodingType.equals("OBJECT")))
				fileError("misMatchParamType",new String[]{"invokeUrl","response-decoding","STRING",respDecodingType},respDecodingTree.getLine());
		}
		// Collects connection and useraccess details for the workflow's webhook impact record;
		// keys are added only by those two clauses.
		JSONObject json = new JSONObject();
    	if (connectionTree != null) {
			String connectionLinkName = connectionTree.getText();
			String connectionsDataType = validateExpression(connectionTree).getDataType();
            ConnectionInterface connectionInterface = reference.getConnection();
			// A connection named by a STRING node of type STRING has its quotes removed and is
			// checked with the connection service. Its id, link name and connector then go into
			// the impact JSON. A failure of any kind during the lookup becomes internalExcep,
			// saying the connection does not exist.
			if (connectionTree.getType() == ApplicationParser.STRING && connectionsDataType.equals("STRING"))
			{
				connectionLinkName = connectionLinkName.replace("\"", "");
				invokeUrlTaskDetail.put("connection", connectionLinkName);
				if(getExternal().getSystemProperties() != null)
					getExternal().getSystemProperties().getAppId();

				try
				{
					// The link name is checked first; the service id, the link name and the
					// connector name are then read from the same service.
					connectionInterface.validateConnectionLinkName(connectionLinkName);
					Long connectedServiceId = connectionInterface.getConnectionServiceId(connectionLinkName);
						
					json.put("connectionId", connectedServiceId);
					json.put("connection",connectionInterface.getConnectionLinkName(connectionLinkName));
					json.put("service", connectionInterface.getConnectorLinkName(connectionLinkName));

				}
				catch(Exception ex)
				{
					ErrorConstants.fileError(102,"internalExcep","internalExcep",new String[]{"Connection " + connectionInterface.getConnectionLinkName(connectionLinkName)+ " does not exist"},connectionTree.getLine());
				}
				// A literal url combined with a literal connection is rewritten to the
				// connection's multi-DC url when the service returns one, and must belong to a
				// valid domain for that connection.
				if(urlString != null)
				{
					invokeUrlTaskDetail.put("url", connectionInterface.getMultiDCUrl(urlString, connectionLinkName) == null?urlString:connectionInterface.getMultiDCUrl(urlString,connectionLinkName));
					if(!connectionInterface.isValidDomainUrl(urlString,connectionLinkName))
					{
						ErrorConstants.fileError(102,"internalExcep","internalExcep",new String[]{"Invalid Domain"} , invokeUrlTree.getLine());
					}
				}
			}
			else
			{
				// Any other connection expression must have type CONNECTION. This includes a
				// STRING node whose type is not STRING.
				if(!connectionsDataType.equals("CONNECTION")){
					fileError("misMatchParamType",new String[]{"invokeUrl","connections","CONNECTION LINKNAME",connectionsDataType},connectionTree.getLine());
				}
			}
    	}
    	
    	// useraccess must type as BOOLEAN, with no OBJECT exception; its raw node text is stored.
    	if(userAccessTree != null)
    	{
    		String userAccessDataType = validateExpression(userAccessTree).getDataType();
    		if(!userAccessDataType.equals("BOOLEAN")){
					fileError("misMatchParamType",new String[]{"invokeUrl","useraccess","BOOLEAN",userAccessDataType},userAccessTree.getLine());
				}
    		json.put("useraccess",userAccessTree.getText());
    	}
		// Impact details are recorded only when json received at least one key; the invokeurl
		// details map is always recorded.
		if(json.length() != 0)
    		getWFSymTable().addWebhookExecutionImpactDetails(json.toString());
    	
		getWFSymTable().addInvokeUrlTaskDetails(invokeUrlTaskDetail);
    	
    	// The appended RETURNTYPE node is what iterateExpression reads after this method returns,
    	// so it must be added last and exactly once per validation.
    	String returnType = "OBJECT";
		CommonTree returnTree = new BasicCommonTree(new CommonToken(ApplicationParser.RETURNTYPE, "RETURNTYPE"));
		returnTree.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, returnType)));
		invokeUrlTaskTree.addChild(returnTree);
	}

	/**
	 * Accepts when the factory has a type caster from the found classes to any one of the accepted
	 * types, returning at the first hit. Example: fromArgs [BIGINT], toArgs [STRING, MAP] tries
	 * STRING, then MAP; if neither has a caster, WEBHOOK_DATATYPE_MISMATCHES is thrown with
	 * "[BIGINT]" and "[STRING, MAP]", and the clause name looked up from argType.
	 */
	public void validateArgument(DatatypeFactory datatypeFactory, List<String> fromArgs, List<String> toArgs, int argType, int lineNumber) throws WebhookException {
		List<Class<? extends Object>> fromClasses = new ArrayList<>();
		for(String fromArgType: fromArgs){
			fromClasses.add(datatypeFactory.getClassfromName(fromArgType));
		}
		for(String  toArgType: toArgs){
			if(datatypeFactory.hasTypecasterFrom( (Collection) fromClasses, datatypeFactory.getClassfromName(toArgType))){
				return;
			}
		}
		throw new WebhookException(WebhookException.CommonWebhookExceptionMessages.WEBHOOK_DATATYPE_MISMATCHES, new String[]{"invokeurl",InvokeIntegTaskDetail.LEXER_TO_STRING.get(argType), fromArgs.toString(), toArgs.toString()}, lineNumber);
	}
    /**
     * Collects the possible-type lists of service, path, url, parameters, headers and body, keyed
     * by their lexer types, and hands them with the block to the webhook engine for the final
     * check. Before that it enforces three rules: url excludes service and path, a method is
     * required, and body and body-type come together. Errors point at the service line when there
     * is one, else at the task line.
     */
    public void validateInvokeIntegTask(CommonTree invokeIntegTaskTree) throws Exception
    {
    	CommonTree delugeIntegContentTree = (CommonTree) invokeIntegTaskTree.getFirstChildWithType(ApplicationParser.INTEGRATION_BLOCK);

		Map<Integer, List<String>> invokeIntegDetails = new HashMap<>();

    	CommonTree urlContentTree = (CommonTree) delugeIntegContentTree.getFirstChildWithType(ApplicationParser.URL_CONTENT);
    	CommonTree serviceNameTree = urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE) != null ? (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE).getChild(0) : null;
    	int errorLine = serviceNameTree != null ? serviceNameTree.getLine() : invokeIntegTaskTree.getLine();
    	if(serviceNameTree!=null) {
    		// getDataTypeList keeps every possible type of the expression, so the engine can
    		// accept any of them.
    		List<String> serviceDatatypes = validateExpression(serviceNameTree).getDataTypeList();
			invokeIntegDetails.put(ApplicationParser.SERVICE, serviceDatatypes);
		}
		CommonTree pathTree = urlContentTree.getFirstChildWithType(ApplicationParser.PATH) != null ? (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.PATH).getChild(0) : null;
    	if(pathTree!=null) {
    		List<String> pathDatatypes = validateExpression(pathTree).getDataTypeList();
			invokeIntegDetails.put(ApplicationParser.PATH, pathDatatypes);
    	}
	    CommonTree urlTree = urlContentTree.getFirstChildWithType(ApplicationParser.URL) != null ? (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.URL).getChild(0) : null;
		if(urlTree != null){
			List<String> urlDatatypes = validateExpression(urlTree).getDataTypeList();
			invokeIntegDetails.put(ApplicationParser.URL, urlDatatypes);
		}
		// The url is typed before this check, so a url with a type error fails there first.
		if(urlTree!=null && (serviceNameTree!=null || pathTree!=null))
        	throw new WebhookException(WebhookException.CommonWebhookExceptionMessages.DELUGE_HTTP_EXCEPTION,new String[] {"url can not be used along with service and path."},errorLine);

		// request type is mandatory
		CommonTree typeTree = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.METHOD) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(ApplicationParser.METHOD).getChild(0) : null;
		if(typeTree==null)
			throw new WebhookException(WebhookException.CommonWebhookExceptionMessages.DELUGE_HTTP_EXCEPTION,new String[] {"Request type is mandatory for invokeIntegration task."},errorLine);

		CommonTree parameterTree = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.PARAMETERS) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(ApplicationParser.PARAMETERS).getChild(0) : null;
		if (parameterTree != null){
			List<String> parameterDatatypes = validateExpression(parameterTree).getDataTypeList();
			invokeIntegDetails.put(ApplicationParser.PARAMETERS, parameterDatatypes);
		}
    	CommonTree headerTree = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.HEADERS) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(ApplicationParser.HEADERS).getChild(0) : null;
    	if(headerTree != null){
			List<String> headerDatatypes = validateExpression(headerTree).getDataTypeList();
			invokeIntegDetails.put(ApplicationParser.HEADERS, headerDatatypes);
		}
		CommonTree bodyTypeTree = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.BODY_TYPE) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(ApplicationParser.BODY_TYPE).getChild(0) : null;
		CommonTree bodyTree = delugeIntegContentTree.getFirstChildWithType(ApplicationParser.BODY) != null ? (CommonTree) delugeIntegContentTree.getFirstChildWithType(ApplicationParser.BODY).getChild(0) : null;
		if(bodyTree != null || bodyTypeTree != null)
		{
			if(bodyTree == null || bodyTypeTree == null)
				throw new WebhookException(WebhookException.CommonWebhookExceptionMessages.DELUGE_HTTP_EXCEPTION,new String[] {"body and body-type should coexist in invokeintegration statement."},errorLine);
			// Only the body value is typed here; body-type reaches the engine inside
			// delugeIntegContentTree.
			List<String> bodyDatatypes = validateExpression(bodyTree).getDataTypeList();
			invokeIntegDetails.put(ApplicationParser.BODY, bodyDatatypes);
		}
		DatatypeFactory datatypeFactory = reference.getDatatypeFactory();
		// The engine receives only the clauses that were present; absent ones have no key in
		// invokeIntegDetails.
		reference.getWebhookEngine().validateWebhook(ApplicationParser.INVOKE_INTEGRATION, invokeIntegDetails, delugeIntegContentTree, datatypeFactory);
    	String returnType = "OBJECT";
		CommonTree returnTree = new BasicCommonTree(new CommonToken(ApplicationParser.RETURNTYPE, "RETURNTYPE"));
		returnTree.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, returnType)));
		invokeIntegTaskTree.addChild(returnTree);
    }
	/**
	 * Checks an insert statement. Child 0 names the target form, either plain or as service with
	 * the form as its child; child 1 holds field/value pairs. Every field must exist and be
	 * writable, and each value is typed; a group field's value must type as exactly the group
	 * form's name. iterateExpression pushes BIGINT for the insert.
	 */
	public void validateInsertTask(CommonTree insertTaskTree) throws Exception {
		CommonTree formLinkTree = (CommonTree) insertTaskTree.getChild(0);
		String formLinkName = null;
		SymbolTable appBean = null;
		if(formLinkTree.getChildCount() > 0){
			String appName = formLinkTree.getText();
			formLinkName = formLinkTree.getChild(0).getText();
			
			if (! getAppBean().hasService(appName)) {
				fileError("serviceNotExistInApp", appName,insertTaskTree.getLine());
			}
			// fileError always throws, so this lookup runs only when the service exists in the
			// app.
			appBean = getAppBean().getInstanceOfSymbolTable(appName);

			if (! appBean.hasForm(formLinkName)) {
				fileError("formNotExistInApp", formLinkName, insertTaskTree.getLine());
			}

		}else{
			formLinkName = formLinkTree.getText();
			appBean = getAppBean();

			if (! appBean.hasForm(formLinkName)) {
				fileError("formNotExistInApp", formLinkName, insertTaskTree.getLine());
			}
		}

		NView insertFrmSymTable = null;

		try {
			insertFrmSymTable = appBean.getNView(formLinkName);
		} catch (Exception ex) {
			// fileError throws, so insertFrmSymTable is set whenever the code below runs.
			fileError("formNotExistInApp", formLinkName, insertTaskTree.getLine());
		}
		if(insertFrmSymTable.isStatelessForm()){
			fileError("insNotSupportedStatelessFormTask", insertTaskTree.getLine());
		}
		CommonTree fieldsTree = (CommonTree) insertTaskTree.getChild(1);
		CommonTree eachFieldSet = null;
		String fieldLinkName = null;
		String fieldDataType = null;
		CommonTree expressionTree = null;
		String expressionType = null;
		for(int i = 0;i < fieldsTree.getChildCount();i++){
			eachFieldSet = (CommonTree) fieldsTree.getChild(i);
			fieldLinkName = eachFieldSet.getChild(0).getText();
			if( ! insertFrmSymTable.hasNViewComp(fieldLinkName)){
				String excarr[] = {fieldLinkName,formLinkName};
				fileError("fieldNotExistInForm", excarr, eachFieldSet.getLine());
			}
			NViewComponent nviewComp = insertFrmSymTable.getNViewCompDetail(fieldLinkName);
			if( nviewComp.isSubForm()){
				fileError("subFormInInsert", fieldLinkName, eachFieldSet.getLine());
			}else if(nviewComp.isNotesComponent()){
				fileError("updatePlain", fieldLinkName, eachFieldSet.getLine());
			}else if(nviewComp.isAutoNumberComponent()){
				fileError("autoNumberFieldsNoUpd", fieldLinkName, eachFieldSet.getLine());
			}else if(nviewComp.isScriptComponent()){
				fileError("formulaFieldNoUpd", fieldLinkName, eachFieldSet.getLine());
			}
			else if(nviewComp.getComponentType() == 36){
				fileError("signatureFieldNoUpd", fieldLinkName, eachFieldSet.getLine());
			}
			else if( ! fieldLinkName.equals("Added_User") && OperatorConstants.isSystemField(fieldLinkName)){
				fileError("systemFieldsNoUpd", fieldLinkName, eachFieldSet.getLine());
			}else if(nviewComp.isGroupComponent()){
				NView refForm = nviewComp.getRefNView();
				// A group field written with a child must name a field of the group form.
				if(eachFieldSet.getChild(0).getChildCount() >0 && ! refForm.hasNViewComp(eachFieldSet.getChild(0).getChild(0).getText()) ){
					String excarr[] = {eachFieldSet.getChild(0).getChild(0).getText() , fieldLinkName};
					fileError("childFieldDoesntExistInParentField", excarr, eachFieldSet.getLine());
					
				}else {
				fieldDataType = nviewComp.getRefNViewName();
				}
			}
			fieldDataType = fieldDataType == null ? getNViewCompType(insertFrmSymTable, fieldLinkName) : fieldDataType;
			expressionTree = (CommonTree)eachFieldSet.getChild(1);
			// Added_User only takes a FETCH_ENDLESS_VALUE of one of two login/admin user
			// constants. The variable part is upper-cased and the field part lower-cased before
			// comparing, so the letter case in the source does not matter. Any other value raises
			// addedUserRestriction.
			if(fieldLinkName.equals("Added_User")) {
        		if(expressionTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE) {
        			String fetchVar = expressionTree.getChild(0).getText();
        			String fetchField = expressionTree.getChild(0).getChild(0).getText();
        			fetchVar = fetchVar.toUpperCase();
        			fetchField = fetchField.toLowerCase();
        			String fetchText = fetchVar + "." + fetchField;
        			if(!fetchText.equals("ZOHO.loginuser") && !fetchText.equals("ZOHO.adminuser")) {
        				fileError("addedUserRestriction",eachFieldSet.getLine());
        			}
        		}
        		else {
        			fileError("addedUserRestriction",eachFieldSet.getLine());
        		}
        	}
			expressionType = validateExpression(expressionTree).getDataType();
			// Only group fields compare types here; other field values are typed but not matched
			// against the field.
			if(nviewComp.isGroupComponent() && ! fieldDataType.equals(expressionType)){
				throw new PopulateException("fieldTypeMisMatch",new String[]{fieldLinkName,"Name Object", expressionType}, expressionTree.getLine());
			}
		}


	}
	/**
	 * Each getter asks the referencer on every call, so a table replaced in the referencer is used
	 * at once.
	 */
	public WorkFlowSymbolTable getWFSymTable() {
		return reference.getWfSymTable();
	}
	private SymbolTable getAppBean() {
		return reference.getSymbolTable();
	}
	
	private ClientInterface getExternal() {
		return reference.getExternal();
	}
	
	public NView getFormBean() {
		return reference.getNView();
	}

	/**
	 * All three fileError overloads always throw PopulateException; callers rely on this, so code
	 * after a fileError call runs only when its check passed.
	 */
	private void fileError(String message, int line) throws PopulateException {
		throw new PopulateException(message, line);
	}

	private void fileError(String message, String variableName, int line)
			throws PopulateException {
		throw new PopulateException(message, variableName, line);
	}
	/**
	 * Called first by the list, map, collection, fetch and fetch-field validators, so those
	 * constructs are refused outright in workflow type 25.
	 */
	private void throwFormulaError( CommonTree expressionTree) {
		if(getWFSymTable().getWorkFlowType() == 25){
			fileError("expressionNotSupported", expressionTree.getLine());
		}
	}
	private void fileError(String message, String[] variables, int line) throws PopulateException{
		throw new PopulateException(message, variables, line);
	}
	/**
	 * Group fields and sub-forms are typed by the referenced form's link name. Other fields whose
	 * stored type is not a built-in type take the referenced component's type, as for lookups.
	 * Built-in types are returned as stored. Example: a sub-form pointing to form Orders yields
	 * "Orders".
	 */
	public String getNViewCompType(NView frmSymTable, String compLinkName) {

		NViewComponent nviewComp = frmSymTable.getNViewCompDetail(compLinkName);
		String dataType = nviewComp.getDataType();
		if(nviewComp.isGroupComponent()){
			dataType = nviewComp.getRefNView().getFormLinkName();
		}else if(!OperatorConstants.isDelugeType(dataType) || nviewComp.isSubForm()){
			if(nviewComp.isSubForm()){
				return nviewComp.getRefNView().getFormLinkName();
			}else{
				return  frmSymTable.getNViewCompDetail(compLinkName).getRefNViewCompDataType();
			}

		}

		return dataType;
	}

	/**
	 * Tries, in order, the literal type from the token, a current-form field, a workflow variable
	 * and a system field. A current-form hit also flags the workflow as using current-form
	 * variables. Anything else raises undefinedVariable, which throws, so the final return is not
	 * reached.
	 */
	private VariableDataType getVariableDataType(CommonTree expressionTree) throws PopulateException {
		int expressionType = expressionTree.getType();
		String field = expressionTree.getText();
        // Literals are typed by token type and text alone, before any name lookup, so a literal
        // never clashes with a field of the same text.
        String dataType = OperatorConstants.getConstantDataType(expressionType,
                                expressionTree.getText());
		WorkFlowSymbolTable wfSymTable = getWFSymTable();
		NView frmSymTable = getFormBean();
		if (dataType != null)
			return VariableDataType.getInstance(dataType);
		if (frmSymTable != null && frmSymTable.hasNViewComp(field)) {
                          dataType = getNViewCompType(frmSymTable, field);
                          wfSymTable.setHasCurrentNViewVariables(Boolean.TRUE);
			return VariableDataType.getInstance(dataType);
		}
		else if (wfSymTable.hasVariable(field))
			return  wfSymTable.getVariables().get(field);
		else if (OperatorConstants.isZohoField(field)) {
			return VariableDataType.getInstance(ConstantsUtil.getZohoDataType(field));
		}
		fileError("undefinedVariable", field, expressionTree.getLine());
		return null;
	}
	/**
	 * Resolves the fetched form, checks criteria, sort and range, and then registers and pushes
	 * the fetch's type. With a service prefix the type is appLinkName.form; otherwise it is the
	 * plain form name. Returns the form so callers can type fields against it.
	 */
	public NView validateCrDataObjectTask(CommonTree fetStatement,boolean mustHaveCriteria,String variableName,Stack<VariableDataType>  dataTypeStack) throws Exception{
		throwFormulaError(fetStatement);
		CommonTree doExpr = (CommonTree) fetStatement.getChild(0);
		CommonTree formLinkPath = (CommonTree) doExpr.getChild(0);
		String fetFormLinkName = null;
		SymbolTable symTable = null;
		NView fetFrmSymTable = null;
		String dataType = null;
		
		if(formLinkPath.getChildCount() > 0){
			String serviceName = formLinkPath.getText();
			if (! getAppBean().hasService(serviceName)) {
				fileError("serviceNotExistInApp", serviceName, fetStatement.getLine());
			}
			fetFormLinkName = formLinkPath.getChild(0).getText();
			symTable = getAppBean().getInstanceOfSymbolTable(serviceName);
			// Example: app link name sales and form Orders give the type sales.Orders;
			// getVariableDataType later splits such a name at the first dot to find the app and
			// form again.
			dataType = symTable.getAppLinkName() + "." + fetFormLinkName;
		}else{
			fetFormLinkName = formLinkPath.getText();
			dataType = fetFormLinkName;
			symTable = getAppBean();
		}
		
		// A form-typed workflow variable is accepted where a form name is expected, so fetching
		// from a variable holding a form works too.
		if (! symTable.hasForm(fetFormLinkName) && ! getWFSymTable().isNViewVariable(fetFormLinkName)){
			fileError("formNotExistInApp", fetFormLinkName, fetStatement.getLine());
		}

		try{
			 // An app form of that name wins over a workflow variable of the same name.
			 fetFrmSymTable = symTable.hasForm(fetFormLinkName) ? symTable.getNView(fetFormLinkName) : getWFSymTable().getRefNView(fetFormLinkName);
		}catch(Exception ex){
			fileError("formNotExistInApp", fetFormLinkName, fetStatement.getLine());
		}
		
		if(fetFrmSymTable.isStatelessForm()){
			fileError("dateAccessInStateless", fetStatement.getLine());
		}
		CommonTree boolExpr = (CommonTree) doExpr.getFirstChildWithType(ApplicationParser.CRITERIA);
		if(boolExpr != null){
			// The criteria is typed as a left expression; anything but BOOLEAN raises
			// properCriteria with the type found.
			String criteriaType = validateDataObjectCriteria(boolExpr, fetFrmSymTable); 
			if(! criteriaType.equals("BOOLEAN")){
				fileError("properCriteria",criteriaType,fetStatement.getLine());
			}
		}else if(boolExpr == null && mustHaveCriteria){
			fileError("provideCriteria", fetStatement.getLine());
		}
		if (fetStatement.getFirstChildWithType(ApplicationParser.SORT_RANGE) != null) {
			validateSortAndRangeClause( (CommonTree)fetStatement.getFirstChildWithType(ApplicationParser.SORT_RANGE),fetFrmSymTable);
		}
		
		// Internal services add their own fetch rules on top of the checks above.
		if(symTable.isInternalService()){
			InternalServices.getServiceInstance((SymbolTableImpl)symTable).validateFetchStatement(fetStatement);
		}
		
		// With a null stack, as from aggregates and field fetches, the type is only registered, or
		// not even that when variableName is null.
		addToWorkflowSymbol(fetStatement, variableName, dataType,dataTypeStack);
		return fetFrmSymTable;

	}

	/**
	 * Sort fields must be fields of the fetched form. Range bounds are typed so their own errors
	 * surface, but their types are not matched against anything.
	 */
	private void validateSortAndRangeClause(CommonTree sortRangeTree, NView fetFrmSymbolTable) throws Exception{
		CommonTree sortTree = (CommonTree) sortRangeTree.getFirstChildWithType(ApplicationParser.SORT_BY);
		if (sortTree != null){
			for(int i=0;i < sortTree.getChildCount();i++){
				String srtFieldLinkName = sortTree.getChild(i).getText();
				if (! fetFrmSymbolTable.hasNViewComp(srtFieldLinkName)){
					fileError("varNotInFrm", new String[]{ srtFieldLinkName, fetFrmSymbolTable.getFormLinkName()}, sortRangeTree.getLine());
				}
			}
		}
		CommonTree rangeTree = (CommonTree) sortRangeTree.getFirstChildWithType(ApplicationParser.RANGE);
		if(rangeTree != null){
			CommonTree fromExpr = (CommonTree) rangeTree.getFirstChildWithType(ApplicationParser.FROM);
			validateExpression((CommonTree)fromExpr.getChild(0)).getDataType();
			// The second RANGE child is taken as the upper bound, which wraps its expression as
			// its first child.
			if(rangeTree.getChildCount() > 1) {
				CommonTree toExpr = (CommonTree)rangeTree.getChild(1);
				validateExpression((CommonTree)toExpr.getChild(0)).getDataType();
			}
		}
	}

	/**
	 * isLeftExpr is true for the left side of a comparison and for the operands of AND/OR nodes.
	 * On that side, names resolve against the fetched form and unknown names raise errors. On the
	 * right side, some unknown names return null so the caller can retry them as ordinary
	 * expressions.
	 */
	public String validateCrDataObjectCriteria(CommonTree boolExprTree,
			NView frmSymTable, boolean isLeftExpr) throws Exception {
		

		// CRITERIA and CRITERIA_ROOT wrap a single criteria and are unwrapped.
		if (boolExprTree.getType() == ApplicationParser.CRITERIA || boolExprTree.getType() == ApplicationParser.CRITERIA_ROOT)
			return validateCrDataObjectCriteria(
					(CommonTree) boolExprTree.getChild(0), frmSymTable,isLeftExpr);
		else if(boolExprTree.getType() == ApplicationParser.DATE_CRITERIA) {
			// For DATE_CRITERIA, the first two children must form a key that BuiltInFunctions accepts.
			// A field argument without a child defaults to Added_Time. The field and count nodes
			// are written back into argument slots 0 and 1. An unknown key, or a missing ARGUMENTS
			// child, falls through and returns null.
			boolean isValidCriteria = BuiltInFunctions.isValidCriteria(boolExprTree.getChild(0)+ " "+  boolExprTree.getChild(1));
			if(isValidCriteria) {
				if(boolExprTree.getFirstChildWithType(ApplicationParser.ARGUMENTS)!=null) {
					CommonTree args = (CommonTree) boolExprTree.getFirstChildWithType(ApplicationParser.ARGUMENTS); 
					CommonTree fieldVal = new BasicCommonTree();
					CommonTree field = (CommonTree) args.getFirstChildWithType(ApplicationParser.DATE_FIELD);
					CommonTree count = (CommonTree) args.getFirstChildWithType(ApplicationParser.DATE_COUNT);
					if(field!=null) {
						if(field.getChild(0)!=null) {
							String foundDataType = null;
							String text = null;   
							// For fetch-style fields the lookup runs on the fetch's inner node.
							// These lookups raise an error for fields the form cannot resolve; the
							// field node itself is written back unchanged.
							if(field.getChild(0).getType() == ApplicationParser.FETCHFIELD || field.getChild(0).getType() == ApplicationParser.FETCH_ENDLESS_VALUE) {
								foundDataType = getLookupFieldDataType((CommonTree)field.getChild(0).getChild(0) , frmSymTable, getAppBean());
							}else {
								text = field.getChild(0).getText();
								if (frmSymTable.hasNViewComp(text)) {
									foundDataType = getNViewCompType(frmSymTable, text);
								} else {
									foundDataType = getLookupFieldDataType((CommonTree) field.getChild(0), frmSymTable, getAppBean());
								}
							}
							fieldVal = (CommonTree)field.getChild(0);
						}else {
							fieldVal = new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER,"Added_Time"));
						}
						args.setChild(0, fieldVal);
					}
					// The count expression is typed so its errors surface; it is then moved into
					// argument slot 1.
					if(count != null) {
						validateExpression((CommonTree) count.getChild(0)).getDataType();
						fieldVal = (CommonTree)count.getChild(0);
						args.setChild(1, fieldVal);
					}
					return "BOOLEAN";
				}
			}
		}else if (boolExprTree.getChildCount() <= 0) {
			// A leaf that is a field of the fetched form is marked used and typed. On the right
			// side this also flags the workflow as using current-form variables.
			String fieldName = boolExprTree.getText();
			if (frmSymTable.hasNViewComp(fieldName)) {
				frmSymTable.markNViewComponentUsed(fieldName);
				if(!isLeftExpr)
					getWFSymTable().setHasCurrentNViewVariables(Boolean.TRUE);
				return getNViewCompType(frmSymTable, fieldName);
			}else{
				if(boolExprTree.getType() == ApplicationParser.FUNCTION){
					CommonTree funcTree = (CommonTree) boolExprTree.getChild(0);
					CommonTree variableTree = (CommonTree) funcTree.getChild(0);
					String variableName = null;
					String variableDataType = null;
					// An empty APPNAME node before the function is removed. Its text is still used
					// as the applied name.
					if(variableTree.getType() == ApplicationParser.APPNAME && variableTree.getChildCount() == 0){
						funcTree.deleteChild(0);
					}
						variableName = variableTree.getText();
						variableDataType = validateCrDataObjectCriteria(variableTree, frmSymTable, isLeftExpr);
					return validateBasicBuiltInFunctions(funcTree, variableName, variableDataType, new Stack<VariableDataType>());
				}else if(isLeftExpr){
					return getLookupFieldDataType(boolExprTree, frmSymTable , getAppBean());
				}
			}
		} else if (boolExprTree.getChildCount() == 1) {
			// A single-child node wraps one operand, such as a function call, an INPUT reference
			// or a fetch.
			CommonTree expr = (CommonTree) boolExprTree.getChild(0);
			if (expr.getChildCount() <= 0) {
				String text = expr.getText();
				if (frmSymTable.hasNViewComp(text)) {
	                getWFSymTable().setHasCurrentNViewVariables(Boolean.TRUE);
	                frmSymTable.markNViewComponentUsed(text);
					return getNViewCompType(frmSymTable, text);
				}
				// A name not in the fetched form is tried through lookup targets, where
				// getLookupFieldDataType may rewrite the parent's first child into an explicit
				// lookup path.
				return getLookupFieldDataType(boolExprTree, frmSymTable , getAppBean());
			}else if(isLeftExpr && (boolExprTree.getType() == ApplicationParser.FUNCTION || expr.getType() == ApplicationParser.FUNCTION)){
				if(expr.getType() == ApplicationParser.FUNCTION){
					expr = (CommonTree) expr.getChild(0);
				}
				String functionName = expr.getText();
				// matches cannot be used on the left side of a fetch criteria and raises
				// errorOnFetchCriteria.
				if(functionName.equalsIgnoreCase("matches")){
					throw new PopulateException("errorOnFetchCriteria", new String[]{functionName}, expr.getLine());
				}
				if(functionName.equalsIgnoreCase("matches")){
					throw new PopulateException("errorOnFetchCriteria", new String[]{functionName}, expr.getLine());
				}
				CommonTree variableTree = (CommonTree) expr.getChild(0);
				String variableName = null;
				String variableDataType = null;
				if(variableTree.getType() == ApplicationParser.APPNAME && variableTree.getChildCount() == 0){
					expr.deleteChild(0);
				}
					variableName = variableTree.getText();
					variableDataType = validateCrDataObjectCriteria(variableTree, frmSymTable, isLeftExpr);
				return validateBasicBuiltInFunctions(expr, variableName,
						variableDataType, new Stack<VariableDataType>());
				
			}else if (!isLeftExpr && boolExprTree.getType() == ApplicationParser.FUNCTION) {
				Stack<VariableDataType> dType= new Stack<VariableDataType>();
				validateFunction(expr, false, null,dType);
				return dType.pop().getDataType();
			} else if ((expr.getChildCount() != 1 && expr.getType() != ApplicationParser.INPUT) || expr.getType() != ApplicationParser.INPUT
					|| getFormBean() == null
					|| getFormBean().hasNViewComp(expr.getChild(0).getText())) {
				if (expr.getChildCount() == 1
						|| expr.getType() == ApplicationParser.INPUT
						|| boolExprTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE) {

					// For a fetch a.b, fieldLinkName is a and childLinkName is b; INPUT references
					// replace these below.
					String fieldLinkName = expr.getText();
					String childLinkName = expr.getChild(0).getText();
					// On the left side, an INPUT reference is refused. Naming a current-form
					// field or a variable gives inputFieldNotAllowed; anything else gives
					// noinputFieldExist.
					if(isLeftExpr && expr.getType() == ApplicationParser.INPUT){
						if((getFormBean() != null && getFormBean().hasNViewComp(childLinkName)) || getWFSymTable().hasVariable(childLinkName)){
							fileError("inputFieldNotAllowed", new String[]{childLinkName}, expr.getLine());
						}else{
							fileError("noinputFieldExist", expr.getLine());
						}
					}else if(RestrictionUtil.isCustomWorkflow(getWorkFlowAction()) && expr.getType() == ApplicationParser.INPUT && ! getWFSymTable().hasVariable(childLinkName)){
						fileError("undefinedVariable", childLinkName, boolExprTree.getLine());
					}else if(expr.getChildCount() == 1 && expr.getType() == ApplicationParser.INPUT){
						getWFSymTable().setHasCurrentNViewVariables(Boolean.TRUE);
						if (getFormBean() != null) {
							return getNViewCompType(getFormBean(), childLinkName);
						} else {
							return getWFSymTable().getVariableDataType(childLinkName);
						}
					} else if (expr.getType() == ApplicationParser.INPUT) {
						getWFSymTable().setHasCurrentNViewVariables(Boolean.TRUE);
						fieldLinkName = childLinkName;
						childLinkName = expr.getChild(1).getText();
						frmSymTable = getFormBean();
					}
					// The left side raises errors for unknown fields; the right side returns null
					// so the caller retries the node as an ordinary expression.
					if (isLeftExpr && ! frmSymTable.hasNViewComp(fieldLinkName)) {
						fileError("fieldNotExistInForm", new String[] {fieldLinkName, frmSymTable.getFormLinkName()}, 
								expr.getLine());
					}else if ( ! frmSymTable.hasNViewComp(fieldLinkName)) {
						return null;
					}

					NViewComponent nviewComp = frmSymTable
							.getNViewCompDetail(fieldLinkName);
					// Only sub-form, lookup and group fields can carry a child field.
					if (isLeftExpr && ! nviewComp.isSubForm() && ! nviewComp.isLookup() && childLinkName != null && !nviewComp.isGroupComponent()) {
						fileError("fieldIsNotLookup", fieldLinkName, expr.getLine());
					}else if (! nviewComp.isSubForm() && ! nviewComp.isLookup() && ! nviewComp.isGroupComponent() && childLinkName != null) {
						return null;
					}

					NView refFrmSymTable = nviewComp.getRefNView();

					// A referenced form may not have its components loaded yet; they are loaded
					// only when the component map is empty.
					if(refFrmSymTable.getNViewComponents().size() == 0)
						refFrmSymTable.loadNViewCompDetails();

					if (isLeftExpr && ! refFrmSymTable.hasNViewComp(childLinkName)) {
						if(refFrmSymTable.isGroupFieldForm()){
							String excarr[] = {childLinkName ,fieldLinkName };
							fileError("childFieldDoesntExistInParentField", excarr, expr.getLine());
						}else{
							String excarr[] = {childLinkName,fieldLinkName, refFrmSymTable.getFormLinkName()};
							fileError("childFieldDoesntExistInPare", excarr, expr.getLine());
						}
					}else if ( ! refFrmSymTable.hasNViewComp(childLinkName)) {
						return null;
					}
					return getNViewCompType(refFrmSymTable, childLinkName);
				} else {
					return validateCrDataObjectCriteria(expr, frmSymTable, isLeftExpr);
				}
			} else {
				fileError("fieldNotExistInForm", new String[] {expr.getChild(0).getText()}, expr.getLine());
			}
		} else if (boolExprTree.getChildCount() == 2 && ( boolExprTree.getType() == ApplicationParser.OR || boolExprTree.getType() == ApplicationParser.AND)) {
			// Both operands of AND/OR are checked as left expressions, so each must be a
			// comparison against a fetched-form field; their types are not compared.
			validateCrDataObjectCriteria(
					(CommonTree) boolExprTree.getChild(0), frmSymTable, true);

			validateCrDataObjectCriteria(
					(CommonTree) boolExprTree.getChild(1), frmSymTable, true);
			return "BOOLEAN";
		}else if (isLeftExpr && boolExprTree.getChildCount() == 2 && boolExprTree.getType() == ApplicationParser.APPNAME){
			CommonTree fetFieldTree = new BasicCommonTree(new CommonToken(ApplicationParser.FETCHFIELD, "FETCHFIELD"));
			CommonTree refFieldTree = new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, boolExprTree.getChild(0).getText()));
			CommonTree nameSpaceTree = (CommonTree) boolExprTree.getChild(1);
			if(nameSpaceTree.getChildCount() > 0){
				refFieldTree.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, nameSpaceTree.getChild(0).getText())));
			}
			fetFieldTree.addChild(refFieldTree);
			CommonTree parentTree = (CommonTree) boolExprTree.getParent();
			parentTree.setChild(boolExprTree.getChildIndex(), fetFieldTree);
			return validateCrDataObjectCriteria(fetFieldTree, frmSymTable, isLeftExpr);
		}else if (isLeftExpr && boolExprTree.getChildCount() > 1){
			CommonTree rExprTree = (CommonTree) boolExprTree.getChild(1);
			// The left operand must be a plain name or a FETCH_ENDLESS_VALUE fetch. A fetch deeper than one
			// level is allowed only as sub-form, then group field, then a field of that group
			// (exactly two children). Any other deeper path raises lookupFieldTraversalLimt with
			// limit 2.
			if(boolExprTree.getChild(0).getType() != ApplicationParser.FETCH_ENDLESS_VALUE && boolExprTree.getChild(0).getChildCount() > 0){
				fileError("exprNotAllowedInLexpr", boolExprTree.getLine());
			}else if(boolExprTree.getChild(0).getType() == ApplicationParser.FETCH_ENDLESS_VALUE && boolExprTree.getChild(0).getChild(0).getChildCount() > 1){
				if(boolExprTree.getChild(0).getChild(0).getChildCount() == 2){
					CommonTree subFormTree = (CommonTree) boolExprTree.getChild(0).getChild(0);
					// The name of the first fetch step is read from the node's toString, which for
					// these trees is its token text.
					NViewComponent subForm  =  frmSymTable.hasNViewComp(subFormTree.toString())  ? frmSymTable.getNViewCompDetail(subFormTree.toString()) : null;
					
					if(subForm != null){
						if(!subForm.isSubForm()){
							fileError("lookupFieldTraversalLimt", new String[]{"Criteria","2"}, boolExprTree.getLine());
						}else{
							NView refNView = subForm.getRefNView();
							String groupFieldName = boolExprTree.getChild(0).getChild(0).getChild(0).getText();
							NViewComponent groupComp = refNView.getNViewCompDetail(groupFieldName);
							if(!groupComp.isGroupComponent()){
								fileError("lookupFieldTraversalLimt", new String[]{"Criteria","2"}, boolExprTree.getLine());
			   				}else {
			   					refNView = groupComp.getRefNView();
			   					String groupCompName = boolExprTree.getChild(0).getChild(0).getChild(1).getText();
			   					if(!refNView.hasNViewComp(groupCompName)){
			   						throw new PopulateException("childFieldDoesntExistInParentField", new String[]{groupCompName,groupFieldName }, boolExprTree.getLine());
			   					}
			   				}
						}
					}
				}else{
					fileError("lookupFieldTraversalLimt", new String[]{"Criteria","2"}, boolExprTree.getLine());
				}
			}
			String rExprDataType = null;
			// The left operand is typed strictly against the fetched form; unknown fields throw
			// here.
			String lExprDataType = validateCrDataObjectCriteria((CommonTree)boolExprTree.getChild(0), frmSymTable, true);
			if(rExprTree.getType() != ApplicationParser.FETCH_RECORD_FIELD){
				for(int i=0;i < rExprTree.getChildCount();i++){
					// A right-side name that is a fetched-form field but not a workflow variable
					// is refused with formFieldInExpression. FETCH_RECORD_FIELD right sides skip this check.
					if( ! getWFSymTable().hasVariable(rExprTree.getChild(i).getText()) && frmSymTable.getNViewComponents().containsKey(rExprTree.getChild(i).getText())){
						fileError("formFieldInExpression", rExprTree.getChild(i).getText(), rExprTree.getLine());
					}
				}
			}
			// The right operand is typed leniently: names that are not form or lookup fields come
			// back as null.
			if(rExprTree !=null){
				rExprDataType = validateCrDataObjectCriteria(rExprTree, frmSymTable, false);
			}
			if(rExprDataType == null){
				// The clone copies the node and its current children before validateCriteria runs,
				// which may change the tree in place; when the right side fetches from INPUT, the
				// clone is put back as child 1.
				CommonTree rCloneTree = new BasicCommonTree((BasicCommonTree)rExprTree);
				if(rExprTree.getChildCount() > 0){
					rCloneTree.addChildren(rExprTree.getChildren());

				}
				// A null right type means the operand is an ordinary expression, such as a
				// variable or literal, so it is typed that way.
				rExprDataType = validateCriteria(rExprTree);
				if(rCloneTree.getType() == ApplicationParser.FETCHFIELD || rCloneTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE){
					CommonTree fetchDetail = (CommonTree) rCloneTree.getChild(0);
					String fetVarName = fetchDetail.getText();
					if(fetVarName.toUpperCase().equals("INPUT")){
						boolExprTree.setChild(1, rCloneTree);
					}
				}
			}
			int operator = boolExprTree.getType();
			// For AND/OR, the operand types are not compared.
			if(operator == ApplicationParser.AND || operator == ApplicationParser.OR){
				return "BOOLEAN";
			}
			// Throws on an incompatible pair and otherwise returns BOOLEAN.
			return isValidCriteriaExpression(boolExprTree, lExprDataType, rExprDataType, operator);
		}else if ( ! isLeftExpr){
			// Right-side nodes matched by no branch above are typed as ordinary expressions.
			return validateExpression(boolExprTree).getDataType();
		}
		// Left-side nodes matched by no branch, and DATE_CRITERIA with an unknown key or no
		// ARGUMENTS, give null.
		return null;
	}

	/**
	 * Types a name in a fetch criteria. A known field with a child must be a lookup, and the child
	 * must exist in the lookup's target form. An unknown field without a child is searched in the
	 * targets of the form's select-type lookups, and the first match rewrites the parent's first
	 * child as lookup(field). Example: Name on a form whose lookup Customer targets a form with
	 * Name becomes Customer.Name. An unknown field with a child returns null.
	 */
	private String getLookupFieldDataType(CommonTree fieldTree,
			NView frmSymTable, SymbolTable symTable) throws Exception{
		String fieldLinkName = fieldTree.getText();
		String childLinkName = null;
		if (fieldTree.getChildCount() > 0) {
			childLinkName = fieldTree.getChild(0).getText();
		}

		if (frmSymTable.hasNViewComp(fieldLinkName)) {
			NViewComponent fieldDetail = frmSymTable
					.getNViewCompDetail(fieldLinkName);

			if (childLinkName!= null) {
				if (! fieldDetail.isLookup()) {
					fileError("fieldIsNotLookup", fieldLinkName, fieldTree.getLine());
				}

				String lkpRefNView = fieldDetail.getRefNViewName();
				NView lkpFrmSymTable = fieldDetail.getRefNView();
				// The target form's components are loaded on demand before the child is looked up.
				loadNView(lkpFrmSymTable, fieldTree);

				if (lkpFrmSymTable.hasNViewComp(childLinkName)) {
					NViewComponent lkpFieldDetail = lkpFrmSymTable
							.getNViewCompDetail(childLinkName);
					frmSymTable.markNViewComponentUsed(fieldLinkName);
					String dataType = lkpFieldDetail.getDataType();
					// Types that are not built-in are replaced by the referenced component's type,
					// as getNViewCompType does for plain fields.
					if(!OperatorConstants.isDelugeType(dataType)){
						dataType = lkpFieldDetail.getRefNViewCompDataType();
					}
					return dataType;
				} else {
					fileError("fieldNotExistInParentForm", new String[]{childLinkName, fieldLinkName, lkpRefNView}, fieldTree.getLine());
				}
			}

			frmSymTable.markNViewComponentUsed(fieldLinkName);
			String dataType = fieldDetail.getDataType();
			if(!OperatorConstants.isDelugeType(dataType)){
				return fieldDetail.getRefNViewCompDataType();
			}
			return dataType;
		}else{
			if(childLinkName == null) {
				List<String> lookupFields = frmSymTable.getLookupFieldDetails();
				for(int lookupCnt=0; lookupCnt<lookupFields.size(); lookupCnt++){
					String fieldName = lookupFields.get(lookupCnt);
					NViewComponent nviewComp = frmSymTable.getNViewCompDetail(fieldName);
					if (nviewComp.isSelectComponent() && nviewComp.isLookup()) {
						NView fetSym = symTable.getNView(nviewComp.getRefNViewName());

						if(fetSym.hasNViewComp(fieldLinkName)){
							CommonTree lkp = new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, nviewComp.getLinkName()));
							lkp.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, fieldLinkName)));

							// The rewrite puts the explicit lookup path in the parent's first
							// slot, so later stages read lookup(field) instead of the bare name.
							fieldTree.getParent().setChild(0, lkp);
							frmSymTable.markNViewComponentUsed(nviewComp.getLinkName());
							frmSymTable.markNViewComponentUsed(fieldLinkName);
							String dataType =  fetSym.getNViewCompDataType(fieldLinkName);
							if(!OperatorConstants.isDelugeType(dataType)){
								dataType = fetSym.getNViewCompDetail(fieldLinkName).getRefNViewCompDataType();
							}
							return dataType;
						}
					}
				}
				fileError("varNotInFrm", new String[]{fieldLinkName, frmSymTable.getFormLinkName()}, fieldTree.getLine());
			}
		}
		return null;
	}

	/**
	 * Leaves, and most single-child nodes, are typed as expressions; the listed single-child
	 * operators are unwrapped. AND/OR with two operands give BOOLEAN. FETCH_RECORD_FIELD and FETCH_ENDLESS_VALUE are typed
	 * as fetches. Other nodes with two or more children are compared by isValidCriteriaExpression.
	 */
	public String validateCriteria(CommonTree childTree) throws Exception {

		if (childTree.getChildCount() <= 0) {
			return validateExpression(childTree).getDataType();
		}else if (childTree.getChildCount() == 1) {
			int	operator = childTree.getType();

			// These operators, when they have one child, are transparent: the result is the
			// child's criteria type.
			if (operator == ApplicationParser.RELATIONAL_OP || operator == ApplicationParser.EQUALS_EQUALS || operator == ApplicationParser.IN || operator == ApplicationParser.ASSIGN || operator == ApplicationParser.NOT_EQUALS || operator == ApplicationParser.NOT_IN || operator == ApplicationParser.NOT){
				return validateCriteria((CommonTree)childTree.getChild(0));
			}
			else{
				return validateExpression(childTree).getDataType();
			}
		}else if(childTree.getChildCount() == 2 && ( childTree.getType() == ApplicationParser.OR || childTree.getType() == ApplicationParser.AND)){
			// Both sides are checked recursively and the result is BOOLEAN, whatever their types.
			validateCriteria((CommonTree)childTree.getChild(0));
			validateCriteria((CommonTree)childTree.getChild(1));
			return "BOOLEAN";
		}else if(childTree.getType() == ApplicationParser.FETCH_RECORD_FIELD ||childTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE ){
			return validateExpression(childTree).getDataType();
		}
		
		else if(childTree.getChildCount() > 1){
			// Each operand is typed on a fresh stack before the pair is compared.
			String lExprDataType = validateExpression((CommonTree)childTree.getChild(0)).getDataType();
			String rExprDataType = validateExpression((CommonTree)childTree.getChild(1)).getDataType();
			int operator = childTree.getType();
			
			return isValidCriteriaExpression(childTree, lExprDataType, rExprDataType, operator);

		}else{
			return null;
		}

	}

	/**
	 * Returns BOOLEAN or throws. These pairs are accepted: either side NULLTYPE or OBJECT, equal
	 * types, BIGINT with DECIMAL in either order, a list with its element type, COLLECTION with
	 * MAP or a list, and BIGINT or LIST against a type for which isDelugeType is false. A
	 * TIMESTAMP compared with a right-hand DATE or STRING node must parse as a date.
	 */
	private String isValidCriteriaExpression(CommonTree expressionTree, String lExprDataType,
			String rExprDataType, int operator) throws PopulateException {

		String operatorStr = expressionTree.getText();
		// Mixed integer and decimal operands are compatible in either order. Example: BIGINT
		// compared with DECIMAL passes; BIGINT compared with STRING does not, unless another rule
		// below accepts it.
		boolean isNumericExpr = (lExprDataType.equals("BIGINT")
				&& rExprDataType.equals("DECIMAL"))
				|| (lExprDataType.equals("DECIMAL") && rExprDataType
						.equals("BIGINT"));

		// TIMESTAMP against STRING or OBJECT is checked only when the right side is a DATE or
		// STRING literal, which must then parse as a date. Any other right expression is accepted
		// without parsing.
		if (lExprDataType.equals("TIMESTAMP")
				&& ((rExprDataType.equals("STRING")) || (rExprDataType
						.equals("OBJECT")))) {

			String dateExpr = expressionTree.getChild(1).getText();
			int exprType = expressionTree.getChild(1).getType();

			if (exprType == ApplicationParser.DATE
					|| exprType == ApplicationParser.STRING) {
				validateDateConstant(dateExpr, expressionTree);
			} else {
				if (! ( rExprDataType.equals("STRING") || rExprDataType
						.equals("OBJECT"))) {
					fileError("criteriaExprMisMatch", new String[] {
							FunctionsUtil.getDataTypeText(lExprDataType),
							FunctionsUtil.getDataTypeText(rExprDataType),
							operatorStr }, expressionTree.getLine());
				}
			}
		} else if (lExprDataType.equals("NULLTYPE")
				|| rExprDataType.equals("NULLTYPE")
				|| isNumericExpr
				|| lExprDataType.equals(rExprDataType)
				|| (lExprDataType.equals("OBJECT") || rExprDataType
						.equals("OBJECT"))
				|| (isValidListCritera(lExprDataType, rExprDataType))
				|| isValidCollectionCriteria(lExprDataType, rExprDataType)) {

			// STRING and BOOLEAN take only the equality operators. Under RELATIONAL_OP, anything other
			// than == or != is refused. > is refused for any operator type other than ASSIGN and RELATIONAL.
			if ((lExprDataType.equals("STRING") || lExprDataType
					.equals("BOOLEAN"))
					&& operator != ApplicationParser.ASSIGN
					&& operator != ApplicationParser.RELATIONAL
					&& ((operator == ApplicationParser.RELATIONAL_OP
							&& !operatorStr.equals("==")
							&& !operatorStr.equals("!=")) || operatorStr
							.equals(">"))) {
				fileError("invalidOperator", new String[] { operatorStr,
						FunctionsUtil.getDataTypeText(lExprDataType) },
						expressionTree.getLine());
			} else if (FunctionsUtil.isList(rExprDataType)
					&& (operator == ApplicationParser.IN || operator == ApplicationParser.NOT_IN)) {
				if (!rExprDataType.equals("LIST")) {
					if (!lExprDataType
							.equals(DelugeFunctionUtil
									.getListElementType(rExprDataType))) {
						fileError("listMustBeSame", expressionTree.getLine());
					}
				}
			}

		} else if ((lExprDataType.equals("BIGINT") || lExprDataType
				.equals("LIST"))
				&& !(OperatorConstants.isDelugeType(rExprDataType))) {
			// a number or list compared with a non-Deluge type is accepted
		} else if ((rExprDataType.equals("BIGINT") || rExprDataType
				.equals("LIST"))
				&& !(OperatorConstants.isDelugeType(lExprDataType))) {
			// a number or list compared with a non-Deluge type is accepted
		} else {
			fileError("criteriaExprMisMatch",
					new String[] { FunctionsUtil.getDataTypeText(lExprDataType),
							FunctionsUtil.getDataTypeText(rExprDataType),
							operatorStr }, expressionTree.getLine());
		}

		return "BOOLEAN";
	}

	/**
	 * Week-style built-in date formats are accepted as they are. Other text has its quotes removed
	 * and is parsed with the app's date format and time zone and the client's default zone; any
	 * failure becomes invalidDate. Whether the value is a time is decided from the node's full
	 * text, not the unquoted one.
	 */
	private void validateDateConstant(String expressionText, CommonTree expressionTree) {
		try {
			expressionText = ConstantsUtil.removeQuotes(expressionText);
			if(!OperatorConstants.isWeekBuiltInDateFmt(expressionText)){
				boolean isTime = OperatorConstants.isTimeConstant(expressionTree.getText());
			OperatorConstants.getDateFromConstant(expressionText, getAppBean()
					.getDateFormat(), getAppBean().getTimeZone(),
					getExternal().getDefaultTimeZone(),isTime);

			}
		} catch (Exception ex) {
			fileError("invalidDate", expressionTree.getLine());
		}
	}

	/**
	 * True when either side is a list and it is the untyped LIST or its element type equals the
	 * other side. Example: a list of BIGINT against BIGINT is true; against STRING it is false.
	 */
	private boolean isValidListCritera(String lExprDataType, String rExprDataType) {
		return (FunctionsUtil.isList(lExprDataType) && (lExprDataType.equals("LIST") || (DelugeFunctionUtil
				.getListElementType(lExprDataType).equals(rExprDataType))))
				|| (FunctionsUtil.isList(rExprDataType) && (rExprDataType
						.equals("LIST") || (DelugeFunctionUtil
						.getListElementType(rExprDataType).equals(lExprDataType))));
	}
    /**
     * True when one side is COLLECTION and the other is MAP or any list type, in either order.
     */
    private boolean isValidCollectionCriteria(String lExprDataType, String rExprDataType) {
    	return (lExprDataType.equals("COLLECTION") && (rExprDataType
				.equals("MAP") || FunctionsUtil.isList(rExprDataType) )) ||  (rExprDataType.equals("COLLECTION") && (lExprDataType
				.equals("MAP") || FunctionsUtil.isList(lExprDataType)) );
    }
    
	
	/**
	 * Types a built-in function applied to a value. The applied type comes from variableDataType,
	 * or else from typing child 0 or the first ARGUMENTS entry. Possible types the function does
	 * not accept are dropped, and if none remain, mismatchDTForFunc lists the accepted types. Each
	 * remaining type is then checked: list types through the function engine, others by argument
	 * count and type here. The first success gives the return type; a second success turns it into
	 * OBJECT.
	 */
	public String validateBasicBuiltInFunctions(CommonTree functionTree,
			String variableName, String variableDataType, Stack<VariableDataType> dataTypeStack)
			throws Exception {
		String functionName = functionTree.getText();
		String returnType = null;
		int appliedValueOffset = 0;
		VariableDataType varDataType = variableDataType !=null ? VariableDataType.getInstance(variableDataType) :  null;
		if (functionTree.getChildCount() > 0) {
			CommonTree appNameVar = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.APPNAME);
			if(appNameVar != null && appNameVar.getChildCount() > 0){
				// An APPNAME carrying a path is first rewritten by correctFunctionSign, so child 0
				// below is the applied value.
				correctFunctionSign(functionTree);
			}
			if (variableDataType == null) {
				CommonTree appliedTree = (CommonTree) functionTree.getChild(0);
				if (appliedTree.getFirstChildWithType(ApplicationParser.NAMESPACE) != null
						) {
					// A namespace under the applied value means an expression the function cannot
					// be applied to, so invExprAppFunc is raised.
					fileError("invExprAppFunc", appliedTree.getLine());
				}

				// applied value passed as the first argument
				if(appliedTree.getType() == ApplicationParser.ARGUMENTS){
					appliedTree = (CommonTree) appliedTree.getChild(0);
					// The applied value is the first entry of ARGUMENTS, so appliedValueOffset = -1 keeps it
					// out of argument counts and the argument loop starts at index 1. Example:
					// ARGUMENTS(v, a, b) counts as 2 arguments.
					appliedValueOffset = -1;
				}

				varDataType = validateExpression(appliedTree);
				variableDataType = varDataType.getDataType();
			}
		}
		String argDataType = null;
		boolean funcIsPresent = false;
		List listDataType = (varDataType !=null)?varDataType.getDataTypeList():null;
		List possibleListDataType = new ArrayList();
		// reqArguments is used only in the message for a value with no type list; the message asks
		// for one more than it, to count the applied value.
		int reqArguments = DelugeFunctionUtil.getCompulsoryArguments(functionName,null,functionTree);
		if(listDataType == null)
			fileError("numArgMismatchReqFnd",new String[] {functionName,Integer.toString(reqArguments + 1),"0"} ,functionTree.getLine());
		for(int i=0;i<listDataType.size();i++){
			if(DelugeFunctionUtil.isValidFunction(functionName, listDataType.get(i).toString(),functionTree)){
				funcIsPresent = true;
				possibleListDataType.add(listDataType.get(i));
			}
		}
		if(!funcIsPresent) {
			List<String> possibledataTypes = DelugeFunctionUtil.PossibleAppliedDataTypes(functionName);
			ListIterator itr = possibledataTypes.listIterator();
			while(itr.hasNext()) {
					// The accepted types are rewritten to their display text in place before being
					// listed in the error.
					itr.set(FunctionsUtil.getDataTypeText(itr.next().toString()));
			}
		throw new PopulateException("mismatchDTForFunc",
				new String[] { functionName ,"1",possibledataTypes.toString(),FunctionsUtil.getDataTypeText(variableDataType)}, functionTree.getLine());
		}
		funcIsPresent = false;
		for(int i=0;i<possibleListDataType.size();i++) {
			try {
				variableDataType =possibleListDataType.get(i).toString();
				if (FunctionsUtil.isList(variableDataType)) {
					if(returnType == null) {
					returnType = validateBuiltinFunctions(functionName, functionTree);
					funcIsPresent = true;
					}else {
						returnType  = "OBJECT";
						funcIsPresent = true;
					}
				} else {
					CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
					// Counts come from the function table for this applied type, so the same
					// function may take different arguments on different types.
					int totalParams = DelugeFunctionUtil.getTotalArguments(functionName, variableDataType,functionTree);
					int argCnt = argumentsTree != null ? argumentsTree.getChildCount() : 0;
					argCnt = argCnt + appliedValueOffset;
					int reqParams = DelugeFunctionUtil.getCompulsoryArguments(functionName, variableDataType,functionTree);
					if (totalParams > 0) {
						// When the function has parameters, a count within [required, total] types
						// each argument by position. A count outside that range raises an error
						// only when some arguments are required. The message adds back the applied
						// value: with appliedValueOffset = -1 and 2 required, it says 3.
						if (argCnt > 0 && (argCnt >= reqParams && argCnt <= totalParams)) {

							CommonTree argName = null;
							for (int argInd = 0 - appliedValueOffset; argInd < argumentsTree.getChildCount(); argInd++) {
								argName = (CommonTree) argumentsTree.getChild(argInd);
								argDataType = validateExpression(argName).getDataType();
								DelugeFunctionUtil.validateArgType(functionName,variableDataType, argDataType, argInd + appliedValueOffset, 0 - appliedValueOffset, functionTree);
							}
						} else if (reqParams > 0 && reqParams != argCnt) {
							fileError("numArgMismatchReqFnd",new String[]{functionName,Integer.toString(reqParams - appliedValueOffset),Integer.toString(argCnt - appliedValueOffset)},functionTree.getLine());
						}
					} else if (argumentsTree != null
							&& argumentsTree.getChildCount() + appliedValueOffset > 0) { // function takes no arguments
						fileError("numArgMismatchReqFnd", new String[] {functionName,Integer.toString(reqParams - appliedValueOffset),Integer.toString(argCnt - appliedValueOffset)}, functionTree.getLine());
					}
					if(returnType == null) {
						returnType = DelugeFunctionUtil.getReturnType(functionName,variableDataType,functionTree);
					funcIsPresent = true;
				}else {
					returnType = "OBJECT";
					funcIsPresent = true;
				}
			}
			}catch(Exception ex) {
				// A failing candidate is ignored unless it is the last. On the last, a
				// PopulateException is rethrown, and other exceptions become notAbleToFindFunc
				// only if no earlier candidate succeeded. Example: with candidates STRING then
				// LIST, a STRING argument error is dropped and, if LIST succeeds, its return type
				// is used.
				if((i+1)>=possibleListDataType.size() ) {
					if(ex instanceof PopulateException)
						throw ex;
					else if(!funcIsPresent)
						throw new PopulateException("notAbleToFindFunc", new String[]{functionName },functionTree.getLine());
				}
			}
		}

		return returnType;
	}

	/**
	 * Rewrites the APPNAME child into the shape later validators expect. With one or two namespace
	 * entries and a root that is a form variable, INPUT, the reserved system keyword or a
	 * current-form field in a form-based workflow, a.b becomes FETCHFIELD(a(b)) and a.b.c becomes
	 * FETCH_ENDLESS_VALUE(a(b, c)), with INPUT dropped as the root. Other rooted paths have their
	 * namespace joined into one identifier. Without a namespace, child 0 becomes a plain
	 * identifier carrying the call's line.
	 */
	private void correctFunctionSign(CommonTree functionTree){
		CommonTree appNameVar = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.APPNAME);
		if(appNameVar != null && appNameVar.getChildCount() > 0){
			String appOrNView = appNameVar.getChild(0).getText();
			CommonTree nameSpace 	= (CommonTree) appNameVar.getFirstChildWithType(ApplicationParser.NAMESPACE);
			if(nameSpace != null && nameSpace.getChildCount() > 0){
				int	nameSpaceCnt = nameSpace.getChildCount();
				if(nameSpaceCnt <= 2){
					String firstChildVal = nameSpace.getChild(0).getText();
					CommonTree finalTree = null;
					if(getWFSymTable().isNViewVariable(appOrNView) || appOrNView.toUpperCase().equals("INPUT") || appOrNView.toUpperCase().equals("ZOHO")
							|| (OperatorConstants.doBasedWorkflow(getWFSymTable().getWorkFlowType()) || OperatorConstants.isNewNViewAction(getWFSymTable().getWorkFlowType()))
								&& (getFormBean().hasNViewComp(appOrNView) || getFormBean().hasNViewComp(firstChildVal))){

						if(nameSpaceCnt == 1 && ! firstChildVal.contains(".")){//lookupField
							finalTree = new BasicCommonTree(new CommonToken(ApplicationParser.FETCHFIELD, "FETCHFIELD"));
							finalTree.setParent(functionTree);
							CommonTree fetValNode = new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, appOrNView));
							fetValNode.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, firstChildVal)));
							finalTree.addChild(fetValNode);
						}else if( (nameSpaceCnt == 2 && !appOrNView.toUpperCase().equals("INPUT") || firstChildVal.contains(".")) ){
							String lookupFieldName = null;
							if (nameSpaceCnt == 2) {
								lookupFieldName = nameSpace.getChild(1).getText();

							} else {
								// A single entry written as form.field is split at the dot; the
								// first two parts become the form and child field.
								String[] fieldVal = firstChildVal.split("\\.");
								firstChildVal = fieldVal[0]; // form name
								lookupFieldName = fieldVal[1]; // child field name
							}
							finalTree = new BasicCommonTree(new CommonToken(ApplicationParser.FETCH_ENDLESS_VALUE, "FETCH_ENDLESS_VALUE"));
							finalTree.setParent(functionTree);
							CommonTree fetValNode = null;
							if(!appOrNView.toUpperCase().equals("INPUT")) {
							fetValNode = new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, appOrNView));
							fetValNode.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, firstChildVal)));
							fetValNode.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, lookupFieldName)));
							}
							else {
								fetValNode = new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, firstChildVal));
								fetValNode.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, lookupFieldName)));
							}
							finalTree.addChild(fetValNode);
						}
						functionTree.setChild(0, finalTree);
					}else{
						String completeNameSpace = "";
						for(int nameSpaceInd=0;nameSpaceInd<nameSpaceCnt;nameSpaceInd++){
							// Parts are joined with no separator. Example: parts a and b give the
							// single identifier ab.
							completeNameSpace = completeNameSpace + nameSpace.getChild(nameSpaceInd);
						}
						CommonTree revampedNameSpaceTree = new BasicCommonTree(new CommonToken(ApplicationParser.NAMESPACE, "NAMESPACE"));
						revampedNameSpaceTree.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, completeNameSpace)));
						appNameVar.setChild(1, revampedNameSpaceTree);
					}
				}
			}
			else{
				CommonToken appliedVarToken=new CommonToken(ApplicationParser.IDENTIFIER, appOrNView);
				appliedVarToken.setLine(functionTree.getLine());
				CommonTree finalTree = new BasicCommonTree(appliedVarToken);
				finalTree.setParent(functionTree);
				functionTree.setChild(0, finalTree);
			}
		}
	}
	
	/**
	 * Child 1 holds the arguments. A function with no parameters given any child 1 raises
	 * numArgMismatchReqFnd with the found count. Otherwise the count must lie between the
	 * compulsory and total counts, and each argument is typed and checked by position. Returns the
	 * function table's return type for this list type.
	 */
	private String validateListFunction(CommonTree expressionTree,
			String functionName, String variableName, String listType, Stack<VariableDataType>  dataTypeStack) throws Exception {
		
		int totalArg = DelugeFunctionUtil.getTotalArguments(functionName, listType,expressionTree);
		String argDataType = null;
		if (expressionTree.getChildCount()> 1 && totalArg == 0 ) {
			int fndArg = expressionTree.getChild(1).getChildCount();
			fileError("numArgMismatchReqFnd",new String[] {functionName,"0",Integer.toString(fndArg)} ,expressionTree.getLine());
		}else{
			int compulsoryParam = DelugeFunctionUtil.getCompulsoryArguments(functionName, listType,expressionTree);
			CommonTree argumentsTree = (CommonTree) expressionTree.getChild(1);
			int argCnt = argumentsTree !=null ? argumentsTree.getChildCount() : 0;
			if(argCnt >= compulsoryParam && argCnt <= totalArg){
				String[] argTypes = null;
				CommonTree argTree = null;
				for(int argInd=0;argInd<argCnt;argInd++){
	    			 argTree = (CommonTree) argumentsTree.getChild(argInd);
	    			 argDataType = validateExpression(argTree).getDataType();
	    			 DelugeFunctionUtil.validateArgType(functionName,listType,argDataType,argInd,0,expressionTree);
	    		 }
			}else{
				fileError("numArgMismatchReqFnd",new String[]{functionName,Integer.toString(compulsoryParam),Integer.toString(argCnt)},expressionTree.getLine());
			}
			
		}
		return DelugeFunctionUtil.getReturnType(functionName,listType,expressionTree);
		
	}
	
	/**
	 * Entry point for fetch criteria; the root is checked as a left expression, so unknown fields
	 * raise errors.
	 */
	public String validateDataObjectCriteria(CommonTree boolExprTree,
			NView frmSymTable) throws Exception {
		return validateCrDataObjectCriteria(boolExprTree, frmSymTable, true);
		
	}
	
	/**
	 * Child 0 of the aggregate node is the function node, whose own child 0 is the fetch. The
	 * fetch is checked without requiring criteria and without registering or pushing. Every
	 * aggregate but COUNT needs a field from the fetched form. Returns the result type, or null
	 * when child 0 is not an aggregate function node, in which case nothing is pushed.
	 */
	private String validateAggregateRecord(String variableName, CommonTree expressionTree, Stack<VariableDataType> dataTypeStack) throws Exception{
		CommonTree fetchTree= (CommonTree) expressionTree.getChild(0);
		NView fetFrmSymTable = validateCrDataObjectTask(fetchTree, false, null, null);
		String datatype=null;
		if(fetchTree.getType() == ApplicationParser.AGGREGATE_FUNCTION || fetchTree.getType() == ApplicationParser.AGGREGATE_NODE) {
			String aggregate_arg="";
			String aggregatefunctionname = fetchTree.getText().toUpperCase();
			CommonTree argumentsTree= (CommonTree) fetchTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
			// A bare field as second child is wrapped in a new ARGUMENTS node in place, so later
			// stages always find ARGUMENTS.
			if(argumentsTree == null  && fetchTree.getChildCount() == 2){
				argumentsTree = new BasicCommonTree(new CommonToken(ApplicationParser.ARGUMENTS, "ARGUMENTS"));
				argumentsTree.addChild(fetchTree.getChild(1));
				fetchTree.setChild(1, argumentsTree);
			}
			if(! aggregatefunctionname.equals("COUNT") && (argumentsTree==null || (argumentsTree!=null && argumentsTree.getChildCount()<=0)) ) {
				fileError("specifyFieldForAggregateTask", aggregatefunctionname, expressionTree.getLine());
			}
			if(argumentsTree!=null && argumentsTree.getChildCount()>0) {
				aggregate_arg = argumentsTree.getChild(0).getText();
				if(fetFrmSymTable.hasNViewComp(aggregate_arg)) {
					datatype=getNViewCompType(fetFrmSymTable, aggregate_arg);
				}
				else {
					fileError("varNotInFrm", new String[]{aggregate_arg, fetFrmSymTable.getFormLinkName()},argumentsTree.getLine());
				}
				
			}
			// COUNT gives BIGINT and AVG gives DECIMAL whatever the field; DISTINCT gives the list
			// form of the field type; others keep the field type. Example: SUM over a DECIMAL
			// field gives DECIMAL, and over a STRING field raises invalidAggFunc.
			datatype = aggregatefunctionname.equals("COUNT") ? "BIGINT" : aggregatefunctionname.equals("AVG") ? "DECIMAL" : aggregatefunctionname.equals("DISTINCT") == true ? BuiltInFunctions.getListType(datatype) : datatype;
			if(!isValidAggregateDataType(aggregatefunctionname,datatype)) {
				throw new PopulateException("invalidAggFunc",new String[] {aggregate_arg, datatype, aggregatefunctionname},fetchTree.getLine());
				}
			addToWorkflowSymbol(expressionTree, variableName, datatype, dataTypeStack);
		}
		return datatype;
	}
	/**
	 * SUM, AVG and MEDIAN need a numeric type; MAXIMUM and MINIMUM accept numeric or date types;
	 * every other aggregate name is accepted. Example: MAXIMUM over a date field passes, SUM over
	 * it fails.
	 */
	private boolean  isValidAggregateDataType(String functionname,String datatype) {
		functionname = functionname.toUpperCase();
		if(functionname.equals("MAXIMUM")||functionname.equals("MINIMUM")||functionname.equals("AVG")||functionname.equals("SUM")||functionname.equals("MEDIAN")) {
			if(functionname.equals("AVG")||functionname.equals("SUM")||functionname.equals("MEDIAN")) {
				if(OperatorConstants.isNumeric(datatype))
					return true;
				else
					return false;
			}
			else {
				if(OperatorConstants.isNumeric(datatype) || OperatorConstants.isDate(datatype))
					return true;
				else
					return false;
			}
		}
		else
			return true;
			
	}
	/**
	 * Pops the entry iterateExpression pushed, so the stack ends one entry shorter than right
	 * after that call.
	 */
	private VariableDataType iterateAndFindExpressionDataType(
			CommonTree expressionTree,
			Stack<VariableDataType> dataTypeStk) throws Exception {
		iterateExpression(expressionTree, dataTypeStk);
		return dataTypeStk.pop();

	}
	
	/**
	 * Checks the url helper functions and records each call's url and method. The method is the
	 * function name without its last three characters, so postUrl records "post". A first argument
	 * that is not a STRING node records a null url.
	 */
	private String validateUrlFunctions(String functionName,
			CommonTree functionTree) throws Exception {
		String returnType = null;
    	CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
    	// The ARGUMENTS child must be present; its count drives every range check below.
    	int argCnt = argumentsTree.getChildCount();
    	String functionNameUpper = functionName.toUpperCase();
    	CommonTree returnTree;
    	
		if(argCnt >0)
		{
			CommonTree urlStringTree = (CommonTree) argumentsTree.getChild(0);
			String urlString = null;
			if(urlStringTree.getType() == ApplicationParser.STRING){
		    	urlString = urlStringTree.getText();
				urlString = urlString.substring(1, urlString.length()-1);
			}
			getWFSymTable().addInvokeUrlTaskDetails(urlString,functionName.substring(0,functionName.toLowerCase().length()-3));
		}
    	String foundDataType;
    	// openUrl takes 2 or 3 arguments, each STRING or OBJECT, and leaves the return type null.
    	if(functionNameUpper.equals("openUrl".toUpperCase())){
    		if(argCnt > 1 && argCnt < 4){
    		for(int i=0;i<argCnt;i++){
    			CommonTree argTree = (CommonTree) argumentsTree.getChild(i);
    			foundDataType = validateExpression(argTree).getDataType();
    			if(foundDataType.equals("OBJECT")||foundDataType.equals("STRING"));
    			else fileError("misMatchParamType",new String[]{"openUrl".toUpperCase(),String.valueOf(i+1),"STRING",foundDataType},argumentsTree.getLine());
    			}
    		}
    	else fileError("numArgMismatchReqFnd",new String[]{functionName,"Minimum 2/Maximum 3",String.valueOf(argCnt)},functionTree.getLine());
    	}
    	else if(functionNameUpper.equals("getUrl".toUpperCase())){
    		// getUrl takes 1 to 3 arguments: a url, then MAP or BOOLEAN, then BOOLEAN. A BOOLEAN
    		// argument must be a BOOLEAN node. The result starts as MAP and becomes STRING
    		// when only the url is given or a response flag has the text true.
    		if(argCnt > 0 && argCnt < 4 ){
    			returnType = "MAP";
    			for(int i=0;i<argCnt;i++){
        			CommonTree argTree = (CommonTree) argumentsTree.getChild(i);
        			foundDataType = validateExpression(argTree).getDataType();
    			if( i==0 && (!foundDataType.equals("STRING") && !foundDataType.equals("OBJECT")))
					fileError("misMatchParamType",new String[]{"getUrl","1",FunctionsUtil.getDataTypeText("STRING"),FunctionsUtil.getDataTypeText(foundDataType)},argTree.getLine());
    			else if(argCnt >= 2 && i==1 && (!foundDataType.equals("MAP") && !foundDataType.equals("BOOLEAN")))
        			fileError("misMatchParamType",new String[]{"getUrl",String.valueOf(i+1),FunctionsUtil.getDataTypeText("MAP")+" or "+FunctionsUtil.getDataTypeText("BOOLEAN"),FunctionsUtil.getDataTypeText(foundDataType)},argTree.getLine());
    			else if(argCnt == 3 && i==2 && ! foundDataType.equals("BOOLEAN"))
				fileError("misMatchParamType",new String[]{"getUrl",String.valueOf(i+1),FunctionsUtil.getDataTypeText("BOOLEAN"),FunctionsUtil.getDataTypeText(foundDataType)},argTree.getLine());
    			else if(foundDataType.equals("BOOLEAN") && argTree.getType()  != ApplicationParser.BOOLEAN )
    				fileError("urlRespParamNotExpr",argTree.getLine());
    			if(argCnt ==1 || (argCnt==2 && (foundDataType=="MAP" || (foundDataType=="BOOLEAN" && argTree.getText().toLowerCase().equals("true"))) || (argCnt==3 && argTree.getText().toLowerCase().equals("true")))){
    				returnType = "STRING";
    			}
    		}
    		// The RETURNTYPE node is appended only when the argument count was in range.
    		returnTree = new BasicCommonTree(new CommonToken(ApplicationParser.RETURNTYPE, "RETURNTYPE"));
			returnTree.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, returnType)));
			functionTree.addChild(returnTree);
        	}else {
    			fileError("numArgMismatchReqFnd",new String[]{functionName,"Minimum 1/Maximum 3",Integer.toString(argCnt)},functionTree.getLine());
        		}
    		getWFSymTable().addWebhookExecutionImpactDetails("{}");
    		}
        else if(functionNameUpper.equals("postUrl".toUpperCase()) || functionNameUpper.equals("putUrl".toUpperCase()) || functionNameUpper.equals("deleteUrl".toUpperCase()) ){
    		// post, put and delete take 2 to 4 arguments. The first is STRING or OBJECT, the
    		// second OBJECT, MAP, STRING or BOOLEAN, and with three arguments the third is BOOLEAN
    		// or MAP. The return type is decided at each argument, so the last one wins. Example:
    		// two arguments give STRING; url, map, false gives MAP.
    		if(argCnt > 1 && argCnt <= 4){
    			for(int i=0;i<argCnt;i++){
        			CommonTree argTree = (CommonTree) argumentsTree.getChild(i);
        			foundDataType = validateExpression(argTree).getDataType();
    			if(i==0 && (!foundDataType.equals("STRING") && !foundDataType.equals("OBJECT")))
    			fileError("misMatchParamType",new String[]{"postUrl","1",FunctionsUtil.getDataTypeText("STRING"),FunctionsUtil.getDataTypeText(foundDataType)},argTree.getLine());
    			else if(argCnt>=2 && i==1 && (!foundDataType.equals("OBJECT") && !foundDataType.equals("MAP") && 
    					!foundDataType.equals("STRING") && !foundDataType.equals("BOOLEAN")))
        			fileError("misMatchParamType",new String[]{"postUrl","2",FunctionsUtil.getDataTypeText("BOOLEAN"),FunctionsUtil.getDataTypeText(foundDataType)},argTree.getLine());
    			else if(argCnt == 3 && i==2 && !foundDataType.equals("BOOLEAN") && !foundDataType.equals("MAP"))
        			fileError("misMatchParamType",new String[]{"postUrl","2",FunctionsUtil.getDataTypeText("MAP")+" or "+FunctionsUtil.getDataTypeText("BOOLEAN"),FunctionsUtil.getDataTypeText(foundDataType)},argTree.getLine());
    			else if( foundDataType.equals("BOOLEAN") && argTree.getType()  != ApplicationParser.BOOLEAN )
    				fileError("urlRespParamNotExpr",argTree.getLine());
	    			if(argCnt == 2 || (argCnt==3 && foundDataType=="MAP") || ((argCnt==4 || argCnt==3) && argTree.getText().toLowerCase().equals("true"))){
	    				returnType = "STRING";
	    			}else returnType = "MAP";
    			}
        		returnTree = new BasicCommonTree(new CommonToken(ApplicationParser.RETURNTYPE, "RETURNTYPE"));
    			returnTree.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, returnType)));
    			functionTree.addChild(returnTree);
        	}else fileError("numArgMismatchReqFnd",new String[]{functionName,"Minimum 1/Maximum 3",Integer.toString(argCnt)},functionTree.getLine());
        	getWFSymTable().addWebhookExecutionImpactDetails("{}");
    	}else if(functionNameUpper.equals("invokeUrl".toUpperCase())){
    		// invokeUrl takes 1 to 5 arguments; the first two must be STRING. Slots 3 to 5 take
    		// MAP, STRING or BOOLEAN by position and count. The return type follows the last
    		// argument: a BOOLEAN true gives STRING, anything else MAP. Example: invokeUrl(url,
    		// method, map, true) gives STRING.
    		if(argCnt > 0 && argCnt <= 5){
    			for(int i=0;i<argCnt;i++){
        			CommonTree argTree = (CommonTree) argumentsTree.getChild(i);
        			foundDataType = validateExpression(argTree).getDataType();
    			if(!(i==0 || i==1) || foundDataType.equals("STRING"));
    				else fileError("misMatchParamType",new String[]{"invokeUrl",(i+1)+"",FunctionsUtil.getDataTypeText("STRING"),FunctionsUtil.getDataTypeText(foundDataType)},argTree.getLine());
    			if((argCnt==3&&i==2) && !(foundDataType.equals("MAP") || foundDataType.equals("BOOLEAN")))
        			fileError("misMatchParamType",new String[]{"invokeUrl",(i+1)+"",FunctionsUtil.getDataTypeText("MAP")+" or "+FunctionsUtil.getDataTypeText("BOOLEAN"),FunctionsUtil.getDataTypeText(foundDataType)},argTree.getLine());
    			else if((argCnt>=4 && i==2) && !(foundDataType.equals("MAP") || foundDataType.equals("STRING")))
        			fileError("misMatchParamType",new String[]{"invokeUrl",(i+1)+"",FunctionsUtil.getDataTypeText("MAP")+" or "+FunctionsUtil.getDataTypeText("STRING"),FunctionsUtil.getDataTypeText(foundDataType)},argTree.getLine());
    			else if((argCnt==4 && i==3) && !(foundDataType.equals("MAP") || foundDataType.equals("BOOLEAN")))
        			fileError("misMatchParamType",new String[]{"invokeUrl",(i+1)+"",FunctionsUtil.getDataTypeText("MAP")+"/"+FunctionsUtil.getDataTypeText("BOOLEAN"),FunctionsUtil.getDataTypeText(foundDataType)},argTree.getLine());
    			else if((argCnt==5 && i==3) && !(foundDataType.equals("MAP")))
        			fileError("misMatchParamType",new String[]{"invokeUrl",(i+1)+"",FunctionsUtil.getDataTypeText("MAP"),FunctionsUtil.getDataTypeText(foundDataType)},argTree.getLine());
    			else if((argCnt==5 && i==4) && !(foundDataType.equals("BOOLEAN")))
        			fileError("misMatchParamType",new String[]{"invokeUrl",(i+1)+"",FunctionsUtil.getDataTypeText("BOOLEAN"),FunctionsUtil.getDataTypeText(foundDataType)},argTree.getLine());
    			else if( foundDataType.equals("BOOLEAN") && argTree.getType()  != ApplicationParser.BOOLEAN )
    				fileError("urlRespParamNotExpr",argTree.getLine());
    			    if(foundDataType.equals("BOOLEAN") && argTree.getText().toLowerCase().equals("true")){
    			    	returnType = "STRING";
    			    } else returnType = "MAP";
        					}
        		returnTree = new BasicCommonTree(new CommonToken(ApplicationParser.RETURNTYPE, "RETURNTYPE"));
    			returnTree.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, returnType)));
    			functionTree.addChild(returnTree);
        	}else fileError("numArgMismatch",functionName,functionTree.getLine());
    		getWFSymTable().addWebhookExecutionImpactDetails("");
    	}
		
		return returnType;
	}
	
	/**
	 * Rewrites the parent's first child as an identifier named by the full package function,
	 * holding this node's child 1. The applied value is counted as argument 0, so totals and
	 * required counts are one higher than the table's. Example: a table entry with 1 total and 1
	 * required needs exactly 2 arguments; one argument raises numArgMismatchReqFnd with 2 and 1.
	 * Argument 0 must be an accepted applied type; the rest are checked by position minus one.
	 */
	private String validatePackageFunction(String functionName, CommonTree functionTree) throws Exception {
		CommonTree leftTree = new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER,functionName));
		leftTree.addChild(functionTree.getChild(1));
		CommonTree parentTree = (CommonTree)functionTree.getParent();
		parentTree.setChild(0, leftTree);
		
		int argCnt = 0;
		// the applied value is passed as the first argument
		int totalParams = DelugeFunctionUtil.getTotalArguments(functionName, null,functionTree)+1;
		int reqParams = DelugeFunctionUtil.getCompulsoryArguments(functionName, null,functionTree) +1;
		CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);

		if(argumentsTree != null){
			argCnt = argumentsTree.getChildCount();
			if (totalParams > 0){
				if(argCnt > 0 && (argCnt >= reqParams && argCnt <= totalParams)){
					CommonTree argName = null;
					for (int argInd=0;argInd<argumentsTree.getChildCount();argInd++ ) {
						argName = (CommonTree) argumentsTree.getChild(argInd);
						String argDataType = validateExpression(argName).getDataType(); 
						if(argInd != 0){
							DelugeFunctionUtil.validateArgType(functionName, null, argDataType, argInd - 1,argCnt , functionTree);
						}else if(argInd == 0 && !DelugeFunctionUtil.isValidFunction(functionName, argDataType,argName)){
							String expectedType  =FunctionsUtil.getDataTypeText(DelugeFunctionUtil.getAppliedTypeForPackagedFunction(functionName).getTypeAsString());
							throw new PopulateException("mismatchDTForFunc",new String[] {functionName,String.valueOf(argInd) ,expectedType,FunctionsUtil.getDataTypeText(argDataType)}, functionTree.getLine()); 
						}
					}
				}
				else if(reqParams > 0 && reqParams != argCnt){
					fileError("numArgMismatchReqFnd",new String[]{functionName,Integer.toString(reqParams),Integer.toString(argCnt)},functionTree.getLine());
				}
			}
			
		}
		else{
			// Without ARGUMENTS there is no applied value, so the call is refused.
			fileError("numArgMismatchReqFnd",new String[]{functionName,Integer.toString(reqParams),Integer.toString(argCnt)},functionTree.getLine());
			return null;
		}

		return DelugeFunctionUtil.getReturnType(functionName, null,functionTree);

	}
	
	/**
	 * Portal functions exist only for org accounts. They take exactly one STRING argument and
	 * return MAP, and the parent's first child is rewritten as for packaged functions.
	 */
	private String validatePortalFunction(String functionName,
			CommonTree functionTree) throws Exception {
		if(isOrgAccount()){
			CommonTree leftTree = new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER,functionName));
			leftTree.addChild(functionTree.getChild(1));
			CommonTree parentTree = (CommonTree)functionTree.getParent();
			parentTree.setChild(0, leftTree);
			CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
			int argCnt = argumentsTree.getChildCount();
			if(argCnt == 1){
				CommonTree argTree = (CommonTree) argumentsTree.getChild(0);
				String foundDataType = validateExpression(argTree).getDataType();
				if(! foundDataType.equals("STRING")){
					fileError("misMatchParamType", new String[] {functionName,"1","STRING",foundDataType} ,argumentsTree.getLine());
				}
			}else{
				fileError("numArgMismatch", functionName, functionTree.getLine());
			}
			return "MAP";
		}else{
			fileError("notAbleToFindFunc", functionName, functionTree.getLine());
		}
		return null;
		
	}
	
	/**
	 * Any exception from the client while checking the account becomes invalidAccessException with
	 * line -1.
	 */
	private boolean isOrgAccount(){
		try{
			return getExternal().isOrgAccount();
		}catch(Exception ex){
			fileError("invalidAccessException", -1);
			return false;
		}
	}
	/**
	 * The argument count must equal the table's total exactly, and only argument 0 is typed and
	 * checked. Example: a total of 1 with no ARGUMENTS gives 0, which differs, so the error is
	 * raised.
	 */
	private String validateOrgFunctions(String functionName,
			CommonTree functionTree) throws Exception {
		String returnType = null;
		CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
    	int totalArgFromTree = argumentsTree !=null ? argumentsTree.getChildCount() : 0;
		int totalArg = DelugeFunctionUtil.getTotalArguments(functionName,null,functionTree);
		if(totalArg == totalArgFromTree){
			if(totalArg > 0){
				CommonTree argTree = (CommonTree) argumentsTree.getChild(0);
				String argDataType = validateExpression(argTree).getDataType();
				DelugeFunctionUtil.validateArgType(functionName,null,argDataType,0,0,functionTree);
			}
			returnType = DelugeFunctionUtil.getReturnType(functionName,null,functionTree);
		}else{
			fileError("ArgMismatch Error",functionTree.getLine());
		}

		return returnType;
	}
	/**
	 * Dispatches a call in a fixed order: function engine, portal functions, client tasks,
	 * if/ifnull, form-related built-ins, org functions, packaged functions. Anything else raises
	 * notAbleToFindFunc.
	 * For a task, the return type is dropped and nothing is registered or pushed. A task cannot be
	 * assigned to a variable.
	 */
	public void validateFunction(CommonTree functionTree,
			boolean isTask, String variableName, Stack<VariableDataType>  dataTypeStack) throws Exception{
			// The extractor parses the call once; the interactor it yields supplies the short and
			// full names used by every branch below.
			FunctionTreeFunctionsExtractor functionsExtractor = new FunctionTreeFunctionsExtractor(functionTree, reference);
			functionsExtractor.parseFunctionTree();
			FunctionTreeInteractor<DelugeReferencer> functionTreeInteractor = functionsExtractor.getFunctionTreeInteractor();
		String returnType = null;
		FunctionEngine functionEngine = reference.getFunctionEngine();
		boolean hasCompleteFunctionName = functionEngine.hasFullName(functionTreeInteractor.getFunctionFullName());
		if(hasCompleteFunctionName){
			// URL functions other than the built-in encodeUrl take their own rules, which append their return type as RETURNTYPE.
			if(FunctionsUtil.isUrlFunction(functionTreeInteractor.getFunctionFullName()) && ! DelugeFunctionUtil.isBuiltInFunction(functionTreeInteractor.getFunctionFullName())) {
				returnType = validateUrlFunctions(functionTreeInteractor.getFunctionFullName(), functionTree);
			} else {
			returnType = validateFunctionEngineFunction(functionTree, functionTreeInteractor);
			// Engine-validated URL functions other than openUrl also get a RETURNTYPE child
			// holding the engine's return type.
			if(FunctionsUtil.isUrlFunction(functionTreeInteractor.getFunctionFullName()) && ! functionTreeInteractor.getFunctionFullName().equalsIgnoreCase("openUrl")) {
				CommonTree returnTree = new BasicCommonTree(new CommonToken(ApplicationParser.RETURNTYPE, "RETURNTYPE"));
				returnTree.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, returnType)));
				(functionTree).addChild(returnTree);
			}
			}
			// For a task, the engine's return type is appended as an identifier under the parent
			// node, so the statement carries it after the local return type is cleared below.
			if(isTask) {
				functionTree.getParent().addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, returnType)));
			}
		}else if(BuiltInFunctions.isPortalFunction(functionTreeInteractor.getFunctionFullName())){
			returnType = validatePortalFunction(functionTreeInteractor.getFunctionFullName(), functionTree);
		}else if(isTask && OperatorConstants.isClientTask(functionTreeInteractor.getFunctionName()) ){
			correctFunctionSign(functionTree);
			CommonTree fieldTree = (CommonTree) functionTree.getChild(0);
			// Client tasks are refused outside client and sub-form actions.
			if(! RestrictionUtil.isClientAction(getWorkFlowAction()) && ! RestrictionUtil.isSubFormAction(getWorkFlowAction())){
				fileError("onloadFunctions", fieldTree.getText(), fieldTree.getLine());
			}
			//function/task applied to fetchfield
			String fieldLinkName = fieldTree.getText();
			// For INPUT.field, the field node replaces the FETCHFIELD as child 0, so later stages
			// see the field directly.
			if(fieldTree.getType() == ApplicationParser.FETCHFIELD){
				fieldTree = ((CommonTree)fieldTree.getChild(0));
				if(fieldTree.getText().toUpperCase().equals("INPUT")) {
					functionTree.setChild(0, fieldTree.getChild(0));
				}
				fieldLinkName = fieldTree.getChild(0).getText();
			}
			
			if( ! getFormBean().hasNViewComp(fieldLinkName) ){			
				fileError("fieldNotExist", fieldLinkName, functionTree.getLine());
			}
		
			NViewComponent nviewComp = getFormBean().getNViewCompDetail(fieldLinkName);
			
			String lwrfunctionName =functionTreeInteractor.getFunctionName().toLowerCase();
			// select needs a select component; deselect needs a select component, and selectall or
			// deselectall a multi-select one.
			if(lwrfunctionName.equals("select".toLowerCase()) && ! nviewComp.isSelectComponent()){
				fileError("selectTaskUsage", functionTree.getLine());	
			}else if(lwrfunctionName.equals("deselect".toLowerCase()) && ! nviewComp.isSelectComponent() ||
					 (lwrfunctionName.equals("selectall".toLowerCase()) || lwrfunctionName.equals("deselectall".toLowerCase())) && ! nviewComp.isMultiSelectComponent()) {
			fileError("deselectTaskUsage", functionTree.getLine());	
			}
			
			Integer fieldComponentType = nviewComp.getComponentType();
			// Component types 12, 13 and 29 take at most one argument, which is typed when
			// present.
			if( fieldComponentType == 12 || fieldComponentType == 13 || fieldComponentType == 29){
				CommonTree argTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
				if(argTree != null && argTree.getChildCount()>1){
					fileError("numArgMisMatchFunc", new String[]{functionTreeInteractor.getFunctionName(),"1",argTree.getChildCount()+""}, functionTree.getLine());
					
				}
				if(argTree != null){
					validateExpression((CommonTree)argTree.getChild(0));
				}
			}
			// On component type 13, selectall and deselectall take no argument at all.
			if(fieldComponentType == 13  && (functionTreeInteractor.getFunctionName().toLowerCase().equals("selectall") ||functionTreeInteractor.getFunctionName().toLowerCase().equals("deselectall"))){
				CommonTree argTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
				if(argTree != null && argTree.getChildCount()>0){
					int argumentCount =  argTree != null ? argTree.getChildCount() : 0 ;
					fileError("numArgMisMatchFunc", new String[]{functionTreeInteractor.getFunctionName(),"0",argumentCount + ""}, functionTree.getLine());
				}
			}
			
		}else if(isTask && functionTreeInteractor.getFunctionName().equals("if")){
			fileError("Conditionalif", functionTree.getLine());
		}else if(ConstantsUtil.isConditionalStatement(functionTreeInteractor.getFunctionName())){
			CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
			// if needs three arguments; the branch types become the result, or OBJECT when they
			// differ. Example: if(c, 1, 2) gives BIGINT; if(c, 1, "a") gives OBJECT. ifnull
			// applies the same rule to its two arguments.
			if(functionTreeInteractor.getFunctionName().toLowerCase().equals("if")){
				if(argumentsTree != null && argumentsTree.getChildCount()==3){
					validateExpression((CommonTree)argumentsTree.getChild(0)).getDataType();
					String expressionType1 = validateExpression((CommonTree)argumentsTree.getChild(1)).getDataType();
					String expressionType2 = validateExpression((CommonTree)argumentsTree.getChild(2)).getDataType();
					if(!expressionType1.equals(expressionType2)) {
						expressionType1 = "OBJECT";
					}
					returnType = expressionType1;
				}else{

					fileError("numArgMismatchif", new String[]{functionTreeInteractor.getFunctionName().toUpperCase(),"3"},functionTree.getLine());
				}
			}else if(functionTreeInteractor.getFunctionName().toLowerCase().equals("ifnull")){
				if(argumentsTree != null && argumentsTree.getChildCount()==2){

					String expressionType1 = validateExpression((CommonTree)argumentsTree.getChild(0)).getDataType();
					String expressionType2 = validateExpression((CommonTree)argumentsTree.getChild(1)).getDataType();
					if(!expressionType1.equals(expressionType2)) {
						expressionType1 = "OBJECT";
					}
					returnType = expressionType1;
				}
				else {
					fileError("numArgMismatchif", new String[]{functionTreeInteractor.getFunctionName().toLowerCase(),"2"},functionTree.getLine());
				}
			}
		}else if(BuiltInFunctions.isFormRelatedFunction(functionTreeInteractor.getFunctionName())){
			// An empty APPNAME node before the function is removed. A non-empty one must name a
			// form variable.
			if(functionTree.getChildCount() > 0 && functionTree.getChild(0).getType() == ApplicationParser.APPNAME && functionTree.getChild(0).getChildCount()<=0) {
				functionTree.deleteChild(0);
			}
			else if(functionTree.getChildCount()> 0 && functionTree.getChild(0).getType()==ApplicationParser.APPNAME && functionTree.getChild(0).getChildCount()>0) {
				String appVarName = functionTree.getChild(0).getChild(0).getText();
				VariableDataType appVarType = reference.getWfSymTable().getVariableDTypeInstance(appVarName);
				if(!appVarType.isNView()) {
					fileError("funcNotApplicable", new String[]{functionTreeInteractor.getFunctionName(), appVarName}, functionTree.getLine());
				}
			}
			// The detail array holds the return type, total parameter count, compulsory count and
			// parameter types, in that order. Each argument must equal its expected type or be
			// OBJECT.
			Object[] funcDetail = BuiltInFunctions.getBuiltInFunctionDetail(functionTreeInteractor.getFunctionName(),false);
			returnType = (String) funcDetail[0];
			CommonTree argTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
			int totalParams = (Integer) funcDetail[1];
			if (totalParams > 0) {
				int compulsoryParam = (Integer) funcDetail[2];
				if(argTree == null && compulsoryParam != 0){
					fileError("numArgMismatch", functionTree.getLine());
				}else if(argTree != null && (argTree.getChildCount() >= compulsoryParam && argTree.getChildCount() <= totalParams ) ){
					String[] argParamTypes = (String[]) funcDetail[3];
					String givenArgType = null;
					String expectedArgType = null;
					for(int argInd=0;argInd<argTree.getChildCount();argInd++){
						givenArgType = validateExpression((CommonTree)argTree.getChild(argInd)).getDataType();
						expectedArgType =  argParamTypes[argInd];
						if(!givenArgType.equals(DataTypes.DelugeType.OBJECT.getTypeAsString()) && !givenArgType.equals(expectedArgType)) {
							fileError("misMatchParamType", new String[] {functionTreeInteractor.getFunctionName(),String.valueOf(argInd+1),expectedArgType,givenArgType} ,functionTree.getLine());
						}
					}
				}else{
					fileError("numArgMismatch", functionTree.getLine());
				}
			}
		}else if(FunctionsUtil.isOrgFunction(functionTreeInteractor.getFunctionFullName())){
			returnType=validateOrgFunctions(functionTreeInteractor.getFunctionFullName(),functionTree);
		}else if(DelugeFunctions.isPackagedFunctionDetails(functionsExtractor.getPossiblePackageName() + "." + functionTree.getText())){
			// a packaged function (zoho.encryption.base64Encode(x)), whose package no engine holds
			returnType = validatePackageFunction(functionsExtractor.getPossiblePackageName() + "." + functionTree.getText(), functionTree);
		}
		else{
			fileError("notAbleToFindFunc", functionTreeInteractor.getFunctionFullName(), functionTree.getParent().getLine());
		}
		// For tasks the return type is cleared; a task used as a value is refused; only non-tasks
		// are registered and pushed. With a null variable name this is just a push.
		if(isTask){
			returnType = null;
		}
		if( ! isTask && DelugeFunctionUtil.isTask(functionTreeInteractor.getFunctionName())){
			fileError("taskNotAssignToVariable", new String[]{functionTreeInteractor.getFunctionName()}, functionTree.getLine());
		}
		if( ! isTask){
			addToWorkflowSymbol(functionTree, variableName, returnType, dataTypeStack);
		}
	}
	
	/**
	 * Handles only the single-entry lookup shape of correctFunctionSign: a.b under a qualifying
	 * root becomes FETCHFIELD(a(b)) in slot 0.
	 */
	private void correctBuiltinFunctionSign(CommonTree functionTree){
		CommonTree appNameVar = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.APPNAME);
		if(appNameVar != null && appNameVar.getChildCount() > 0){
			String appOrNView = appNameVar.getChild(0).getText();
			CommonTree nameSpace 	= (CommonTree) appNameVar.getFirstChildWithType(ApplicationParser.NAMESPACE);
			if(nameSpace != null && nameSpace.getChildCount() > 0){
				int	nameSpaceCnt = nameSpace.getChildCount();
				if(nameSpaceCnt <= 2){
					String firstChildVal = nameSpace.getChild(0).getText();
					CommonTree finalTree = null;
					if(getWFSymTable().isNViewVariable(appOrNView) || appOrNView.toUpperCase().equals("INPUT") || appOrNView.toUpperCase().equals("ZOHO")
							|| (OperatorConstants.doBasedWorkflow(getWFSymTable().getWorkFlowType()) || OperatorConstants.isNewNViewAction(getWFSymTable().getWorkFlowType()))
								&& (getFormBean().hasNViewComp(appOrNView) || getFormBean().hasNViewComp(firstChildVal))){

						if(nameSpaceCnt == 1 && ! firstChildVal.contains(".")){//lookupField
							finalTree = new BasicCommonTree(new CommonToken(ApplicationParser.FETCHFIELD, "FETCHFIELD"));
							finalTree.setParent(functionTree);
							CommonTree fetValNode = new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, appOrNView));
							fetValNode.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, firstChildVal)));
							finalTree.addChild(fetValNode);
						}
						functionTree.setChild(0, finalTree);
					}
				}
			}
		}
	}
	
	/**
	 * Child 0 names the list; it must carry no namespace and must type as a list or OBJECT. The
	 * count must lie between the required and total counts, unless the task takes array arguments,
	 * when any count passes. Each argument is then checked by position against the list's type. A
	 * task without parameters accepts no arguments.
	 */
	private void validateListTask(String functionName,
			CommonTree functionTree) throws Exception {
		CommonTree functionDefTree = (CommonTree) functionTree.getChild(0);
		String variableName = functionDefTree.getText();
		CommonTree nameSpaceTree = (CommonTree) functionDefTree.getFirstChildWithType(ApplicationParser.NAMESPACE);
		if(nameSpaceTree != null){
			fileError("invExprAppFunc", functionTree.getLine());
		}
		String variableDataType = validateExpression(functionDefTree).getDataType();
		if(variableDataType == null){
			fileError("undefinedVariable", variableName, functionTree.getLine());
		}
		if( ! FunctionsUtil.isList(variableDataType) && ! variableDataType.equalsIgnoreCase("OBJECT") ){
			fileError("funcApplicableToListReqFnd", new String[]{functionName, FunctionsUtil.getDataTypeText(variableName),FunctionsUtil.getDataTypeText(variableDataType)}, functionTree.getLine());
		}
		CommonTree argumentTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
		int totalArg = DelugeFunctionUtil.getTotalArgumentInTask(functionName);
		int argCnt = argumentTree !=null ? argumentTree.getChildCount() : 0;
		int reqArg = DelugeFunctionUtil.getCompulsoryArgumentsInTask(functionName);
		boolean hasArrayArgs = DelugeFunctionUtil.hasArrayArguments(functionName);
		if(totalArg > 0){
			if( ( argCnt >= reqArg && argCnt <= totalArg) || hasArrayArgs ){
				for(int argInd = 0;argInd<argCnt;argInd++){
					CommonTree argVal = (CommonTree) argumentTree.getChild(argInd);
					String argType = validateExpression(argVal).getDataType();
					DelugeFunctionUtil.validateTaskArgType(functionName, variableDataType, argType,argInd,functionTree);
				}
			}else{
				fileError("numArgMismatchReqFnd", new String[]{functionName,Integer.toString(reqArg),Integer.toString(argCnt)}, functionTree.getLine());
			}
		}else if(argCnt >0){
			fileError("numArgMismatchReqFnd", new String[]{functionName,Integer.toString(reqArg),Integer.toString(argCnt)}, functionTree.getLine());
		}
	}

	/**
	 * Child 0 must be able to be a MAP, or be OBJECT as its first possible type. Child 1 is taken
	 * as the argument list. put with a single argument must be MAP or OBJECT when that count is in
	 * range, and MAP, STRING or OBJECT when it is not; other out-of-range counts raise
	 * numArgMismatchReqFnd.
	 */
	private void validateMapTask(String functionName,
			CommonTree functionTree) throws Exception {
		CommonTree functionDefTree = (CommonTree) functionTree.getChild(0);
		String variableName = functionDefTree.getText();
		List variableDataType = validateExpression(functionDefTree).getDataTypeList();
		if(variableDataType == null){
			fileError("undefinedVariable", variableName, functionTree.getLine());
		}

		if( ! variableDataType.contains("MAP") && ! variableDataType.get(0).toString().equalsIgnoreCase("OBJECT")){
			fileError("funcApplicableToMapReqFnd", new String[]{functionName, FunctionsUtil.getDataTypeText(variableName),FunctionsUtil.getDataTypeText(variableDataType.toString())}, functionTree.getLine());
		}
		CommonTree argumentTree = (CommonTree) functionTree.getChild(1);
		int totalArg = DelugeFunctionUtil.getTotalArgumentInTask(functionName);
		int argCnt = argumentTree !=null ? argumentTree.getChildCount() : 0;
		int reqArg = DelugeFunctionUtil.getCompulsoryArgumentsInTask(functionName);
		if(totalArg > 0){
			if(argCnt >= reqArg && argCnt <= totalArg){
				for(int i =0; i<argCnt; i++){
					CommonTree argVal = (CommonTree) argumentTree.getChild(i);
					String argType = validateExpression(argVal).getDataType();
					DelugeFunctionUtil.validateTaskArgType(functionName, "MAP", argType, i, functionTree);
					if(functionName.toUpperCase().equals("put".toUpperCase()) && argCnt == 1 ){
						if(!argType.equals("MAP") && !argType.equals("OBJECT"))
						throw new PopulateException("mismatchDTForFunc",new String[] {functionName,Integer.toString(i+1) ,
							"MAP",argType}, functionTree.getLine());
					}
				}
			}else{
				if(functionName.toUpperCase().equals("put".toUpperCase()) && argCnt == 1){
					CommonTree argVal = (CommonTree) argumentTree.getChild(0);
					String argType = validateExpression(argVal).getDataType();
					if(!(argType.equals("MAP")||argType.equals("STRING")||argType.equals("OBJECT")))
					throw new PopulateException("mismatchDTForFunc",new String[] {functionName,Integer.toString(1) ,
							FunctionsUtil.getDataTypeText("MAP"),FunctionsUtil.getDataTypeText(argType)}, functionTree.getLine());
				}else
				fileError("numArgMismatchReqFnd", new String[]{functionName,Integer.toString(reqArg),Integer.toString(argCnt)}, functionTree.getLine());
			}
		}else if(argCnt > 0){
			fileError("numArgMismatchReqFnd", new String[]{functionName,Integer.toString(reqArg),Integer.toString(argCnt)}, argumentTree.getLine());
		}
	}

	/**
	 * Returns the collection's own type. Each KEY_VALUE argument has its key and its value checked
	 * against the same position. Zero arguments pass only when none are required; arguments given
	 * to a task without parameters raise numArgMismatchReqFnd.
	 */
	private String validateCollectionTask(String functionName,
			CommonTree functionTree) throws Exception {
		CommonTree functionDefTree = (CommonTree) functionTree.getChild(0);
		String variableName = functionDefTree.getText();
		CommonTree nameSpaceTree = (CommonTree) functionDefTree.getFirstChildWithType(ApplicationParser.NAMESPACE);
		if(nameSpaceTree != null){
			fileError("invExprAppFunc", functionTree.getLine());
		}
		String variableDataType = validateExpression(functionDefTree).getDataType();
		if(variableDataType == null){
			fileError("undefinedVariable", variableName, functionTree.getLine());
		}

		if(variableDataType == null){
			fileError("undefinedVariable", variableName, functionTree.getLine());
		}
		CommonTree argumentTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
		int totalArg = DelugeFunctionUtil.getTotalArgumentInTask(functionName);
		int argCnt = argumentTree !=null ? argumentTree.getChildCount() : 0;
		int reqArg = DelugeFunctionUtil.getCompulsoryArgumentsInTask(functionName);
		boolean hasArrayArgs = DelugeFunctionUtil.hasArrayArguments(functionName);
		if(totalArg > 0 && argCnt > 0){
			if( (argCnt >= reqArg && argCnt <= totalArg) || hasArrayArgs ){
				for(int argInd = 0;argInd<argCnt;argInd++){
					CommonTree argVal = (CommonTree) argumentTree.getChild(argInd);
					if(argVal.getType() == ApplicationParser.KEY_VALUE){
						CommonTree keyTree = (CommonTree) argVal.getChild(0);
			            CommonTree valueTree =  (CommonTree) argVal.getChild(1);
			            String keyargType = validateExpression(keyTree).getDataType();
		                String valargType = validateExpression(valueTree).getDataType();
		                DelugeFunctionUtil.validateTaskArgType(functionName, variableDataType, keyargType,argInd,functionTree);
		                DelugeFunctionUtil.validateTaskArgType(functionName, variableDataType, valargType,argInd,functionTree);
					}else{
					String argType = validateExpression(argVal).getDataType();
				    DelugeFunctionUtil.validateTaskArgType(functionName, variableDataType, argType,argInd,functionTree);
					}
			}
			}else{
				fileError("numArgMismatchReqFnd", new String[]{functionName,Integer.toString(reqArg),Integer.toString(argCnt)}, functionTree.getLine());
			}
		}else if(argCnt >0 || reqArg > 0){
			fileError("numArgMismatchReqFnd", new String[]{functionName,Integer.toString(reqArg),Integer.toString(argCnt)}, functionTree.getLine());
		}
		return variableDataType;
	}
	/**
	 * The engine may offer several return types; the first is used, or null when it offers none.
	 */
	private String validateFunctionEngineFunction(CommonTree functionTree,
			FunctionTreeInteractor<DelugeReferencer> functionTreeInteractor) throws Exception {
		String[] returnType = reference.getFunctionEngine().validateFunctionAndGetReturnTypes(functionTreeInteractor,reference.getDatatypeFactory());
		return returnType !=null ? returnType[0] : null;
	}
	/**
	 * Registers a user function's signature in the app table and returns a new workflow symbol
	 * table holding its parameters. Unless updating, a name already present and not pending lazy
	 * load raises userFuncAlreadyExist. The return type defaults to VOID, and a declared one must
	 * map through getDelugeReturnType.
	 */
	WorkFlowSymbolTable validateFuncSign(CommonTree functionTree,boolean isUpdate) throws Exception {
		
		String functionName = functionTree.getText();
		String nameSpace=null;
		String returnType="VOID";
		Hashtable<String,Object> functionDetails= new Hashtable<>();
		CommonTree nameSpaceTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.NAMESPACE);
        if(nameSpaceTree !=null) {
        	// nameSpace and params are put only when present, since Hashtable.put throws on a null
        	// value.
        	nameSpace=nameSpaceTree.getChild(0).getText();
        	functionDetails.put("nameSpace", nameSpace);
        }
		String  completeFuncName= (nameSpace!=null)?nameSpace+"."+functionName:functionName;
		if((! isUpdate) && getAppBean().hasFunction(functionName,nameSpace) && ! getAppBean().isFuncInLazyLoad(completeFuncName)){
			fileError("userFuncAlreadyExist", functionTree.getLine());
		}
		WorkFlowSymbolTable wfSymTable = new WorkFlowSymbolTable(functionName,true);
		wfSymTable.setWorkFlowName(functionName);
		wfSymTable.setNameSpace(nameSpace); // set namespace in workflowtable
		CommonTree paramTree = (CommonTree)  functionTree.getFirstChildWithType(ApplicationParser.PARAMS);
		Hashtable<Integer,String> paramDetails=null;
	    if(paramTree !=null){
	    	paramDetails = addParameters(paramTree,wfSymTable);
	    	functionDetails.put("params", paramDetails);
	    }
		CommonTree returnTypeTree = (CommonTree)functionTree.getFirstChildWithType(ApplicationParser.RETURNTYPE);
         if(returnTypeTree !=null){
        	returnType = BuiltInFunctions.getDelugeReturnType(returnTypeTree.getChild(0).getText().toUpperCase());
 	    	if(returnType ==null){
 				fileError("invReturnType", functionTree.getLine());
 			}
        }
           wfSymTable.setReturnType(returnType);
        functionDetails.put("appLinkName", getAppBean().getAppLinkName());
        functionDetails.put("functionName", functionName);
        functionDetails.put("returnType", returnType);
        getAppBean().addFunction(functionDetails);
		return wfSymTable;
	}

	/**
	 * Each child is either PARAM(type, name) or a bare name typed STRING. Built-in argument types
	 * map to their script type; any other type must name a form, by link name or by numeric
	 * component id, and such parameters become form variables with their NView attached. Keys are
	 * positions from 0, which also become each variable's sequence number.
	 */
	Hashtable<Integer,String> addParameters(CommonTree paramsTree,WorkFlowSymbolTable wfSymTable) throws Exception {
		
		String paramName = null;
		String paramType = null;
		boolean isNViewVariable = false;
		Hashtable<Integer,String> paramDetails= new Hashtable<>();

		for(int paramInd=0; paramInd<paramsTree.getChildCount();paramInd++){
	        	isNViewVariable = true;
				CommonTree paramTree = (CommonTree) paramsTree.getChild(paramInd);
				paramType = "STRING";
				if(paramTree.getType() == ApplicationParser.PARAM){
					paramType = paramTree.getChild(0).getText();
					paramName = paramTree.getChild(1).getText();
				}else{
					paramName = paramTree.getText();
				}

				String delugeParamType = paramType;
				if(BuiltInFunctions.isUserDefinedArgType(paramType)){
					delugeParamType = BuiltInFunctions.getDelugeArgType(paramType);
					isNViewVariable = false;
				}
				// a form written by its ID (-|-200-|-)
				else if(paramTree.getType() == ApplicationParser.PARAM && paramTree.getChild(0).getType() == ApplicationParser.COMPONENT_ID && getAppBean().getNView(Long.valueOf(paramType)) != null){
					delugeParamType = getAppBean().getNView(Long.valueOf(paramType)).getFormLinkName();
				}
				else if( ! getAppBean().hasForm(delugeParamType)  ){
					fileError("formNotExistInApp", delugeParamType, paramTree.getLine());
				}
				paramDetails.put(paramInd, delugeParamType);
				VariableDataType varType = VariableDataType.getInstance(delugeParamType,isNViewVariable);
				varType.setSeqNo(paramInd);
				if(isNViewVariable){
					varType.setRefNView( getAppBean().getNView(delugeParamType));
				}
				wfSymTable.addVariable(paramName,  varType );
			}
		return paramDetails;
	}
	
	/**
	 * Types a fetch such as a.b. Child 0 is the root variable, its first child the field, and the
	 * field's child, or the root's second child, a further lookup field. Reserved roots: the
	 * system keyword, THIS constants, ROW in sub-form actions, INPUT, and OLD in action 12. Other
	 * roots are tried as a current-form field outside custom workflows, a form variable, or a
	 * collection; anything else throws. The field type is then pushed.
	 */
	private String validateFetchField(CommonTree fetchFieldTree,
			Stack<VariableDataType> dataTypeStack) throws Exception {
		CommonTree variableDefTree = (CommonTree) fetchFieldTree.getChild(0);
		VariableDataType vdt = null;
		String fetVarName = variableDefTree.getText();
		CommonTree lookupTree = (CommonTree) variableDefTree.getChild(0);
		String fieldLinkName = lookupTree.getText();
		String lookupChildVar = null;
		if(lookupTree.getChildCount() > 0){
			lookupChildVar = lookupTree.getChild(0).getText();
		}
		if(lookupChildVar== null && variableDefTree.getChildCount() > 1){
			lookupChildVar = variableDefTree.getChild(1).getText();
		}
		
		String fieldType = null;
		if ( OperatorConstants.isSystemReservedFetKeyWord(fetVarName)){
			if( fetVarName.toUpperCase().equals("ZOHO")){
				String zohoExpr = fetVarName + "." +fieldLinkName;
				if ( ! OperatorConstants.isZohoField(zohoExpr)) {
					fileError("undefinedVariable", fetVarName, variableDefTree.getLine());
				}
				getWFSymTable().setHasZohoVariables(true);
				String sysField = ConstantsUtil.getSystemConstForZohoConst(zohoExpr);
				fieldType = ConstantsUtil.getZohoDataType(sysField) ;
				CommonTree sysTree = new BasicCommonTree(new CommonToken(ApplicationParser.SYSTEMFIELD, "SYSTEMFIELD"));
				sysTree.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, sysField)));
				CommonTree parentTree = (CommonTree)fetchFieldTree.getParent();
				// The SYSTEMFIELD node replaces the fetch in its parent's slot; iterateExpression
				// types such nodes directly when the tree is visited again.
				parentTree.setChild(fetchFieldTree.getChildIndex(), sysTree);
			}else if( fetVarName.toUpperCase().equals("THIS") && OperatorConstants.isThisFieldConstant(fieldLinkName)){
				fieldType = OperatorConstants.getThisFieldConstantType(fieldLinkName);
			}else if( fetVarName.toUpperCase().equals("ROW") && RestrictionUtil.isSubFormAction(getWorkFlowAction())  ){
				String subFormCompName = getWFSymTable().getSubFormFieldLinkName();
				NViewComponent subFormComp = getFormBean().getNViewCompDetail(subFormCompName);
				NView refNView = subFormComp.getRefNView();
				refNView.loadNViewCompDetails();
				VariableDataType varType = VariableDataType.getInstance(refNView.getFormLinkName());
				varType.setRefNView(refNView);
				varType.setNewNView(Boolean.TRUE);
				checkAlreadyDefinedOrAdd(fetVarName, varType, fetchFieldTree);
				if( ! refNView.hasNViewComp(fieldLinkName)){
					fileError("undefinedVariable", fieldLinkName, fetchFieldTree.getLine());
				}
				fieldType = getNViewCompType(refNView, fieldLinkName);
				
			}else if( fetVarName.toUpperCase().equals("INPUT")){
				// Outside custom workflows, INPUT.field is typed as a plain name. In custom
				// workflows the field must be a workflow variable, and a further lookup needs it
				// to be a form variable. Other INPUT fetches are walked as sub-form or lookup
				// paths on the current form.
				if(! RestrictionUtil.isCustomWorkflow(getWorkFlowAction()) && lookupChildVar == null){
						fieldType = getVariableDataType(lookupTree).getDataType();
				}else if(RestrictionUtil.isCustomWorkflow(getWorkFlowAction())){
					if(! getWFSymTable().hasVariable(fieldLinkName)){
						fileError("undefinedVariable", fieldLinkName, fetchFieldTree.getLine());
					}
					fieldType = getWFSymTable().getVariableDataType(fieldLinkName);
					if(lookupChildVar != null && ! getWFSymTable().isNViewVariable(fieldLinkName)){
					    fileError("valNotFetchColl", fetchFieldTree.getLine());
					}else if( lookupChildVar != null && getWFSymTable().isNViewVariable(fieldLinkName)){
						
						NView refNView = getNViewObjRef(fieldLinkName);
						if ( ! refNView.hasNViewComp(lookupChildVar)) {
							fileError("varNotInFrm", new String[]{
									fieldLinkName, refNView.getFormLinkName()}, fetchFieldTree.getLine());
						}
						fieldType = getNViewCompType(refNView, lookupChildVar);
					}
				}else{
					fieldType = validateSubFormOrLookupComponents(fieldLinkName, fetchFieldTree, lookupChildVar, getFormBean());	
				}
				if(fieldType == null){
					fileError("undefinedVariable", fieldLinkName, fetchFieldTree.getLine());
				}
			}else if( fetVarName.toUpperCase().equals("OLD") && getWorkFlowAction() == 12){
				if ( ! getFormBean().hasNViewComp(fieldLinkName)){
					throw new PopulateException("undefinedVariable", fieldLinkName, fetchFieldTree.getLine());
				}
				fieldType = getNViewCompType(getFormBean(), fieldLinkName);
				VariableDataType varType = VariableDataType.getInstance(getFormBean().getFormLinkName());
				varType.setRefNView(getFormBean());
				checkAlreadyDefinedOrAdd(fetVarName, varType, fetchFieldTree);
			}else if ( getWFSymTable().isNViewVariable(fetVarName)){
				NView fetFrmSymTable =  getNViewObjRef(fetVarName);
				if ( ! fetFrmSymTable.hasNViewComp(fieldLinkName)){
					throw new PopulateException("varNotInFrm", new String[]{
							fieldLinkName, fetFrmSymTable.getFormLinkName()}, fetchFieldTree.getLine());
				}
				fieldType = getNViewCompType(fetFrmSymTable, fieldLinkName);
			}else if ( getWFSymTable().isCollection(fetVarName)){
				DataTypes.Collection collectionType = getCollectionType(fetVarName);
				if ( ! collectionType.hasField(fieldLinkName)){
					throw new PopulateException("varNotInColl", new String[]{
							fieldLinkName}, fetchFieldTree.getLine());
				}
				fieldType = collectionType.getDataType(fieldLinkName).getTypeAsString();
			}else{
				throw new PopulateException("undefinedVariable", fetVarName, fetchFieldTree.getLine());
			}
		}else if( ! RestrictionUtil.isCustomWorkflow(getWorkFlowAction()) && getFormBean().hasNViewComp(fetVarName)){
			fieldType = validateSubFormOrLookupComponents(fetVarName, fetchFieldTree, fieldLinkName, getFormBean());
		} else if(getWFSymTable().isNViewVariable(fetVarName)){
			NView fetFrmSymTable =  getNViewObjRef(fetVarName);
			if ( ! fetFrmSymTable.hasNViewComp(fieldLinkName)){
				throw new PopulateException("varNotInFrm", new String[]{
						fieldLinkName, fetFrmSymTable.getFormLinkName()}, fetchFieldTree.getLine());
			} 
			if(lookupChildVar == null){
				fieldType = getNViewCompType(fetFrmSymTable, fieldLinkName);
				NViewComponent nviewCompDetail = fetFrmSymTable.getNViewCompDetail(fieldLinkName);
				// Sub-form and group fields keep their referenced form on the pushed entry, so a
				// following field fetch can be typed against it.
				if(nviewCompDetail.isSubForm() || nviewCompDetail.isGroupComponent()){
					vdt = VariableDataType.getInstance(fieldType);
					vdt.setRefNView(nviewCompDetail.getRefNView());
				}
				
			}else{
				fieldType = validateSubFormOrLookupComponents(fieldLinkName, fetchFieldTree, lookupChildVar, fetFrmSymTable);
			}
			if(fieldType == null){
				throw new PopulateException("varNotInFrm", new String[]{
						fieldLinkName, fetFrmSymTable.getFormLinkName()}, fetchFieldTree.getLine());
			}
		}else if ( getWFSymTable().isCollection(fetVarName)){
			DataTypes.Collection collectionType = getCollectionType(fetVarName);
			if ( ! collectionType.hasField(fieldLinkName)){
				throw new PopulateException("varNotInColl", new String[]{
						fieldLinkName}, fetchFieldTree.getLine());
			}
			fieldType = collectionType.getDataType(fieldLinkName).getTypeAsString();
		}else if (getWFSymTable().hasVariable(fetVarName) && ! getWFSymTable().isNViewVariable(fetVarName)){
			throw new PopulateException("valNotFetchColl", fetchFieldTree.getLine());
		}else{
			throw new PopulateException("undefinedVariable", fetVarName, fetchFieldTree.getLine());
		}
		if(vdt == null){
			vdt = VariableDataType.getInstance(fieldType.toString());
		}
		if(dataTypeStack!=null)
			dataTypeStack.push(vdt);
		return fieldType;
	}

	/**
	 * Walks the path at child 0 of fetchFieldTree, allowing at most five steps; more raises
	 * lookupFieldTraversalLimt with limit 5. Each step moves from the current component to the
	 * named child in its referenced form, loading forms on demand and stepping into group
	 * components. The last name is then typed by a custom field's sub-component, the current
	 * component's form or its referenced form, in that order. Example: path children b, c run the
	 * loop once (i = 0) and check c.
	 */
	private String validateSubFormOrLookupComponents(String fetVarName,
			CommonTree fetchFieldTree, String lookupChildVar, NView fetFrmSymTable) throws Exception {
		String fieldType;
		if(fetFrmSymTable ==null || !fetFrmSymTable.hasNViewComp(fetVarName)){
			throw new PopulateException("valNotFetchColl", fetchFieldTree.getLine());
		}
		NViewComponent  fieldDet = fetFrmSymTable.getNViewCompDetail(fetVarName);
		fieldType = getNViewCompType(fetFrmSymTable, fetVarName);

		CommonTree traversalTree = (CommonTree) fetchFieldTree.getChild(0);
		int traversalCount = traversalTree.getChildCount();
		if(traversalCount > 5){
			throw new PopulateException("lookupFieldTraversalLimt", new String[]{"Expression", "5"},fetchFieldTree.getLine());
		}
		boolean isCollection = getWFSymTable().isNViewVariable(traversalTree.getText());

		for(int i = 0; i < traversalCount-1; i++){
			fetVarName = traversalTree.getChild(i).getText();
			lookupChildVar = traversalTree.getChild(i+1).getText();
				if(lookupChildVar != null){
					// Through a FETCHFIELD fetch, lookup values cannot be read outside
					// doBasedWorkflow actions. In action 16, sub-form traversal needs a form
					// variable.
					if( ! fieldDet.isSubForm() && fieldDet.isLookup() && ! OperatorConstants.doBasedWorkflow(getWorkFlowAction())  && fetchFieldTree.getType() == ApplicationParser.FETCHFIELD){
						throw new PopulateException("lookupFieldValuesnotFet", fetVarName, fetchFieldTree.getLine());
					}else if( ! isCollection && getWorkFlowAction() == 16){
						throw new PopulateException("subformNotInAction", fetVarName, fetchFieldTree.getLine());
					}
					if( ! fieldDet.isCustomField()){
						if(fieldDet.getRefNView() !=null){
							loadNView(fieldDet.getRefNView(), fetchFieldTree );
						}
						if(fieldDet.getRefNView().hasNViewComp(fetVarName) && fieldDet.getRefNView().getNViewCompDetail(fetVarName).isGroupComponent()){
							fieldDet = fieldDet.getRefNView().getNViewCompDetail(fetVarName);
						}
						NView refFrmSymTable = fieldDet.getRefNView();
						loadNView(refFrmSymTable, fetchFieldTree );
						if(refFrmSymTable == null){
							throw new PopulateException("valNotFetchColl", fetchFieldTree.getLine());
						}else if( ! refFrmSymTable.hasNViewComp(lookupChildVar) && fieldDet.isGroupComponent()){
							throw new PopulateException("childFieldDoesntExistInParentField", new String[]{lookupChildVar, fetVarName }, fetchFieldTree.getLine());
						}else if( ! refFrmSymTable.hasNViewComp(lookupChildVar)){ 
							throw new PopulateException("childFieldDoesntExistInPare", new String[]{lookupChildVar,fetVarName,refFrmSymTable.getFormLinkName()}, fetchFieldTree.getLine());
						}
						// Sub-form components keep the previous field type, so a path ending at a
						// sub-form is typed by the last name below.
						fieldDet = refFrmSymTable.getNViewCompDetail(lookupChildVar);
						if(!fieldDet.isSubForm()) {  
							fieldType = getNViewCompType(refFrmSymTable, lookupChildVar);
						}
					}
				}
		}
		String lastCompName = traversalTree.getChild(traversalTree.getChildCount()-1).getText();
		if(fieldDet.isCustomField() && DelugeFunctionUtil.hasSubComponent(fieldDet, lastCompName)){
			fieldType = DelugeFunctionUtil.getSubCompType(fieldDet, lastCompName);
		}else if(fieldDet.getNView().hasNViewComp(lastCompName)){
			fieldType = getNViewCompType(fieldDet.getNView(), lastCompName);
		}else if(fieldDet.getRefNView().hasNViewComp(lastCompName)){
			fieldType = getNViewCompType(fieldDet.getRefNView(), lastCompName);
		}else{
			if(fieldDet.getRefNView() != null)
				fieldDet.getRefNView().loadNViewCompDetails();
			if( ! fieldDet.getRefNView().hasNViewComp(lastCompName)){
				throw new PopulateException("childFieldDoesntExistInPare", new String[]{lookupChildVar,fetVarName,fieldDet.getNView().getFormLinkName()}, fetchFieldTree.getLine());
			}
			fieldType = getNViewCompType(fieldDet.getRefNView(), lastCompName);

		}
		return fieldType;
	}

	private int getWorkFlowAction() {
		return getWFSymTable().getWorkFlowType();
	}

	/**
	 * Loads components only when the form has none yet; any load failure becomes invalidColection
	 * at the expression's line.
	 */
	public void loadNView(NView nviewObj, CommonTree expressionTree) {
		if(nviewObj != null && nviewObj.getNViewComponents().size() == 0){
			try {
				nviewObj.loadNViewCompDetails();
			} catch (Exception ex) {
				fileError("invalidColection", expressionTree.getLine());
			}
		}
	}
	/**
	 * A variable's attached form is used first; otherwise the app form named by the variable's
	 * type is looked up.
	 */
	public NView getNViewObjRef(String refNViewName) throws Exception {
		NView refNView = getWFSymTable().getRefNView(refNViewName);
		if(refNView == null){
			refNView = getAppBean().getNView(getWFSymTable().getVariableDataType(refNViewName));
		}
		return refNView;
	}

	/**
	 * Returns null for names that are not collection variables.
	 */
	public DataTypes.Collection getCollectionType(String collectionVarName) throws Exception {
		if (getWFSymTable().isCollection(collectionVarName)){
		return getWFSymTable().getVariableDTypeInstance(collectionVarName).getCollectionType();
		}
		return null;
	}
	/**
	 * Types the field named by child 1 of a fetch. A group field pushes its form with the form
	 * attached and returns at once. With fetchAll, built-in types become their list type, so a
	 * BIGINT field yields the list of BIGINT. A sub-form field, when not fetching all, pushes its
	 * type with the sub-form attached; other fields go through addToWorkflowSymbol.
	 */
	private String validateCrDataObjectFieldTask(String variableName, CommonTree expressionTree,
			Stack<VariableDataType> dataTypeStack,boolean fetchAll) throws Exception {
		
		throwFormulaError(expressionTree);
		// The fetch pushes nothing on the stack, so only the field's type below is pushed.
		NView fetFrmSymTable = validateCrDataObjectTask(expressionTree, Boolean.TRUE, variableName, null);
		String field = expressionTree.getChild(1).getText();
		String dataType = null;
		if(! fetFrmSymTable.hasNViewComp(field)){
			fileError("varNotInFrm", new String[]{field, fetFrmSymTable.getFormLinkName()}, expressionTree.getLine());
		}else{
			if(fetFrmSymTable.getNViewCompDetail(field).isGroupComponent()){
				NView refForm = fetFrmSymTable.getNViewCompDetail(field).getRefNView();
				dataType = refForm.getFormLinkName();
				VariableDataType vdt =  VariableDataType.getInstance(dataType);
				vdt.setRefNView(refForm);
				if(dataTypeStack!=null)
					dataTypeStack.push(vdt);
				return dataType;
			}
			dataType = getNViewCompType(fetFrmSymTable, field);
		}
		if (fetchAll){
			dataType = OperatorConstants.isDelugeType(dataType) ? BuiltInFunctions.getListType(dataType) :  dataType;
		}
		boolean isSubForm = !fetchAll && fetFrmSymTable.getNViewCompDetail(field).isSubForm();
		if(isSubForm){
			VariableDataType varType = VariableDataType.getInstance(dataType);
			varType.setRefNView(fetFrmSymTable.getNViewCompDetail(field).getRefNView());
			dataTypeStack.push(varType);
		}else{
			addToWorkflowSymbol(expressionTree, variableName, dataType, dataTypeStack);
		}
		return dataType;
	}
	
	/**
	 * Form-typed operands count as OBJECT. When the table has no result and one operand is
	 * NULLTYPE, the result is STRING. For * and /, TIMESTAMP with BIGINT in either order
	 * gives BIGINT, whatever the table says.
	 */
	private String validateArithmeticExpression(int operator,
			String lExprDataType, String rExprDataType,
			CommonTree expressionTree) throws Exception {

		// Form-typed operands are looked up in the app; a name the app knows as a form becomes
		// OBJECT before the table lookup.
		if ( getAppBean() != null && getAppBean().hasForm(lExprDataType)) {
			lExprDataType = "OBJECT";
		}
		if ( getAppBean() != null && getAppBean().hasForm(rExprDataType)) {
			rExprDataType = "OBJECT";
		}
		
		String dataType = OperatorConstants.findExprDataType(operator,
				lExprDataType, rExprDataType,expressionTree);

		// Example: NULLTYPE + BIGINT with no table entry gives STRING instead of an error.
		if (dataType == null && (lExprDataType.equals("NULLTYPE") || rExprDataType
				.equals("NULLTYPE"))) {
			return "STRING";
		} else if ((operator == CriteriaUtil.DIVIDE_OPR || operator == CriteriaUtil.MULTIPLY_OPR)
				&& ((lExprDataType.equals("TIMESTAMP") && rExprDataType
						.equals("BIGINT"))
				|| (lExprDataType.equals("BIGINT") && rExprDataType
						.equals("TIMESTAMP")))) {
			return "BIGINT";
		}
		if (dataType == null) {
			fileError(
					"mismatchExpType",
					new String[] {
							FunctionsUtil.getDataTypeText(lExprDataType),
							FunctionsUtil.getDataTypeText(rExprDataType),
							expressionTree.getText() }, expressionTree
							.getLine());
		}
		
		return dataType;
	}
	/**
	 * Reads the top entry without popping it.
	 */
	private VariableDataType getVariableDataType(Stack<VariableDataType> dataTypeStack) {
		return getVariableDataType(dataTypeStack, null);
	}
	
	/**
	 * Returns a copy of the top entry. For a type that is not built-in, a form is attached: the
	 * entry's own form when it has one, else the form passed in, else one found by name. An
	 * app.form name is looked up in that app, a plain name in the current one. Example:
	 * sales.Orders loads form Orders of app sales. A failed lookup is printed, and the copy is
	 * returned without a form.
	 */
	private VariableDataType getVariableDataType(Stack<VariableDataType> dataTypeStack, NView refNView){
		VariableDataType dataType = dataTypeStack.peek();
		 VariableDataType varType = VariableDataType.getInstance(dataType);
		 if(!OperatorConstants.isDelugeType(dataType.getDataType())){
			 if(refNView ==null && dataType.getRefNView() == null ){
					
					try {
						SymbolTable symTable  = null;
						String dataTypeString = dataType.getDataType();
						String formLinkName =null;
						if(dataTypeString.contains(".")) {
							String applinkName= dataTypeString.substring(0, dataTypeString.indexOf("."));
							formLinkName = dataTypeString.substring(dataTypeString.indexOf(".")+1);
							symTable = getAppBean().getInstanceOfSymbolTable(applinkName);
						}else {
							symTable =	getAppBean();
							formLinkName = dataTypeString;
						}
						refNView =	symTable.getNView(formLinkName);
						 refNView.loadNViewCompDetails();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else if(dataType.getRefNView()!= null) {
					refNView =	dataType.getRefNView();
				}
				varType.setRefNView(refNView);
		 }
		return varType;
	}
	
	/**
	 * The tree is parsed by the extractor and checked by the function engine; the first return
	 * type it offers is returned, or null when it offers none.
	 */
	public String validateBuiltinFunctions(String functionName, CommonTree functionTree) throws Exception {
		FunctionTreeFunctionsExtractor functionsExtractor = new FunctionTreeFunctionsExtractor(functionTree, reference);
		functionsExtractor.parseFunctionTree();
		FunctionTreeInteractor<DelugeReferencer> functionTreeInteractor = functionsExtractor.getFunctionTreeInteractor();
		String[] returnType = reference.getFunctionEngine().validateFunctionAndGetReturnTypes(functionTreeInteractor,reference.getDatatypeFactory());
		return returnType !=null ? returnType[0] : null;
	}
	
	/**
	 * For functions that are neither packaged nor cipher functions, namespace parts under APPNAME
	 * are joined into one identifier, as in correctFunctionSign. For packaged or cipher functions,
	 * the parent's first child becomes an identifier named functionName holding this node's child
	 * 1, and that new node is returned instead of functionTree.
	 */
	public CommonTree  correctTree(String functionName, CommonTree functionTree){
		
		if(  ! DelugeFunctionUtil.isPackagedFunction(functionName) && ! FunctionsUtil.isCipherFunction(functionName)) {
			
			CommonTree appNameVar = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.APPNAME);
			if(appNameVar != null && appNameVar.getChildCount() > 0){
				
				CommonTree nameSpace 	= (CommonTree) appNameVar.getFirstChildWithType(ApplicationParser.NAMESPACE);
				if(nameSpace != null && nameSpace.getChildCount() > 0){
					int	nameSpaceCnt = nameSpace.getChildCount();
					if(nameSpaceCnt <= 2){
						String completeNameSpace = "";
						for(int nameSpaceInd=0;nameSpaceInd<nameSpaceCnt;nameSpaceInd++){
							completeNameSpace = completeNameSpace + nameSpace.getChild(nameSpaceInd);
						}
						CommonTree revampedNameSpaceTree = new BasicCommonTree(new CommonToken(ApplicationParser.NAMESPACE, "NAMESPACE"));
						revampedNameSpaceTree.addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, completeNameSpace)));
						appNameVar.setChild(1, revampedNameSpaceTree);
					}
				}
				
			}
			
		}else{
			CommonTree leftTree = new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER,functionName));
			leftTree.addChild(functionTree.getChild(1));
			CommonTree parentTree = (CommonTree)functionTree.getParent();
			parentTree.setChild(0, leftTree); 
			functionTree = leftTree;
		}
		return functionTree;
	}
}
