package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;

import java.util.List;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON of a task sent to the client, such as "setvariable" on a form field: the task
 * under "taskName", the form under "formName", the field under "fieldName" (with "subFieldName"
 * for a field of a sub-form or group, "groupName" for a group inside a sub-form row, "rowID" for
 * the row), and "value", "recIds" and "combinedValue" as given.
 *
 * As a statement it is a client call of a client action, such as Field.select(x) or alert(x): the
 * task is the function's name, the field the one it is applied to, and the value its argument (a
 * list of them when there are more).
 */
public class ClientTask extends Task {

	public ClientTask(CommonTree statementTree) {
		super(statementTree);
	}

	@Override
	public void execute() {
		CommonTree functionTree = statementTree.getType() == ApplicationParser.TASK ? (CommonTree) statementTree.getChild(0) : statementTree;
		try {
			NView nview = getNView();
			NViewComponent field = null;
			CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
			CommonTree appliedTree = functionTree.getChildCount() > 0 && functionTree.getChild(0) != argumentsTree ? (CommonTree) functionTree.getChild(0) : null;
			if(appliedTree != null) {
				String fieldName = getFieldName(appliedTree);
				field = fieldName.matches("\\d+") ? nview.getNViewCompDetail(Long.valueOf(fieldName)) : nview.getNViewCompDetail(fieldName);
				if(field == null) {
					fileError(ExecutionException.getInstance(105, "invalidStatementCause", "fieldNotExist", new String[] { fieldName }, getLine()));
				}
			}
			Object value = null;
			if(argumentsTree != null && argumentsTree.getChildCount() > 0) {
				List<Object> values = new TSArrayList();
				for(int ind = 0; ind < argumentsTree.getChildCount(); ind++) {
					Object argument = evalExpression((CommonTree) argumentsTree.getChild(ind));
					values.add(DataTypes.isList(argument) ? DataTypes.convertListToJSONArray((List) argument, false, true) : convertValueToString(argument));
				}
				value = values.size() == 1 ? values.get(0) : values;
			}
			getResultant().addClientTask(getClientTaskTemplate(functionTree.getText(), nview.getFormLinkName(), field, value));
		}
		catch(JSONException ex) {
			fileError(ExecutionException.getInstance(105, "invalidStatementCause", "invalidClientStateDet", getLine()));
		}
		super.execute();
	}

	/**
	 * The field a call is applied to: Field, input.Field, or a component ID.
	 */
	private String getFieldName(CommonTree appliedTree) {
		CommonTree fieldTree = appliedTree;
		if((appliedTree.getType() == ApplicationParser.APPNAME || appliedTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE || appliedTree.getType() == ApplicationParser.FETCHFIELD) && appliedTree.getChildCount() > 0) {
			// Field.task(): ^(APPNAME Field); input.Field.task(): ^(APPNAME input ^(NAMESPACE Field)) or
			// ^(FETCH_ENDLESS_VALUE ^(input Field)).
			CommonTree headTree = (CommonTree) appliedTree.getChild(0);
			CommonTree nextTree = (CommonTree) (appliedTree.getType() == ApplicationParser.APPNAME ? appliedTree.getChild(1) : headTree.getChild(0));
			fieldTree = headTree;
			if(nextTree != null && headTree.getText().equalsIgnoreCase("input")) {
				fieldTree = nextTree.getType() == ApplicationParser.NAMESPACE ? (CommonTree) nextTree.getChild(0) : nextTree;
			}
		}
		return fieldTree.getText();
	}

	public static JSONObject getClientTaskTemplate(String taskName, String formLinkName, NViewComponent field, Object value) throws JSONException {
		JSONObject task = getTemplate(taskName, formLinkName, field);
		putValue(task, "value", value);
		return task;
	}

	public static JSONObject getClientTaskTemplate(String taskName, String formLinkName, NViewComponent comp, NViewComponent subField, Object value) throws JSONException {
		JSONObject task = getTemplate(taskName, formLinkName, comp);
		putField(task, "subFieldName", subField);
		putValue(task, "value", value);
		return task;
	}

	public static JSONObject getClientTaskTemplate(String taskName, String formLinkName, NViewComponent comp, NViewComponent subField, Object value, Object rowID) throws JSONException {
		JSONObject task = getClientTaskTemplate(taskName, formLinkName, comp, subField, value);
		putValue(task, "rowID", rowID);
		return task;
	}

	public static JSONObject getClientTaskTemplate(String taskName, String formLinkName, NViewComponent field, Object recIds, Object combinedValue, Object value) throws JSONException {
		JSONObject task = getTemplate(taskName, formLinkName, field);
		putValue(task, "recIds", recIds);
		putValue(task, "combinedValue", combinedValue);
		putValue(task, "value", value);
		return task;
	}

	public static JSONObject getClientTaskTemplate(String taskName, String formLinkName, NViewComponent subForm, NViewComponent group, NViewComponent field, Object value, Object rowID) throws JSONException {
		JSONObject task = getTemplate(taskName, formLinkName, subForm);
		putField(task, "groupName", group);
		putField(task, "subFieldName", field);
		putValue(task, "value", value);
		putValue(task, "rowID", rowID);
		return task;
	}

	public static JSONObject getClientTaskTemplate(String taskName, String formLinkName, NViewComponent comp, NViewComponent subField, Object recIds, Object combinedValue, Object value, Object rowID) throws JSONException {
		JSONObject task = getClientTaskTemplate(taskName, formLinkName, comp, recIds, combinedValue, value);
		putField(task, "subFieldName", subField);
		putValue(task, "rowID", rowID);
		return task;
	}

	private static JSONObject getTemplate(String taskName, String formLinkName, NViewComponent field) throws JSONException {
		JSONObject task = new JSONObject();
		task.put("taskName", taskName);
		task.put("formName", formLinkName);
		putField(task, "fieldName", field);
		return task;
	}

	private static void putField(JSONObject task, String key, NViewComponent field) throws JSONException {
		if(field != null) {
			task.put(key, field.getLinkName());
		}
	}

	/**
	 * A null value is kept as JSON null, so the client sees the key.
	 */
	private static void putValue(JSONObject task, String key, Object value) throws JSONException {
		task.put(key, value != null ? value : JSONObject.NULL);
	}
}
