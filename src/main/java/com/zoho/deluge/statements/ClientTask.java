package com.zoho.deluge.statements;

import com.zoho.workengine.parser.symbolTable.NViewComponent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON of a task sent to the client, such as "setvariable" on a form field.
 */
public class ClientTask {

	public static JSONObject getClientTaskTemplate(String taskName, String formLinkName, NViewComponent field, Object value) throws JSONException {
		throw new UnsupportedOperationException("[records]");
	}

	public static JSONObject getClientTaskTemplate(String taskName, String formLinkName, NViewComponent comp, NViewComponent subField, Object value) throws JSONException {
		throw new UnsupportedOperationException("[records]");
	}

	public static JSONObject getClientTaskTemplate(String taskName, String formLinkName, NViewComponent comp, NViewComponent subField, Object value, Object rowID) throws JSONException {
		throw new UnsupportedOperationException("[records]");
	}

	public static JSONObject getClientTaskTemplate(String taskName, String formLinkName, NViewComponent field, Object recIds, Object combinedValue, Object value) throws JSONException {
		throw new UnsupportedOperationException("[records]");
	}

	public static JSONObject getClientTaskTemplate(String taskName, String formLinkName, NViewComponent subForm, NViewComponent group, NViewComponent field, Object value, Object rowID) throws JSONException {
		throw new UnsupportedOperationException("[records]");
	}

	public static JSONObject getClientTaskTemplate(String taskName, String formLinkName, NViewComponent comp, NViewComponent subField, Object recIds, Object combinedValue, Object value, Object rowID) throws JSONException {
		throw new UnsupportedOperationException("[records]");
	}
}
