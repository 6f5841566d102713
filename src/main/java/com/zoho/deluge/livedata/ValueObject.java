package com.zoho.deluge.livedata;

import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * A variable's value with what is known about it: the form and primary keys of records, the field
 * it was read from, its lookup display values and a typed list's element type.
 */
public class ValueObject {

	private Object value = null;
	private NView referenceForm = null;
	private List<Long> pks = null;
	private NViewComponent nviewComponent = null;
	private List lookupFieldValues = null;
	private DelugeType dataType = null;
	private DynamicValue holderClass = null;
	private boolean isSubFormCurrentEntity = false;
	private Consumer<List<Long>> entityLoader = null;
	private Set<Long> fetchedPKs = null;

	public ValueObject(Object value) {
		this.value = value;
	}

	/**
	 * A record value of the given form; its records are set with setPKs or setValue.
	 */
	public ValueObject(NView referenceForm) {
		this.referenceForm = referenceForm;
	}

	/**
	 * A copy holding the same value; the primary key list is copied.
	 */
	public static ValueObject getNewInstance(ValueObject valObj) {
		ValueObject newValObj = new ValueObject(valObj.getReferenceForm());
		newValObj.value = valObj.value;
		newValObj.pks = valObj.pks != null ? new ArrayList<Long>(valObj.pks) : null;
		newValObj.nviewComponent = valObj.nviewComponent;
		newValObj.lookupFieldValues = valObj.lookupFieldValues;
		newValObj.dataType = valObj.dataType;
		newValObj.holderClass = valObj.holderClass;
		newValObj.isSubFormCurrentEntity = valObj.isSubFormCurrentEntity;
		newValObj.entityLoader = valObj.entityLoader;
		newValObj.fetchedPKs = valObj.fetchedPKs != null ? new HashSet<Long>(valObj.fetchedPKs) : null;
		return newValObj;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public NView getReferenceForm() {
		return referenceForm;
	}

	public boolean isNView() {
		return referenceForm != null;
	}

	/**
	 * True when the value is a collection, a list that may still become a map.
	 */
	public boolean isCollection() {
		return value instanceof TSArrayList && ((TSArrayList) value).isCollection();
	}

	public List<Long> getPKs() {
		return pks;
	}

	public void setPKs(List<Long> pks) {
		this.pks = pks;
	}

	public NViewComponent getNViewComponent() {
		return nviewComponent;
	}

	public void setNViewComponent(NViewComponent nviewComponent) {
		this.nviewComponent = nviewComponent;
	}

	public List getLookupFieldValues() {
		return lookupFieldValues;
	}

	public void setLookupFieldValues(List lookupFieldValues) {
		this.lookupFieldValues = lookupFieldValues;
	}

	/**
	 * The element type of a typed list; null when the value is not one.
	 */
	public DelugeType getDataType() {
		return dataType;
	}

	public void setDataType(DelugeType dataType) {
		this.dataType = dataType;
	}

	public void setHolderClass(DynamicValue holderClass) {
		this.holderClass = holderClass;
	}

	public DynamicValue getHolderClass() {
		return holderClass;
	}

	public void setIsSubFormCurrentEntity(boolean isSubFormCurrentEntity) {
		this.isSubFormCurrentEntity = isSubFormCurrentEntity;
	}

	/**
	 * Records whose fields are read from the database only when first used: the loader is given
	 * the primary keys not read yet.
	 */
	public void setEntityLoader(Consumer<List<Long>> entityLoader) {
		this.entityLoader = entityLoader;
		this.fetchedPKs = new HashSet<Long>();
	}

	public boolean isDynamicEntity() {
		return entityLoader != null;
	}

	public boolean isFetched(Long pk) {
		return !isDynamicEntity() || fetchedPKs.contains(pk);
	}

	/**
	 * Reads the records of every primary key not read yet.
	 */
	public void fetchDynamicEntity() {
		List<Long> pending = new ArrayList<Long>();
		for(Long pk : pks) {
			if(!fetchedPKs.contains(pk)) {
				pending.add(pk);
			}
		}
		entityLoader.accept(pending);
		fetchedPKs.addAll(pending);
	}
}
