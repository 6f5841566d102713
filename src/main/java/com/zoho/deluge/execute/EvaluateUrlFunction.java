/*
 * Backs the scripting HTTP built-ins: GET, POST, PUT and DELETE helpers, plus invokeurl, which
 * takes the method name as text. Each short overload fills in the missing arguments (null headers,
 * isSimple true) and calls a fuller overload. The per-method full overloads escape the URL, log
 * authtoken usage, merge product headers through addDelugeHeaders and pass everything to
 * BuiltInUtil.invokeUrl. The three fields are set only by the package-private constructor and go
 * unchanged into every request. A request body is either a map of values or a raw string, and the
 * two occupy different argument slots of invokeUrl.
 */
package com.zoho.deluge.execute;

import HTTPClient.URI;

import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.util.BuiltInUtil;
import com.zoho.workengine.services.integration.DoHttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/* for all function involding in URL like invokeurl,getUrl,........,*/
public class EvaluateUrlFunction {
	/**
	 * Product headers that addDelugeHeaders adds to outgoing requests; on a shared name they
	 * overwrite the caller's header.
	 */
	private Map<String, String> detailsMap = null;
	/**
	 * Passed unchanged to BuiltInUtil.invokeUrl on every call.
	 */
	private Boolean isMapToStrConversionEnabled = null;
	/**
	 * Entries of allowed URLs, passed unchanged to BuiltInUtil.invokeUrl with each request.
	 */
	private List<Map<String, String>> whitelistedURLs = null;
	public static final Logger LOGGER = Logger.getLogger(EvaluateUrlFunction.class.getName());

	
	
	/**
	 * Stores the given references without copying them, so later changes the caller makes to the
	 * map or list are seen here.
	 */
	EvaluateUrlFunction(Map<String, String> productDetailsMap,Boolean isMapToStrConversionEnabled, List<Map<String, String>> whitelistedURLs){		
		this.detailsMap = productDetailsMap;
		this.isMapToStrConversionEnabled =isMapToStrConversionEnabled;
		this.whitelistedURLs = whitelistedURLs;
	}
	/**
	 * Leaves all three fields null, so requests carry only caller headers, and invokeUrl receives
	 * null for the conversion flag and the whitelist.
	 */
	public EvaluateUrlFunction()
	{
		
	}

	public Object geturl(String url) 
	{
		return this.geturl(url,null,true);
	}

	public Object geturl(String url, Boolean isSimple) 
	{
		return this.geturl(url,null,isSimple);
	}

	public Object geturl(String url, Map<String, String> headerMap) 
	{
		return this.geturl(url,headerMap,true);
	}

	/**
	 * Full GET form: escapes query characters with the HTTPClient URI helper before the authtoken
	 * check and the send, and passes no body.
	 */
	public Object geturl(String url, Map<String, String> headerMap, Boolean isSimple) 
	{
		
		url = URI.escape(url, URI.escpdQueryChar, true);
		analyseAuthtokenExist(url, null,headerMap);
		return BuiltInUtil.invokeUrl(url, DoHttpRequest.HttpMethod.GET.name(), this.addDelugeHeaders(headerMap), null, null, isSimple, null,null, this.isMapToStrConversionEnabled, this.whitelistedURLs);
	}

	public Object posturl(String url, Map requestValues) 
	{
		return this.posturl(url, requestValues,null,true);
	}

	public Object posturl(String url, Map requestValues, Boolean isSimple) 
	{
		return this.posturl(url, requestValues,null,isSimple);
	}
	
	public Object posturl(String url, Map requestValues,Map headerMap) 
	{
		return this.posturl(url, requestValues,headerMap,true);
	}
	
	/**
	 * A map body goes in the request-map slot and is also scanned for an authtoken key.
	 */
	public Object posturl(String url, Map requestValues,Map headerMap,Boolean isSimple) 
	{
		url = URI.escape(url, URI.escpdQueryChar, true);
		analyseAuthtokenExist(url, requestValues,headerMap);
		return BuiltInUtil.invokeUrl(url, DoHttpRequest.HttpMethod.POST.name(), this.addDelugeHeaders(headerMap), requestValues, null, isSimple, null,null, this.isMapToStrConversionEnabled, this.whitelistedURLs);
	}
	
	public Object posturl(String url,String requestValues)
	{
		return this.posturl(url,requestValues,null,true);
	}

	public Object posturl(String url,String requestValues,Boolean isSimple)
	{
		return this.posturl(url,requestValues,null,isSimple);
	}

	public Object posturl(String url,String requestValues,Map headerMap)
	{
		return this.posturl(url,requestValues,headerMap,true);
	}

	/**
	 * A string body goes in the raw-body slot, so only the URL and headers are checked for an
	 * authtoken.
	 */
	public Object posturl(String url,String requestValues,Map headerMap,Boolean issimple){
		url = URI.escape(url, URI.escpdQueryChar, true);
		analyseAuthtokenExist(url, null,headerMap);
		return BuiltInUtil.invokeUrl(url, DoHttpRequest.HttpMethod.POST.name(), this.addDelugeHeaders(headerMap), null, requestValues, issimple, null, null, this.isMapToStrConversionEnabled, this.whitelistedURLs);
	}	
	
	public Object puturl(String url, Map requestValues) 
	{
		return this.puturl(url, requestValues,null,true);
	}
	
	public Object puturl(String url, Map requestValues,Map headerMap) 
	{
		return this.puturl(url, requestValues,headerMap,true);
	}
	
	public Object puturl(String url, Map requestValues,Boolean isSimple) 
	{
		return this.puturl(url, requestValues,null,isSimple);
	}
	/**
	 * PUT with a map body, built like the POST map form.
	 */
	public Object puturl(String url, Map requestValues,Map headerMap,Boolean isSimple) 
	{
		
		url = URI.escape(url, URI.escpdQueryChar, true);
		analyseAuthtokenExist(url, requestValues,headerMap);
		return BuiltInUtil.invokeUrl(url,DoHttpRequest.HttpMethod.PUT.name(), this.addDelugeHeaders(headerMap), requestValues, null, isSimple, null,null, this.isMapToStrConversionEnabled, this.whitelistedURLs);
	}
	
	public Object puturl(String url,String requestValues)
	{
		return this.puturl(url,requestValues,null,true);
	}

	public Object puturl(String url,String requestValues,Map headerMap)
	{
		return this.puturl(url,requestValues,headerMap,true);
	}
	
	public Object puturl(String url,String requestValues,Boolean isSimple)
	{
		return this.puturl(url,requestValues,null,isSimple);
	}
	/**
	 * PUT with a raw string body, built like the POST string form.
	 */
	public Object puturl(String url,String requestValues,Map headerMap,Boolean issimple)
	{
		
		url = URI.escape(url, URI.escpdQueryChar, true);
		analyseAuthtokenExist(url, null,headerMap);
		return BuiltInUtil.invokeUrl(url, DoHttpRequest.HttpMethod.PUT.name(), this.addDelugeHeaders(headerMap), null, requestValues, issimple, null, null, this.isMapToStrConversionEnabled, this.whitelistedURLs);
	}
	
	public Object deleteurl(String url, Map requestValues) 
	{
		return this.deleteurl(url, requestValues,null,true);
	}
	
	public Object deleteurl(String url, Map requestValues,Map headerMap) 
	{
		return this.deleteurl(url, requestValues,headerMap,true);
	}
	
	
	public Object deleteurl(String url, Map requestValues,Boolean isSimple) 
	{
		return this.deleteurl(url, requestValues,null,isSimple);
	}
	
	
	/**
	 * DELETE can carry request values, passed in the request-map slot as in POST and PUT.
	 */
	public Object deleteurl(String url, Map requestValues,Map headerMap,Boolean isSimple) 
	{
		
		url = URI.escape(url, URI.escpdQueryChar, true);
		analyseAuthtokenExist(url, requestValues, headerMap);
		return BuiltInUtil.invokeUrl(url, DoHttpRequest.HttpMethod.DELETE.name(), this.addDelugeHeaders(headerMap), requestValues, null, isSimple, null,null, this.isMapToStrConversionEnabled, this.whitelistedURLs);
	}

	/**
	 * Unlike encryption_urlencode, this keeps form encoding, so spaces become + rather than %20.
	 * It also encodes / and :, which makes it fit a single parameter value rather than a whole
	 * URL.
	 */
	public static String encodeurl(String url) 
	{
		try 
		{
			return URLEncoder.encode(url,"UTF-8");
		}
		catch (UnsupportedEncodingException ex) 
		{
			String errorMessage = ex.getMessage();
			if(errorMessage == null)
			{
				errorMessage = "Internal Exception";
			}
			ErrorConstants.fileError(102, "internalExcep", "internalExcep", new String[]{errorMessage}, -1);
		}
		return null;
	}

    /**
     * The invokeurl overloads send the URL as given, without escaping. This form attaches no
     * headers at all, not even the product headers.
     */
    public Object invokeurl(String url,String type) 
	{            
		analyseAuthtokenExist(url, null, null);
		return BuiltInUtil.invokeUrl(url, type, null, null, null, true,null,null,this.isMapToStrConversionEnabled, this.whitelistedURLs);
	}

    public Object invokeurl(String url,String type,Boolean isSimple) 
	{
		analyseAuthtokenExist(url, null, null);
		return BuiltInUtil.invokeUrl(url, type, null, null, null, isSimple,null,null,this.isMapToStrConversionEnabled, this.whitelistedURLs);
	}

	/**
	 * For GET and HEAD, the caller's headers are merged with the product headers. The comparison
	 * is case-sensitive, so "get" does not match here.
	 */
	public Object invokeurl(String url, String type, Map<String, String> headerMap)
	{
		analyseAuthtokenExist(url, null, headerMap);
		if(type.equals("GET") || type.equals("HEAD")){
			return BuiltInUtil.invokeUrl(url, type, this.addDelugeHeaders(headerMap), null, null, true, null, null, this.isMapToStrConversionEnabled, this.whitelistedURLs);
		}
		return BuiltInUtil.invokeUrl(url, type, null, headerMap, null, true, null, null, this.isMapToStrConversionEnabled, this.whitelistedURLs);
	}

	public Object invokeurl(String url, String type, Map<String, String> headerMap, Boolean isSimple)
	{
		analyseAuthtokenExist(url, null, headerMap);
		if(type.equals("GET") || type.equals("HEAD")){
			return BuiltInUtil.invokeUrl(url, type, this.addDelugeHeaders(headerMap), null, null, isSimple, null, null, this.isMapToStrConversionEnabled, this.whitelistedURLs);
		}
		return BuiltInUtil.invokeUrl(url, type, null, headerMap, null, isSimple, null, null, this.isMapToStrConversionEnabled, this.whitelistedURLs);
	}

    /**
     * The request map is checked for an authtoken and passed in the request-map slot, while the
     * headers are merged with the product headers.
     */
    public Object invokeurl(String url,String type,Map<String,String> requestMap,Map<String,String> headerMap) 
    {
		analyseAuthtokenExist(url, requestMap, headerMap);
		return BuiltInUtil.invokeUrl(url, type,this.addDelugeHeaders(headerMap),requestMap,null,true,null,null,this.isMapToStrConversionEnabled, this.whitelistedURLs);        
    } 
    
    public Object invokeurl(String url,String type,String requestValues,Map<String,String> headerMap) 
    {                
		analyseAuthtokenExist(url, null, headerMap);
		return BuiltInUtil.invokeUrl(url, type,this.addDelugeHeaders(headerMap),null,requestValues,true,null,null,this.isMapToStrConversionEnabled, this.whitelistedURLs);
    }

    public Object invokeurl(String url,String type,Map<String,String> requestMap,Map<String,String> headerMap,Boolean isSimple) 
    {                
		analyseAuthtokenExist(url, requestMap, headerMap);
		return BuiltInUtil.invokeUrl(url, type,this.addDelugeHeaders(headerMap),requestMap,null,isSimple,null,null,this.isMapToStrConversionEnabled, this.whitelistedURLs);                
    } 

    public Object invokeurl(String url, String type,String requestValues, Map<String, String> headerMap,Boolean isSimple)
	{                
		analyseAuthtokenExist(url, null, headerMap);
		return BuiltInUtil.invokeUrl(url, type,this.addDelugeHeaders(headerMap),null,requestValues, isSimple,null,null,this.isMapToStrConversionEnabled, this.whitelistedURLs);
	}

	/**
	 * Merges the product headers into the caller's map in place, so the caller's map is changed
	 * and shared keys take the product value. With null headers it returns detailsMap itself,
	 * which is null for the no-argument constructor. Example: {Accept: json} plus detailsMap
	 * {X-Id: 7} returns the caller's own map, now holding both.
	 */
	public Map<String, String> addDelugeHeaders(Map<String, String> headers) 
	{
		if(headers == null){
			return detailsMap;
		}
		if (detailsMap != null) {
			headers.putAll(detailsMap);
		}
		return headers;
	}
	
	/**
	 * Only logs and never stops the request. It matches "authtoken" anywhere in the URL text
	 * (case-sensitive), an authtoken key in the parameter map, or an Authorization header that
	 * starts with the checked token prefix.
	 */
	private void analyseAuthtokenExist(String urlString, Map paramMap, Map<String, String> headerMap)
	{
		if((urlString != null && urlString.contains("authtoken")) || (paramMap != null && paramMap.containsKey("authtoken")) || (headerMap != null && headerMap.containsKey("Authorization") && headerMap.get("Authorization").startsWith("Zoho-authtoken")))
		{
			// Cuts the query string before logging, so the token value stays out of the log.
			// Example: a URL ending in /api?authtoken=abc logs only the part up to /api, along
			// with the current time in milliseconds.
			String urlDomain = (urlString.contains("?")) ? urlString.split("\\?")[0] : urlString;
			LOGGER.log(Level.SEVERE,"[INVOKEURL WITH AUTHTOKEN USAGE] [{0}],[{1}]",new Object[]{urlDomain,System.currentTimeMillis()});
		}
	}

}
