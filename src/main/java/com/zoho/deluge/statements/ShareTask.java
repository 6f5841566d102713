package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.SymbolTable;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

public class ShareTask extends StatementImpl {

    boolean isShare = true;

    public ShareTask(CommonTree statementTree, boolean isShare) {
        super(statementTree);
        this.isShare = isShare;
    }

    @Override
    public void execute() {
        // The root child's text is the component type, and its first child is the recipient
        // expression.
        CommonTree shareTaskTree = (CommonTree) statementTree.getChild(0);
        try {
            String shareType = shareTaskTree.getText();

            CommonTree expressionTree = (CommonTree) shareTaskTree.getChild(0);

            Long compID = getReference().getSymbolTable().getAppID();
            // For non-application types with two or more children, the first child holds the
            // component: a form by its link name or its ID (-|-200-|-, or quoted "-|-200-|-"),
            // another component by its ID quoted, four characters on each side, so "-|-12-|-"
            // gives 12. The second child then becomes the recipient expression.
            if (!shareType.equals("application")){ //No I18N
            if (shareTaskTree.getChildCount() > 1) {
                String compIDTxt = expressionTree.getText();
                if (shareType.equals("form")) { //No I18N
                    NView nview = getSharedForm(getReference().getSymbolTable(), expressionTree);
                    if (nview == null) {
                        fileError(ExecutionException.getInstance(105, "invalidStatementCause", "formNotExistInApp", new String[] { compIDTxt }, statementTree.getLine()));
                    }
                    compID = nview.getFormID();
                } else {
                compIDTxt = compIDTxt.substring(4, compIDTxt.length() - 4);
                compID = Long.valueOf(compIDTxt);
                }
                expressionTree = (CommonTree) shareTaskTree.getChild(1);
                }
            }

            List shareTos = new ArrayList();
            Object shareTo = evalExpression(expressionTree);
            if (shareTo == null) {
                fileError(ExecutionException.getInstance(107, "shareTaskErrorCause", "shareTaskErrorDet", statementTree.getLine()));
            } else {
                // A string is treated as a single recipient; any other value is cast to List.
                if (DataTypes.isString(shareTo)) {
                    shareTos.add((String) shareTo);
                } else {
                    shareTos.addAll((List) shareTo);
                }
                Integer shareType_Int = getCompTypeInt(shareType);
            }
        } catch (ExecutionException ex) {
            // The line is always replaced with this statement's line before filing.
            ex.setLine(getLine());
            getResultant().fileError(ex);
        }
        super.execute();
    }

    /**
     * The shared form, named by its link name or its ID (-|-200-|-, or quoted "-|-200-|-"); null
     * when the application has no such form.
     */
    public static NView getSharedForm(SymbolTable symTable, CommonTree formTree) {
        String formName = formTree.getText().replaceAll("^\"-\\|-(\\d+)-\\|-\"$", "$1");
        return formName.matches("\\d+") ? symTable.getNView(Long.valueOf(formName)) : symTable.getNView(formName);
    }

    /**
     * Maps the component type to a number: section is 2, form is 3, view and report are both 4,
     * and anything else is 1.
     */
    private Integer getCompTypeInt(String compType) {
        int compTypeInt = 1;
        if (compType.equals("section")) { //No I18N
            compTypeInt = 2;
        }
        if (compType.equals("form")) { //No I18N
            compTypeInt = 3;
        } else if (compType.equals("view")) { //No I18N
            compTypeInt = 4;
        } else if (compType.equals("report")) { //No I18N
            compTypeInt = 4;
        }
        return compTypeInt;
    }

    
}
