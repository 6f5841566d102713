/*
 * Builds a MailClient from a parsed mail statement and hands it to the external layer to send.
 * execute reads the FROM, TO, optional CC, BCC and REPLY_TO, MESSAGE with its SUBJECT and content
 * type, LANGUAGE and ATTACHMENTS subtrees, evaluating each expression through the inherited
 * evaluator. Every address list goes through getMailIds, which uses evalExp to turn each value
 * into a display string. Each attachment node becomes a holder object chosen by its node type. The
 * mail is counted and checked against the email limit before sending, and send failures are filed
 * as errors rather than thrown.
 */
package com.zoho.deluge.statements;

import com.adventnet.ds.query.Criteria;
import com.adventnet.workengine.util.CriteriaUtil;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.error.ErrorUtil;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.limitation.LimitationConstants;
import com.zoho.deluge.livedata.FileAttachmentDetailsHolder;
import com.zoho.deluge.livedata.MailAttachmentDetailsHolder;
import com.zoho.deluge.livedata.MailClient;
import com.zoho.deluge.livedata.ReportAttachmentDetailsHolder;
import com.zoho.deluge.livedata.TemplateAttachmentDetailsHolder;
import com.zoho.deluge.livedata.ViewAttachmentDetailsHolder;
import com.zoho.deluge.util.Util;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;

public class MailTask extends Task {

    Logger logger = Logger.getLogger(MailTask.class.getName());

    public MailTask(CommonTree statementTree) {
        super(statementTree);
    }

    /**
     * Evaluates the expression, maps the value to its display form through Util.getDisplayValue
     * using the external base ID column, then casts it to a Deluge STRING; the result may be null,
     * which getMailIds skips.
     */
    public String evalExp(CommonTree exprTree) {
        Object val = evalExpression(exprTree);
        val = Util.getDisplayValue(val, getReference().getExternal().getBaseIDColumn(), getReference());
        val = getExprEvaluator().typeCast(val, DataTypes.DelugeType.STRING);
        return (String)val;
    }
    

    private List<String> getMailIds(CommonTree exprTree) {
        List<String> mailids = new ArrayList<>();
        for (int toInd = 0; toInd < exprTree.getChildCount(); toInd++) {
            String mailid = evalExp((CommonTree) exprTree.getChild(toInd));
            if (mailid != null && !mailid.isEmpty()) {
                if (mailid.contains(",")) {
                    String[] emailIDs = mailid.split(",");
                    for (int ind = 0; ind < emailIDs.length; ind++) {
                        mailid = emailIDs[ind];
                        if (!mailid.equals(DataTypes.DelugeType.NULL_TYPE.getDisplayType())) {
                            mailids.add(mailid.toString().trim());
                        }
                    }
                } else if (!mailid.equals(DataTypes.DelugeType.NULL_TYPE.getDisplayType())) {
                    mailids.add(mailid.toString().trim());
                }
            }
        }
        return mailids;
    }

    @Override
    public void execute() {
        MailClient mailClient = new MailClient();
        // FROM is read without a null check, so the statement tree is expected to carry it; its
        // first child is the sender expression.
        CommonTree fromExprTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.FROM).getChild(0);
        mailClient.setFromAddr((String) evalExpression(fromExprTree, DataTypes.DelugeType.STRING));
        CommonTree toExprTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO);
        mailClient.setToAddr(getMailIds(toExprTree));
        CommonTree ccExprTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.CC);
        if (ccExprTree != null) {
            mailClient.setCCAddr(getMailIds(ccExprTree));
        }
        CommonTree bccExprTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.BCC);
        if (bccExprTree != null) {
            mailClient.setBCCAddr(getMailIds(bccExprTree));
        }
        CommonTree replyToExprTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.REPLY_TO);
        if (replyToExprTree != null) {
            mailClient.setReplyTo(getMailIds(replyToExprTree));
        }
        CommonTree messageExprTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE);
        // The body is the MESSAGE node's second child, while the subject is a SUBJECT child found
        // inside the same MESSAGE node.
        mailClient.setMessage((String) evalExpression((CommonTree) messageExprTree.getChild(1), DataTypes.DelugeType.STRING));
        CommonTree subjectExprTree = (CommonTree) messageExprTree.getFirstChildWithType(ApplicationParser.SUBJECT);
        mailClient.setSubject((String) evalExpression((CommonTree) subjectExprTree.getChild(0), DataTypes.DelugeType.STRING));
        CommonTree contentTypeTree = (CommonTree) messageExprTree.getFirstChildWithType(ApplicationParser.MAIL_CONTENT_TYPE);
        // When the statement omits them, the content type defaults to "HTML" and the language to
        // "English"; otherwise the token text is passed as written.
        mailClient.setContentType(contentTypeTree != null ? contentTypeTree.getChild(0).getText() : "HTML");
        CommonTree languageTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.LANGUAGE);
        mailClient.setLanguage(languageTree != null ? languageTree.getChild(0).getText() : "English");
        CommonTree attachmentTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.ATTACHMENTS);
        List<MailAttachmentDetailsHolder> attachmentList = new ArrayList();
        if (attachmentTree != null) {
            int tempInd = 0;
            for (int attachInd = 0; attachInd < attachmentTree.getChildCount(); attachInd++) {
                CommonTree eachAttachment = (CommonTree) attachmentTree.getChild(attachInd);
                String attachment = null;
                // The identifier is the first child's own text when that child is a leaf,
                // otherwise the text of its first child, as for a view node that also carries a
                // criteria subtree.
                if (eachAttachment.getChild(0).getChildCount() == 0) {
                    attachment = eachAttachment.getChild(0).getText();
                } else {
                    attachment = eachAttachment.getChild(0).getChild(0).getText();
                }
                String type = "";
                // The format type is an optional second child and stays empty when absent.
                if (eachAttachment.getChildCount() > 1) {
                    type = eachAttachment.getChild(1).getText();
                }
                try {
                    if (eachAttachment.getType() == ApplicationParser.VIEW_ATTACHMENT) {
                        // A non-numeric identifier throws NumberFormatException here, which the
                        // generic handler below only logs, so that attachment is left out.
                        Long viewID = Long.valueOf(attachment);
                        CommonTree doTree = (CommonTree) eachAttachment.getChild(0);
                        CommonTree criteriaTree = (CommonTree) doTree.getFirstChildWithType(ApplicationParser.CRITERIA);
                        Criteria cri = null;
                        try {
                            if (criteriaTree != null) {
                                // Criteria are resolved against the form behind the view: the view
                                // ID maps to an NView ID and the filter is built in FILTER
                                // context. Any failure becomes ExecutionException 100 at the
                                // criteria line, which the outer handler rethrows, ending the
                                // whole task.
                                Long formID = getReference().getSymbolTable().getNViewIDForViewID(viewID);
                                NView refNView = getReference().getSymbolTable().getNView(formID);
                                cri = getExprEvaluator().getCriteria(refNView, criteriaTree, CriteriaUtil.CriteriaContext.FILTER);
                            }
                        } catch (Exception e) { //No I18N
                            logger.log(Level.INFO, "Error while getting criteria for the view : " + attachment, e); //No I18N
                            throw ExecutionException.getInstance(100, "invalidCriteriaCause", "invalidCriteriaInAttachDet", criteriaTree.getLine());
                        }
                        attachmentList.add(new ViewAttachmentDetailsHolder(viewID, cri, type, getReference().getSymbolTable().getTimeZone()));
                    } else if (eachAttachment.getType() == ApplicationParser.REPORT_ATTACHMENT) {
                        attachmentList.add(new ReportAttachmentDetailsHolder(Long.valueOf(attachment)));
                    } else if (eachAttachment.getType() == ApplicationParser.TEMPLATE_ATTACHMENT) {
                        Long recordID = null;
                        
                        // record given explicitly, otherwise the current record is used
                        if(eachAttachment.getChildCount() > 2){
                            // With more than two children the record comes from the fourth child,
                            // index 3, evaluated and cast to Long; otherwise the current entity's
                            // base ID column value is converted to text and parsed. A null record
                            // ID drops the attachment without any error.
                            CommonTree exprTree = (CommonTree) eachAttachment.getChild(3);
                            recordID = (Long) getReference().getExprEvaluator().evaluateExpression(exprTree);
                        }
                        else {
                            recordID = Long.valueOf(getReference().getRunTimeForm().getCurrentEntity().getValue(getExternal().getBaseIDColumn()).toString());
                        }
                        if(recordID != null) {
                            Long templateID = Long.valueOf(attachment);
                            attachmentList.add(new TemplateAttachmentDetailsHolder(templateID, recordID, type));
                        }
                    } else {
                        // Any other node type is a file attachment: the first child is evaluated
                        // as an expression and its value is passed as it is.
                        Object value = evalExpression((CommonTree) eachAttachment.getChild(0));
                        attachmentList.add(new FileAttachmentDetailsHolder(value));
                    }
                } catch (ExecutionException e) {
                    throw e;
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Error while sending mail <-> "+ex.getMessage(), ex); //No I18N
                }

            }
        }
        mailClient.setAttachMentHolder(attachmentList);
        // The mail is counted before the limit check and before sending, so an attempt that later
        // fails still counts toward TASK_EXEC_LIMIT_EMAIL.
        getResultant().mailTaskIncremental();
        ErrorUtil.throwLimitError(getReference(), LimitationConstants.TASK_EXEC_LIMIT_EMAIL, 1, "mailTaskWarn", statementTree); //No I18N
        try {
            getReference().getExternal().executeMailTask(mailClient);
        } catch (ExecutionException ex) {
            // A service error keeps its own line if it has one; only -1 is replaced with the
            // statement's line.
            if (ex.getLine() == -1) {
                ex.setLine(statementTree.getLine());
            }
            fileError(ex);
        } catch (Exception e) {
            // Any non-Deluge failure while sending is reported as error 119 with no line.
            ErrorConstants.fileError(119, "invalidAddrExcep", "invalidAddrDetails", new String[]{""}, -1); //No I18N
        }
        super.execute();
    }
}
