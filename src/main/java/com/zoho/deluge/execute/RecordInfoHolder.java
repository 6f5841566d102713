package com.zoho.deluge.execute;

import com.zoho.deluge.livedata.EntitySet;
import com.zoho.workengine.parser.symbolTable.NView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * For one record type, the forms a run touched, with their records and the primary keys used per
 * component, each keyed by form ID.
 */
public class RecordInfoHolder {

	String recordType = null;
	Map<Long, NView> forms = new LinkedHashMap<Long, NView>();
	Map<Long, EntitySet> entitySets = new HashMap<Long, EntitySet>();
	Map<Long, Hashtable<Long, Set<Long>>> usedCompIDs = new HashMap<Long, Hashtable<Long, Set<Long>>>();

	public static RecordInfoHolder getInstance(String recordType, NView form, EntitySet entitySet, Hashtable<Long, Set<Long>> compsVsPKs) {
		RecordInfoHolder holder = new RecordInfoHolder(recordType);
		holder.addForm(form, entitySet, compsVsPKs);
		return holder;
	}

	/**
	 * Another form of this record type, with its records and the primary keys used per component.
	 */
	public void addForm(NView form, EntitySet entitySet, Hashtable<Long, Set<Long>> compsVsPKs) {
		Long formID = form.getFormID();
		forms.put(formID, form);
		setEntitySet(formID, entitySet);
		setUsedCompIDS(formID, compsVsPKs);
	}

	private RecordInfoHolder(String recordType) {
		this.recordType = recordType;
	}

	public List<Long> getFormIDs() {
		return new ArrayList<Long>(forms.keySet());
	}

	public NView getForm(Long formID) {
		return forms.get(formID);
	}

	public EntitySet getEntitSet(Long formID) {
		return entitySets.get(formID);
	}

	public void setEntitySet(Long formID, EntitySet entitySet) {
		entitySets.put(formID, entitySet);
	}

	public Hashtable<Long, Set<Long>> getUsedCompIDS(Long formID) {
		return usedCompIDs.get(formID);
	}

	public void setUsedCompIDS(Long formID, Hashtable<Long, Set<Long>> compsVsPKs) {
		usedCompIDs.put(formID, compsVsPKs);
	}
}
