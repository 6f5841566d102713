/*
 * Unchecked data-type error that pairs four codes, 4001 to 4004, with message templates.
 * Construction is handed to FunctionExecutionException, which formats the template and stores the
 * code, link and line.
 */
package com.zoho.deluge.v2.exceptions.messages;

public class DataTypeException extends FunctionExecutionException{

    public enum DataTypeExceptionMessages implements FunctionExecutionExceptionMessage{
        /**
         * Every link here is empty, so a caller who wants one uses the four-argument constructor.
         * The codes refer to constants declared below, which is allowed because they are
         * compile-time constants.
         */
        INVALID_JSON_FORMAT(INVALID_JSON_FORMAT_EXCEPTION, "Invalid JSON Format String", ""),
        INVALID_CAST_DATATYPE(INVALID_CAST_DATATYPE_EXCEPTION, "%s can not be cast to %s", ""),
        /**
         * The doubled backslashes make the message show the escapes literally, as \t and \n, not
         * as a tab and a newline.
         */
        INVALID_ESCAPE_SEQUENSE(INVALID_ESCAPE_SEQUENSE_EXCEPTION, "Invalid escape sequence used in string. Supported formates are \\t \\n \\\" \\' \\\\ and unicode characters.", ""),
        INVALID_UNICODE_CHARACTER(INVALID_UNICODE_CHARACTER_EXCEPTION, "Invalid unicode format used in string.", "")
        ;

        private int errorType;
        private String errorMessage;
        private String helpLink;

        private DataTypeExceptionMessages(int errorType, String errorMessage, String helpLink) {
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

    public static final int INVALID_JSON_FORMAT_EXCEPTION = 4001;
    public static final int INVALID_CAST_DATATYPE_EXCEPTION = 4002;
    public static final int INVALID_ESCAPE_SEQUENSE_EXCEPTION = 4003;
    public static final int INVALID_UNICODE_CHARACTER_EXCEPTION = 4004;
    
    
    public DataTypeException(FunctionExecutionExceptionMessage datatypeErrMsg, String[] exceptionArgs, int lineNo) {
        super(datatypeErrMsg, exceptionArgs, lineNo);
    }

    /**
     * The given link replaces the enum's empty one, and the message is still formatted from
     * exceptionArgs.
     */
    public DataTypeException(FunctionExecutionExceptionMessage datatypeErrMsg, String[] exceptionArgs, String helpLink, int lineNo) {
        super(datatypeErrMsg, exceptionArgs, helpLink, lineNo);
    }
}
