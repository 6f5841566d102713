package com.zoho.deluge.util;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.livedata.ColumnValueObj;
import com.zoho.deluge.livedata.Entity;
import com.zoho.deluge.livedata.EntitySet;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.query.SQLQueryConstructor;
import com.zoho.deluge.query.Table;
import com.zoho.workengine.parser.symbolTable.NViewComponent;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Helpers for field metadata, display values, database access and path lookups in JSON and XML
 * text.
 */
public class Util {

	/**
	 * A related component refers to another form: a lookup or a sub-form.
	 */
	public static boolean isRelatedComponent(NViewComponent component) {
		return component.isLookup() || component.isSubForm();
	}

	/**
	 * The value as a user sees it. Only a record value (a ValueObject) needs its display field
	 * read; any other value is returned as it is. A field value read from records gives its own
	 * value; records give the baseIdColumn of each (their primary key when the column is not
	 * held), one value for one record, else a list.
	 */
	public static Object getDisplayValue(Object value, String baseIdColumn, ExecutionReferencer referencer) {
		if (!(value instanceof ValueObject)) {
			return value;
		}
		ValueObject valObj = (ValueObject) value;
		if(!valObj.isNView() || valObj.getNViewComponent() != null && valObj.getPKs() == null) {
			return valObj.getLookupFieldValues() != null ? valObj.getLookupFieldValues() : valObj.getValue();
		}
		List<Object> displayValues = new TSArrayList();
		for(Entity entity : TransactionUtil.getEntities(referencer, valObj)) {
			Object displayValue = baseIdColumn != null ? entity.getValue(baseIdColumn) : null;
			displayValues.add(displayValue != null ? displayValue : entity.getPK());
		}
		return displayValues.size() == 1 ? displayValues.get(0) : displayValues;
	}

	/**
	 * The text at an XPath in an XML text.
	 */
	public static String getxmlpath(String xml, String path) throws Exception {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = documentBuilderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		return XPathFactory.newInstance().newXPath().evaluate(path, document);
	}

	/**
	 * The value at a JSON pointer path such as "/a/0/b" in a JSON object or array text; null when
	 * the path leads nowhere.
	 */
	public static String getjsonpath(String json, String path) throws Exception {
		Object value = json.trim().startsWith("[") ? new JSONArray(json).optQuery(path) : new JSONObject(json).optQuery(path);
		return value == null ? null : value.toString();
	}

	public static RelationalAPI getRelAPI() {
		return RelationalAPI.getInstance();
	}

	/**
	 * A connection to the database on which SQL text made by SQLQueryConstructor.getQueryString
	 * runs with the values kept for it bound to its "?" marks; other text runs as it is.
	 */
	public static Connection getConnection(RelationalAPI relAPI) throws SQLException {
		Connection connection = relAPI.getConnection();
		return (Connection) Proxy.newProxyInstance(Util.class.getClassLoader(), new Class[] { Connection.class }, (proxy, method, args) -> {
			if(method.getName().equals("createStatement") && method.getParameterCount() == 0) {
				Statement statement = connection.createStatement();
				return Proxy.newProxyInstance(Util.class.getClassLoader(), new Class[] { Statement.class }, (stmtProxy, stmtMethod, stmtArgs) -> {
					if(stmtMethod.getName().equals("execute") && stmtMethod.getParameterCount() == 1 && stmtArgs[0] instanceof String) {
						List<Object> values = SQLQueryConstructor.takeParameters((String) stmtArgs[0]);
						if(values != null) {
							try (PreparedStatement prepared = SQLQueryConstructor.prepare(connection, (String) stmtArgs[0], values)) {
								return prepared.execute();
							}
						}
					}
					return invoke(statement, stmtMethod, stmtArgs);
				});
			}
			return invoke(connection, method, args);
		});
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		}
		catch(InvocationTargetException ex) {
			throw ex.getCause();
		}
	}

	public static ColumnValueObj convertToColumnValObj(Table table, String columnName, Object value) {
		return new ColumnValueObj(columnName, value);
	}

	/**
	 * For a lookup or sub-form field: the record IDs of the value under "recIds", and, when the
	 * field shows more than its ID, the displayed values under "combinedValue".
	 */
	public static JSONObject getCombinedValue(NViewComponent component, Object value, ExecutionReferencer referencer, CommonTree statementTree) {
		List<Long> recIds = TransactionUtil.getRecordIDs(value);
		JSONObject combinedValue = new JSONObject();
		combinedValue.put("recIds", new JSONArray(recIds));
		NViewComponent displayComp = component.getRefNViewComp();
		if(displayComp != null && component.getRefNView() != null) {
			JSONArray displayValues = new JSONArray();
			EntitySet records = TransactionUtil.loadRecords(referencer, component.getRefNView(), recIds);
			for(Long recId : recIds) {
				Entity record = records.getEntity(recId);
				Object displayValue = record != null ? record.getValue(displayComp.getColumnName()) : null;
				displayValues.put(displayValue != null ? referencer.getExprEvaluator().typeCast(displayValue, DataTypes.DelugeType.STRING) : JSONObject.NULL);
			}
			combinedValue.put("combinedValue", displayValues);
		}
		return combinedValue;
	}
}
