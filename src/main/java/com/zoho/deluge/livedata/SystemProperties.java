/*
 * Describes the context of the current run: admin and logged-in user identity, remote IPs, app id
 * and name, flags for the kind of action, and task-limit and execution details.
 * SystemPropertiesImpl answers every call with null, 0 or false.
 */
package com.zoho.deluge.livedata;

import com.adventnet.persistence.DataAccessException;
import com.zoho.deluge.limitation.UserExecutionDetails;

import java.util.HashMap;

public interface SystemProperties
{
	public String getAdminMailID();
	public Long getScopeID();
	public Long getAdminZuID();
	public String getAdminName();
	public String getLoginMailID();
	public Long getLoginZUID();
	public String getLoginName();
	public String getRemoteUserIP();
	String getRemoteServiceIP();
	public String getAppURI();
	public int getActionType();
	public String getAppId();
	public String getAppName();
	public boolean isLoggerEnabled();
	public boolean isClientBasedAction();
	public boolean isTemplateBasedAction();
	public boolean isValidationBasedAction();
	public boolean isScriptAction();
	boolean hasCustomSMTP();
	String getServiceName();
	boolean isSubFormAction();



	public UserExecutionDetails getUserExecutionDetails();
	public Integer getTicketType();
	/**
	 * Declared to throw DataAccessException, so callers must handle it; the boolean result is the
	 * only answer given.
	 */
	public boolean checkAndUpdateTaskLimit(int taskType, int currentCount, boolean recordTask) throws DataAccessException;
	public HashMap<String, Object> getDelugeExecutionDetails();

	public String getCurrentUserTicket();
	Object getServiceDetails();
	String getCurrentServiceName();



}
