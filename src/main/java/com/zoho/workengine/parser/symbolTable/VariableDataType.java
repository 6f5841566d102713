package com.zoho.workengine.parser.symbolTable;

import com.zoho.deluge.DataTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * The type the validator gives a variable or an expression: a Deluge type name or a form link
 * name, and for a form type the form's view.
 */
public class VariableDataType {

	private String dataType = null;
	private boolean isNView = false;
	private NView refNView = null;
	private Boolean newNView = Boolean.FALSE;
	private int seqNo = -1;

	private VariableDataType(String dataType, boolean isNView) {
		this.dataType = dataType;
		this.isNView = isNView;
	}

	/**
	 * A name that is neither a Deluge type nor a collection (such as a form link name) makes a form
	 * type.
	 */
	public static VariableDataType getInstance(String dataType) {
		VariableDataType varType = new VariableDataType(dataType, false);
		varType.isNView = dataType != null && varType.getCollectionType() == null
				&& DataTypes.DelugeType.fromStringType(dataType) == DataTypes.DelugeType.NVIEW;
		return varType;
	}

	public static VariableDataType getInstance(String dataType, boolean isNView) {
		return new VariableDataType(dataType, isNView);
	}

	/**
	 * A copy with every property of the given type.
	 */
	public static VariableDataType getInstance(VariableDataType varType) {
		VariableDataType copy = new VariableDataType(varType.dataType, varType.isNView);
		copy.refNView = varType.refNView;
		copy.newNView = varType.newNView;
		copy.seqNo = varType.seqNo;
		return copy;
	}

	public String getDataType() {
		return dataType;
	}

	/**
	 * The type names the value may have: the one type, or none when the type is unknown.
	 */
	public List<String> getDataTypeList() {
		List<String> dataTypes = new ArrayList<String>();
		if(dataType != null) {
			dataTypes.add(dataType);
		}
		return dataTypes;
	}

	public boolean isNView() {
		return isNView;
	}

	public NView getRefNView() {
		return refNView;
	}

	public void setRefNView(NView refNView) {
		this.refNView = refNView;
	}

	/**
	 * Set for the row variable of a sub-form action.
	 */
	public Boolean isNewNView() {
		return newNView;
	}

	public void setNewNView(Boolean newNView) {
		this.newNView = newNView;
	}

	/**
	 * Position of a function parameter, -1 for other variables.
	 */
	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	/**
	 * The collection whose name is this type (e.g. KEY_PAIR, with fields key and value), or null.
	 */
	public DataTypes.Collection getCollectionType() {
		for(DataTypes.Collection collection : DataTypes.Collection.values()) {
			if(collection.name().equalsIgnoreCase(dataType)) {
				return collection;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return dataType;
	}
}
