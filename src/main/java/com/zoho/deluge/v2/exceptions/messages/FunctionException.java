/*
 * Checked exception for function-call errors, built from a FunctionExceptionMessage. Each
 * constructor copies the code, formats the template with the given arguments through String.format
 * and records a line number. CommonFunctionExceptionMessages holds codes 2001 to 2010, and
 * subclasses such as IntegrationTasksExceptions bring their own enums through the same interface.
 * Unlike WebhookException and FunctionExecutionException it has no setter, so the line number is
 * fixed once the exception is built.
 */
package com.zoho.deluge.v2.exceptions.messages;

public class FunctionException extends Exception {
    private int errorCode;
    private String exceptionMessage;
    private String helpLink;
    private int lineNo;

    /**
     * The codes of the first six enum constants. Codes 2007–2010 have no int constant.
     */
    public static final int FUNCTION_NOT_EXISTS = 2001;
    public static final int ARGUMENT_COUNT_MISMATCHES = 2002;
    public static final int ARGUMENT_TYPE_MISMATCHES = 2003;
    public static final int IMPROPER_FUNCTION_USAGE = 2004;
    public static final int NEEDS_TOBE_ASSIGNED = 2005;
    public static final int CANT_BE_ASSIGNED = 2006;

    public enum CommonFunctionExceptionMessages implements FunctionExceptionMessage{
        /**
         * The int constants are qualified with the class name because, inside the enum, the bare
         * name would resolve to the enum constant being declared.
         */
        FUNCTION_NOT_EXISTS(FunctionException.FUNCTION_NOT_EXISTS, "Function %s does not exists", "https://help.example/deluge/help/"),
        ARGUMENT_COUNT_MISMATCHES(FunctionException.ARGUMENT_COUNT_MISMATCHES, "No. of arguments mismatch for the %s function '%s'", "https://help.example/deluge/help/"),
        ARGUMENT_TYPE_MISMATCHES(FunctionException.ARGUMENT_TYPE_MISMATCHES, "Argument type mismatches for the %s function '%s' at index %s", "https://help.example/deluge/help/"),
        IMPROPER_FUNCTION_USAGE(FunctionException.IMPROPER_FUNCTION_USAGE, "Improper %s function usage", "https://help.example/deluge/help/"),
        /**
         * These two point at a specific anchor on the help page instead of the generic help root.
         */
        NEEDS_TOBE_ASSIGNED(FunctionException.NEEDS_TOBE_ASSIGNED,"%s function needs to be assigned to a variable","https://help.example/deluge/help/error-messages.html#Save_errors_for_functions"),
        CANT_BE_ASSIGNED(FunctionException.CANT_BE_ASSIGNED,"%s function cant be assigned to variable or used in expression","https://help.example/deluge/help/error-messages.html#Save_errors_for_functions"),
        APPLIED_TYPE_MISMATCH(2007,"The function %s cannot be used on the variable of datatypes %s","https://help.example/deluge/help/"),
        PASS_VALUE_DIRECTLY(2008, "Expression is not supported for simple/detailed response argument. Please provide literal as 'true' or 'false' for function %s at argument %s", "https://help.example/deluge/help/"),
        PARAMETER_TYPE_MISMATCHES(2009, "%s datatype mismatches for %s, found %s required %s.","https://help.example/deluge/help/"),
        /**
         * A single %s, so the one argument becomes the whole message; for example, {"timeout"}
         * gives "timeout".
         */
        UNKNOWN_EXCEPTION(2010, "%s","https://help.example/deluge/help/"),
        ;

        private int errorType;
        private String errorMessage;
        private String helpLink;

        private CommonFunctionExceptionMessages(int errorType, String errorMessage, String helpLink) {
            this.errorType = errorType;
            this.errorMessage = errorMessage;
            this.helpLink = helpLink;
        }

        @Override
        public int getErrorCode() {
            return this.errorType;
        }

        @Override
        public String getErrorMessage() {
            return this.errorMessage;
        }

        @Override
        public String getHelpLink() {
            return this.helpLink;
        }
    }

    /**
     * The constructors take this interface instead of the enum, so any message enum that
     * implements it, including those of subclasses, can be passed.
     */
    public interface FunctionExceptionMessage{
        int getErrorCode();
        String getErrorMessage();
        String getHelpLink();
    }
    
    /**
     * Example: ARGUMENT_TYPE_MISMATCHES with {"list", "get", "2"} gives "Argument type mismatches
     * for the list function 'get' at index 2". Too few arguments makes String.format throw before
     * this object exists.
     */
    public FunctionException(FunctionExceptionMessage functionErrorMsg, String[] exceptionArgs, int lineNo) {
        this.errorCode = functionErrorMsg.getErrorCode();
        this.exceptionMessage = String.format(functionErrorMsg.getErrorMessage(), (Object[]) exceptionArgs);
        this.helpLink = functionErrorMsg.getHelpLink();
        this.lineNo = lineNo;
    }

    /**
     * Same as the constructor above, except that the given link replaces the message's own.
     */
    public FunctionException(FunctionExceptionMessage functionErrorMsg, String[] exceptionArgs, String helpLink, int lineNo) {
        this.errorCode = functionErrorMsg.getErrorCode();
        this.exceptionMessage = String.format(functionErrorMsg.getErrorMessage(), (Object[]) exceptionArgs);
        this.helpLink = helpLink;
        this.lineNo = lineNo;
    }

    @Override
    public String getMessage() {
        return this.exceptionMessage;
    }

    public String getHelpLink() {
        return this.helpLink;
    }

    public int getErrorCode(){
        return this.errorCode;
    }

    public int getLineNumber() {
        return this.lineNo;
    }
}
