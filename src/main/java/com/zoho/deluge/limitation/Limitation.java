/*
 * Counts uses of one task type against limits: executedCount is a count supplied from outside,
 * current holds the uses added through this object, and max caps their sum. Every change to
 * current goes through setCurrent, which incrementCurrent also calls, so each update passes the
 * same checks.
 */
package com.zoho.deluge.limitation;

import com.zoho.deluge.error.ExecutionException;

public class Limitation {
	private Integer executedCount;
    private Integer current;
    private Integer overflow;
    private Integer max;
    private Integer taskType;
    /**
     * Zero or below leaves the per-run check in setCurrent off.
     */
    private Integer requestedMax = -1;

    public Limitation(int taskType,int max,int executedCount,int overflowLimit) {
        this.taskType = taskType;
        this.executedCount = executedCount;
        this.current = 0;
        this.overflow = overflowLimit;
        this.max = max;
    }
    
    public void setExecutedCount(int currentCount) {
    	this.executedCount = currentCount;
    }
    
    public void setCurrent(Integer newCurrent) {
    	// A negative max skips this check. Example: max 100, executedCount 90 and newCurrent 15
    	// give 105, so current becomes 10 and overflow 5 before the throw.
    	if(newCurrent+executedCount > max && max >= 0) {
			this.current = max - executedCount;
        	this.overflow = newCurrent - this.current;
        	throw ExecutionException.getInstance(1, "limitExceedError", "limitExceed", new String[]{TaskDetails.getTaskType(this.taskType).getDisplayName(), max.toString()}, -1);
    	}
		// Unlike the first check, this one throws without changing current.
		if(requestedMax > 0 && newCurrent > requestedMax) {
			throw ExecutionException.getInstance(126, "limitExceedError", "limitExceedPerExecution", new String[]{TaskDetails.getTaskType(this.taskType).getDisplayName(), requestedMax.toString()}, -1);
		}
    	this.current = newCurrent;
    }
    
    public void setMax(int max) {
    	this.max = max;
    }
    
    public Integer getExecutedCount() {
    	return executedCount;
    } 
    
    public int getCurrent() {
        return current;
    }

    public Integer getOverflow() {
        return overflow;
    }

    public Integer getMax() {
    	return max;
    }

    public Integer getTaskType() {
    	return taskType;
    }

    public void incrementCurrent(int incrementVal) {
    	setCurrent(current+incrementVal);
    }

	public double getTotalExecutedPercentage() {
		// Computed in int and then widened: current 3, executedCount 4 and max 8 give 700 / 8 =
		// 87.0.
		return ((current+executedCount)*100)/max;
	}

	public Integer getTotalExecutionCount() {
		return current + executedCount;
	}

	public Integer getCountBasedOnPercentage(int percent) {
		return max*percent/100;
	}

	public double getExecutedPercentage() {
		return (executedCount*100)/max;
	}

	public Integer getRequestedMax() {
		return requestedMax;
	}

	public void setRequestedMax(Integer requestedMax) {
		this.requestedMax = requestedMax;
	}

}
