/*
 * Registry and validator for integration tasks. Class initialization runs
 * IntegrationMeta.loadIntegrationMeta, and loadFunctionDetail fills static maps and lists shared
 * by every instance: each task is stored under its name identifier and under an identifier built
 * from its numeric id, grouped by package and by connection kind. Each instance carries its own
 * blacklist and the usage results of its validations. validateFunctionAndGetReturnTypes checks the
 * blacklist and deprecation, delegates argument checks to IntegrationDetail.validate, and records
 * the task id. The execution methods return null or false, so this engine only validates.
 */
package com.zoho.deluge.v2.integration.function.internal;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionDetail;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.v2.core.engine.function.FunctionIdentifier;
import com.zoho.deluge.v2.core.engine.function.FunctionTreeInteractor;
import com.zoho.deluge.v2.exceptions.messages.IntegrationTasksExceptions;
import com.zoho.deluge.v2.integration.services.IntegrationServices;
import com.zoho.deluge.v2.util.FunctionEngineConstants;
import com.zoho.deluge.validate.statements.DelugeReferencer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntegrationEngine implements FunctionEngine {
	
	private static final Logger LOGGER = Logger.getLogger(IntegrationEngine.class.getName());
	/**
	 * Static registry filled by loadFunctionDetail; all instances see the same contents, and the
	 * name set holds both name-based and id-based full names.
	 */
	private static final Set<String> INTEGRATION_TASK_NAME = new HashSet<>();
	private static final Map<String,IntegrationServices> SERVICES_VS_FUNCTIONAMES = new HashMap<>();
	private static final Map<FunctionIdentifier, FunctionDetail> FUNCTION_MAPPING = new HashMap<>();
	private static final Map<FunctionIdentifier, FunctionDetail> DEFAULT_BLACKLISTED_FUNCTION_MAPPING = new HashMap<>();
	private static final Map<FunctionIdentifier, FunctionDetail> DEPRECATED_FUNCTION_MAPPING = new HashMap<>();
	private static final Map<String, List<FunctionIdentifier>> PACKAGE_NAMES_VS_IDENTIFIER = new HashMap<>();
	private static final List<FunctionIdentifier> CONNECTION_IDENTIFIERS = new ArrayList<>();
	private static final List<FunctionIdentifier> USER_INDEPENDENT_TASKS_IDENTIFIERS = new ArrayList<>();
	private static final List<FunctionIdentifier> NON_CONNECTION_IDENTIFIERS = new ArrayList<>();
	private ConnectionInterface connectionInterface;
/**
 * Per-instance state: the blacklist consulted on each validation, and the usage maps that
 * validation fills for the caller to read back.
 */
private Set<FunctionIdentifier> blackListedFunctions;
private Map<Long,Set<String>> integrationTaskDetails;
private HashMap<String, List<Long>> usedIds;
	static {
		// Runs once when the class is initialized, before any constructor or static lookup.
		IntegrationMeta.loadIntegrationMeta();		
	}
	
	public IntegrationEngine(ConnectionInterface connectionInterface , Set<FunctionIdentifier> blackListedFunctions){
		this.connectionInterface= connectionInterface;
		this.blackListedFunctions = blackListedFunctions;
		integrationTaskDetails = new HashMap<>();
		usedIds = new HashMap<>();
	}
	/**
	 * Sets only the connection interface; validateFunctionAndGetReturnTypes and
	 * blacklistCRMV1Tasks read the blacklist and usage maps, which only the other constructor
	 * creates.
	 */
	public IntegrationEngine(ConnectionInterface connectionInterface) {
		this.connectionInterface = connectionInterface;
	}
	
	public static void loadFunctionDetail(FunctionDetail functionDetail) {
		FunctionIdentifier functionIdentifier = functionDetail.getFunctionIdenttifier();
		// Second identifier with a null package, the id as its name and the same arity, so a task
		// with id 42 and two parameters can also be looked up as 42 with two arguments.
		FunctionIdentifier functionIdentifierID = new FunctionIdentifier(null, ((IntegrationDetail) functionDetail).getID() + "", functionDetail.getArgumentDetails()!=null?functionDetail.getArgumentDetails().length:0);
		INTEGRATION_TASK_NAME.add(functionIdentifier.getFullName());
		INTEGRATION_TASK_NAME.add(functionIdentifierID.getFullName());
		SERVICES_VS_FUNCTIONAMES.put(functionIdentifier.getFullName(),( (IntegrationDetail) functionDetail).getIntegrationService());
		SERVICES_VS_FUNCTIONAMES.put(functionIdentifierID.getFullName(),( (IntegrationDetail) functionDetail).getIntegrationService());
		
		//loading packagenames vs FunctionIdentifier
		LOGGER.log(Level.SEVERE, "::::loading functions::{0}", functionIdentifier.getPackageName());
		// Package keys are lowercased to match hasPackageName and getFunctionIdentifier, and only
		// the name identifier is listed. The next statement puts it in exactly one kind list, with
		// connection tasks taking precedence over user-independent ones.
		PACKAGE_NAMES_VS_IDENTIFIER.putIfAbsent( functionIdentifier.getPackageName().toLowerCase(), new ArrayList<FunctionIdentifier>());
		PACKAGE_NAMES_VS_IDENTIFIER.get( functionIdentifier.getPackageName().toLowerCase()).add( functionIdentifier );
		(((IntegrationDetail) functionDetail).isConnectionFn ? CONNECTION_IDENTIFIERS : ((IntegrationDetail) functionDetail).isUserIndepedentTask()?USER_INDEPENDENT_TASKS_IDENTIFIERS : NON_CONNECTION_IDENTIFIERS)
				.add(functionIdentifier);
		if(FUNCTION_MAPPING.containsKey(functionIdentifier) || DEFAULT_BLACKLISTED_FUNCTION_MAPPING.containsKey(functionIdentifier)) {
			LOGGER.log(Level.SEVERE,"::::Handle error throw::");
		}
		(( (IntegrationDetail) functionDetail).isDefaultBlackListFun() ? DEFAULT_BLACKLISTED_FUNCTION_MAPPING : FUNCTION_MAPPING).put(functionIdentifier, functionDetail);
		(( (IntegrationDetail) functionDetail).isDefaultBlackListFun() ? DEFAULT_BLACKLISTED_FUNCTION_MAPPING : FUNCTION_MAPPING).put(functionIdentifierID, functionDetail);
		// Only the name identifier is marked deprecated, so the deprecation check in
		// validateFunctionAndGetReturnTypes matches name-based calls, not id-based ones.
		if(((IntegrationDetail) functionDetail).isDeprecatedTask()) {
			DEPRECATED_FUNCTION_MAPPING.put(functionIdentifier, functionDetail);
		}
		
	}
	
	@Override
	public boolean hasPackageName(String packageName) {
		return PACKAGE_NAMES_VS_IDENTIFIER.containsKey(packageName.toLowerCase()); 
	}

	@Override
	public boolean hasFullName(String fullName) {
		return INTEGRATION_TASK_NAME.contains(fullName.toLowerCase());
	}

	@Override
	public IntegrationDetail getFunctionDetails(FunctionIdentifier functionIdentifier) {
		// The regular map is searched first, so an identifier present in both maps resolves to the
		// regular entry; default-blacklisted tasks still resolve here, and blocking is left to the
		// instance blacklist.
		if(FUNCTION_MAPPING.containsKey(functionIdentifier)) {
			return (IntegrationDetail) FUNCTION_MAPPING.get(functionIdentifier);
		}
		else if(DEFAULT_BLACKLISTED_FUNCTION_MAPPING.containsKey(functionIdentifier)) {
			return (IntegrationDetail) DEFAULT_BLACKLISTED_FUNCTION_MAPPING.get(functionIdentifier);
		}
		return null;
	}

	@Override
	public boolean hasFunctionDetails(FunctionIdentifier functionIdentifier) {
		return getFunctionDetails(functionIdentifier)!=null;
	}
	
	/**
	 * Returns the live static list rather than a copy, so changes made by callers alter the shared
	 * registry.
	 */
	public static List<FunctionIdentifier> getIntegrationTaskWithOutConnection(){
		return NON_CONNECTION_IDENTIFIERS;
	}
	
	public static List<FunctionIdentifier> getFunctionIdentifier(String packageName){
		return PACKAGE_NAMES_VS_IDENTIFIER.get(packageName.toLowerCase());
	}
	
	public static Set<FunctionIdentifier> getDefaultBlackListedFunctions(){
		// keySet is a view backed by the map, so removing from it removes the mapping.
		return DEFAULT_BLACKLISTED_FUNCTION_MAPPING.keySet();
	}
	
	public static boolean hasFunction(String functionFullName) {
		return INTEGRATION_TASK_NAME.contains(functionFullName.toLowerCase());
	}

	@Override
	public String[] validateFunctionAndGetReturnTypes(FunctionTreeInteractor<DelugeReferencer> functionTreeInteractor, DatatypeFactory datatypeFactory)
			throws Exception {
		FunctionIdentifier functionIdentifier = functionTreeInteractor.getFunctionIdentifier();
		String fullName = functionIdentifier.getFullName();
		// The blacklist is checked before deprecation and before argument validation; the message
		// differs only by whether the task is registered as one without a connection.
		if(this.blackListedFunctions.contains(functionIdentifier)){
			if(NON_CONNECTION_IDENTIFIERS.contains(functionIdentifier))
				throw new IntegrationTasksExceptions(IntegrationTasksExceptions.IntegrationTaskExceptionMessages.UNSUPPORTED_FUNCTION_WITHOUT_CONNECTION, new String[] {functionTreeInteractor.getFunctionFullName()}, SERVICES_VS_FUNCTIONAMES.get(fullName).getHelpLink(), functionTreeInteractor.getLine());
			else
				throw new IntegrationTasksExceptions(IntegrationTasksExceptions.IntegrationTaskExceptionMessages.UNSUPPORTED_FUNCTION, new String[] {functionTreeInteractor.getFunctionFullName()}, SERVICES_VS_FUNCTIONAMES.get(fullName).getHelpLink(), functionTreeInteractor.getLine());
		}
		if(DEPRECATED_FUNCTION_MAPPING.containsKey(functionIdentifier)) 
			throw new IntegrationTasksExceptions(IntegrationTasksExceptions.IntegrationTaskExceptionMessages.DEPRECATED_FUNCTION, new String[] {functionTreeInteractor.getFunctionFullName()},SERVICES_VS_FUNCTIONAMES.get(fullName).getHelpLink(), functionTreeInteractor.getLine());
		IntegrationDetail internalIntegrationDetail = getFunctionDetails(functionIdentifier);
		internalIntegrationDetail.validate(connectionInterface, integrationTaskDetails, functionTreeInteractor, datatypeFactory);
		// Removing the boxed Long rather than an int index, then appending, keeps each id once
		// with the most recently validated last, e.g. [5, 7] becomes [7, 5] after validating 5.
		usedIds.putIfAbsent("integrationFunctions", new ArrayList<Long>());
		usedIds.get("integrationFunctions").remove(Long.valueOf(internalIntegrationDetail.getID()));
		usedIds.get("integrationFunctions").add((long) internalIntegrationDetail.getID());
		return internalIntegrationDetail.getReturnTypes();
	}

	public Map<Long, Set<String>> getIntegrationTaskDetails() {
		return this.integrationTaskDetails;
	}
	
	public HashMap<String, List<Long>> getUsedIds() {
		return this.usedIds;
	}

	@Override
	public FunctionIdentifier getFunctionIdentifier(String packageName, String name, int numberOfArgs) {
		// Lowercases the name and package but keeps a null package null, the form used for
		// id-based identifiers.
		return new FunctionIdentifier(packageName!=null?packageName.toLowerCase() : packageName, name.toLowerCase(), numberOfArgs);
	}

	@Override
	public FunctionEngine getEngine(int engineType) {
		if(engineType == FunctionEngineConstants.INTEGRATION_ENGINETYPE) {
			return this;
		}
		return null;
	}

	@Override
	public FunctionDetail getFunctionDetailsById(Long functionId) {
		return null;
	}
	
	public void blacklistCRMV1Tasks() {
		// Adds every identifier registered under the lowercase package zoho.crm.v1 to this
		// instance's blacklist, so later validations of those tasks throw UNSUPPORTED_FUNCTION or
		// its without-connection variant.
		this.blackListedFunctions.addAll(getFunctionIdentifier("zoho.crm.v1"));
	}

	@Override
	public String getEngineName() {
		return "integration";
	}

	@Override
	public boolean isAvailableFunction(String fullName) {
		return false;
	}

	@Override
	public boolean isExecutionEnabled() {
		return false;
	}

	@Override
	public Object executeFunction(FunctionTreeInteractor<ExecutionReferencer> functionTreeInteractor,
			DatatypeFactory datatypeFactory) throws Exception {
		return null;
	}

	@Override
	public FunctionEngine getEngine(FunctionTreeInteractor functionTreeInteractor, boolean throwError) {
		// Ignores both arguments and always returns this engine, unlike getEngine(int), which
		// checks the type constant.
		return this;
	}
	}
