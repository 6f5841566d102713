/*
 * Declares the services the calling code asks of its host: sending mail, hashing and encoding
 * text, time zone and date-time conversion, reading and writing form records through NView,
 * InsertQuery and UpdateQuery, formula and related fields, and content for mail attachments.
 * ExternalInterfaceImpl gives one implementation.
 */
package com.zoho.deluge.livedata;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.zoho.deluge.error.ExecutionException;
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

import org.antlr.runtime.tree.CommonTree;

public interface ExternalInterface {

	/**
	 * Receives a filled MailClient; its attachment list holds MailAttachmentDetailsHolder objects
	 * told apart by getType.
	 */
	public void executeMailTask(MailClient mail) throws Exception;

	public Object convertDateTimeValue(String subCompType, String timeZone, Object val);

	public String getTimeZone();

	public boolean isListBracketsNeeded();
	
	/**
	 * sha512 and md5 declare no checked exception, while sha256 and sha1 below declare Exception,
	 * so callers of those two must catch or rethrow it.
	 */
	public String sha512(String key);
	
	public String md5(String key);
	
	/**
	 * MD hands out a MessageDigest and BASE16_ENCODE takes raw bytes, so a digest result can be
	 * passed to it directly.
	 */
	public MessageDigest MD();
	
	public String BASE16_ENCODE(byte[] data);

	public String sha256(String key) throws Exception;

	public String sha1(String key) throws Exception;

	public List<Object> getCustomFetchValues(NViewComponent nviewComp, String subCompName, List<Object> actualValues);

	public Object constructCustomField(NViewComponent nviewComp, String subCompName, Object subCompVal, Object tempNview);

	public Hashtable<String, Object> getFileContent(String fileRef, String delimiter);

	public Object validateAndGetValue(NViewComponent nviewComp, Object object) throws Exception;

	public void checkForMandatoryFields(NView refNView, Set<Long> keySet) throws DataAccessException, ExecutionException;

	public List<Long> addInitialColumns(NView refNView, InsertQuery insQry) throws Exception;

	public void addDefaultColumns(NView refNView, InsertQuery insQry) throws DataAccessException;

	public void updateDefaultColumns(NView refNView, UpdateQuery updQry) throws Exception;

	public Object getHandledValue(NViewComponent nviewComp, Object val);

	public Object updateLookupEntity(RunTimeApp runTimeApp, NViewComponent compBean, Object pkVal, String subComp) throws DataAccessException;

	public void addFormulaFields(NView obj, InsertQuery iQry, EntitySet entitySet);

	public void updateFormulaFields(NView dupObj, UpdateQuery updQry, List<Long> usedCompsInFormula,
                                    Entity newEntity, List<Long> updValCompIDsList);

	/**
	 * Two overloads share this name: this one takes the Entity being built, the next a flag for a
	 * subform error; both return a Long.
	 */
	public Long updatePKColumnHandling(NView refNView, InsertQuery iQry, Entity enTemp);

	public Long updatePKColumnHandling(NView refNView, InsertQuery iQry, boolean isSubFormError);

	public void executeCustomStatement(CustomStatement stmt);

	public List<Long> getUsedCompsInFormula(NView refNView, Long viewCompId);

	public void addRecordIntoRelComponent(NView dupObj, NViewComponent subComp, Long relEntCompID, Object childComponent);

	public void populateCustomFieldValues(RunTimeApp runTimeApp, NViewComponent nviewComp, Entity entity) throws DataAccessException;

	public void populateRelatedCompValues(RunTimeApp runTimeApp, NView dupObj, NViewComponent subComp, Entity dEn) throws DataAccessException;

	public Object getDefaultValue(int statementType, NViewComponent nSubViewComp);

	/**
	 * Its parameters line up, in order, with the fields of ViewAttachmentDetailsHolder; like the
	 * other members declared without a modifier, it is still public and abstract.
	 */
	Hashtable getAttachmentFilePaths(Long viewID, String attachmentFormat, Criteria viewCriteria, String timezone)
			throws Exception;

	public Hashtable getReportContent(Long reportId) throws Exception;

	/**
	 * Parameters match the fields of TemplateAttachmentDetailsHolder in the same order.
	 */
	public Hashtable getTemplateDetails(Long templateID, Long recordID, String attachmentFormat) throws Exception;

	String getBaseIDColumn();

	String getUserSubmittedData(String key, Object value, boolean isNegative, boolean verifyRequired);

	Object getUserId(Object value, NViewComponent nviewComp);

	Entity createGroupFieldEntity(NViewComponent nviewComp, Entity enTemp, RunTimeApp runTimeApp);

	public List<Query> updateGroupFieldValues(CommonTree tree, Entity en, NView dupObj, NViewComponent groupComp, Long refVarID, UpdateQuery updQry, Object updateVal, Long entityID, RunTimeApp runTimeApp);

	List<Entity> getEntityForHardCodedValues(String tableName, String keyName, List<Long> addedIDs);

	/**
	 * It's returning ids
	 */
    List<Long> getFormFieldsSortBySeqNo(Long formId);

}
