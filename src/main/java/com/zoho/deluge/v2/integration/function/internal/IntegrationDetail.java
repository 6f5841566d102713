/*
 * Describes one integration task for the validator: its name identifier (whose arity is the
 * parameter count), its return types, its per-position parameter rules, its service and its flags.
 * validate walks the call's arguments against the parameters, checking allowed literal values and
 * datatype compatibility. It then records, in a map shared with the caller, which connection link
 * names each task id was used with. The execution methods do nothing here, so the class serves
 * only validation and lookup.
 */
package com.zoho.deluge.v2.integration.function.internal;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionDetail;
import com.zoho.deluge.v2.core.engine.function.FunctionIdentifier;
import com.zoho.deluge.v2.core.engine.function.FunctionTreeInteractor;
import com.zoho.deluge.v2.exceptions.messages.FunctionException;
import com.zoho.deluge.v2.exceptions.messages.IntegrationTasksExceptions;
import com.zoho.deluge.v2.exceptions.messages.ServiceEndExceptionForwarder;
import com.zoho.deluge.v2.integration.services.IntegrationServices;
import com.zoho.deluge.validate.statements.DelugeReferencer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class IntegrationDetail implements FunctionDetail {

	private static final Logger LOGGER = Logger.getLogger(IntegrationDetail.class.getName());
	FunctionIdentifier functionIdentifier;
	String[] returnType;
	/**
	 * Indexed by argument position: validate reads entry i for argument i, so it assumes the call
	 * has no more arguments than there are entries.
	 */
	IntegrationParam[] internalIntegrationParams;
	IntegrationServices serviceObj;
	int id;
	boolean isConnectionFn;
	boolean  isDefaultBlackListFun;
	boolean isUserIndepedentTask;
	boolean isDeprecatedTask;
	
	public IntegrationDetail(String[] returnTypes, int id, boolean isAppliedFunction, String packageName, String functionName,
			IntegrationParam[] internalIntegrationParams, boolean isConnectionFn, boolean isDefaultBlackListFun,
			boolean isUserIndepedentTask, IntegrationServices serviceObj, boolean isDeprecatedTask){
		// Arity is the parameter count, or 0 when the array is null, so the same name with a
		// different argument count is a different function.
		this.functionIdentifier = new FunctionIdentifier(packageName, functionName,internalIntegrationParams!=null?internalIntegrationParams.length:0);
		this.returnType = returnTypes;
		this.internalIntegrationParams = internalIntegrationParams;
		this.id = id;
		this.isConnectionFn = isConnectionFn;
		this.serviceObj = serviceObj;
		this.isUserIndepedentTask = isUserIndepedentTask;
		this.isDefaultBlackListFun = isDefaultBlackListFun;
		this.isDeprecatedTask = isDeprecatedTask;
	}
	@Override
	public FunctionIdentifier getFunctionIdenttifier() {
		return this.functionIdentifier;
	}

	@Override
	public String[] getReturnTypes() {
		return this.returnType;
	}

	@Override
	public IntegrationParam[] getArgumentDetails() {
		return this.internalIntegrationParams;
	}
	
	public int getID() {
		return this.id;
	}
	
	public IntegrationServices getIntegrationService() {
		return this.serviceObj;
	}
	public boolean isConnectionFunction() {
		return this.isConnectionFn;
	}
	public boolean isDefaultBlackListFun() {
		return this.isDefaultBlackListFun;
	}
	public boolean isUserIndepedentTask() {
		return this.isUserIndepedentTask;
	}
	public boolean isDeprecatedTask() {
		return this.isDeprecatedTask;
	}

	public void validate(ConnectionInterface connectionInterface, Map<Long, Set<String>> integrationTaskDetails, FunctionTreeInteractor<DelugeReferencer> functionTreeInteractor , DatatypeFactory datatypeFactory) throws Exception {
		List<List<String>> argTypes = functionTreeInteractor.getArgumentDatatypes();
		for(int argIndex = 0 ; argIndex < argTypes.size() ; argIndex++) {
			IntegrationParam eachIntegrationParamDetails = this.internalIntegrationParams[argIndex];
			if(eachIntegrationParamDetails.getAllowedParamValues() != null) {
				// Quotes are stripped and the text lowercased before the lookup, so the argument
				// "Leads" is tested as leads; allowed values must be stored in lowercase to match.
				String incomingModuleName = functionTreeInteractor.getArgument(argIndex).getText().replace("\"", "").toLowerCase();
				if(!eachIntegrationParamDetails.getAllowedParamValues().contains(incomingModuleName)) {
					throw new IntegrationTasksExceptions(IntegrationTasksExceptions.IntegrationTaskExceptionMessages.INVALID_MODULE_NAME, new String[] {getFunctionIdenttifier().getFullName(), String.valueOf(argIndex+1)}, this.serviceObj.getHelpLink(), functionTreeInteractor.getLine());
				}
			}
			// Runs after the allowed-value check, so a bad module name is reported before a type
			// mismatch; positions in messages are 1-based (argIndex+1).
			validateArgTypes(datatypeFactory, argTypes.get(argIndex), eachIntegrationParamDetails.getType(), argIndex, functionTreeInteractor.getLine());
		}
		// Creates the id's set on first use so the adds below never hit a missing key; repeated
		// calls keep one set per id, which accumulates across calls.
		integrationTaskDetails.putIfAbsent((long) this.id,new HashSet<String>());
		if(this.isConnectionFn) {
			for(int argIndex = 0 ; argIndex < argTypes.size() ; argIndex++) {
				IntegrationParam eachIntegrationParamDetails = this.internalIntegrationParams[argIndex];
				if(eachIntegrationParamDetails.IsConnectionParam()) {
					// Unlike module names, link names keep their case; only the quotes are
					// removed.
					String connectionLinkName = functionTreeInteractor.getArgument(argIndex).getText().replace("\"", "");
					try {
						connectionInterface.validateConnectionLinkName(connectionLinkName);
					} catch (ServiceEndExceptionForwarder e) {
						// A service-side failure is rewrapped with its message and the call's line
						// number.
						throw new IntegrationTasksExceptions(IntegrationTasksExceptions.IntegrationTaskExceptionMessages.DRE_EXCEPTION_HANDLING,new String[] {e.getMessage()},  functionTreeInteractor.getLine());
					}
					integrationTaskDetails.get((long) this.id).add(connectionLinkName);
				}
			}
		}else {
			// A null entry marks use without a connection; because it is a set, it holds at most
			// one null however often the task is validated.
			integrationTaskDetails.get((long) this.id).add(null);
		}
	}

	@Override
	public void validate(String[] argTypes) {
//		Just Overriding for not executing this function
	}

	@Override
	public Object execute(DatatypeFactory datatypeFactory, ExecutionReferencer executionReferencer, Object[] arguments) throws Exception {
//		Just Overriding for not executing this function
		return null;
	}

	/**
	 * Maps each actual datatype name to its class, then returns as soon as any declared type can
	 * be reached by a typecaster from those classes. For example, if only the second declared type
	 * is accepted, the loop returns on its second pass. An empty declared list always reaches the
	 * throw.
	 */
	private void validateArgTypes(DatatypeFactory datatypeFactory, List<String> fromArgs, List<String> toArgs, int argIndex, int lineNumber) throws FunctionException {
		List<Class<? extends Object>> fromClasses = new ArrayList<Class<? extends Object>>();
		for(String fromArgType : fromArgs) {
			fromClasses.add(datatypeFactory.getClassfromName(fromArgType));
		}
		for(String toArgType : toArgs) {
			if(datatypeFactory.hasTypecasterFrom(fromClasses, datatypeFactory.getClassfromName(toArgType))) {
				return;
			}
		}
		throw new FunctionException(FunctionException.CommonFunctionExceptionMessages.ARGUMENT_TYPE_MISMATCHES, new String[] {"integration", getFunctionIdenttifier().getFullName(), String.valueOf(argIndex+1)}, this.serviceObj.getHelpLink(), lineNumber);
	}
	@Override
	public String getFunctionMetaTemplate() {
		// Wraps the numeric id in -|- markers, e.g. id 42 gives -|-42-|-.
		return "-|-" + this.id + "-|-";
	}
}
