package com.zoho.workengine.parser.symbolTable;

/**
 * A field of a form (NView): its ids and names, its data type, the kind of component it is and,
 * for lookup, sub-form and group fields, the form it refers to. Flags not set are false, except
 * editable, which is true until set otherwise.
 */
public class NViewComponent {

	private Long compID = null;
	private String linkName = null;
	private String columnName = null;
	private String dataType = null;
	private int componentType = 0;
	private NView nview = null;
	private NView refNView = null;
	private NViewComponent refNViewComp = null;
	private String refNViewCompDataType = null;
	private String relTableName = null;
	private boolean lookup = false;
	private boolean subForm = false;
	private boolean groupComponent = false;
	private boolean selectComponent = false;
	private boolean multiSelectComponent = false;
	private boolean inlineComponent = false;
	private boolean customField = false;
	private boolean scriptComponent = false;
	private boolean autoNumberComponent = false;
	private boolean notesComponent = false;
	private boolean editableComponent = true;

	/**
	 * dataType is a Deluge type name such as "STRING", or, for a lookup, sub-form or group field,
	 * the link name of the referenced form.
	 */
	public NViewComponent(Long compID, String linkName, String columnName, String dataType, int componentType) {
		this.compID = compID;
		this.linkName = linkName;
		this.columnName = columnName;
		this.dataType = dataType;
		this.componentType = componentType;
	}

	public Long getCompID() {
		return compID;
	}

	public String getLinkName() {
		return linkName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getDataType() {
		return dataType;
	}

	public int getComponentType() {
		return componentType;
	}

	/**
	 * The form this field belongs to, set when the field is added to it.
	 */
	public NView getNView() {
		return nview;
	}

	void setNView(NView nview) {
		this.nview = nview;
	}

	public NView getRefNView() {
		return refNView;
	}

	public void setRefNView(NView refNView) {
		this.refNView = refNView;
	}

	/**
	 * Link name of the referenced form, or null when the field refers to none.
	 */
	public String getRefNViewName() {
		return refNView != null ? refNView.getFormLinkName() : null;
	}

	/**
	 * The referenced form's field that a lookup shows; null when it shows the record's ID.
	 */
	public NViewComponent getRefNViewComp() {
		return refNViewComp;
	}

	public void setRefNViewComp(NViewComponent refNViewComp) {
		this.refNViewComp = refNViewComp;
	}

	/**
	 * Data type of the referenced form's field that a lookup shows, e.g. "BIGINT".
	 */
	public String getRefNViewCompDataType() {
		return refNViewCompDataType;
	}

	public void setRefNViewCompDataType(String refNViewCompDataType) {
		this.refNViewCompDataType = refNViewCompDataType;
	}

	/**
	 * The relation table (or record column) that holds the ids of the records a multi-valued
	 * field refers to.
	 */
	public String getRelTableName() {
		return relTableName;
	}

	public void setRelTableName(String relTableName) {
		this.relTableName = relTableName;
	}

	public boolean isLookup() {
		return lookup;
	}

	public void setLookup(boolean lookup) {
		this.lookup = lookup;
	}

	public boolean isSubForm() {
		return subForm;
	}

	public void setSubForm(boolean subForm) {
		this.subForm = subForm;
	}

	public boolean isGroupComponent() {
		return groupComponent;
	}

	public void setGroupComponent(boolean groupComponent) {
		this.groupComponent = groupComponent;
	}

	public boolean isSelectComponent() {
		return selectComponent;
	}

	public void setSelectComponent(boolean selectComponent) {
		this.selectComponent = selectComponent;
	}

	public boolean isMultiSelectComponent() {
		return multiSelectComponent;
	}

	public void setMultiSelectComponent(boolean multiSelectComponent) {
		this.multiSelectComponent = multiSelectComponent;
	}

	public boolean isInlineComponent() {
		return inlineComponent;
	}

	public void setInlineComponent(boolean inlineComponent) {
		this.inlineComponent = inlineComponent;
	}

	public boolean isCustomField() {
		return customField;
	}

	public void setCustomField(boolean customField) {
		this.customField = customField;
	}

	public boolean isScriptComponent() {
		return scriptComponent;
	}

	public void setScriptComponent(boolean scriptComponent) {
		this.scriptComponent = scriptComponent;
	}

	public boolean isAutoNumberComponent() {
		return autoNumberComponent;
	}

	public void setAutoNumberComponent(boolean autoNumberComponent) {
		this.autoNumberComponent = autoNumberComponent;
	}

	public boolean isNotesComponent() {
		return notesComponent;
	}

	public void setNotesComponent(boolean notesComponent) {
		this.notesComponent = notesComponent;
	}

	public boolean isEditableComponent() {
		return editableComponent;
	}

	public void setEditableComponent(boolean editableComponent) {
		this.editableComponent = editableComponent;
	}
}
