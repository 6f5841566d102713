/*
 * Validates, describes and runs the invoke-integration task. At compile time,
 * validateWebhookAndGetReturnTypes walks the task's parse tree. It checks that literal service and
 * connection names are well formed, and that each argument's inferred types can be cast to one of
 * the types allowed for it in the static tables. getWebhookTaskDetails reads literal values from
 * the same tree for reporting. At run time, execute builds an HTTP request from already evaluated
 * arguments, sends it and returns the response body. The static tables are filled once by static
 * initializers and are shared by every instance.
 */
package com.zoho.deluge.v2.core.engine.webhook;

import com.zoho.deluge.DataTypes;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.core.engine.webhook.exception.WebhookException;
import com.zoho.deluge.v2.exceptions.messages.ServiceEndExceptionForwarder;
import com.zoho.deluge.v2.integration.properties.InvokeIntegrationMetaDetails;
import com.zoho.workengine.http.exception.DelugeHttpException;
import com.zoho.workengine.http.request.DelugeHttpEntity;
import com.zoho.workengine.http.request.DelugeHttpRequest;
import com.zoho.workengine.http.request.builder.DelugeHttpEntityBuilder;
import com.zoho.workengine.http.request.builder.DelugeHttpRequestBuilder;
import com.zoho.workengine.http.response.DelugeHttpResponse;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.services.integration.Proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.antlr.runtime.tree.CommonTree;

public class InvokeIntegTaskDetail implements WebhookDetail {
	/**
	 * Task name placed in every error message this class raises.
	 */
	public static final String TASK_NAME = "invokeintegration";

	/**
	 * These names are the keys of the map returned by getWebhookTaskDetails and also appear in
	 * error messages.
	 */
	public static final String SERVICE_NAME = "serviceName";
	public static final String PATH = "path";
	public static final String METHOD = "method";
	public static final String TYPE = "type";
	public static final String PARAMETERS = "parameters";
	public static final String HEADERS = "headers";
	public static final String BODY = "body";
	public static final String CONNECTION = "connection";
	public static final String URL = "url";
	


	/**
	 * Read only when building error messages; a token type not put here yields a null argument
	 * name in the message.
	 */
	public static final Map<Integer, String> LEXER_TO_STRING = new HashMap<>();

	// parser token types of the task's arguments mapped to their names
	static {
		LEXER_TO_STRING.put(ApplicationParser.SERVICE, SERVICE_NAME);
		LEXER_TO_STRING.put(ApplicationParser.PATH, PATH);
		LEXER_TO_STRING.put(502, TYPE);
		LEXER_TO_STRING.put(ApplicationParser.PARAMETERS, PARAMETERS);
		LEXER_TO_STRING.put(ApplicationParser.HEADERS, HEADERS);
		LEXER_TO_STRING.put(ApplicationParser.BODY, BODY);
		LEXER_TO_STRING.put(ApplicationParser.CONNECTION, CONNECTION);
		LEXER_TO_STRING.put(ApplicationParser.URL, URL);
	}

	/**
	 * Allowed target types for each argument; validateArgument accepts the argument when it can be
	 * cast to any one entry of its list.
	 */
	public static final List<String> SERVICE_DATATYPES = Arrays.asList(new String[] { "STRING" });
	public static final List<String> URL_DATATYPES = Arrays.asList(new String[] { "STRING" });
	public static final List<String> PATH_DATATYPES = Arrays.asList(new String[] { "STRING" });
	public static final List<String> PARAMETER_DATATYPES = Arrays.asList(new String[] { "MAP","STRING"});
	public static final List<String> HEADER_DATATYPES = Arrays.asList(new String[] { "MAP" });

	/**
	 * Allowed body types keyed by the lowercased body-type keyword; for example, a body typed
	 * FormData is looked up as "formdata" and may be a MAP or a STRING.
	 */
	public static final Map<String, List<String>> BODY_DATATYPES;
	public static final List<String> MULTIPART_BODY_DATATYPES = Arrays
			.asList(new String[] { "LIST", "MAP", "FILE" });
	public static final List<String> FORM_URL_BODY_DATATYPES = Arrays
			.asList(new String[] { "MAP", "STRING" });
	public static final List<String> BINARY_BODY_DATATYPES = Arrays.asList(new String[] { "FILE" });
	public static final List<String> RAW_BODY_DATATYPES = Arrays.asList(new String[] { "STRING" });

	static {
		BODY_DATATYPES = new HashMap<String, List<String>>();
		BODY_DATATYPES.put("multipartdata", MULTIPART_BODY_DATATYPES);
		BODY_DATATYPES.put("formdata", FORM_URL_BODY_DATATYPES);
		BODY_DATATYPES.put("binary", BINARY_BODY_DATATYPES);
		BODY_DATATYPES.put("raw", RAW_BODY_DATATYPES);
	}
	/**
	 * Returns the task's result types, which are {"STRING"} whenever no check throws. args maps
	 * argument token types to the datatype names inferred for them, and only arguments present in
	 * args are type-checked. The service and connection checks depend on the tree instead, and
	 * each failure raises a WebhookException carrying the source line of the offending node.
	 */
	public String[] validateWebhookAndGetReturnTypes(Map<Integer, List<String>> args, ConnectionInterface connectionInterface, DatatypeFactory datatypeFactory,
			CommonTree commonTree) throws Exception {
		
		
		// the url content holds the service name, path and url
		CommonTree urlContentTree=(CommonTree) commonTree.getFirstChildWithType(ApplicationParser.URL_CONTENT);

		// The service name is optional. When given, it must be a STRING token whose text
		// starts with a quote.
		if (urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE) != null) {
			CommonTree serviceNameTree = (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE)
					.getChild(0);
			// Lowercased before the lookup, so service names match case-insensitively:
			// "\"MyService\"" becomes myservice after the quotes are removed below. Lowercasing
			// does not affect the leading-quote check.
			String serviceName = serviceNameTree.getText().toLowerCase();
			if (serviceNameTree.getType() != ApplicationParser.STRING || !serviceName.startsWith("\"")) {
				throw new WebhookException(WebhookException.CommonWebhookExceptionMessages.CONSTANT_MISMATCHES,
						new String[] { "TEXT",
								LEXER_TO_STRING.get(ApplicationParser.SERVICE), TASK_NAME },
						serviceNameTree.getLine());
			}
			// Removes every double quote in the text, not just the outer pair, before the metadata
			// lookup.
			serviceName = serviceName.replace("\"", "");
			if (InvokeIntegrationMetaDetails.getIntegration(serviceName) ==null) {
				throw new WebhookException(WebhookException.CommonWebhookExceptionMessages.SERVICE_DOESNOT_EXIST,
						serviceNameTree.getLine());
			}
		}

		// Path and url are children of the url-content node, while parameters, headers and body
		// are direct children of the task node, so each line number is read from a different
		// parent.
		if (args.containsKey(ApplicationParser.PATH)) {
			List<String> pathDatatypes = args.get(ApplicationParser.PATH);
			CommonTree pathTree = (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.PATH);
			validateArgument(datatypeFactory, pathDatatypes, PATH_DATATYPES, ApplicationParser.PATH, pathTree.getLine());
		}

		if (args.containsKey(ApplicationParser.URL)) {
			List<String> urlDatatypes = args.get(ApplicationParser.URL);
			CommonTree urlTree = (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.URL);
			validateArgument(datatypeFactory, urlDatatypes, URL_DATATYPES, ApplicationParser.URL, urlTree.getLine());
		}

		if (args.containsKey(ApplicationParser.PARAMETERS)) {
			List<String> paramDatatypes = args.get(ApplicationParser.PARAMETERS);
			CommonTree paramTree = (CommonTree) commonTree.getFirstChildWithType(ApplicationParser.PARAMETERS);
			validateArgument(datatypeFactory, paramDatatypes, PARAMETER_DATATYPES, ApplicationParser.PARAMETERS,
					paramTree.getLine());
		}

		if (args.containsKey(ApplicationParser.HEADERS)) {
			List<String> headerDatatypes = args.get(ApplicationParser.HEADERS);
			CommonTree paramTree = (CommonTree) commonTree.getFirstChildWithType(ApplicationParser.HEADERS);
			validateArgument(datatypeFactory, headerDatatypes, HEADER_DATATYPES, ApplicationParser.HEADERS,
					paramTree.getLine());
		}

		// The body is checked against the list for its body-type keyword, lowercased so it matches
		// the BODY_DATATYPES keys.
		if (args.containsKey(ApplicationParser.BODY)) {
			CommonTree bodyTypeTree = (CommonTree) commonTree
					.getFirstChildWithType(ApplicationParser.BODY_TYPE).getChild(0);
			String bodytype = bodyTypeTree.getText().toLowerCase();
				List<String> bodyDatatype = args.get(ApplicationParser.BODY);
				CommonTree bodyTree = (CommonTree) commonTree.getFirstChildWithType(ApplicationParser.BODY);
				validateArgument(datatypeFactory, bodyDatatype, BODY_DATATYPES.get(bodytype), ApplicationParser.BODY,
						bodyTree.getLine());
			
		}
		
		// Unlike the service name, the connection text is not lowercased, so the link name keeps
		// its case when it is passed to the connection interface.
		if (commonTree.getFirstChildWithType(ApplicationParser.CONNECTION) != null) {
			CommonTree connectionTree = (CommonTree) commonTree.getFirstChildWithType(ApplicationParser.CONNECTION)
					.getChild(0);
			String connectionLinkName = connectionTree.getText();
			if (connectionTree.getType() != ApplicationParser.STRING || !connectionLinkName.startsWith("\"")) {
				throw new WebhookException(WebhookException.CommonWebhookExceptionMessages.CONSTANT_MISMATCHES,
						new String[] { "TEXT",
								LEXER_TO_STRING.get(ApplicationParser.CONNECTION), TASK_NAME },
						connectionTree.getLine());
			}
			connectionLinkName = connectionLinkName.replace("\"", "");
			try {
				connectionInterface.validateConnectionLinkName(connectionLinkName);
			} catch (ServiceEndExceptionForwarder e) {
				// the service's refusal, at the line of the connection
				throw new WebhookException(WebhookException.CommonWebhookExceptionMessages.DELUGE_HTTP_EXCEPTION, new String[] { e.getMessage() }, connectionTree.getLine());
			}

		}

		// The result type is fixed and does not depend on the requested response type.
		return new String[] { "STRING" };

	}

	/**
	 * Converts every inferred type name to its class and passes the whole list to
	 * hasTypecasterFrom once for each allowed type, returning at the first allowed type the
	 * factory reports a typecaster for. If none matches, it throws with the task name, argument
	 * name, found types and allowed types.
	 */
	public void validateArgument(DatatypeFactory datatypeFactory, List<String> fromArgs, List<String> toArgs,
			int argType, int lineNumber) throws WebhookException {
		List<Class<? extends Object>> fromClasses = new ArrayList<>();
		for (String fromArgType : fromArgs) {
			fromClasses.add(datatypeFactory.getClassfromName(fromArgType));
		}
		for (String toArgType : toArgs) {
			if (datatypeFactory.hasTypecasterFrom(fromClasses, datatypeFactory.getClassfromName(toArgType))) {
				return;
			}
		}
		throw new WebhookException(WebhookException.CommonWebhookExceptionMessages.WEBHOOK_DATATYPE_MISMATCHES,
				new String[] { TASK_NAME, LEXER_TO_STRING.get(argType), fromArgs.toString(), toArgs.toString() },
				lineNumber);
	}
	
	/**
	 * Collects literal values of the task for reporting. The url content and method nodes must
	 * exist.
	 */
	@Override
	public Map<String, String> getWebhookTaskDetails(CommonTree taskTree) {

		Map<String, String> invokeIntegrationDetails = new HashMap<>();
		CommonTree urlContentTree=(CommonTree) taskTree.getFirstChildWithType(ApplicationParser.URL_CONTENT);
		
		// For service, path and url, a quoted literal has its first and last characters cut, so
		// "\"/v1/items\"" is stored as /v1/items. An unquoted node, such as a variable, still adds
		// the key but with a null value.
		CommonTree serviceNameTree = urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE) != null
				? (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE).getChild(0)
				: null;
		if (serviceNameTree != null) {
			String serviceName = null;
			if (serviceNameTree.getText().startsWith("\"")) {
				serviceName = serviceNameTree.getText();
				serviceName = serviceName.substring(1, serviceName.length() - 1);
			} 
			invokeIntegrationDetails.put(SERVICE_NAME, serviceName);
		} 
		
		
		
		// Path follows the same literal-or-null rule as the service name.
		CommonTree pathTree = urlContentTree.getFirstChildWithType(ApplicationParser.PATH) != null
				? (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.PATH).getChild(0)
				: null;
		if (pathTree != null) {
			String path = null;
			if (pathTree.getText().startsWith("\"")) {
				path = pathTree.getText();
				path = path.substring(1, path.length() - 1);
			} 
			invokeIntegrationDetails.put(PATH, path);
		} 
		
		

// Url follows the same literal-or-null rule as the service name.
CommonTree urlTree = urlContentTree.getFirstChildWithType(ApplicationParser.URL) != null
				? (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.URL).getChild(0)
				: null;
		if (urlTree != null) {
			String url = null;
			if (urlTree.getText().startsWith("\"")) {
				url = urlTree.getText();
				url = url.substring(1, url.length() - 1);
			} 
			invokeIntegrationDetails.put(URL, url);
		} 
		
		
		// The method node is required here; its text is stored lowercased, so POST is reported as
		// post.
		CommonTree httpType = (CommonTree) taskTree.getFirstChildWithType(ApplicationParser.METHOD)
				.getChild(0);
		String method = httpType.getText().toLowerCase();
			invokeIntegrationDetails.put(METHOD, method);
		
		
		
		// The connection name is stored with all quotes removed and no literal check, so an
		// unquoted node is reported as its raw text.
		CommonTree connectionTree = taskTree
				.getFirstChildWithType(ApplicationParser.CONNECTION) != null
						? (CommonTree) taskTree.getFirstChildWithType(ApplicationParser.CONNECTION)
								.getChild(0)
						: null;
		if (connectionTree != null) {
			String connectionLinkName = connectionTree.getText();
			connectionLinkName = connectionLinkName.replace("\"", "");
			invokeIntegrationDetails.put(CONNECTION, connectionLinkName);
		}
		return invokeIntegrationDetails;
	}

	/**
	 * Builds the request in a fixed order: url, method, headers, parameters, connection, the
	 * optional body, the default proxy and the response type. It then sends the request and
	 * returns the response body. respType must be non-null because it is uppercased. HTTP failures
	 * are rethrown as WebhookException with line -1.
	 */
	public Object execute(String urlString, String type, Object headerObj, Object paramObj,
			String bodyType, Object body, String respType,
			String connectionLinkname, ExecutionReferencer referencer) throws Exception {
		
		
		DelugeHttpRequestBuilder requstBuilder = DelugeHttpRequestBuilder.create(referencer);
		requstBuilder.setUrl(urlString);
		requstBuilder.setType(type);
		requstBuilder.addHeaders(headerObj);
		requstBuilder.addParameters(paramObj);
		requstBuilder.setConnectionLinkName(connectionLinkname);
		// A body entity is built only when both the body type and the body are non-null; otherwise
		// the request is sent without a body.
		if(bodyType!=null&&body!=null) {
			// The entity builder is chosen by bodyType, the body is added as parts, and the
			// referencer is attached to the built entity before it joins the request.
			DelugeHttpEntityBuilder delugeHttpEntityBuilder = DelugeHttpEntityBuilder.create(bodyType,referencer);
			delugeHttpEntityBuilder.addMultipleParts(body);
			DelugeHttpEntity delugeHttpEntity = delugeHttpEntityBuilder.buildEntity();
			delugeHttpEntity.setExecutionReferencer(referencer);
			requstBuilder.addBody(delugeHttpEntity);
		}
		requstBuilder.setProxy(Proxy.getDefaultProxy());
		requstBuilder.setResponseType(respType.toUpperCase());
		DelugeHttpRequest request = requstBuilder.build();
		try {
			DelugeHttpResponse response = request.execute();
			return response.getBody();
		}catch(DelugeHttpException e) {
			throw new WebhookException(WebhookException.CommonWebhookExceptionMessages.DELUGE_HTTP_EXCEPTION,new String[] {e.getMessage()},-1);
		}
	}
	/**
	 * Matches the method name case-insensitively; Enum.valueOf throws IllegalArgumentException for
	 * a name with no matching constant.
	 */
	protected DelugeHttpRequest.HttpMethod getType(String type) {
		return DelugeHttpRequest.HttpMethod.valueOf(type.toUpperCase());
	}
	/**
	 * A Map becomes a map of string keys and values, and a String is returned unchanged. Any other
	 * value, null included, ends in a RuntimeException.
	 */
	protected Object getParamMap(Object params,ExecutionReferencer referencer) throws Exception {

		if (params instanceof Map) {
			return getStringKeyValueMap((Map) params,referencer);
		}else if(params instanceof String) {
			return params;
		}

		throw new RuntimeException();
	}
	/**
	 * Passes a copy of requestMap to the connection interface, so the caller's map object is not
	 * the one handed on. The returned map is cast to HashMap.
	 */
	protected HashMap<String, Object> getAuthenticationDetails(String connectionLinkname, String urlString,
			String typeString, Map requestMap, ExecutionReferencer referencer) throws Exception {
		Map newParamMap = new HashMap<>(requestMap);
		ConnectionInterface connectionInterface = referencer.getConnectionInterface();
		HashMap<String, Object> authenticationMap = new HashMap<>();
		authenticationMap = (HashMap) connectionInterface.getAuthenticationMap(urlString, newParamMap,
				connectionLinkname, typeString, false, false);
		return authenticationMap;
		
	}
	/**
	 * Casts each key and value to STRING using the script's date format and time zones, and
	 * collects them in a new TSHashMap. A null map gives an empty map. Keys that become equal
	 * after casting collapse, with the later entry kept, so the keys 1 and "1" both end up as "1".
	 */
	protected Map getStringKeyValueMap(Map map,ExecutionReferencer referencer) throws Exception {
		Map stringHeaderMap=new TSHashMap();
		if(map!=null) {
			Set<Map.Entry<Object,Object>> headerMapEntry=map.entrySet();
			for(Map.Entry<Object,Object>entry:headerMapEntry) {
				String key=(String) DataTypes.typeCast(entry.getKey(), DataTypes.DelugeType.STRING,referencer.getSymbolTable().getDateFormat(), referencer.getExternal().getTimeZone(), referencer.getSymbolTable().getTimeZone(),true,referencer.getDatatypeFactory());
				String value=(String) DataTypes.typeCast(entry.getValue(), DataTypes.DelugeType.STRING,referencer.getSymbolTable().getDateFormat(), referencer.getExternal().getTimeZone(), referencer.getSymbolTable().getTimeZone(),true,referencer.getDatatypeFactory());
				stringHeaderMap.put(key, value);
			}
		}
		return stringHeaderMap;
	}
	
	/**
	 * A null object gives an empty map. Otherwise the expression evaluator casts the object to MAP
	 * first, and its entries are then turned into strings.
	 */
	protected Map getHeaderMap(Object obj,ExecutionReferencer referencer) throws Exception{
		if(obj!=null) {
			Map<Object,Object> headerMap=(HashMap) referencer.getExprEvaluator().typeCast(obj, DataTypes.DelugeType.MAP);
			return getStringKeyValueMap(headerMap, referencer);
		}
		return new TSHashMap();
	}
	

}
