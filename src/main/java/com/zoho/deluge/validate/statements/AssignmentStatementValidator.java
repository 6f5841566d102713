/*
 * Validates and renders a Deluge assignment statement whose tree has the target on the first child
 * of its first child and the value expression on the second. validate resolves the target name,
 * including field references inside subforms, groups and custom fields, then applies the
 * workflow-dependent update restrictions. After that it types the expression and checks that the
 * target field can hold that type. validate can rewrite the tree for input.field targets, which
 * getJSON later relies on. getSyntax rebuilds source text with form fields replaced by component
 * ids, and analyze hands the whole statement to the expression analyzer.
 */
package com.zoho.deluge.validate.statements;

import com.zoho.deluge.function.DelugeFunctionUtil;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.util.RestrictionUtil;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.VariableDataType;
import com.zoho.workengine.parser.util.OperatorConstants;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentStatementValidator extends StatementValidatorImpl{
	
	public AssignmentStatementValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		
		CommonTree variableDefTree = (CommonTree) statementTree.getChild(0);
		
		String variableName = null;
		NViewComponent baseComp = null;
		// Field reference such as input.field, input.subform.field or input.group.field
		if(variableDefTree.getChild(0).getType() == ApplicationParser.FETCH_ENDLESS_VALUE){
			CommonTree fieldTree = (CommonTree) variableDefTree.getChild(0).getChild(0);
			
			// For a plain input.field reference the INPUT node is unwrapped and the field node is
			// written back in place of the fetch node, so everything that reads the tree
			// afterwards sees the bare field name.
			if(fieldTree.getType()==ApplicationParser.INPUT && fieldTree.getChildCount()==1) {
				
				fieldTree = (CommonTree) fieldTree.getChild(0);
				statementTree.getChild(0).setChild(0, fieldTree);
			}
			else if(fieldTree.getType()==ApplicationParser.INPUT && fieldTree.getChildCount()==2 && getFormBean()!=null) {
				if(getFormBean().getNViewCompDetail(fieldTree.getChild(0).getText()).isCustomField())
				{
					NViewComponent customComp=getFormBean().getNViewCompDetail(fieldTree.getChild(0).getText());
					if(! DelugeFunctionUtil.hasSubComponent(customComp,fieldTree.getChild(1).getText()))
						{
						throw new PopulateException("notacustomfetchfield",new String[]{fieldTree.getChild(1).getText(),fieldTree.getChild(0).getText()}, statementTree.getLine());	
						}
					if (!DelugeFunctionUtil.isUpdateComponent(customComp, fieldTree.getChild(1).getText())) {

						throw new PopulateException("customfieldunupdatable",
								new String[] { fieldTree.getChild(1).getText()}, statementTree.getLine());

					}
				}
				else if(getFormBean().getNViewCompDetail(fieldTree.getChild(0).getText()).isGroupComponent() ||		getFormBean().getNViewCompDetail(fieldTree.getChild(0).getText()).isSubForm())
				{
					baseComp = getFormBean().getNViewCompDetail(fieldTree.getChild(0).getText());
					// Subform details are loaded into the referenced view before the child lookup,
					// while group views are queried as they are.
					if(baseComp.isSubForm()){
						baseComp.getRefNView().loadNViewCompDetails();
					}
					if(!baseComp.getRefNView().hasNViewComp(fieldTree.getChild(1).getText()))
					{
						String[] excarr={fieldTree.getChild(1).getText(),baseComp.getLinkName()};
						throw new PopulateException("childFieldDoesntExistInParentField",excarr,statementTree.getLine());	
					}
					variableName=fieldTree.getChild(1).getText();
				}
			}
			else if(fieldTree.getType()==ApplicationParser.INPUT && fieldTree.getChildCount()==3 && getFormBean()!=null) {
				
				if(getFormBean().getNViewCompDetail(fieldTree.getChild(0).getText()).isSubForm())
				{
					NViewComponent subFormComp=getFormBean().getNViewCompDetail(fieldTree.getChild(0).getText());
					if(subFormComp.getRefNView().hasNViewComp(fieldTree.getChild(1).getText())){
						if(subFormComp.getRefNView().getNViewCompDetail(fieldTree.getChild(1).getText()).isGroupComponent())
						{
							baseComp=subFormComp.getRefNView().getNViewCompDetail(fieldTree.getChild(1).getText());
							if(!baseComp.getRefNView().hasNViewComp(fieldTree.getChild(2).getText()))
							{
								String[] excarr={fieldTree.getChild(2).getText(),baseComp.getLinkName()};
								throw new PopulateException("childFieldDoesntExistInParentField",excarr,statementTree.getLine());	
							}
							variableName=fieldTree.getChild(2).getText();
						}
					}	
				}
			}
			else if(getFormBean()!=null && getFormBean().getNViewCompDetail(fieldTree.getText()).isGroupComponent())
			{
				baseComp=getFormBean().getNViewCompDetail(fieldTree.getText());
				if(!baseComp.getRefNView().hasNViewComp(fieldTree.getChild(0).getText()))
				{
					String[] excarr={fieldTree.getChild(0).getText(),baseComp.getLinkName()};
					throw new PopulateException("childFieldDoesntExistInParentField",excarr,statementTree.getLine());	
				}
				variableName=fieldTree.getChild(0).getText();
			}
			// The node is read again because the INPUT unwrap above may have replaced the first
			// child.
			variableDefTree=(CommonTree) statementTree.getChild(0);
		}
		// Plain variables, unwrapped input fields and unresolved field references all take the
		// first child's text as the target name.
		if(variableName==null)
		{
			variableName = variableDefTree.getChild(0).getText();
		}
		setVariableName(variableName);
		CommonTree expressionTree = (CommonTree) variableDefTree.getChild(1);
		
		// Throw exception if update is attempted for the current entry in Workflow Delete action 
		if(RestrictionUtil.isDeleteAction(getWorkFlowAction())) {
			if(!getReferencer().getSymbolTable().isMigration() && getReferencer().getNView().hasNViewComp(variableName)){
				throw new PopulateException("updCurrentFieldinDelete", variableDefTree.getLine());
			}
		}
		if (getFormBean() != null && getFormBean().hasNViewComp(variableName)) {
			NViewComponent component = getFormBean().getNViewCompDetail(variableName);
			int workFlowAction = getReferencer().getWfSymTable().getWorkFlowType();
			// Workflow type 25 skips these checks, and they also need updateFieldRestrictions to
			// return true. Auto-number fields, formula fields and component type 36 each raise
			// their own error key.
			if (workFlowAction != 25 && RestrictionUtil.updateFieldRestrictions(variableName, getFormBean())) {

				if (component.isAutoNumberComponent()) {
					throw new PopulateException("autoNumberFieldsNoUpd", variableName, variableDefTree.getLine());
				} else if (component.isScriptComponent()) {
					throw new PopulateException("formulaFieldNoUpd", variableName, variableDefTree.getLine());
				} else if (component.getComponentType() == 36) {
					throw new PopulateException("signatureFieldNoUpd", variableName, variableDefTree.getLine());
				}
			}
			// Notes components cannot be assigned in commit or submit workflows, whatever
			// updateFieldRestrictions returns.
			if ((RestrictionUtil.isCommitAction(workFlowAction) || RestrictionUtil.isSubmitAction(workFlowAction)) && component.isNotesComponent()) {
				throw new PopulateException("updatePlain", variableName, variableDefTree.getLine());
			}
		}
		// Check if variable name is System Variables. If so, throw exception
		if (!RestrictionUtil.isCustomWorkflow(getWorkFlowAction()) && OperatorConstants.isSystemField(variableName) && !"ID".toLowerCase().equals(variableName)){
			throw new PopulateException("systemFieldsNoUpd",variableName, statementTree.getLine());
		}
		// Reserved keywords and OLD (in workflow type 12) are rejected only when the expression is
		// a FETCH_RECORD_FIELD node.
		if (expressionTree.getType() == ApplicationParser.FETCH_RECORD_FIELD) {
			// These name checks run only when the value is a FETCH_RECORD_FIELD node; any other
			// expression skips them.
			if (OperatorConstants.isSystemReservedFetKeyWord(variableName)) {
				throw new PopulateException("reservedKeyword", variableName, statementTree.getLine());
			}
			if (variableName.toUpperCase().equals("OLD") && getWFSymTable().getWorkFlowType()==12){
				throw new PopulateException("oldValNoUpd", statementTree.getLine());
			}
		}
		//Validate expression 
		VariableDataType varType = getExpressionValidator().validateExpression(expressionTree);

		
		// The type check applies to form fields and to children resolved into baseComp; for a
		// child, the lookup uses baseComp's view rather than the form bean, even if the form has a
		// field of the same name.
		if((getFormBean() != null && getFormBean().hasNViewComp(variableName)) || baseComp!=null && baseComp.getRefNView().hasNViewComp(variableName)) {

			NViewComponent nviewComp = (baseComp != null) ? baseComp.getRefNView()
					.getNViewCompDetail(variableName) : getFormBean().getNViewCompDetail(variableName);
			// Validate if the field can store this specific datatype
			if (!getExternal().validateAssignedType(nviewComp, varType)) {

				throw new PopulateException("typecannotbeassigned",
						new String[] { varType.toString(), variableName }, statementTree.getLine());
			}
		}
		return varType;
	}

	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		// The looping flag is passed on so the analyzer knows whether the assignment sits inside a
		// loop.
		return getExpressionAnalyzer().analyzeStatement(statementTree, getIsLooping());
	}

	@Override
	public int getType() {
		return ApplicationParser.ASSIGN;
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace){
		// Get the formated HashMap
		HashMap<String, Object> statementMap = getStatementDetContainer(tabSpace);
		
		// Get variable definition
		CommonTree variableDefTree = (CommonTree) statementTree.getChild(0);
		CommonTree expressionTree = null;
		String fieldLinkName = null;
		expressionTree = (CommonTree) variableDefTree.getChild(1);
		// For a field reference the target node becomes the INPUT node, or the group node when
		// there is no INPUT wrapper. With more than one child, the second part is the link name.
		// With one child naming a group, the link name is the child and the node is reset to the
		// fetch node, so its first child gives the group name.
		if (variableDefTree.getChild(0).getType() == ApplicationParser.FETCH_ENDLESS_VALUE) {
			variableDefTree = (CommonTree) variableDefTree.getChild(0).getChild(0);
			if(variableDefTree.getChildCount()>1)
			fieldLinkName = variableDefTree.getChild(1).getText();
			else if(variableDefTree.getChildCount()==1)
				if(getFormBean().getNViewCompDetail(variableDefTree.getText()).isGroupComponent())
				{
					fieldLinkName=variableDefTree.getChild(0).getText();
					variableDefTree=(CommonTree) statementTree.getChild(0).getChild(0);
				}
		}
		// Get variable name
		String variableName = variableDefTree.getChild(0).getText();
		variableName = variableName.trim();
		
		// If variable is form component then get form component id
		if (hasNViewComp(variableName)) {
			String varName=variableName;	
			variableName = getExpressionGenerator().getFormCompID(variableName);
			if(fieldLinkName!=null)
			{
				NViewComponent nviewComp=getReferencer().getNView().getNViewCompDetail(varName);
				if(nviewComp.isCustomField())
				{
					variableName=variableName+"."+fieldLinkName;
				}
				else{
			  NView subFormNView=nviewComp.getRefNView();
			  // For subform.group.field the group's id is appended first, and the lookup moves
			  // into the group's view for the third part.
			  if(nviewComp.isSubForm()  && subFormNView.getNViewCompDetail(fieldLinkName).isGroupComponent() && variableDefTree.getChildCount()==3)
			  {
				  NViewComponent groupComp=subFormNView.getNViewCompDetail(fieldLinkName);
				  fieldLinkName=getExpressionGenerator().getFormCompID(subFormNView,fieldLinkName);
				  variableName=variableName+"."+fieldLinkName;
				  subFormNView=groupComp.getRefNView();
				  fieldLinkName=variableDefTree.getChild(2).getText();
			  }
			  
			  fieldLinkName=getExpressionGenerator().getFormCompID(subFormNView,fieldLinkName);
			  variableName=variableName+"."+fieldLinkName;
				}
			}
		}
		statementMap.put("<VARIABLE>", variableName);
		String value = getExpressionGenerator().getExpressionString(expressionTree,tabSpace);
		statementMap.put("<VALUE>", value);

		return getTemplate().getSyntaxDef(getTemplate().getSetVariableSyntax(), statementMap);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "Assignment");
		CommonTree variableDefTree = (CommonTree) statementTree.getChild(0);
		CommonTree expressionTree = (CommonTree) variableDefTree.getChild(1);
		// The name is the first child's raw text; for an input.field target this is the field name
		// only after validate has unwrapped the node.
		String variableName = variableDefTree.getChild(0).getText();
		variableName = variableName.trim();
		statementDet.put("variableName", variableName);
		getExpressionGeneratorAsJSON().updateExpressionDetails(expressionTree, statementDet);
		return statementDet;
	}
}
