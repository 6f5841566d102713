package com.zoho.deluge.example;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.deluge.livedata.EntitySet;
import com.zoho.deluge.livedata.RunTimeApp;
import com.zoho.deluge.livedata.RunTimeForm;
import com.zoho.deluge.util.Util;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.SymbolTable;
import com.zoho.workengine.parser.symbolTable.SymbolTableImpl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The example application: its symbol table (example/app.json) and its database (the tables and
 * records of example/schema.sql, created in the database RelationalAPI reaches).
 *
 * In app.json each field has a "kind": text, number, decimal, date, datetime, lookup (a record of
 * "refForm", shown by its "displayField"), multiselect (choices kept in the relation table
 * "relTable") or subform (rows of "refForm", their IDs kept in "relTable").
 */
public class ExampleApp {

	public static SymbolTableImpl getSymbolTable() throws IOException {
		JSONObject app = new JSONObject(readResource("example/app.json"));
		SymbolTableImpl symTable = new SymbolTableImpl(app.getLong("appID"), app.getString("appLinkName"), app.getString("dateFormat"), app.getString("timeZone"));
		JSONArray forms = app.getJSONArray("forms");
		for(int ind = 0; ind < forms.length(); ind++) {
			JSONObject form = forms.getJSONObject(ind);
			symTable.addNView(new NView(form.getLong("formID"), form.getString("linkName"), form.getString("table"), form.getString("pk")));
		}
		for(int ind = 0; ind < forms.length(); ind++) {
			JSONObject form = forms.getJSONObject(ind);
			NView nview = symTable.getNView(form.getString("linkName"));
			JSONArray fields = form.getJSONArray("fields");
			for(int fieldInd = 0; fieldInd < fields.length(); fieldInd++) {
				nview.addNViewComponent(getField(fields.getJSONObject(fieldInd), symTable));
			}
		}
		return symTable;
	}

	private static NViewComponent getField(JSONObject field, SymbolTable symTable) {
		String kind = field.getString("kind");
		NView refNView = field.has("refForm") ? symTable.getNView(field.getString("refForm")) : null;
		String dataType = kind.equals("number") ? "BIGINT" : kind.equals("decimal") ? "DECIMAL" : kind.equals("date") ? "DATE"
				: kind.equals("datetime") ? "TIMESTAMP" : kind.equals("multiselect") ? "LIST" : refNView != null ? refNView.getFormLinkName() : "STRING";
		int componentType = kind.equals("lookup") ? 12 : kind.equals("multiselect") ? 13 : 0;
		NViewComponent comp = new NViewComponent(field.getLong("id"), field.getString("linkName"), field.optString("column", null), dataType, componentType);
		comp.setRelTableName(field.optString("relTable", null));
		comp.setRefNView(refNView);
		comp.setEditableComponent(field.optBoolean("editable", true));
		comp.setLookup(kind.equals("lookup"));
		comp.setSubForm(kind.equals("subform"));
		comp.setMultiSelectComponent(kind.equals("multiselect"));
		comp.setSelectComponent(kind.equals("multiselect"));
		if(comp.isLookup()) {
			comp.setRefNViewCompDataType("BIGINT");
			comp.setRefNViewComp(field.has("displayField") ? refNView.getNViewCompDetail(field.getString("displayField")) : null);
		}
		return comp;
	}

	/**
	 * The running application with a form for each form of the symbol table, none holding records.
	 */
	public static RunTimeApp getRunTimeApp(SymbolTableImpl symTable) {
		RunTimeApp runTimeApp = new RunTimeApp(symTable.getAppID());
		for(NView nview : symTable.getNViews()) {
			runTimeApp.addForm(new RunTimeForm(nview.getFormID(), nview.getTableName(), new EntitySet()));
		}
		return runTimeApp;
	}

	/**
	 * Creates the example tables and their records unless the database holds them already.
	 */
	public static void openDatabase() throws IOException {
		try {
			try (Connection connection = Util.getRelAPI().getConnection(); ResultSet tables = connection.getMetaData().getTables(null, null, "ORDERS", null)) {
				if(tables.next()) {
					return;
				}
			}
			createDatabase();
		}
		catch(SQLException ex) {
			throw new IOException("The example database cannot be created", ex);
		}
	}

	/**
	 * Drops and creates the example tables and their records.
	 */
	public static void createDatabase() throws IOException, SQLException {
		RelationalAPI relAPI = Util.getRelAPI();
		try (Connection connection = relAPI.getConnection()) {
			for(String sql : readResource("example/schema.sql").replaceAll("(?m)^--.*$", "").split(";")) {
				if(!sql.trim().isEmpty()) {
					relAPI.execute(connection, sql);
				}
			}
		}
	}

	private static String readResource(String name) throws IOException {
		try (InputStream stream = ExampleApp.class.getClassLoader().getResourceAsStream(name)) {
			if(stream == null) {
				throw new IOException("Missing resource " + name);
			}
			return IOUtils.toString(stream, StandardCharsets.UTF_8);
		}
	}
}
