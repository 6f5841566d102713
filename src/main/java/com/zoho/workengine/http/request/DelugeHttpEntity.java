package com.zoho.workengine.http.request;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.file.File;
import com.zoho.workengine.services.integration.DoHttpRequest;

import java.util.List;
import java.util.Map;

/**
 * The body of a script's HTTP request: its body type (multipartdata, formdata, binary or raw) and
 * its parts as script values.
 */
public class DelugeHttpEntity {

	private String bodyType;
	private List<Object> parts;
	private ExecutionReferencer referencer;

	public DelugeHttpEntity(String bodyType, List<Object> parts) {
		this.bodyType = bodyType;
		this.parts = parts;
	}

	public void setExecutionReferencer(ExecutionReferencer referencer) {
		this.referencer = referencer;
	}

	/**
	 * multipartdata: a file part is named by its multipart field name (else "file"), a map gives one
	 * part per entry. formdata: a map is url-encoded, a text sent as it is. binary: the file's
	 * bytes. raw: the text, as text/plain unless the headers name a type.
	 */
	public void addTo(DoHttpRequest request) {
		String type = bodyType.toLowerCase();
		for (Object part : parts) {
			if (type.equals("multipartdata")) {
				if (part instanceof File) {
					request.addPart(((File) part).getMultiPartFieldName() != null ? ((File) part).getMultiPartFieldName() : "file", (File) part);
				} else if (part instanceof Map) {
					request.addParts((Map<?, ?>) part);
				}
			} else if (type.equals("formdata")) {
				if (part instanceof Map) {
					request.setFormBody((Map<?, ?>) part);
				} else {
					request.setBody(String.valueOf(part), "application/x-www-form-urlencoded");
				}
			} else if (type.equals("binary") && part instanceof File) {
				request.setBody(((File) part).getContentByteArray(), "application/octet-stream");
			} else {
				request.setBody(String.valueOf(part), "text/plain; charset=UTF-8");
			}
		}
	}
}
