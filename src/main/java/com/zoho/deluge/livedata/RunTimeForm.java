package com.zoho.deluge.livedata;

/**
 * A form of the running application, with its table and the records of it held in memory.
 */
public class RunTimeForm {

	private Long formID = null;
	private String tableName = null;
	private EntitySet entitySet = null;

	public RunTimeForm(Long formID, String tableName, EntitySet entitySet) {
		this.formID = formID;
		this.tableName = tableName;
		this.entitySet = entitySet;
	}

	public Long getFormID() {
		return formID;
	}

	public String getTableName() {
		return tableName;
	}

	public EntitySet getEntitySet() {
		return entitySet;
	}

	/**
	 * The record the form's action works on.
	 */
	public Entity getCurrentEntity() {
		return entitySet.getCurrentEntity();
	}
}
