/*
 * Carries out what scripts do with form records: it builds queries on the forms' tables and gives
 * back record values, which are ValueObjects of a form holding record IDs. EvalExpression sends
 * fetch, aggregate and insert nodes through evaluate and field reads through getFieldValue.
 * Updates, deletes, list tasks and criteria are also public entry points. A criteria tree is
 * compiled into one SQL condition string, and a values list is filled in exactly the order its
 * question marks appear. Writes join a caller's queue or run at once. Updates and deletes also
 * change the records the referencer holds for the form, so later reads in the same run see the
 * change.
 */
package com.zoho.deluge.execute;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.error.ErrorUtil;
import com.zoho.deluge.livedata.Entity;
import com.zoho.deluge.livedata.EntitySet;
import com.zoho.deluge.livedata.RunTimeForm;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.query.DeleteQuery;
import com.zoho.deluge.query.InsertQuery;
import com.zoho.deluge.query.Query;
import com.zoho.deluge.query.SQLQueryConstructor;
import com.zoho.deluge.query.SelectColumn;
import com.zoho.deluge.query.SelectQuery;
import com.zoho.deluge.query.SortColumn;
import com.zoho.deluge.query.Table;
import com.zoho.deluge.query.UpdateQuery;
import com.zoho.deluge.util.TransactionUtil;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.SymbolTable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.tree.CommonTree;

/**
 * What scripts read from and write to the records of forms: fetches (FETCH), a field of fetched
 * records (FETCH_RECORD_FIELD), sub-form rows (SUBFORM_FETCH), aggregates (AGGREGATE,
 * AGGREGATE_NODE), inserts (INSERT), updates of fetched records, deletes, the fields of record
 * values, and criteria turned into SQL conditions.
 *
 * A record value is a ValueObject of the form with the records' primary keys; the records
 * themselves are held in the application's forms (RunTimeApp) and read from the database when
 * first needed. A field's value is its column's value; a lookup gives the record's ID, a
 * multi-select lookup the list of IDs, a multi-select field the list of choices, and a sub-form
 * the record value of its rows.
 */
public class RecordEvaluator {

	/**
	 * Token types handled as a field compared with a value in getCondition; the type's number, as
	 * text, becomes the operator that getValueCondition switches on.
	 */
	private static final List<Integer> COMPARISONS = Arrays.asList(ApplicationParser.EQ, ApplicationParser.EQUALS_EQUALS, ApplicationParser.NOT_EQUALS, ApplicationParser.GT, ApplicationParser.GE, ApplicationParser.LT, ApplicationParser.LE, ApplicationParser.IN, ApplicationParser.NOT_IN);

	private EvalExpression evalExpr = null;

	RecordEvaluator(EvalExpression evalExpr) {
		this.evalExpr = evalExpr;
	}

	private ExecutionReferencer getReference() {
		return evalExpr.getReference();
	}

	private SymbolTable getSymbolTable() {
		return getReference().getSymbolTable();
	}

	/**
	 * Evaluates a fetch (FETCH), a field of fetched records (FETCH_RECORD_FIELD), sub-form rows
	 * (SUBFORM_FETCH), an aggregate (AGGREGATE, or AGGREGATE_NODE with children) or an insert (INSERT,
	 * giving the new record's ID).
	 */
	public Object evaluate(CommonTree tree) {
		// evaluate handles only the record node types listed below, so any other node type
		// reaching it is filed as an invalid statement.
		switch(tree.getType()) {
			case ApplicationParser.FETCH:
			case ApplicationParser.SUBFORM_FETCH:
				return fetchRecords(tree);
			case ApplicationParser.FETCH_RECORD_FIELD:
				ValueObject records = fetchRecords(tree);
				// Child 1 names the field. With GET_ALL the result is the list of every fetched
				// record's value; without it, only the first record's value.
				return getFieldValue(records, Collections.singletonList(tree.getChild(1).getText()), tree.getFirstChildWithType(ApplicationParser.GET_ALL) != null, tree.getLine());
			case ApplicationParser.AGGREGATE:
				return aggregate((CommonTree) tree.getChild(0));
			case ApplicationParser.AGGREGATE_NODE:
				// An AGGREGATE_NODE whose first child is an AGGREGATE_FUNCTION is evaluated
				// through that child; otherwise the node itself holds the function name.
				return aggregate(tree.getChildCount() > 0 && tree.getChild(0).getType() == ApplicationParser.AGGREGATE_FUNCTION ? (CommonTree) tree.getChild(0) : tree);
			case ApplicationParser.INSERT:
				return insertRecord(tree);
			default:
				evalExpr.fileError(105, "invalidStatementCause", "invalidStatementDet", tree.getLine());
				return null;
		}
	}

	// ---- forms and fields ------------------------------------------------------------------------

	/**
	 * The form a fetch, insert or delete names: Form, a component ID, or app.Form.
	 */
	private NView getForm(CommonTree formTree) {
		NView nview = null;
		SymbolTable symTable = getSymbolTable();
		// For app.Form, a first name that is a service of the symbol table switches to that
		// application's symbol table, and child 0 then names the form.
		if(formTree.getChildCount() > 0 && symTable.hasService(formTree.getText())) {
			symTable = symTable.getInstanceOfSymbolTable(formTree.getText());
			formTree = (CommonTree) formTree.getChild(0);
		}
		if(formTree.getType() == ApplicationParser.COMPONENT_ID) {
			nview = symTable.getNView(Long.valueOf(formTree.getText()));
		}
		else if(formTree.getChildCount() == 0) {
			// A plain name is looked up as a form first. Only when no form has that name does a
			// variable holding records supply its form, so fetching from a record variable queries
			// that variable's form.
			nview = symTable.getNView(formTree.getText());
			ValueObject valObj = getVariable(formTree.getText());
			if(nview == null && valObj != null && valObj.getReferenceForm() != null) {
				nview = valObj.getReferenceForm();
			}
		}
		if(nview == null) {
			evalExpr.fileError(105, "invalidStatementCause", "formNotExistInApp", new String[] { formTree.getText() }, formTree.getLine());
		}
		return nview;
	}

	/**
	 * A field of the form by link name (any case) or component ID; null when it has none.
	 */
	public static NViewComponent getField(NView nview, String name) {
		// A name made only of digits is always taken as a component ID and never matched by name,
		// so "123" looks up component 123.
		if(name.matches("\\d+")) {
			return nview.getNViewCompDetail(Long.valueOf(name));
		}
		// An exact link name lookup comes first; otherwise the first component whose link name
		// matches ignoring case is returned, in the order the components map iterates.
		NViewComponent comp = nview.getNViewCompDetail(name);
		if(comp == null) {
			for(NViewComponent eachComp : nview.getNViewComponents().values()) {
				if(eachComp.getLinkName().equalsIgnoreCase(name)) {
					return eachComp;
				}
			}
		}
		return comp;
	}

	private NViewComponent getField(NView nview, String name, int line) {
		NViewComponent comp = getField(nview, name);
		if(comp == null) {
			// The error names the field and the form link name, so the caller never needs to
			// handle a null here.
			evalExpr.fileError(100, "invalidCriteriaCause", "varNotInFrm", new String[] { name, nview.getFormLinkName() }, line);
		}
		return comp;
	}

	private ValueObject getVariable(String name) {
		return getReference().getWfResult().getValueObject(name);
	}

	/**
	 * The record the script runs on (the values of input), or null outside a form.
	 */
	public ValueObject getCurrentRecord() {
		// Returns null when there is no runtime form. Each call builds a new ValueObject over the
		// form's current entity, so changes to the returned object are not kept.
		RunTimeForm form = getReference().getRunTimeForm();
		if(form == null) {
			return null;
		}
		ValueObject current = new ValueObject(getSymbolTable().getNView(form.getFormID()));
		current.setValue(form.getCurrentEntity());
		return current;
	}

	// ---- reading fields --------------------------------------------------------------------------

	/**
	 * The value of a field path (a field, or a lookup or sub-form followed by fields of its form) of
	 * the records: that of the first record, or with getAll the list of every record's values.
	 */
	public Object getFieldValue(ValueObject records, List<String> fieldPath, boolean getAll, int line) {
		NView nview = records.getReferenceForm();
		NViewComponent comp = getField(nview, fieldPath.get(0), line);
		// The records' entities are read through TransactionUtil, which loads the records when
		// they are not yet held.
		List<Entity> entities = TransactionUtil.getEntities(getReference(), records);
		// A longer path walks through a lookup or sub-form. The IDs it holds in the first record
		// (or in every record with getAll) become a record value of the referenced form, and the
		// rest of the path is read from it. For example, [Lookup, Name] reads Name from the
		// referenced records.
		if(fieldPath.size() > 1) {
			if(comp.getRefNView() == null) {
				evalExpr.fileError(100, "invalidCriteriaCause", "fieldIsNotLookup", new String[] { comp.getLinkName() }, line);
			}
			ValueObject refRecords = new ValueObject(comp.getRefNView());
			List<Long> refIDs = new ArrayList<Long>();
			// subList with min(1, size) makes a record value with no records give an empty ID list
			// rather than failing.
			for(Entity entity : getAll ? entities : entities.subList(0, Math.min(1, entities.size()))) {
				refIDs.addAll(TransactionUtil.getRecordIDs(readField(nview, entity, comp)));
			}
			refRecords.setPKs(refIDs);
			return getFieldValue(refRecords, fieldPath.subList(1, fieldPath.size()), getAll, line);
		}
		if(!getAll) {
			// Without getAll only the first record counts, and a record value with no records
			// gives null.
			return entities.isEmpty() ? null : readField(nview, entities.get(0), comp);
		}
		// With getAll the values are flattened. Sub-form values add their row IDs and multi-valued
		// fields add their elements, so two records holding [1, 2] and [3] give [1, 2, 3].
		List<Object> values = new TSArrayList();
		for(Entity entity : entities) {
			Object value = readField(nview, entity, comp);
			if(value instanceof ValueObject) {
				values.addAll(((ValueObject) value).getPKs());
			}
			else if(value instanceof List) {
				values.addAll((List<?>) value);
			}
			else {
				values.add(value);
			}
		}
		return values;
	}

	/**
	 * A field's value in a record, as scripts see it.
	 */
	public Object readField(NView nview, Entity entity, NViewComponent comp) {
		// Fields stored in a relation table are read from the entity under the table's name; a
		// value that is not a list gives an empty list.
		if(comp.getRelTableName() != null) {
			List<Object> relValues = new TSArrayList();
			if(entity.getValue(comp.getRelTableName()) instanceof List) {
				relValues.addAll((List<?>) entity.getValue(comp.getRelTableName()));
			}
			// A sub-form becomes a record value of its form over the row IDs, remembering the
			// field it came from.
			if(comp.isSubForm()) {
				ValueObject rows = new ValueObject(comp.getRefNView());
				rows.setPKs(TransactionUtil.getRecordIDs(relValues));
				rows.setNViewComponent(comp);
				return rows;
			}
			return relValues;
		}
		// A field with neither a relation table nor a column, such as one that stores nothing,
		// reads as null.
		if(comp.getColumnName() == null) {
			return null;
		}
		Object value = entity.getValue(comp.getColumnName());
		// The primary key column may be missing from the entity's columns, so the entity's own PK
		// is used for it.
		if(value == null && comp.getColumnName().equalsIgnoreCase(nview.getPk())) {
			value = entity.getPK();
		}
		return value;
	}

	/**
	 * The first record as a map of field link name to value; sub-form rows become a list of maps.
	 */
	public Object toMap(ValueObject records) {
		TSHashMap recordMap = new TSHashMap();
		List<Entity> entities = TransactionUtil.getEntities(getReference(), records);
		// Only the first record is converted; a record value with no records gives an empty map.
		if(!entities.isEmpty()) {
			NView nview = records.getReferenceForm();
			for(NViewComponent comp : nview.getNViewComponents().values()) {
				Object value = readField(nview, entities.get(0), comp);
				// Each sub-form row is converted on its own through a recursive call, so rows of
				// nested sub-forms become maps as well.
				if(value instanceof ValueObject) {
					List<Object> rows = new TSArrayList();
					for(Long rowID : ((ValueObject) value).getPKs()) {
						ValueObject row = new ValueObject(comp.getRefNView());
						row.setPKs(new ArrayList<Long>(Collections.singletonList(rowID)));
						rows.add(toMap(row));
					}
					value = rows;
				}
				recordMap.put(comp.getLinkName(), value);
			}
		}
		return recordMap;
	}

	// ---- fetching --------------------------------------------------------------------------------

	/**
	 * Fetches the records of a fetch node (its child 0 names the form and holds the criteria, its
	 * {SORT_RANGE} the sort and range) or of a sub-form fetch: Form[criteria], record.SubForm[criteria]
	 * or a SUBFORM_FETCH node.
	 */
	public ValueObject fetchRecords(CommonTree fetchTree) {
		// The default form reads every field of the matched records at once.
		return fetchRecords(fetchTree, true);
	}

	/**
	 * Without readFields only the records' IDs are read; their fields are read when first used.
	 */
	public ValueObject fetchRecords(CommonTree fetchTree, boolean readFields) {
		CommonTree doExpr = (CommonTree) fetchTree.getChild(0);
		// For SUBFORM_FETCH, child 0 is the form path itself and the criteria is a child of the
		// fetch node. Otherwise child 0 is an expression whose child 0 names the form and which
		// also holds the criteria.
		CommonTree formTree = fetchTree.getType() == ApplicationParser.SUBFORM_FETCH ? doExpr : (CommonTree) doExpr.getChild(0);
		CommonTree criteriaTree = (CommonTree) (fetchTree.getType() == ApplicationParser.SUBFORM_FETCH ? fetchTree : doExpr).getFirstChildWithType(ApplicationParser.CRITERIA);
		ValueObject owner = getSubFormOwner(formTree);
		NView nview;
		List<Long> rowIDs = null;
		if(owner != null) {
			// In variable.SubForm the sub-form is child 0 of the form tree; a bare name is the
			// sub-form itself. The query runs on the sub-form's form and is limited to the owner's
			// row IDs.
			CommonTree subFormTree = (CommonTree) (formTree.getChildCount() > 0 ? formTree.getChild(0) : formTree);
			nview = getField(owner.getReferenceForm(), subFormTree.getText(), fetchTree.getLine()).getRefNView();
			rowIDs = TransactionUtil.getRecordIDs(getFieldValue(owner, Collections.singletonList(subFormTree.getText()), true, fetchTree.getLine()));
		}
		else {
			nview = getForm(formTree);
			// A name that is a variable rather than a form limits the fetch to the IDs that
			// variable holds.
			ValueObject formVariable = formTree.getChildCount() == 0 && getSymbolTable().getNView(formTree.getText()) == null ? getVariable(formTree.getText()) : null;
			rowIDs = formVariable != null ? TransactionUtil.getRecordIDs(formVariable) : null;
		}
		SelectQuery query = readFields ? TransactionUtil.getRecordQuery(nview) : new SelectQuery(new Table(nview.getTableName()));
		// Without field reads, only the primary key column is selected.
		if(!readFields) {
			query.addSelectColumn(new SelectColumn(query.getTable(), nview.getPk()));
		}
		Criteria criteria = criteriaTree != null ? getCriteria(nview, criteriaTree) : null;
		if(rowIDs != null) {
			// The ID limit is ANDed with the script's criteria. With no criteria it stands alone,
			// and with no limit the criteria stand alone.
			criteria = andCriteria(criteria, TransactionUtil.getInCriteria(nview.getPk(), rowIDs));
		}
		query.setCriteria(criteria);
		addSortAndRange(query, nview, fetchTree);
		HashMap<String, EntitySet> fetched = null;
		// Full reads go through TransactionUtil.fireQuery with the referencer; an ID-only read
		// runs the select directly on the query constructor.
		try {
			// IDs alone are not kept with the application's records, which would then seem read.
			fetched = readFields ? TransactionUtil.fireQuery(query, null, getReference().getQueryConstructor(), getReference()) : getReference().getQueryConstructor().executeQuery(query, getReference());
		}
		catch(SQLException | QueryConstructionException ex) {
			evalExpr.fileError(104, "sqlErrorCause", "sqlErrorDet", new String[] { ex.getMessage() }, fetchTree.getLine());
		}
		List<Long> pks = new ArrayList<Long>();
		// IDs are collected in the order the query returned them, which follows addSortAndRange.
		Iterator<Entity> entities = fetched.get(nview.getTableName()).getEntities();
		while(entities.hasNext()) {
			pks.add((Long) entities.next().getPK());
		}
		ValueObject records = new ValueObject(nview);
		records.setPKs(pks);
		if(!readFields) {
			// The loader reads the fields of the records that are still pending when they are
			// first needed.
			records.setEntityLoader(pending -> TransactionUtil.loadRecords(getReference(), nview, pending));
		}
		return records;
	}

	/**
	 * For a sub-form fetch, the records whose rows are fetched: those of a record variable in
	 * variable.SubForm, or the current record for a sub-form field of it; else null.
	 */
	private ValueObject getSubFormOwner(CommonTree formTree) {
		if(formTree.getChildCount() > 0) {
			// For variable.SubForm, a variable holding records owns the rows, and for
			// input.SubForm the current record does; any other dotted name is not a sub-form
			// fetch.
			ValueObject valObj = getVariable(formTree.getText());
			if(valObj != null && valObj.getReferenceForm() != null) {
				return valObj;
			}
			if(formTree.getType() == ApplicationParser.INPUT) {
				return getCurrentRecord();
			}
			return null;
		}
		ValueObject current = getCurrentRecord();
		// A bare name is a sub-form of the current record only when no form has that name and the
		// current form has a sub-form field with it.
		if(current != null && getSymbolTable().getNView(formTree.getText()) == null) {
			NViewComponent comp = getField(current.getReferenceForm(), formTree.getText());
			if(comp != null && comp.isSubForm()) {
				return current;
			}
		}
		return null;
	}

	private void addSortAndRange(SelectQuery query, NView nview, CommonTree fetchTree) {
		CommonTree sortRange = (CommonTree) fetchTree.getFirstChildWithType(ApplicationParser.SORT_RANGE);
		CommonTree sortTree = sortRange != null ? (CommonTree) sortRange.getFirstChildWithType(ApplicationParser.SORT_BY) : null;
		if(sortTree != null) {
			for(int ind = 0; ind < sortTree.getChildCount(); ind++) {
				CommonTree sortField = (CommonTree) sortTree.getChild(ind);
				NViewComponent comp = getField(nview, sortField.getText(), sortField.getLine());
				// A sort field is descending only when its child's text is desc in any case; with
				// no child it is ascending.
				boolean ascending = sortField.getChildCount() == 0 || !sortField.getChild(0).getText().equalsIgnoreCase("desc");
				query.addSortColumn(new SortColumn(new SelectColumn(query.getTable(), comp.getColumnName()), ascending));
			}
		}
		// The primary key is always appended ascending as the last sort key, so records with equal
		// sort values come back in one order.
		query.addSortColumn(new SortColumn(new SelectColumn(query.getTable(), nview.getPk()), true));
		CommonTree rangeTree = sortRange != null ? (CommonTree) sortRange.getFirstChildWithType(ApplicationParser.RANGE) : null;
		if(rangeTree != null) {
			long from = getRangeBound((CommonTree) rangeTree.getChild(0));
			// Both bounds count inclusively, so the count is to - from + 1; for example, 1 to 10
			// gives 10 records. Without an end bound the count is Integer.MAX_VALUE, and an end
			// before the start is clamped to a count of 0.
			long count = rangeTree.getChildCount() > 1 ? getRangeBound((CommonTree) rangeTree.getChild(1)) - from + 1 : Integer.MAX_VALUE;
			query.setRange(new Range((int) from, (int) Math.max(0, Math.min(count, Integer.MAX_VALUE))));
		}
	}

	private long getRangeBound(CommonTree boundTree) {
		// A bound's value is its child 0, evaluated and cast to a whole number.
		return (Long) evalExpr.typeCast(evalExpr.evaluateExpression((CommonTree) boundTree.getChild(0)), DelugeType.BIGINT);
	}

	private HashMap<String, EntitySet> fireQuery(Query query, int line) {
		try {
			return TransactionUtil.fireQuery(query, null, getReference().getQueryConstructor(), getReference());
		}
		catch(SQLException | QueryConstructionException ex) {
			// A failed write is filed with its SQL message, and null is returned.
			evalExpr.fileError(104, "sqlErrorCause", "sqlErrorDet", new String[] { ex.getMessage() }, line);
			return null;
		}
	}

	// ---- aggregates ------------------------------------------------------------------------------

	/**
	 * count, sum, avg, minimum, maximum, median or distinct of a field over the fetched records.
	 */
	private Object aggregate(CommonTree aggregateTree) {
		String function = aggregateTree.getText().toLowerCase();
		CommonTree argumentsTree = (CommonTree) aggregateTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
		// The field comes from the first argument, else from child 1 when that child is not the
		// sort and range node; count with neither counts the records.
		CommonTree fieldTree = argumentsTree != null ? (CommonTree) argumentsTree.getChild(0) : aggregateTree.getChildCount() > 1 && aggregateTree.getChild(1).getType() != ApplicationParser.SORT_RANGE ? (CommonTree) aggregateTree.getChild(1) : null;
		// The records are fetched through the aggregate node itself, so its criteria and range
		// apply before aggregating.
		ValueObject records = fetchRecords(aggregateTree);
		if(fieldTree == null) {
			if(!function.equals("count")) {
				evalExpr.fileError(100, "invalidCriteriaCause", "specifyFieldForAggregateTask", new String[] { function }, aggregateTree.getLine());
			}
			// Without a field only count is valid; it counts the fetched records.
			return (long) records.getPKs().size();
		}
		List<Object> values = new ArrayList<Object>();
		for(Object value : (List<?>) getFieldValue(records, Collections.singletonList(fieldTree.getText()), true, aggregateTree.getLine())) {
			// Null values are dropped first, so over [3, null, 5] count gives 2 and avg gives 4.
			if(value != null) {
				values.add(value);
			}
		}
		switch(function) {
			case "count":
				return (long) values.size();
			case "distinct":
				List<Object> distinct = new TSArrayList();
				for(Object value : values) {
					// Duplicates are detected with equals, so 5 and 5.0 of different number types
					// both stay.
					if(!distinct.contains(value)) {
						distinct.add(value);
					}
				}
				return distinct;
			case "sum":
				return sum(values);
			case "avg":
				// The average is rounded half up to 10 decimal places, and trailing zeros are
				// stripped. For example, [1, 2] gives 1.5 and [1, 2, 2] gives 1.6666666667.
				return values.isEmpty() ? null : toDecimal(sum(values)).divide(BigDecimal.valueOf(values.size()), 10, RoundingMode.HALF_UP).stripTrailingZeros();
			case "minimum":
			case "maximum":
				// minimum and maximum sort the values in natural order and take the first or last
				// element; with no values the result is null.
				Collections.sort((List) values);
				return values.isEmpty() ? null : values.get(function.equals("minimum") ? 0 : values.size() - 1);
			case "median":
				if(values.isEmpty()) {
					return null;
				}
				Collections.sort((List) values);
				int middle = values.size() / 2;
				// An odd count takes the middle value. An even count averages the two middle
				// values, for example [1, 3, 5, 7] gives (3 + 5) / 2 = 4. Halving a BigDecimal
				// always terminates.
				return values.size() % 2 == 1 ? values.get(middle) : toDecimal(sum(values.subList(middle - 1, middle + 1))).divide(BigDecimal.valueOf(2));
			default:
				evalExpr.fileError(100, "invalidCriteriaCause", "invalidAggFunc", new String[] { fieldTree.getText(), "", function }, aggregateTree.getLine());
				return null;
		}
	}

	private Object sum(List<Object> values) {
		// The sum stays a Long only when every value is Long or Integer. [1, 2] gives 3, [1, 2.5]
		// gives 3.5, and an empty list gives 0.
		boolean whole = true;
		BigDecimal total = BigDecimal.ZERO;
		for(Object value : values) {
			whole = whole && (value instanceof Long || value instanceof Integer);
			total = total.add(toDecimal(value));
		}
		return whole ? (Object) total.longValue() : total;
	}

	private BigDecimal toDecimal(Object value) {
		return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	// ---- criteria --------------------------------------------------------------------------------

	/**
	 * The SQL condition of a criteria on the form's records, its values bound as parameters.
	 * Criteria compare a field (or lookup.field, sub-form.field) on the left with any expression on
	 * the right; a multi-valued field matches when one of its values does.
	 */
	public Criteria getCriteria(NView nview, CommonTree criteriaTree) {
		List<Object> values = new ArrayList<Object>();
		// getCondition appends each bound value as it writes the matching question mark, so the
		// list and the condition line up.
		String condition = getCondition(nview, criteriaTree, values);
		return new Criteria(condition, values);
	}

	private String getCondition(NView nview, CommonTree tree, List<Object> values) {
		int type = tree.getType();
		// CRITERIA and CRITERIA_ROOT only wrap their first child.
		if(type == ApplicationParser.CRITERIA || type == ApplicationParser.CRITERIA_ROOT) {
			return getCondition(nview, (CommonTree) tree.getChild(0), values);
		}
		if((type == ApplicationParser.AND || type == ApplicationParser.OR) && tree.getChildCount() == 2) {
			// The left side is compiled before the right, so left-hand values come first in the
			// list, matching the question marks.
			return "(" + getCondition(nview, (CommonTree) tree.getChild(0), values) + (type == ApplicationParser.AND ? " AND " : " OR ") + getCondition(nview, (CommonTree) tree.getChild(1), values) + ")";
		}
		if(type == ApplicationParser.NOT && tree.getChildCount() == 1) {
			return "NOT (" + getCondition(nview, (CommonTree) tree.getChild(0), values) + ")";
		}
		if(type == ApplicationParser.BOOLEAN) {
			// A boolean literal becomes a condition that is always true or always false.
			return Boolean.parseBoolean(tree.getText()) ? "1 = 1" : "1 = 0";
		}
		if(type == ApplicationParser.DATE_CRITERIA) {
			return getDateCondition(nview, tree, values);
		}
		if(type == ApplicationParser.FUNCTION) {
			// A method of a field: Name.contains("a"), startsWith, endsWith, notContains.
			CommonTree functionTree = (CommonTree) tree.getChild(0);
			CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
			// A field method needs the field path as child 0 and exactly one argument; any other
			// shape falls through to the invalid criteria error. The method name, lowercased, is
			// used as the operator.
			if(functionTree.getChildCount() == 2 && argumentsTree != null && argumentsTree.getChildCount() == 1) {
				Object value = evaluateOperand((CommonTree) argumentsTree.getChild(0));
				return getFieldCondition(nview, getFieldPath((CommonTree) functionTree.getChild(0)), functionTree.getText().toLowerCase(), value, values, tree.getLine());
			}
		}
		else if(COMPARISONS.contains(type) && tree.getChildCount() == 2) {
			// The left child must be a field path, and the right child may be any expression,
			// evaluated now to a value.
			List<String> fieldPath = getFieldPath((CommonTree) tree.getChild(0));
			Object value = evaluateOperand((CommonTree) tree.getChild(1));
			return getFieldCondition(nview, fieldPath, String.valueOf(type), value, values, tree.getLine());
		}
		evalExpr.fileError(100, "invalidCriteriaCause", "invalidCriteriaDet", new String[] { tree.toStringTree() }, tree.getLine());
		return null;
	}

	/**
	 * The field names a criteria operand path gives: Field, lookup.Field (FETCH_ENDLESS_VALUE,
	 * FETCHFIELD, or the lookup[Field] and APPNAME forms), or a component ID.
	 */
	private List<String> getFieldPath(CommonTree fieldTree) {
		List<String> path = new ArrayList<String>();
		CommonTree base = fieldTree;
		// Wrapper node types hold the base name as child 0.
		if(fieldTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE || fieldTree.getType() == ApplicationParser.FETCHFIELD || fieldTree.getType() == ApplicationParser.APPNAME) {
			base = (CommonTree) fieldTree.getChild(0);
		}
		if(base == null || base.getType() != ApplicationParser.IDENTIFIER && base.getType() != ApplicationParser.COMPONENT_ID) {
			evalExpr.fileError(100, "invalidCriteriaCause", "exprNotAllowedInLexpr", new String[] { fieldTree.toStringTree() }, fieldTree.getLine());
		}
		path.add(base.getText());
		// Names joined with dots in one token are split, so a child text a.b adds [a, b]; DOT
		// tokens are skipped.
		addFieldNames(base, path);
		if(fieldTree.getType() == ApplicationParser.APPNAME) {
			// A namespace of one name stays a NAMESPACE node; longer ones are joined into one name.
			for(int ind = 1; ind < fieldTree.getChildCount(); ind++) {
				CommonTree part = (CommonTree) fieldTree.getChild(ind);
				if(part.getType() == ApplicationParser.NAMESPACE) {
					addFieldNames(part, path);
				}
				else {
					// Parts after the APPNAME's first child extend the path, a NAMESPACE node by
					// its children and anything else by its dotted text.
					path.addAll(Arrays.asList(part.getText().split("\\.")));
				}
			}
		}
		return path;
	}

	private void addFieldNames(CommonTree parent, List<String> path) {
		for(int ind = 0; ind < parent.getChildCount(); ind++) {
			if(parent.getChild(ind).getType() != ApplicationParser.DOT) {
				path.addAll(Arrays.asList(parent.getChild(ind).getText().split("\\.")));
			}
		}
	}

	private Object evaluateOperand(CommonTree operandTree) {
		Object value = evalExpr.evaluateExpression(operandTree);
		if(value instanceof ValueObject) {
			ValueObject valObj = (ValueObject) value;
			// A record value compares by its list of record IDs, a lookup value by its field
			// values, and any other ValueObject by the value it holds.
			value = valObj.isNView() && valObj.getPKs() != null ? new ArrayList<Object>(valObj.getPKs()) : valObj.getLookupFieldValues() != null ? valObj.getLookupFieldValues() : valObj.getValue();
		}
		return value;
	}

	/**
	 * The condition for the field path under the operator (a comparison's token type, or a field
	 * method's name) and value. A lookup or sub-form in the path matches when the records it refers
	 * to meet the rest of the path's condition.
	 */
	private String getFieldCondition(NView nview, List<String> fieldPath, String operator, Object value, List<Object> values, int line) {
		NViewComponent comp = getField(nview, fieldPath.get(0), line);
		if(fieldPath.size() > 1) {
			NView refNView = comp.getRefNView();
			if(refNView == null) {
				evalExpr.fileError(100, "invalidCriteriaCause", "fieldIsNotLookup", new String[] { comp.getLinkName() }, line);
			}
			// A path through a lookup compiles the rest of the path on the referenced form into a
			// subquery of its keys. A relation table is matched through its record and value
			// columns, and a single lookup through its column, as col IN (SELECT pk FROM ref WHERE
			// ...).
			String refCondition = "SELECT " + refNView.getPk() + " FROM " + refNView.getTableName() + " WHERE " + getFieldCondition(refNView, fieldPath.subList(1, fieldPath.size()), operator, value, values, line);
			if(comp.getRelTableName() != null) {
				return nview.getPk() + " IN (SELECT " + SQLQueryConstructor.REL_RECORD_COLUMN + " FROM " + comp.getRelTableName() + " WHERE " + SQLQueryConstructor.REL_VALUE_COLUMN + " IN (" + refCondition + "))";
			}
			return comp.getColumnName() + " IN (" + refCondition + ")";
		}
		// The value is cast for the last field in the path only.
		value = castOperand(comp, value, operator);
		if(comp.getRelTableName() != null) {
			// A multi-valued field: the record matches when one of its values does, or for a
			// negation, when none does. Compared with null, it matches when it has no value.
			boolean negated = operator.equals("79") || operator.equals("80") || operator.equals("notcontains");
			// Inside the relation subquery, 79, contains, notcontains and 622 all compile as 267
			// (= ?) and 80 as 289 (IN). contains on a multi-valued field therefore matches a whole
			// value exactly, and the negation is moved outside as NOT IN.
			String positive = operator.equals("79") || operator.equals("contains") || operator.equals("notcontains") || operator.equals("622") ? "267" : operator.equals("80") ? "289" : operator;
			String relRecords = "(SELECT " + SQLQueryConstructor.REL_RECORD_COLUMN + " FROM " + comp.getRelTableName();
			// A null value matches records with no relation rows; the negated form matches records
			// that have at least one.
			if(value == null && positive.equals("267")) {
				return nview.getPk() + (negated ? " IN " : " NOT IN ") + relRecords + ")";
			}
			String valueCondition = getValueCondition(SQLQueryConstructor.REL_VALUE_COLUMN, positive, value, values, line);
			return nview.getPk() + (negated ? " NOT IN " : " IN ") + relRecords + " WHERE " + valueCondition + ")";
		}
		return getValueCondition(comp.getColumnName(), operator, value, values, line);
	}

	private Object castOperand(NViewComponent comp, Object value, String operator) {
		// null stays null, and each element of a list is cast on its own.
		if(value == null) {
			return null;
		}
		if(value instanceof List) {
			List<Object> castValues = new ArrayList<Object>();
			for(Object element : (List<?>) value) {
				castValues.add(castOperand(comp, element, operator));
			}
			return castValues;
		}
		if(comp.isLookup() || comp.isSubForm()) {
			// Lookups and sub-forms compare by record ID: one ID gives a single value, several
			// give a list, and none leaves the value as it was.
			List<Long> recIds = TransactionUtil.getRecordIDs(value);
			return recIds.isEmpty() ? value : recIds.size() == 1 ? recIds.get(0) : new ArrayList<Object>(recIds);
		}
		// Text methods and multi-select fields compare as text; any other field uses its declared
		// data type.
		if(operator.equals("contains") || operator.equals("startswith") || operator.equals("endswith") || operator.equals("notcontains") || comp.isMultiSelectComponent()) {
			return evalExpr.typeCast(value, DelugeType.STRING);
		}
		return evalExpr.typeCast(value, DelugeType.fromStringType(comp.getDataType()));
	}

	private String getValueCondition(String column, String operator, Object value, List<Object> values, int line) {
		if(value instanceof List && !operator.equals("289") && !operator.equals("80")) {
			// A list value switches the 267 and 622 operators to 289 (IN) and 79 to 80 (NOT IN).
			// For example, Field == [1, 2] becomes col IN (?, ?).
			operator = operator.equals("79") ? "80" : operator.equals("267") || operator.equals("622") ? "289" : operator;
		}
		switch(operator) {
			case "267":
			case "622":
				// A null value becomes IS NULL, which binds no parameter.
				if(value == null) {
					return column + " IS NULL";
				}
				values.add(value);
				return column + " = ?";
			case "79":
				if(value == null) {
					return column + " IS NOT NULL";
				}
				values.add(value);
				// A NULL column also satisfies the not-equal check here, because in SQL NULL <> ?
				// alone is not true.
				return "(" + column + " <> ? OR " + column + " IS NULL)";
			case "265":
			case "270":
			case "266":
			case "269":
				// Ordering against null or a list never matches, which follows the null rule of
				// expression comparisons.
				if(value == null || value instanceof List) {
					return "1 = 0";
				}
				values.add(value);
				return column + (operator.equals("265") ? " > ?" : operator.equals("270") ? " >= ?" : operator.equals("266") ? " < ?" : " <= ?");
			case "289":
			case "80":
				List<?> list = value instanceof List ? (List<?>) value : Collections.singletonList(value);
				if(list.isEmpty()) {
					// An empty list matches nothing for 289 and everything for 80, which avoids an
					// empty IN ().
					return operator.equals("289") ? "1 = 0" : "1 = 1";
				}
				values.addAll(list);
				String marks = String.join(", ", Collections.nCopies(list.size(), "?"));
				// Every element is bound in order, one question mark each; the NOT IN form also
				// keeps NULL columns.
				return operator.equals("289") ? column + " IN (" + marks + ")" : "(" + column + " NOT IN (" + marks + ") OR " + column + " IS NULL)";
			case "contains":
			case "notcontains":
			case "startswith":
			case "endswith":
				// The backslash is escaped first so the escapes added for % and _ are not doubled,
				// making the wildcards literal. For example, contains "50%" binds %50\%%.
				String text = value == null ? "" : value.toString().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
				values.add((operator.equals("startswith") ? "" : "%") + text + (operator.equals("endswith") ? "" : "%"));
				// notcontains also matches NULL columns; startswith omits the leading % and
				// endswith the trailing one.
				return operator.equals("notcontains") ? "(" + column + " NOT LIKE ? ESCAPE '\\' OR " + column + " IS NULL)" : column + " LIKE ? ESCAPE '\\'";
			default:
				evalExpr.fileError(100, "invalidCriteriaCause", "errorOnFetchCriteria", new String[] { operator }, line);
				return null;
		}
	}

	/**
	 * Field in last/next n units, in this unit, in n units ago (the field defaults to Added_Time,
	 * n to 1; weeks start on Monday): a range of time in the application's time zone.
	 */
	private String getDateCondition(NView nview, CommonTree dateTree, List<Object> values) {
		// Child 0 is the qualifier (last, next, ago or anything else) and child 1 the unit word.
		String qualifier = dateTree.getChild(0).getText().toLowerCase();
		String unitText = dateTree.getChild(1).getText().toLowerCase();
		CommonTree argumentsTree = (CommonTree) dateTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
		CommonTree fieldTree = (CommonTree) argumentsTree.getFirstChildWithType(ApplicationParser.DATE_FIELD);
		CommonTree countTree = (CommonTree) argumentsTree.getFirstChildWithType(ApplicationParser.DATE_COUNT);
		// DATE_FIELD and DATE_COUNT wrappers are unwrapped to their first child when they have
		// one.
		fieldTree = fieldTree != null && fieldTree.getChildCount() > 0 ? (CommonTree) fieldTree.getChild(0) : fieldTree != null && fieldTree.getType() != ApplicationParser.DATE_FIELD ? fieldTree : null;
		countTree = countTree != null && countTree.getChildCount() > 0 ? (CommonTree) countTree.getChild(0) : countTree;
		List<String> fieldPath = fieldTree != null ? getFieldPath(fieldTree) : Collections.singletonList("Added_Time");
		long count = countTree != null ? (Long) evalExpr.typeCast(evalExpr.evaluateExpression(countTree), DelugeType.BIGINT) : 1;
		// The unit is chosen by prefix, so days, weekly or monthly all match; any other word means
		// years.
		ChronoUnit unit = unitText.startsWith("day") ? ChronoUnit.DAYS : unitText.startsWith("week") ? ChronoUnit.WEEKS : unitText.startsWith("month") ? ChronoUnit.MONTHS : ChronoUnit.YEARS;
		String timeZone = getSymbolTable().getTimeZone();
		// The symbol table's time zone sets the boundaries, and the server default is used when it
		// has none.
		ZonedDateTime now = ZonedDateTime.now(timeZone != null ? ZoneId.of(timeZone) : ZoneId.systemDefault());
		// The unit starts at midnight today, then moves to the Monday of this week, the 1st of the
		// month, or the 1st of the year.
		ZonedDateTime unitStart = now.truncatedTo(ChronoUnit.DAYS);
		if(unit == ChronoUnit.WEEKS) {
			unitStart = unitStart.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		}
		else if(unit == ChronoUnit.MONTHS) {
			unitStart = unitStart.withDayOfMonth(1);
		}
		else if(unit == ChronoUnit.YEARS) {
			unitStart = unitStart.withDayOfYear(1);
		}
		ZonedDateTime from;
		ZonedDateTime to;
		// last n runs from n units before the current unit's start until now. For example, last 2
		// weeks on a Wednesday starts on the Monday two weeks before this one.
		if(qualifier.equals("last")) {
			from = unitStart.minus(count, unit);
			to = now;
		}
		else if(qualifier.equals("next")) {
			from = now;
			// next n runs from now to the start of the unit n + 1 ahead. For example, next 1 month
			// on the 10th ends at the 1st of the month after next.
			to = unitStart.plus(count + 1, unit);
		}
		else if(qualifier.equals("ago")) {
			// n ago is one whole unit, so 1 day ago runs from yesterday's midnight to today's.
			from = unitStart.minus(count, unit);
			to = from.plus(1, unit);
		}
		else {
			// Any other qualifier means the current unit, from its start to the next unit's start.
			from = unitStart;
			to = unitStart.plus(1, unit);
		}
		List<Object> range = new ArrayList<Object>();
		// The start is inclusive (>=) and the end exclusive (<). Each goes through
		// getFieldCondition, so lookup and multi-valued fields get subqueries.
		String fromCondition = getFieldCondition(nview, fieldPath, "270", new Timestamp(from.toInstant().toEpochMilli()), range, dateTree.getLine());
		String toCondition = getFieldCondition(nview, fieldPath, "266", new Timestamp(to.toInstant().toEpochMilli()), range, dateTree.getLine());
		// The start value is bound before the end value, matching the order of their question
		// marks.
		values.addAll(range);
		return "(" + fromCondition + " AND " + toCondition + ")";
	}

	private static Criteria andCriteria(Criteria first, Criteria second) {
		if(first == null) {
			return second;
		}
		// The first criteria's values come before the second's, matching the order of the joined
		// conditions.
		List<Object> values = new ArrayList<Object>(first.getValues());
		values.addAll(second.getValues());
		return new Criteria("(" + first.getCondition() + ") AND (" + second.getCondition() + ")", values);
	}

	// ---- writing ---------------------------------------------------------------------------------

	/**
	 * A write of a record statement goes to the statement's queue, which its transaction fires when
	 * it ends; with no queue (an insert inside an expression) it runs at once.
	 */
	private void write(Query query, List<Query> writes, int line) {
		if(writes != null) {
			writes.add(query);
		}
		else {
			// An immediate write that fails is filed as an SQL error.
			fireQuery(query, line);
		}
	}

	public Long insertRecord(CommonTree insertTree) {
		return insertRecord(insertTree, null);
	}

	/**
	 * insert into Form [ Field = value ... ]: adds the record and returns its ID. The host may give
	 * the ID (ExternalInterface.updatePKColumnHandling); else it is one more than the largest. The
	 * ID is fixed before the writes run, so they can wait in the queue.
	 */
	public Long insertRecord(CommonTree insertTree, List<Query> writes) {
		NView nview = getForm((CommonTree) insertTree.getChild(0));
		if(nview.isStatelessForm()) {
			evalExpr.fileError(105, "invalidStatementCause", "dateAccessInStateless", insertTree.getLine());
		}
		// The statement is counted and the limit checked before any value is evaluated or written.
		getReference().getResultant().addRecordStatementInc();
		ErrorUtil.throwLimitError(getReference(), 6, 1, "addRecordLimitWarn", insertTree);
		InsertQuery insertQuery = new InsertQuery(new Table(nview.getTableName()));
		List<Query> relQueries = new ArrayList<Query>();
		List<Object[]> relValues = new ArrayList<Object[]>();
		Set<Long> compIDs = new HashSet<Long>();
		CommonTree fieldsTree = insertTree.getChildCount() > 1 ? (CommonTree) insertTree.getChild(1) : null;
		for(int ind = 0; fieldsTree != null && ind < fieldsTree.getChildCount(); ind++) {
			CommonTree fieldSet = (CommonTree) fieldsTree.getChild(ind);
			CommonTree nameTree = (CommonTree) fieldSet.getChild(0);
			NViewComponent comp = getField(nview, nameTree.getText(), nameTree.getLine());
			// Every named field is recorded in compIDs for the mandatory field check.
			// Relation-table values wait until the ID is known, and column values go straight into
			// the insert.
			Object value = castFieldValue(comp, evalExpr.evaluateExpression((CommonTree) fieldSet.getChild(1)));
			compIDs.add(comp.getCompID());
			if(comp.getRelTableName() != null) {
				relValues.add(new Object[] { comp, value });
			}
			else if(comp.getColumnName() != null) {
				insertQuery.setValue(comp.getColumnName(), value);
			}
		}
		Long pk = null;
		try {
			// The host checks mandatory fields against the fields set, then adds its default
			// columns, possibly including the primary key.
			getReference().getExternal().checkForMandatoryFields(nview, compIDs);
			getReference().getExternal().addDefaultColumns(nview, insertQuery);
			// The ID is a primary key value already in the insert, cast to a whole number, else
			// one the host supplies, else TransactionUtil's next key.
			pk = insertQuery.getValue(nview.getPk()) != null ? (Long) evalExpr.typeCast(insertQuery.getValue(nview.getPk()), DelugeType.BIGINT) : getReference().getExternal().updatePKColumnHandling(nview, insertQuery, (Entity) null);
			pk = pk != null ? pk : TransactionUtil.getNextPK(nview);
		}
		catch(SQLException | com.adventnet.persistence.DataAccessException ex) {
			evalExpr.fileError(104, "sqlErrorCause", "sqlErrorDet", new String[] { ex.getMessage() }, insertTree.getLine());
		}
		insertQuery.setValue(nview.getPk(), pk);
		for(Object[] relValue : relValues) {
			// Relation rows are built only once the ID is fixed, one row per value.
			relQueries.addAll(getRelationInserts((NViewComponent) relValue[0], pk, relValue[1]));
		}
		// The main row is written before its relation rows, in the same queue or at once.
		write(insertQuery, writes, insertTree.getLine());
		for(Query relQuery : relQueries) {
			write(relQuery, writes, insertTree.getLine());
		}
		EntitySet inserted = new EntitySet();
		Entity insertedRecord = new Entity(pk);
		// The record info holds only the insert's own columns, so relation values are not part of
		// it.
		for(String column : insertQuery.getValues().keySet()) {
			insertedRecord.addOrUpdateColumn(column, insertQuery.getValue(column));
		}
		inserted.addEntity(insertedRecord);
		getReference().getResultant().addRecordInfo("insert", nview, inserted);
		return pk;
	}

	/**
	 * The value a field stores: lookup and sub-form values as record IDs (a list for many), other
	 * values cast to the field's type.
	 */
	private Object castFieldValue(NViewComponent comp, Object value) {
		// A ValueObject that holds no records is unwrapped to the value it holds.
		if(value instanceof ValueObject && !((ValueObject) value).isNView()) {
			value = ((ValueObject) value).getValue();
		}
		if(comp.isLookup() || comp.isSubForm()) {
			List<Long> recIds = TransactionUtil.getRecordIDs(value);
			// A lookup or sub-form stored in a relation table takes the whole ID list. A single
			// lookup takes the first ID, so IDs [7, 8] store 7, and no IDs store null.
			return comp.getRelTableName() != null ? new ArrayList<Object>(recIds) : recIds.isEmpty() ? null : recIds.get(0);
		}
		if(comp.getRelTableName() != null) {
			List<Object> choices = new ArrayList<Object>();
			// Other relation-table fields store their choices as text. Null gives no choices, and
			// a single value gives a list of one.
			for(Object choice : value == null ? Collections.emptyList() : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
				choices.add(evalExpr.typeCast(choice, DelugeType.STRING));
			}
			return choices;
		}
		return value == null ? null : evalExpr.typeCast(value, DelugeType.fromStringType(comp.getDataType()));
	}

	private List<Query> getRelationInserts(NViewComponent comp, Long pk, Object value) {
		List<Query> inserts = new ArrayList<Query>();
		// The value must be a list, which castFieldValue always gives for relation-table fields.
		for(Object relValue : (List<?>) value) {
			InsertQuery insertQuery = new InsertQuery(new Table(comp.getRelTableName()));
			insertQuery.setValue(SQLQueryConstructor.REL_RECORD_COLUMN, pk);
			insertQuery.setValue(SQLQueryConstructor.REL_VALUE_COLUMN, relValue);
			inserts.add(insertQuery);
		}
		return inserts;
	}

	/**
	 * Sets the field (the last of the path, the others leading through lookups or sub-forms) of
	 * every record the value holds, in the database and in the records held.
	 */
	public void updateRecords(ValueObject records, List<String> fieldPath, Object value, int line, List<Query> writes) {
		if(fieldPath.size() > 1) {
			// A longer path updates the referenced records. Lookup.Name = "x" sets Name on every
			// record the lookup holds across all the given records.
			NViewComponent refComp = getField(records.getReferenceForm(), fieldPath.get(0), line);
			Object refValue = getFieldValue(records, fieldPath.subList(0, 1), true, line);
			ValueObject refRecords = new ValueObject(refComp.getRefNView());
			refRecords.setPKs(TransactionUtil.getRecordIDs(refValue));
			updateRecords(refRecords, fieldPath.subList(1, fieldPath.size()), value, line, writes);
			return;
		}
		NView nview = records.getReferenceForm();
		NViewComponent comp = getField(nview, fieldPath.get(0), line);
		List<Long> pks = TransactionUtil.getRecordIDs(records);
		// A record value with no records writes nothing and reports nothing.
		if(pks.isEmpty()) {
			return;
		}
		value = castFieldValue(comp, value);
		if(comp.getRelTableName() != null) {
			// A relation-table field is replaced: one delete for all the records, then one insert
			// per record and value. For example, 2 records set to [a, b] give 1 delete and 4
			// inserts.
			DeleteQuery deleteQuery = new DeleteQuery(new Table(comp.getRelTableName()));
			deleteQuery.setCriteria(TransactionUtil.getInCriteria(SQLQueryConstructor.REL_RECORD_COLUMN, pks));
			write(deleteQuery, writes, line);
			for(Long pk : pks) {
				for(Query insertQuery : getRelationInserts(comp, pk, value)) {
					write(insertQuery, writes, line);
				}
			}
		}
		else {
			UpdateQuery updateQuery = new UpdateQuery(new Table(nview.getTableName()));
			updateQuery.setValue(comp.getColumnName(), value);
			updateQuery.setCriteria(TransactionUtil.getInCriteria(nview.getPk(), pks));
			try {
				// The host may add its default columns to the update; a failure there is filed as
				// an SQL error.
				getReference().getExternal().updateDefaultColumns(nview, updateQuery);
			}
			catch(Exception ex) {
				evalExpr.fileError(104, "sqlErrorCause", "sqlErrorDet", new String[] { ex.getMessage() }, line);
			}
			write(updateQuery, writes, line);
		}
		String column = comp.getRelTableName() != null ? comp.getRelTableName() : comp.getColumnName();
		EntitySet held = TransactionUtil.getRunTimeForm(getReference(), nview).getEntitySet();
		EntitySet updated = new EntitySet();
		for(Long pk : pks) {
			Entity entity = held.getEntity(pk);
			if(entity != null) {
				// Only records already held are updated. Each gets its own copy of a list value,
				// so held records never share one list.
				entity.addOrUpdateColumn(column, value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
			}
			Entity change = new Entity(pk);
			change.addOrUpdateColumn(column, value);
			updated.addEntity(change);
		}
		getReference().getResultant().addRecordInfo("update", nview, updated);
	}

	/**
	 * delete from Form[criteria]: removes the matching records with their relation values and
	 * sub-form rows.
	 */
	public void deleteRecords(CommonTree deleteTree, List<Query> writes) {
		// The records are fetched with their fields, because their sub-form and relation values
		// are needed below.
		ValueObject records = fetchRecords(deleteTree);
		NView nview = records.getReferenceForm();
		List<Long> pks = records.getPKs();
		if(pks.isEmpty()) {
			return;
		}
		List<Entity> entities = TransactionUtil.getEntities(getReference(), records);
		for(NViewComponent comp : nview.getNViewComponents().values()) {
			// Sub-form rows are removed from the sub-form's own table by the row IDs the records
			// hold.
			if(comp.isSubForm() && comp.getRefNView() != null) {
				List<Long> rowIDs = new ArrayList<Long>();
				for(Entity entity : entities) {
					rowIDs.addAll(TransactionUtil.getRecordIDs(entity.getValue(comp.getRelTableName())));
				}
				if(!rowIDs.isEmpty()) {
					DeleteQuery rowsQuery = new DeleteQuery(new Table(comp.getRefNView().getTableName()));
					rowsQuery.setCriteria(TransactionUtil.getInCriteria(comp.getRefNView().getPk(), rowIDs));
					write(rowsQuery, writes, deleteTree.getLine());
				}
			}
			if(comp.getRelTableName() != null) {
				DeleteQuery relQuery = new DeleteQuery(new Table(comp.getRelTableName()));
				// Relation rows of every relation-table field are removed by record ID. Both kinds
				// of child rows are queued before the main delete.
				relQuery.setCriteria(TransactionUtil.getInCriteria(SQLQueryConstructor.REL_RECORD_COLUMN, pks));
				write(relQuery, writes, deleteTree.getLine());
			}
		}
		DeleteQuery deleteQuery = new DeleteQuery(new Table(nview.getTableName()));
		deleteQuery.setCriteria(TransactionUtil.getInCriteria(nview.getPk(), pks));
		write(deleteQuery, writes, deleteTree.getLine());
		EntitySet held = TransactionUtil.getRunTimeForm(getReference(), nview).getEntitySet();
		EntitySet deleted = new EntitySet();
		for(Entity entity : entities) {
			// The deleted records are also dropped from the records held for the form, and
			// reported with their old values.
			held.removeEntity(entity.getPK());
			deleted.addEntity(entity);
		}
		getReference().getResultant().addRecordInfo("delete", nview, deleted);
	}

	// ---- record collections ----------------------------------------------------------------------

	/**
	 * A list task on a record value, working on its list of records: add, insert, addAll,
	 * insertAll (records or IDs), remove and delete (by index), removeElement (a record or ID),
	 * removeAll, deleteAll, clear, sort (by ID, descending when given false). Returns the records
	 * removed by index, else null.
	 */
	public Object listTask(String functionName, ValueObject records, Object argument, int line) {
		List<Long> pks = records.getPKs();
		// A record value without an ID list gets a new list stored back in it, so every task
		// changes the record value in place.
		if(pks == null) {
			pks = new ArrayList<Long>();
			records.setPKs(pks);
		}
		switch(functionName.toLowerCase()) {
			case "add":
			case "insert":
			case "addall":
			case "insertall":
				// Adding appends the argument's IDs and keeps duplicates.
				pks.addAll(TransactionUtil.getRecordIDs(argument));
				return null;
			case "remove":
			case "delete":
				if(argument instanceof Number) {
					// A number argument is an index. For example, IDs [5, 6, 7] with index 1 leave
					// [5, 7] and return a record value holding [6].
					int index = ((Number) argument).intValue();
					if(index < 0 || index >= pks.size()) {
						evalExpr.fileError(102, "indexOutOfBoundsExcep", "indexOutOfCause", new String[] { String.valueOf(index) }, line);
					}
					ValueObject removed = new ValueObject(records.getReferenceForm());
					removed.setPKs(new ArrayList<Long>(Collections.singletonList(pks.remove(index))));
					return removed;
				}
				// Any argument that is not a number removes by record ID, the same as
				// removeElement.
				pks.removeAll(TransactionUtil.getRecordIDs(argument));
				return null;
			case "removeelement":
			case "removeall":
			case "deleteall":
				pks.removeAll(TransactionUtil.getRecordIDs(argument));
				return null;
			case "clear":
				pks.clear();
				return null;
			case "sort":
				// Sorting orders IDs ascending; only the argument false reverses them to
				// descending.
				Collections.sort(pks);
				if(Boolean.FALSE.equals(argument)) {
					Collections.reverse(pks);
				}
				return null;
			default:
				evalExpr.fileError(102, "invalidValueExp", "taskIsNotSupported", new String[] { functionName }, line);
				return null;
		}
	}

	/**
	 * The values a lookup field holds for the record value: its record IDs.
	 */
	public List<Object> getLookupFieldValues(ValueObject valObj) {
		// Only a record value taken from a lookup field that still has its ID list gives values;
		// anything else gives null.
		if(valObj.getNViewComponent() == null || !valObj.getNViewComponent().isLookup() || valObj.getPKs() == null) {
			return null;
		}
		return new TSArrayList(valObj.getPKs());
	}
}
