package com.zoho.workengine.parser.symbolTable;

import java.util.Hashtable;

/**
 * The symbol table of an application: its forms, views, reports and functions, its date format
 * and time zone, and the symbol tables of the other applications (services) it may reach.
 */
public interface SymbolTable {

	public Long getAppID();

	public String getAppLinkName();

	public String getDateFormat();

	public String getTimeZone();

	public boolean isMigration();

	public boolean isInternalService();

	public boolean hasService(String appLinkName);

	public SymbolTable getInstanceOfSymbolTable(String appLinkName);

	public boolean hasForm(String formLinkName);

	public NView getNView(String formLinkName);

	public NView getNView(Long formID);

	public boolean hasView(String viewLinkName);

	/**
	 * The view of the form that the named view shows.
	 */
	public NView getNViewForView(String viewLinkName);

	/**
	 * The id of the form that the view shows.
	 */
	public Long getNViewIDForViewID(Long viewID);

	public boolean hasReports(String reportLinkName);

	public boolean hasFunction(String functionName, String nameSpace);

	public boolean isFuncInLazyLoad(String fullFunctionName);

	/**
	 * Registers a function from its details: "functionName", "returnType", "appLinkName", and
	 * when present "nameSpace" and "params".
	 */
	public void addFunction(Hashtable<String, Object> functionDetails);
}
