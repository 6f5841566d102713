/*
 * Checks, renders and inspects a send-mail statement tree. Its children are typed FROM, TO, CC,
 * BCC, REPLY_TO, LANGUAGE, MESSAGE (which holds SUBJECT and MAIL_CONTENT_TYPE) and ATTACHMENTS.
 * validate runs the rule checks in validateMailTask, which throws a PopulateException with a
 * message key on the first broken rule and, when all pass, records the constant TO, CC and BCC
 * addresses through getMailList. analyze feeds the same address, attachment, body and subject
 * expressions to analyzeExpression and returns a MailTask. getSyntax and getJSON read the same
 * children into a placeholder map or a JSON object, both using getMailExpression for comma-joined
 * address lists and getAttachmentString for attachments. The fetch-field branches in
 * validateAttachments and getAttachmentString rewrite attachment subtrees in place, so anything
 * reading the tree afterwards sees the rewritten shape.
 */
package com.zoho.deluge.validate.statements;

import com.adventnet.workengine.util.WorkEngineUtil;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.MailTask;
import com.zoho.deluge.syntax.DelugeSyntaxes;
import com.zoho.deluge.tree.BasicCommonTree;
import com.zoho.deluge.util.RestrictionUtil;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.external.ClientInterface;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.SymbolTable;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles statements of type SENDMAIL, as getType reports; the referencer and tree are passed
 * straight to the base class.
 */
public class MailStatementValidator extends StatementValidatorImpl
{

    public MailStatementValidator(DelugeReferencer referencer, CommonTree statementTree)
    {
        super(referencer, statementTree);
    }

    @Override
    public VariableDataType validate(CommonTree statementTree) throws Exception
    {
        // All checks happen in validateMailTask; a mail statement yields no value, so null is
        // returned as its type.
        validateMailTask(statementTree);
        return null;
    }

    @Override
    public DelugeStatement analyze(CommonTree statementTree)
    {
        // The MailTask is built from the whole tree before the walk; the rest of the method only
        // passes sub-expressions to analyzeExpression.
        MailTask mailTask = new MailTask(statementTree);
        // From
        CommonTree fromExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.FROM);
        // FROM and TO are read without a null check, so this expects a tree that already has both;
        // validateMailTask rejects trees that lack either.
        analyzeExpression((CommonTree) fromExpression.getChild(0));
        // To
        CommonTree toExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO);
        // Every child of TO is one address expression; REPLY_TO, CC and BCC below have the same
        // shape but are optional.
        for (int i = 0; i < toExpression.getChildCount(); i++)
        {
            analyzeExpression((CommonTree) toExpression.getChild(i));
        }
        // ReplyTo
        CommonTree replyExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.REPLY_TO);
        if (replyExpression != null)
        {
            for (int i = 0; i < replyExpression.getChildCount(); i++)
            {
                analyzeExpression((CommonTree) replyExpression.getChild(i));
            }
        }

        // Cc
        CommonTree ccExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.CC);
        if (ccExpression != null)
        {
            for (int i = 0; i < ccExpression.getChildCount(); i++)
            {
                analyzeExpression((CommonTree) ccExpression.getChild(i));
            }
        }
        // Bcc
        CommonTree bccExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.BCC);
        if (bccExpression != null)
        {
            for (int i = 0; i < bccExpression.getChildCount(); i++)
            {
                analyzeExpression((CommonTree) bccExpression.getChild(i));
            }
        }
        //attachments
        CommonTree attachmentsExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.ATTACHMENTS);
        if (attachmentsExpression != null)
        {
            for (int i = 0; i < attachmentsExpression.getChildCount(); i++)
            {
                // Only FILE_ATTACHMENT children are analyzed, each through its first child.
                if (attachmentsExpression.getChild(i).getType() == ApplicationParser.FILE_ATTACHMENT) {
                    analyzeExpression((CommonTree) attachmentsExpression.getChild(i).getChild(0));
                }
            }
        }
        // Message and subject
        CommonTree messageExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE);
        if (messageExpression != null)
        {
            // Child 1 of MESSAGE is taken as the body expression, while the subject is found by
            // node type rather than by position.
            analyzeExpression((CommonTree) messageExpression.getChild(1));

            CommonTree subjectExpression = (CommonTree) messageExpression.getFirstChildWithType(ApplicationParser.SUBJECT);
            if (subjectExpression != null)
            {
                analyzeExpression((CommonTree) subjectExpression.getChild(0));
            }
        }
        return mailTask;
    }

    @Override
    public int getType()
    {
        return ApplicationParser.SENDMAIL;
    }

    @Override
    public String getSyntax(CommonTree statementTree, String tabSpace)
    {

        CommonTree fromExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.FROM);
        // The map starts from getStatementDetContainer for the indent and collects placeholder
        // keys that go with the send-mail template to getSyntaxDef; optional parts such as CC,
        // BCC, reply-to, language, content type and attachments are only put when their node
        // exists.
        HashMap<String, Object> mailMap = getStatementDetContainer(tabSpace);
        String fromValue = getExpressionGenerator().getExpressionString((CommonTree) fromExpression.getChild(0));
        mailMap.put("<FROMVALUE>", fromValue);
        CommonTree toExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO);
        String toValue = getMailExpression(toExpression);
        mailMap.put("<TOVALUE>", toValue);
        CommonTree ccExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.CC);
        if (ccExpression != null)
        {
            String ccValue = getMailExpression(ccExpression);
            mailMap.put("<CCVALUE>", ccValue);
        }
        CommonTree bccExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.BCC);
        if (bccExpression != null)
        {
            String bccValue = getMailExpression(bccExpression);
            mailMap.put("<BCCVALUE>", bccValue);
        }
        CommonTree replytoExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.REPLY_TO);
        if (replytoExpression != null)
        {
            String replytoValue = getMailExpression(replytoExpression);
            mailMap.put("<REPLYTOVALUE>", replytoValue);
        }

        CommonTree messsageExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE);
        // MESSAGE and its SUBJECT are read without null checks here; validateMailTask throws
        // missingMsgInMail or missingSubInMail for trees lacking them.
        String msgValue = getExpressionGenerator().getExpressionString((CommonTree) messsageExpression.getChild(1));
        mailMap.put("<MESSAGEVALUE>", msgValue);
        
        CommonTree subjectExpression = (CommonTree) messsageExpression.getFirstChildWithType(ApplicationParser.SUBJECT);
        String subjectValue = getExpressionGenerator().getExpressionString((CommonTree) subjectExpression.getChild(0));
        mailMap.put("<SUBJECTVALUE>", subjectValue);

        CommonTree languageTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.LANGUAGE);
        if (languageTree != null)
        {
            mailMap.put("<LANGUAGEVALUE>", languageTree.getChild(0).getText());
        }
        CommonTree contentTypeTree = (CommonTree) messsageExpression.getFirstChildWithType(ApplicationParser.MAIL_CONTENT_TYPE);
        if (contentTypeTree != null)
        {
            // Content type is the first child, plus the second child's text when it is present and
            // is not the TRIM node. The trim value is stored separately.
            String contentType = contentTypeTree.getChild(0).getText();
            // Example: children html and a non-TRIM token x give the value html x, while html
            // followed directly by a TRIM node gives just html.
            if (contentTypeTree.getChild(1) != null && contentTypeTree.getChild(1).getType() != ApplicationParser.TRIM)
            {
                contentType = contentType + " " + contentTypeTree.getChild(1).getText();
            }
            mailMap.put("<CONTYPEVALUE>", contentType);
            CommonTree trimTagTree = (CommonTree) contentTypeTree.getFirstChildWithType(ApplicationParser.TRIM);
            if (trimTagTree != null)
            {
                mailMap.put("<TRIMVALUE>", trimTagTree.getChild(0).getText());
            }
        }

        CommonTree attachmentTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.ATTACHMENTS);
        if (attachmentTree != null)
        {
            String attachString = getAttachmentString(attachmentTree);
            mailMap.put("<ATTACHMENTVALUE>", attachString);
        }

        // The filled map is turned into the statement text by the template's send-mail syntax
        // definition.
        return getTemplate().getSyntaxDef(getTemplate().getSendMailSyntax(), mailMap);
    }

    private void validateMailTask(CommonTree mailtasktree) throws Exception
    {
        // The service name is only looked up when an external client is present; otherwise it
        // stays null, and the later service-name comparison cannot match.
        String serviceName = getExternal() != null ? getReferencer().getExternal().getSystemProperties().getCurrentServiceName() : null;
        SymbolTable symTable = getSymbolTable();
        ClientInterface clientInterface = getExternal();
        // isAdminFrom starts as whether the sender is the admin or login user field, and is then
        // widened step by step: by a nested admin field, a verified address, or the
        // IgnoreFromAddrValidation user prop or migration mode. CC and BCC are refused unless it
        // ends up true.
        boolean isAdminFrom, hasuserprops = false;
        isAdminFrom = false;
        CommonTree fromExpression = null;
        fromExpression = (CommonTree) mailtasktree.getFirstChildWithType(ApplicationParser.FROM);
        if (fromExpression == null)
        {
            // FROM is required, and every later sender check reads its first child.
            throw new PopulateException("missingFromInMail", mailtasktree.getLine());
        }

        // A single stack is shared by every expression validation in this statement, in the order
        // they appear below.
        Stack<VariableDataType> stack = new Stack<VariableDataType>();

        // The system field text is compared with upper-cased names, so only an exact upper-case
        // match such as SYSTEM.ADMINUSERID or SYSTEM.LOGINUSERID counts.
        if (fromExpression.getChild(0).getType() == ApplicationParser.SYSTEMFIELD && (fromExpression.getChild(0).getChild(0).getText().equals("System.adminuserid".toUpperCase()) || fromExpression.getChild(0).getChild(0).getText().equals("System.loginuserid".toUpperCase())))
        {
            isAdminFrom = true;
        }
        String fromtext = fromExpression.getChild(0).getText();
        if (fromExpression != null)
        {
            if (fromtext.contains("<") != fromtext.contains(">") || fromtext.indexOf("<") != fromtext.lastIndexOf("<") || fromtext.indexOf(">") != fromtext.lastIndexOf(">") || fromtext.indexOf("<") > fromtext.indexOf(">"))
            {
                throw new PopulateException("invalidEmailAddFormat", fromExpression.getLine());
            }
            // Exactly one sender expression is allowed under FROM.
            if (fromExpression.getChildCount() != 1)
            {
                throw new PopulateException("fromAddressisInValid", mailtasktree.getLine());
            }

            // validateAddress accepts only the admin or login system fields, or an expression
            // whose validated type is STRING.
            if (!validateAddress(fromExpression))
            {
                throw new PopulateException("invalidEmailAddFormat", mailtasktree.getLine());
            }
        }
        if (!isAdminFrom)
        {
            // Catches the admin or login field nested deeper in the sender, for example inside a
            // concatenation, which the top-level check above does not see.
            isAdminFrom = hasAdminUserField(fromExpression);
        }
        // For one particular service name, matched ignoring case, the admin user id as the direct
        // sender is refused even though it counts as admin; the login user id still passes.
        if (isAdminFrom && ("ZohoChat".equalsIgnoreCase(serviceName)) && fromExpression.getChild(0).getChild(0).getText().equals("System.adminuserid".toUpperCase())){
            throw new PopulateException("fromAddressisInValid", mailtasktree.getLine());
        }
        if (!isAdminFrom)
        {
            String fromAddress = fromtext;
            if (fromAddress.startsWith("\"") || fromAddress.startsWith("'"))
            {
                fromAddress = fromAddress.substring(1, (fromAddress.length() - 1));
            }
            if (fromAddress.contains("<") && fromAddress.contains(">"))
            {
                fromAddress = fromAddress.substring(fromAddress.indexOf("<") + 1, fromAddress.indexOf(">"));
            }
            // Without an external client the address cannot be verified, so the sender stays
            // non-admin.
            isAdminFrom = clientInterface != null && clientInterface.isEmailAddressVerified(fromAddress);
        }

        // To
        CommonTree toExpression = null;
        toExpression = (CommonTree) mailtasktree.getFirstChildWithType(ApplicationParser.TO);
        if (toExpression == null)
        {
            throw new PopulateException("missingToInMail", mailtasktree.getLine());
        }

        if (toExpression != null)
        {
            // With a client, a non-admin sender is accepted only when the IgnoreFromAddrValidation
            // user prop is set or the symbol table is in migration mode, and that also makes it
            // count as admin for CC and BCC; otherwise the statement fails here. Without a client,
            // TO is validated with no sender check.
            if (clientInterface != null)
            {
                hasuserprops = clientInterface.hasUserProp("IgnoreFromAddrValidation") || symTable.isMigration();
                if (!isAdminFrom && hasuserprops)
                {
                    isAdminFrom = true;
                }
                if (!hasuserprops && !isAdminFrom)
                {
                    throw new PopulateException("fromAddressisInValid", toExpression.getLine());
                }
                iterateMailExpressions(toExpression, stack);
            }
            else if (clientInterface == null)
            {
                iterateMailExpressions(toExpression, stack);
            }
        }
        // CC
        CommonTree ccExpression = (CommonTree) mailtasktree.getFirstChildWithType(ApplicationParser.CC);
        if (ccExpression != null)
        {
            // CC, and BCC below, need a sender that is admin, login, verified or exempted by the
            // step above.
            if (!isAdminFrom)
            {
                throw new PopulateException("invalidCCSinceFromNotAdmin", ccExpression.getLine());
            }
            iterateMailExpressions(ccExpression, stack);
        }
        // BCC
        CommonTree bccExpression = (CommonTree) mailtasktree.getFirstChildWithType(ApplicationParser.BCC);
        if (bccExpression != null)
        {
            if (!isAdminFrom)
            {
                throw new PopulateException("invalidBCCSinceFromNotAdmin", bccExpression.getLine());
            }
            iterateMailExpressions(bccExpression, stack);
        }
        //REPLYTO
        CommonTree replytoExpression = (CommonTree) mailtasktree.getFirstChildWithType(ApplicationParser.REPLY_TO);
        if (replytoExpression != null)
        {
            iterateMailExpressions(replytoExpression, stack);
        }
        // Language
        CommonTree languageExpression = (CommonTree) mailtasktree.getFirstChildWithType(ApplicationParser.LANGUAGE);
        // The language token must appear in WorkEngineUtil.languageList; the error reports the
        // LANGUAGE node's own text.
        if (languageExpression != null && !WorkEngineUtil.languageList.contains(languageExpression.getChild(0).getText()))
        {
            throw new PopulateException("invalidFieldValue", new String[] { languageExpression.getText() }, languageExpression.getLine());
        }
        // Message
        CommonTree messsageExpression = null;
        messsageExpression = (CommonTree) mailtasktree.getFirstChildWithType(ApplicationParser.MESSAGE);
        if (messsageExpression == null)
        {
            throw new PopulateException("missingMsgInMail", mailtasktree.getLine());
        }

        // SUBJECT sits under MESSAGE, so a message without a subject is rejected with its own key.
        if (messsageExpression.getFirstChildWithType(ApplicationParser.SUBJECT) == null)
        {
            throw new PopulateException("missingSubInMail", mailtasktree.getLine());
        }
        // The body, child 1 of MESSAGE, is validated before the subject's children, against the
        // same stack.
        getExpressionValidator().validateExpression((CommonTree) messsageExpression.getChild(1), stack);
        // subject
        CommonTree subjectExpression = null;
        subjectExpression = (CommonTree) messsageExpression.getFirstChildWithType(ApplicationParser.SUBJECT);
        iterateMailExpressions(subjectExpression, stack);

        // attachment
        CommonTree attachmentTree = (CommonTree) mailtasktree.getFirstChildWithType(ApplicationParser.ATTACHMENTS);
        if (attachmentTree != null)
        {
            // Attachments are optional, but when present each one must resolve, and the feature
            // check at the end of validateAttachments applies.
            validateAttachments(attachmentTree);
        }
        // Records the distinct constant addresses of TO, CC and BCC in the workflow symbol table;
        // getMailList gives null for an absent CC or BCC, and that null is passed on as is.
        getWFSymTable().addMailTaskDetails(getMailList(toExpression),getMailList(ccExpression),getMailList(bccExpression));
    }

    @Override
    public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException
    {
        // Mirrors getSyntax with JSON keys, except that contentType holds only the first child of
        // MAIL_CONTENT_TYPE, without the second token that getSyntax appends.
        JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
        statementDet.put("taskName", "SendMail");
        CommonTree fromExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.FROM);
        String fromValue = getExpressionGenerator().getExpressionString((CommonTree) fromExpression.getChild(0));
        statementDet.put("fromAddress", fromValue);
        CommonTree toExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO);
        String toValue = getMailExpression(toExpression);
        statementDet.put("toAddress", toValue);
        CommonTree ccExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.CC);
        if (ccExpression != null)
        {
            String ccValue = getMailExpression(ccExpression);
            statementDet.put("ccAddress", ccValue);
        }
        CommonTree bccExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.BCC);
        if (bccExpression != null)
        {
            String bccValue = getMailExpression(bccExpression);
            statementDet.put("bccAddress", bccValue);
        }
        CommonTree replytoExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.REPLY_TO);
        if (replytoExpression != null)
        {
            String replytoValue = getMailExpression(replytoExpression);
            statementDet.put("replyTo", replytoValue);
        }
        
        CommonTree messsageExpression = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE);
        String msgValue = getExpressionGenerator().getExpressionString((CommonTree) messsageExpression.getChild(1));
        statementDet.put("message", msgValue);
        
        CommonTree subjectExpression = (CommonTree) messsageExpression.getFirstChildWithType(ApplicationParser.SUBJECT);
        String subjectValue = getExpressionGenerator().getExpressionString((CommonTree) subjectExpression.getChild(0));
        statementDet.put("subject", subjectValue);

        CommonTree languageTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.LANGUAGE);
        if (languageTree != null)
        {
            statementDet.put("language", languageTree.getChild(0).getText());
        }
        CommonTree contentTypeTree = (CommonTree) messsageExpression.getFirstChildWithType(ApplicationParser.MAIL_CONTENT_TYPE);
        if (contentTypeTree != null)
        {
            String contentType = contentTypeTree.getChild(0).getText();
            statementDet.put("contentType", contentType);
            CommonTree trimTagTree = (CommonTree) contentTypeTree.getFirstChildWithType(ApplicationParser.TRIM);
            if (trimTagTree != null)
            {
                statementDet.put("trimTags", trimTagTree.getChild(0).getText());
            }
        }

        CommonTree attachmentTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.ATTACHMENTS);
        if (attachmentTree != null)
        {
            String attachString = getAttachmentString(attachmentTree);
            statementDet.put("attachments", attachString);
        }

        return statementDet;
    }

    private boolean validateAddress(CommonTree expression) throws Exception
    {
        Boolean retVal = false;
        // A system field passes only when it is the admin or login user; any other system field
        // gives false. Every other expression must validate to the STRING type.
        if (expression.getChild(0).getType() == ApplicationParser.SYSTEMFIELD)
        {
            String systemField = expression.getChild(0).getChild(0).getText();
            if (systemField.equals("System.adminuserid".toUpperCase()) || systemField.equals("System.loginuserid".toUpperCase()))
            {
                retVal = true;
            }
        }
        else
        {
            // Unlike the calls in validateMailTask, this validation runs without the shared stack.
            if (getExpressionValidator().validateExpression((CommonTree) expression.getChild(0)).getDataType().equals("STRING"))
            {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Searches the whole tree depth-first for the admin or login user field. SYSTEMFIELD nodes are
     * not descended into; only their first child's text is compared. For example, a concatenation
     * containing the admin field anywhere counts.
     */
    private boolean hasAdminUserField(CommonTree expressionTree) throws Exception
    {
        for (int i = 0; i < expressionTree.getChildCount(); i++)
        {
            CommonTree nodeTree = (CommonTree) expressionTree.getChild(i);
            if (nodeTree.getChildCount() > 0 && nodeTree.getType() != ApplicationParser.SYSTEMFIELD)
            {
                if (hasAdminUserField(nodeTree))
                {
                    return true;
                }
            }
            else
            {
                if (nodeTree.getType() == ApplicationParser.SYSTEMFIELD && nodeTree.getChildCount() > 0 && (nodeTree.getChild(0).getText().equals("System.adminuserid".toUpperCase()) || nodeTree.getChild(0).getText().equals("System.loginuserid".toUpperCase())))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void iterateMailExpressions(CommonTree toExpression, Stack<VariableDataType> stack) throws Exception
    {
        // Validates each child of an address list or subject node in order against the shared
        // stack; the first failure propagates.
        for (int i = 0; i < toExpression.getChildCount(); i++)
        {
            getExpressionValidator().validateExpression((CommonTree) toExpression.getChild(i), stack);
        }
    }

    private void validateAttachments(CommonTree attachmentsTree) throws Exception
    {
        ClientInterface clientInterface = getExternal();
        SymbolTable symTable = getSymbolTable();
        NView frmSymTable = getFormBean();
        int attCnt = attachmentsTree.getChildCount();
        // A custom workflow changes the rules below: template attachments and input fetches are
        // refused, while plain field names skip the form lookup.
        boolean isCustomWorkflow = RestrictionUtil.isCustomWorkflow(getWorkFlowAction());
        boolean isTemplate = false;
        for (int i = 0; i < attCnt; i++)
        {
            CommonTree attachment = (CommonTree) attachmentsTree.getChild(i);
            int attachType = attachment.getType();
            // view
            if (attachType == ApplicationParser.VIEW_ATTACHMENT)
            {
                // A view attachment holds a detail node whose first child is the view link name
                // and which may also hold a CRITERIA node.
                CommonTree viewDet = (CommonTree) attachment.getChild(0);
                String viewLinkName = viewDet.getChild(0).getText();
                // Unknown view or report names fail with a plain message rather than a message
                // key.
                if (!symTable.hasView(viewLinkName))
                {
                    throw new PopulateException("No such view exist", attachment.getLine());
                }
                CommonTree criteriaTree = (CommonTree) viewDet.getFirstChildWithType(ApplicationParser.CRITERIA);
                if (criteriaTree != null)
                {
                    // The view's NView is loaded into the expression validator before the criteria
                    // are checked against it.
                    NView viewNView = symTable.getNViewForView(viewLinkName);
                    getExpressionValidator().loadNView(viewNView, criteriaTree);
                    getExpressionValidator().validateCrDataObjectCriteria(criteriaTree, viewNView, true);
                }

            }
            // report
            else if (attachType == ApplicationParser.REPORT_ATTACHMENT)
            {

                CommonTree repDet = (CommonTree) attachment.getChild(0);
                if (!symTable.hasReports(repDet.getChild(0).getText()))
                {
                    throw new PopulateException("No such report exist", attachment.getLine());
                }
            }
            // template
            else if (attachType == ApplicationParser.TEMPLATE_ATTACHMENT)
            {
                if (isCustomWorkflow)
                {
                    throw new PopulateException("templateInNonFormAction", attachment.getLine());
                }
                // A template name is checked only when a form bean exists; without one, any
                // template name passes.
                String templateName = attachment.getChild(0).getText();
                {
                    if (frmSymTable != null)
                    {
                        if (!frmSymTable.hasTemplate(templateName))
                        {
                            throw new PopulateException("templateNotExist", templateName, attachment.getLine());
                        }
                    }
                }
            }
            else
            // field
            {
                if (attachment.getChild(0).getType() == ApplicationParser.FETCHFIELD || attachment.getChild(0).getType() == ApplicationParser.FETCH_ENDLESS_VALUE)
                {
                    CommonTree fetchObject = (CommonTree) attachment.getChild(0).getChild(0);
                    String fetObjName = fetchObject.getText();
                    String fetFieldLinkName = fetchObject.getChild(0).getText();
                    // Rewrites input.obj.field as obj.field, whatever the case of input. For
                    // example, INPUT with children Lookup and File becomes a node Lookup with
                    // child File, written back into the tree so later passes see the two-level
                    // form.
                    if (fetObjName.toUpperCase().equals("INPUT") && fetchObject.getChild(1) != null)
                    {
                        fetObjName = fetFieldLinkName;
                        fetFieldLinkName = fetchObject.getChild(1).getText();
                        attachment.getChild(0).setChild(0, new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, fetObjName)));
                        attachment.getChild(0).getChild(0).addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, fetFieldLinkName)));
                    }
                    
                    // The object name is resolved in this order: first a workflow variable of
                    // NView type, then a lookup field of the current form whose referenced form
                    // must hold the field, then INPUT meaning the current form itself. Any other
                    // name is undeclared.
                    if (getWFSymTable().isNViewVariable(fetObjName))
                    {
                        NView fetFrmSymbolTable = getExpressionValidator().getNViewObjRef(fetObjName);
                        if (!fetFrmSymbolTable.hasNViewComp(fetFieldLinkName))
                        {
                            throw new PopulateException(fetFieldLinkName + " does not exist in " + fetFrmSymbolTable.getFormLinkName(), attachment.getLine());
                        }
                    }
                    else if (frmSymTable != null && frmSymTable.hasNViewComp(fetObjName) && frmSymTable.getNViewCompDetail(fetObjName).isLookup())
                    {

                        NView fetFrmSymbolTable = frmSymTable.getNViewCompDetail(fetObjName).getRefNView();
                        // The referenced form's component details are loaded before asking whether
                        // it holds the field.
                        fetFrmSymbolTable.loadNViewCompDetails();
                        
                        if (!fetFrmSymbolTable.hasNViewComp(fetFieldLinkName))
                        {
                            throw new PopulateException(fetFieldLinkName + " does not exist in " + fetFrmSymbolTable.getFormLinkName(), attachment.getLine());
                        }
                    }
                    else if (fetObjName.toUpperCase().equals("INPUT") && !isCustomWorkflow)
                    {
                        // For input.field, the fetch node is replaced by the bare field identifier
                        // before the check, so the attachment becomes a plain field attachment for
                        // later passes; the field must exist on the current form.
                        attachment.setChild(0, new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, fetFieldLinkName)));
                        if (frmSymTable == null || !frmSymTable.hasNViewComp(fetFieldLinkName))
                        {
                            throw new PopulateException(fetObjName + " is not declared", attachment.getLine());
                        }
                    }
                    else
                    {
                        throw new PopulateException(fetObjName + " is not declared", attachment.getLine());
                    }

                }
                else
                {
                    String fieldName = attachment.getChild(0).getText();

                    // In a custom workflow the name skips the form check and only its workflow
                    // variable type is tested; otherwise it must be a field of the form bean. The
                    // allowed types are STRING, OBJECT, FILE and LIST.
                    if (isCustomWorkflow || frmSymTable != null && frmSymTable.hasNViewComp(fieldName))
                    {
                        List<String> allowedAttachmentType = Arrays.asList(DataTypes.DelugeType.STRING.getTypeAsString(), DataTypes.DelugeType.OBJECT.getTypeAsString(), DataTypes.DelugeType.FILE.getTypeAsString(), DataTypes.DelugeType.LIST.getTypeAsString());
                        if (!allowedAttachmentType.contains(getWFSymTable().getVariableDataType(fieldName)))
                        {
                            throw new PopulateException("Invalid datatype " + getWFSymTable().getVariableDataType(fieldName) + " for atatchments", attachment.getLine());
                        }
                    }
                    else
                    {
                        throw new PopulateException(fieldName + (frmSymTable != null ? " does not exist in " + frmSymTable.getFormLinkName() : " is not declared"), attachment.getLine());
                    }
                }
            }

        }
        // Even after every attachment has passed, the whole list is rejected unless the workflow
        // type is 101 or the client reports feature 100 as enabled.
        if (!isTemplate && getWFSymTable().getWorkFlowType() != 101 && !clientInterface.isFeatureEnabled(100))
        {
            throw new PopulateException("attachmentIsNotSupported", attachmentsTree.getLine());
        }

    }

    /**
     * Builds a comma-separated list of type:id entries through getAttachmentSyntax, each
     * optionally followed by as and the attachment's second child.
     */
    private String getAttachmentString(CommonTree attachmentsTree)
    {
        int attCnt = attachmentsTree.getChildCount();
        NView frmSymTable = getFormBean();
        String wfStr = "";
        for (int i = 0; i < attCnt; i++)
        {
            CommonTree attachment = (CommonTree) attachmentsTree.getChild(i);
            int attachType = attachment.getType();
            // view
            if (attachType == ApplicationParser.VIEW_ATTACHMENT)
            {
                CommonTree viewDet = (CommonTree) attachment.getChild(0);
                String viewLinkName = viewDet.getChild(0).getText();
                CommonTree criteriaTree = (CommonTree) viewDet.getFirstChildWithType(ApplicationParser.CRITERIA);
                String criteriaStr = null;
                if (criteriaTree != null)
                {
                    NView viewNView = null;
                    // A failed view lookup is printed and leaves viewNView null, which is then
                    // handed to getCriteriaString.
                    try
                    {
                        viewNView = getSymbolTable().getNViewForView(viewLinkName);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    criteriaStr = getExpressionGenerator().getCriteriaString((CommonTree) criteriaTree.getChild(0), viewNView);
                }
                String idStr = getExpressionGenerator().getViewID(viewLinkName);
                wfStr += getAttachmentSyntax(idStr, DelugeSyntaxes.view, null, criteriaStr);
            }
            // report
            else if (attachType == ApplicationParser.REPORT_ATTACHMENT)
            {
                CommonTree repDet = (CommonTree) attachment.getChild(0);
                String idStr = getExpressionGenerator().getReportID(repDet.getChild(0).getText());
                wfStr += getAttachmentSyntax(idStr, DelugeSyntaxes.report, null, null);
            }
            // field fetched through an object
            else if (attachment.getChild(0).getType() == ApplicationParser.FETCHFIELD || attachment.getChild(0).getType() == ApplicationParser.FETCH_ENDLESS_VALUE)
            {
                CommonTree fetchObject = (CommonTree) attachment.getChild(0).getChild(0);
                String fetObjName = fetchObject.getText();
                String fetFieldLinkName = fetchObject.getChild(0).getText();
                // Performs the same input.obj.field rewrite as validateAttachments; on a tree that
                // has already been rewritten, the object name is no longer INPUT, so this step is
                // skipped.
                if (fetObjName.toUpperCase().equals("INPUT") && fetchObject.getChild(1) != null)
                {
                    fetObjName = fetFieldLinkName;
                    fetFieldLinkName = fetchObject.getChild(1).getText();
                    attachment.getChild(0).setChild(0, new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, fetObjName)));
                    attachment.getChild(0).getChild(0).addChild(new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, fetFieldLinkName)));
                }
              

                if (getWFSymTable().isNViewVariable(fetObjName))
                {
                    NView fetFrmSymbolTable = getWFSymTable().getRefNView(fetObjName);
                    getExpressionGenerator().getFormID(fetFrmSymbolTable);
                    
                    String idStr = getExpressionGenerator().getFormCompID(fetFrmSymbolTable, fetFieldLinkName);
                    // Gives file:var.id, where var is the NView variable name and id is the
                    // component id of the fetched field in its form.
                    wfStr += getAttachmentSyntax(idStr, DelugeSyntaxes.file, fetObjName, null);
                }
                else if (frmSymTable != null && frmSymTable.hasNViewComp(fetObjName) && frmSymTable.getNViewCompDetail(fetObjName).isLookup())
                {
                    NView fetFrmSymbolTable = frmSymTable.getNViewCompDetail(fetObjName).getRefNView();
                    // For a lookup field, the prefix is the lookup's own component id; if loading
                    // the referenced form throws, only an INFO log is written and this attachment
                    // adds no entry text.
                    try
                    {
                        fetFrmSymbolTable.loadNViewCompDetails();
                        String idStr = getExpressionGenerator().getFormCompID(fetObjName);
                        String fetFieldIdStr = getExpressionGenerator().getFormCompID(fetFrmSymbolTable, fetFieldLinkName);
                        wfStr += getAttachmentSyntax(fetFieldIdStr, DelugeSyntaxes.file, idStr, null);
                    }
                    catch (Exception e)
                    {
                        logger.log(Level.INFO, "Error on fetching form details");
                    }

                }
                else if (fetObjName.toUpperCase().equals("INPUT") && !RestrictionUtil.isCustomWorkflow(getWorkFlowAction()))
                {
                    attachment.setChild(0, new BasicCommonTree(new CommonToken(ApplicationParser.IDENTIFIER, fetFieldLinkName)));
                    String idStr = getExpressionGenerator().getFormCompID(fetFieldLinkName);
                    wfStr += getAttachmentSyntax(idStr, DelugeSyntaxes.file, null, null);
                }
            }
            // template
            else if (attachType == ApplicationParser.TEMPLATE_ATTACHMENT)
            {
                String idStr = getExpressionGenerator().getTemplateID(attachment.getChild(0).getText());
                wfStr += getAttachmentSyntax(idStr, DelugeSyntaxes.template, null, null);
            }
            else
            // field
            {
                String fieldName = attachment.getChild(0).getText();
                String idStr;
                // A name that is a workflow variable is written as is; otherwise it is treated as
                // a form field and replaced by its component id.
                if (getWFSymTable().hasVariable(fieldName))
                {
                    idStr = fieldName;
                }
                else
                {
                    idStr = getExpressionGenerator().getFormCompID(fieldName);
                }
                wfStr += getAttachmentSyntax(idStr, DelugeSyntaxes.file, null, null);
            }
            // The optional second child is appended through string concatenation of the node,
            // giving for example T:12 as name.
            if (attachment.getChild(1) != null)
            {
                wfStr += " as " + attachment.getChild(1);
            }
            // Commas go between entries, not after the last one.
            if (i < (attCnt - 1))
            {
                wfStr += ",";
            }
            
        }
        return wfStr;
    }

    /**
     * Formats one entry as type:id, or as type:fetVar.id when a fetch variable is given, plus
     * [criteria] when the criteria are non-empty. Example: type T, id 12 and criteria c give
     * T:12[c]; with fetVar r they give T:r.12[c].
     */
    public String getAttachmentSyntax(String idStr, String type, String fetVar, String criteria)
    {
        String attachStr = type + ":";
        if (fetVar != null)
        {
            attachStr += fetVar + "." + idStr;
        }
        else
        {
            attachStr += idStr;
        }
        if (criteria != null && !criteria.equals(""))
        {
            attachStr += "[" + criteria + "]";
        }
        return attachStr;
    }

    /**
     * Joins the generated source of each child with commas and no spaces, so addresses a, b and c
     * become a,b,c; a node with no children yields an empty string.
     */
    public String getMailExpression(CommonTree expressionTree)
    {
        String ids = "";

        for (int i = 0; i < expressionTree.getChildCount(); i++)
        {
            ids += getExpressionGenerator().getExpressionString((CommonTree) expressionTree.getChild(i));
            if (i < (expressionTree.getChildCount() - 1))
            {
                ids += ",";
            }
        }
        return ids;
    }
    
    /**
     * Returns null for an absent node, and otherwise the distinct constant addresses in first-seen
     * order; non-STRING expressions such as variables are skipped. Example: children "x@y", v,
     * "x@y" give [x@y].
     */
    public List<String> getMailList(CommonTree mailListTree)
    {
        if (mailListTree != null)
        {
            List<String> mailIDs = new ArrayList<String>();
            for (CommonTree mailListExpressionTree : (List<CommonTree>) mailListTree.getChildren())
            {
                String mailString = null;
                // only quoted constant addresses are collected, without their quotes
                if (mailListExpressionTree.getType() == ApplicationParser.STRING)
                {
                    mailString = mailListExpressionTree.getText();
                    mailString = mailString.substring(1, mailString.length() - 1);
                }
                if(mailString != null && !mailIDs.contains(mailString))
                {
                    mailIDs.add(mailString);
                }
            }
            return mailIDs;
        }
        return null;
    }
}
