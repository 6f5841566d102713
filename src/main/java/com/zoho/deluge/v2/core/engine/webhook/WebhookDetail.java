/*
 * Contract for one webhook task handler: validate the task's parse tree and argument types, report
 * its literal details, and run it. WebhookEngine keeps handlers keyed by parser token type and
 * forwards its calls to them.
 */
package com.zoho.deluge.v2.core.engine.webhook;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;

import java.util.List;
import java.util.Map;

import org.antlr.runtime.tree.CommonTree;

public interface WebhookDetail {

	String[] validateWebhookAndGetReturnTypes(Map<Integer, List<String>> args, ConnectionInterface connectionInterface,
			DatatypeFactory datatypeFactory, CommonTree node) throws Exception;

	/**
	 * In InvokeIntegTaskDetail, key is taken as the body type and val as the body.
	 */
	Object execute(String urlString, String method, Object headerObj, Object paramObj, String key, Object val,
				String responseType, String connectionLinkName, ExecutionReferencer referencer) throws Exception;

	Map<String, String> getWebhookTaskDetails(CommonTree taskTree);

	
}
