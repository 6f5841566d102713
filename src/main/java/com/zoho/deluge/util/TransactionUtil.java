package com.zoho.deluge.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstructionException;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.livedata.Entity;
import com.zoho.deluge.livedata.EntitySet;
import com.zoho.deluge.livedata.RunTimeApp;
import com.zoho.deluge.livedata.RunTimeForm;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.query.Query;
import com.zoho.deluge.query.QueryConstructor;
import com.zoho.deluge.query.SQLQueryConstructor;
import com.zoho.deluge.query.SelectColumn;
import com.zoho.deluge.query.SelectQuery;
import com.zoho.deluge.query.Table;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the queries of a transaction against the database, and keeps the records read in the forms
 * of the running application.
 */
public class TransactionUtil {

	/**
	 * Runs the query at once and returns the records it reads, keyed by table name; the records are
	 * also merged into the application's form of each table. A write query reads nothing.
	 */
	public static HashMap<String, EntitySet> fireQuery(Query query, DelugeStatement statement, QueryConstructor queryConstructor, ExecutionReferencer referencer) throws SQLException, QueryConstructionException {
		if(query instanceof SelectQuery) {
			HashMap<String, EntitySet> records = queryConstructor.executeQuery((SelectQuery) query, referencer);
			RunTimeApp runTimeApp = referencer.getRunTimeApp();
			for(String tableName : records.keySet()) {
				RunTimeForm form = runTimeApp != null ? runTimeApp.getFormFromTable(tableName) : null;
				if(form != null) {
					form.getEntitySet().mergeEntities(records.get(tableName));
				}
			}
			return records;
		}
		RelationalAPI relAPI = Util.getRelAPI();
		try (Connection connection = Util.getConnection(relAPI)) {
			relAPI.execute(connection, queryConstructor.getQueryString(query));
		}
		return new HashMap<String, EntitySet>();
	}

	/**
	 * Reads every field of the form's records: the primary key first, then each column, then each
	 * relation table (see SQLQueryConstructor) of a field that holds many values.
	 */
	public static SelectQuery getRecordQuery(NView nview) {
		SelectQuery query = new SelectQuery(new Table(nview.getTableName()));
		query.addSelectColumn(new SelectColumn(query.getTable(), nview.getPk()));
		for(NViewComponent comp : nview.getNViewComponents().values()) {
			if(comp.getRelTableName() != null) {
				query.addSelectColumn(new SelectColumn(new Table(comp.getRelTableName()), SQLQueryConstructor.REL_VALUE_COLUMN));
			}
			else if(comp.getColumnName() != null && !comp.getColumnName().equalsIgnoreCase(nview.getPk())) {
				query.addSelectColumn(new SelectColumn(query.getTable(), comp.getColumnName()));
			}
		}
		return query;
	}

	/**
	 * The application's form of the view, added with no records when the application lacks it.
	 */
	public static RunTimeForm getRunTimeForm(ExecutionReferencer referencer, NView nview) {
		RunTimeApp runTimeApp = referencer.getRunTimeApp();
		RunTimeForm form = runTimeApp.getForm(nview.getFormID());
		if(form == null) {
			form = new RunTimeForm(nview.getFormID(), nview.getTableName(), new EntitySet());
			runTimeApp.addForm(form);
		}
		return form;
	}

	/**
	 * The records of the form with the given primary keys, in that order; those the application
	 * does not hold yet are read from the database first. A key with no record is left out.
	 */
	public static EntitySet loadRecords(ExecutionReferencer referencer, NView nview, List<Long> pks) {
		EntitySet held = getRunTimeForm(referencer, nview).getEntitySet();
		List<Long> missing = new ArrayList<Long>();
		for(Long pk : pks) {
			if(pk != null && held.getEntity(pk) == null && !missing.contains(pk)) {
				missing.add(pk);
			}
		}
		if(!missing.isEmpty()) {
			SelectQuery query = getRecordQuery(nview);
			query.setCriteria(getInCriteria(nview.getPk(), missing));
			try {
				fireQuery(query, null, referencer.getQueryConstructor(), referencer);
			}
			catch(SQLException | QueryConstructionException ex) {
				referencer.getResultant().fileError(104, "sqlErrorCause", "sqlErrorDet", new String[] { ex.getMessage() }, -1);
			}
		}
		EntitySet records = new EntitySet();
		for(Long pk : pks) {
			Entity entity = pk != null ? held.getEntity(pk) : null;
			if(entity != null) {
				records.addEntity(entity);
			}
		}
		return records;
	}

	/**
	 * The column's value is one of the IDs; no row matches an empty list.
	 */
	public static Criteria getInCriteria(String column, List<Long> ids) {
		if(ids.isEmpty()) {
			return new Criteria("1 = 0", null);
		}
		return new Criteria(column + " IN (" + String.join(", ", Collections.nCopies(ids.size(), "?")) + ")", new ArrayList<Object>(ids));
	}

	/**
	 * The primary key for a new record of the form: one more than the largest in its table.
	 */
	public static Long getNextPK(NView nview) throws SQLException {
		try (Connection connection = Util.getRelAPI().getConnection();
				PreparedStatement statement = connection.prepareStatement("SELECT MAX(" + nview.getPk() + ") FROM " + nview.getTableName());
				ResultSet rs = statement.executeQuery()) {
			rs.next();
			return rs.getLong(1) + 1;
		}
	}

	/**
	 * The records a record value holds: its own record (the value of "old", say), or the records of
	 * its primary keys.
	 */
	public static List<Entity> getEntities(ExecutionReferencer referencer, ValueObject valObj) {
		List<Entity> entities = new ArrayList<Entity>();
		if(valObj.getValue() instanceof Entity) {
			entities.add((Entity) valObj.getValue());
		}
		else if(valObj.getPKs() != null && valObj.getReferenceForm() != null) {
			EntitySet records = loadRecords(referencer, valObj.getReferenceForm(), valObj.getPKs());
			Iterator<Entity> recordItr = records.getEntities();
			while(recordItr.hasNext()) {
				entities.add(recordItr.next());
			}
		}
		return entities;
	}

	/**
	 * The record IDs a value names: those of records, of a list of IDs or records, or one ID. Text
	 * that is not a number names none.
	 */
	public static List<Long> getRecordIDs(Object value) {
		List<Long> recIds = new ArrayList<Long>();
		if(value instanceof ValueObject) {
			ValueObject valObj = (ValueObject) value;
			Object ids = valObj.getPKs() != null ? valObj.getPKs() : valObj.getLookupFieldValues() != null ? valObj.getLookupFieldValues() : valObj.getValue();
			if(ids != value) {
				recIds.addAll(getRecordIDs(ids));
			}
		}
		else if(value instanceof List) {
			for(Object element : (List<?>) value) {
				recIds.addAll(getRecordIDs(element));
			}
		}
		else if(value instanceof Entity) {
			recIds.addAll(getRecordIDs(((Entity) value).getPK()));
		}
		else if(value instanceof Number) {
			recIds.add(((Number) value).longValue());
		}
		else if(value instanceof String && ((String) value).trim().matches("-?\\d+")) {
			recIds.add(Long.valueOf(((String) value).trim()));
		}
		return recIds;
	}
}
