/*
 * Runs scripts end to end through Executor with the example host's referencer and checks the
 * result, the returned flag, the logged info lines and the errors raised. run and info are shared
 * with RunBuiltInsTest. Two tests rebuild the referencer from the example one with a single part
 * replaced: an external interface that records custom statements, or execution configurations with
 * a statement limit. The last test starts a local HTTP server that echoes each request's path.
 */
package com.zoho.deluge.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.error.Logger;
import com.zoho.deluge.example.ExampleHost;
import com.zoho.deluge.livedata.ExternalInterfaceImpl;
import com.zoho.deluge.statements.CustomStatement;
import com.zoho.deluge.v2.core.ExecutionConfigurations;
import com.zoho.deluge.v2.integration.properties.InvokeIntegrationMetaDetails;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Scripts run end to end through Executor: each statement family, and errors with their lines.
 */
public class RunStatementsTest {

	/**
	 * The Resultant carries the returned value, whether a return ran, the loggers and the failure
	 * flag.
	 */
	static Resultant run(String script) throws Exception {
		return Executor.getInstance(ExampleHost.getReferencer()).executeWorkflow(script);
	}

	/**
	 * Each logger's message goes through String.valueOf, so a null message becomes "null".
	 */
	static List<String> info(Resultant resultant) {
		List<String> lines = new ArrayList<String>();
		for (Logger logger : resultant.getLoggers()) {
			lines.add(String.valueOf(logger.getMessage()));
		}
		return lines;
	}

	@Test
	public void assignmentAndReturn() throws Exception {
		// 2 * 3 + 1 gives 7 as a Long; return ends the run, so the info after it never logs, and
		// both comment styles are skipped.
		Resultant resultant = run("x = 2;\n// a comment\ny = x * 3 + 1;\n/* more */\nreturn y;\ninfo \"after\";");
		assertEquals(7L, resultant.getResult());
		assertTrue(resultant.isReturned());
		// With no info run, the loggers are null rather than an empty list.
		assertEquals(null, resultant.getLoggers());
	}

	@Test
	public void ifElseIfElseRunsOneBranch() throws Exception {
		// Exactly one branch runs per element: 5 is "pos", 0 "zero", -5 "neg".
		Resultant resultant = run("for each x in {5, 0, -5} {\n if (x > 0) { info \"pos\"; } else if (x == 0) { info \"zero\"; } else { info \"neg\"; }\n}");
		assertEquals(Arrays.asList("pos", "zero", "neg"), info(resultant));
	}

	@Test
	public void forEachOverListMapAndTextWithBreakAndContinue() throws Exception {
		// continue skips 2 and break stops at 4, leaving 1 and 3; assigning v inside the map loop
		// writes back into m, as its printed values 10 and 20 show; text is looped over by its
		// comma-separated parts.
		Resultant resultant = run("for each x in {1, 2, 3, 4} { if (x == 2) { continue; } if (x == 4) { break; } info x; }\n"
				+ "m = {\"a\": 1, \"b\": 2};\nfor each v in m { info v; v = v * 10; }\ninfo m;\nfor each c in \"p,q\" { info c; }");
		assertEquals(Arrays.asList("1", "3", "1", "2", "{\"a\":10,\"b\":20}", "p", "q"), info(resultant));
		// the inner loop runs over a map, then over a list
		assertEquals(Arrays.asList("1", "2", "3"), info(run("for each c in {{\"a\": 1}, {2, 3}} { for each v in c { info v; } }")));
	}

	@Test
	public void forEachIndexBindsIndexes() throws Exception {
		// The index loop binds 0, 1, 2; index 1 is skipped, and a number plus text joins, giving
		// "0a" and "2c".
		Resultant resultant = run("l = {\"a\", \"b\", \"c\"};\nfor each index i in l { if (i == 1) { continue; } info i + l.get(i); }");
		assertEquals(Arrays.asList("0a", "2c"), info(resultant));
	}

	@Test
	public void returnInsideLoopEndsTheScript() throws Exception {
		// n holds 1 when x reaches 2, so the return gives 1 and the info after the loop never
		// runs.
		Resultant resultant = run("n = 0;\nfor each x in {1, 2, 3} { if (x == 2) { return n; } n = n + x; }\ninfo \"unreached\";");
		assertEquals(1L, resultant.getResult());
		assertEquals(null, resultant.getLoggers());
	}

	@Test
	public void tryCatchBindsTheErrorAndGoesOn() throws Exception {
		Resultant resultant = run("try {\n  a = 1;\n  b = a / 0;\n} catch (e) {\n  info e.get(\"lineNo\") + \": \" + e.get(\"message\");\n}\ninfo \"after\";");
		assertEquals(Arrays.asList("3: Division by zero", "after"), info(resultant));
		assertEquals(false, resultant.isFailure());
	}

	@Test
	public void terminateStopsTheScript() throws Exception {
		// terminate at x == 2 ends the whole script, so neither "x2" nor the final info 2 is
		// logged.
		Resultant resultant = run("info 1;\nfor each x in {1, 2} { if (x == 2) { terminate; } info \"x\" + x; }\ninfo 2;");
		assertEquals(Arrays.asList("1", "x1"), info(resultant));
	}

	@Test
	public void callsAsStatementsChangeListsAndMaps() throws Exception {
		// remove(0) on the list removes by index, dropping "a"; on the map remove(\"k\") removes
		// by key.
		Resultant resultant = run("l = List();\nl.add(\"a\");\nl.addAll({\"b\", \"c\"});\nl.remove(0);\nm = Map();\nm.put(\"k\", 1);\nm.putAll({\"j\": 2});\nm.remove(\"k\");\n"
				+ "info l;\ninfo m;");
		assertEquals(Arrays.asList("b,c", "{\"j\":2}"), info(resultant));
	}

	@Test
	public void customStatementGoesToTheHost() throws Exception {
		// The referencer is rebuilt from the example host's parts with the external interface
		// swapped for one that records each custom statement; the parameters arrive evaluated, n +
		// 1 as 3.
		ExecutionReferencer base = ExampleHost.getReferencer();
		List<String> received = new ArrayList<String>();
		ExternalInterfaceImpl external = new ExternalInterfaceImpl(base.getSystemProperties()) {
			@Override
			public void executeCustomStatement(CustomStatement stmt) {
				received.add(stmt.getName() + " " + stmt.getParams());
			}
		};
		ExecutionReferencer referencer = ExecutionReferencer.getInstance(base.getSymbolTable(), base.getRunTimeApp(), external, base.getClientInterface(),
				base.getFunctionEngine(), base.getConnectionInterface(), base.getWebhookEngine(), base.getDatatypeFactory());
		Executor.getInstance(referencer).executeCustomScript("n = 2;\nnotify [to: \"ops\" count: n + 1];");
		assertEquals(Arrays.asList("notify {\"to\":\"ops\",\"count\":3}"), received);
	}

	@Test
	public void errorReportsItsLine() throws Exception {
		try {
			run("a = 1;\nif (a == 1) {\n  info \"ok\";\n  b = \"x\" * a;\n}");
			fail();
		} catch (ExecutionException ex) {
			assertEquals(4, ex.getLine());
			assertEquals("Operator * cannot be used with Text and Number", ex.getMessage());
		}
		try {
			run("l = {1};\nfor each x in l {\n  info l.get(3);\n}");
			fail();
		} catch (ExecutionException ex) {
			assertEquals(3, ex.getLine());
		}
		try {
			run("m = \"abc\".toMap();\ninfo m;");
			fail();
		} catch (ExecutionException ex) {
			assertEquals("Error while calling function toMap", ex.getMessage());
		}
	}

	@Test
	public void statementLimitStopsTheRun() throws Exception {
		ExecutionReferencer base = ExampleHost.getReferencer();
		ExecutionConfigurations limits = new ExecutionConfigurations() {
			@Override
			public JSONObject getTaskLimitations() {
				return new JSONObject().put("statement", 3);
			}

			@Override
			public JSONObject getInvokeUrlConfiguration() {
				return null;
			}
		};
		ExecutionReferencer referencer = ExecutionReferencer.getInstance(base.getSymbolTable(), base.getRunTimeApp(), base.getExternal(), base.getClientInterface(),
				base.getFunctionEngine(), base.getConnectionInterface(), base.getWebhookEngine(), base.getDatatypeFactory(), limits);
		try {
			Executor.getInstance(referencer).executeWorkflow("a = 1;\nb = 2;\nc = 3;\nd = 4;");
			fail();
		} catch (ExecutionException ex) {
			assertEquals(4, ex.getLine());
			assertEquals("Statement limit of 3 exceeded", ex.getMessage());
			assertTrue(referencer.getResultant().isFailure());
		}
	}

	@Test
	public void returnOfInvokeurlAndInvokeintegrationGivesTheResponse() throws Exception {
		// Port 0 takes a free port; the handler answers each request with its own path, so the
		// result shows which URL was called.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			// Setting the crm integration URL makes invokeintegration join it with the path, so
			// "b" reaches "/crm/b".
			InvokeIntegrationMetaDetails.getIntegration("crm").setIntegrationurl(base + "/crm");
			assertEquals("/a", run("return invokeurl [url: \"" + base + "/a\" type: GET];").getResult());
			assertEquals("/crm/b", run("return invokeintegration [service: \"crm\" path: \"b\" type: GET];").getResult());
		} finally {
			server.stop(0);
		}
	}
}
