package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.util.DataTypesUtil;

import org.antlr.runtime.tree.CommonTree;

/**
 * Handles branching statements like 'return', 'break', and other control flow statements.
 * Provides functionality to execute branching logic and locate the enclosing loop statement.
 * 
 * This class is responsible for handling statements that change the flow of execution,
 * such as return statements, and managing the return value of functions.
 */
public class BranchingStatement extends StatementImpl {

    // Reference to the parent block statement
    private DelugeStatement parentBlockStatement = null;
    
    /**
     * Constructor for BranchingStatement.
     * 
     * @param statementTree The parse tree node representing this branching statement
     */
    public BranchingStatement(CommonTree statementTree) {
        super(statementTree);
    }

    /**
     * Executes the branching statement. Currently handles 'return' statements by:
     * 1. Evaluating the return expression (if any)
     * 2. Setting the result value
     * 3. Marking the execution as returned
     * 
     */
    @Override
    public void execute() {
        // Upper-cased so the keyword matches in any case. Only RETURN is handled here. Subclasses
        // such as BreakStatement override execute.
        String branchState = statementTree.getText().toUpperCase();

        if(branchState.equals("return".toUpperCase())) {
            try{
                // A bare return sets no result, but execution is still marked as returned.
                if(statementTree.getChildCount() > 0){
                    Object val = this.evalExpression((CommonTree)statementTree.getChild(0));
                    // For a non-VOID function the value is cast to the declared type. If the cast
                    // fails, error 100 is filed with the value as a string and the declared type
                    // name.
                    if(!this.getWFResult().getReturnType().equalsIgnoreCase("VOID")){
                        DataTypes.DelugeType returnType = DataTypes.DelugeType.fromStringType(this.getWFResult().getReturnType());
                        try{
                            val = DataTypesUtil.typeCast(val, returnType, getReference());
                        }
                        catch(Exception ce){
                            fileError(ExecutionException.getInstance(100,"dataTypError","convertionError",new String[]{(String)this.getExprEvaluator().typeCast(val, DataTypes.DelugeType.STRING),this.getWFResult().getReturnType()}, this.getLine()));
                        }
                    }
                    getResultant().setResult(val);
                }
                getResultant().setReturned();
            } catch (ExecutionException eex) {
                fileError(eex);
            } catch(Exception ex){
                ex.printStackTrace();
                fileError(ExecutionException.getInstance(105, "invalidStatementCause", "invalidStatementDet", this.getLine()));
            }
        }
    }

    /**
     * Walks up to the nearest enclosing loop and calls manualTerminate on each non-loop statement
     * it passes. The nearest block statement seen on the way is kept in parentBlockStatement. A
     * loop is assumed to enclose this statement.
     */
    public LoopingStatement getParentLoopStatement() {
        DelugeStatement parentStatement = getParentStatement();
        // When a parent is not a block, parentBlockStatement keeps its earlier value.
        parentBlockStatement = parentStatement.isBlockStatement() ? parentStatement : parentBlockStatement;
        while(!parentStatement.isLoopingStatement()){
            parentStatement.getTransaction().manualTerminate();
            parentStatement = ((StatementImpl)parentStatement).getParentStatement();
            parentBlockStatement = parentStatement.isBlockStatement() ? parentStatement : parentBlockStatement;
        }
        return (LoopingStatement)parentStatement;
    }
}
