package com.zoho.workengine.parser.symbolTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A form (or the form behind a group field) as the scripts see it: its ids, names, table and
 * primary-key column, and its fields keyed by link name and by id.
 */
public class NView {

	private Long formID = null;
	private String formLinkName = null;
	private String tableName = null;
	private String pk = null;
	private Long groupFormID = null;
	private boolean statelessForm = false;
	private Map<String, NViewComponent> components = new LinkedHashMap<String, NViewComponent>();
	private Map<Long, NViewComponent> componentsByID = new HashMap<Long, NViewComponent>();
	private Set<String> usedComponents = new HashSet<String>();
	private Set<String> templates = new HashSet<String>();

	public NView(Long formID, String formLinkName, String tableName, String pk) {
		this.formID = formID;
		this.formLinkName = formLinkName;
		this.tableName = tableName;
		this.pk = pk;
	}

	public Long getFormID() {
		return formID;
	}

	public String getFormLinkName() {
		return formLinkName;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Name of the primary-key column of the form's table.
	 */
	public String getPk() {
		return pk;
	}

	/**
	 * For the view of a group field, the id of the form whose records hold the group values.
	 */
	public Long getGroupFormID() {
		return groupFormID;
	}

	public void setGroupFormID(Long groupFormID) {
		this.groupFormID = groupFormID;
	}

	/**
	 * A view that names a group form is the view of a group field.
	 */
	public boolean isGroupFieldForm() {
		return groupFormID != null;
	}

	/**
	 * A stateless form keeps no records, so records can be neither fetched from it nor added to it.
	 */
	public boolean isStatelessForm() {
		return statelessForm;
	}

	public void setStatelessForm(boolean statelessForm) {
		this.statelessForm = statelessForm;
	}

	/**
	 * Adds the field under its link name and its id, and makes this view its owner.
	 */
	public void addNViewComponent(NViewComponent comp) {
		comp.setNView(this);
		components.put(comp.getLinkName(), comp);
		if(comp.getCompID() != null) {
			componentsByID.put(comp.getCompID(), comp);
		}
	}

	/**
	 * The fields are held from the time they are added, so there is nothing further to load.
	 */
	public void loadNViewCompDetails() {
	}

	/**
	 * The fields keyed by link name, in the order they were added.
	 */
	public Map<String, NViewComponent> getNViewComponents() {
		return components;
	}

	public boolean hasNViewComp(String linkName) {
		return components.containsKey(linkName);
	}

	public boolean hasNViewComp(Long compID) {
		return componentsByID.containsKey(compID);
	}

	public NViewComponent getNViewCompDetail(String linkName) {
		return components.get(linkName);
	}

	public NViewComponent getNViewCompDetail(Long compID) {
		return componentsByID.get(compID);
	}

	public String getNViewCompDataType(String linkName) {
		return components.get(linkName).getDataType();
	}

	/**
	 * Link names of the lookup fields, in field order.
	 */
	public List<String> getLookupFieldDetails() {
		List<String> lookupFields = new ArrayList<String>();
		for(NViewComponent comp : components.values()) {
			if(comp.isLookup()) {
				lookupFields.add(comp.getLinkName());
			}
		}
		return lookupFields;
	}

	/**
	 * Records that a script reads or writes the field.
	 */
	public void markNViewComponentUsed(String linkName) {
		usedComponents.add(linkName);
	}

	public Set<String> getUsedNViewComponents() {
		return usedComponents;
	}

	public void addTemplate(String templateLinkName) {
		templates.add(templateLinkName);
	}

	public boolean hasTemplate(String templateLinkName) {
		return templates.contains(templateLinkName);
	}
}
