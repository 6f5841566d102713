/*
 * Runs a Deluge try/catch block. The constructor reads the try statements, the catch variable name
 * and the catch statements from the tree. execute runs the try body through processTransaction; on
 * an ExecutionException it binds the catch variable to the error and runs the catch transaction
 * layer. That layer must be supplied through setCatchTrasactionLayer before execute, otherwise the
 * error is absorbed and no catch body runs. Break and continue signals pass through after
 * super.execute.
 */
package com.zoho.deluge.statements;

import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.execute.TransactionLayer;
import com.zoho.deluge.statement.exceptions.BreakException;
import com.zoho.deluge.statement.exceptions.ContinueException;
import com.zoho.workengine.parser.grammar.ApplicationParser;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;

public class RecoverStatement extends BlockStatement {

    private static final Logger LOGGER = Logger.getLogger(RecoverStatement.class.getName());
    CommonTree tryBlock = null;
    CommonTree catchBlock = null;
    String catchVariable = null;
    TransactionLayer catchTransactionLayer = null;

    public RecoverStatement(CommonTree statementTree) {
        super(statementTree);
        updateProperties();
    }

    @Override
    public void execute() {
        LOGGER.log(Level.SEVERE, "--------Try--Catch--Execution------");
        try {
            processTransaction();
        } catch (BreakException | ContinueException e) {
            super.execute();
            throw e;
        } catch (ExecutionException eex) {
            // Catching the error sets the resultant's failure flag to false.
            getResultant().setFailure(Boolean.FALSE);
            if (getCatchTransactionLayer() != null) {
                // variableName is set to the catch variable before updateValue, so the value is
                // stored under that name; it holds the exception map when the client enables
                // try-catch maps, else the exception itself.
                variableName = catchVariable;
				//catch variable holds the exception as a map when the client enables it
                if(getReference().getClientInterface().isTryCatchMapEnabled()) {//No I18N
                	updateValue(eex.getExceptionMap());
                } else {
                	updateValue(eex);
                }
                try {
                    // The catch layer is given the current reference before each run, then
                    // executes with this statement as context.
                    catchTransactionLayer.setExecutionReferencer(getReference());
                    catchTransactionLayer.processTransactions(this);
                } catch (ContinueException|BreakException e) {
                    super.execute();
                    throw e;
                } catch (java.sql.SQLException sqe) {
                    // Errors raised inside the catch body are filed, not rethrown: SQL and query
                    // construction errors both become 104, and unexpected exceptions become 105,
                    // at this statement's line.
                    getResultant().fileError(ExecutionException.getInstance(104, "sqlErrorCause", "sqlErrorDet", getLine()));
                } catch (QueryConstructionException qex) {
                    getResultant().fileError(ExecutionException.getInstance(104, "sqlErrorCause", "sqlErrorDet", getLine()));
                } catch (ExecutionException eex1) {
                    getResultant().fileError(eex1);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "invalidStatementDet - UnPredictable exception: {0}", ex); //No I18N
                    getResultant().fileError(ExecutionException.getInstance(105, "invalidStatementCause", "invalidStatementDet", getLine()));
                }
            }
        }
        super.execute();
    }

    public void setCatchTrasactionLayer(TransactionLayer transactionLayer) {
        catchTransactionLayer = transactionLayer;
    }

    private TransactionLayer getCatchTransactionLayer() {
        return catchTransactionLayer;
    }


    /**
     * The try statements are kept only when the TRY node has exactly one child, and the catch
     * statements only when CATCH has two children, the variable and the block; otherwise those
     * fields stay null. The TRY node, CATCH node and catch variable are read without null checks
     * and so must be present.
     */
    private void updateProperties() {
        CommonTree tryBlock = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TRY);
        if(tryBlock.getChildCount() == 1) {
            this.tryBlock = (CommonTree) tryBlock.getFirstChildWithType(ApplicationParser.STATEMENTS);
        }
        CommonTree catchBlock = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.CATCH);
        catchVariable = catchBlock.getFirstChildWithType(ApplicationParser.CATCH_VARIABLE).getChild(0).getText();
        if(catchBlock.getChildCount() == 2) {
            CommonTree blockTree = (CommonTree) catchBlock.getFirstChildWithType(ApplicationParser.CATCH_BLOCK);
            this.catchBlock = (CommonTree) blockTree.getFirstChildWithType(ApplicationParser.STATEMENTS);
        }
    }
}
