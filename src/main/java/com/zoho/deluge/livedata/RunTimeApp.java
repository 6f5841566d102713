package com.zoho.deluge.livedata;

import java.util.HashMap;
import java.util.Map;

/**
 * The running application: its forms with the records held in memory.
 */
public class RunTimeApp {

	private Long appID = null;
	private Map<Long, RunTimeForm> forms = new HashMap<Long, RunTimeForm>();

	public RunTimeApp(Long appID) {
		this.appID = appID;
	}

	public Long getAppID() {
		return appID;
	}

	public void addForm(RunTimeForm form) {
		forms.put(form.getFormID(), form);
	}

	/**
	 * Null when the application has no such form.
	 */
	public RunTimeForm getForm(Long formID) {
		return forms.get(formID);
	}

	/**
	 * The form stored in the table (names compared ignoring case, as SQL does), or null.
	 */
	public RunTimeForm getFormFromTable(String tableName) {
		for(RunTimeForm form : forms.values()) {
			if(form.getTableName() != null && form.getTableName().equalsIgnoreCase(tableName)) {
				return form;
			}
		}
		return null;
	}

	/**
	 * This application for its own id, else null.
	 */
	public RunTimeApp getApp(Long appID) {
		return this.appID != null && this.appID.equals(appID) ? this : null;
	}
}
