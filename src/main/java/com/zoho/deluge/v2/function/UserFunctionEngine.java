package com.zoho.deluge.v2.function;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.util.ParserUtil;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionDetail;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.v2.core.engine.function.FunctionIdentifier;
import com.zoho.deluge.v2.core.engine.function.FunctionTreeInteractor;
import com.zoho.deluge.v2.util.FunctionEngineConstants;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.util.BuiltInFunctions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;

/**
 * The host's user-defined functions: each one a function script (return type, [package.]name,
 * parameters, body) with the ID the host keeps it under. A function joins the engine's maps when it
 * is first looked up (loadFunction). Calls to it run through EvalFunction's custom-function path
 * (ExecutionBeanImpl), so the engine itself executes nothing.
 */
public class UserFunctionEngine extends DelugeFunctionEngine {

	// Function script, its parsed definition node and its ID, by full name (package.name or name)
	private final Map<String, String> scripts = new HashMap<String, String>();
	private final Map<String, CommonTree> definitions = new HashMap<String, CommonTree>();
	private final Map<String, Long> functionIDs = new HashMap<String, Long>();
	private final Map<Long, String> idVsFullName = new HashMap<Long, String>();

	public UserFunctionEngine(ConnectionInterface connectionInterface) {
		super(connectionInterface);
		package_names = new HashSet<String>();
	}

	/**
	 * Adds a function under the host's ID (one function per full name). Returns its full name.
	 */
	public String addFunction(Long functionID, String script) throws RecognitionException {
		CommonTree functionTree = (CommonTree) ParserUtil.parseUserDefinedWorkflow(script).getChild(0);
		CommonTree nameSpaceTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.NAMESPACE);
		String packageName = nameSpaceTree != null ? nameSpaceTree.getChild(0).getText() : null;
		String fullName = packageName != null ? packageName + "." + functionTree.getText() : functionTree.getText();
		if (packageName != null) {
			package_names.add(packageName);
		}
		scripts.put(fullName, script);
		definitions.put(fullName, functionTree);
		functionIDs.put(fullName, functionID);
		idVsFullName.put(functionID, fullName);
		return fullName;
	}

	/**
	 * Registers the function's details under each argument count it can be called with: trailing
	 * parameters that have a default may be left out. A form-typed parameter takes record IDs or a
	 * record, so it accepts any value (OBJECT); a return type that is no Deluge type is a form's,
	 * kept as written.
	 */
	@Override
	public void loadFunction(String packageName, String functionName) {
		String fullName = packageName != null ? packageName + "." + functionName : functionName;
		CommonTree functionTree = definitions.get(fullName);
		if (functionTree == null || function_names.contains(fullName)) {
			return;
		}
		CommonTree paramsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.PARAMS);
		int paramCount = paramsTree != null ? paramsTree.getChildCount() : 0;
		DelugeFunctionParam[] params = new DelugeFunctionParam[paramCount];
		int required = 0;
		for (int paramInd = 0; paramInd < paramCount; paramInd++) {
			CommonTree paramTree = (CommonTree) paramsTree.getChild(paramInd);
			String paramType = BuiltInFunctions.getDelugeArgType(paramTree.getChild(0).getText());
			params[paramInd] = new DelugeFunctionParam(paramTree.getChild(1).getText(), paramType != null ? paramType : "OBJECT");
			if (paramTree.getChildCount() < 3) {
				required = paramInd + 1;
			}
		}
		String returnTypeText = functionTree.getFirstChildWithType(ApplicationParser.RETURNTYPE).getChild(0).getText();
		String returnType = BuiltInFunctions.getDelugeReturnType(returnTypeText.toUpperCase());
		Long functionID = functionIDs.get(fullName);
		DelugeFunctionDetails details = new DelugeFunctionDetails(functionID, functionName, packageName, params, returnType != null ? returnType : returnTypeText);
		details.setScriptContent(scripts.get(fullName));
		for (int argCount = required; argCount <= paramCount; argCount++) {
			functionIdentifierVsDetails.put(new FunctionIdentifier(packageName, functionName, argCount), details);
		}
		functionIdVsDetails.put(functionID, details);
		function_names.add(fullName);
	}

	@Override
	public FunctionDetail getFunctionDetailsById(Long functionId) {
		String fullName = idVsFullName.get(functionId);
		if (fullName != null) {
			hasFullName(fullName);
		}
		return functionIdVsDetails.get(functionId);
	}

	@Override
	public Object executeFunction(FunctionTreeInteractor<ExecutionReferencer> functionTreeInteractor, DatatypeFactory datatypeFactory) throws Exception {
		return null;
	}

	@Override
	public FunctionEngine getEngine(int engineType) {
		return engineType == FunctionEngineConstants.USERDEFINED_ENGINETYPE ? this : null;
	}

	@Override
	public String getEngineName() {
		return FunctionEngineConstants.USERDEFINED;
	}

	@Override
	public boolean isExecutionEnabled() {
		return false;
	}

	@Override
	public FunctionEngine getEngine(FunctionTreeInteractor functionTreeInteractor, boolean validate) {
		return this;
	}
}
