/*
 * Implements SystemProperties with fixed answers: every method returns null, 0 or false and
 * ignores its arguments, so no user, app or request detail is available through it. The class
 * keeps no state, so any two instances behave alike.
 */
package com.zoho.deluge.livedata;

import com.adventnet.persistence.DataAccessException;
import com.zoho.deluge.limitation.UserExecutionDetails;

import java.util.HashMap;
import java.util.Map;

public class SystemPropertiesImpl implements SystemProperties
{
	@Override
	public String getAppURI()
	{
		return null;	
	}

	@Override
	public boolean isLoggerEnabled()
	{
		return false;
	}

	@Override
	public boolean isClientBasedAction()
	{
		return false;
	}

	@Override
	public boolean isTemplateBasedAction()
	{
		return false;
	}

	@Override
	public boolean hasCustomSMTP() {
		return false;
	}

	@Override
	public String getServiceName() {
		return null;
	}

	@Override
	public boolean isSubFormAction() {
		return false;
	}

	@Override
	public String getAdminMailID() {
		return null;
	}

	@Override
	public Long getScopeID() {
		return null;
	}

	@Override
	public Long getAdminZuID() {
		return null;
	}

	@Override
	public String getAdminName() {
		return null;
	}

	@Override
	public String getLoginMailID() {
		return null;
	}

	@Override
	public Long getLoginZUID() {
		return null;
	}

	@Override
	public String getLoginName() {
		return null;
	}

	@Override
	public String getRemoteUserIP() {
		return null;
	}
	
	@Override
	public int getActionType() {
		return 0;
	}
	@Override
	public  boolean isValidationBasedAction() {
		return false;
	}
	/**
	 * Returns false for every task type and count, and never throws the declared
	 * DataAccessException.
	 */
	public  boolean checkAndUpdateTaskLimit(int taskType, int currentCount, boolean recordTask) throws DataAccessException
	{
		return false;
	}
	/**
	 * Overload outside the interface, taking a raw Map; callable only through this class type, and
	 * it also returns false.
	 */
	public boolean checkAndUpdateTaskLimit(int taskID,Map fileDetails)
	{
		return false;
	}
	/**
	 * Returns null, so callers get no UserExecutionDetails from this implementation.
	 */
	@Override
	public UserExecutionDetails getUserExecutionDetails() {
		return null;
	}
	@Override
	public Integer getTicketType() {
		return null;
	}
	/**
	 * Returns null rather than an empty map.
	 */
	@Override
	public HashMap<String, Object> getDelugeExecutionDetails()
	{
		return null;
	}
	public String getAppId()
	{
		return null;
	}
	public String getAppName()
	{
		return null;
	}
	
	public boolean isScriptAction()
	{
		return false ;
	}
	
	@Override
	public String getCurrentUserTicket()
	{
		return null;
	}
	public Object getServiceDetails()
	{
		return null;
	}
	public String getCurrentServiceName()
	{
		return null;	
	}

	@Override
	public String getRemoteServiceIP() {
		return null;
	}
}
