/*
 * Routes webhook tasks to their handler by parser token type. A static initializer registers the
 * invoke-integration handler and loads the integration properties once per class load. Each engine
 * holds the connection interface used during validation. It also records the details of each task
 * validated, in call order, for getWebhookDetails.
 */
package com.zoho.deluge.v2.core.engine.webhook;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.integration.properties.InvokeIntegrationMeta;
import com.zoho.deluge.v2.integration.properties.InvokeIntegrationMetaDetails;
import com.zoho.workengine.parser.grammar.ApplicationParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;

public class WebhookEngine {
	
	private static final Logger LOGGER = Logger.getLogger(WebhookEngine.class.getName());
	/**
	 * Shared handler table keyed by parser token type, filled only in the static block.
	 */
	private static final Map<Integer,WebhookDetail> WEBHOOK_MAPPING=new HashMap<>();
	public static HashMap<String, InvokeIntegrationMetaDetails> integrationPropertiesMap = new HashMap<>();
	private ConnectionInterface connectionInterface;
	
	/**
	 * Per engine; it grows by one entry for each successful validateWebhook call and is never
	 * cleared here.
	 */
	private List<Map<String,String>> usedWebhookDetails=new ArrayList<>();
	
	static {
		WEBHOOK_MAPPING.put(ApplicationParser.INVOKE_INTEGRATION,new InvokeIntegTaskDetail());
		InvokeIntegrationMeta.loadIntegrationPropertiesConfig();
	}
	
	public WebhookEngine(ConnectionInterface connectionInterface) {
		this.connectionInterface = connectionInterface;
	}
	
   
	
	
	/**
	 * Validation runs before the details are read, so a task that fails validation adds no entry
	 * to usedWebhookDetails.
	 */
	public String[] validateWebhook(Integer taskId, Map<Integer, List<String>> argTypes,
			CommonTree taskTree, DatatypeFactory datatypeFactory) throws Exception {
		// taskId must be a registered key; only INVOKE_INTEGRATION is registered here.
		WebhookDetail detail = WEBHOOK_MAPPING.get(taskId);
		String[] returntypes= detail.validateWebhookAndGetReturnTypes(argTypes, connectionInterface, datatypeFactory, taskTree);
		Map<String,String> webhookTaskDetail =detail.getWebhookTaskDetails(taskTree);
		usedWebhookDetails.add(webhookTaskDetail);
		return returntypes;
	}
	
	/**
	 * Execution records no details and does not use the engine's connection interface; run-time
	 * context comes from the referencer.
	 */
	public Object execute(Integer taskId, String urlString, String method, Object headerObj, Object paramsObject,
			String key, Object val, String responseType,
			String connectionLinkName, ExecutionReferencer referencer)
			throws Exception {
		WebhookDetail detail = WEBHOOK_MAPPING.get(taskId);
		
		return detail.execute(urlString, method, headerObj, paramsObject, key, val,responseType, connectionLinkName, referencer);
		
	}




	/**
	 * Returns the live list rather than a copy, so callers see entries added by later validations.
	 */
	public List<Map<String, String>> getWebhookDetails() {
		return usedWebhookDetails;
	}
	
}
