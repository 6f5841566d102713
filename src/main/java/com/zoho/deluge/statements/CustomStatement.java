package com.zoho.deluge.statements;

import com.zoho.deluge.collectionobject.TSHashMap;

import java.util.Map;

import org.antlr.runtime.tree.CommonTree;

/**
 * A statement the host runs: it is handed to ExternalInterface.executeCustomStatement. Its tree is
 * the name (child 0) followed by its parameters, each a name and an expression (KEY_VALUE nodes).
 */
public class CustomStatement extends StatementImpl {

	public CustomStatement(CommonTree statementTree) {
		super(statementTree);
	}

	@Override
	public void execute() {
		getExternal().executeCustomStatement(this);
		super.execute();
	}

	public String getName() {
		return statementTree.getChild(0).getText();
	}

	/**
	 * The parameters, by name, with their expressions evaluated.
	 */
	public Map<String, Object> getParams() {
		Map<String, Object> params = new TSHashMap();
		for (int ind = 1; ind < statementTree.getChildCount(); ind++) {
			CommonTree param = (CommonTree) statementTree.getChild(ind);
			params.put(param.getChild(0).getText(), evalExpression((CommonTree) param.getChild(1)));
		}
		return params;
	}
}
