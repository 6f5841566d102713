/*
 * Runs an invoke-integration statement. It first counts the call against the webhook limit. It
 * then reads the URL, method, parameters, body type, body, headers, response format and connection
 * from the children of the statement's first child tree, passes them to the reference's webhook
 * engine, and stores the response under the task's variable name. Evaluation or engine errors are
 * logged and filed as code-102 errors carrying the statement's line. The getters are protected and
 * each reads one child subtree.
 */
package com.zoho.deluge.statements;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.error.ErrorUtil;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.limitation.LimitationConstants;
import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;
import com.zoho.deluge.v2.core.engine.webhook.exception.WebhookException;
import com.zoho.deluge.v2.integration.properties.InvokeIntegrationMetaDetails;
import com.zoho.workengine.parser.grammar.ApplicationParser;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;

public class InvokeIntegrationTask extends Task {

	public static final Logger LOGGER = Logger.getLogger(InvokeIntegrationTask.class.getName());

	public InvokeIntegrationTask(CommonTree statementTree) {
		super(statementTree);
	}

	public InvokeIntegrationTask(String variableName, CommonTree statementTree) {
		super(statementTree, variableName);
	}

	@Override
	public void execute() {
		// Counting and the limit check sit outside the try block, so anything they throw is not
		// turned into the code-102 errors below.
		getReference().getResultant().webhookIncremental();
		ErrorUtil.throwLimitError(getReference(), LimitationConstants.TASK_EXEC_LIMIT_WEBHOOK, 1,
				"WebhookCallWarn", statementTree);
		try {
			LOGGER.log(Level.SEVERE, "::: Construction of invoke url task ::: ");
			CommonTree delugeIntegTree = (CommonTree) statementTree.getChild(0);

			String urlString = getUrlString(delugeIntegTree);
			String type = getType(delugeIntegTree);
			Object paramsObject = getParamMap(delugeIntegTree);
			String bodyType = getBodyType(delugeIntegTree);
			Object body = getBody(delugeIntegTree);
			Object headerObject = getHeaderMap(delugeIntegTree);
			String respType = getResponseType(delugeIntegTree);
			String connectionLinkName = getConnectionLinkName(delugeIntegTree);
			WebhookEngine webhookEngine = getReference().getWebhookEngine();
			// The engine takes headers before parameters, which differs from the order the getters
			// are called in. The connection name is null when the statement has no CONNECTION
			// child.
			Object response = webhookEngine.execute(ApplicationParser.INVOKE_INTEGRATION, urlString, type, headerObject, paramsObject, bodyType, body, respType, connectionLinkName, getReference());
			getWFResult().addVariable(variableName, response);
		} catch (ExecutionException | WebhookException ex) {
			LOGGER.log(Level.SEVERE, "[Invokeurl] [Execute] Error while executing Invoke url task ", ex);
			ErrorConstants.fileError(102, "exeExcep", "exeExcep", new String[] { ex.getMessage() }, statementTree.getLine());
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "[Invokeurl] [Execute] Error while executing Invoke url task ", ex);
			ErrorConstants.fileError(102, "internalExcep", "internalExcep", new String[] { ex.getMessage() }, statementTree.getLine());
		}
		// This runs after the normal path, and after either catch block if fileError returns.
		super.execute();
	}


	// Resolves either a named integration service (with an optional path) or a plain URL
	protected String getUrlString(CommonTree delugeIntegTree) {
		CommonTree urlContentTree = (CommonTree) delugeIntegTree.getFirstChildWithType(ApplicationParser.URL_CONTENT);
		CommonTree serviceNameTree = (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE);
		if (serviceNameTree != null){
			String serviceName = ((String) evalExpression((CommonTree) serviceNameTree.getChild(0)));
			// The service name is lower-cased before the lookup, so "MyService" and "myservice"
			// resolve to the same integration.
			String url = InvokeIntegrationMetaDetails.getIntegration(serviceName.toLowerCase()).getIntegrationurl();
			if(urlContentTree.getFirstChildWithType(ApplicationParser.PATH) != null){
				CommonTree pathTree = (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.PATH).getChild(0);
				String path = (String) evalExpression(pathTree, DataTypes.DelugeType.STRING);
				if(path != null){
					// A missing leading slash is added. For example, base "B" with path "users"
					// gives "B/users", and path "/users" also gives "B/users". A null path leaves
					// the base URL unchanged.
					path = path.startsWith("/") ? path : "/"+path;
					url = url + path;
				}
			}
			return url;
		}else{
			// With no SERVICE child, the URL expression is evaluated as a string and returned as
			// is, with no path appended.
			CommonTree urlTree = (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.URL).getChild(0);
			return (String)evalExpression(urlTree, DataTypes.DelugeType.STRING);
		}
	}


	protected String getType(CommonTree delugeIntegTree) {
		// The METHOD token's text, such as GET, is returned as written and is not evaluated as an
		// expression.
		CommonTree typeTree = (CommonTree) delugeIntegTree.getFirstChildWithType(ApplicationParser.METHOD).getChild(0);
		return typeTree.getText();
	}

	protected Object getParamMap(CommonTree delugeIntegTree) {
		// With no PARAMETERS child the result is null. Otherwise it is whatever the expression
		// evaluates to, so it may not be a map.
		CommonTree requestMapTree = delugeIntegTree.getFirstChildWithType(ApplicationParser.PARAMETERS) != null ? (CommonTree) delugeIntegTree.getFirstChildWithType(ApplicationParser.PARAMETERS).getChild(0) : null;

		return requestMapTree != null ? evalExpression(requestMapTree) : null;
	}

	protected Object getHeaderMap(CommonTree delugeIntegTree) {
		CommonTree headerMapTree = delugeIntegTree.getFirstChildWithType(ApplicationParser.HEADERS) != null ? (CommonTree) delugeIntegTree.getFirstChildWithType(ApplicationParser.HEADERS).getChild(0) : null;

		if(headerMapTree != null) {
			return evalExpression(headerMapTree);
		}else{
			// Missing headers give a new empty map, while missing params and body give null.
			return new TSHashMap();
		}
	}


	protected String getBodyType(CommonTree delugeIntegTree) {
		CommonTree bodyTypeTree = delugeIntegTree.getFirstChildWithType(ApplicationParser.BODY_TYPE) != null ? (CommonTree) delugeIntegTree.getFirstChildWithType(ApplicationParser.BODY_TYPE).getChild(0) : null;
		// This returns the body-type token's raw text, or null when the statement omits it.
		return bodyTypeTree != null ? bodyTypeTree.getText() : null;
	}

	protected Object getBody(CommonTree delugeIntegTree) {
		CommonTree bodyTree = delugeIntegTree.getFirstChildWithType(ApplicationParser.BODY) != null ? (CommonTree) delugeIntegTree.getFirstChildWithType(ApplicationParser.BODY).getChild(0) : null;
		return bodyTree != null ? evalExpression(bodyTree) : null;
	}

	protected String getResponseType(CommonTree delugeIntegTree) {
		CommonTree responseFormatTree = delugeIntegTree.getFirstChildWithType(ApplicationParser.RESPONSE_FORMAT) != null ? (CommonTree) delugeIntegTree.getFirstChildWithType(ApplicationParser.RESPONSE_FORMAT).getChild(0) : null;
		// When no response format is written, the string "NONE" is passed to the engine.
		return responseFormatTree != null ? responseFormatTree.getText() : "NONE";
	}


	protected String getConnectionLinkName(CommonTree delugeIntegTree) throws Exception {
		CommonTree connectionTree = (CommonTree)delugeIntegTree.getFirstChildWithType(ApplicationParser.CONNECTION);

		if (connectionTree != null) {
			CommonTree appliedTree = (CommonTree) connectionTree.getChild(0);
			String connectionLinkName = appliedTree.getText();
			// The token text is taken literally, not evaluated, and every double quote is removed.
			// For example, "\"conn1\"" becomes conn1.
			connectionLinkName = connectionLinkName.replace ("\"", "");
			return connectionLinkName;
		} else {
			return null;
		}
	} 

}
