package com.zoho.deluge.validate.statements;

import com.zoho.deluge.analyzer.ExpressionAnalyzer;
import com.zoho.deluge.generator.ExpressionGenerator;
import com.zoho.deluge.generator.ExpressionGeneratorAsJSON;
import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.syntax.DelugeSyntaxes;
import com.zoho.deluge.validate.ExpressionValidator;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.external.ClientInterface;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.SymbolTable;
import com.zoho.workengine.parser.symbolTable.VariableDataType;
import com.zoho.workengine.parser.symbolTable.WorkFlowSymbolTable;

import java.util.HashMap;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the statement validators, and the validator of any statement type without its own. It
 * reaches the shared validator, analyzer, generators and symbol tables through the referencer.
 */
public class StatementValidatorImpl implements StatementValidator {

	protected static Logger logger = Logger.getLogger(StatementValidatorImpl.class.getName());

	private DelugeReferencer referencer = null;
	private CommonTree statementTree = null;
	private StatementValidator parentStatement = null;
	private String variableName = null;
	private boolean isLooping = false;

	public StatementValidatorImpl(DelugeReferencer referencer, CommonTree statementTree) {
		this.referencer = referencer;
		this.statementTree = statementTree;
	}

	// A statement without its own validator is validated as an expression
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		return getExpressionValidator().validateExpression(statementTree);
	}

	/**
	 * A statement type without its own analyzer runs nothing.
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		return null;
	}

	// A statement without its own validator is written as an expression statement
	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		statementDet.put("<VALUE>", getExpressionGenerator().getExpressionString(statementTree, tabSpace));
		return getTemplate().getSyntaxDef(getTemplate().getExpressionStatementSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		getExpressionGeneratorAsJSON().updateExpressionDetails(statementTree, statementDet);
		return statementDet;
	}

	// The statement's own token type, unless a validator names another
	@Override
	public int getType() {
		return statementTree.getType();
	}

	@Override
	public StatementValidator getParentStatement() {
		return parentStatement;
	}

	public void setParentStatement(StatementValidator parentStatement) {
		this.parentStatement = parentStatement;
	}

	@Override
	public boolean isLoopingStatement() {
		return false;
	}

	public DelugeReferencer getReferencer() {
		return referencer;
	}

	// The variable this statement assigns, to be registered once it is validated
	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	// Whether the statement is analyzed inside a loop body
	public boolean getIsLooping() {
		return isLooping;
	}

	public void setIsLooping(boolean isLooping) {
		this.isLooping = isLooping;
	}

	public ExpressionValidator getExpressionValidator() {
		return referencer.getExpValidator();
	}

	public ExpressionAnalyzer getExpressionAnalyzer() {
		return referencer.getExpAnalyzer();
	}

	public ExpressionGenerator getExpressionGenerator() {
		return referencer.getExpGenerator();
	}

	public ExpressionGeneratorAsJSON getExpressionGeneratorAsJSON() {
		return referencer.getExpGeneratorAsJSON();
	}

	public ClientInterface getExternal() {
		return referencer.getExternal();
	}

	public SymbolTable getSymbolTable() {
		return referencer.getSymbolTable();
	}

	public WorkFlowSymbolTable getWFSymTable() {
		return referencer.getWfSymTable();
	}

	// The current form's view, or null outside a form
	public NView getFormBean() {
		return referencer.getNView();
	}

	public boolean hasNViewComp(String fieldLinkName) {
		return getFormBean() != null && getFormBean().hasNViewComp(fieldLinkName);
	}

	public int getWorkFlowAction() {
		return getWFSymTable().getWorkFlowType();
	}

	public DelugeSyntaxes getTemplate() {
		return referencer.getTemplate();
	}

	public void analyzeExpression(CommonTree expressionTree) {
		getExpressionAnalyzer().analyzeExpression(expressionTree);
	}

	// The placeholder values every statement template starts from
	public HashMap<String, Object> getStatementDetContainer(String tabSpace) {
		HashMap<String, Object> statementDet = new HashMap<String, Object>();
		statementDet.put("<ADDITIONAL_SPACE>", tabSpace);
		return statementDet;
	}

	// The JSON object every statement's details start from
	public JSONObject getStatementJSONContainer(String tabSpace, int lineNumber) {
		JSONObject statementDet = new JSONObject();
		statementDet.put("lineNumber", lineNumber);
		statementDet.put("tabSpace", tabSpace);
		return statementDet;
	}

	/**
	 * The recipients (a TO node) and the message (a MESSAGE node) of an sms or a push notification are
	 * required, and each is an expression.
	 */
	protected void validateRecipientsAndMessage(CommonTree statementTree) throws Exception {
		CommonTree toTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.TO);
		if (toTree == null) {
			throw new PopulateException("missingToInMail", statementTree.getLine());
		}
		for (int toInd = 0; toInd < toTree.getChildCount(); toInd++) {
			getExpressionValidator().validateExpression((CommonTree) toTree.getChild(toInd));
		}
		CommonTree messageTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.MESSAGE);
		if (messageTree == null || messageTree.getChildCount() == 0) {
			throw new PopulateException("missingMsgInMail", statementTree.getLine());
		}
		getExpressionValidator().validateExpression((CommonTree) messageTree.getChild(0));
	}

	// A client task or an info statement, given alone or under the CLIENT_TASK node that holds it
	protected CommonTree getClientTaskTree(CommonTree statementTree) {
		return statementTree.getType() == ApplicationParser.CLIENT_TASK ? (CommonTree) statementTree.getChild(0) : statementTree;
	}

	// The recipients of an sms or a push notification (a TO node), written back separated by commas
	protected String getRecipients(CommonTree toTree) {
		String recipients = "";
		for (int toInd = 0; toInd < toTree.getChildCount(); toInd++) {
			recipients += (toInd > 0 ? "," : "") + getExpressionGenerator().getExpressionString((CommonTree) toTree.getChild(toInd));
		}
		return recipients;
	}
}
