package com.zoho.deluge.validate.statements;

import com.zoho.deluge.statements.DelugeStatement;
import com.zoho.deluge.statements.PageStatement;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.VariableDataType;

import java.util.HashMap;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONException;
import org.json.JSONObject;

// Validates the expressions of a page's text (HTML_EXPR and PAGE_EXPR nodes).
public class PageExprValidator extends StatementValidatorImpl {

	public PageExprValidator(DelugeReferencer referencer, CommonTree statementTree) {
		super(referencer, statementTree);
	}

	/**
	 * The page text with its scriptlets, as one expression per child.
	 */
	@Override
	public VariableDataType validate(CommonTree statementTree) throws Exception {
		if (statementTree != null && statementTree.getType() == ApplicationParser.PAGE_BLOCK) {
			statementTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.HTML_EXPR);
		}
		for (int exprInd = 0; statementTree != null && exprInd < statementTree.getChildCount(); exprInd++) {
			getExpressionValidator().validateExpression((CommonTree) statementTree.getChild(exprInd));
		}
		return null;
	}

	/**
	 * Each child of the page text is analyzed as an expression; the statement adds their values to
	 * the page.
	 */
	@Override
	public DelugeStatement analyze(CommonTree statementTree) {
		if (statementTree.getType() == ApplicationParser.PAGE_BLOCK) {
			statementTree = (CommonTree) statementTree.getFirstChildWithType(ApplicationParser.HTML_EXPR);
		}
		for (int exprInd = 0; exprInd < statementTree.getChildCount(); exprInd++) {
			analyzeExpression((CommonTree) statementTree.getChild(exprInd));
		}
		return new PageStatement(statementTree);
	}

	@Override
	public String getSyntax(CommonTree statementTree, String tabSpace) {
		HashMap<String, Object> statementDet = getStatementDetContainer(tabSpace);
		statementDet.put("<VALUE>", getPageText(statementTree));
		return getTemplate().getSyntaxDef(getTemplate().getTextLineSyntax(), statementDet);
	}

	@Override
	public JSONObject getJSON(CommonTree statementTree, String tabSpace) throws JSONException {
		JSONObject statementDet = getStatementJSONContainer(tabSpace, statementTree.getLine());
		statementDet.put("taskName", "PageText");
		statementDet.put("value", getPageText(statementTree));
		return statementDet;
	}

	/**
	 * Page text as written: its text parts as they are, its scriptlets through the template, the
	 * parts joined without an operator.
	 */
	private String getPageText(CommonTree pageTree) {
		if (pageTree.getType() == ApplicationParser.PAGE_BLOCK) {
			pageTree = (CommonTree) pageTree.getFirstChildWithType(ApplicationParser.HTML_EXPR);
		}
		if (pageTree.getType() == ApplicationParser.HTML_EXPR) {
			String pageText = "";
			for (int partInd = 0; partInd < pageTree.getChildCount(); partInd++) {
				pageText += getPageText((CommonTree) pageTree.getChild(partInd));
			}
			return pageText;
		}
		if (pageTree.getType() == ApplicationParser.PLUS && pageTree.getChildCount() == 2) {
			return getPageText((CommonTree) pageTree.getChild(0)) + getPageText((CommonTree) pageTree.getChild(1));
		}
		if (pageTree.getType() == ApplicationParser.STRING || pageTree.getType() == ApplicationParser.DATE) {
			return pageTree.getText();
		}
		return getExpressionGenerator().getExpressionString(pageTree);
	}
}
