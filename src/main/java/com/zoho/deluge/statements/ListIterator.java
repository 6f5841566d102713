/*
 * Prepares a for-each loop. It evaluates the collection expression, the second child of the
 * statement's first child, and hands LoopingStatement an iterator suited to the value's type.
 * super.execute then runs the loop. Lists, iterators and maps are iterated directly. A ValueObject
 * is iterated over its primary keys in entity mode, and a string is first cast to a list. A null
 * value sets no collection, and any other type files a data-type mismatch.
 */
package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.livedata.Entity;
import com.zoho.deluge.livedata.ValueObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.tree.CommonTree;

public class ListIterator extends LoopingStatement{
	public ListIterator(CommonTree commonTree, String variableName){
		super(commonTree, variableName);
	}

	@Override
	public void execute() {
		CommonTree expressionTree = (CommonTree)(statementTree.getChild(0).getChild(1));
		Object val = evalExpression(expressionTree);
		if(val != null)
		{
			if(val instanceof List) {
				// Only the first element is checked. An Entity there marks the loop variable as
				// the current subform entity.
				if(!((List) val).isEmpty() && (((List) val).get(0) instanceof Entity)) {
					getReference().getWfResult().getValueObject(getVariableName()).setIsSubFormCurrentEntity(true);
				}
				// The list is passed as a bare iterator, so LoopingStatement keeps no list
				// reference for index tracking or write-back.
				this.setCollection(((List) val).iterator());
			} else if(val instanceof Iterator) {
				this.setCollection((Iterator) val);
			} else if(val instanceof Map) {
				this.setCollection((Map) val);
			} else if(val instanceof ValueObject) {
				try{
					ValueObject valObj=(ValueObject) val;
					// Passing true makes getNextElement wrap each primary key in a single-record
					// ValueObject.
					this.setCollection(valObj.getPKs().iterator(),valObj,true);	
				}
				catch(ExecutionException ex) {

					ExecutionException fetchEx = ExecutionException.getInstance(111,
							"fetchExcep", "forEachFetchRec", statementTree.getLine());
					fetchEx.setRootExcep(ex);
					// Both catches file the same fetch error, but only this one keeps the original
					// exception as its root cause.
					fileError(fetchEx);

				} catch (Exception e) {

					ExecutionException fetchEx = ExecutionException.getInstance(111, "fetchExcep",
							"forEachFetchRec", statementTree.getLine());
					fileError(fetchEx);
				}
			} else if (val instanceof String) {
				try {
					// If the string cannot be cast to a list, a List-versus-String mismatch is
					// filed against the expression's line.
					List values = (List) DataTypes.typeCast(val, DataTypes.DelugeType.LIST, null, null, null, true, null);
					this.setCollection(values.iterator());
				} catch(Exception ex) {
					ExecutionException excep = ExecutionException.getInstance(100, "mismatchDataTypeExp", "dataTypeMismatch", new String[] { List.class.getSimpleName(), val.getClass().getSimpleName().toString() }, expressionTree.getLine());
					fileError(excep);
				}
			} else {
				ExecutionException ex = ExecutionException.getInstance(100, "mismatchDataTypeExp", "dataTypeMismatch", new String[] { List.class.getSimpleName(), val.getClass().getSimpleName().toString() }, expressionTree.getLine());
				fileError(ex);
			}
		}
		super.execute();
	}
}
