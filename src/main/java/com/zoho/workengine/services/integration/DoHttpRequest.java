package com.zoho.workengine.services.integration;

import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.file.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One outgoing HTTP call, sent with java.net.http. Query parameters are appended to the URL; the
 * body is either given bytes, url-encoded form fields, or multipart parts (which win when any part
 * was added).
 */
public class DoHttpRequest {

	public enum HttpMethod {
		GET, POST, PUT, PATCH, DELETE, HEAD;

		/**
		 * True for the methods that send a body: POST, PUT and PATCH.
		 */
		public static boolean isEntityEnclosingMethod(HttpMethod method) {
			return method == POST || method == PUT || method == PATCH;
		}
	}

	/**
	 * DEFAULT gives the response as text; FILE gives it as a file value.
	 */
	public enum ResponseType {
		DEFAULT, FILE
	}

	/**
	 * Headers that java.net.http sets itself and refuses from the caller.
	 */
	private static final Set<String> RESTRICTED_HEADERS = Set.of("connection", "content-length", "expect", "host", "upgrade");

	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

	private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);

	private static final HttpClient DIRECT_CLIENT = newClient(HttpClient.Builder.NO_PROXY);

	private String url;
	private HttpMethod method;
	private Map<String, String> headers = new LinkedHashMap<>();
	private StringBuilder query = new StringBuilder();
	private byte[] body;
	private String contentType;
	private ByteArrayOutputStream multipart;
	private String boundary;
	private Proxy proxy;
	private String responseDecoding;
	private ResponseType responseType = ResponseType.DEFAULT;
	private Integer contentLengthLimit;

	/**
	 * The method name is taken in any case; an unknown one throws IllegalArgumentException.
	 */
	public DoHttpRequest(String url, String method) {
		this.url = url.trim();
		this.method = HttpMethod.valueOf(method.toUpperCase());
	}

	public HttpMethod getMethod() {
		return method;
	}

	/**
	 * Null keys are skipped; a null value is sent as an empty header.
	 */
	public DoHttpRequest addHeaders(Map<?, ?> values) {
		if (values != null) {
			for (Map.Entry<?, ?> entry : values.entrySet()) {
				if (entry.getKey() != null) {
					headers.put(entry.getKey().toString(), toText(entry.getValue()));
				}
			}
		}
		return this;
	}

	public DoHttpRequest addQueryParams(Map<?, ?> params) {
		if (params != null && !params.isEmpty()) {
			addQueryString(formEncode(params));
		}
		return this;
	}

	/**
	 * Appends text that is already a query string, e.g. "a=1&b=2".
	 */
	public DoHttpRequest addQueryString(String text) {
		if (text != null && !text.isEmpty()) {
			query.append(query.length() > 0 ? "&" : "").append(text);
		}
		return this;
	}

	public DoHttpRequest setBody(byte[] content, String type) {
		this.body = content;
		this.contentType = type;
		return this;
	}

	public DoHttpRequest setBody(String content, String type) {
		return setBody(content.getBytes(StandardCharsets.UTF_8), type);
	}

	public DoHttpRequest setFormBody(Map<?, ?> params) {
		return setBody(formEncode(params), "application/x-www-form-urlencoded");
	}

	/**
	 * Adds one multipart/form-data part; a null fileName makes it a plain field.
	 */
	public DoHttpRequest addPart(String name, String fileName, String partType, byte[] content) {
		if (multipart == null) {
			multipart = new ByteArrayOutputStream();
			boundary = "----DelugeBoundary" + UUID.randomUUID().toString().replace("-", "");
		}
		StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
		head.append("Content-Disposition: form-data; name=\"").append(name).append('"');
		if (fileName != null) {
			head.append("; filename=\"").append(fileName).append('"');
		}
		head.append("\r\n");
		if (partType != null) {
			head.append("Content-Type: ").append(partType).append("\r\n");
		}
		head.append("\r\n");
		multipart.writeBytes(head.toString().getBytes(StandardCharsets.UTF_8));
		multipart.writeBytes(content != null ? content : new byte[0]);
		multipart.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
		return this;
	}

	public DoHttpRequest addPart(String name, String value) {
		return addPart(name, null, null, toText(value).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A file part of the file's name and content.
	 */
	public DoHttpRequest addPart(String name, File file) {
		return addPart(name, file.getName(), "application/octet-stream", file.getContentByteArray());
	}

	/**
	 * File values become file parts named by the key, other values text fields.
	 */
	public DoHttpRequest addParts(Map<?, ?> fields) {
		if (fields != null) {
			for (Map.Entry<?, ?> field : fields.entrySet()) {
				if (field.getValue() instanceof File) {
					addPart(String.valueOf(field.getKey()), (File) field.getValue());
				} else {
					addPart(String.valueOf(field.getKey()), toText(field.getValue()));
				}
			}
		}
		return this;
	}

	/**
	 * Null sends the call directly.
	 */
	public DoHttpRequest setProxy(Proxy proxy) {
		this.proxy = proxy;
		return this;
	}

	/**
	 * The charset the response text is read in; by default the response's own charset, else UTF-8.
	 */
	public DoHttpRequest setResponseDecoding(String responseDecoding) {
		this.responseDecoding = responseDecoding;
		return this;
	}

	public DoHttpRequest setResponseType(ResponseType responseType) {
		if (responseType != null) {
			this.responseType = responseType;
		}
		return this;
	}

	/**
	 * A response body longer than this many bytes is filed as an error; null reads any length.
	 */
	public DoHttpRequest setContentLengthLimit(Integer contentLengthLimit) {
		this.contentLengthLimit = contentLengthLimit;
		return this;
	}

	public DoHttpResponse execute() throws IOException {
		String target = url;
		if (query.length() > 0) {
			target = target + (target.contains("?") ? "&" : "?") + query;
		}
		HttpRequest.BodyPublisher publisher = HttpRequest.BodyPublishers.noBody();
		String type = contentType;
		if (multipart != null) {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			all.writeBytes(multipart.toByteArray());
			all.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			publisher = HttpRequest.BodyPublishers.ofByteArray(all.toByteArray());
			type = "multipart/form-data; boundary=" + boundary;
		} else if (body != null) {
			publisher = HttpRequest.BodyPublishers.ofByteArray(body);
		}
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(target)).method(method.name(), publisher);
		boolean hasType = false;
		for (Map.Entry<String, String> header : headers.entrySet()) {
			String name = header.getKey().trim();
			if (name.equalsIgnoreCase("Content-Type")) {
				// a multipart body needs its own boundary in the content type
				if (multipart != null) {
					continue;
				}
				hasType = true;
			}
			if (!RESTRICTED_HEADERS.contains(name.toLowerCase())) {
				builder.header(name, header.getValue());
			}
		}
		if (type != null && (!hasType || multipart != null)) {
			builder.header("Content-Type", type);
		}
		HttpClient client = proxy == null ? DIRECT_CLIENT : newClient(ProxySelector.of(new InetSocketAddress(proxy.getHost(), proxy.getPort())));
		HttpResponse<InputStream> response;
		try {
			response = client.send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		Map<String, String> responseHeaders = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> header : response.headers().map().entrySet()) {
			responseHeaders.put(header.getKey(), String.join(",", header.getValue()));
		}
		byte[] content = read(response.body());
		String responseContentType = response.headers().firstValue("Content-Type").orElse("");
		Object text;
		if (responseType == ResponseType.FILE) {
			text = new File(getFileName(response), content);
		} else {
			text = new String(content, getCharset(responseContentType));
		}
		return new DoHttpResponse(response.statusCode(), responseHeaders, text);
	}

	private static HttpClient newClient(ProxySelector proxySelector) {
		return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).followRedirects(HttpClient.Redirect.NORMAL).proxy(proxySelector).build();
	}

	private byte[] read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = stream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				if (contentLengthLimit != null && out.size() > contentLengthLimit) {
					ErrorConstants.fileError(102, "internalExcep", "internalExcep", new String[] { "The response is larger than " + contentLengthLimit + " bytes" }, -1);
				}
			}
			return out.toByteArray();
		}
	}

	private Charset getCharset(String responseContentType) {
		if (responseDecoding != null && !responseDecoding.isEmpty()) {
			return Charset.forName(responseDecoding);
		}
		Matcher matcher = CHARSET.matcher(responseContentType);
		return matcher.find() && Charset.isSupported(matcher.group(1)) ? Charset.forName(matcher.group(1)) : StandardCharsets.UTF_8;
	}

	/**
	 * From the Content-Disposition header, else the last segment of the URL's path, else "file".
	 */
	private String getFileName(HttpResponse<?> response) {
		Matcher matcher = FILE_NAME.matcher(response.headers().firstValue("Content-Disposition").orElse(""));
		if (matcher.find()) {
			return matcher.group(1).trim();
		}
		String path = response.uri().getPath();
		String last = path != null ? path.substring(path.lastIndexOf('/') + 1) : "";
		return last.isEmpty() ? "file" : last;
	}

	/**
	 * Url-encodes the entries as UTF-8 "key=value" pairs joined with '&amp;'.
	 */
	private static String formEncode(Map<?, ?> params) {
		StringBuilder text = new StringBuilder();
		if (params != null) {
			for (Map.Entry<?, ?> entry : params.entrySet()) {
				text.append(text.length() > 0 ? "&" : "");
				text.append(URLEncoder.encode(toText(entry.getKey()), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(toText(entry.getValue()), StandardCharsets.UTF_8));
			}
		}
		return text.toString();
	}

	private static String toText(Object value) {
		return value == null ? "" : value.toString();
	}
}
