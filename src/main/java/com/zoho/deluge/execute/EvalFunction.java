/*
 * Evaluates a parsed function-call tree at run time and returns its value. execute first asks the
 * function engine for an engine for the call, and if one is enabled the call runs through
 * executeInFunctionEngineFlow. Otherwise getFunctionDetail classifies the name as custom, URL,
 * packaged, XML or built-in, and getArgumentDetails evaluates the applied value and arguments into
 * a RunTimeArg, with typecasting, typecastVal and getTypeCastedValue coercing each value to a type
 * the function accepts. Non-custom calls either go to a configured integration Function or are
 * matched by lower-cased name and argument Java types to a public method on an evaluator class and
 * invoked reflectively. Custom calls run their script under a child ExecutionReferencer through
 * executeCustomFunction, and errors are filed through evalExpr, ErrorConstants or ErrorUtil rather
 * than returned.
 */
package com.zoho.deluge.execute;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.workengine.message.ClientInterface;
import com.adventnet.workengine.service.ClientServiceFactory;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.bean.ExecutionBeanImpl;
import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.error.ErrorUtil;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.function.DelugeFunctionUtil;
import com.zoho.deluge.function.DelugeFunctions;
import com.zoho.deluge.function.RunTimeArg;
import com.zoho.deluge.limitation.LimitationConstants;
import com.zoho.deluge.livedata.RunTimeApp;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.livedata.WorkflowResult;
import com.zoho.deluge.tree.BasicCommonTree;
import com.zoho.deluge.util.ConstantsUtil;
import com.zoho.deluge.util.DelugeHeaderInterface;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.function.FunctionDetail;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.v2.core.engine.function.FunctionTreeFunctionsExtractor;
import com.zoho.deluge.v2.core.engine.function.FunctionTreeInteractor;
import com.zoho.deluge.v2.core.engine.webhook.exception.WebhookException;
import com.zoho.deluge.v2.exceptions.messages.FunctionException;
import com.zoho.deluge.v2.exceptions.messages.FunctionException.CommonFunctionExceptionMessages;
import com.zoho.deluge.v2.function.DelugeFunctionEngine.DelugeFunctionDetails;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.SymbolTable;
import com.zoho.workengine.parser.util.BuiltInFunctions;
import com.zoho.workengine.services.config.Function;
import com.zoho.workengine.services.config.ServicesConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeAdaptor;

/**
 * Keeps no state besides the owning EvalExpression; each call reaches the referencer, symbol table
 * and Resultant through evalExpr.
 */
@SuppressWarnings("rawtypes")
public class EvalFunction {
	/**
	 * The owning evaluator: it supplies the ExecutionReferencer, symbol table and Resultant, and
	 * it receives filed errors. Only the constructor sets it.
	 */
	private EvalExpression evalExpr = null;
	static Logger logger = Logger.getLogger(EvalFunction.class.getName());
	/**
	 * Key under which the length of an oversized string result is added to the client service
	 * custom logs around a single log line, then removed again.
	 */
	public static final String C_STRINGLENGTH = "_c_stringlength";
	public EvalFunction(EvalExpression evalExpr) {
		this.evalExpr = evalExpr;
	}
	/**
	 * Same as execute(functionTree, false), so the call is treated as a function and not as a
	 * task. That choice decides which built-in table the name is checked against and how argument
	 * types are looked up.
	 */
	public Object execute(CommonTree functionTree) {
		return execute(functionTree,false);
	}
	public Object execute(CommonTree functionTree, boolean isTask) {
		// parseFunctionTree runs before the interactor is fetched, so the interactor describes the
		// parsed name, qualifier and arguments of this call.
		FunctionTreeFunctionsExtractor functionsExtractor = new FunctionTreeFunctionsExtractor(functionTree, evalExpr.getReference());
		functionsExtractor.parseFunctionTree();
		FunctionTreeInteractor<ExecutionReferencer> functionTreeInteractor = functionsExtractor.getFunctionTreeInteractor();
		FunctionEngine functionEngine = null;
		try {
			// This probe passes false, while executeInFunctionEngineFlow and fileFunctionError
			// pass true. A FunctionException here is only logged and leaves functionEngine null,
			// so the flow below runs instead.
			functionEngine = evalExpr.getReference().getFunctionEngine().getEngine(functionTreeInteractor, false);
		} catch (FunctionException e1) {
			logger.log(Level.SEVERE,"--new engine execution logger---",e1);
		}
		// Only an engine that reports execution enabled takes over the whole call. Otherwise the
		// probed engine may still be used later to find a custom function's details.
		if (functionEngine != null && functionEngine.isExecutionEnabled()) {
			return executeInFunctionEngineFlow(functionTree, functionTreeInteractor);
		}
		// A call whose qualifier the engines read as a package (pkg.name(args), thisapp.name(args)) is
		// applied to no value: it runs by its full name.
		if (!functionTreeInteractor.isAppliedFunction() && functionTree.getFirstChildWithType(ApplicationParser.APPNAME) != null) {
			functionTree = getPackageCallTree(functionTree, functionTreeInteractor.getFunctionFullName());
		}
		Object returnVal = null;
		// The classification flags are read back by fixed keys; each one is stored as a Boolean
		// and unboxed by the casts that follow.
		HashMap<String, Object> functionDetails = getFunctionDetail(functionTree, isTask);
		String functionName = (String) functionDetails.get("FUNCTION_NAME");
		boolean isPackagedFunc = (boolean) functionDetails.get("IS_PACKEDFUNC");		
		// Arguments are evaluated before any dispatch, so applied-value and argument type errors
		// are filed before a method is looked up.
		RunTimeArg argDetail = getArgumentDetails(functionTree, isPackagedFunc, isTask);	
		CommonTree appliedVarTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.APPNAME);
		Class evalBuiltFunc = null;
		Boolean isBuiltInFunc = false;
		Boolean isPackagedFn = false;
		Boolean isURLFunction = false;
		// Non-custom branch: one evaluator class is picked, checked in the order URL, packaged,
		// XML, built-in. A name that is both URL and packaged therefore goes to the URL evaluator.
		if (!((boolean) functionDetails.get("IS_CUSTOM"))) {
			if ((boolean) functionDetails.get("IS_URLFUNCTION")) {
				evalBuiltFunc = EvaluateUrlFunction.class;
				isURLFunction = true;
			} else if ((boolean) functionDetails.get("IS_PACKEDFUNC")) {
				evalBuiltFunc = EvalPackagedFunction.class;
				isPackagedFn = true;
			} else if (BuiltInFunctions.isXMLFunction(functionName)) {
				evalBuiltFunc = EvaluateXmlFunction.class;
			} else {
				isBuiltInFunc = true;
				evalBuiltFunc = EvalBuiltInFunction.class;
			}
			// Only packaged and URL calls are counted against the webhook, SMS and integration
			// limits, and the counter is raised before the call is attempted.
			if (evalBuiltFunc == EvalPackagedFunction.class || evalBuiltFunc == EvaluateUrlFunction.class) {
				throwUrlLimitError(functionTree, functionName);
			}
			/*
			 * checking the applied variable only for built-in and xml functions, because packaged
			 * and url functions receive it as an argument and not as an applied variable
			 */
			boolean needAppliedVar = !((boolean) functionDetails.get("IS_URLFUNCTION")) && !((boolean) functionDetails.get("IS_PACKEDFUNC"));
			boolean isStatic = appliedVarTree != null && !isTask;
			if (needAppliedVar) {
				// The applied value's text comes from the APPNAME child when it has children, else
				// from the call's first child. An empty text files invalidValueExp.
				String appliedVar = appliedVarTree != null && appliedVarTree.getChildCount() != 0 ?
						((CommonTree)appliedVarTree.getChild(0)).toStringTree().trim() : functionTree.getChild(0).getText();				
				if (appliedVar == null || appliedVar.equals("")) {
					evalExpr.fileError(102, "invalidValueExp", "invalidValueDetail", functionTree.getLine());
				}			
			}
			int argCnt = argDetail.getTotalArg();
			// Packaged functions other than cipher functions get one extra trailing parameter slot
			// for a Map. For example, a packaged call with 2 evaluated arguments looks up a method
			// with 3 parameter types, the last being Map.class.
			Class[] classArgs = ((boolean) functionDetails.get("IS_PACKEDFUNC") && !FunctionsUtil.isCipherFunction(functionName)) ? new Class[argCnt + 1] : new Class[argCnt];
			if (argCnt > 0) {
				List<DelugeType> argTypes = argDetail.getArgsTypes();
				// Argument 0 is the applied value, so its type drives validation of every later
				// argument and fixes the first parameter class.
				String appliedType = argTypes.get(0).toString();
				classArgs[0] = argTypes.get(0).getJavaType();
				// A record (NVIEW) applied value skips reflection. toMap becomes entityToHashMap,
				// and a name in the list-task table goes to valObjectListTasks with the second
				// argument, or null when there is none.
				if(appliedType.equalsIgnoreCase(DelugeType.NVIEW.getTypeAsString())){
					ValueObject valObj = (ValueObject) argDetail.getArgsValues()[0];
					if (functionName.toLowerCase().equals("toMap".toLowerCase())) {
						return evalExpr.entityToHashMap(valObj);
					} else if (DelugeFunctions.getListTaskDetail().containsKey(functionName.toUpperCase())) {
						Object vals = argDetail.getArgsValues().length > 1 ? argDetail.getArgsValues()[1] : null;
						return evalExpr.valObjectListTasks(functionName, valObj, vals, functionTree);
					}
				}							
				// Each pass validates and records the type of argument argInd+1, so index 0 is
				// never touched and the last pass does nothing. For example, with argCnt 3 the
				// loop fills classArgs[1] and classArgs[2].
				for (int argInd = 0; argInd < argCnt; argInd++) {
					if (argInd + 1 < argCnt) {  
						String argType = argTypes.get(argInd + 1).toString();
						// The two AES encryption functions, URL functions and all other functions
						// use different validators. Each validator gets the applied type and the
						// current argument's type.
						if(functionName.toLowerCase().equals("zoho.encryption.aesEncode".toLowerCase()) || functionName.toLowerCase().equals("zoho.encryption.aesDecode".toLowerCase()))
							DelugeFunctionUtil.validateAesEncryptionFuncArgs(functionName, appliedType, argType, argInd, argCnt, functionTree);
						else if (FunctionsUtil.isUrlFunction(functionName)) {
							DelugeFunctionUtil.validateUrlFuncArgs(functionName, appliedType, argType, argInd, argCnt, functionTree);	
						} else {
							DelugeFunctionUtil.validateRunTimeArgs(functionName, appliedType, argType, argInd, functionTree, isTask);
						} 
						classArgs[argInd + 1] = argTypes.get(argInd + 1).getJavaType();
					}
				}
			}
			// Fills the Map slot reserved above, at index argCnt, which is just past the evaluated
			// arguments.
			if((boolean) functionDetails.get("IS_PACKEDFUNC") && !FunctionsUtil.isCipherFunction(functionName)) {
				classArgs[argCnt] = Map.class;
			}
			try {
				// The execution details are read once and then used both by the integration branch
				// and by the URL header branch.
				HashMap<String,Object> delugeExecutionDetails = evalExpr.getReference().getSystemProperties().getDelugeExecutionDetails();
				// A configured integration function skips reflection. It runs with the argument
				// list, a logging map, the client interface and a map of admin, product and app
				// context.
				if (ServicesConfig.isFunctionConfigurationAvailable(functionName)) {
					logger.log(Level.SEVERE,"--------Integration Function Name------" + functionName);
					Function function = ServicesConfig.getFunction(functionName);					
					Map logDetailsMap = new HashMap();
					logDetailsMap.put("zuid",evalExpr.getReference().getSystemProperties().getScopeID());
					if (evalExpr.getReference().getRunTimeApp() != null) {
						logDetailsMap.put("appId",evalExpr.getReference().getRunTimeApp().getAppID());
					}
					logDetailsMap.put("Action","Deluge Script");
					ClientInterface clientinterface = evalExpr.getReference().getClientInterface();
					Map<String,String> detailsMap = new HashMap<>();
					detailsMap.put("adminUserName", evalExpr.getReference().getSystemProperties().getAdminName());
					detailsMap.put("adminscope", clientinterface.getAdminZUID().toString());
					// Product keys are copied only when CURRENT_PRODUCTNAME is present. The
					// display name, product number and functionName are then read with toString,
					// so they are expected to be present along with it.
					if(delugeExecutionDetails.containsKey("CURRENT_PRODUCTNAME")){
						detailsMap.put("CURRENT_PRODUCTNAME", delugeExecutionDetails.get("CURRENT_PRODUCTNAME").toString());
						detailsMap.put("CURRENT_PRODUCT_DISPLAYNAME",delugeExecutionDetails.get("CURRENT_PRODUCT_DISPLAYNAME").toString());
						detailsMap.put("CURRENT_PRODUCTNUMBER", delugeExecutionDetails.get("CURRENT_PRODUCTNUMBER").toString());
						detailsMap.put("functionName", delugeExecutionDetails.get("functionName").toString());
						if(delugeExecutionDetails.get("sourceExecutionCategoryName")!=null) {
							detailsMap.put("sourceExecutionCategoryName", delugeExecutionDetails.get("sourceExecutionCategoryName").toString());
						}
					}
					String appId = clientinterface.getAppId() != null ? clientinterface.getAppId().toString():null;
					detailsMap.put("appid", appId);
					returnVal = function.execute(argDetail.getArgsValuesAsList(), logDetailsMap,clientinterface, detailsMap,evalExpr.getReference().getDatatypeFactory(),evalExpr.getReference().getConnectionInterface());
				} else {
					Object[] argVals = argDetail.getArgsValues();
					// Packaged names become Java method names by replacing dots with underscores;
					// for example, a.b.c becomes a_b_c before the lookup.
					functionName = (boolean) functionDetails.get("IS_PACKEDFUNC") ? functionName.replaceAll("\\.","_") : functionName;
					// As tasks, sort and sortKey resolve to the sortin and sortinkey methods,
					// which keeps them apart from the function forms of the same names.
					if (isTask) {
						if (functionName.equalsIgnoreCase("sort")) {
							functionName = "sortin";
						}
						else if (functionName.equalsIgnoreCase("sortKey")) {
							functionName = "sortinkey";
						}
					}
					String serviceName = evalExpr.getReference().getSystemProperties().getServiceName();
					// The running service's name plus an underscore is stripped, so the method
					// name does not carry that prefix.
					functionName = functionName.replace(serviceName+"_","");
					Method method = null;
					try{
						// The lookup uses the lower-cased name and the exact parameter classes. On
						// a miss, the name and argument types are logged and the exception is
						// rethrown to the outer catch, which logs it at INFO.
						method = evalBuiltFunc.getMethod(functionName.toLowerCase(), classArgs);
					}catch(Exception e){
						logger.log(Level.SEVERE, "-----Exception while getting method {0} {1}------", new String[]{functionName.toLowerCase(), argDetail.getArgsTypes().toString()});
						throw e;
					}
					// A built-in evaluator is built for each call. It gets the symbol table's date
					// format and time zone (null without a symbol table), the external time zone,
					// the list-bracket option and the datatype factory.
					if (isBuiltInFunc) {
						SymbolTable symTable = evalExpr.getReference().getSymbolTable();
						String dateFormat = symTable != null ? symTable.getDateFormat() : null;
						String timeZone = symTable != null ? symTable.getTimeZone() : null;

						if (BuiltInFunctions.isNewStringFunction(functionName)) {
							// Newer string functions have their input size checked before the
							// call. Their result is capped at 300000 characters after the call,
							// except for isascii, whose result is not measured.
							FunctionsUtil.isSizeExceeded(functionName, argVals);
						}
						returnVal = method.invoke(new EvalBuiltInFunction(dateFormat, timeZone,
								evalExpr.getReference().getExternal().getTimeZone(),evalExpr.getReference().getExternal().isListBracketsNeeded(),evalExpr.getReference().getDatatypeFactory()),
								argVals);

						if (BuiltInFunctions.isNewStringFunction(functionName)
								&& !functionName.toLowerCase().equals("isascii")
								&& returnVal.toString().length() > 300000) {
							ErrorConstants.fileError(127, "stringBuiltInLimit", "stringBuiltinResultSizeLimitation",
									new String[] { functionName }, -1);
						}
					}
					else if (isPackagedFn) {
						// Packaged methods run on an evaluator bound to the current
						// EvalExpression, so they can use its referencer and state.
						returnVal = method.invoke(new EvalPackagedFunction(evalExpr), argVals);
					} else if (isURLFunction) {
						// URL calls carry a header map. It is seeded with the from-service header
						// from the product name and then filled by the customHeaders object;
						// without a product name the map stays empty.
						Map<String, String> productDetailsMap = new HashMap<>();
						if(delugeExecutionDetails.containsKey("CURRENT_PRODUCTNAME")){
							productDetailsMap.put("X-ZOHO-FROMSERVICE", delugeExecutionDetails.get("CURRENT_PRODUCTNAME").toString());
							DelugeHeaderInterface delugeheaders = (DelugeHeaderInterface)delugeExecutionDetails.get("customHeaders");
							delugeheaders.fillHeaders(productDetailsMap);
						}
						ClientInterface clientInterface = evalExpr.getReference().getClientInterface();
						// The URL evaluator also gets the client's map-to-string conversion option
						// and its whitelisted URLs.
						returnVal = method.invoke(new EvaluateUrlFunction(productDetailsMap, clientInterface.isMapToStrConversionEnabled(),clientInterface.getWhitelistedURLs()), argVals);
					} else {
						// XML functions are invoked on a fresh instance made by the no-argument
						// constructor.
						returnVal = method.invoke(evalBuiltFunc.newInstance(), argVals);
					}
				}
				// Any String result longer than EvalExpression.STRING_LENGTH is logged with its
				// length. If errorStringLength is set and also exceeded, a stringlimit error is
				// filed first.
				if(returnVal instanceof String && ((String)returnVal).length() > EvalExpression.STRING_LENGTH) {
					if (EvalExpression.errorStringLength != null && ((String) returnVal).length() > EvalExpression.errorStringLength) {
						ErrorConstants.fileError(101, "stringlimit","stringlimitMsg",new String[] {String.valueOf(EvalExpression.errorStringLength)}, -1);
					}
					// The length is attached as a custom log only around the SEVERE line and
					// removed right after, so later log records do not carry it.
					ClientServiceFactory.getInstance().addCustomLogs(C_STRINGLENGTH, ((String) returnVal).length());
					logger.log(Level.SEVERE,"-----String Lenght function----{0}",((String) returnVal).length());
					ClientServiceFactory.getInstance().removeCustomLogs(C_STRINGLENGTH);
				}
			} catch (InvocationTargetException itex) {
				// Unwraps the reflective call so an ExecutionException raised inside the built-in
				// is filed with this call's line. Any other exception is filed as callFuncError at
				// this call's line.
				try{
					throw itex.getCause();
				}catch(ExecutionException ex){
					ex.setLine(functionTree.getLine());
					evalExpr.fileError(ex);
				}catch(Exception ex){
					logger.log(Level.INFO, ex.getMessage());
					evalExpr.fileError(1, "callFuncError", "callFuncError", new String[] { functionTree.getText() }, functionTree.getLine());
				}catch(Throwable e){
					logger.log(Level.SEVERE,"----------Invocation throwable stat------",e);
				}
			}catch(ExecutionException ex){
				// An ExecutionException raised during validation or lookup keeps its own line when
				// it has one; only a negative line is replaced by the call's line.
				if(ex.getLine() < 0){
					ex.setLine(functionTree.getLine());
				}
				evalExpr.fileError(ex);
			} catch (Exception ex) {
				logger.log(Level.INFO, ex.getMessage(),ex);
			}
		} else {
			// Custom calls: a numeric name is taken as a function id and looked up directly. Any
			// other name is resolved through the engine found by the earlier probe, when there was
			// one.
			DelugeFunctionDetails delugeFunctionDetails = null;
			try {
				Long functionID = Long.valueOf(functionName);
				delugeFunctionDetails = (DelugeFunctionDetails) evalExpr.getReference().getFunctionEngine()
						.getFunctionDetailsById(functionID);
			} catch (NumberFormatException e) {
				FunctionDetail functionDetail = functionEngine != null ? functionEngine.getFunctionDetails(functionTreeInteractor.getFunctionIdentifier()) : null;
				delugeFunctionDetails = functionDetail instanceof DelugeFunctionDetails ? (DelugeFunctionDetails) functionDetail : null;
			}
			// When no details are found, fileFunctionError files the function engine's reason for
			// the missing function.
			if (delugeFunctionDetails == null) {
				fileFunctionError(functionTree, functionTreeInteractor);
			}
			try {
				Resultant resultant = executeCustomFunction(functionTree, delugeFunctionDetails,
						Arrays.asList(argDetail.getArgsValues()));
				// Client tasks produced by the called function are appended to the caller's
				// Resultant, so they outlive the call.
				if (resultant.clientTaskList != null && resultant.clientTaskList.length() > 0) {
					evalExpr.getResultant().addClientTasks(resultant.clientTaskList);
				}
				returnVal = resultant.getResult();
			} catch (ExecutionException ex) {
				// A failing custom call gets a callFuncError naming the function's full name. It
				// is attached at the deepest end of the exception's root chain: for ex -> r1 ->
				// r2, the new error becomes r2's root, so the chain reads from the inner failure
				// out to this call.
				ExecutionException root = ExecutionException.getInstance(1, "callFuncError", "callFuncError",
						new String[] { delugeFunctionDetails.getFunctionIdenttifier().getFullName() }, functionTree.getLine());
				if (ex.getRootExcep() != null) {
					ExecutionException parentRoot = ex.getRootExcep();
					while (parentRoot.getRootExcep() != null) {
						parentRoot = parentRoot.getRootExcep();
					}
					parentRoot.setRootExcep(root);
				} else {
					ex.setRootExcep(root);
				}
				ErrorUtil.fileError(ex);
			} catch (Exception ex) {
				ExecutionException root = ExecutionException.getInstance(1, "callFuncError", "callFuncError",
						new String[] { delugeFunctionDetails.getFunctionIdenttifier().getFullName() }, functionTree.getLine());
				ErrorUtil.fileError(root);
			}
		}
		return returnVal;
	}

	/**
	 * Runs the call on the engine again fetched with the true flag. A null engine raises
	 * FUNCTION_NOT_EXISTS with the call's text, which the catch below turns into filed errors.
	 */
	private Object executeInFunctionEngineFlow(CommonTree functionTree, FunctionTreeInteractor<ExecutionReferencer> functionTreeInteractor) {
		try{
			FunctionEngine functionEngine = evalExpr.getReference().getFunctionEngine().getEngine(functionTreeInteractor,true);
			if(functionEngine == null){
				logger.log(Level.SEVERE,"--unable to find function in function engine--");
				throw new FunctionException(CommonFunctionExceptionMessages.FUNCTION_NOT_EXISTS, new String[] {functionTree.getText()},functionTree.getLine());
			}
			return functionEngine.executeFunction(functionTreeInteractor,evalExpr.getReference().getDatatypeFactory());
		}catch(Exception e){
			// Engine, execution and webhook exceptions are first filed as exeExcep with their
			// message. Every exception is then logged and a generic callFuncError is filed for the
			// call's text.
			if(e instanceof FunctionException || e instanceof ExecutionException || e instanceof WebhookException){
				ExecutionException root = ExecutionException.getInstance(1, "exeExcep", "exeExcep",
						new String[] { e.getMessage() }, functionTree.getLine());
				ErrorUtil.fileError(root);
			}
			logger.log(Level.SEVERE, "---unknown Exception---", e);
			ExecutionException root = ExecutionException.getInstance(1, "callFuncError", "callFuncError",
					new String[] { functionTree.getText() }, functionTree.getLine());
			ErrorUtil.fileError(root);
		}
		return null;
	}

	/**
	 * A call no engine holds a user function for: the function engine's error for it (no such
	 * function, or not with this many arguments).
	 */
	private void fileFunctionError(CommonTree functionTree, FunctionTreeInteractor<ExecutionReferencer> functionTreeInteractor) {
		// The default message is the not-exists error for the call's text. The probe's return
		// value is ignored; only a thrown FunctionException matters, and its message replaces the
		// default.
		String message = new FunctionException(CommonFunctionExceptionMessages.FUNCTION_NOT_EXISTS, new String[] { functionTree.getText() }, functionTree.getLine()).getMessage();
		try {
			evalExpr.getReference().getFunctionEngine().getEngine(functionTreeInteractor, true);
		} catch (FunctionException e) {
			message = e.getMessage();
		}
		ErrorUtil.fileError(ExecutionException.getInstance(1, "exeExcep", "exeExcep", new String[] { message }, functionTree.getLine()));
	}

	/**
	 * The call as a node named by the function's full name over a copy of its arguments, under the
	 * call's parent; the parsed tree is left as it is.
	 */
	private CommonTree getPackageCallTree(CommonTree functionTree, String fullName) {
		// The copied token keeps the original's type, position and line, so errors still point at
		// the call; only its text becomes the full name.
		CommonToken token = new CommonToken(functionTree.getToken());
		token.setText(fullName);
		CommonTree callTree = new BasicCommonTree(token);
		CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
		if (argumentsTree != null) {
			// The arguments are deep-copied with dupTree, so attaching them here does not reparent
			// the nodes of the parsed tree.
			callTree.addChild((CommonTree) new CommonTreeAdaptor().dupTree(argumentsTree));
		}
		// The parent link is one-way: the new node points at the original parent, but that parent
		// does not list it as a child.
		callTree.setParent(functionTree.getParent());
		return callTree;
	}

	/**
	 * Counts a webhook, SMS or integration call on the Resultant and passes the matching task
	 * limit to ErrorUtil.throwLimitError. At most one branch runs, checked in that order; other
	 * names are neither counted nor checked.
	 */
	private void throwUrlLimitError(CommonTree functionTree, String functionName) {
		ExecutionReferencer referencer = evalExpr.getReference();
		Resultant resultant = referencer.getResultant();			
		Function function = null;
		if (ServicesConfig.isFunctionConfigurationAvailable(functionName)) {
			 function = ServicesConfig.getFunction(functionName);
		}
		if (FunctionsUtil.WEBHOOK_TASKS.contains(functionName.toLowerCase())) {
			resultant.webhookIncremental();
			ErrorUtil.throwLimitError(referencer, LimitationConstants.TASK_EXEC_LIMIT_WEBHOOK, 1, "WebhookCallWarn", functionTree);
		} else if (function != null && function.getFullName().equalsIgnoreCase("zoho.sms.send")) {
			resultant.sendSMSIncremental();
			ErrorUtil.throwLimitError(referencer, LimitationConstants.TASK_EXEC_LIMIT_SMS, 1, "sendSMSTask", functionTree);
		} else if (FunctionsUtil.isIntegrationFunction(functionName)) {
			resultant.integrationStateIncremental();
			ErrorUtil.throwLimitError(referencer, LimitationConstants.TASK_EXEC_LIMIT_INTEGRATION, 1, "integrationApiTaskWarn", functionTree);							
		}
	}
	/**
	 * Runs a custom function's script in a new ExecutionReferencer built from the caller's symbol
	 * table, app, external context, client, query constructor, engine, connections and datatype
	 * factory. It then merges logs, record info, logging JSON and maximum depth back into the
	 * caller.
	 */
	private Resultant executeCustomFunction(CommonTree functionTree,DelugeFunctionDetails functionDetails,List<Object> argVals) {
		ExecutionReferencer executionReference = evalExpr.getReference();
		ExecutionBeanImpl executor = new ExecutionBeanImpl();			
		RunTimeApp appBean = executionReference.getRunTimeApp();
		SymbolTable symTable = evalExpr.getSymbolTable();
		ExecutionReferencer customReferencer = ExecutionReferencer.getInstance(symTable, appBean, executionReference.getExternal(),
				executionReference.getClientInterface(),
				executionReference.getQueryConstructor(), executionReference.getFunctionEngine(),executionReference.getConnectionInterface(),
				executionReference.getDatatypeFactory());
		Long functionID = functionDetails.getId();
		WorkflowResult workFlowResult = executionReference.getWfResult();
		// Recursion guard: the count for this id is raised only when the caller is itself running
		// the same function id. Once the stored count reaches 75, limitExceedError is thrown
		// before the script runs.
		Long callFunctionID = workFlowResult.getCallFunctionId();
		if(callFunctionID != null && callFunctionID.longValue() == functionID.longValue()) {
			workFlowResult.addFunctionJson(functionID);
			if(((Integer) workFlowResult.getFunctionJson().get(functionID)) >= 75) {
				throw ExecutionException.getInstance(101, "limitExceedError", "recurFuncWarn", functionTree.getLine());
			}
		}
		// The child sees this id as its current function and is given the caller's count map, so
		// counts carry across nested self-calls.
		customReferencer.getWfResult().setCallFunctionId(functionID);
		customReferencer.getWfResult().setFunctionJson(workFlowResult.getFunctionJson());
		executionReference.getWfResult().addFunctionLoggingJson(functionID);
		// Only the first declared return type is handed to the child.
		customReferencer.getWfResult().setReturnType(functionDetails.getReturnTypes()[0]);
		// The child's depth is the caller's depth plus one, and the same value seeds the child's
		// maximum. For example, a callee of a script at depth 0 runs at depth 1.
		customReferencer.getWfResult().updateCallFunctionDepth(executionReference.getWfResult().getCallFunctionDepth() + 1);
		customReferencer.getWfResult().updateCallFunctionDepthMax(executionReference.getWfResult().getCallFunctionDepth() + 1);
		// The logger size and the limit-exceeded flag are handed down so the child continues the
		// caller's logging budget. They are copied back only when the child produced loggers.
		customReferencer.getWfResult().addCurrentLoggerSize(executionReference.getWfResult().getCurrentLoggerSize());
		customReferencer.getWfResult().setLoggerLimitExceeded(executionReference.getWfResult().getLoggerLimitExceeded());
		try{
			Resultant resultant = executor.executeFunction(customReferencer, functionDetails.getScriptContent(), argVals);
			List<com.zoho.deluge.error.Logger> loggers = resultant.getLoggers();
			if (loggers != null && loggers.size() > 0) {
				evalExpr.getResultant().setLoggers(loggers);
				executionReference.getWfResult().setCurrentLoggerSize(customReferencer.getWfResult().getCurrentLoggerSize());
				executionReference.getWfResult().setLoggerLimitExceeded(customReferencer.getWfResult().getLoggerLimitExceeded());
			}
			Hashtable<String, RecordInfoHolder> recInfo = resultant.getRecordInfo();
			if (recInfo != null) {
				evalExpr.getResultant().mergeRecordInfoHolder(recInfo);
			}
			if ((customReferencer.getWfResult().getFunctionLoggingJson() != null)) {
				evalExpr.getReference().getWfResult().mergeFunctionLoggingJson(customReferencer.getWfResult().getFunctionLoggingJson());
			}
			// The caller's maximum depth only grows, to the deepest level reached by any nested
			// call.
			if (customReferencer.getWfResult().getCallFunctionDepthMax() > evalExpr.getReference().getWfResult().getCallFunctionDepthMax()) {
				evalExpr.getReference().getWfResult().updateCallFunctionDepthMax(customReferencer.getWfResult().getCallFunctionDepthMax());
			}
			return resultant;
		}catch(QueryConstructionException qae){
			logger.log(Level.INFO, qae.getMessage(),qae);
		} catch(SQLException sqe){
			logger.log(Level.INFO, sqe.getMessage(),sqe);
		} catch(RecognitionException req){
			logger.log(Level.INFO, req.getMessage(),req);
		}
		return null;
	}
	/**
	 * Return Function Name, is Custom Function or Built-In Function, Is Packaged Function or not.
	 */
	private HashMap<String, Object> getFunctionDetail(CommonTree functionTree, boolean isTask) {
		HashMap<String, Object>	functionDetails = new HashMap<String, Object>();
		String functionName = functionTree.getText();
		functionDetails.put("FUNCTION_NAME", functionName);
		// Task names are checked against the built-in task table and function names against the
		// built-in function table. A name found in neither is custom unless the checks below
		// override it.
		boolean isCustom = isTask ? !DelugeFunctionUtil.isBuiltInTask(functionName) : !DelugeFunctionUtil.isBuiltInFunction(functionName);
		boolean isUrlFunction = FunctionsUtil.isUrlFunction(functionName);
		// A name counts as packaged if it is a cipher or integration function, has a service
		// configuration, or has packaged-function details. Packaged and URL names are never
		// custom: for example, a configured service name outside the built-in tables ends with
		// IS_CUSTOM false and IS_PACKEDFUNC true.
		boolean isPackagedFunction = FunctionsUtil.isCipherFunction(functionName) || FunctionsUtil.isIntegrationFunction(functionName) || ServicesConfig.isFunctionConfigurationAvailable(functionName) || DelugeFunctions.isPackagedFunctionDetails( functionName);
		isCustom = (isPackagedFunction ||  isUrlFunction) ? false : isCustom;
		functionDetails.put("IS_CUSTOM", isCustom);
		functionDetails.put("IS_URLFUNCTION", isUrlFunction);
		functionDetails.put("IS_PACKEDFUNC", isPackagedFunction);
		return functionDetails;
	}
	
	/**
	 * Argument Value list and data type of the argument.
	 */
	public RunTimeArg getArgumentDetails(CommonTree functionTree, boolean isPackagedFunction, boolean isTask) {
		// The first child is the candidate applied value. An APPNAME node with children supplies
		// its own first child instead; an ARGUMENTS child or an empty APPNAME means nothing is
		// applied.
		CommonTree appliedVar = (CommonTree) functionTree.getChild(0);
		CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
		String functionName = functionTree.getText();
		DelugeType dataType = null;		
		int totalArgs = 0;
		boolean hasAppliedVariable = false;
		RunTimeArg arg = new RunTimeArg();
		CommonTree appliedTree = null;
		if (appliedVar != null) {
			appliedTree = appliedVar.getType() == ApplicationParser.APPNAME && appliedVar.getChildCount() > 0 ?
					(CommonTree) appliedVar.getChild(0) : appliedVar;
			if (appliedTree.getType() != ApplicationParser.APPNAME && appliedTree.getType() != ApplicationParser.ARGUMENTS){
				Object val;
				// toDate and toTime applied to a DATE literal, with arguments present, take the
				// literal's unquoted text as a STRING instead of evaluating it.
				if ((functionName.equalsIgnoreCase("toDate") || functionName.equalsIgnoreCase("toTime")) 
						&& appliedTree.getType() == ApplicationParser.DATE && 
						argumentsTree != null ) {
					val = appliedTree.getText();
					val = ConstantsUtil.removeQuotes(val.toString());
					dataType = DelugeType.STRING;
				} else {
					val = evalExpr.evaluateExpression(appliedTree);
				}
				// A null applied value files functionappiledonNullErr, except for toString, size,
				// contains and isNull. clear on a component id gets an empty list instead.
				if (val == null) {
					if (functionName.equalsIgnoreCase("isEmpty")){
						logger.log(Level.SEVERE,"------null is being passed to isempty function------");
					}

					if (appliedTree.getType() == ApplicationParser.COMPONENT_ID && functionName.equalsIgnoreCase("clear")) {
						val = new ArrayList();
					} else if (!(functionName.equalsIgnoreCase("toString")||functionName.equalsIgnoreCase("size")||functionName.equalsIgnoreCase("contains")||functionName.equalsIgnoreCase("isNull")))
						evalExpr.fileError(102, "invalidValueExp", "functionappiledonNullErr",
								new String[] { functionName }, functionTree.getLine());
				}
				else if(DataTypes.isTime(val) && functionName.equalsIgnoreCase("unixEpoch")){
					ErrorConstants.fileError(102, "dataTypError", "argumentsTypeCastErrForBuiltIns", new String[]{"DATE_TIME", "TEXT", functionName}, functionTree.getLine());
				}
				// A type fixed by the toDate/toTime case wins; otherwise the type is inferred from
				// the value and its tree node type.
				dataType = dataType != null ? dataType : DataTypes.getObjectDataType(val, appliedTree.getType());
				// A java.sql.Date that is inferred as TIMESTAMP is treated as DATE.
				if (val instanceof Date
						&& dataType.equals(DataTypes.DelugeType.TIMESTAMP)) {
					dataType = DataTypes.DelugeType.DATE;
				} else if (val instanceof ValueObject) {
					// Record fields adjust the inferred type. A multi-select field becomes LIST
					// for toString, toList, or a list function that is not a list task. A lookup
					// field takes its referenced field's BIGINT, TIMESTAMP or DECIMAL type only
					// for toLong, toTime/toDate and toDecimal respectively.
					if (((ValueObject) val).getNViewComponent() != null) {
						NViewComponent valObjComp = ((ValueObject) val).getNViewComponent(); // Getting NViewComponent
																								// from ValueObject
						if ((valObjComp.isMultiSelectComponent()
								&& DelugeFunctionUtil.getListFunctions().containsKey(functionName.toUpperCase()) && !DelugeFunctionUtil.isListBuiltInTask(functionName.toUpperCase()))
								|| functionName.equalsIgnoreCase("toString") || functionName.equalsIgnoreCase("toList")) {
							dataType = DelugeType.LIST; // Multi-Select Component DataType is List
						} else if (valObjComp.isLookup()){ 
							if (valObjComp.getRefNViewCompDataType().equalsIgnoreCase(DelugeType.BIGINT.getTypeAsString())
									&& functionName.equalsIgnoreCase("toLong")) {
								dataType = DelugeType.BIGINT; // Lookup DataType is BigInt
							} else if (valObjComp.getRefNViewCompDataType().equalsIgnoreCase(DelugeType.TIMESTAMP.getTypeAsString())
									&& (functionName.equalsIgnoreCase("toTime") || functionName.equalsIgnoreCase("toDate"))) {
								dataType = DelugeType.TIMESTAMP;
							} else if (valObjComp.getRefNViewCompDataType().equalsIgnoreCase(DelugeType.DECIMAL.getTypeAsString())
									&& functionName.equalsIgnoreCase("toDecimal")) {
								dataType = DelugeType.DECIMAL;
							}
						}
					}
				} else if((val == null || (val instanceof ValueObject && ((ValueObject) val).getNViewComponent() != null)) && (functionName.equalsIgnoreCase("size")||functionName.equalsIgnoreCase("contains") )) {
					dataType = DelugeType.LIST; //Handles multi-select component and null value
				}
				ArrayList<String> possibleDataTypes = (ArrayList<String>) DelugeFunctionUtil.PossibleAppliedDataTypes(functionName);
				logger.log(Level.INFO,":::::::functionName in EvalFunction:::::: {0}",functionName);
				logger.log(Level.INFO,":::::::possibleDataTypes in EvalFunction:::::: {0}",possibleDataTypes);
				// The applied value is coerced against the types the function accepts as an
				// applied value, then stored at index 0 and counted, so later arguments start at
				// index 1.
				RunTimeArg argTypecasted = typecasting(possibleDataTypes, dataType, val, functionTree, totalArgs, 0, true);
				if (argTypecasted != null) {
					arg.addArgType(totalArgs, argTypecasted.getArgType(totalArgs));
					arg.addArgValue(totalArgs, argTypecasted.getArgValue(totalArgs));
				}
				totalArgs++;
				hasAppliedVariable = true;
			}
		}
		int argCnt = 0;
		// Functions with array arguments collect trailing extra arguments into one list at the
		// last position; that list is turned into an Object[] at the end.
		boolean hasArrayArg = DelugeFunctionUtil.hasArrayArguments(functionName);
		if (argumentsTree != null) {
			argCnt = argumentsTree.getChildCount();
			ArrayList<String> possibleDataTypes = null;
			boolean skipTotalArgs = false;
			for (int argInd = 0; argInd < argCnt; argInd++) {	
				possibleDataTypes = new ArrayList<String>();
				List<DelugeType> argTypes = null;
					//urlfunction case
				List<DelugeType> urlargTypes = null;					
				// With an applied value, each argument's accepted types come from the task table,
				// or from the function signature for the applied type. If the function is not
				// valid for that type but is valid for STRING, the applied value is cast to STRING
				// and the STRING signature is used.
				if (hasAppliedVariable) {
					if (isTask) {
						argTypes = DelugeFunctionUtil.getTaskArgTypes(functionName, arg.getArgType(0).getTypeAsString(),  argInd );
					}
					else if (DelugeFunctionUtil.isValidFunction(functionName, arg.getArgType(0).getTypeAsString(), functionTree)) {
						argTypes = DelugeFunctionUtil.getArgTypes(functionName, arg.getArgType(0).getTypeAsString(), argInd);
					}
					else if (DelugeFunctionUtil.isValidFunction(functionName, DelugeType.STRING.toString(), functionTree)) {
						argTypes = DelugeFunctionUtil.getArgTypes(functionName, DelugeType.STRING.toString(), argInd);
						Object val = evalExpr.typeCast(arg.getArgValue(0), DelugeType.STRING);
						arg.addArgType(0, DelugeType.STRING);
						arg.addArgValue(0, val);
					}
					for (DelugeType argType : argTypes) {
						possibleDataTypes.add(argType.toString());
					}
				}
				Object val;
				CommonTree nodeTree = (CommonTree) argumentsTree.getChild(argInd);

				// A key: value argument becomes a SimpleEntry of both evaluated sides; the insert
				// handling below uses it to turn the applied value into a map.
				if (nodeTree.getType() == ApplicationParser.KEY_VALUE) {
					CommonTree keyTree = (CommonTree) nodeTree.getChild(0);
					CommonTree valueTree = (CommonTree) nodeTree.getChild(1);
					Object keyVal = evalExpr.evaluateExpression(keyTree, null);					
					Object keyValObj = evalExpr.evaluateExpression(valueTree, null);
					val = new AbstractMap.SimpleEntry<>(keyVal, keyValObj);
				} else {
					val = evalExpr.evaluateExpression(nodeTree, null);
				}
				dataType = DataTypes.getObjectDataType(val,nodeTree.getType());
				// When OBJECT is accepted, the argument is typed OBJECT, so no cast is forced on
				// it.
				dataType = possibleDataTypes.contains("OBJECT") ? DelugeType.OBJECT : dataType;
				// Without an applied value, and outside URL functions, argument 0 is checked
				// against the applied-value types, since it plays that role. Later arguments use
				// the signature at argInd-1, while integration functions use argInd directly.
				if (!hasAppliedVariable && !DelugeFunctionUtil.isUrlFunction(functionName)) { // like tolist/totext															
					if (argInd == 0 && !FunctionsUtil.isIntegrationFunction(functionName)) {
						if(!hasAppliedVariable && DataTypes.isTime(val) && functionName.equalsIgnoreCase("unixEpoch")){
							ErrorConstants.fileError(102, "dataTypError", "argumentsTypeCastErrForBuiltIns", new String[]{"DATE-TIME", "TEXT", functionName}, functionTree.getLine());
						}
						possibleDataTypes = (ArrayList<String>) DelugeFunctionUtil.PossibleAppliedDataTypes(functionName);
					}
					else if ( DelugeFunctionUtil.isBuiltInFunction(functionName) || FunctionsUtil.isIntegrationFunction(functionName)) { // like startsWith
						argTypes = DelugeFunctionUtil.getArgTypes(functionName, null, FunctionsUtil.isIntegrationFunction(functionName) ? argInd: argInd-1);
						if(functionName.equals("622") && argInd == 2 && dataType.equals(DataTypes.DelugeType.STRING)) {
							argTypes.add(DelugeType.STRING);
						}
						for (DelugeType argType : argTypes) {
							possibleDataTypes.add(argType.toString());
						}
					}
				}
				// for urlfunction alone 
				if(DelugeFunctionUtil.isUrlFunction(functionName)) {
					urlargTypes = DelugeFunctionUtil.getUrlFuncArgType(functionName,argInd);
					String requireddata = "";	
					if (urlargTypes.contains(dataType)) {
						arg.addArgType(totalArgs, dataType);
						arg.addArgValue(totalArgs, val);
						totalArgs++;
					} 
					else {
						for(int i=0;i<urlargTypes.size();i++) {			
							requireddata = requireddata + urlargTypes.get(i).toString();
							try {
								val = evalExpr.typeCast(val, urlargTypes.get(i));	
								if (val == null || val.equals("")) {															
									logger.log(Level.SEVERE,"--------Null or empty string addition missing for the function  {0} at index {1}------", new Object[]{
											functionName, argInd});
								} else {
									arg.addArgType(totalArgs, urlargTypes.get(i));
									arg.addArgValue(totalArgs, val);
									totalArgs++;
									break;								
								}
							}
							catch(ExecutionException exc) {								
								if(i==urlargTypes.size()-1) {									
									if(val instanceof TSArrayList && ((TSArrayList) val).isEmpty() && ((TSArrayList) val).isCollection() && urlargTypes != null && urlargTypes.contains(DelugeType.MAP)) {
										logger.log(Level.SEVERE,"Map function applied over empty collection for the function {0} at index {1}",new String[]{functionName, String.valueOf(argInd)});
									}
									ErrorConstants.fileError(102, "mismatchDataTypeExp", "requireddataTypeErr", new String[] {
											requireddata,dataType.getTypeAsString(),""+(argInd+1)}, nodeTree.getLine());
								}									
							}	
							requireddata=requireddata+"/";
						}
					}
				}
				// for built-in functions and tasks
				else if (DelugeFunctionUtil.isBuiltInFunction(functionName) || DelugeFunctionUtil.isBuiltInTask(functionName)) {
					// The expected argument count comes from the URL table, the task table or the
					// function signature, checked in that order. For array functions, arguments at
					// or beyond that count are folded into the previous slot.
					int noOfArgsForFunc = DelugeFunctionUtil.isUrlFunction(functionName) ? ((Object[]) DelugeFunctions.getUrlFunctionDetails().get(functionName.toLowerCase())).length : DelugeFunctionUtil.isBuiltInTask(functionName) ? DelugeFunctionUtil.getTotalArgumentInTask(functionName): DelugeFunctionUtil.getTotalArguments(functionName, null, functionTree);
					RunTimeArg argTypecasted = typecasting(possibleDataTypes, dataType, val, functionTree, totalArgs, argInd, false);
					// For example, with a declared count of 2 and three arguments, the third
					// argument's one-element list is unwrapped and added to the list at
					// totalArgs-1. From then on, skipTotalArgs stays true for the rest of the
					// loop.
					if (argTypecasted != null && hasArrayArg && argInd >= noOfArgsForFunc) {
						ArrayList argValArr = (ArrayList) arg.getArgValue(totalArgs-1);
						argValArr.add(((ArrayList<Object>) argTypecasted.getArgValue(totalArgs)).get(0));
						arg.addArgValue(totalArgs-1, argValArr);
						skipTotalArgs = true;
					} else if (argTypecasted != null) {
						Object appliedVarValue = arg.getArgValue(0);
						// A key-value argument given to a non-map applied value replaces that
						// value with a new empty map. The map is stored both at argument 0 and as
						// the workflow variable named by the applied tree's text; a non-empty list
						// is only logged before being replaced.
						if (val instanceof SimpleEntry) {
							if (appliedTree != null && !(appliedVarValue instanceof HashMap)) {
								if (appliedVarValue instanceof List && !((List) appliedVarValue).isEmpty()) {
									logger.log(Level.SEVERE,":::::::CONVERTING TO MAP:::::::");
									if (functionName.equals("insert")) {
										logger.log(Level.SEVERE,":::::::CONVERTING TO MAP INSERT:::::::");
									}
								}
								appliedVarValue = new TSHashMap();
								arg.addArgType(0, DelugeType.MAP);
								arg.addArgValue(0, appliedVarValue);
								evalExpr.getReference().getWfResult().addVariable(appliedTree.getText(), appliedVarValue);
							}
						} else if (!(val instanceof SimpleEntry) && appliedVarValue instanceof HashMap && functionName.equalsIgnoreCase("insert")) {
							ErrorConstants.fileError(100, "IncompatibleDataTypeForCollection", "CollectionTypeIsMap", 
									new String[]{"Key/value", FunctionsUtil.getDataTypeText(DataTypes.DelugeType.getDataType(val).getDisplayType())}, functionTree.getLine());
						}
						arg.addArgType(totalArgs, argTypecasted.getArgType(totalArgs));
						if (argTypecasted.getArgValue(0) instanceof ValueObject && functionName.equals("get")) {
							arg.addArgValue(0,argTypecasted.getArgValue(0));
						}
						arg.addArgValue(totalArgs, argTypecasted.getArgValue(totalArgs));
					}
					if (!skipTotalArgs)
						totalArgs++;
				} else {
					// for packaged and custom functions
					arg.addArgType(totalArgs, dataType);	
					val = typecastVal(val, dataType, functionTree, false, arg, evalExpr.getReference().getDatatypeFactory());			
					arg.addArgValue(totalArgs, val);
					totalArgs++;
				}
			}			
		}
		
		// The total counts the applied value plus the arguments kept, minus any extra array
		// arguments folded into the last slot.
		arg.setTotalArg(totalArgs);
		if (hasArrayArg) {
			Object lastArgVal = arg.getArgValue(totalArgs-1);
			if (lastArgVal instanceof ArrayList) {
				arg.addArgValue(totalArgs-1,((ArrayList) lastArgVal).toArray());
			}
		}
		return arg;
	}
	
	/**
	 * Coerces one value to a type the function accepts and returns a RunTimeArg holding only that
	 * type and value at index totalArgs. If exactly one type is accepted, the value is cast to it;
	 * otherwise each accepted type is tried in order with typeCastAdditionalTypes and the first
	 * success is kept. A failure files argumentsTypeCastErrForBuiltIns.
	 */
	public RunTimeArg typecasting(List<String> possibleDataTypes,DelugeType dataType,Object val,
			CommonTree functionTree, int totalArgs, int argInd, boolean isAppliedVar) {
		RunTimeArg argTypeCast = new RunTimeArg();
		boolean typecasted = false;
		String functionName = functionTree.getText();
		Boolean isJSONPath = null, notStartsWithLessthan = null;
		// For get, isJSONPath records whether the first argument's text, with quotes removed,
		// starts with /. A String value starting with < leaves it null. A known non-path get
		// forces a cast even for an accepted type, and the multi-type loop then skips the STRING
		// candidate.
		if(functionName.equalsIgnoreCase("get") && val != null && 
				(notStartsWithLessthan = val instanceof String ? !((String) val).startsWith("<") : true)) {
			CommonTree argTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
			String arg = argTree != null ? argTree.getChild(0).getText().replaceAll("\"", "").trim(): null;
			isJSONPath = arg != null && (arg).startsWith("/");
		}		
		// OBJECT accepts anything, so when it is listed no cast is attempted here.
		if ((!possibleDataTypes.contains(dataType.getTypeAsString()) || (isJSONPath != null && !isJSONPath)) && !possibleDataTypes.contains("OBJECT")) {
			if(possibleDataTypes.size() == 1)  
			{
				try {
					val = evalExpr.typeCast(val, DelugeType.fromStringType(possibleDataTypes.get(0)));
					dataType = DelugeType.fromStringType(possibleDataTypes.get(0));
					typecasted = true;
				} catch (Exception e) {
					if(val instanceof TSArrayList && ((TSArrayList) val).isEmpty() && ((TSArrayList) val).isCollection() && possibleDataTypes.contains(DelugeType.MAP.getTypeAsString())) {
						logger.log(Level.SEVERE,"Map function applied over empty collection for the function {0}",new String[]{
								functionName});
					}
					ErrorConstants.fileError(102, "dataTypError", "argumentsTypeCastErrForBuiltIns", new String[]{FunctionsUtil.getDataTypeText(dataType.getTypeAsString()), FunctionsUtil.getDataTypeText(possibleDataTypes.toString()),functionName}, functionTree.getLine());
				}
			} else {
				int j = 0;
				for (String possibleType : possibleDataTypes) {
					if(functionName.equalsIgnoreCase("get") && notStartsWithLessthan != null && notStartsWithLessthan
							&& possibleType.equalsIgnoreCase(DelugeType.STRING.getTypeAsString()))
						continue;
					try {
						j = j + 1;
						val = evalExpr.typeCastAdditionalTypes(val, DelugeType.fromStringType(possibleType));
						dataType = DelugeType.fromStringType(possibleType);
						typecasted = true;
						break;
					} catch (Exception ex) {
						// try the next possible type
					}
				}
			} 
			if(!typecasted) {
				if(val instanceof TSArrayList && ((TSArrayList) val).isEmpty() && ((TSArrayList) val).isCollection() && possibleDataTypes.contains(DelugeType.MAP.getTypeAsString())) {
					logger.log(Level.SEVERE,"Map function applied over empty collection for the function {0}",new String[]{
							functionName});
				}
				// Before reporting, the accepted types are rewritten in place to their display
				// text, which also changes the list passed in by the caller.
				ListIterator itr = possibleDataTypes.listIterator();
				while (itr.hasNext())
					itr.set(FunctionsUtil.getDataTypeText(itr.next().toString()));
				ErrorConstants.fileError(102, "dataTypError", "argumentsTypeCastErrForBuiltIns", new String[]{FunctionsUtil.getDataTypeText(dataType.getTypeAsString()), FunctionsUtil.getDataTypeText(possibleDataTypes.toString()),functionName}, functionTree.getLine());	
			}
		}
		argTypeCast.addArgType(totalArgs, dataType);
		// When ARRAY is accepted, the cast value is wrapped in a one-element list.
		// getArgumentDetails either keeps that list as the array slot or unwraps it into the
		// previous slot.
		if (possibleDataTypes.contains(DelugeType.ARRAY.getTypeAsString().toUpperCase())) {
			ArrayList<Object> tmp = new ArrayList<Object>();
			val = typecastVal(val, dataType, functionTree, isAppliedVar, argTypeCast, evalExpr.getReference().getDatatypeFactory());	
			tmp.add(val);
			argTypeCast.addArgValue(totalArgs, tmp);
		}
		else{
			// A value already cast above is kept as it is; otherwise typecastVal casts it to the
			// chosen type.
			val = typecasted ? val :  typecastVal(val, dataType, functionTree, isAppliedVar, argTypeCast, evalExpr.getReference().getDatatypeFactory());	
			argTypeCast.addArgValue(totalArgs, val);
		}
		return argTypeCast;
	}
	
	/**
	 * Casts a value to dataType. When the value is an argument rather than the applied value, and
	 * the call's first child names a workflow variable with a declared type, the cast goes through
	 * getTypeCastedValue. A failed cast files dataTypeMismatch and returns null.
	 */
	private Object typecastVal(Object val, DelugeType dataType, CommonTree functionTree, Boolean isAppliedVar, RunTimeArg runTimeArg, DatatypeFactory datatypeFactory) {
		try {
			ValueObject valObj = evalExpr.reference.getWfResult().getValueObject(functionTree.getChild(0).getText());
			if (!isAppliedVar && valObj != null && valObj.getDataType() != null) {
				val = getTypeCastedValue(val, valObj, functionTree.getText(), dataType, runTimeArg, datatypeFactory);
			}
			else {  
				val = evalExpr.typeCast(val, dataType);
			}
			return val;
		} catch (Exception ex) {
			evalExpr.fileError(100, "invalidValueExp", "dataTypeMismatch", new String[] {
							dataType.getTypeAsString(), DelugeType.getDataType(val).getTypeAsString()}, functionTree.getLine());
			return null;
		}
	}
	
	/**
	 * Special case for a list variable used by a list function or task other than get, remove,
	 * sort, sublist and getasstring. There a LIST argument is rebuilt by getListOfType with the
	 * variable's data type, and any other argument (its first element, if it is a list) is cast to
	 * that data type. Every other case is a plain cast to dataType.
	 */
	public Object getTypeCastedValue(Object val, ValueObject valObj, String functionName, DelugeType dataType, RunTimeArg runTimeArg, DatatypeFactory datatypeFactory) {
		if (valObj.getValue() instanceof List) {
			List listfunctions = new ArrayList<>(Arrays.asList("get", "remove", "sort", "subList".toLowerCase(), "getAsString".toLowerCase()));
			if ((DelugeFunctionUtil.isListBuiltInTask(functionName) || DelugeFunctionUtil.isListFunction(functionName)) && !listfunctions.contains(functionName.toLowerCase())) {
				DelugeType listType = valObj.getDataType();
				if (val instanceof List && !dataType.toString().equals(DelugeType.LIST.getTypeAsString())) {
					val = ((List) val).get(0);
				}
				if (dataType.toString().equals(DelugeType.LIST.getTypeAsString())) {
					val = DataTypes.getListOfType(val, listType, datatypeFactory);
				} else
					dataType = listType;
			}
		}
		val = evalExpr.typeCast(val, dataType);
		return val;
	}
}
