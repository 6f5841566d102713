/*
 * Sends an SMS for a Deluge statement. execute first counts the send and checks the SMS limit,
 * then builds a comma-joined recipient string and the message text. With a CONNECTION clause it
 * looks up the connector's service name, and only "clickatell" is handled, sending directly with
 * that connection's authentication map. Without a connection the "zoho.sms.send" service function
 * gets the argument list and log map. Provider and lookup failures are filed at the connection's
 * line, and service errors at the statement's line.
 */
package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.error.ErrorUtil;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.limitation.LimitationConstants;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.services.config.Function;
import com.zoho.workengine.services.config.ServicesConfig;
import com.zoho.workengine.services.integration.ClickatellSMS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;

public class SMSTask extends Task {

    private static final Logger LOGGER = Logger.getLogger(SMSTask.class.getName());

    public SMSTask(CommonTree statementTree) {
        super(statementTree);
    }

    @Override
    public void execute() {
        // The count and limit check run before any recipient or connection is evaluated, so
        // attempts that fail later still count toward TASK_EXEC_LIMIT_SMS.
        getReference().getResultant().sendSMSIncremental();
        ErrorUtil.throwLimitError(getReference(), LimitationConstants.TASK_EXEC_LIMIT_SMS, 1, "sendSMSTask", statementTree); //No I18N

        Map logDetailsMap = new HashMap();
        logDetailsMap.put("zuid", getReference().getSystemProperties().getScopeID());
        if (getReference().getRunTimeApp() != null) {
            logDetailsMap.put("appId", getReference().getRunTimeApp().getAppID());
        }
        logDetailsMap.put("Action", "Deluge Script");

        List<Object> argList = new ArrayList<>();

        CommonTree toExprTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO);
        String toValue = "";
        // Same join as push notifications: "a" and "b" give "a,b", and a null result is appended
        // as the text "null".
        for (int toInd = 0; toInd < toExprTree.getChildCount(); toInd++) {
            toValue = toValue.isEmpty()? toValue : toValue+",";
            toValue += (String) evalExpression((CommonTree) toExprTree.getChild(toInd), DataTypes.DelugeType.STRING);
        }
        argList.add(0, toValue);

        CommonTree messageExprTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE);
        String message = (String) evalExpression((CommonTree) messageExprTree.getChild(0), DataTypes.DelugeType.STRING);
        argList.add(1, message);
        CommonTree connectionTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.CONNECTION);

        if (connectionTree != null) {
            // Double quotes are stripped from the token, so a connection written as "mysms" is
            // looked up as mysms.
            String connectionLinkName = connectionTree.getChild(0).getText().replace("\"", ""); //No I18N
            try {
                String serviceName = getReference().getConnectionInterface().getConnectorLinkName(connectionLinkName);
                // A null service name is no supported connection.
                switch (serviceName != null ? serviceName : "") {
                    case "clickatell":
                        // Authentication is requested for the Clickatell messages endpoint with
                        // POST, and the map is handed to ClickatellSMS along with the joined
                        // recipients and message.
                        Map<String, Object> authMap = getReference().getConnectionInterface().getAuthenticationMap("https://platform.clickatell.com/messages", null, connectionLinkName, "POST", true, false); //No I18N
                        ClickatellSMS smsObject = new ClickatellSMS((HashMap) authMap, toValue, message);
                        smsObject.sendSMS();
                        // A provider error message is reported as error 102 at the connection's
                        // line.
                        if (smsObject.getErrorMsg() != null) {
                            ErrorConstants.fileError(102, "internalExcep", "internalExcep", new String[]{smsObject.getErrorMsg()}, connectionTree.getLine()); //No I18N
                        }
                        break;
                    default:
                        // A service name other than "clickatell", including a null name mapped to
                        // empty text, is reported as error 103.
                        ErrorConstants.fileError(103, "UnSupportedSMSConnection", "UnSupportedSMSConnection", null, connectionTree.getLine()); //No I18N
                }
            } catch (ExecutionException e) {
                // ExecutionExceptions pass through unchanged so they are not rewrapped as error
                // 102 by the generic handler below.
                throw e;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
                // Any other failure (an unknown connection, a provider error) is filed at the
                // connection's line.
                ErrorConstants.fileError(102, "internalExcep", "internalExcep", new String[]{e.getMessage()}, connectionTree.getLine()); //No I18N
            }
        } else {
            // The argument list and log-details map are used only on this branch; the connection
            // branch ignores them.
            Function function = ServicesConfig.getFunction("zoho.sms.send"); //No I18N
            try {
                function.execute(argList, logDetailsMap, getReference().getClientInterface(), getReference().getDatatypeFactory(), getReference().getConnectionInterface());
            } catch (ExecutionException ex) {
                // A service error without a line takes the statement's line, as in MailTask.
                if (ex.getLine() == -1) {
                    ex.setLine(statementTree.getLine());
                }
                fileError(ex);
            }
        }
        super.execute();
    }

}
