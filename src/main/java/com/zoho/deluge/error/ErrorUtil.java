package com.zoho.deluge.error;

import com.adventnet.persistence.DataAccessException;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.limitation.Limitation;
import com.zoho.deluge.limitation.LimitationConstants;
import com.zoho.deluge.limitation.TaskDetails;
import com.zoho.deluge.livedata.SystemProperties;
import com.zoho.deluge.v2.core.ExecutionConfigurations;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONObject;

/**
 * Files errors that are already built, and checks the task limits of a run.
 */
public class ErrorUtil {

	private static final Logger LOGGER = Logger.getLogger(ErrorUtil.class.getName());

	public static void fileError(ExecutionException ex) {
		throw ex;
	}

	/**
	 * Checks the Resultant's count of the given task type (a LimitationConstants id) against its
	 * limit and throws when the limit is exceeded. The limit of a run is the one the execution
	 * configurations give under the task's name (TaskDetails); tasks counted across runs (all but
	 * the per-execution ones) are also reported to the host, which answers true when its limit is
	 * reached.
	 */
	public static void throwLimitError(ExecutionReferencer referencer, int taskType, int count, String warnKey, CommonTree tree) {
		int line = tree != null ? tree.getLine() : -1;
		Integer current = referencer.getResultant().getExecLimitProps().get(taskType);
		TaskDetails task = TaskDetails.getTaskType(taskType);
		ExecutionConfigurations configurations = referencer.getExecutionConfigurations();
		JSONObject limits = configurations != null ? configurations.getTaskLimitations() : null;
		if (task != null && current != null && limits != null && limits.has(task.getName())) {
			try {
				new Limitation(taskType, limits.getInt(task.getName()), 0, 0).setCurrent(current);
			} catch (ExecutionException ex) {
				ex.setLine(line);
				referencer.getResultant().fileError(ex);
			}
		}
		if (task != null && task.getCategory() != LimitationConstants.PER_EXECUTION_TASK && referencer.getClientInterface() != null) {
			SystemProperties sysProps = referencer.getSystemProperties();
			boolean limitReached = false;
			try {
				limitReached = sysProps != null && sysProps.checkAndUpdateTaskLimit(taskType, count, true);
			} catch (DataAccessException ex) {
				LOGGER.log(Level.SEVERE, "Task limit check failed", ex);
			}
			if (limitReached) {
				referencer.getResultant().fileError(101, "limitExceedError", warnKey, new String[] { task.getDisplayName() }, line);
			}
		}
	}
}
