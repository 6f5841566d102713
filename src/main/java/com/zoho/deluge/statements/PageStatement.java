package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;
import com.zoho.workengine.parser.grammar.ApplicationParser;

import org.antlr.runtime.tree.CommonTree;

/**
 * A run of page text (an HTML_EXPR or PAGE_EXPR node), added to the page it renders. Each child is
 * the run's text and scriptlets joined by "+" nodes; the text parts are page text as written, not
 * quoted script literals, so they are added as they are and only the scriptlets are evaluated.
 */
public class PageStatement extends StatementImpl {

	public PageStatement(CommonTree statementTree) {
		super(statementTree);
	}

	@Override
	public void execute() {
		for (int exprInd = 0; exprInd < statementTree.getChildCount(); exprInd++) {
			addToPage((CommonTree) statementTree.getChild(exprInd));
		}
		super.execute();
	}

	private void addToPage(CommonTree pageTree) {
		if (pageTree.getType() == ApplicationParser.PLUS) {
			for (int partInd = 0; partInd < pageTree.getChildCount(); partInd++) {
				addToPage((CommonTree) pageTree.getChild(partInd));
			}
		} else if (pageTree.getType() == ApplicationParser.STRING || pageTree.getType() == ApplicationParser.DATE) {
			getResultant().addToPageBuffer(pageTree.getText());
		} else {
			// A null adds nothing, as it does when joined to text.
			Object value = evalExpression(pageTree, DataTypes.DelugeType.STRING);
			getResultant().addToPageBuffer(value != null ? value : "");
		}
	}
}
