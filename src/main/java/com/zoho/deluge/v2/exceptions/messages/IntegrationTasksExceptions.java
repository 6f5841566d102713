/*
 * Checked function exception for integration-task errors. IntegrationTaskExceptionMessages
 * supplies codes 3001 to 3005 and their templates, and both constructors pass straight to
 * FunctionException, which formats the template and stores the code, link and line.
 */
package com.zoho.deluge.v2.exceptions.messages;

public class IntegrationTasksExceptions extends FunctionException{

    public enum IntegrationTaskExceptionMessages implements FunctionExceptionMessage{
        /**
         * Each constant takes its code from the int of the same name below, qualified so that it
         * doesn't refer to itself.
         */
        INVALID_MODULE_NAME(IntegrationTasksExceptions.INVALID_MODULE_NAME, "Invalid module name for the function %s at index %s", "https://help.example/deluge/help/"),
        UNSUPPORTED_FUNCTION(IntegrationTasksExceptions.UNSUPPORTED_FUNCTION,"%s is not supported for this function", "https://help.example/deluge/help/error-messages.html#Save_errors_for_functions"),
        UNSUPPORTED_FUNCTION_WITHOUT_CONNECTION(IntegrationTasksExceptions.UNSUPPORTED_FUNCTION_WITHOUT_CONNECTION,"%s is not allowed to be used without connection","https://help.example/deluge/help/error-messages.html#Save_errors_for_functions"),
        /**
         * The empty link here can be replaced by passing one to the four-argument constructor.
         */
        DEPRECATED_FUNCTION(IntegrationTasksExceptions.DEPRECATED_FUNCTION,"You cannot save this function because %s is deprecated and will stop working soon.", ""),
        /**
         * Passes a single argument through as the whole message.
         */
        DRE_EXCEPTION_HANDLING(IntegrationTasksExceptions.DRE_EXCEPTION_HANDLING, "%s", "")
        ;

        private int errorType;
        private String errorMessage;
        private String helpLink;

        private IntegrationTaskExceptionMessages(int errorType, String errorMessage, String helpLink) {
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
     * The codes don't follow enum order: UNSUPPORTED_FUNCTION_WITHOUT_CONNECTION is 3004 and
     * DEPRECATED_FUNCTION is 3003, so match on these values, not on ordinal position.
     */
    public static final int INVALID_MODULE_NAME = 3001;
    public static final int UNSUPPORTED_FUNCTION = 3002;
    public static final int UNSUPPORTED_FUNCTION_WITHOUT_CONNECTION = 3004;
    public static final int DEPRECATED_FUNCTION = 3003; 
    public static final int DRE_EXCEPTION_HANDLING = 3005;

    /**
     * Accepts any FunctionExceptionMessage, so the common 2001 to 2010 messages can also be raised
     * under this type.
     */
    public IntegrationTasksExceptions(FunctionExceptionMessage integrationErrMsg, String[] exceptionArgs, int lineNo) {
        super(integrationErrMsg, exceptionArgs, lineNo);
    }

    public IntegrationTasksExceptions(FunctionExceptionMessage integrationErrMsg, String[] exceptionArgs, String helpLink, int lineNo) {
        super(integrationErrMsg, exceptionArgs, helpLink, lineNo);
    }
}
