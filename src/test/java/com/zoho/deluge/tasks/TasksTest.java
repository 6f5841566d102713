/*
 * Runs mail, SMS, push-notification, share and invokeurl statements through Executor. The
 * referencer's host collects mails in a list instead of sending them, and network calls land on a
 * loopback HttpServer started once for the class. The server records each request as one string
 * and replies with whatever answer holds, so a test sets answer before running to choose the
 * reply. startServer points the sms and pushnotification integration URLs at the server, and any
 * test that changes them sets them back. Limits come from the JSONObject handed to referencer, so
 * one test can cap a task count without affecting the others.
 */
package com.zoho.deluge.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.example.ExampleConnections;
import com.zoho.deluge.example.ExampleHost;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.execute.Executor;
import com.zoho.deluge.file.File;
import com.zoho.deluge.livedata.ExternalInterfaceImpl;
import com.zoho.deluge.livedata.FileAttachmentDetailsHolder;
import com.zoho.deluge.livedata.MailAttachmentDetailsHolder;
import com.zoho.deluge.livedata.MailClient;
import com.zoho.deluge.livedata.ReportAttachmentDetailsHolder;
import com.zoho.deluge.livedata.TemplateAttachmentDetailsHolder;
import com.zoho.deluge.livedata.ViewAttachmentDetailsHolder;
import com.zoho.deluge.v2.core.ExecutionConfigurations;
import com.zoho.deluge.v2.integration.properties.InvokeIntegrationMetaDetails;
import com.zoho.workengine.parser.symbolTable.SymbolTableImpl;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * sendmail reaches the host; sendsms and pushnotify reach a loopback server standing in for the
 * messaging services; mail, sms and webhook counts stop at their limits.
 */
public class TasksTest {

	/**
	 * Shared by every test; only stopServer stops it.
	 */
	private static HttpServer server;
	/**
	 * Root URL of the server, set by startServer once the port is known; referencer and the
	 * invokeurl case build URLs from it.
	 */
	private static String base;
	/** Each request as "METHOD path Authorization body". */
	private static final List<String> received = new CopyOnWriteArrayList<>();
	/** What the server answers. */
	private static String answer;

	/**
	 * An instance field, and JUnit makes a new instance for each test, so it holds only the
	 * current test's mails.
	 */
	private final List<MailClient> mails = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; backlog 0 takes the default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The handler runs on the server's thread, not the test's, which is why received is a
		// thread-safe list. An absent Authorization header is recorded as the text null.
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// answer must be non-null here; clear sets it before every test.
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// Every reply has status 202 and the exact byte length of answer.
			exchange.sendResponseHeaders(202, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		// These are global settings, so they stay for the whole class unless a test restores them.
		InvokeIntegrationMetaDetails.getIntegration("sms").setIntegrationurl(base + "/sms");
		InvokeIntegrationMetaDetails.getIntegration("pushnotification").setIntegrationurl(base + "/push");
	}

	@AfterClass
	public static void stopServer() {
		// A delay of 0 closes the server without waiting for open exchanges.
		server.stop(0);
	}

	@Before
	public void clear() {
		received.clear();
		// The default reply reports one accepted message;
		// clickatellRefusalIsReportedAtTheConnectionLine replaces it with a refusal.
		answer = "{\"messages\":[{\"accepted\":true}]}";
	}

	/**
	 * The example host's referencer with a host that keeps the mails, a connection "clickatell"
	 * whose URL is the loopback server's, and the given task limits.
	 */
	private ExecutionReferencer referencer(JSONObject limits) throws Exception {
		// This local shadows the field base, which is why the URL rewrite below names
		// TasksTest.base.
		ExecutionReferencer base = ExampleHost.getReferencer();
		((SymbolTableImpl) base.getSymbolTable()).addView(500L, "Big_Orders", 200L);
		// Only executeMailTask is overridden, so sendmail adds its MailClient to mails and nothing
		// is sent.
		ExternalInterfaceImpl external = new ExternalInterfaceImpl(base.getSystemProperties()) {
			@Override
			public void executeMailTask(MailClient mailClient) {
				mails.add(mailClient);
			}
		};
		ExampleConnections connections = new ExampleConnections() {
			@Override
			public Map<String, Object> getAuthenticationMap(String url, Map<Object, Object> params, String linkName, String method, Boolean oauth, Boolean refresh) throws Exception {
				Map<String, Object> authentication = super.getAuthenticationMap(url, params, linkName, method, oauth, refresh);
				// Keeps the path and swaps the https host for the loopback server under
				// /clickatell, so /messages arrives as /clickatell/messages.
				authentication.put("urlString", url.replace("https://platform.clickatell.com", TasksTest.base + "/clickatell"));
				return authentication;
			}
		};
		// key1 comes back as the request's Authorization header, which
		// smsAndPushNotificationReachTheirServices checks.
		connections.setAuthorization("clickatell", "key1");
		ExecutionConfigurations configurations = new ExecutionConfigurations() {
			@Override
			public JSONObject getTaskLimitations() {
				// Returned as given; an empty object sets no limit.
				return limits;
			}

			@Override
			public JSONObject getInvokeUrlConfiguration() {
				return new JSONObject();
			}
		};
		// Everything but external, connections and configurations is taken unchanged from the
		// example referencer.
		return ExecutionReferencer.getInstance(base.getSymbolTable(), base.getRunTimeApp(), external, base.getClientInterface(), base.getFunctionEngine(), connections,
				base.getWebhookEngine(), base.getDatatypeFactory(), configurations);
	}

	private void run(String script) throws Exception {
		// Builds a fresh referencer for each run, with no limits.
		Executor.getInstance(referencer(new JSONObject())).executeWorkflow(script);
	}

	@Test
	public void mailWithEveryClauseReachesTheHost() throws Exception {
		// One to string holding two comma-separated addresses is split, so the mail gets three
		// recipients in all.
		run("s = \"Hi\";\nf = \"hello\".toFile(\"a.txt\");\nsendmail\n[\n from: zoho.adminuserid\n to: \"b@example.com\", \"c@example.com, d@example.com\"\n"
				+ " cc: \"e@example.com\"\n bcc: \"f@example.com\"\n reply_to: \"g@example.com\"\n subject: \"Subject \" + s\n message: \"<b>Body</b>\"\n"
				+ " content_type: plain text\n language: English\n attachments: file: f, view: -|-500-|-[Quantity > 2] as PDF, report: -|-600-|- as CSV,"
				+ " template: -|-700-|- as PDF for 5\n];");
		// get(0) throws if sendmail never reached the overridden host method.
		MailClient mail = mails.get(0);
		assertEquals("admin@example.com", mail.getFromAddr());
		assertEquals(Arrays.asList("b@example.com", "c@example.com", "d@example.com"), mail.getToAddr());
		assertEquals(Arrays.asList("e@example.com"), mail.getCCAddr());
		assertEquals(Arrays.asList("f@example.com"), mail.getBCCAddr());
		assertEquals(Arrays.asList("g@example.com"), mail.getReplyTo());
		assertEquals("Subject Hi", mail.getSubject());
		assertEquals("<b>Body</b>", mail.getMessage());
		// content_type plain text is recorded as just plain.
		assertEquals("plain", mail.getContentType());
		assertEquals("English", mail.getLanguage());
		// Attachments keep the order of the attachments clause: file, view, report, template.
		List<MailAttachmentDetailsHolder> attachments = mail.getAttachMentHolder();
		assertEquals("a.txt", ((File) ((FileAttachmentDetailsHolder) attachments.get(0)).getValue()).getName());
		ViewAttachmentDetailsHolder view = (ViewAttachmentDetailsHolder) attachments.get(1);
		assertEquals(Arrays.asList(500L, "PDF", "UTC"), Arrays.asList(view.getViewID(), view.getAttachmentFormat(), view.getTimeZone()));
		// The view criteria Quantity > 2 keeps its value 2.
		assertEquals(Arrays.asList(2L), view.getCriteria().getValues());
		assertEquals(600L, (long) ((ReportAttachmentDetailsHolder) attachments.get(2)).getRecordID());
		TemplateAttachmentDetailsHolder template = (TemplateAttachmentDetailsHolder) attachments.get(3);
		assertEquals(Arrays.asList(700L, 5L, "PDF"), Arrays.asList(template.getTemplateID(), template.getRecordID(), template.getAttachmentFormat()));
	}

	@Test
	public void smsAndPushNotificationReachTheirServices() throws Exception {
		run("m = \"Order shipped\";\nsendsms [ to: \"+100\", \"+200\" message: m ];\npushnotify [ to: \"u@example.com\" message: m view: \"Orders\" ];\n"
				+ "sendsms [ to: \"+300\" message: \"via connection\" connection: \"clickatell\" ];");
		// Exactly three requests: two through the integration URLs and one through the connection.
		assertEquals(3, received.size());
		// Integration requests carry no Authorization header, so the recorded line shows null.
		assertTrue(received.get(0), received.get(0).startsWith("POST /sms/send null {"));
		// The sms integration receives both numbers joined as +100,+200. The connection request
		// sends to as a JSON array and the text under content.
		assertEquals(Arrays.asList("+100,+200", "Order shipped"), fields(0, "to", "message"));
		assertTrue(received.get(1), received.get(1).startsWith("POST /push/pushNotification null {"));
		assertEquals(Arrays.asList("u@example.com", "Order shipped", "Orders"), fields(1, "to", "message", "view"));
		assertTrue(received.get(2), received.get(2).startsWith("POST /clickatell/messages key1 {"));
		assertEquals(Arrays.asList("[\"+300\"]", "via connection"), fields(2, "to", "content"));
	}

	/**
	 * The named fields of the JSON body of the request, as text.
	 */
	private static List<String> fields(int request, String... names) {
		// The body is taken from the first '{' in the recorded line, so this relies on the method,
		// path and header having none. body.get throws when a name is absent, which fails the
		// test.
		JSONObject body = new JSONObject(received.get(request).substring(received.get(request).indexOf('{')));
		List<String> values = new ArrayList<>();
		for (String name : names) {
			values.add(body.get(name).toString());
		}
		return values;
	}

	@Test
	public void clickatellRefusalIsReportedAtTheConnectionLine() throws Exception {
		// No accepted messages plus an error description makes the connection send fail.
		answer = "{\"messages\":[],\"error\":\"1\",\"errorDescription\":\"Invalid API key\"}";
		try {
			run("sendsms\n[\n to: \"+300\"\n message: \"x\"\n connection: \"clickatell\"\n];");
			fail();
		} catch (ExecutionException ex) {
			assertEquals(5, ex.getLine());
			assertTrue(ex.getMessage(), ex.getMessage().contains("Invalid API key"));
		}
		try {
			// no connection "clickatell" is configured
			Executor.getInstance(ExampleHost.getReferencer()).executeWorkflow("sendsms\n[\n to: \"+300\"\n message: \"x\"\n connection: \"clickatell\"\n];");
			fail();
		} catch (ExecutionException ex) {
			assertEquals(5, ex.getLine());
			assertTrue(ex.getMessage(), ex.getMessage().contains("Connection clickatell does not exist"));
		}
	}

	@Test
	public void failingSmsAndPushServicesAreReportedAtTheirStatementLine() throws Exception {
		String[][] cases = { { "sms", "sendsms [ to: \"+1\" message: \"m\" ];" }, { "pushnotification", "pushnotify [ to: \"u\" message: \"m\" view: \"V\" ];" } };
		for (String[] service : cases) {
			// Points the service at localhost port 1 so the request fails.
			InvokeIntegrationMetaDetails.getIntegration(service[0]).setIntegrationurl("http://localhost:1/closed");
			try {
				run("x = 1;\n" + service[1]);
				fail(service[0]);
			} catch (ExecutionException ex) {
				assertEquals(service[0], 2, ex.getLine());
			} finally {
				// Restores the loopback URL so later tests reach the server again.
				InvokeIntegrationMetaDetails.getIntegration(service[0]).setIntegrationurl(base + (service[0].equals("sms") ? "/sms" : "/push"));
			}
		}
	}

	@Test
	public void shareRunsWithTheFormByLinkNameOrById() throws Exception {
		String script = "share form Orders to \"a@example.com\";\nshare form \"-|-200-|-\" to \"a@example.com\";\n"
				+ "share application to {\"a@example.com\", \"b@example.com\"};\nreturn \"ok\";";
		// Both share form lines must run: the first names the form by link name, the second by its
		// ID.
		assertEquals("ok", Executor.getInstance(referencer(new JSONObject())).executeWorkflow(script).getResult());
	}

	@Test
	public void goingPastALimitReportsItsError() throws Exception {
		String[][] cases = { { "email", "sendmail [ from: \"a@example.com\" to: \"b@example.com\" subject: \"s\" message: \"m\" ];" },
				{ "sms", "sendsms [ to: \"+1\" message: \"m\" ];" }, { "webhook", "r = invokeurl [ url: \"" + base + "/hook\" type: GET ];" } };
		for (String[] limit : cases) {
			// Each case caps only its own kind at 1.
			ExecutionReferencer referencer = referencer(new JSONObject().put(limit[0], 1));
			try {
				Executor.getInstance(referencer).executeWorkflow(limit[1] + "\n" + limit[1]);
				fail(limit[0]);
			} catch (ExecutionException ex) {
				assertEquals(limit[0], 2, ex.getLine());
				assertTrue(ex.getMessage(), ex.getMessage().endsWith("limit of 1 exceeded"));
			}
		}
		// Each case's first statement went through: one mail was kept, and one SMS and one
		// invokeurl GET reached the server, giving two requests.
		assertEquals(1, mails.size());
		assertEquals(2, received.size());
	}
}
