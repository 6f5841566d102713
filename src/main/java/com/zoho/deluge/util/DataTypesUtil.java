package com.zoho.deluge.util;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.SymbolTable;

import java.text.ParseException;

/**
 * Casts values with the date format and datatypes of a running script.
 */
public class DataTypesUtil {

	/**
	 * Casts with the app's date format, keeping the brackets of lists.
	 */
	public static Object typeCast(Object value, DataTypes.DelugeType delugeType, ExecutionReferencer referencer) throws ParseException {
		SymbolTable symbolTable = referencer.getSymbolTable();
		String dateFormat = symbolTable != null ? symbolTable.getDateFormat() : null;
		return DataTypes.typeCast(value, delugeType, dateFormat, null, null, true, referencer.getDatatypeFactory());
	}

	/**
	 * Casts a value to the type of a form field.
	 */
	public static Object typecastBasedOnNViewComp(NViewComponent component, Object value, ExecutionReferencer referencer) {
		// A lookup, sub-form or group field keeps the records it is given.
		if(component.isLookup() || component.isSubForm() || component.isGroupComponent()) {
			return value;
		}
		DataTypes.DelugeType delugeType = component.isMultiSelectComponent() ? DataTypes.DelugeType.LIST : DataTypes.DelugeType.fromStringType(component.getDataType());
		return referencer.getExprEvaluator().typeCast(value, delugeType);
	}
}
