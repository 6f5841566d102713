/*
 * Runs one invokeurl statement by reading its clauses from the parse tree: URL or service name
 * plus path, method, parameters, content type, headers, response options, files and connection. It
 * then adds authentication, either from a named connection or from the internal service variant,
 * and merges custom, user and service headers. The request goes through BuiltInUtil.invokeUrl, and
 * the statement's variable receives either the whole response map or only responseText. execute
 * drives the whole flow and calls addMultiPart, which recursively fills the file-part and
 * string-part maps that validation and the form-style request later read. When a connection clause
 * exists and the first response is 401, authentication is fetched again and the request is sent
 * once more.
 */
package com.zoho.deluge.statements;

import com.adventnet.workengine.message.ClientInterface;
import com.adventnet.workengine.service.ClientServiceFactory;
import com.adventnet.workengine.util.WorkEngineUtil;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.connections.Connection;
import com.zoho.deluge.connections.Connections;
import com.zoho.deluge.connections.IConnections;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.error.ErrorUtil;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.execute.EvalExpression;
import com.zoho.deluge.file.File;
import com.zoho.deluge.limitation.LimitationConstants;
import com.zoho.deluge.livedata.SystemProperties;
import com.zoho.deluge.util.BuiltInUtil;
import com.zoho.deluge.util.DelugeHeaderInterface;
import com.zoho.deluge.v2.core.engine.connection.ConnectionInterface;
import com.zoho.deluge.v2.integration.properties.InvokeIntegrationMetaDetails;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.services.config.Service;
import com.zoho.workengine.services.config.ServicesConfig;
import com.zoho.workengine.services.integration.AbstractInternalService;
import com.zoho.workengine.services.integration.DoHttpRequest;
import com.zoho.workengine.services.integration.DoHttpResponse;
import com.zoho.workengine.services.integration.Proxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONObject;

/**
 * The only fields declared here are static constants, so each run of execute rebuilds every
 * request value from the statement tree and the execution properties.
 */
public class InvokeUrlTask extends Task
{
    /**
     * Serves as the default multipart field name and, in the map branch of addMultiPart, also as
     * the default file name when the map has no fileName entry.
     */
    public static final String DEFAULT_FILE_PARAM_NAME = "content";
    /**
     * File name given to a part that addMultiPart builds from a bare string value.
     */
    public static final String DEFAULT_FILE_NAME = "file";
    public static final String DRE_SCOPE_ID = "Dre-Scope-Id";
    public static final String DRE_FUNCTION_NAME = "Dre-Function-Name";
    /**
     * Passed as the size cap both to validation and to every request call below: 5 * 1024 * 1024 =
     * 5,242,880.
     */
    private static final Integer CONTENT_LENGTH_LIMIT = 5 * 1024 * 1024; //5MB limit
    public static final Logger LOGGER = Logger.getLogger(InvokeUrlTask.class.getName());
    public InvokeUrlTask(CommonTree statementTree)
    {
        super(statementTree);
    }
    /**
     * This form also records the variable that receives the response at the end of execute.
     */
    public InvokeUrlTask(String variableName, CommonTree statementTree)
    {
        super(statementTree, variableName);
    }
    @Override
    public void execute()
    {
        // The webhook counter is raised and then checked against the webhook task limit before any
        // clause of the statement is evaluated.
        getReference().getResultant().webhookIncremental();
        ErrorUtil.throwLimitError(getReference(), LimitationConstants.TASK_EXEC_LIMIT_WEBHOOK, 1, "WebhookCallWarn", statementTree);
        try
        {
            LOGGER.log(Level.SEVERE,"::: Construction of invoke url task ::: ");
            // Child 0 holds the invokeurl clauses. Each optional clause below is found by its
            // token type, and the clause's value is that node's first child.
            CommonTree invokeUrlTree = (CommonTree) statementTree.getChild(0);
            // the statement tree carries a Zoho service marker node for SDP On Demand calls
            Boolean isSdpod = statementTree.getFirstChildWithType(ApplicationParser.INVOKEURL_VARIANT) != null;

            // SERVICE and URL are both optional children here. When both appear, the
            // service-derived URL wins because it is assigned after the URL value.
            CommonTree urlContentTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.URL_CONTENT);
            CommonTree serviceNameTree = urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE) != null 
                                        ? (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.SERVICE).getChild(0) 
                                        : null;
            CommonTree urlTree = urlContentTree.getFirstChildWithType(ApplicationParser.URL) != null 
                                        ? (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.URL).getChild(0) 
                                        : null;
            String urlString = null;
            String connectionLinkName = null;
            if(urlTree!=null)
            {
                urlString = (String) evalExpression(urlTree, DataTypes.DelugeType.STRING);    
            }
            // The integration URL is looked up by the lowercased service name, so the service name
            // is matched without regard to case.
            if(serviceNameTree != null)
            {
                String serviceName = (String) evalExpression(serviceNameTree);
                String url= InvokeIntegrationMetaDetails.getIntegration(serviceName.toLowerCase()).getIntegrationurl();
                if (urlContentTree.getFirstChildWithType(ApplicationParser.PATH)!= null) 
                {
                    CommonTree pathTree = (CommonTree) urlContentTree.getFirstChildWithType(ApplicationParser.PATH).getChild(0);
                    String path = (String) evalExpression(pathTree, DataTypes.DelugeType.STRING);
                    if(path!=null)
                    {
                        // Example: base B and path "v1/items" give B + "/v1/items". A path that
                        // already starts with "/" is appended unchanged.
                        path = path.startsWith("/") ? path : "/" + path;
                        url = url + path;
                    }
                }
                urlString=url;
            }
            
            SystemProperties prop = getReference().getSystemProperties();

            // The method is the keyword's raw text, uppercased, and defaults to GET when no METHOD
            // clause exists.
            CommonTree typeTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.METHOD);
            String typeString = "GET";
            if(typeTree!=null)
            {
                typeString = ((typeTree.getChild(0)).getText()).toUpperCase();
            }
            CommonTree requestMapTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.PARAMETERS);
            HashMap<Object, Object> requestMap = new HashMap<>();
            String requestString = null;
            Object requestObject = null;
            // The parameters value may be a map, a string or another type. How it is used depends
            // on whether a content type clause is present.
            if(requestMapTree != null)
            {
                requestObject = evalExpression((CommonTree)(requestMapTree.getChild(0)));
            }
            // With a content type, the raw parameters object is kept in requestObject and
            // requestMap stays empty. Without one, a map becomes form parameters and a string
            // becomes the raw request body. Any other type is not sent on that path.
            CommonTree contentTypeTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.REQUEST_CONTENT_TYPE);
            String contentType = null;
            if(contentTypeTree != null)
            {
                contentType = (String) evalExpression((CommonTree)(contentTypeTree.getChild(0)));
            }
            else
            {

                if (DataTypes.isMap(requestObject)) {
                    requestMap = (HashMap<Object, Object>) requestObject;
                } 
                else if(DataTypes.isString(requestObject))
                {
                    requestString = (String)requestObject;
                }
            }
            CommonTree headerMapTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.HEADERS);
            // Keys and values of the user's header map are not guaranteed to be strings here. Both
            // are cast to strings when they are merged into newHeaderMap below.
            HashMap<String, String> headerMap = new HashMap<>();
            if(headerMapTree!=null)
            {
                headerMap = (HashMap) evalExpression((CommonTree) headerMapTree.getChild(0), DataTypes.DelugeType.MAP);    
            }

            CommonTree detailedTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.DETAILED);
            // Decides at the last step whether the variable gets the whole response map or only
            // its responseText entry.
            Boolean isDetailed = false;
            if(detailedTree !=null)
            {
                 isDetailed = (Boolean) evalExpression((CommonTree) detailedTree.getChild(0), DataTypes.DelugeType.BOOLEAN);    
            }
            CommonTree responseDecodingTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.RESPONSE_DECODING);
            String respDecoding = null;
            if (responseDecodingTree != null)
            {
                respDecoding = (String) evalExpression((CommonTree) responseDecodingTree.getChild(0), DataTypes.DelugeType.STRING);
            }
            CommonTree responseFormatTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.RESPONSE_FORMAT);
            // The format is the token's literal text and must match a ResponseType constant name
            // exactly. Otherwise valueOf throws IllegalArgumentException, which reaches the
            // generic error handler.
            DoHttpRequest.ResponseType respType = DoHttpRequest.ResponseType.DEFAULT;
            if (responseFormatTree != null)
            {
                String respFormat = (responseFormatTree.getChild(0)).getText();
                respType = DoHttpRequest.ResponseType.valueOf(respFormat);
            }

            // Only this clause fills filePart and stringPart, through addMultiPart. Both maps are
            // passed to validation and to the request call used when there is no content type.
            CommonTree fileTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.FILES);
            HashMap<String, File> filePart = new HashMap<>();
            Map<String,  Map<String, Object>> stringPart = new HashMap<>();
            if (fileTree != null) {
                CommonTree appliedTree = (CommonTree) fileTree.getChild(0);
                Object val = evalExpression(appliedTree);
                addMultiPart(val, filePart, stringPart);
            }


            // A string-literal connection argument is used by its text. Any other expression is
            // evaluated and may yield either a Connection object or a link-name string.
            CommonTree connectionTree = (CommonTree) invokeUrlTree.getFirstChildWithType(ApplicationParser.CONNECTION);
            if(connectionTree!=null)
            {
                CommonTree appliedTree = (CommonTree) connectionTree.getChild(0);
                Object connectionValue = (connectionTree != null) ? evalExpression((CommonTree) connectionTree.getChild(0)) : null;
                if(appliedTree.getType() == ApplicationParser.STRING)
                {
                    // getText on a STRING token keeps the surrounding quotes. For example, the
                    // token text "\"myconn\"" becomes myconn after the replace.
                    connectionLinkName = appliedTree.getText();
                    connectionLinkName = connectionLinkName.replace("\"", "");
                }
                else
                {
                    if(connectionValue==null){
                        ErrorConstants.fileError(102,"internalExcep","argDataNullError",new String[]{connectionLinkName}, -1);
                    }
                    // A value that is neither a Connection nor a String fails the cast below with
                    // ClassCastException, which is filed by the generic handler.
                    if(connectionValue instanceof Connection)
                    {
                        connectionLinkName = ((Connection) connectionValue).getConnectionLinkName();
                    }
                    else
                    {
                        connectionLinkName = (String) connectionValue;
                    }
                }
            }

            // Custom headers from the execution details are filled first and user headers are put
            // after them. A user header with the same key therefore replaces the custom one.
            HashMap<String, String> newHeaderMap = new HashMap<>();
            DelugeHeaderInterface delugeheaders = (DelugeHeaderInterface)prop.getDelugeExecutionDetails().get("customHeaders");
            delugeheaders.fillHeaders(newHeaderMap);
            for (Map.Entry<String, String> entry : headerMap.entrySet())
            {
                String key = (String) DataTypes.typeCast(entry.getKey(),DataTypes.DelugeType.STRING, null,null,null, true, getReference().getDatatypeFactory());
                String value = (String) DataTypes.typeCast(entry.getValue(), DataTypes.DelugeType.STRING, null,null,null, true, getReference().getDatatypeFactory());
                newHeaderMap.put(key, value);
            }
            // The copy keeps requestMap free of the connection and service parameters added later,
            // because requestMap is what getAuthenticationMap receives on every call.
            Map newParamMap = new HashMap(requestMap);
            IConnections connection = null;

            HashMap<String,Object> executionDetails = null;
            String sharedBy = null;
            Long zuId = null;
            Integer zohoServiceNumber = null;
            String zohoServiceName = "";
            Boolean authTokenHardcoded = false;
            // This block only logs when an authtoken appears in the URL, in the parameters or in
            // an Authorization header. Any exception inside it is caught and logged, so it cannot
            // stop the request.
            try{
                if(prop.getDelugeExecutionDetails()!=null)
                {
                    if(prop.getDelugeExecutionDetails().get("CURRENT_PRODUCTNAME")!=null && prop.getDelugeExecutionDetails().get("CURRENT_PRODUCTNAME").toString().equals("ZohoSupport"))
                    {
                        String urlDomain = urlString.contains("?")?urlString.split("\\?")[0]:urlString;
                        if((urlString!=null && urlString.contains("authtoken"))||newParamMap.containsKey("authtoken")||newHeaderMap.containsKey("Authorization"))
                        {
                            LOGGER.log(Level.SEVERE,"ZohoSupport :::  Hardcoded Authtoken ::: FunctionId - {0} :: SharedBy -{1} :: Url - {2}",new Object[]{prop.getDelugeExecutionDetails().get("functionId").toString(),prop.getScopeID().toString(), urlDomain});
                        }
                    }
                    // This second check covers any product whose details include a function id. It
                    // counts an Authorization header only when the header's value starts with the
                    // authtoken scheme prefix.
                    if(prop.getDelugeExecutionDetails().get("CURRENT_PRODUCTNAME")!=null && prop.getDelugeExecutionDetails().get("functionId")!=null)
                    {
                        if ((((urlString!=null && urlString.contains("authtoken")) || newParamMap.containsKey("authtoken")) || (newHeaderMap.containsKey("Authorization") && newHeaderMap.get("Authorization").startsWith("Zoho-authtoken"))))
                        {
                            // Only the part before '?' is logged. A URL whose query carries
                            // authtoken=x is logged without its query, so the token value stays
                            // out of the log.
                            String urlDomain = urlString.contains("?")?urlString.split("\\?")[0]:urlString;
                            LOGGER.log(Level.SEVERE,"[INVOKEURL WITH AUTHTOKEN USAGE] [{0}],[{1}],[{2}],[{3}]",new Object[]{prop.getScopeID().toString(),prop.getDelugeExecutionDetails().get("CURRENT_PRODUCTNAME").toString(),prop.getDelugeExecutionDetails().get("functionId").toString(),urlDomain});
                        }
                    }

                }
            }
            catch(Exception ex)
            {
                LOGGER.log(Level.SEVERE," Error while printing user details for ZohoSupport ::: Hardcoded Authtoken ");
            }
            // Validation receives the user's own headerMap, not the merged headers, and it runs
            // before any connection or service authentication is added.
            InvokeUrlValidation.validateInvokeUrlWithServiceTeam(urlString, prop.getLoginZUID().toString(), contentType,requestObject,connectionLinkName,typeString,headerMap,newParamMap,requestString,filePart,stringPart,null,respDecoding,respType,CONTENT_LENGTH_LIMIT,getReference().getExecutionConfigurations());
            // A connection takes priority over the internal-service branch, so at most one of the
            // two adds authentication.
            if(connectionLinkName!=null)
            {
                executionDetails = prop.getDelugeExecutionDetails();
                // A connection requires execution details that hold a product name. A missing
                // entry throws here and is filed by the generic handler.
                zohoServiceNumber = (Integer) executionDetails.get("CURRENT_PRODUCTNUMBER");
                zohoServiceName = executionDetails.get("CURRENT_PRODUCTNAME").toString();

                sharedBy = prop.getScopeID()+"";
                zuId = prop.getLoginZUID();
                ConnectionInterface connectionInterface = getReference().getConnectionInterface();

                // A STRING connection argument supplies only its text, with quotes
                // removed, as the link name. No Connection object is fetched, so connection stays
                // null and the CRM step adds no X-DRE-CONNECTIONNAME header.
                if (connectionTree.getChild(0).getType() != ApplicationParser.STRING) {
                    connection = connectionInterface.getConnection(connectionLinkName);
                }
                // The URL is first rewritten by getMultiDCUrl for this connection and then checked
                // by isValidDomainUrl. A null or empty URL is filed as the same invalid-domain
                // error.
                if (urlString!=null && !urlString.isEmpty()) {
                    urlString = connectionInterface.getMultiDCUrl(urlString, connectionLinkName);
                    if(!connectionInterface.isValidDomainUrl(urlString,connectionLinkName)) {
                        ErrorConstants.fileError(102,"internalExcep","internalExcep",new String[]{"Invalid Domain"},urlContentTree.getLine());
                    }
                }
                else {
                    ErrorConstants.fileError(102,"internalExcep","internalExcep",new String[]{"Invalid Domain"},urlContentTree.getLine());
                }
                HashMap<String,Object> authenticationMap = new HashMap<String,Object>();

                // The last two flags are true,false here and false,true in the 401 retries below.
                // The returned map supplies headers and parameters to merge, plus a URL that
                // replaces urlString.
                authenticationMap = (HashMap<String,Object>) connectionInterface.getAuthenticationMap(urlString,requestMap,connectionLinkName, typeString,true,false);
                
                newHeaderMap.putAll((HashMap<String,String>) authenticationMap.get("headerMap"));
                newParamMap.putAll((HashMap<String, String>) authenticationMap.get("paramMap"));
                urlString=(String) authenticationMap.get("urlString");
                
            }
            else if(isSdpod)
            {
                // Without a connection, the internal variant looks up an internal connection for
                // this scope and login user. If one is found, an access token goes into the
                // service's header key and wftrigger is set to false. Otherwise an authtoken
                // parameter from getiscTicket is added.
                zohoServiceNumber = (Integer) prop.getDelugeExecutionDetails().get("CURRENT_PRODUCTNUMBER");
                Service serviceConfigDetails = ServicesConfig.getService("SDPOnDemand");
                Integer serviceId = serviceConfigDetails.getId();
                sharedBy = prop.getScopeID()+"";
                connection  = Connections.getConnection("internal--sdpod", sharedBy,100,prop.getLoginZUID()+"");
                if(connection!=null){
                    /*
                     * Connection exists.  Modify AuthToken with OauthToken 
                     */
                     String accessToken = ClientServiceFactory.getInstance().getConnectionMeta().getOrgOauthAccessToken(serviceConfigDetails.getName(), sharedBy, (Connections) connection, getReference().getClientInterface().getRemoteUserIP(), getReference().getClientInterface().getRemoteServiceIP());                    newHeaderMap.put(((Connections) connection).getService().getHeaderKey(), "Zoho-oauthtoken "+accessToken);
                    newHeaderMap.put("wftrigger", "false");
                }
                else {
                    newParamMap.put("authtoken",ClientServiceFactory.getInstance().getConnectionMeta().getiscTicket(serviceId,Long.parseLong(sharedBy), zohoServiceNumber+""));
                }
            }
            // Every request sent while a product name is known carries that name in a from-service
            // header.
            if(prop.getDelugeExecutionDetails()!=null && prop.getDelugeExecutionDetails().containsKey("CURRENT_PRODUCTNAME"))
            {
               newHeaderMap.put("X-ZOHO-FROMSERVICE", prop.getDelugeExecutionDetails().get("CURRENT_PRODUCTNAME").toString());
            }
            // For the internal variant, urlString is treated as a path and prefixed: first with
            // the service-team URL if one exists, else with CALLBACK from the service details,
            // else with the configured integration URL. Failures in that fallback are only logged
            // at FINE, which leaves urlString without a prefix.
            if(isSdpod)
            {
                String serviceTeamUrl = AbstractInternalService.getServiceTeamUrl("SDPOnDemand",getReference().getClientInterface().getServiceTeamIntegrationDetails());
                if(serviceTeamUrl!=null)
                {
                    urlString=serviceTeamUrl+urlString;
                }
                else
                {
                    try 
                    {
                        if(prop.getServiceDetails() != null)
                        {
                            JSONObject serviceDetailsJSON = new JSONObject(prop.getServiceDetails().toString());
                            if(serviceDetailsJSON.has("CALLBACK"))
                            {
                                urlString=serviceDetailsJSON.getString("CALLBACK")+urlString;
                            }
                            else
                            {
                                urlString=ClientServiceFactory.getInstance().getConnectionMeta().getIntegrationUrl("sdpodUrl")+urlString; 
                            }     
                        }
                        else
                        {
                            urlString=ClientServiceFactory.getInstance().getConnectionMeta().getIntegrationUrl("sdpodUrl")+urlString;    
                        }
                        
                    } catch (Exception e1) {
                        LOGGER.log(Level.FINE,e1.toString());
                    }
                    
                }
                // These headers are put after the custom, user and token headers, so they replace
                // any earlier header with the same key.
                Map<String,String> serviceTeamHeaders = AbstractInternalService.getServiceTeamParams("SDPOnDemand",getReference().getClientInterface().getServiceTeamIntegrationDetails(),"headers");
                if(!serviceTeamHeaders.isEmpty())
                {
                    newHeaderMap.putAll(serviceTeamHeaders);
                }
            }
            // Trimming comes after all prefixing and connection rewriting. A null urlString,
            // meaning no URL and no service, throws here and is filed by the generic handler.
            urlString = urlString.trim();

            ClientInterface clientInterface = getReference().getClientInterface();
            Boolean invokeUrlPostFormDataEnabled= clientInterface.isInvokeUrlPostFormDataEnabled();
            Boolean mapToStringConversionEnabled = clientInterface.isMapToStrConversionEnabled();
            // The IP check runs on the final URL, before any request is sent.
            WorkEngineUtil.checkIPBasedURL(urlString);
            try
            {
                // The listed prefixes are searched anywhere in the URL, and one of them is built
                // from the crm domain value. The first match adds the origin and service-details
                // headers and stops the loop. Errors here are only logged, so adding these headers
                // cannot block the request.
                String setup = ClientServiceFactory.getInstance().getConnectionMeta().getDomainValue("crm");
                String[] crmDomains = new String[]{"https://crm.","http://crm.","www.zohoapis."+setup+"/crm",
                    "http://crmsandbox.","https://crmsandbox."};
                if(urlString.contains("crm"))
                {
                    for(String domain: crmDomains)
                    {
                        if(urlString.contains(domain))
                        {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("X-ZOHO-SERVICEORIGIN","dre/custom_function");
                            JSONObject functionAndServiceNameJSON = new JSONObject();

                            if(prop.getDelugeExecutionDetails() != null)
                            {
                                // When no product name is known, the service field holds boolean
                                // false instead of a string.
                                functionAndServiceNameJSON.put("service", prop.getDelugeExecutionDetails().get("CURRENT_PRODUCTNAME")!=null? prop.getDelugeExecutionDetails().get("CURRENT_PRODUCTNAME").toString():false);
                                functionAndServiceNameJSON.put("function_name", prop.getDelugeExecutionDetails().get("functionName").toString());
                            }
                            headers.put("X-ZOHO-SERVICE-DETAILS",functionAndServiceNameJSON.toString());
                            if(connection!=null)
                            {
                                headers.put("X-DRE-CONNECTIONNAME", connection.getConnectionLinkName());
                            }
                            LOGGER.log(Level.INFO,"::: Inserting additional header values while executing CRM api :::{0} ",new Object[]{headers.toString()});

                            if(!headers.isEmpty())
                            {
                                newHeaderMap.putAll(headers);
                            }
                            break;
                        }
                    }
                }
            }
            catch(Exception ex)
            {
                LOGGER.log(Level.SEVERE," Error while printing service and connection details for ZohoCRM ::: ZohoCRM API ");
            }
            // This only logs; a user-supplied remote_user_ip header is still sent.
            if(newHeaderMap != null && newHeaderMap.containsKey("remote_user_ip")) {
                LOGGER.log(Level.SEVERE,"---remote user ip set by user in invokeurl------");
            } 
            Map<String,Object> responseMap = null; 
            // There are two request styles. With no content type, the form-style call takes
            // parameters, a raw string and multipart parts. With a content type, the DoHttpRequest
            // call takes a body object, and files are not passed.
            if(contentType == null) 
            {
                responseMap = (Map) BuiltInUtil.invokeUrl(urlString, typeString, newHeaderMap, newParamMap, requestString, false, filePart, stringPart, invokeUrlPostFormDataEnabled,null,respDecoding,respType , mapToStringConversionEnabled, clientInterface.getWhitelistedURLs(), !isSdpod && Proxy.isProxyRequired(urlString), CONTENT_LENGTH_LIMIT, false);

                // A single retry is made only when there is a connection clause. Authentication is
                // fetched again with the reversed flags, merged over the earlier headers and
                // parameters, and the request is resent. The second response is kept whatever its
                // code.
                if(responseMap.containsKey("responseCode") && (int)responseMap.get("responseCode") == 401 && connectionTree!=null ) 
                {
                    HashMap< String,Object> authenticationMap = new HashMap<String,Object>();
                    getReference().getConnectionInterface();
                    authenticationMap = (HashMap<String,Object>) getReference().getConnectionInterface().getAuthenticationMap(urlString, requestMap, connectionLinkName, typeString, false,true);
                    newHeaderMap.putAll((HashMap<String,String>) authenticationMap.get("headerMap"));
                    newParamMap.putAll((HashMap<String, String>) authenticationMap.get("paramMap"));
                    urlString=(String) authenticationMap.get("urlString");

                    responseMap = (Map<String,Object>) BuiltInUtil.invokeUrl(urlString, typeString, newHeaderMap, newParamMap, requestString, false, filePart, stringPart, invokeUrlPostFormDataEnabled,null,respDecoding,respType, mapToStringConversionEnabled, clientInterface.getWhitelistedURLs(),   !isSdpod && Proxy.isProxyRequired(urlString), CONTENT_LENGTH_LIMIT, false);
                }
            } 
            else 
            {
                Map queryParams = null;  
                // For a method that encloses an entity, queryParams stays null. A map body is
                // swapped for newParamMap only when newParamMap is non-empty; any other body type
                // is sent unchanged.
                if(DoHttpRequest.HttpMethod.isEntityEnclosingMethod(DoHttpRequest.HttpMethod.valueOf(typeString))) {
                    if(!newParamMap.isEmpty() && requestObject instanceof Map){
                        requestObject = newParamMap;
                    }
                    DoHttpResponse response = BuiltInUtil.invokeUrl(urlString, typeString, newHeaderMap, queryParams, requestObject, contentType, respDecoding, respType, mapToStringConversionEnabled, clientInterface.getWhitelistedURLs(), !isSdpod && Proxy.isProxyRequired(urlString), CONTENT_LENGTH_LIMIT);

                    if(response.getStatusCode() == 401 && connectionTree!=null ) 
                    {
                        HashMap< String,Object> authenticationMap = new HashMap<String,Object>();
                        getReference().getConnectionInterface();
                        authenticationMap = (HashMap<String,Object>) getReference().getConnectionInterface().getAuthenticationMap(urlString, requestMap, connectionLinkName, typeString, false,true);
                        newHeaderMap.putAll((HashMap<String,String>) authenticationMap.get("headerMap"));
                        newParamMap.putAll((HashMap<String, String>) authenticationMap.get("paramMap"));
                        urlString=(String) authenticationMap.get("urlString");

                        if(!newParamMap.isEmpty() && requestObject instanceof Map){
                            requestObject = newParamMap;
                        }
                        response = BuiltInUtil.invokeUrl(urlString, typeString, newHeaderMap, queryParams, requestObject, contentType, respDecoding, respType, mapToStringConversionEnabled, clientInterface.getWhitelistedURLs(), !isSdpod && Proxy.isProxyRequired(urlString), CONTENT_LENGTH_LIMIT);
                    }

                    // The DoHttpResponse is turned into a map here, so the final step reads both
                    // request styles the same way.
                    responseMap = (Map<String,Object>) BuiltInUtil.getSimpleOrDetailedResponse(response, false); 
                }
                else {
                    // For other methods, a map becomes query parameters merged over newParamMap,
                    // and no body is sent. Example: connection parameter a=1 and user map {q:x}
                    // give a=1 and q=x. User keys win on a clash because they are put last.
                    if(requestObject instanceof Map) {
                        newParamMap.putAll((Map)requestObject);
                        queryParams = newParamMap;

                    }
                    DoHttpResponse response = BuiltInUtil.invokeUrl(urlString, typeString, newHeaderMap, queryParams, null, contentType, respDecoding, respType, mapToStringConversionEnabled, clientInterface.getWhitelistedURLs(), !isSdpod && Proxy.isProxyRequired(urlString), CONTENT_LENGTH_LIMIT);
                    if(response.getStatusCode() == 401 && connectionTree!=null ) 
                    {
                        HashMap<String,Object> authenticationMap = new HashMap<String,Object>();
                        getReference().getConnectionInterface();
                        authenticationMap = (HashMap<String,Object>) getReference().getConnectionInterface().getAuthenticationMap(urlString, requestMap, connectionLinkName, typeString, false,true);
                        newHeaderMap.putAll((HashMap<String,String>) authenticationMap.get("headerMap"));
                        newParamMap.putAll((HashMap<String, String>) authenticationMap.get("paramMap"));
                        urlString=(String) authenticationMap.get("urlString");
                        // The user map is merged again after the refreshed connection parameters,
                        // so its keys still override connection keys in the retry.
                        if(requestObject instanceof Map) {
                            newParamMap.putAll((Map)requestObject);
                            queryParams = newParamMap;
                        }
                        response = BuiltInUtil.invokeUrl(urlString, typeString, newHeaderMap, queryParams, null, contentType, respDecoding, respType, mapToStringConversionEnabled, clientInterface.getWhitelistedURLs(), !isSdpod && Proxy.isProxyRequired(urlString), CONTENT_LENGTH_LIMIT);
                    }
                    responseMap = (Map<String,Object>) BuiltInUtil.getSimpleOrDetailedResponse(response, false);
                }
            }

            // responseMap is non-null on every path that reaches here. Without detailed, only its
            // responseText entry is stored under variableName.
            getWFResult().addVariable(variableName, isDetailed ? responseMap : responseMap.get("responseText"));

        }
        catch(ExecutionException ex)
        {
            LOGGER.log(Level.SEVERE,"[Invokeurl] [Execute] Error while executing Invoke url task ",ex);
            ErrorConstants.fileError(102,"exeExcep","exeExcep",new String[]{ex.getMessage()},statementTree.getLine());
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE,"[Invokeurl] [Execute] Error while executing Invoke url task ",ex);
            ErrorConstants.fileError(102,"internalExcep","internalExcep",new String[]{ex.getMessage()},statementTree.getLine());
        }
        super.execute();
    }

    /**
     * Flattens the files value into the two part maps. Lists recurse per element, maps become a
     * string part or a file part, and strings and File objects become file parts. A later entry
     * with the same field name replaces an earlier one, so two bare strings in a list leave only
     * the last one under "content". Values of other types are skipped.
     */
    public void addMultiPart(Object part, HashMap<String, File> filePart,
                             Map<String, Map<String, Object>> stringPart) {
        EvalExpression evalExpr = EvalExpression.getInstance(getTransaction().getReference());
        if (part instanceof List) 
        {
            List list = (List)evalExpr.typeCast(part, DataTypes.DelugeType.LIST);
            for (Object listObj : list) 
                {
                    addMultiPart(listObj, filePart, stringPart);
                }
        } 
        else if (part instanceof Map) 
        {
            HashMap<String, Object> map =(HashMap<String, Object>) evalExpr.typeCast(part, DataTypes.DelugeType.MAP);
            // Only a String value that Boolean.parseBoolean reads as true, such as "true" or
            // "TRUE", marks a string part. A missing key means a file part, whose field name
            // defaults to "content".
            Boolean isStringPart = map.containsKey("stringPart") ? Boolean.parseBoolean((String)map.get("stringPart")) : false;
            String fieldName = map.containsKey("paramName") ? (String)map.get("paramName") : DEFAULT_FILE_PARAM_NAME;
                
            if (isStringPart) {
                // The whole map, not only its content, is stored as the string part under its
                // field name.
                stringPart.put(fieldName, map);
                LOGGER.log(Level.SEVERE,"FILEENTITY:::MAPSTRING");
            } 
            else 
            {
                /**
                 * map["content"] is either a File or String content
                 */
                Object contents = map.get("content");
                // String content is wrapped in a new File named by fileName, which defaults to
                // "content". Any other content is cast to File, so a value of another type throws
                // ClassCastException.
                if(contents instanceof String)
                {
                    String content = (String) map.get("content");
                    String fileName = (String) map.getOrDefault("fileName", DEFAULT_FILE_PARAM_NAME);
                    File file = new File(fileName,content);
                    filePart.put(fieldName, file);
                    LOGGER.log(Level.SEVERE,"FILEENTITY:::MAPFILE");
                }
                else
                {
                    filePart.put(fieldName,(File)contents);
                }               
            }
        } 
        else if (part instanceof String) 
        {
            // A bare string always goes under the field "content" with file name "file", replacing
            // any earlier part under that field.
            String content = (String)evalExpr.typeCast(part, DataTypes.DelugeType.STRING);
            filePart.put(DEFAULT_FILE_PARAM_NAME, new File(DEFAULT_FILE_NAME,content));
            LOGGER.log(Level.SEVERE,"FILEENTITY:::STRING");
        } 
        else if(part instanceof File)
        {
            File file = (File) part;
            // A File keeps its own multipart field name when it has one; otherwise it goes under
            // "content".
            filePart.put(file.getMultiPartFieldName()!=null?file.getMultiPartFieldName():DEFAULT_FILE_PARAM_NAME, file);            
            LOGGER.log(Level.SEVERE,"FILEENTITY:::FILE");
        }

    }
}
