package com.zoho.deluge.bean;

import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.deluge.error.ErrorUtil;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.execute.Executor;
import com.zoho.deluge.execute.Resultant;
import com.zoho.deluge.v2.core.engine.function.DatatypecasteUtil;
import com.zoho.deluge.v2.core.engine.function.FunctionDetail;

import java.sql.SQLException;
import java.util.List;

import org.antlr.runtime.RecognitionException;

/**
 * Runs a user-defined function's script under the given referencer.
 */
public class ExecutionBeanImpl {

	/**
	 * The referencer's call function ID names the function that runs: the arguments are first cast
	 * to its parameters' types (DatatypecasteUtil); a value that cannot be is the run's error.
	 */
	public Resultant executeFunction(ExecutionReferencer referencer, String script, List<Object> argVals) throws QueryConstructionException, SQLException, RecognitionException {
		Long functionID = referencer.getWfResult().getCallFunctionId();
		FunctionDetail functionDetail = functionID != null ? referencer.getFunctionEngine().getFunctionDetailsById(functionID) : null;
		if (functionDetail != null && argVals != null) {
			try {
				argVals = DatatypecasteUtil.typecastFunctionDetailArguments(functionDetail, argVals, referencer.getDatatypeFactory(), -1, false, referencer);
			} catch (ExecutionException ex) {
				throw ex;
			} catch (Exception ex) {
				ErrorUtil.fileError(ExecutionException.getInstance(1, "exeExcep", "exeExcep", new String[] { ex.getMessage() }, -1));
			}
		}
		return Executor.getInstance(referencer).executeUserDefinedWorkflow(script, argVals);
	}
}
