package com.zoho.deluge.bean;

import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.execute.Executor;
import com.zoho.deluge.execute.Resultant;

import java.sql.SQLException;
import java.util.List;

import org.antlr.runtime.RecognitionException;

/**
 * Runs a user-defined function's script under the given referencer.
 */
public class ExecutionBeanImpl {

	public Resultant executeFunction(ExecutionReferencer referencer, String script, List<Object> argVals) throws QueryConstructionException, SQLException, RecognitionException {
		return Executor.getInstance(referencer).executeUserDefinedWorkflow(script, argVals);
	}
}
