/*
 * Integer codes for the task kinds that limits track, plus the category codes that TaskDetails
 * attaches to each kind.
 */
package com.zoho.deluge.limitation;

public class LimitationConstants 
{
	
	public static final int TASK_EXEC_LIMIT_STATEMENT = 0;
	public static final int TASK_EXEC_LIMIT_EMAIL = 1;
	public static final int TASK_EXEC_LIMIT_GETURL = 3;
	public static final int TASK_EXEC_LIMIT_POSTURL = 4;
	public static final int TASK_EXEC_LIMIT_WEBHOOK = 12;
	public static final int TASK_EXEC_LIMIT_INTEGRATION = 7;
	public static final int TASK_EXEC_LIMIT_INVOKEURL_API = 24;
	public static final int TASK_EXEC_LIMIT_TIME = 21;
	public static final int TASK_EXEC_LIMIT_FUNCTIONEXEC = 22;
	public static final int TASK_EXEC_LIMIT_SMS = 23;
	
	/**
	 * Category codes; the per-execution category below is used by the statement and time entries
	 * of TaskDetails.
	 */
	public static final int DAILY_TASK = 0;
	public static final int MONTHLY_TASK = 1;

	public static final int PER_EXECUTION_TASK = 2;
}
