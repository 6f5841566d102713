package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.VariableDataType;
import com.zoho.workengine.parser.util.OperatorConstants;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates an update of a field of a fetched record: rec.field = value (an ASSIGNMENT node).
public class UpdateStatementValidator extends StatementValidatorImpl {

	public UpdateStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * rec.field = value: the field must exist in the record's form (or along the lookup path), a
	 * system field cannot be written, and the field must be able to hold the value's type.
	 * Returns the value's type; nothing is registered.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		CommonTree variableDefTree = (CommonTree) statementTree.getChild(0);
		CommonTree targetTree = (CommonTree) variableDefTree.getChild(0);
		CommonTree baseTree = (CommonTree) targetTree.getChild(0);
		// Flat paths hold the field names as children of the base; a nested one as its descendants
		CommonTree fieldTree = (CommonTree) baseTree.getChild(baseTree.getChildCount() - 1);
		while (fieldTree.getChildCount() > 0) {
			fieldTree = (CommonTree) fieldTree.getChild(fieldTree.getChildCount() - 1);
		}
		String fieldName = fieldTree.getText();
		if (OperatorConstants.isSystemField(fieldName)) {
			throw new PopulateException("systemFieldsNoUpd", fieldName, statementTree.getLine());
		}
		getExpressionValidator().validateExpression(targetTree);
		VariableDataType varType = getExpressionValidator().validateExpression((CommonTree) variableDefTree.getChild(1));
		NView recordView = baseTree.getChildCount() == 1 ? getWFSymTable().getRefNView(baseTree.getText()) : null;
		if (recordView != null && recordView.hasNViewComp(fieldName) && !getExternal().validateAssignedType(recordView.getNViewCompDetail(fieldName), varType)) {
			throw new PopulateException("typecannotbeassigned", new String[] { varType.toString(), fieldName }, statementTree.getLine());
		}
		return varType;
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		// The analyzer makes it an update of records, or in a client action a client assignment.
		return getExpressionAnalyzer().analyzeStatement(statementTree, getIsLooping());
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		CommonTree variableDefTree = (CommonTree) statementTree.getChild(0);
		statementDet.put("<VARIABLE>", getExpressionGenerator().getExpressionString((CommonTree) variableDefTree.getChild(0)));
		statementDet.put("<VALUE>", getExpressionGenerator().getExpressionString((CommonTree) variableDefTree.getChild(1), tabSpace));
		return getTemplate().getSyntaxDef(getTemplate().getSetVariableSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "UpdateRecord");
		CommonTree variableDefTree = (CommonTree) statementTree.getChild(0);
		statementDet.put("variableName", getExpressionGenerator().getExpressionString((CommonTree) variableDefTree.getChild(0)));
		getExpressionGeneratorAsJSON().updateExpressionDetails((CommonTree) variableDefTree.getChild(1), statementDet);
		return statementDet;
	}
}
