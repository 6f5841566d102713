/*
 * Collects the outcome of one script run: the returned value or an appended page buffer, a failure
 * flag and exception, log entries, client tasks, per-kind statement counters, records touched
 * grouped by record type and form, and pending picklist additions. Each collection field starts
 * null and is created on first add, so its getter can return null. The referencer supplies the
 * run-time app, the system properties and a workflow result object that holds the running logger
 * size and its exceeded flag, so the log size cap spans everything sharing that object. fileError
 * marks failure and throws, while setExecException marks failure and only stores the exception.
 */
package com.zoho.deluge.execute;

import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.limitation.LimitationConstants;
import com.zoho.deluge.livedata.EntitySet;
import com.zoho.deluge.livedata.RunTimeApp;
import com.zoho.deluge.livedata.SystemProperties;
import com.zoho.deluge.statements.DebuggerStatement;
import com.zoho.workengine.parser.symbolTable.NView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Resultant
{
	Object result = null;
	boolean isFailure = false;
	List<com.zoho.deluge.error.Logger> loggers = null;
	JSONArray clientTaskList = null;
	/**
	 * Counters bumped as statements of each kind run; getExecLimitProps reports them keyed by
	 * limitation constants.
	 */
	int mailStatements = 0, webhookStatements = 0,integrationStatements = 0, addRecordStatements = 0, totalStatements =0,sendSMSStatements = 0;
	ExecutionException eex = null;
	boolean isReturned = false;
	ExecutionReferencer referencer = null;
	Hashtable<String, RecordInfoHolder> recordInfoHolder = null;
	Hashtable<String, JSONObject> addToPicklist = null;
	private static final Logger LOGGER = Logger.getLogger(Resultant.class.getName());
	Resultant(ExecutionReferencer referencer)
	{
		this.referencer = referencer;
	}
	public static Resultant getInstance(ExecutionReferencer referencer){
		return new Resultant(referencer);
	}

	/**
	 * Only type 2 entries count toward DebuggerStatement.MAX_LOGGER_SIZE, measured in message
	 * characters, and other types are always kept. With a cap of 100 and 90 used, a 10-character
	 * message is kept and the size becomes 100, but an 11-character one is replaced by the
	 * LOGGER_SIZE_EXCEEDED entry, the size is pinned to the cap and the flag set; after that, type
	 * 2 entries fail both branches and are dropped.
	 */
	public void addLogger(com.zoho.deluge.error.Logger log)
	{		
		loggers = loggers == null? new ArrayList<>() : loggers;
		
		if(log.getType() == 2 && !referencer.getWfResult().getLoggerLimitExceeded())
		{
			// The message is cast to String, so a type 2 entry must carry a String or null
			// message; null counts as length zero.
			Integer loglength = log.getMessage() != null ? ((String) log.getMessage()).length() : 0;

			if(loglength <= DebuggerStatement.MAX_LOGGER_SIZE - referencer.getWfResult().getCurrentLoggerSize())
			{
				loggers.add(log);				
				referencer.getWfResult().addCurrentLoggerSize(loglength);
			}
			else
			{
				loggers.add(DebuggerStatement.LOGGER_SIZE_EXCEEDED);
				referencer.getWfResult().setCurrentLoggerSize(DebuggerStatement.MAX_LOGGER_SIZE);
				referencer.getWfResult().setLoggerLimitExceeded(true);
			}
		}
		else if(log.getType() != 2)
		{
			loggers.add(log);
		}
	}
	
	public void setReturned()
	{
		this.isReturned = true;
	}
	public boolean isReturned()
	{
		return this.isReturned;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {

		this.result = result;
	}
	/**
	 * The result must be null or already a StringBuffer, otherwise the cast throws
	 * ClassCastException.
	 */
	public void addToPageBuffer(Object content){
		if(this.result == null)
		{
			this.result = new StringBuffer();
		}
		((StringBuffer)this.result).append(content);
	}

	public boolean isFailure() {
		return isFailure;
	}

	public void setFailure(boolean isFailure) {
		this.isFailure = isFailure;
	}

	public List<com.zoho.deluge.error.Logger> getLoggers() {
		return loggers;
	}

	/**
	 * When no list is held, the caller's list itself becomes the store, so later addLogger calls
	 * add into it; otherwise the given entries are appended in order.
	 */
	public void setLoggers(List<com.zoho.deluge.error.Logger> loggers) {
		if(this.loggers==null)
		{
			this.loggers=loggers;
		}else
		{
			for(int i=0;i<loggers.size();i++)
			{
				this.loggers.add(loggers.get(i));
			}
		}
		
	}
	
	/**
	 * Each overload fills the missing arrays with null and ends in fileError(ExecutionException),
	 * so none returns normally.
	 */
	public void fileError(int errorCode,String cause,String message,int line)
	{
		fileError(errorCode, cause, message, null, line);
	}
	public void fileError(int errorCode,String cause,String message,String[] messageArr,int line)
	{
		fileError(errorCode, cause, null, message, messageArr, line);
	}
	
	public void fileError(int errorCode,String cause,String[] causeArr,String message,String[] messageArr,int line)
	{
        fileError(ExecutionException.getInstance(errorCode, cause, causeArr, message, messageArr, line));

	}
	
	/**
	 * The flag is set before throwing so it stays set even if a caller catches the exception.
	 */
	public void fileError(ExecutionException ex)
    {
        setFailure(java.lang.Boolean.TRUE);
        throw ex;
    }
	
	public void statementIncremental() {

		totalStatements++;
	}
	public int getTotalStatements()
	{
		return totalStatements;
	}
	public void addRecordStatementInc(){
		addRecordStatements++;
	}
	public int getAddRecordStatemens(){
		return addRecordStatements;
	}
	public void reduceAddRecCount() {
		addRecordStatements--;	
	}

	public void addClientTask(JSONObject clientTaskObject)
	{
		clientTaskList = clientTaskList == null ? new JSONArray() : clientTaskList;
		clientTaskList.put(clientTaskObject);
	}
	/**
	 * The index advances while the get call's argument is evaluated, so an element whose get
	 * throws is logged and skipped rather than retried forever.
	 */
	public void addClientTasks(JSONArray clientTaskObject)
	{
		int i = 0;
		clientTaskList = clientTaskList == null ? new JSONArray() : clientTaskList;
		while(i<clientTaskObject.length()){
			try {
				clientTaskList.put(clientTaskObject.get(i++));
			} catch (JSONException e) {
				LOGGER.log(Level.INFO, "Error on addClientTasks func :: {0}",e.getMessage());
			}
		}
	}
	
	public JSONArray getClientTaskList()
	{
		return clientTaskList;
	}

	public void mailTaskIncremental() {
		mailStatements++;			
	}
	
	public void webhookIncremental(){
		webhookStatements++;			
	}
	public void sendSMSIncremental(){
		sendSMSStatements++;			
	}
	
	public int getWebhookStatement()
	{
		return webhookStatements;
	}

	public void integrationStateIncremental(){
		integrationStatements++;			
	}

	/**
	 * A new map is built from the current counters on each call; the add-record count goes under
	 * key 6, the others under their limitation constants.
	 */
	public Map<Integer, Integer> getExecLimitProps()
	{
        Map<Integer, Integer> execLimitProps = new HashMap<>();
        execLimitProps.put(LimitationConstants.TASK_EXEC_LIMIT_STATEMENT, totalStatements);
		execLimitProps.put(LimitationConstants.TASK_EXEC_LIMIT_EMAIL, mailStatements);
		execLimitProps.put(LimitationConstants.TASK_EXEC_LIMIT_WEBHOOK, webhookStatements);
		execLimitProps.put(LimitationConstants.TASK_EXEC_LIMIT_INTEGRATION, integrationStatements);
		execLimitProps.put(LimitationConstants.TASK_EXEC_LIMIT_SMS, sendSMSStatements);
		execLimitProps.put(6, addRecordStatements);
		return execLimitProps;
	}

	/**
	 * Unlike fileError, this records the failure without throwing, so execution can go on and the
	 * exception is read back later.
	 */
	public void setExecException(ExecutionException execExcep){
		setFailure(java.lang.Boolean.TRUE);
		this.eex = execExcep;
	}

	public ExecutionException getExecException(){
		return this.eex;
	}
	public void addRecordInfo(String recordType, NView formBean, EntitySet entitySet){
		addRecordInfo(recordType, formBean, entitySet, null);
	}
	/**
	 * A new record type or a new form gets its own entry; a form already present has the incoming
	 * entity set merged into its existing one and its component-to-primary-key map combined.
	 */
	public void addRecordInfo(String recordType, NView formBean, EntitySet entitySet, Hashtable<Long, Set<Long>> compsVsPKs){
		Long formID = formBean.getFormID();
		RecordInfoHolder recInfo = null;
		if(recordInfoHolder == null){
			recInfo = RecordInfoHolder.getInstance(recordType, formBean, entitySet, compsVsPKs);
			recordInfoHolder = new Hashtable<>();
			recordInfoHolder.put(recordType, recInfo);
		}else{
			if(recordInfoHolder.get(recordType) != null){
				recInfo = recordInfoHolder.get(recordType);
				List formIDs = recordInfoHolder.get(recordType).getFormIDs();
				if(formIDs.contains(formID)){
					EntitySet existingEntity = recInfo.getEntitSet(formID);
					existingEntity.mergeEntities(entitySet);
					recInfo.setEntitySet(formID, existingEntity);

					Hashtable<Long, Set<Long>> oldCompAndPk = recInfo.getUsedCompIDS(formID);
					if(oldCompAndPk != null){
						// No incoming component map (the three-argument overload) leaves the old one as is.
						Iterator<Long> compItr = compsVsPKs != null ? compsVsPKs.keySet().iterator() : Collections.<Long>emptyIterator();
						Set<Long> oldPks = null;
						while(compItr.hasNext()){
							Long compID = compItr.next();
							Set<Long> newPks = compsVsPKs.get(compID);
							// The incoming key set absorbs the old one and replaces it, so the
							// caller's set is changed. Example: old {5:[1,2]} with incoming
							// {5:[3], 7:[4]} gives {5:[1,2,3], 7:[4]}.
							if(oldCompAndPk.containsKey(compID)){
								oldPks = oldCompAndPk.get(compID);
								newPks.addAll(oldPks);
								oldCompAndPk.put(compID, newPks);
							}else{
								oldCompAndPk.put(compID, newPks);
							}
						}
					}else{
						// With no earlier map the incoming one is stored as is, which may be null.
						oldCompAndPk = compsVsPKs;
					}
					recInfo.setUsedCompIDS(formID, oldCompAndPk);
				}else{
					recInfo.addForm(formBean, entitySet, compsVsPKs);
					recordInfoHolder.put(recordType, recInfo);
				}
			}else{
				recInfo = RecordInfoHolder.getInstance(recordType, formBean, entitySet, compsVsPKs);
				recordInfoHolder.put(recordType, recInfo);
			}
		}
	}
	
	
	/**
	 * If nothing is held, the given table is adopted by reference; otherwise unseen record types
	 * take the same holder objects, and known ones are merged form by form through addRecordInfo
	 * so entity sets and component maps combine.
	 */
	public void mergeRecordInfoHolder(Hashtable<String,RecordInfoHolder> recordInfo){
		
		if(recordInfoHolder == null){
			recordInfoHolder = recordInfo;
		}
		else{
			Iterator<String> keys = recordInfo.keySet().iterator();
			while(keys.hasNext()){
				String recordType = keys.next();
				RecordInfoHolder newHolder = recordInfo.get(recordType);
				if(recordInfoHolder.containsKey(recordType))
				{
					List<Long> formIDs = newHolder.getFormIDs(); 
					for(int ind = 0; ind<formIDs.size(); ind++)
					{
						Long formID = formIDs.get(ind);
						addRecordInfo(recordType, newHolder.getForm(formID), newHolder.getEntitSet(formID), newHolder.getUsedCompIDS(formID));
					}
				}
				else
					recordInfoHolder.put(recordType, newHolder);
			}
		}
		
	}
	
	
	public Hashtable<String, JSONObject> getAddToPicklist(){
		return this.addToPicklist;
	}
	/**
	 * This and removeFromPicklist assume addToPickList has already run, since the table is null
	 * until then; hasAddToPicklist is the null-safe check.
	 */
	public JSONObject getAddToPicklist(String key){
		return this.addToPicklist.get(key);
	}

	public void removeFromPicklist(String key){
		this.addToPicklist.remove(key);
	}
	
	public Boolean hasAddToPicklist(String key){
		return (addToPicklist == null) ? false : addToPicklist.containsKey(key);
	}

	public void addToPickList(String key, JSONObject value){
		if(addToPicklist == null){
			this.addToPicklist = new Hashtable<>();
		}
		this.addToPicklist.put(key, value);
	}
	public Hashtable<String, RecordInfoHolder> getRecordInfo(){
		return this.recordInfoHolder;
	}
	public RunTimeApp getRunTimeApp()
	{
		return referencer.getRunTimeApp();
	}
	public SystemProperties getSystemProps()
	{
		return referencer.getSystemProperties();
	}
}
