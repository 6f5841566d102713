package com.zoho.deluge.analyzer;

import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.execute.RecordEvaluator;
import com.zoho.deluge.execute.TransactionLayer;
import com.zoho.deluge.query.SelectQuery;
import com.zoho.deluge.statements.AssignmentStatement;
import com.zoho.deluge.statements.ClientAssignmentStatement;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.InsertRecordStatement;
import com.zoho.deluge.statements.InvokeIntegrationTask;
import com.zoho.deluge.statements.InvokeUrlTask;
import com.zoho.deluge.statements.ListIndexIterator;
import com.zoho.deluge.statements.UpdateRecordStatement;
import com.zoho.deluge.util.TransactionUtil;
import com.zoho.deluge.validate.statements.DelugeReferencer;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;

import org.antlr.runtime.tree.CommonTree;

/**
 * Turns analyzed statement and expression trees into executable statements and record queries.
 */
public class ExpressionAnalyzer {

	private DelugeReferencer referencer = null;

	public ExpressionAnalyzer(DelugeReferencer referencer) {
		this.referencer = referencer;
	}

	/**
	 * An assignment (ASSIGNMENT): an insert, invokeurl or invoke integration assigned to a variable runs
	 * as that task; a field path target updates records; in a client action a field of the form is
	 * set on the client (a client action's script names its fields by id, COMPONENT_ID); in another form
	 * action an editable field of the form is no variable (validation keeps it out of the variables
	 * and leaves input.F as F) but the field of the record the script runs on; any other target is a
	 * variable.
	 */
	public DelugeStatement analyzeStatement(CommonTree statementTree, boolean isLooping) {
		CommonTree varDefTree = (CommonTree) statementTree.getChild(0);
		CommonTree targetTree = (CommonTree) varDefTree.getChild(0);
		CommonTree valueTree = (CommonTree) varDefTree.getChild(1);
		String variableName = targetTree.getText();
		boolean isClientAction = referencer.getSystemProp() != null && referencer.getSystemProp().isClientBasedAction() && referencer.getNView() != null;
		NView nview = referencer.getNView();
		NViewComponent formField = nview == null ? null : targetTree.getType() == ApplicationParser.COMPONENT_ID ? nview.getNViewCompDetail(Long.valueOf(variableName)) : nview.getNViewCompDetail(variableName);
		analyzeExpression(valueTree);
		if (valueTree.getType() == ApplicationParser.INSERT) {
			return analyzeInsertStatement(variableName, valueTree);
		} else if (valueTree.getType() == ApplicationParser.INVOKEURL) {
			return new InvokeUrlTask(variableName, valueTree);
		} else if (valueTree.getType() == ApplicationParser.INVOKE_INTEGRATION) {
			return new InvokeIntegrationTask(variableName, valueTree);
		} else if (targetTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE || targetTree.getType() == ApplicationParser.FETCHFIELD) {
			CommonTree baseTree = (CommonTree) targetTree.getChild(0);
			if (isClientAction && baseTree.getType() != ApplicationParser.INPUT) {
				// the statement finds the sub-form or group field by its link name
				NViewComponent baseField = baseTree.getType() == ApplicationParser.COMPONENT_ID ? nview.getNViewCompDetail(Long.valueOf(baseTree.getText())) : null;
				return new ClientAssignmentStatement(varDefTree, baseTree.getChild(0).getText(), baseField != null ? baseField.getLinkName() : baseTree.getText());
			}
			return new UpdateRecordStatement(statementTree);
		} else if (isClientAction && formField != null) {
			return new ClientAssignmentStatement(varDefTree, variableName);
		} else if (formField != null && formField.isEditableComponent()) {
			return new UpdateRecordStatement(statementTree);
		}
		return new AssignmentStatement(varDefTree, variableName);
	}

	/**
	 * Checks the criteria of each fetch in the expression against the fields of its form.
	 */
	public void analyzeExpression(CommonTree expressionTree) {
		if (expressionTree.getType() == ApplicationParser.FETCH || expressionTree.getType() == ApplicationParser.FETCH_RECORD_FIELD) {
			CommonTree doExprTree = (CommonTree) expressionTree.getChild(0);
			CommonTree formTree = (CommonTree) doExprTree.getChild(0);
			CommonTree criteriaTree = (CommonTree) doExprTree.getFirstChildWithType(ApplicationParser.CRITERIA);
			NView nview = referencer.getSymbolTable() != null && formTree.getType() != ApplicationParser.COMPONENT_ID && formTree.getChildCount() == 0 ? referencer.getSymbolTable().getNView(formTree.getText()) : null;
			if (nview != null && criteriaTree != null) {
				analyzeCriteria(criteriaTree, nview);
			}
		}
		for (int ind = 0; ind < expressionTree.getChildCount(); ind++) {
			analyzeExpression((CommonTree) expressionTree.getChild(ind));
		}
	}

	/**
	 * for each index (FOR_EACH_INDEX): ^(FOR_EACH_INDEX ^(ITER variable expression) body).
	 */
	public DelugeStatement analyzeListIndexIterator(CommonTree statementTree) {
		CommonTree iterTree = (CommonTree) statementTree.getChild(0);
		analyzeExpression((CommonTree) iterTree.getChild(1));
		ListIndexIterator iterator = new ListIndexIterator(statementTree, iterTree.getChild(0).getText());
		iterator.setTransactionLayer(analyzeBlock((CommonTree) statementTree.getChild(1), iterator, true));
		return iterator;
	}

	/**
	 * The statements of a block (a STATEMENTS node) as the layer its block statement runs.
	 */
	public TransactionLayer analyzeBlock(CommonTree blockTree, DelugeStatement blockStatement, boolean isLooping) {
		WorkflowAnalyzer wfAnalyzer = referencer.getWfAnalyzer();
		return wfAnalyzer.createTransactionLayer(wfAnalyzer.analyzeTree(blockTree, blockStatement, null, isLooping));
	}

	/**
	 * An insert (INSERT), as a statement or assigned to the variable (an ASSIGNMENT node whose value is the
	 * insert is accepted too).
	 */
	public DelugeStatement analyzeInsertStatement(String variableName, CommonTree statementTree) {
		if(statementTree.getType() == ApplicationParser.ASSIGNMENT) {
			CommonTree varDefTree = (CommonTree) statementTree.getChild(0);
			variableName = varDefTree.getChild(0).getText();
			statementTree = (CommonTree) varDefTree.getChild(1);
		}
		return new InsertRecordStatement(statementTree, variableName);
	}

	/**
	 * Checks that every field the criteria compares (the left side of each comparison, and the field
	 * of a field method or date range) is a field of the form.
	 */
	public void analyzeCriteria(CommonTree criteriaTree, NView nview) {
		int type = criteriaTree.getType();
		if(type == ApplicationParser.CRITERIA || type == ApplicationParser.CRITERIA_ROOT || type == ApplicationParser.AND || type == ApplicationParser.OR || type == ApplicationParser.NOT) {
			for(int ind = 0; ind < criteriaTree.getChildCount(); ind++) {
				analyzeCriteria((CommonTree) criteriaTree.getChild(ind), nview);
			}
			return;
		}
		CommonTree fieldTree = null;
		if(type == ApplicationParser.FUNCTION) {
			fieldTree = (CommonTree) criteriaTree.getChild(0).getChild(0);
		}
		else if(type == ApplicationParser.DATE_CRITERIA) {
			CommonTree dateField = (CommonTree) ((CommonTree) criteriaTree.getFirstChildWithType(ApplicationParser.ARGUMENTS)).getFirstChildWithType(ApplicationParser.DATE_FIELD);
			fieldTree = dateField != null && dateField.getChildCount() > 0 ? (CommonTree) dateField.getChild(0) : null;
		}
		else if(criteriaTree.getChildCount() == 2) {
			fieldTree = (CommonTree) criteriaTree.getChild(0);
		}
		if(fieldTree != null && (fieldTree.getType() == ApplicationParser.FETCH_ENDLESS_VALUE || fieldTree.getType() == ApplicationParser.FETCHFIELD || fieldTree.getType() == ApplicationParser.APPNAME)) {
			fieldTree = (CommonTree) fieldTree.getChild(0);
		}
		if(fieldTree != null && RecordEvaluator.getField(nview, fieldTree.getText()) == null) {
			ErrorConstants.fileError(100, "invalidCriteriaCause", "varNotInFrm", new String[] { fieldTree.getText(), nview.getFormLinkName() }, fieldTree.getLine());
		}
	}

	/**
	 * Reads every field of the records a fetch (FETCH) finds, when its form is a form of the
	 * application (by name or ID); else null.
	 */
	public SelectQuery formQueryForFetch(CommonTree fetchTree) {
		CommonTree formTree = (CommonTree) fetchTree.getChild(0).getChild(0);
		if(referencer.getSymbolTable() == null || formTree.getChildCount() > 0) {
			return null;
		}
		NView nview = formTree.getType() == ApplicationParser.COMPONENT_ID ? referencer.getSymbolTable().getNView(Long.valueOf(formTree.getText())) : referencer.getSymbolTable().getNView(formTree.getText());
		return nview != null ? TransactionUtil.getRecordQuery(nview) : null;
	}

	/**
	 * Reads the records a form-typed parameter holds (its value's record IDs), every field.
	 */
	public SelectQuery formQueryForFunctionParam(Long formID, String argName, Object currentValue) {
		NView nview = referencer.getSymbolTable().getNView(formID);
		SelectQuery query = TransactionUtil.getRecordQuery(nview);
		query.setCriteria(TransactionUtil.getInCriteria(nview.getPk(), TransactionUtil.getRecordIDs(currentValue)));
		return query;
	}
}
