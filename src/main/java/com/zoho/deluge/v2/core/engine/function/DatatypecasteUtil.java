/*
 * Prepares call arguments for a function: each argument is checked against the type names its
 * parameter declares and cast to the first of them that succeeds.
 */
package com.zoho.deluge.v2.core.engine.function;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.execute.EvalFunction;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.exceptions.messages.FunctionException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatatypecasteUtil {

    public static final Logger LOGGER = Logger.getLogger(EvalFunction.class.getName());

    /**
     * Walks args in order and returns a new list of the same size. An argument is kept as it is
     * when its Deluge type name equals a declared type, ignoring case, or when the parameter
     * accepts object; otherwise typecastValue converts it. Any cast failure becomes an
     * ARGUMENT_TYPE_MISMATCHES FunctionException naming the function and the argument index. Each
     * argument index must exist in the argument details, because that array access happens outside
     * the try.
     */
    public static List<Object> typecastFunctionDetailArguments(FunctionDetail functionDetail, List<Object> args, DatatypeFactory datatypeFactory, int lineNumber, boolean isApplied, ExecutionReferencer executionReferencer) throws Exception {
        // try base function typecast
        ParamDetails[] paramDetails = functionDetail.getArgumentDetails();
        List<Object> typecastedArgs = new TSArrayList();
        for (int argIndex = 0; argIndex < args.size(); argIndex++) {
            Object arg = args.get(argIndex);
            DataTypes.DelugeType argDatatype = DataTypes.DelugeType.getDataType(arg);
            List<String> paramDatatypes = paramDetails[argIndex].getType();
            boolean typecastNeeded = true;
            for (int i = 0; i < paramDatatypes.size(); i++) {
                if (argDatatype.getTypeAsString().equalsIgnoreCase(paramDatatypes.get(i)) || paramDatatypes.get(i).equalsIgnoreCase("object")) {
                    typecastedArgs.add(arg);
                    typecastNeeded = false;
                    break;
                }
            }
            if (typecastNeeded) {
                try {
                    typecastedArgs.add(typecastValue(arg, datatypeFactory, paramDatatypes, argIndex, lineNumber, executionReferencer));
                } catch (Exception e){
                    throw new FunctionException(FunctionException.CommonFunctionExceptionMessages.ARGUMENT_TYPE_MISMATCHES,
                            new String[]{"service-custom",functionDetail.getFunctionIdenttifier().getFullName(), String.valueOf(argIndex)},
                            lineNumber
                    );
                }
            }
        }
        return typecastedArgs;
    }

    /**
     * Tries each declared type in order and returns the first successful cast, ignoring failures
     * until the last type, whose exception is rethrown. With declared types BIGINT then DECIMAL, a
     * value that fails as BIGINT is tried as DECIMAL.
     */
    public static Object typecastValue(Object arg, DatatypeFactory datatypeFactory, List<String> paramDatatypes, int argIndex, int lineNumber, ExecutionReferencer executionReferencer) {
        for (int i = 0; i < paramDatatypes.size(); i++) {
            try {
                return executionReferencer.getExprEvaluator().typeCast(arg, DataTypes.DelugeType.fromStringType(paramDatatypes.get(i)));
            } catch (Exception ex) {
                if (i == paramDatatypes.size() - 1) {
                    throw ex;
                }

            }

        }
        // Reached only with an empty type list, since otherwise the loop either returns or throws;
        // null is then returned and becomes the argument.
        LOGGER.log(Level.SEVERE, "---should never enter here---");
        return null;
    }
}
