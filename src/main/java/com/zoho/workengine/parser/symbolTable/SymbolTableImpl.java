package com.zoho.workengine.parser.symbolTable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * The symbol table of an application, held in memory: the host adds the forms, views, reports,
 * functions and linked applications it knows.
 */
public class SymbolTableImpl implements SymbolTable {

	private Long appID = null;
	private String appLinkName = null;
	private String dateFormat = null;
	private String timeZone = null;
	private boolean migration = false;
	private boolean internalService = false;
	private Map<String, NView> formsByName = new HashMap<String, NView>();
	private Map<Long, NView> formsByID = new HashMap<Long, NView>();
	private Map<String, Long> viewForms = new HashMap<String, Long>();
	private Map<Long, Long> viewIDForms = new HashMap<Long, Long>();
	private Set<String> reports = new HashSet<String>();
	private Map<String, Hashtable<String, Object>> functions = new HashMap<String, Hashtable<String, Object>>();
	private Set<String> lazyLoadFunctions = new HashSet<String>();
	private Map<String, SymbolTable> services = new HashMap<String, SymbolTable>();

	public SymbolTableImpl(Long appID, String appLinkName, String dateFormat, String timeZone) {
		this.appID = appID;
		this.appLinkName = appLinkName;
		this.dateFormat = dateFormat;
		this.timeZone = timeZone;
	}

	@Override
	public Long getAppID() {
		return appID;
	}

	@Override
	public String getAppLinkName() {
		return appLinkName;
	}

	@Override
	public String getDateFormat() {
		return dateFormat;
	}

	@Override
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * True while scripts brought over from elsewhere are being validated; some checks are relaxed.
	 */
	@Override
	public boolean isMigration() {
		return migration;
	}

	public void setMigration(boolean migration) {
		this.migration = migration;
	}

	/**
	 * True for the symbol table of an internal service rather than a user's application.
	 */
	@Override
	public boolean isInternalService() {
		return internalService;
	}

	public void setInternalService(boolean internalService) {
		this.internalService = internalService;
	}

	/**
	 * Makes another application reachable under its link name.
	 */
	public void addService(SymbolTable service) {
		services.put(service.getAppLinkName(), service);
	}

	@Override
	public boolean hasService(String appLinkName) {
		return services.containsKey(appLinkName);
	}

	@Override
	public SymbolTable getInstanceOfSymbolTable(String appLinkName) {
		return services.get(appLinkName);
	}

	public void addNView(NView nview) {
		formsByName.put(nview.getFormLinkName(), nview);
		formsByID.put(nview.getFormID(), nview);
	}

	public Collection<NView> getNViews() {
		return formsByID.values();
	}

	@Override
	public boolean hasForm(String formLinkName) {
		return formsByName.containsKey(formLinkName);
	}

	/**
	 * Null when the application has no such form.
	 */
	@Override
	public NView getNView(String formLinkName) {
		return formsByName.get(formLinkName);
	}

	/**
	 * Null when the application has no such form.
	 */
	@Override
	public NView getNView(Long formID) {
		return formsByID.get(formID);
	}

	/**
	 * Adds a view of the form with the given id.
	 */
	public void addView(Long viewID, String viewLinkName, Long formID) {
		viewForms.put(viewLinkName, formID);
		viewIDForms.put(viewID, formID);
	}

	@Override
	public boolean hasView(String viewLinkName) {
		return viewForms.containsKey(viewLinkName);
	}

	@Override
	public NView getNViewForView(String viewLinkName) {
		return formsByID.get(viewForms.get(viewLinkName));
	}

	@Override
	public Long getNViewIDForViewID(Long viewID) {
		return viewIDForms.get(viewID);
	}

	public void addReport(String reportLinkName) {
		reports.add(reportLinkName);
	}

	@Override
	public boolean hasReports(String reportLinkName) {
		return reports.contains(reportLinkName);
	}

	/**
	 * Makes a function known by its full name (namespace.name, or the name) before its details
	 * are loaded.
	 */
	public void addLazyLoadFunction(String fullFunctionName) {
		lazyLoadFunctions.add(fullFunctionName);
	}

	@Override
	public boolean hasFunction(String functionName, String nameSpace) {
		String fullFunctionName = getFullFunctionName(functionName, nameSpace);
		return functions.containsKey(fullFunctionName) || lazyLoadFunctions.contains(fullFunctionName);
	}

	@Override
	public boolean isFuncInLazyLoad(String fullFunctionName) {
		return lazyLoadFunctions.contains(fullFunctionName);
	}

	/**
	 * A function whose details are added is no longer waiting to be loaded.
	 */
	@Override
	public void addFunction(Hashtable<String, Object> functionDetails) {
		String fullFunctionName = getFullFunctionName((String) functionDetails.get("functionName"), (String) functionDetails.get("nameSpace"));
		functions.put(fullFunctionName, functionDetails);
		lazyLoadFunctions.remove(fullFunctionName);
	}

	private String getFullFunctionName(String functionName, String nameSpace) {
		return nameSpace != null ? nameSpace + "." + functionName : functionName;
	}
}
