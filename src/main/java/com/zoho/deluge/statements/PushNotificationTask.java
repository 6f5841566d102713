/*
 * Sends a push notification through the configured "zoho.pushNotification" service function.
 * execute builds a log-details map and a three-element argument list of comma-joined recipients,
 * message text and view expression, then passes them with the reference's client, datatype factory
 * and connection interfaces. A service ExecutionException is filed against the statement, after
 * which super.execute runs.
 */
package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.services.config.Function;
import com.zoho.workengine.services.config.ServicesConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.tree.CommonTree;

public class PushNotificationTask extends Task {

    public PushNotificationTask(CommonTree statementTree) {
        super(statementTree);
    }

    @Override
    public void execute() {
        Function function = ServicesConfig.getFunction("zoho.pushNotification"); //No I18N
        Map logDetailsMap = new HashMap();
        // The scope ID is logged under "zuid", and the application ID is added only when a runtime
        // application exists.
        logDetailsMap.put("zuid", getReference().getSystemProperties().getScopeID());
        if (getReference().getRunTimeApp() != null) {
            logDetailsMap.put("appId", getReference().getRunTimeApp().getAppID());
        }
        logDetailsMap.put("Action", "Deluge Script");
        List<Object> argList = new ArrayList<>();

        CommonTree toExprTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO);
        String toValue = "";
        // Each TO child is evaluated as a string and joined with commas placed only between
        // values, so "a" and "b" give "a,b"; a null result is appended as the text "null".
        for (int toInd = 0; toInd < toExprTree.getChildCount(); toInd++) {
            toValue = toValue.isEmpty()? toValue : toValue+",";
            toValue += (String) evalExpression((CommonTree) toExprTree.getChild(toInd), DataTypes.DelugeType.STRING);
        }
        // The explicit indexes 0, 1 and 2 fix the argument order as recipients, message, view.
        argList.add(0, toValue);

        CommonTree messageExprTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE);
        // Unlike the mail statement, the message here is the MESSAGE node's first child.
        String message = (String) evalExpression((CommonTree) messageExprTree.getChild(0), DataTypes.DelugeType.STRING);
        argList.add(1, message);

        CommonTree viewExprTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.PUSH_VIEW);
        String viewExpr = (String) evalExpression((CommonTree) viewExprTree.getChild(0), DataTypes.DelugeType.STRING);
        argList.add(2, viewExpr);

        try {
            function.execute(argList, logDetailsMap, getReference().getClientInterface(), getReference().getDatatypeFactory(), getReference().getConnectionInterface());
        } catch (ExecutionException ex) {
            // A service error without a line takes the statement's line, as in MailTask.
            if (ex.getLine() == -1) {
                ex.setLine(statementTree.getLine());
            }
            fileError(ex);
        }
        super.execute();
    }

}
