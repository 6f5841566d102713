/*
 * Evaluates the statement's expression and assigns the result to a form field on the client side,
 * updating live entities and queuing "setvariable" client tasks on the resultant. The first child
 * of the statement tree chooses the path: a fetch into a sub-form or group row
 * (FETCH_ENDLESS_VALUE or FETCHFIELD), or a direct field of the current form. Each path typecasts
 * the value against its target component and also sends a client form of it, a JSON array for
 * lists and a string otherwise. Group targets pass through generateJsonForGroupFields to
 * setRefforGroupFields, which finds or creates the group entity and links its key back to the row.
 * Any exception inside the assignment goes to fileError instead of propagating, and the base
 * execute runs afterwards only while isClientAction is set.
 */
package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.livedata.Entity;
import com.zoho.deluge.livedata.RunTimeForm;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.query.Table;
import com.zoho.deluge.util.DataTypesUtil;
import com.zoho.deluge.util.Util;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;

import java.util.Iterator;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientAssignmentStatement extends StatementImpl {

	/**
	 * Link name of the current-form component used by the fetch path; its referenced view holds
	 * the field being assigned.
	 */
	protected String formCompLink = null;
	/**
	 * When false, execute skips StatementImpl.execute after the assignment; only the four-argument
	 * constructor can change the true default.
	 */
	boolean isClientAction = Boolean.TRUE;

	public ClientAssignmentStatement(CommonTree statementTree, String variableName) {
		super(statementTree, variableName);
	}

	public ClientAssignmentStatement(CommonTree statementTree, String variableName, String formCompLink) {
		super(statementTree, variableName);
		this.formCompLink = formCompLink;
	}
	
	public ClientAssignmentStatement(CommonTree statementTree, String variableName, String formCompLink, boolean isClientAction) {
		super(statementTree, variableName);
		this.formCompLink  = formCompLink;
		this.isClientAction =  isClientAction;
	}

	@Override
	public void execute() {
		try {
			// Evaluated once up front; each branch below retypes this same value against the
			// component it targets.
			Object value = evalExpression();
			Object clientVal = null;
			CommonTree variableTree = (CommonTree) statementTree.getChild(0);
			NView currentNView = getNView();
			String formLinkName = currentNView.getFormLinkName();
			boolean isCustomField = false;
			// A COMPONENT_ID target with a child names a sub-field. For custom-field components
			// the external handler rebuilds the value from the new value and the column's current
			// value, which stays an empty string when the form has no current entity.
			if(variableTree.getType() == ApplicationParser.COMPONENT_ID && variableTree.getChild(0) != null) {
				Long formCompID = Long.valueOf(variableTree.getText());
				NViewComponent comp = currentNView.getNViewCompDetail(formCompID);
				if(comp.isCustomField()) {
					RunTimeForm liveForm = getReference().getRunTimeForm();
					String actualVal = "";
					if(liveForm.getEntitySet().hasEntity()) {
						actualVal = (String) liveForm.getCurrentEntity().getValue(comp.getColumnName());
					}
					value = getExternal().constructCustomField(comp, variableTree.getChild(0).getText(), value, actualVal);
				}
			}
			// This untyped client form is what the group branches pass on; the other branches
			// recompute clientVal after typecasting.
			if(DataTypes.isList(value)) {
				clientVal = DataTypes.convertListToJSONArray((List) value, false,true);
			} else {
				clientVal = convertValueToString(value);
			}
			// In the fetch path the first child holds the fetch details, and its own first child
			// gives the target field's component id in the referenced form.
			if (!isCustomField && (variableTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE || variableTree.getType() == ApplicationParser.FETCHFIELD)) {
				CommonTree fetchDet = (CommonTree) variableTree
						.getChild(0);
				Long formCompID = Long.valueOf(fetchDet.getChild(0).getText());
				NViewComponent comp = currentNView
						.getNViewCompDetail(formCompLink);
				NView refForm = comp.getRefNView();
				// Field details of the referenced view load on demand, so an unknown id triggers a
				// full load before the lookup.
				if(!refForm.hasNViewComp(formCompID)) {
					refForm.loadNViewCompDetails();
				}
				NViewComponent subFormComp = refForm.getNViewCompDetail(formCompID);
				Entity entity = getRunTimeForm(currentNView.getFormID())
						.getCurrentEntity();
				List<Long> pkList = null;
				// For a group component the value is typecast against the sub-field, stored
				// through updateValue and sent as a single task; no entity column is written here.
				if(comp.isGroupComponent()) {
					value = DataTypesUtil.typecastBasedOnNViewComp(
							subFormComp, value,
							getReference());
					this.updateValue(value);
					this.getResultant().addClientTask(
							ClientTask.getClientTaskTemplate(
									"setvariable", formLinkName, comp,subFormComp, clientVal));
				} else if (fetchDet.getType() == ApplicationParser.COMPONENT_ID){
					pkList = (List) entity
						.getValue(comp.getRelTableName());
					if (!pkList.isEmpty()) {
							Long pk = pkList.get(0);
							List<Long> subFormPk = pkList;
							// Sub-form rows come from the referenced form's sub-form entities, any
							// other reference from its plain entity set.
							Entity subFormEntity = comp.isSubForm()?getRunTimeApp().getForm(comp.getRefNView().getFormID()).getEntitySet().getSubFormEntity(subFormPk.get(0)):getRunTimeApp().getForm(comp.getRefNView().getFormID()).getEntitySet().getEntity(subFormPk.get(0));
							// Lookups that are not sub-forms send record ids and a combined
							// display value next to the client value.
							if(subFormComp.isLookup() && !subFormComp.isSubForm()) {
								Object rowNo = null;
								if(value instanceof ValueObject) {
									value = ((ValueObject) value).getLookupFieldValues();
								} 
								if(comp.isSubForm()) {
									Object val = getExternal().updateLookupEntity(getRunTimeApp(),subFormComp,value,subFormComp.getColumnName());
									subFormEntity.addColumn(Util.convertToColumnValObj(new Table(comp.getRefNView().getTableName()), subFormComp.getRelTableName(), val));
									// The client row key is the row's rowNo, with a fixed default
									// key when the row has none; outside sub-forms it stays null.
									rowNo = subFormEntity.getValue("rowNo");
									if(rowNo == null) {
										rowNo = "t::row_1";
									}
								}
								JSONObject retObj = Util.getCombinedValue(subFormComp,value,getReference(),statementTree);
								Object recIds = retObj.getJSONArray("recIds");
								Object combinedValue = retObj.opt("combinedValue");
								// Single-select lookups send only the first record id and its
								// combined value, for example recIds [12, 15] becomes 12, while
								// multi-select keeps the full arrays.
								if(recIds !=null && ((JSONArray)recIds).length() > 0 && !subFormComp.isMultiSelectComponent()) {
									recIds = (((JSONArray)recIds).get(0));
									combinedValue = combinedValue != null ? ((JSONArray)combinedValue).get(0) : null;
								}
								this.getResultant().addClientTask(
										ClientTask.getClientTaskTemplate(
												"setvariable", formLinkName, comp,subFormComp, recIds,combinedValue, clientVal, rowNo));
							} else {
								value = DataTypesUtil.typecastBasedOnNViewComp(subFormComp, value, getReference());
								if(subFormComp.isGroupComponent()) {
									generateJsonForGroupFields(fetchDet, subFormEntity, subFormComp, comp, clientVal, formLinkName, value, pk);
								}
								else {
									if(DataTypes.isList(value)) {
										clientVal = DataTypes.convertListToJSONArray((List) value, false,true);
									} else {
										clientVal = convertValueToString(value);
									}
									// Non-inline select fields first update the related lookup
									// column through the external handler, then the field column
									// itself is written.
									if (subFormComp.isSelectComponent() && !subFormComp.isInlineComponent()) {
										Object val = getExternal().updateLookupEntity(getRunTimeApp(),subFormComp,clientVal,subFormComp.getColumnName());
										subFormEntity.addColumn(Util.convertToColumnValObj(new Table(comp.getRefNView().getTableName()), subFormComp.getRelTableName(), val));
									}
									subFormEntity.addColumn(Util.convertToColumnValObj(new Table(comp.getRefNView().getTableName()), subFormComp.getColumnName(), value));
									this.getResultant().addClientTask(ClientTask.getClientTaskTemplate("setvariable", formLinkName, comp, subFormComp, clientVal, pk));
								}
							}
					} 
				} else {
					// Otherwise the fetch detail is a variable name whose stored value is either
					// the row entity itself or a list of primary keys, whose first element selects
					// the sub-form entity.
					String fetchVarName = fetchDet.getText();
					ValueObject valObj = this.getWFResult().getValueObject(fetchVarName);
					Object pk = valObj.getValue();
					Entity subFormEntity = null;
					if(pk instanceof Entity) {
						subFormEntity = (Entity)pk;
					} else if(pk instanceof List) {
						subFormEntity = getRunTimeApp().getForm(valObj.getReferenceForm().getFormID()).getEntitySet().getSubFormEntity(((List<Long>)pk).get(0));
					}
					// The client row key pk is chosen here: in a sub-form action it is the row's
					// rowNo, else the current entity's rowNo when that is a String, else derived
					// from the Integer rowNo; outside sub-form actions it is the row's rowNo.
					if(this.getReference().getSystemProperties().isSubFormAction()) {
						if(subFormEntity.hasColumn("rowNo")) {
							pk = subFormEntity.getValue("rowNo");
						} else {
							if(entity.getValue("rowNo") instanceof String) {
								pk = entity.getValue("rowNo");
							} else {
								// The Integer rowNo is 1-based: a rowNo of 3 reads index 2 of the
								// sub-form's row ids on the current entity.
								int rowNo = (Integer)entity.getValue("rowNo");
								pkList = (List) entity.getValue(comp.getRelTableName());
								if(pkList.size() > rowNo-1) {
									pk = pkList.get(rowNo-1);
								} else {
									pk = (Long) pk *rowNo;
								}
							}
							
						}
					} else {
						pk = subFormEntity.getValue("rowNo");
					}
					// The target field is resolved against the variable's referenced form, not the
					// form reached through formCompLink.
					NView formBean = valObj.getReferenceForm();
					NViewComponent formCompBean = formBean.getNViewCompDetail(formCompID);
					value = DataTypesUtil.typecastBasedOnNViewComp(
							formCompBean, value, getReference());
					if(formCompBean.isGroupComponent()) { 
						generateJsonForGroupFields(fetchDet,subFormEntity,formCompBean,comp, clientVal,formLinkName,value,pk);
					}
					else {
						if(value instanceof ValueObject) {
							value = ((ValueObject) value).getLookupFieldValues();
						} 
						if(DataTypes.isList(value)) {
							clientVal = DataTypes.convertListToJSONArray((List) value, false,true);
						} else {
							clientVal = convertValueToString(value);
						}
						if (subFormComp.isSelectComponent() && !subFormComp.isInlineComponent()) {
							Object val = getExternal().updateLookupEntity(getRunTimeApp(),subFormComp,value,subFormComp.getColumnName());
							subFormEntity.addColumn(Util.convertToColumnValObj(new Table(formBean.getTableName()), formCompBean.getRelTableName(), val));
						}
						subFormEntity.addColumn(Util.convertToColumnValObj(new Table(formBean.getTableName()), formCompBean.getColumnName(), value));
						// Lookups then run the external update again and send record ids and
						// combined value, reduced to the first entry for single-select fields as
						// above.
						if(subFormComp.isLookup() && !subFormComp.isSubForm()) {
							getExternal().updateLookupEntity(getRunTimeApp(),subFormComp,value,subFormComp.getColumnName());
							JSONObject retObj = Util.getCombinedValue(subFormComp,value,getReference(),statementTree);
							Object recIds = retObj.getJSONArray("recIds");
							Object combinedValue = null;
							if(retObj.has("combinedValue")) {
								combinedValue = retObj.get("combinedValue");
							}
							if(recIds !=null && ((JSONArray)recIds).length() > 0 && !subFormComp.isMultiSelectComponent()) {
								recIds = (((JSONArray)recIds).get(0));
								combinedValue = combinedValue != null ? ((JSONArray)combinedValue).get(0) : null;
							}
							this.getResultant().addClientTask(
									ClientTask.getClientTaskTemplate(
											"setvariable", formLinkName, comp,subFormComp, recIds,combinedValue, clientVal, pk));
						} 
						else {
							this.getResultant().addClientTask(
									ClientTask.getClientTaskTemplate(
											"setvariable", formLinkName, comp,subFormComp, clientVal, pk));
						}
					}
				}
			} else {
				// Direct assignment: the variable tree text gives the component checked for lookup
				// and group handling, while variableName gives the component that is typecast and
				// named in the client task.
				Long formCompID = Long.valueOf(variableTree.getText());
				NViewComponent comp = currentNView
						.getNViewCompDetail(formCompID);
				NViewComponent formComp = currentNView
						.getNViewCompDetail(Long.valueOf(variableName));
				value = DataTypesUtil.typecastBasedOnNViewComp(formComp, value,
						getReference());
				if(value instanceof ValueObject) {
					value = ((ValueObject) value).getLookupFieldValues();
				} 
				if(DataTypes.isList(value)) {
					clientVal = DataTypes.convertListToJSONArray((List) value, false,true);
				} else {
					clientVal = convertValueToString(value);
				}
				this.updateValue(value);
				// Script components receive the typed value itself rather than its string form.
				if(formComp.isScriptComponent() && clientVal instanceof String) {
					clientVal = value;
				}
				// A null value skips the lookup branch even on a lookup component and falls
				// through to the later branches.
				if(value != null && comp.isLookup()) {
					JSONObject retObj = Util.getCombinedValue(comp,value,getReference(),statementTree);
					Object recIds = retObj.getJSONArray("recIds");
					Object combinedValue = retObj.optJSONArray("combinedValue");
					if(recIds !=null && ((JSONArray)recIds).length() > 0 && !comp.isMultiSelectComponent()) {
						recIds = (((JSONArray)recIds).get(0));
						combinedValue = combinedValue != null ? ((JSONArray)combinedValue).get(0) : null;
					}
					this.getResultant().addClientTask(
							ClientTask.getClientTaskTemplate(
									"setvariable", formLinkName,formComp,recIds,combinedValue,clientVal));
				}
				else if(comp.isGroupComponent()) {
					// Here the value is the group entity's primary key; every field of the group's
					// view is read from that entity, with column keys upper-cased, and sent as its
					// own task.
					NView refForm = comp.getRefNView();
					Iterator<String> iter = refForm.getNViewComponents().keySet().iterator(); 
					Entity subFormEntity = getRunTimeApp().getForm(comp.getRefNView().getGroupFormID()).getEntitySet().getEntity((Long)value);
					while (iter.hasNext()) {
						Object column_obj = iter.next(); 
						NViewComponent subFieldComp = refForm.getNViewCompDetail(column_obj.toString());
						Object column_value = subFormEntity.getValue(column_obj.toString().toUpperCase());						
						this.getResultant().addClientTask(ClientTask.getClientTaskTemplate("setvariable", formLinkName,comp, subFieldComp,column_value));							
					}					
				} else {
					this.getResultant().addClientTask(
						ClientTask.getClientTaskTemplate("setvariable", formLinkName,formComp,clientVal));
				}
			}
		}
		catch(Exception ex) {
			// Errors are reported with code 105; an inner ExecutionException keeps its own
			// details, gets this statement's line and takes the code-105 error as its root, while
			// any other exception is replaced by the code-105 error.
			ExecutionException rootEx = ExecutionException.getInstance(105,"invalidStatementCause","invalidClientStateDet",this.getLine());
			if(ex instanceof ExecutionException) {
				ExecutionException childEx = (ExecutionException)ex;
				childEx.setLine(this.statementTree.getLine());
				childEx.setRootExcep(rootEx);
				this.fileError(childEx);
			}
			else {
				this.fileError(rootEx);
			}		
		}
		if(isClientAction) {
			super.execute();
		}
	}
	
	/**
	 * Reads the row's stored group reference from its group column; a second child of the fetch
	 * detail names one sub-field of the group to set, and without it the whole group is copied.
	 */
	public void generateJsonForGroupFields(CommonTree fetchDet,Entity subFormEntity,NViewComponent formCompBean,NViewComponent comp,Object clientVal,String formLinkName,Object value,Object pk) throws JSONException {
		Object val = subFormEntity.getValue(formCompBean.getColumnName());
		CommonTree subFieldTree = fetchDet.getChildCount()>1?(CommonTree)fetchDet.getChild(1):null;
		
		if(subFieldTree != null) {
			NViewComponent subField = formCompBean.getRefNView().getNViewCompDetail(Long.valueOf(subFieldTree.toString()));
			this.setRefforGroupFields(comp, formCompBean, subField, subFormEntity, formLinkName, clientVal, value, pk, val);
		}
		else {
			this.setRefforGroupFields(comp, formCompBean, null, subFormEntity, formLinkName, clientVal, value, pk, val);						
		}
	}
	
	/**
	 * Finds the row's group entity by the stored key val, or creates and registers a new one when
	 * val is null. It then either copies every field from the group entity whose key is value, or
	 * writes clientVal into the one sub-field, queuing a task for each field written.
	 */
	public void setRefforGroupFields(NViewComponent subForm,NViewComponent groupComp,NViewComponent subFieldComp,Entity entity, String formLinkName,Object clientVal,Object value,Object pk,Object val) throws JSONException {
		Entity currEntity;
		if(val != null) {
			currEntity = getRunTimeApp().getForm(groupComp.getRefNView().getGroupFormID()).getEntitySet().getEntity(Long.valueOf(val.toString()));
		}
		else {
			currEntity = getExternal().createGroupFieldEntity(groupComp, null, getRunTimeApp());
			getRunTimeApp().getForm(groupComp.getRefNView().getGroupFormID()).getEntitySet().addEntity(currEntity);	
		}
		Entity refEntity = null;
		if(subFieldComp == null) {
			refEntity = getRunTimeApp().getForm(groupComp.getRefNView().getGroupFormID()).getEntitySet().getEntity((Long)value);
			Iterator<String> iter = groupComp.getRefNView().getNViewComponents().keySet().iterator(); 
			while (iter.hasNext()) {
				Object column_obj = iter.next(); 
				Object column_value = refEntity.getValue(column_obj.toString().toUpperCase());
				currEntity.addOrUpdateColumn(column_obj.toString().toUpperCase().trim(), column_value);	
				NViewComponent nviewComp = groupComp.getRefNView().getNViewCompDetail(column_obj.toString());
				this.getResultant().addClientTask(ClientTask.getClientTaskTemplate("setvariable", formLinkName,subForm,groupComp,nviewComp, column_value,pk));
			}}
		else {
			currEntity.addOrUpdateColumn(subFieldComp.getLinkName().toUpperCase(), clientVal);
			this.getResultant().addClientTask(ClientTask.getClientTaskTemplate("setvariable", formLinkName,subForm,groupComp,subFieldComp,clientVal,pk));
		}
		// Storing the group entity's key in the row's group column lets a later call find it
		// through val instead of creating another.
		entity.addOrUpdateColumn(groupComp.getColumnName(), currEntity.getPK());
	}
}
