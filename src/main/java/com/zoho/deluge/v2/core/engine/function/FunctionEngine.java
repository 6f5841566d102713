package com.zoho.deluge.v2.core.engine.function;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.exceptions.messages.FunctionException;
import com.zoho.deluge.validate.statements.DelugeReferencer;

/**
 * A source of functions. FunctionEngineFactory combines several of these and asks them in
 * registration order.
 */
public interface FunctionEngine {

    /*
     * <Engine> has multiple packages {"zoho", "zohoclients".}..etc
     * foreach package holds list of function identifiers {Function name, no of arguments}
     * Each function identifier holds a function detail {Return types, argument details, execution implementation, validation implementation}
     */
    
    public FunctionIdentifier getFunctionIdentifier(String packageName, String name, int numberOfArgs);

    public boolean hasPackageName(String packageName);
    
    /**
     * Called with FunctionIdentifier.getFullName(): "package.name", or the bare name when there is
     * no package.
     */
    public boolean hasFullName(String fullName);

    /**
     * Returns null when the identifier is unknown. The factory relies on that to move to the next
     * engine and to report an argument count mismatch.
     */
    public FunctionDetail getFunctionDetails(FunctionIdentifier functionIdentifier);

    // Validate and get return types of a function
    //Referencer
    public String[] validateFunctionAndGetReturnTypes(FunctionTreeInteractor<DelugeReferencer> functionTreeInteractor, DatatypeFactory datatypeFactory) throws Exception;
    //Executor
    public Object executeFunction(FunctionTreeInteractor<ExecutionReferencer> functionTreeInteractor, DatatypeFactory datatypeFactory) throws  Exception;

    public boolean hasFunctionDetails(FunctionIdentifier functionIdentifier);

    /**
     * get the Sub custom function engine
     */
    public FunctionEngine getEngine(int engineType);

    /**
     * Null means this engine does not hold the id. The factory then asks the next engine.
     */
    public FunctionDetail getFunctionDetailsById(Long functionId);

    public String getEngineName();

    public boolean isAvailableFunction(String fullName);

    public boolean isExecutionEnabled();

    //validate count, can Return null
    public FunctionEngine getEngine(FunctionTreeInteractor functionTreeInteractor, boolean validate) throws FunctionException;

}
