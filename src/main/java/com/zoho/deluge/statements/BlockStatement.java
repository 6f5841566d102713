/*
 * Runs a block of statements as its own scope through an attached TransactionLayer.
 * setTransactionLayer must be called before processTransaction, makeItSerializable or
 * makeItExecutable, because each of them dereferences the layer. processTransaction files SQL and
 * query-building failures as error 104 and files an ExecutionException as it is. Any other
 * exception is filed as error 105. Break and continue signals pass through so the enclosing loop
 * can handle them. The serialize and executable methods hand the layer's conversion to the layer
 * itself.
 */
package com.zoho.deluge.statements;

import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.execute.TransactionLayer;
import com.zoho.deluge.statement.exceptions.BreakException;
import com.zoho.deluge.statement.exceptions.ContinueException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;

/**
 * Block statements holds its own scope by means of storing the transaction of its statement-block
 * and takes necessary persistence operations of the same
 */

public class BlockStatement extends StatementImpl {

    private static final Logger LOGGER = Logger.getLogger(BlockStatement.class.getName());

   /**
    * Null until setTransactionLayer assigns it; it is the only assignment here.
    */
   protected TransactionLayer transactionLayer =null;

    protected BlockStatement(CommonTree statementTree) {
        this(statementTree,null);
    }

    protected BlockStatement(CommonTree statementTree, String variableName) {
        super(statementTree, variableName);
    }


    public void setTransactionLayer(TransactionLayer transactionLayer){
        this.transactionLayer =transactionLayer;
    }

    @Override
    public boolean isBlockStatement() {
        return true;
    }

    /**
     * Runs the statements of this block through its transaction layer.
     * Break and continue signals are passed on to the enclosing loop; other failures are filed as errors.
     */
    protected void processTransaction() {
        try {
            // The layer gets this statement's reference before it processes the block's
            // statements.
            transactionLayer.setExecutionReferencer(getReference());

            transactionLayer.processTransactions(this);


        } catch (SQLException sqe) {
            LOGGER.log(Level.SEVERE,":::SQLException in block statement:::::"+sqe.getMessage(),sqe);
            getResultant().fileError(ExecutionException.getInstance(104, "sqlErrorCause", "sqlErrorDet",
                    this.getLine()));

        } catch (QueryConstructionException qex) {
            LOGGER.log(Level.SEVERE,":::QueryConstructionException in block statement:::::"+qex.getMessage(),qex);

            getResultant().fileError(ExecutionException.getInstance(104, "sqlErrorCause", "sqlErrorDet",
                    this.getLine()));
        } catch (ExecutionException eex) {
            LOGGER.log(Level.INFO,":::ExecutionException in block statement:::::"+eex.getMessage(),eex);

            getResultant().fileError(eex);
        } catch (BreakException | ContinueException be) {
            throw be;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,":::Exception in block statement:::::"+ex.getMessage(),ex);

            getResultant().fileError(ExecutionException.getInstance(105, "invalidStatementCause",
                    "invalidStatementDet", this.getLine()));

        }
    }

    public void makeItSerializable() {
        statementTree.toStringTree();
        this.transactionLayer.makeItSerializable();
    }

    public void makeItExecutable() {
        // Passes the current reference to the layer as it is restored for execution.
        this.transactionLayer.makeItExecutable(getReference());
    }

}
