/*
 * Checked exception for webhook failures that copies its code, message and help link from one of
 * the CommonWebhookExceptionMessages constants when it is built. Callers pick a constant and, if
 * its template has %s placeholders, pass matching arguments. The formatted text is stored and
 * returned by getMessage, and the line number can be reset later through setLineNumber.
 */
package com.zoho.deluge.v2.core.engine.webhook.exception;

public class WebhookException extends Exception{
    private int errorCode;
    private String exceptionMessage;
    private String helpLink;
    private int lineNo;

    public enum CommonWebhookExceptionMessages implements WebhookExceptionMessage{
        WEBHOOK_DATATYPE_MISMATCHES(7001, "Datatype mismatches in %s for %s, found %s required %s.","https://help.example/deluge/help/"),
        WEBHOOK_URLENCODING_ERROR(7002, "Error while encoding query parameters", "https://help.example/deluge/help/"),
        DELUGE_HTTP_EXCEPTION(7003, "%s", "https://help.example/deluge/help/"),
        SERVICE_DOESNOT_EXIST(7004, "Provided service name does not exist.", "https://help.example/deluge/help/"),
        CONSTANT_MISMATCHES(7005, "Value of type %s should be directly provided for %s in %s.", "https://help.example/deluge/help/");
        ;

        private int errorType;
        private String errorMessage;
        private String helpLink;

        private CommonWebhookExceptionMessages(int errorType, String errorMessage, String helpLink) {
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
     * The constructors accept only the enum type, so another implementation of this interface
     * can't be passed to them directly.
     */
    public interface WebhookExceptionMessage{
        int getErrorCode();
        String getErrorMessage();
        String getHelpLink();
    }
    
    /**
     * Fills the template in order with String.format; for example, WEBHOOK_DATATYPE_MISMATCHES
     * needs four arguments. Fewer arguments than placeholders makes String.format throw, so this
     * exception is never built, and extra arguments are ignored.
     */
    public WebhookException(CommonWebhookExceptionMessages functionErrorMsg, String[] exceptionArgs, int lineNo) {
        this.errorCode = functionErrorMsg.getErrorCode();
        this.exceptionMessage = String.format(functionErrorMsg.getErrorMessage(), (Object[]) exceptionArgs);
        this.helpLink = functionErrorMsg.getHelpLink();
        this.lineNo = lineNo;
    }

    /**
     * Keeps the template unformatted, so it suits constants without placeholders such as 7002 and
     * 7004. Used with a %s template, the placeholder stays in the message as literal text.
     */
    public WebhookException(CommonWebhookExceptionMessages functionErrorMsg, int lineNo) {
        this.errorCode = functionErrorMsg.getErrorCode();
        this.exceptionMessage = functionErrorMsg.getErrorMessage();
        this.helpLink = functionErrorMsg.getHelpLink();
        this.lineNo = lineNo;
    }

    /**
     * Returns the stored text instead of Throwable's, because no message is passed to the
     * superclass constructor.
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

    public void setLineNumber(int lineNo) {
        this.lineNo = lineNo;
    }
}
