/*
 * Asks a configured validation endpoint to approve an outgoing invoke-url request. This happens
 * only when the execution configurations carry an apiValidation object whose apiValidationNeeded
 * flag is true; null configurations or a missing flag make the method do nothing. The target URL,
 * user id and optional connection name are added as headers, and the request is sent to the
 * configured URL with a signature appended. A response whose status is "FAILURE", or any exception
 * along the way, is filed as a code-102 error with line -1, since there is no statement tree here.
 */
package com.zoho.deluge.statements;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.file.File;
import com.zoho.deluge.util.BuiltInUtil;
import com.zoho.deluge.v2.core.ExecutionConfigurations;
import com.zoho.workengine.services.integration.DoHttpRequest;
import com.zoho.workengine.services.integration.DoHttpResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InvokeUrlValidation {
	public static final Logger LOGGER = Logger.getLogger(InvokeUrlValidation.class.getName());

	public static void validateInvokeUrlWithServiceTeam(String urlString, String zuId, String contentType, Object requestObject, String connectionLinkName, String httpType, Map<String, String> headerMap, Map<Object, Object> requestMap, String requestValues, HashMap<String, File> filePart, Map<String, Map<String, Object>> stringPart, Map queryParams, String responseDecoding, DoHttpRequest.ResponseType respType, int contentLengthLimit, ExecutionConfigurations executionConfigurations) {
		Object response = null;
		try {
			if (executionConfigurations != null) {
				LOGGER.log(Level.INFO, "[InvokeUrlValidation][validateInvokeUrlWithServiceTeam]");
				JSONObject apivalidation = executionConfigurations.getInvokeUrlConfiguration().has("apiValidation") ? executionConfigurations.getInvokeUrlConfiguration().getJSONObject("apiValidation") : new JSONObject();
				if (apivalidation.has("apiValidationNeeded") && apivalidation.getBoolean("apiValidationNeeded")) {
					String serviceTeamUrl = apivalidation.get("url").toString();
					// An unknown method name makes valueOf throw, which the catch below reports.
					DoHttpRequest.HttpMethod method = DoHttpRequest.HttpMethod.valueOf(httpType);
					if (connectionLinkName != null) {
						// These entries go into the caller's own header map object, so the caller
						// sees them after the method returns.
						headerMap.put("connectionLinkName", connectionLinkName);
					}
					headerMap.put("url", urlString);
					headerMap.put("zuid", zuId);
					// The signature is appended with no separator, so the configured URL must
					// already end in "?" or "&".
					serviceTeamUrl = serviceTeamUrl +	"iscsignature=" + SecurityUtil.sign();
					if (contentType == null) {
						// With no content type, the request map and raw request values go through
						// the form-style invokeUrl overload.
						response = (Map<?, ?>) BuiltInUtil.invokeUrl(serviceTeamUrl, httpType, headerMap, requestMap, requestValues, false, filePart, stringPart, false, queryParams, responseDecoding, respType, false, null, false, DoHttpResponse.CONTENT_LENGTH_LIMIT.intValue(), false);
					} else {
						// For body-carrying methods, a non-empty requestMap replaces a map-typed
						// requestObject as the body. For other methods, a map requestObject is
						// merged into requestMap, which then replaces the queryParams argument.
						if (DoHttpRequest.HttpMethod.isEntityEnclosingMethod(method)) {
							if (!requestMap.isEmpty() && (requestObject instanceof Map<?, ?>)) {
								requestObject = requestMap;
							}
						} else {
							if (requestObject instanceof Map<?, ?>) {
								requestMap.putAll((Map<? extends Object, ? extends Object>) requestObject);
								queryParams = requestMap;
							}
						}
						response = BuiltInUtil.invokeUrl(serviceTeamUrl, httpType, headerMap, queryParams, requestObject, contentType, responseDecoding, respType, false, null, false, DoHttpResponse.CONTENT_LENGTH_LIMIT.intValue());
					}
					Map<String, Object> responseMap = (Map<String, Object>) response;
					// A response that is not a map fails the cast above and is reported through
					// the catch block instead.
					if (responseMap != null && responseMap.containsKey("status") && responseMap.get("status").equals("FAILURE")) {
						ErrorConstants.fileError(102, "invokeurlserviceteamvaidationfailed", "invokeurlserviceteamvaidationfailed", new String[] { "Service team validation failed" }, -1);
					}
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "[InvokeUrlValidation][validateInvokeUrlWithServiceTeam][FAILURE]", ex);
			ErrorConstants.fileError(102, "errorWhileValidatingWithServiceTeam", "errorWhileValidatingWithServiceTeam", new String[] { ex.getMessage() }, -1);
		}
	}


}
