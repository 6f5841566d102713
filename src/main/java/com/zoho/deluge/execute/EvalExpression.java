package com.zoho.deluge.execute;

import com.adventnet.ds.query.Criteria;
import com.adventnet.workengine.util.CriteriaUtil;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.livedata.ExternalInterface;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.query.SelectQuery;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.SymbolTable;

import java.text.ParseException;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;

/**
 * Evaluates expression trees for one ExecutionReferencer: literals, variables, operators, function
 * calls, field paths and criteria.
 */
public class EvalExpression {

	/**
	 * A string result longer than this is logged.
	 */
	public static final int STRING_LENGTH = 300000;
	/**
	 * When set, a string result longer than this is an error.
	 */
	public static Integer errorStringLength = null;

	/**
	 * The referencer may still be under construction here, so nothing else is read from it.
	 */
	ExecutionReferencer reference = null;

	EvalExpression(ExecutionReferencer reference) {
		this.reference = reference;
	}

	public static EvalExpression getInstance(ExecutionReferencer reference) {
		return new EvalExpression(reference);
	}

	public ExecutionReferencer getReference() {
		return reference;
	}

	public Resultant getResultant() {
		return reference.getResultant();
	}

	public SymbolTable getSymbolTable() {
		return reference.getSymbolTable();
	}

	public Object evaluateExpression(CommonTree expressionTree) {
		throw new UnsupportedOperationException("[run]");
	}

	public Object evaluateExpression(CommonTree expressionTree, DelugeType expectedType) {
		throw new UnsupportedOperationException("[run]");
	}

	/**
	 * Casts with the symbol table's date format and time zone, the host's time zone and list
	 * bracket setting. A failed cast is thrown as an ExecutionException.
	 */
	public Object typeCast(Object val, DelugeType delugeType) {
		SymbolTable symTable = getSymbolTable();
		String dateFormat = symTable != null ? symTable.getDateFormat() : null;
		String timeZone = symTable != null ? symTable.getTimeZone() : null;
		ExternalInterface external = reference.getExternal();
		try {
			return DataTypes.typeCast(val, delugeType, dateFormat, timeZone, external.getTimeZone(), external.isListBracketsNeeded(), reference.getDatatypeFactory());
		} catch (ParseException pex) {
			ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[] { DataTypes.getProperDataTypeName(val.getClass().getSimpleName()), delugeType.getTypeAsString() }, -1);
		}
		return null;
	}

	public Object typeCastAdditionalTypes(Object val, DelugeType delugeType) {
		throw new UnsupportedOperationException("[run]");
	}

	public void fileError(int errorCode, String cause, String message, int line) {
		getResultant().fileError(errorCode, cause, message, line);
	}

	public void fileError(int errorCode, String cause, String message, String[] messageArgs, int line) {
		getResultant().fileError(errorCode, cause, message, messageArgs, line);
	}

	public void fileError(ExecutionException ex) {
		getResultant().fileError(ex);
	}

	public Criteria getCriteria(NView nview, CommonTree criteriaTree, SelectQuery query) {
		throw new UnsupportedOperationException("[records]");
	}

	public Criteria getCriteria(NView nview, CommonTree criteriaTree, CriteriaUtil.CriteriaContext context) {
		throw new UnsupportedOperationException("[records]");
	}

	public Object entityToHashMap(ValueObject valObj) {
		throw new UnsupportedOperationException("[records]");
	}

	public Object valObjectListTasks(String functionName, ValueObject valObj, Object arg, CommonTree functionTree) {
		throw new UnsupportedOperationException("[records]");
	}

	public List<Object> getLookupFieldValues(ValueObject valObj) {
		throw new UnsupportedOperationException("[records]");
	}
}
