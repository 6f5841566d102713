package com.zoho.deluge.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.deluge.example.ExampleApp;
import com.zoho.deluge.example.ExampleHost;
import com.zoho.deluge.example.ExampleValidationClient;
import com.zoho.deluge.execute.Executor;
import com.zoho.deluge.livedata.SystemPropertiesImpl;
import com.zoho.deluge.v2.core.datatype.DatatypeFactoryImpl;
import com.zoho.deluge.v2.core.engine.function.FunctionEngineFactory;
import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;
import com.zoho.deluge.validate.WorkflowValidator;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Pages rendered through Executor.executeWorkflowPage.
 */
public class PageRenderTest {

	static String render(String page, List<Object> args) throws Exception {
		return String.valueOf(Executor.getInstance(ExampleHost.getReferencer()).executeWorkflowPage(page, args).getResult());
	}

	@Test
	public void rendersTextScriptletsLoopIfAndArguments() throws Exception {
		String page = "htmlpage Report(string title, list items, int limit = 2)\n<% n = items.size(); %><h1><%= title %> (<%= n %>)</h1>\n"
				+ "<ul><% for each i in items { %><li class=\"c<%= i %>\"><%= i.toUpperCase() %></li><% } %></ul>\n"
				+ "<p><% if (n > limit) { %>many<% } else { %>few<% } %></p>";
		assertEquals("<h1>Hi (3)</h1>\n<ul><li class=\"ca\">A</li><li class=\"cb\">B</li><li class=\"cc\">C</li></ul>\n<p>many</p>",
				render(page, Arrays.<Object>asList("Hi", Arrays.asList("a", "b", "c"), null)));
	}

	/**
	 * Page text is HTML, not a script literal: quotes and backslashes stay, a run that is only a quoted
	 * string validates and renders, and a string in a scriptlet inside a quoted attribute keeps its
	 * spaces and the attribute its one closing quote.
	 */
	@Test
	public void pageTextIsAddedAsWritten() throws Exception {
		String page = "<% for each x in {1} { %>\"only\"<% } %>\"a\" C:\\new <a title=\"<%= \"b c\" %>\"><%= null %></a>";
		new WorkflowValidator(ExampleApp.getSymbolTable(), null, new ExampleValidationClient(new SystemPropertiesImpl()), new FunctionEngineFactory(),
				new WebhookEngine(null), new DatatypeFactoryImpl(), null).validateWorkflowPage(page);
		assertEquals("\"only\"\"a\" C:\\new <a title=\"b c\"></a>", render(page, null));
	}

	@Test
	public void expressionLeftOpenInAQuoteRendersTheTextBeforeIt() throws Exception {
		assertTrue(render("<p title=\"<%= 1\">hi</p>", null).startsWith("<p title=\""));
	}
}
