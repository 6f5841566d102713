package com.zoho.workengine.http.request.builder;

import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.workengine.http.request.DelugeHttpEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the parts of a request body of one body type.
 */
public class DelugeHttpEntityBuilder {

	private String bodyType;
	private ExecutionReferencer referencer;
	private List<Object> parts = new ArrayList<>();

	private DelugeHttpEntityBuilder(String bodyType, ExecutionReferencer referencer) {
		this.bodyType = bodyType;
		this.referencer = referencer;
	}

	public static DelugeHttpEntityBuilder create(String bodyType, ExecutionReferencer referencer) {
		return new DelugeHttpEntityBuilder(bodyType, referencer);
	}

	/**
	 * A list adds each of its elements as a part; any other value is one part.
	 */
	public DelugeHttpEntityBuilder addMultipleParts(Object body) {
		if (body instanceof List) {
			parts.addAll((List<?>) body);
		} else {
			parts.add(body);
		}
		return this;
	}

	public DelugeHttpEntity buildEntity() {
		return new DelugeHttpEntity(bodyType, parts);
	}
}
