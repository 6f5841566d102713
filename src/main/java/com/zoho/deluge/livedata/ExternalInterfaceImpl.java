/*
 * Implements ExternalInterface with fixed neutral results: almost every method returns null or
 * false, or does nothing, whatever its arguments. Only a few derive a value: getTimeZone reads the
 * JVM default time zone, while getUserId and getISCZuid hand their argument straight back. Each
 * lookup, hash and query hook here therefore yields null. getInstance and the constructor both
 * take the SystemProperties of the current run.
 */
package com.zoho.deluge.livedata;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.execute.Resultant;
import com.zoho.deluge.execute.TransactionLayer;
import com.zoho.deluge.query.InsertQuery;
import com.zoho.deluge.query.Query;
import com.zoho.deluge.query.UpdateQuery;
import com.zoho.deluge.statements.CustomStatement;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;

import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.antlr.runtime.tree.CommonTree;

public class ExternalInterfaceImpl implements ExternalInterface
{
	
	/**
	 * Set once by the constructor from the argument passed in.
	 */
	SystemProperties sysProps = null;
	TransactionLayer transacLayer = null;
	org.antlr.runtime.tree.CommonTree argumentTree=null;

	public ExternalInterfaceImpl(SystemProperties systemPropertiesImpl)
	{
		sysProps = systemPropertiesImpl;	
	}
												
	/**
	 * Builds a new instance on each call; nothing is cached or shared between calls.
	 */
	public static ExternalInterfaceImpl getInstance(SystemProperties systemPropertiesImpl)
	{
		return new ExternalInterfaceImpl(systemPropertiesImpl);
	}

	public Hashtable<String, Object> getFileContent(String fileRef, String delimiter)
	{
		return null;
	}

	/**
	 * Returns null rather than the value passed in, so no value comes back validated.
	 */
	public Object validateAndGetValue(NViewComponent nviewComp, Object object) throws Exception
	{
		return null;
	}

	/**
	 * Accepts every input: with an empty body nothing is checked and no exception is thrown.
	 */
	public void checkForMandatoryFields(NView refNView, Set<Long> columnsList) throws DataAccessException, ExecutionException
	{
	}

	public List<Long> addInitialColumns(NView refNView, InsertQuery insQry) throws Exception
	{
		return null;
	}
	
	public void addDefaultColumns(NView refNView, InsertQuery insQry) throws DataAccessException
	{
	}
	
	public Object getHandledValue(NViewComponent nviewComp, Object val)
	{
		return null;
	}
	
	/**
	 * Returns without sending anything or reading the MailClient, so no attachment holder is
	 * resolved.
	 */
	public void executeMailTask(MailClient mailClient) throws Exception
	{
		
	}
	
	public Object updateLookupEntity(RunTimeApp runTimeApp, NViewComponent compBean, Object pkVal, String subComp) throws DataAccessException
	{
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public void addFormulaFields(NView obj, InsertQuery iQry, EntitySet entitySet)
	{
		
	}

	public void updateFormulaFields(NView dupObj, UpdateQuery updQry, List<Long> usedCompsInFormula, Entity newEntity, List<Long> updValCompIDsList)
	{
		
	}
	
	public void executeCustomStatement(CustomStatement stmt)
	{
		
	}
	
	public List<Long> getUsedCompsInFormula(NView refNView, Long viewCompId)
	{
		return null;
	}
	
	public void addRecordIntoRelComponent(NView dupObj, NViewComponent subComp, Long relEntCompID, Object childComponent)
	{
		
	}
	
	public void populateRelatedCompValues(RunTimeApp runTimeApp, NView dupObj, NViewComponent subComp, Entity dEn) throws DataAccessException
	{
		
	}

	public Object convertDateTimeValue(String subCompType, String timeZone, Object val)
	{
		return null;
	}
	
	public Object getDefaultValue(int statementType, NViewComponent nSubViewComp)
	{
		return null;
	}

	/**
	 * Public but not part of ExternalInterface, so it is reachable only through this class type;
	 * it does nothing.
	 */
	public void dataSyncAndScheduleActions(Resultant resultant) throws Exception {
	}

	public void updateDefaultColumns(NView refNView, UpdateQuery updQry) throws Exception {
		
	}
	
	/**
	 * Ignores the view id, criteria, format and time zone and returns null.
	 */
	@Override
	public Hashtable getAttachmentFilePaths(Long viewID, String attachmentFormat, Criteria viewCriteria, String timezone) throws Exception {
		return null;
	}

	@Override
	public Hashtable getReportContent(Long reportId) throws Exception {
		return null;
	}

	@Override
	public Hashtable getTemplateDetails(Long templateID, Long recordID, String attachmentFormat) throws Exception {
		return null;
	}

	@Override
	public String getBaseIDColumn() {
		return null;
	}

	@Override
	public String getUserSubmittedData(String key, Object value, boolean isNegative,boolean verifyRequired) {
		return null;
	}

	/**
	 * Reads the JVM-wide default zone on each call, so a change made through TimeZone.setDefault
	 * changes the result; nothing on this object affects it.
	 */
	public String getTimeZone()
	{
		return TimeZone.getDefault().getID();
	}
	
	/**
	 * Identity mapping: the value comes back unchanged and nviewComp is not read.
	 */
	public Object getUserId(Object value, NViewComponent nviewComp)
	{
		return value;
	}

	/**
	 * Also outside ExternalInterface; returns the given owner id unchanged, null included.
	 */
	public Long getISCZuid(Long ownerID) {
		return ownerID;
	}

	public List<Object> getCustomFetchValues(NViewComponent nviewComp, String subCompName, List<Object> actualValues)
	{
		return null;
	}

	public Object constructCustomField(NViewComponent nviewComp, String subCompName, Object subCompVal, Object actualValues)
	{
		return null;
	}
	public void populateCustomFieldValues(RunTimeApp runTimeApp, NViewComponent nviewComp, Entity entity) throws DataAccessException
	{
		
	}

	/**
	 * This and the other hash and encoding methods return null; sha256 and sha1 below never throw
	 * despite their declared Exception.
	 */
	@Override
	public String sha512(String key) {
		return null;
	}

	@Override
	public String md5(String key) {
		return null;
	}

	@Override
	public MessageDigest MD() {
		return null;
	}

	@Override
	public String BASE16_ENCODE(byte[] data) {
		return null;
	}

	@Override
	public Entity createGroupFieldEntity(NViewComponent nviewComp, Entity enTemp,RunTimeApp runTimeApp) {
		return null;
	}

	/**
	 * Builds no queries and returns null, not an empty list.
	 */
	@Override
	public List<Query> updateGroupFieldValues(CommonTree tree, Entity en, NView dupObj, NViewComponent groupComp, Long refVarID, UpdateQuery updQry, Object updateVal,Long entityID,RunTimeApp runTimeApp) {
		return null;
	}

	@Override
	public List<Entity> getEntityForHardCodedValues(String tableName, String keyName, List<Long> addedIDs) {
		return null;
	}

	/**
	 * Both overloads return null, so no primary key value is produced.
	 */
	@Override
	public Long updatePKColumnHandling(NView refNView, InsertQuery iQry, Entity enTemp) {
		return null;
	}

	@Override
	public Long updatePKColumnHandling(NView refNView, InsertQuery iQry, boolean isSubFormError) {
		return null;
	}

	/**
	 * Fixed false, whatever the caller's context.
	 */
	@Override
	public boolean isListBracketsNeeded() {
		return false;
	}

	@Override
	public String sha256(String key) throws Exception {
		return null;
	}

	@Override
	public String sha1(String key) throws Exception {
		return null;
	}

	@Override
	public List<Long> getFormFieldsSortBySeqNo(Long formId) {
		return null;
	}
	
}
