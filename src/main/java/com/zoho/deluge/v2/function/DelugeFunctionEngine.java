/*
 * Resolves calls to user-defined functions for validation: names are normalized by dropping a
 * leading "thisapp" qualifier, and lookups use caches that a subclass fills through loadFunction.
 * Matched calls are then checked against their DelugeFunctionDetails. The maps and the name list
 * are shared with subclasses, which are responsible for filling them.
 * validateFunctionAndGetReturnTypes expects the details for the call's identifier to be registered
 * already. Each validated function's id is recorded once in usedFunctionIds, which getUsedIds
 * exposes.
 */
package com.zoho.deluge.v2.function;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.datatype.DelugeDatatype;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.function.FunctionDetail;
import com.zoho.deluge.v2.core.engine.function.FunctionEngine;
import com.zoho.deluge.v2.core.engine.function.FunctionIdentifier;
import com.zoho.deluge.v2.core.engine.function.FunctionTreeInteractor;
import com.zoho.deluge.v2.core.engine.function.ParamDetails;
import com.zoho.deluge.v2.exceptions.messages.FunctionException;
import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.workengine.parser.grammar.ApplicationParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DelugeFunctionEngine implements FunctionEngine {
    private static final Logger LOGGER = Logger.getLogger(DelugeFunctionEngine.class.getName());

    /**
     * Handed to each argument check so that CONNECTION parameters can have their link names
     * validated.
     */
    private ConnectionInterface connectionInterface = null;

    /**
     * Keyed by package, name and argument count; getFunctionDetails and hasFunctionDetails read
     * only this map.
     */
    protected Map<FunctionIdentifier, FunctionDetail> functionIdentifierVsDetails = new HashMap();
    protected Map<Long, FunctionDetail> functionIdVsDetails = new HashMap();
    /**
     * Full names without the "thisapp." qualifier, e.g. "util.calc"; hasFullName and
     * isAvailableFunction match against this list.
     */
    protected List<String> function_names = new ArrayList();
    /**
     * Stays null until a subclass sets it, and until then hasPackageName answers false for every
     * name.
     */
    protected Set<String> package_names = null;
    /**
     * Ids of functions that passed validation, in first-use order and without repeats.
     */
    private List<Long> usedFunctionIds;

    private static final String THISAPP = "thisapp";
    private static final String THISAPP_DOT = "thisapp.";

    public DelugeFunctionEngine(ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;
        usedFunctionIds = new ArrayList();
    }

    @Override
    public FunctionIdentifier getFunctionIdentifier(String packageName, String name, int numberOfArgs) {
        // replaceFirst takes a regex, but startsWith has already matched at index 0, so only the
        // leading qualifier is removed: "thisapp.calc" becomes "calc".
        if (name.startsWith(THISAPP_DOT)) {
            name = name.replaceFirst(THISAPP_DOT, "");
        }
        // Only "thisapp" itself or a "thisapp." prefix is stripped, so "thisappx" is kept.
        // "thisapp.crm" becomes "crm", and a bare "thisapp" becomes empty and then null, meaning
        // no package.
        if (packageName != null && (packageName.equals(THISAPP) || packageName.startsWith(THISAPP_DOT))) {
            packageName = packageName.startsWith(THISAPP_DOT) ? packageName.replaceFirst(THISAPP_DOT, "") : packageName.replaceFirst(THISAPP, "");
            packageName = !packageName.isEmpty() ? packageName : null;
        }
        return new FunctionIdentifier(packageName, name, numberOfArgs);
    }

    @Override
    public boolean hasPackageName(String packageName) {
        // Same normalization as getFunctionIdentifier, so "thisapp.crm" is looked up as "crm" and
        // "thisapp" as null.
        if (packageName != null && (packageName.equals(THISAPP) || packageName.startsWith(THISAPP_DOT))) {
            packageName = packageName.startsWith(THISAPP_DOT) ? packageName.replaceFirst(THISAPP_DOT, "") : packageName.replaceFirst(THISAPP, "");
            packageName = !packageName.isEmpty() ? packageName : null;
        }
        return package_names != null ? package_names.contains(packageName) : false;
    }

    @Override
    public boolean hasFullName(String fullName) {

        String packageName = null;
        String functionName = null;

        // Example "thisapp.util.calc": the package first reads "thisapp.util"; after stripping,
        // the name is "util.calc" and the package is "util". For "thisapp.calc" the package
        // becomes null.
        if (fullName.contains(".")) {
            packageName = fullName.substring(0, fullName.lastIndexOf("."));

            if (fullName.startsWith(THISAPP_DOT)) {
                fullName = fullName.replaceFirst(THISAPP_DOT, "");

                packageName = fullName.contains(".") ? fullName.substring(0, fullName.lastIndexOf(".")) : null;
            }
        }
        // With no dot, lastIndexOf gives -1, so the whole string is the function name: "calc"
        // stays "calc".
        functionName = fullName.substring(fullName.lastIndexOf(".") + 1);

        if (function_names.contains(fullName)) {
            return true;
        } else {
            // On a cache miss the subclass gets one chance to load the function. The re-check
            // below relies on loadFunction adding the full name to function_names.
            loadFunction(packageName, functionName);
        }

        return function_names.contains(fullName);
    }

    /**
     * Receives a null package for an unqualified or "thisapp."-qualified top-level name.
     */
    public abstract void loadFunction(String packageName, String functionName);

    @Override
    public DelugeFunctionDetails getFunctionDetails(FunctionIdentifier functionIdentifier) {
        if (functionIdentifierVsDetails.containsKey(functionIdentifier)) {
            return (DelugeFunctionDetails) functionIdentifierVsDetails.get(functionIdentifier);
        } else {
            return null;
        }
    }

    @Override
    public String[] validateFunctionAndGetReturnTypes(FunctionTreeInteractor<DelugeReferencer> functionTreeInteractor, DatatypeFactory datatypeFactory) throws Exception {
        FunctionIdentifier functionIdentifier = functionTreeInteractor.getFunctionIdentifier();
        // Details come only from the registered map and nothing is loaded here, so the identifier
        // must be registered first, e.g. as confirmed by hasFunctionDetails.
        DelugeFunctionDetails functionDetails = getFunctionDetails(functionIdentifier);

        boolean isTask = functionTreeInteractor.isTask();

        // A call used as a value rather than as a task is rejected when the function's first
        // return type is VOID.
        if (!isTask && functionDetails.getReturnTypes()[0].equals("VOID")) {
            throw new FunctionException(FunctionException.CommonFunctionExceptionMessages.CANT_BE_ASSIGNED, new String[]{functionTreeInteractor.getFunctionFullName()}, functionTreeInteractor.getLine());
        }

        functionDetails.validate(functionTreeInteractor, datatypeFactory, connectionInterface);
        // Recorded only after validate returns without throwing; the contains check keeps each id
        // once.
        if (!usedFunctionIds.contains(functionDetails.getId())) {
            usedFunctionIds.add(functionDetails.getId());
        }
        return functionDetails.getReturnTypes();
    }

    @Override
    public boolean hasFunctionDetails(FunctionIdentifier functionIdentifier) {
        return functionIdentifierVsDetails.containsKey(functionIdentifier);
    }

    /**
     * Returns the live list, so later validations show up in it.
     */
    public List<Long> getUsedIds() {
        return usedFunctionIds;
    }

    @Override
    public boolean isAvailableFunction(String fullName) {
        String packageName = null;

        // Normalizes like hasFullName but never calls loadFunction, so it answers only from names
        // already cached.
        if (fullName.contains(".")) {
            packageName = fullName.substring(0, fullName.lastIndexOf("."));

            if (fullName.startsWith(THISAPP_DOT)) {
                fullName = fullName.replaceFirst(THISAPP_DOT, "");

                packageName = fullName.contains(".") ? fullName.substring(0, fullName.lastIndexOf(".")) : null;
            }
        }

        if (function_names.contains(fullName)) {
            return true;
        }
        return false;
    }

    /**
     * Inner class, so each instance belongs to an engine. Its identifier is built once from the
     * namespace, name and parameter count, and its single return type is wrapped in a one-element
     * array.
     */
    public class DelugeFunctionDetails implements FunctionDetail {

        private FunctionIdentifier functionIdentifier;
        private Long functionId;
        private String functionName;
        private String nameSpace;
        private DelugeFunctionParam[] params;
        private String[] returnType;
        private String scriptContent;
        private boolean isLibrary = false;

        public DelugeFunctionDetails(Long id, String functionName, String nameSpace, DelugeFunctionParam[] params, String returnType) {
            // A null params array counts as zero arguments.
            this.functionIdentifier = new FunctionIdentifier(nameSpace, functionName, params != null ? params.length : 0);
            this.functionId = id;
            this.functionName = functionName;
            this.nameSpace = nameSpace;
            this.params = params;
            this.returnType = new String[]{returnType};
        }

        @Override
        public FunctionIdentifier getFunctionIdenttifier() {
            return functionIdentifier;
        }

        @Override
        public String[] getReturnTypes() {
            return returnType;
        }

        @Override
        public ParamDetails[] getArgumentDetails() {
            return params;
        }

        @Override
        public void validate(String argTypes[]) {

        }

        public Long getId() {
            return functionId;
        }

        public void validate(FunctionTreeInteractor<DelugeReferencer> functionTreeInteractor, DatatypeFactory datatypeFactory, ConnectionInterface connectionInterface) throws Exception {
            List<List<String>> argTypes = functionTreeInteractor.getArgumentDatatypes();
            // params is indexed by argument position, so the call must carry no more arguments
            // than params holds. Only the first entry of each argument's type list is checked.
            for (int argIndex = 0; argIndex < argTypes.size(); argIndex++) {

                DelugeFunctionParam eachFunctionParam = params[argIndex];
                String paramType = eachFunctionParam.getParamType();

                String argtype = argTypes.get(argIndex).get(0);
                // For user-defined functions a NULL-typed argument is accepted without checks;
                // library functions still check it.
                if (!argtype.equalsIgnoreCase(DataTypes.DelugeType.NULL_TYPE.getTypeAsString()) || isLibrary) {

                    Class<? extends Object> fromClass = datatypeFactory.getClassfromName(argtype);
                    if (fromClass == null) {
                        LOGGER.log(Level.SEVERE, "----null argument has been used----");
                    }
                    DelugeDatatype<? extends Object> delugeDatatype = datatypeFactory.getDatetypeBasedOnName(paramType);

                    // The parameter's datatype must be able to cast from the argument's class. The
                    // reported position is one-based, so argIndex 0 appears as "1".
                    if (!delugeDatatype.hasTypecaster(fromClass)) {
                        throw new FunctionException(FunctionException.CommonFunctionExceptionMessages.ARGUMENT_TYPE_MISMATCHES, new String[]{isLibrary ? "library" : "user-defined", getFunctionIdenttifier().getFullName(), String.valueOf(argIndex + 1)}, functionTreeInteractor.getLine());
                    }

                    if ("CONNECTION".equals(delugeDatatype.getDatatypeName())) {
                        // a connection argument has to be given as a quoted literal link name
                        if (functionTreeInteractor.getArgument(argIndex).getType() != ApplicationParser.STRING) {
                            throw new FunctionException(FunctionException.CommonFunctionExceptionMessages.ARGUMENT_TYPE_MISMATCHES, new String[]{isLibrary ? "library" : "user-defined", getFunctionIdenttifier().getFullName(), String.valueOf(argIndex + 1)}, functionTreeInteractor.getLine());
                        }
                        // Every double quote is removed, so the literal "\"mylink\"" is checked as
                        // mylink.
                        String connectionLinkName = functionTreeInteractor.getArgument(argIndex).getText().replace("\"", "");
                        connectionInterface.validateConnectionLinkName(connectionLinkName);
                    }
                }
            }

        }

        @Override
        public String getFunctionMetaTemplate() {
            // Wraps the id in markers, e.g. id 42 gives "-|-42-|-".
            return "-|-" + functionId + "-|-";
        }

        @Override
        public Object execute(DatatypeFactory datatypeFactory, ExecutionReferencer executionReferencer, Object[] arguments) throws Exception {
            return null;
        }

        public String getScriptContent() {
            return scriptContent;
        }

        public void setScriptContent(String scriptContent) {
            this.scriptContent = scriptContent;
        }

        /**
         * Changes how NULL arguments are treated and the label used in mismatch messages.
         */
        public void setIsLibrary(boolean islibrary) {
            this.isLibrary = islibrary;
        }
    }
}
