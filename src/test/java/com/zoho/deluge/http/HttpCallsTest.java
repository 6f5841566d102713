/*
 * Starts a loopback HttpServer on a free port once for the class, points the crm integration at
 * it, and runs example-host scripts that call it. answer records each request into received, which
 * clear empties before every test, and replies with JSON naming the path, except for /auth and
 * /download. run builds a new referencer, stores its ExampleConnections for answer, and gives
 * connection conn a stale token. It then puts the server address in place of BASE. The tests check
 * both what the server received and what the script got back.
 */
package com.zoho.deluge.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.example.ExampleConnections;
import com.zoho.deluge.example.ExampleHost;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.execute.Executor;
import com.zoho.deluge.file.File;
import com.zoho.deluge.v2.integration.properties.InvokeIntegrationMetaDetails;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scripts of the example host that call a loopback server: what the server received and what the
 * script got back.
 */
public class HttpCallsTest {

	/**
	 * One received request: method, path with query, headers and body.
	 */
	static class Received {
		String method;
		String uri;
		Map<String, List<String>> headers;
		String body;

		String header(String name) {
			List<String> values = headers.get(name);
			// Returns the first value of the header, or null when it was not sent.
			return values != null ? values.get(0) : null;
		}
	}

	private static HttpServer server;
	private static String base;
	/**
	 * Concurrent list, since the server's handler thread adds entries while the test thread reads
	 * them.
	 */
	private static final List<Received> received = new CopyOnWriteArrayList<>();
	private static ExampleConnections connections;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is then read back into base.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", HttpCallsTest::answer);
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		// The crm integration now resolves to /crm on this server, so those calls land here with
		// that path prefix.
		InvokeIntegrationMetaDetails.getIntegration("crm").setIntegrationurl(base + "/crm");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void clear() {
		received.clear();
	}

	/**
	 * /auth wants the token "fresh": a stale one gets 401, and the sign-in service then hands out
	 * the fresh one. /download sends a file; any other path answers {"ok":true,"path":..}.
	 */
	private static void answer(HttpExchange exchange) throws IOException {
		Received request = new Received();
		request.method = exchange.getRequestMethod();
		request.uri = exchange.getRequestURI().toString();
		request.headers = exchange.getRequestHeaders();
		request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		received.add(request);
		int status = 200;
		String text = new JSONObject().put("ok", true).put("path", exchange.getRequestURI().getPath()).toString();
		if (request.uri.startsWith("/auth")) {
			boolean fresh = "Bearer fresh".equals(request.header("Authorization"));
			status = fresh ? 200 : 401;
			text = fresh ? "granted" : "expired";
			// Every /auth request, granted or not, switches conn to the fresh token in the
			// connections of the current run, so a retry can succeed.
			connections.setAuthorization("conn", "Bearer fresh");
		} else if (request.uri.startsWith("/download")) {
			text = "downloaded text";
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("X-Served", "loopback");
		// The length is sent from the byte count before the body is written.
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private Object run(String script) throws Exception {
		ExecutionReferencer referencer = ExampleHost.getReferencer();
		// Kept in the static field so answer can refresh the token for the run in progress.
		connections = (ExampleConnections) referencer.getConnectionInterface();
		connections.setAuthorization("conn", "Bearer stale");
		return Executor.getInstance(referencer).executeWorkflow(script.replace("BASE", base)).getResult();
	}

	@Test
	public void getWithParametersAndHeadersReturnsTheJsonAsMap() throws Exception {
		Object result = run("r = invokeurl [url: \"BASE/items\" type: GET parameters: {\"q\":\"a b\",\"n\":2} headers: {\"X-K\":\"v\"}];\n"
				+ "return r.get(\"path\");");
		assertEquals("/items", result);
		Received request = received.get(0);
		assertEquals("GET", request.method);
		// Parameter order is not fixed, so both orders pass, and the space is encoded as +.
		assertTrue(request.uri, request.uri.matches("/items\\?(q=a\\+b&n=2|n=2&q=a\\+b)"));
		assertEquals("v", request.header("X-K"));
		assertEquals("example", request.header("X-ZOHO-FROMSERVICE"));
	}

	@Test
	public void postSendsTheBodyOfInvokeurlAndTheFormOfPostUrl() throws Exception {
		run("r = invokeurl [url: \"BASE/raw\" type: POST parameters: \"plain body\"];\n"
				+ "s = postUrl(\"BASE/form\", {\"a\":\"1 2\"});\n"
				+ "t = invokeurl [url: \"BASE/typed\" type: PATCH parameters: {\"a\":1} content_type: \"application/json\"];");
		// invokeurl sends a text parameters value as the raw body, postUrl sends its map as form
		// data, and PATCH with a content type sends the map as JSON.
		assertEquals("POST", received.get(0).method);
		assertEquals("plain body", received.get(0).body);
		assertEquals("/form", received.get(1).uri);
		assertEquals("a=1+2", received.get(1).body);
		assertEquals("application/x-www-form-urlencoded", received.get(1).header("Content-Type"));
		assertEquals("PATCH {\"a\":1} application/json", received.get(2).method + " " + received.get(2).body + " " + received.get(2).header("Content-Type"));
	}

	@Test
	public void filesGoAsMultipartAndADownloadReadsTheServersText() throws Exception {
		run("f = \"file text\".toFile(\"notes.txt\");\n"
				+ "r = invokeurl [url: \"BASE/upload\" type: POST files: f];");
		Received request = received.get(0);
		assertTrue(request.header("Content-Type").startsWith("multipart/form-data; boundary="));
		// The file goes as a part named content, with its filename.
		assertTrue(request.body, request.body.contains("Content-Disposition: form-data; name=\"content\"; filename=\"notes.txt\"\r\n"));
		assertTrue(request.body, request.body.contains("\r\n\r\nfile text\r\n"));

		// A File built with a url reads its content from that url, and an unreachable port gives
		// error code 102.
		File file = new File("d.txt", new JSONObject().put("url", base + "/download"), "txt");
		assertEquals("downloaded text", file.getContent());
		try {
			new File("e.txt", new JSONObject().put("url", "http://localhost:1/closed"), "txt").getContent();
			fail();
		} catch (ExecutionException ex) {
			assertEquals(102, ex.getErrorCode());
		}
	}

	@Test
	public void scriptsRunWithoutAnIntegrationFolder() throws Exception {
		// A fresh host, since the folder is read once, when the integration classes load.
		Process host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dworkengine.rebrand_URL=missing", ExampleHost.class.getName(), "run", "examples/hello.ds").redirectErrorStream(true).start();
		String output = new String(host.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(output, output.endsWith("return: 16\n"));
	}

	@Test
	public void detailedResponseHasCodeHeadersAndText() throws Exception {
		Map<?, ?> result = (Map<?, ?>) run("r = invokeurl [url: \"BASE/detail\" type: GET detailed: true];\nreturn r;");
		// detailed: true gives a map with the status, the headers under lower-cased names, and the
		// body parsed as JSON.
		assertEquals(200, result.get("responseCode"));
		assertEquals("loopback", ((Map<?, ?>) result.get("responseHeader")).get("x-served"));
		assertEquals(true, ((Map<?, ?>) result.get("responseText")).get("ok"));
	}

	@Test
	public void unauthorizedCallIsRetriedOnceWithRefreshedConnection() throws Exception {
		// The stale token is refused, answer switches conn to fresh, and the script sees only the
		// granted second reply.
		Object result = run("r = invokeurl [url: \"BASE/auth\" type: GET connection: \"conn\"];\nreturn r;");
		assertEquals("granted", result);
		assertEquals(2, received.size());
		assertEquals("Bearer stale", received.get(0).header("Authorization"));
		assertEquals("Bearer fresh", received.get(1).header("Authorization"));
	}

	@Test(expected = ExecutionException.class)
	public void failedCallIsAScriptError() throws Exception {
		// Nothing listens on localhost port 1 here, so the failed connection must surface as an
		// ExecutionException.
		run("r = invokeurl [url: \"http://localhost:1/closed\" type: GET];");
	}

	@Test
	public void unknownConnectionIsNamedAtItsLine() throws Exception {
		try {
			run("x = 1;\nr = invokeurl [url: \"BASE/c\" type: GET connection: \"nope\"];");
			fail();
		} catch (ExecutionException ex) {
			assertEquals(2, ex.getLine());
			assertTrue(ex.getMessage(), ex.getMessage().endsWith("Connection nope does not exist"));
		}
	}

	@Test
	public void invokeIntegrationCallsTheServiceUrlWithPathBodyAndConnection() throws Exception {
		Object result = run("r = invokeintegration [service: \"crm\" path: \"leads\" type: PUT parameters: {\"p\":\"1\"} headers: {\"X-K\":\"v\"}"
				+ " body_type: raw body: \"payload\" connection: \"conn\"];\nreturn r;");
		// The path is appended to the crm integration URL, the parameters go in the query, and the
		// raw body is sent as given.
		assertEquals("/crm/leads", ((Map<?, ?>) result).get("path"));
		Received request = received.get(0);
		assertEquals("PUT /crm/leads?p=1", request.method + " " + request.uri);
		assertEquals("payload", request.body);
		assertEquals("v", request.header("X-K"));
		assertEquals("Bearer stale", request.header("Authorization"));
	}

	@Test
	public void integrationFunctionPostsItsArgumentsByName() throws Exception {
		// zoho.crm.getRecordById with a connection, by its operator as a stored script has it
		Object result = run("r = -|-2-|-(\"Leads\", 5, \"conn\");\nreturn r;");
		assertEquals("/crm/getRecordById", ((Map<?, ?>) result).get("path"));
		Received request = received.get(0);
		assertEquals("POST", request.method);
		// Arguments go as a JSON body keyed by parameter name; reparsing the body makes the
		// comparison independent of key order.
		assertEquals(new JSONObject().put("module", "Leads").put("id", 5).toString(), new JSONObject(request.body).toString());
		// The trailing "conn" argument supplies the token from that connection.
		assertEquals("Bearer stale", request.header("Authorization"));
	}
}
