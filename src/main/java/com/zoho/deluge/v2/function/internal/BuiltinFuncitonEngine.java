/*
 * Serves built-in functions from one static registry shared by every instance. The static
 * initializer runs BuiltinFunctionMeta.loadBuiltinMeta once at class load, and loadFunctionDetail
 * is the only code here that writes the three maps. Lookups lower-case package and function names.
 * Validation takes the registered BuiltinFunctionDetail for a call, checks how the call is used
 * against that detail's flags, checks its argument types and returns its return types.
 * isExecutionEnabled answers false.
 */
package com.zoho.deluge.v2.function.internal;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.function.FunctionDetail;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.v2.core.engine.function.FunctionIdentifier;
import com.zoho.deluge.v2.core.engine.function.FunctionTreeInteractor;
import com.zoho.deluge.v2.exceptions.messages.FunctionException;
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

public class BuiltinFuncitonEngine implements FunctionEngine {
    private static final Logger LOGGER = Logger.getLogger(BuiltinFuncitonEngine.class.getName());
    /**
     * Keyed by identifiers built as in getFunctionIdentifier, so registered identifiers must use
     * lower-case names to be found.
     */
    private static final Map<FunctionIdentifier, FunctionDetail> BUILTIN_FUNCTION_MAPPING = new HashMap();
    /**
     * Full names as registered, compared with the lower-cased name in hasFullName.
     */
    private static final Set<String> BUILTIN_FUNCTION_NAMES = new HashSet();

    /**
     * Maps each lower-cased package name to the identifiers registered in it; functions without a
     * package are not listed.
     */
    private static final Map<String, List<FunctionIdentifier>> PACKAGE_NAMES_VS_IDENTIFIER = new HashMap();

    static {
        BuiltinFunctionMeta.loadBuiltinMeta();
    }

    @Override
    public boolean hasPackageName(String packageName) {
        // A null package is never a built-in package.
        return packageName == null ? false : PACKAGE_NAMES_VS_IDENTIFIER.containsKey(packageName.toLowerCase());
    }

    @Override
    public boolean hasFullName(String fullName) {
        return BUILTIN_FUNCTION_NAMES.contains(fullName.toLowerCase());
    }

    @Override
    public FunctionDetail getFunctionDetails(FunctionIdentifier functionIdentifier) {
        return BUILTIN_FUNCTION_MAPPING.get(functionIdentifier);
    }

    public String[] validateFunction(FunctionTreeInteractor<DelugeReferencer> functionTreeInteractor, DatatypeFactory datatypeFactory) throws Exception {
        // The cast assumes the identifier is registered here; there is no other lookup.
        BuiltinFunctionDetail builtinFunctionDetail = (BuiltinFunctionDetail) getFunctionDetails(functionTreeInteractor.getFunctionIdentifier());
        // Order matters: the applied-form check runs first, then the two usage checks. A call used
        // as a task to a function whose isTask is false fails with NEEDS_TOBE_ASSIGNED. A call
        // used as a value to a function whose isNotTask is false fails with CANT_BE_ASSIGNED.
        if (!builtinFunctionDetail.isApplied && functionTreeInteractor.isAppliedFunction()) {
            throw new FunctionException(FunctionException.CommonFunctionExceptionMessages.IMPROPER_FUNCTION_USAGE, new String[]{functionTreeInteractor.getFunctionFullName()}, functionTreeInteractor.getLine());
        } else if (functionTreeInteractor.isTask() && !builtinFunctionDetail.isTask) {
            throw new FunctionException(FunctionException.CommonFunctionExceptionMessages.NEEDS_TOBE_ASSIGNED, new String[]{functionTreeInteractor.getFunctionFullName()}, functionTreeInteractor.getLine());
        } else if (!functionTreeInteractor.isTask() && !builtinFunctionDetail.isNotTask) {
            throw new FunctionException(FunctionException.CommonFunctionExceptionMessages.CANT_BE_ASSIGNED, new String[]{functionTreeInteractor.getFunctionFullName()}, functionTreeInteractor.getLine());
        } else {
            // Reached only when all three usage checks pass; argument mismatches throw from
            // validate.
            builtinFunctionDetail.validate(functionTreeInteractor.getArgumentDatatypes(), datatypeFactory, functionTreeInteractor.getLine(), functionTreeInteractor.isAppliedFunction());
            return builtinFunctionDetail.getReturnTypes();
        }
    }

    @Override
    public boolean hasFunctionDetails(FunctionIdentifier functionIdentifier) {
        return BUILTIN_FUNCTION_MAPPING.containsKey(functionIdentifier);
    }

    public static void loadFunctionDetail(FunctionDetail functionDetail) {
        // Logs every registration at SEVERE level.
        LOGGER.log(Level.SEVERE, "::::---------functionDetail--------------:: {0}", functionDetail);
        FunctionIdentifier functionIdentifier = functionDetail.getFunctionIdenttifier();

        // A duplicate identifier is logged, and the detail registered first is kept unchanged.
        if (BUILTIN_FUNCTION_MAPPING.containsKey(functionIdentifier)) {
            LOGGER.log(Level.SEVERE, "::::DUPLICATE FUNCITON IDENTIFIER:: {0}", functionIdentifier.toString());
        } else {
            BUILTIN_FUNCTION_NAMES.add(functionIdentifier.getFullName());
            BUILTIN_FUNCTION_MAPPING.put(functionIdentifier, functionDetail);
            if (functionIdentifier.getPackageName() != null) {
                // putIfAbsent creates the list for a package's first function; later functions
                // append to it.
                PACKAGE_NAMES_VS_IDENTIFIER.putIfAbsent(functionIdentifier.getPackageName().toLowerCase(), new ArrayList());
                PACKAGE_NAMES_VS_IDENTIFIER.get(functionIdentifier.getPackageName().toLowerCase()).add(functionIdentifier);
            }
        }
    }

    @Override
    public String[] validateFunctionAndGetReturnTypes(FunctionTreeInteractor<DelugeReferencer> functionTreeInteractor, DatatypeFactory datatypeFactory) throws Exception {
        return validateFunction(functionTreeInteractor, datatypeFactory);

    }

    @Override
    public Object executeFunction(FunctionTreeInteractor<ExecutionReferencer> functionTreeInteractor, DatatypeFactory datatypeFactory) throws Exception {
        return null;
    }

    @Override
    public FunctionIdentifier getFunctionIdentifier(String packageName, String name, int numberOfArgs) {
        // Lower-casing both parts makes lookups case-insensitive: ("Text","Upper",1) becomes
        // ("text","upper",1), and a null package stays null.
        return new FunctionIdentifier(packageName != null ? packageName.toLowerCase() : packageName, name.toLowerCase(), numberOfArgs);
    }

    @Override
    public FunctionEngine getEngine(final int engineType) {
        // Answers only for the built-in engine type; any other type gets null.
        if (engineType == FunctionEngineConstants.BUILTIN_ENGINETYPE) {
            return this;
        }
        return null;
    }

    @Override
    public FunctionDetail getFunctionDetailsById(Long id) {
        return null;
    }

    @Override
    public String getEngineName() {
        return "built-in";
    }

    @Override
    public boolean isExecutionEnabled() {
        return false;
    }

    @Override
    public boolean isAvailableFunction(String fullName) {
        // Always false here; hasFullName is the method that consults the registry.
        return false;
    }

    @Override
    public FunctionEngine getEngine(FunctionTreeInteractor functionTreeInteractor, boolean validate) {
        // Returns itself regardless of the call or the validate flag.
        return this;
    }
}
