/*
 * Describes one built-in function: its package, name, accepted types per parameter, return types
 * and three usage flags, which BuiltinFuncitonEngine reads directly through package access. The
 * identifier is rebuilt on each call from these fields, and a variadic last parameter gives an
 * argument count of -1. validate maps each call argument to a parameter, letting extra arguments
 * reuse the last one. An argument is accepted when any of the parameter's types can be cast from
 * the argument's types.
 */
package com.zoho.deluge.v2.function.internal;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.function.FunctionDetail;
import com.zoho.deluge.v2.core.engine.function.FunctionIdentifier;
import com.zoho.deluge.v2.core.engine.function.ParamDetails;
import com.zoho.deluge.v2.exceptions.messages.FunctionException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class BuiltinFunctionDetail implements FunctionDetail {

    private static final Logger LOGGER = Logger.getLogger(BuiltinFunctionDetail.class.getName());
    String functionName;
    String packageName;
    String[] returnType;
    BuiltinFunctionParam[] argumentTypes;
    /**
     * Whether the function may be called in applied form; BuiltinFuncitonEngine checks this before
     * argument types.
     */
    boolean isApplied;
    /**
     * isTask allows use as a task and isNotTask allows use as a value; both may be true.
     */
    boolean isTask;
    boolean isNotTask;

    public BuiltinFunctionDetail(String packageName, String functionName, String[] returnType, BuiltinFunctionParam[] argumentTypes, boolean isApplied, boolean isTask, boolean isNotTask) {
        this.packageName = packageName;
        this.functionName = functionName;
        this.returnType = returnType;
        this.argumentTypes = argumentTypes;
        this.isApplied = isApplied;
        this.isTask = isTask;
        this.isNotTask = isNotTask;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setArgumentTypes(BuiltinFunctionParam[] argumentTypes) {
        this.argumentTypes = argumentTypes;
    }

    public boolean isApplied() {
        return isApplied;
    }

    public void setApplied(boolean isApplied) {
        this.isApplied = isApplied;
    }

    public boolean isTask() {
        return isTask;
    }

    public void setTask(boolean isTask) {
        this.isTask = isTask;
    }

    public boolean isNotTask() {
        return isNotTask;
    }

    public void setNotTask(boolean isNotTask) {
        this.isNotTask = isNotTask;
    }

    public void setReturnType(String[] returnType) {
        this.returnType = returnType;
    }

    @Override
    public FunctionIdentifier getFunctionIdenttifier() {
        // Built fresh on each call, so the setters change the identifier. Parameters (a, b) give
        // 2, or -1 when b is an array; null or no parameters give 0.
        return new FunctionIdentifier(packageName, functionName, argumentTypes != null && argumentTypes.length > 0 ? (argumentTypes[argumentTypes.length - 1].isArray() ? -1 : argumentTypes.length) : 0);
    }

    @Override
    public String[] getReturnTypes() {
        return returnType;
    }

    @Override
    public ParamDetails[] getArgumentDetails() {
        return argumentTypes;
    }

    @Override
    public void validate(String argTypes[]) {

    }

    public void validate(List<List<String>> argTypes, DatatypeFactory datatypeFactory, int lineNumber, boolean isApplied) throws Exception {

        for (int argIndex = 0; argIndex < argTypes.size(); argIndex++) {
            // Arguments past the parameter list reuse the last parameter: with 2 parameters,
            // argument indexes 0 to 3 map to 0, 1, 1, 1. A call with arguments needs at least one
            // parameter.
            int paramIndex = argIndex < argumentTypes.length ? argIndex : argumentTypes.length - 1;
            BuiltinFunctionParam builtinFunctionParam = argumentTypes[paramIndex];
            validateArgTypes(datatypeFactory, argTypes.get(argIndex), builtinFunctionParam.getType(), argIndex, lineNumber, isApplied);
        }

    }

    private void validateArgTypes(DatatypeFactory datatypeFactory, List<String> fromArgs, List<String> toArgs, int argIndex, int lineNumber, boolean isApplied) throws FunctionException {
        List<Class<? extends Object>> fromClasses = new ArrayList();
        // Each argument may carry several possible types, and all their classes are passed
        // together to the typecaster check.
        for (String fromArgType : fromArgs) {
            fromClasses.add(datatypeFactory.getClassfromName(fromArgType));
        }
        for (String toArgType : toArgs) {
            // The first target type that can be reached ends the check successfully.
            if (datatypeFactory.hasTypecasterFrom(fromClasses, datatypeFactory.getClassfromName(toArgType))) {
                return;
            }
        }
        // In applied form, a mismatch at index 0 gets its own message naming the argument's types.
        if (isApplied && argIndex == 0) {
            throw new FunctionException(FunctionException.CommonFunctionExceptionMessages.APPLIED_TYPE_MISMATCH, new String[]{getFunctionIdenttifier().getFullName(), FunctionsUtil.getDataTypeText(fromArgs.toString())}, lineNumber);
        }
        // The position is reported zero-based, and one lower in applied form: argIndex 2 reports
        // "2", or "1" when applied.
        throw new FunctionException(FunctionException.CommonFunctionExceptionMessages.ARGUMENT_TYPE_MISMATCHES, new String[]{"built-in", getFunctionIdenttifier().getFullName(), String.valueOf(isApplied ? argIndex - 1 : argIndex)}, lineNumber);
    }

    @Override
    public String getFunctionMetaTemplate() {
        // The identifier's full name, with no id marker, unlike user-defined functions.
        return getFunctionIdenttifier().getFullName();
    }

    @Override
    public Object execute(DatatypeFactory datatypeFactory, ExecutionReferencer executionReferencer, Object[] arguments) throws Exception {
        return null;
    }
}
