package com.zoho.deluge.query;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.livedata.ColumnValueObj;
import com.zoho.deluge.livedata.Entity;
import com.zoho.deluge.livedata.EntitySet;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The query constructor for an SQL database reached over JDBC. Values always go to the database as
 * bound parameters: the SQL text holds a "?" for each, and the values of a text made by
 * getQueryString are kept until that very text is run (see takeParameters).
 *
 * A relation table holds the values of a field that has many (the rows of a sub-form, the records
 * of a multi-select lookup, the choices of a multi-select field): one row per value, with the
 * record's primary key in REC_ID, the value in REL_VALUE, and an ID giving their order.
 */
public class SQLQueryConstructor implements QueryConstructor {

	public static final String REL_RECORD_COLUMN = "REC_ID";
	public static final String REL_VALUE_COLUMN = "REL_VALUE";

	private static final Map<String, List<Object>> queryParameters = Collections.synchronizedMap(new IdentityHashMap<String, List<Object>>());

	/**
	 * Reads the select's columns of the matching rows; each record is keyed by its first column,
	 * which is its primary key. A select column of another table names a relation table of the
	 * records: the record gets the list of its values there, under that table's name.
	 */
	@Override
	public HashMap<String, EntitySet> executeQuery(SelectQuery query, ExecutionReferencer reference) throws SQLException, QueryConstructionException {
		String tableName = query.getTable().getTableName();
		List<String> columns = new ArrayList<String>();
		List<String> relTables = new ArrayList<String>();
		for(SelectColumn column : query.getSelectColumns()) {
			if(column.getTable() == null || column.getTable().getTableName().equalsIgnoreCase(tableName)) {
				columns.add(column.getColumnName());
			}
			else {
				relTables.add(column.getTable().getTableName());
			}
		}
		List<Object> values = new ArrayList<Object>();
		String sql = getSelectString(query, columns, values);
		EntitySet entitySet = new EntitySet();
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			try (PreparedStatement statement = prepare(connection, sql, values); ResultSet rs = statement.executeQuery()) {
				ResultSetMetaData metaData = rs.getMetaData();
				while(rs.next()) {
					Entity entity = new Entity(toDelugeValue(rs.getObject(1)));
					for(int col = 1; col <= metaData.getColumnCount(); col++) {
						String columnName = columns.isEmpty() ? metaData.getColumnLabel(col) : columns.get(col - 1);
						entity.addColumn(new ColumnValueObj(columnName, toDelugeValue(rs.getObject(col))));
					}
					entitySet.addEntity(entity);
				}
			}
			for(String relTable : relTables) {
				readRelationValues(connection, relTable, entitySet);
			}
		}
		HashMap<String, EntitySet> result = new HashMap<String, EntitySet>();
		result.put(tableName, entitySet);
		return result;
	}

	private void readRelationValues(Connection connection, String relTable, EntitySet entitySet) throws SQLException {
		List<Object> pks = new ArrayList<Object>();
		Iterator<Entity> entities = entitySet.getEntities();
		while(entities.hasNext()) {
			Entity entity = entities.next();
			entity.addColumn(new ColumnValueObj(relTable, new ArrayList<Object>()));
			pks.add(entity.getPK());
		}
		if(pks.isEmpty()) {
			return;
		}
		String sql = "SELECT " + REL_RECORD_COLUMN + ", " + REL_VALUE_COLUMN + " FROM " + relTable + " WHERE " + REL_RECORD_COLUMN + " IN (" + getMarks(pks.size()) + ") ORDER BY ID";
		try (PreparedStatement statement = prepare(connection, sql, pks); ResultSet rs = statement.executeQuery()) {
			while(rs.next()) {
				Entity entity = entitySet.getEntity((Long) toDelugeValue(rs.getObject(1)));
				((List<Object>) entity.getValue(relTable)).add(toDelugeValue(rs.getObject(2)));
			}
		}
	}

	/**
	 * The SQL text of the write query, with a "?" for each value. The values are kept for this text until
	 * it is run on a connection from Util.getConnection.
	 */
	@Override
	public String getQueryString(Query query) throws QueryConstructionException {
		List<Object> values = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		String tableName = query.getTable().getTableName();
		if(query instanceof InsertQuery) {
			Map<String, Object> columnValues = ((InsertQuery) query).getValues();
			if(columnValues.isEmpty()) {
				throw new QueryConstructionException("No column to insert into " + tableName);
			}
			sql.append("INSERT INTO ").append(tableName).append(" (").append(String.join(", ", columnValues.keySet())).append(") VALUES (").append(getMarks(columnValues.size())).append(")");
			values.addAll(columnValues.values());
		}
		else if(query instanceof UpdateQuery) {
			Map<String, Object> columnValues = ((UpdateQuery) query).getValues();
			if(columnValues.isEmpty()) {
				throw new QueryConstructionException("No column to update in " + tableName);
			}
			sql.append("UPDATE ").append(tableName).append(" SET ");
			String separator = "";
			for(Map.Entry<String, Object> columnValue : columnValues.entrySet()) {
				sql.append(separator).append(columnValue.getKey()).append(" = ?");
				values.add(columnValue.getValue());
				separator = ", ";
			}
			appendCriteria(sql, ((UpdateQuery) query).getCriteria(), values);
		}
		else if(query instanceof DeleteQuery) {
			sql.append("DELETE FROM ").append(tableName);
			appendCriteria(sql, ((DeleteQuery) query).getCriteria(), values);
		}
		else {
			throw new QueryConstructionException("Unknown query " + query.getClass().getName());
		}
		String queryString = new String(sql);
		queryParameters.put(queryString, values);
		return queryString;
	}

	/**
	 * Removes and returns the values kept for a text made by getQueryString; null for any other
	 * text (compared by identity, so two equal texts keep their own values).
	 */
	public static List<Object> takeParameters(String queryString) {
		return queryParameters.remove(queryString);
	}

	private String getSelectString(SelectQuery query, List<String> columns, List<Object> values) {
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(columns.isEmpty() ? "*" : String.join(", ", columns));
		sql.append(" FROM ").append(query.getTable().getTableName());
		appendCriteria(sql, query.getCriteria(), values);
		if(!query.getSortColumns().isEmpty()) {
			sql.append(" ORDER BY ");
			String separator = "";
			for(SortColumn sortColumn : query.getSortColumns()) {
				sql.append(separator).append(sortColumn.getColumn().getColumnName()).append(sortColumn.isAscending() ? " ASC" : " DESC");
				separator = ", ";
			}
		}
		Range range = query.getRange();
		if(range != null) {
			sql.append(" LIMIT ? OFFSET ?");
			values.add(Math.max(range.getNumOfObjects(), 0));
			values.add(Math.max(range.getStartIndex() - 1, 0));
		}
		return sql.toString();
	}

	private void appendCriteria(StringBuilder sql, Criteria criteria, List<Object> values) {
		if(criteria != null) {
			sql.append(" WHERE ").append(criteria.getCondition());
			values.addAll(criteria.getValues());
		}
	}

	private static String getMarks(int count) {
		return String.join(", ", Collections.nCopies(count, "?"));
	}

	/**
	 * Prepares the SQL text and binds the values to its "?" marks, in order.
	 */
	public static PreparedStatement prepare(Connection connection, String sql, List<Object> values) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		try {
			for(int ind = 0; ind < values.size(); ind++) {
				Object value = values.get(ind);
				if(value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
					value = new Timestamp(((java.util.Date) value).getTime());
				}
				statement.setObject(ind + 1, value);
			}
		}
		catch(SQLException ex) {
			statement.close();
			throw ex;
		}
		return statement;
	}

	/**
	 * Whole numbers are read as Long, other numbers as BigDecimal and long text as String, the types
	 * scripts work with.
	 */
	public static Object toDelugeValue(Object value) throws SQLException {
		if(value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return ((Number) value).longValue();
		}
		if(value instanceof Double || value instanceof Float) {
			return BigDecimal.valueOf(((Number) value).doubleValue());
		}
		if(value instanceof Clob) {
			Clob clob = (Clob) value;
			return clob.getSubString(1, (int) clob.length());
		}
		return value;
	}
}
