package com.zoho.workengine.parser.symbolTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The symbol table of one script: its variables with their types, and what validation found out
 * about the script (invokeurl, webhook and mail tasks, connections used, current-form and zoho
 * variables read).
 */
public class WorkFlowSymbolTable {

	private String workFlowName = null;
	private String nameSpace = null;
	private String returnType = null;
	private boolean isUserDefined = false;
	private boolean htmlView = false;
	private int workFlowType = 0;
	private String subFormFieldLinkName = null;
	private Map<String, VariableDataType> variables = new LinkedHashMap<String, VariableDataType>();
	private Boolean hasCurrentNViewVariables = Boolean.FALSE;
	private boolean hasZohoVariables = false;
	private List<Map<String, String>> invokeUrlTaskDetails = new ArrayList<Map<String, String>>();
	private List<String> webhookExecutionImpactDetails = new ArrayList<String>();
	private List<Map<String, List<String>>> mailTaskDetails = new ArrayList<Map<String, List<String>>>();
	private List<Map<String, Object>> functionConnectionMappingDetails = new ArrayList<Map<String, Object>>();

	/**
	 * isUserDefined is true for the table of a user-defined function.
	 */
	public WorkFlowSymbolTable(String workFlowName, boolean isUserDefined) {
		this.workFlowName = workFlowName;
		this.isUserDefined = isUserDefined;
	}

	public String getWorkFlowName() {
		return workFlowName;
	}

	public void setWorkFlowName(String workFlowName) {
		this.workFlowName = workFlowName;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public boolean isUserDefined() {
		return isUserDefined;
	}

	public boolean isHtmlView() {
		return htmlView;
	}

	public void setHtmlView(boolean htmlView) {
		this.htmlView = htmlView;
	}

	/**
	 * The kind of workflow the script belongs to (the form action that runs it, and so on).
	 */
	public int getWorkFlowType() {
		return workFlowType;
	}

	public void setWorkFlowType(int workFlowType) {
		this.workFlowType = workFlowType;
	}

	/**
	 * In a sub-form action, the link name of the sub-form field whose row the script works on.
	 */
	public String getSubFormFieldLinkName() {
		return subFormFieldLinkName;
	}

	public void setSubFormFieldLinkName(String subFormFieldLinkName) {
		this.subFormFieldLinkName = subFormFieldLinkName;
	}

	/**
	 * Declares the variable, or gives it a new type.
	 */
	public void addVariable(String variableName, VariableDataType varType) {
		variables.put(variableName, varType);
	}

	public boolean hasVariable(String variableName) {
		return variables.containsKey(variableName);
	}

	/**
	 * The variables keyed by name, in the order they were declared.
	 */
	public Map<String, VariableDataType> getVariables() {
		return variables;
	}

	public VariableDataType getVariableDTypeInstance(String variableName) {
		return variables.get(variableName);
	}

	/**
	 * The variable's type name, or null when there is no such variable.
	 */
	public String getVariableDataType(String variableName) {
		VariableDataType varType = variables.get(variableName);
		return varType != null ? varType.getDataType() : null;
	}

	/**
	 * True when the variable holds records of a form.
	 */
	public boolean isNViewVariable(String variableName) {
		VariableDataType varType = variables.get(variableName);
		return varType != null && varType.isNView();
	}

	/**
	 * The view of a form variable, or null when the variable has none.
	 */
	public NView getRefNView(String variableName) {
		VariableDataType varType = variables.get(variableName);
		return varType != null ? varType.getRefNView() : null;
	}

	public boolean isCollection(String variableName) {
		VariableDataType varType = variables.get(variableName);
		return varType != null && varType.getCollectionType() != null;
	}

	public Boolean hasCurrentNViewVariables() {
		return hasCurrentNViewVariables;
	}

	public void setHasCurrentNViewVariables(Boolean hasCurrentNViewVariables) {
		this.hasCurrentNViewVariables = hasCurrentNViewVariables;
	}

	public boolean hasZohoVariables() {
		return hasZohoVariables;
	}

	public void setHasZohoVariables(boolean hasZohoVariables) {
		this.hasZohoVariables = hasZohoVariables;
	}

	/**
	 * Keys of an invokeurl task: "url", "method", and when given "service", "connection".
	 */
	public void addInvokeUrlTaskDetails(Map<String, String> invokeUrlTaskDetail) {
		invokeUrlTaskDetails.add(invokeUrlTaskDetail);
	}

	/**
	 * A URL function call such as getUrl: its URL (null when not a constant) and its method.
	 */
	public void addInvokeUrlTaskDetails(String url, String method) {
		Map<String, String> invokeUrlTaskDetail = new HashMap<String, String>();
		invokeUrlTaskDetail.put("url", url);
		invokeUrlTaskDetail.put("method", method);
		invokeUrlTaskDetails.add(invokeUrlTaskDetail);
	}

	public List<Map<String, String>> getInvokeUrlTaskDetails() {
		return invokeUrlTaskDetails;
	}

	public void addWebhookExecutionImpactDetails(String impactDetails) {
		webhookExecutionImpactDetails.add(impactDetails);
	}

	public List<String> getWebhookExecutionImpactDetails() {
		return webhookExecutionImpactDetails;
	}

	/**
	 * One mail task's constant addresses under "to", "cc" and "bcc" (a list may be null).
	 */
	public void addMailTaskDetails(List<String> toList, List<String> ccList, List<String> bccList) {
		Map<String, List<String>> mailTaskDetail = new HashMap<String, List<String>>();
		mailTaskDetail.put("to", toList);
		mailTaskDetail.put("cc", ccList);
		mailTaskDetail.put("bcc", bccList);
		mailTaskDetails.add(mailTaskDetail);
	}

	public List<Map<String, List<String>>> getMailTaskDetails() {
		return mailTaskDetails;
	}

	/**
	 * A connected service the script uses: its id under "serviceId", with "isUserDefined" and
	 * "userAccess".
	 */
	public void addFunctionConnectionMappingDetails(Long serviceId, Boolean isUserDefined, Boolean userAccess) {
		Map<String, Object> mappingDetail = new HashMap<String, Object>();
		mappingDetail.put("serviceId", serviceId);
		mappingDetail.put("isUserDefined", isUserDefined);
		mappingDetail.put("userAccess", userAccess);
		functionConnectionMappingDetails.add(mappingDetail);
	}

	public List<Map<String, Object>> getFunctionConnectionMappingDetails() {
		return functionConnectionMappingDetails;
	}
}
