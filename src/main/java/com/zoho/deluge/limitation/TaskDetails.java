/*
 * Ties each limited task kind to its code from LimitationConstants, a lookup name, a category code
 * and a display name; Limitation puts the display name into its limit-exceeded errors. Both
 * getTaskType overloads scan values() in declaration order and return null when no entry matches.
 */
package com.zoho.deluge.limitation;

public enum TaskDetails {
	TASK_EXEC_LIMIT_EMAIL(LimitationConstants.TASK_EXEC_LIMIT_EMAIL, "email",LimitationConstants.DAILY_TASK,"Email task"),
	TASK_EXEC_LIMIT_WEBHOOK(LimitationConstants.TASK_EXEC_LIMIT_WEBHOOK, "webhook",LimitationConstants.DAILY_TASK,"Webhook call"),
	TASK_EXEC_LIMIT_INTEGRATION(LimitationConstants.TASK_EXEC_LIMIT_INTEGRATION, "integration",LimitationConstants.DAILY_TASK,"Integration task"),
	TASK_EXEC_LIMIT_INVOKEURL_API(LimitationConstants.TASK_EXEC_LIMIT_INVOKEURL_API, "invoke_url_api",LimitationConstants.DAILY_TASK,"Invoke url api task"),
	TASK_EXEC_LIMIT_STATEMENT(LimitationConstants.TASK_EXEC_LIMIT_STATEMENT, "statement",LimitationConstants.PER_EXECUTION_TASK,"Statement"),
	TASK_EXEC_LIMIT_TIME(LimitationConstants.TASK_EXEC_LIMIT_TIME, "time",LimitationConstants.PER_EXECUTION_TASK,"Time"),
	TASK_EXEC_LIMIT_FUNCTIONEXEC(LimitationConstants.TASK_EXEC_LIMIT_FUNCTIONEXEC, "function_execution",LimitationConstants.MONTHLY_TASK,"Function Execution"),
	TASK_EXEC_LIMIT_SMS(LimitationConstants.TASK_EXEC_LIMIT_SMS, "sms", LimitationConstants.MONTHLY_TASK,"SMS task");
	
	private final int id;
	private final int category;
	private final String displayName;
	private final String name;
	
	/**
	 * Arguments come as id, name, category, display name, which differs from the field order
	 * above, so new entries must follow this order.
	 */
	private TaskDetails(int id,String name,int category,String displayedName) {
		this.id = id;
		this.name = name;
		this.category=category;
		this.displayName = displayedName;
	}
	
	public int getID() {
		return this.id;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getCategory() {
		return this.category;
	}

	public String getDisplayName() {
		return displayName;
	}

	public static TaskDetails getTaskType(int taskId) {
		for (TaskDetails task : TaskDetails.values()) {
				if(task.id == taskId) {
					return task;
				}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match on the lookup name; a null argument matches nothing, since
	 * equals is called on the stored name.
	 */
	public static TaskDetails getTaskType(String taskType) {
		for (TaskDetails task : TaskDetails.values()) {
				if(task.name.equals(taskType)) {
					return task;
				}
		}
		return null;
	}
}
