/*
 * Unchecked counterpart of FunctionException. It formats a FunctionExecutionExceptionMessage
 * template with the given arguments, keeps the code, link and line, and lets the line be changed
 * later through setLineNumber. Subclasses such as DataTypeException supply their own message
 * enums.
 */
package com.zoho.deluge.v2.exceptions.messages;

public class FunctionExecutionException extends RuntimeException {
    private int errorCode;
    private String exceptionMessage;
    private String helpLink;
    private int lineNo;

    public FunctionExecutionException(FunctionExecutionExceptionMessage functionErrorMsg, String[] exceptionArgs, int lineNo) {
        this.errorCode = functionErrorMsg.getErrorCode();
        this.exceptionMessage = String.format(functionErrorMsg.getErrorMessage(), (Object[]) exceptionArgs);
        this.helpLink = functionErrorMsg.getHelpLink();
        this.lineNo = lineNo;
    }

    /**
     * The link argument overrides the one on the message constant.
     */
    public FunctionExecutionException(FunctionExecutionExceptionMessage functionErrorMsg, String[] exceptionArgs, String helpLink, int lineNo) {
        this.errorCode = functionErrorMsg.getErrorCode();
        this.exceptionMessage = String.format(functionErrorMsg.getErrorMessage(), (Object[]) exceptionArgs);
        this.helpLink = helpLink;
        this.lineNo = lineNo;
    }

    /**
     * Returns the formatted text kept here, because the superclass is never given a message.
     */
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

    /**
     * The only way to change the line after construction; the other fields stay as they were
     * built.
     */
    public void setLineNumber(int lineNumber){
        this.lineNo = lineNumber;
    }

    public interface FunctionExecutionExceptionMessage{
        int getErrorCode();
        String getErrorMessage();
        String getHelpLink();
    }

}
