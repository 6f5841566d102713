/*
 * Combines several function engines behind the FunctionEngine interface and asks them in the order
 * addFunctionEngine registered them. A lookup returns the first engine's positive answer or
 * non-null result, and false or null when no engine gives one. validateFunctionAndGetReturnTypes
 * and executeFunction first pick the owning engine through getEngine, which also stores the
 * resolved identifier on the tree interactor, and then hand the call to that engine.
 */
package com.zoho.deluge.v2.core.engine.function;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.exceptions.messages.FunctionException;
import com.zoho.deluge.validate.statements.DelugeReferencer;

import java.util.ArrayList;

public class FunctionEngineFactory implements FunctionEngine {

    /**
     * Registration order is the search order; with an empty list every query gives false or null,
     * and getEngine with validate set throws FUNCTION_NOT_EXISTS.
     */
    ArrayList<FunctionEngine> functionEngines;
    public FunctionEngineFactory() {
        functionEngines = new ArrayList<FunctionEngine>();
    }

    @Override
    public boolean hasPackageName(String packageName) {
        for(FunctionEngine functionEngine : functionEngines) {
            if (functionEngine.hasPackageName(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasFullName(String fullName) {
        for(FunctionEngine functionEngine : functionEngines) {
            if (functionEngine.hasFullName(fullName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public FunctionDetail getFunctionDetails(FunctionIdentifier functionIdentifier) {
        for(FunctionEngine functionEngine : functionEngines) {
           FunctionDetail functionDetail = functionEngine.getFunctionDetails(functionIdentifier);
           if(functionDetail != null ) {
               return functionDetail;
           }
        }
        return null;
    }

    @Override
    public String[] validateFunctionAndGetReturnTypes(FunctionTreeInteractor<DelugeReferencer> functionTreeInteractor, DatatypeFactory datatypeFactory) throws Exception {
        // With validate true, getEngine either returns an engine or throws, so the next line never
        // sees null, and the identifier is already set on the interactor.
        FunctionEngine functionEngine = getEngine(functionTreeInteractor,true);
        return functionEngine.validateFunctionAndGetReturnTypes(functionTreeInteractor,datatypeFactory);
    }

    @Override
    public boolean hasFunctionDetails(FunctionIdentifier functionIdentifier) {
        for(FunctionEngine functionEngine : functionEngines) {
            if (functionEngine.hasFunctionDetails(functionIdentifier)) {
                return true;
            }
        }
        return false;
    }

    public void addFunctionEngine(FunctionEngine functionEngine) {
        functionEngines.add(functionEngine);
    }

    @Override
    public FunctionIdentifier getFunctionIdentifier(String packageName, String name, int numberOfArgs) {
        // only the first registered engine is asked
        for (FunctionEngine functionEngine : functionEngines) {
            return functionEngine.getFunctionIdentifier(packageName, name, numberOfArgs);
        }
        return null;
    }
    @Override
    public FunctionEngine getEngine(int engineType) {
        for (FunctionEngine functionEngine:functionEngines)
        {
            // Returns the registered engine that reported a sub engine for engineType, not the sub
            // engine itself.
            FunctionEngine engine=functionEngine.getEngine(engineType);
            if(engine!=null)
                return functionEngine;
        }
        return null;
    }

    @Override
    public FunctionDetail getFunctionDetailsById(Long functionId) {
        for(FunctionEngine functionEngine : functionEngines) {
            FunctionDetail functionDetails=  functionEngine.getFunctionDetailsById(functionId);
            if (functionDetails!=null){
                return functionDetails;
            }
        }
        return null;
    }

    @Override
    public String getEngineName() {
        return null;
    }

    @Override
    public boolean isAvailableFunction(String fullName) {
        return false;
    }

    @Override
    public Object executeFunction(FunctionTreeInteractor<ExecutionReferencer> functionTreeInteractor, DatatypeFactory datatypeFactory) throws Exception {
        FunctionEngine functionEngine = getEngine(functionTreeInteractor,true);
        return functionEngine.executeFunction(functionTreeInteractor,datatypeFactory);
    }

    @Override
    public boolean isExecutionEnabled() {
        return false;
    }

    @Override
    public FunctionEngine getEngine(FunctionTreeInteractor functionTreeInteractor, boolean validate) throws FunctionException {
       FunctionIdentifier functionIdentifier = null;
        // Each engine builds its own identifier from the call's package, name and argument count;
        // that identifier must not be null, since its full name is read right away.
        for (FunctionEngine functionEngine : functionEngines) {
            functionIdentifier = functionEngine.getFunctionIdentifier(functionTreeInteractor.getPackageName(), functionTreeInteractor.getFunctionName(), functionTreeInteractor.getArgumentsSize());
            // The first engine that knows the name, whatever the count, owns the call; later
            // engines are not asked even when this one has no form with a matching count.
            if (functionEngine.hasFullName(functionIdentifier.getFullName())){
                // The name is known but this identifier has no details, as when no registered form
                // takes that argument count: this is a count mismatch when validating and null
                // otherwise.
                if (functionEngine.getFunctionDetails(functionIdentifier) == null){
                    if (validate) {
                        throw new FunctionException(FunctionException.CommonFunctionExceptionMessages.ARGUMENT_COUNT_MISMATCHES, new String[]{functionEngine.getEngineName(), functionTreeInteractor.getFunctionFullName()}, functionTreeInteractor.getLine());
                    }
                    else{
                        return null;
                    }
                } else {
                    // Only a fully resolved identifier is stored on the interactor; the mismatch
                    // paths above leave it unchanged.
                    functionTreeInteractor.setFunctionIdentifier(functionIdentifier);
                }
                return functionEngine;
            }
        }
        // No engine knows the name: FUNCTION_NOT_EXISTS when validating, null otherwise.
        if(validate){
            throw new FunctionException(FunctionException.CommonFunctionExceptionMessages.FUNCTION_NOT_EXISTS, new String[]{functionTreeInteractor.getFunctionFullName()}, functionTreeInteractor.getLine());
        }
        return null;

    }
}
