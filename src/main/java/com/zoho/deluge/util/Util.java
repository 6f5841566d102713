package com.zoho.deluge.util;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.livedata.ColumnValueObj;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.query.Table;
import com.zoho.workengine.parser.symbolTable.NViewComponent;

import java.io.StringReader;
import java.sql.Connection;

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
	 * read; any other value is returned as it is.
	 */
	public static Object getDisplayValue(Object value, String baseIdColumn, ExecutionReferencer referencer) {
		if (!(value instanceof ValueObject)) {
			return value;
		}
		throw new UnsupportedOperationException("[records]");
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
		throw new UnsupportedOperationException("[records]");
	}

	public static Connection getConnection(RelationalAPI relAPI) {
		throw new UnsupportedOperationException("[records]");
	}

	public static ColumnValueObj convertToColumnValObj(Table table, String columnName, Object value) {
		throw new UnsupportedOperationException("[records]");
	}

	/**
	 * For a lookup or sub-form field: the record IDs of the value under "recIds", and, when the
	 * field shows more than its ID, the displayed values under "combinedValue".
	 */
	public static JSONObject getCombinedValue(NViewComponent component, Object value, ExecutionReferencer referencer, CommonTree statementTree) {
		throw new UnsupportedOperationException("[records]");
	}
}
