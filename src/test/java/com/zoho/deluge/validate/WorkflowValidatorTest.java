/*
 * Validates Deluge scripts with WorkflowValidator against the example application's symbol table
 * and checks the types it records for variables, or the error it raises. setUp reloads that table
 * before each test, and validator() builds a new validator on it. validate() runs a script through
 * a new workflow table. assertError() expects the script to fail with a PopulateException carrying
 * a given message key and line. The tests cover plain scripts, user-defined functions, pages, URL
 * functions and field paths, and the errors reported for mistakes.
 */
package com.zoho.deluge.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zoho.deluge.example.ExampleApp;
import com.zoho.deluge.example.ExampleConnections;
import com.zoho.deluge.example.ExampleHost;
import com.zoho.deluge.example.ExampleValidationClient;
import com.zoho.deluge.v2.core.datatype.DatatypeFactoryImpl;
import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;
import com.zoho.deluge.v2.core.engine.webhook.exception.WebhookException;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.symbolTable.SymbolTableImpl;
import com.zoho.workengine.parser.symbolTable.WorkFlowSymbolTable;

import org.junit.Before;
import org.junit.Test;

/**
 * Scripts through WorkflowValidator, for the example application (its form Orders: ID, Title,
 * Amount, ...).
 */
public class WorkflowValidatorTest
{
	/**
	 * Every validator built here resolves forms such as Orders and Customer against this table,
	 * and the assertSame checks compare its views with the ones the workflow tables refer to.
	 */
	private SymbolTableImpl app;

	@Before
	public void setUp() throws Exception
	{
		app = ExampleApp.getSymbolTable();
	}

	private WorkflowValidator validator() throws Exception
	{
		ExampleConnections connections = new ExampleConnections();
		// The same ExampleConnections object goes to the function engine, the webhook engine and
		// the validator.
		return new WorkflowValidator(app, null, new ExampleValidationClient(), ExampleHost.getFunctionEngine(connections), new WebhookEngine(connections),
				new DatatypeFactoryImpl(), connections);
	}

	private WorkFlowSymbolTable validate(String script) throws Exception
	{
		// A new table for each script, so the variable types recorded for one script never carry
		// into another.
		WorkFlowSymbolTable wfSymTable = new WorkFlowSymbolTable("wf", false);
		wfSymTable.setWorkFlowType(-1);
		return validator().validateWorkflow(script, wfSymTable);
	}

	private PopulateException assertError(String messageKey, int line, String script) throws Exception
	{
		// Passes only when a PopulateException has both the expected key and line; it returns the
		// exception so the caller can also check its message. A different key or line fails in
		// assertEquals, and any other exception type propagates out of the test.
		try
		{
			validate(script);
		}
		catch(PopulateException ex)
		{
			assertEquals(messageKey, ex.getMessageKey());
			assertEquals(line, ex.getLineNumber());
			return ex;
		}
		// fail throws AssertionError, so the return below only satisfies the compiler.
		fail("no error for: " + script);
		return null;
	}

	@Test
	public void everyStatementKindPasses() throws Exception
	{
		// Variable a starts as a number and ends as text, and the check below expects STRING, the
		// type of its last assignment; c is BIGINT because a was still a number when a * 2 ran.
		WorkFlowSymbolTable wf = validate("// line comment\n/* block comment */\n"
				+ "a = 1;\ns = \"x\" + a;\nl = {1, 2, 3};\nm = {\"k\": a};\n"
				+ "if (a > 0) { info a; } else if (a == 0) { info s; } else { terminate; }\n"
				+ "for each n in l { if (n == 2) { continue; } else { break; } }\n"
				+ "for each index i in l { info i; }\n"
				+ "try { c = a * 2; } catch (e) { info e; }\n"
				+ "for each r in Orders[Amount > 10] { r.Title = \"big\"; info r.Amount; }\n"
				+ "id = insert into Orders [ Title = s Amount = 2.5 ];\n"
				+ "delete from Orders[ID == id];\n"
				+ "sendmail [ from: \"me@example.com\" to: \"you@example.com\" subject: s message: \"m\" ];\n"
				+ "sendmail [ from: zoho.adminuserid to: \"you@example.com\" subject: s message: \"m\" ];\n"
				+ "sendsms [ to: \"123\" message: s ];\n"
				+ "pushnotify [ to: \"u@example.com\" message: s view: \"Orders_Report\" ];\n"
				+ "share form \"-|-200-|-\" to \"u@example.com\";\n"
				+ "Notify [ level: a ];\n"
				+ "resp = invokeurl [ url: \"http://localhost/x\" type: GET ];\n"
				+ "invokeurl [ url: \"http://localhost/y\" type: POST ];\n"
				+ "invokeintegration [ url: \"http://localhost/z\" type: GET ];\n"
				+ "insert into Orders [ Title = \"t\" ];\n"
				+ "ifnull(a, 0);\n"
				+ "h = zoho.encryption.base64Encode(s);\n"
				+ "a = \"now a text\";\n"
				+ "return a;");
		assertEquals("STRING", wf.getVariableDataType("a"));
		assertEquals("LIST", wf.getVariableDataType("l"));
		assertEquals("MAP", wf.getVariableDataType("m"));
		assertEquals("BIGINT", wf.getVariableDataType("c"));
		assertEquals("BIGINT", wf.getVariableDataType("id"));
		assertEquals("OBJECT", wf.getVariableDataType("resp"));
		assertEquals("STRING", wf.getVariableDataType("h"));
		// The loop variable over Orders[...] must refer to the very view object the application
		// table holds.
		assertSame(app.getNView("Orders"), wf.getRefNView("r"));
	}

	@Test
	public void functionAndPagePass() throws Exception
	{
		// The namespace comes from the part before the dot, and parameter o takes its form Orders
		// as its type; the assertions below expect parameter c to refer to the Customer view.
		WorkFlowSymbolTable function = validator().validateUserDefinedWorkflow("int util.total(int a, Orders o, -|-100-|- c)\n{\n\tt = a + 1;\n\treturn t;\n}", false);
		assertEquals("util", function.getNameSpace());
		assertSame(app.getNView("Orders"), function.getRefNView("o"));
		assertSame(app.getNView("Customer"), function.getRefNView("c"));
		assertEquals("BIGINT", function.getVariableDataType("t"));
		// A page parameter declared string is recorded as STRING.
		WorkFlowSymbolTable page = validator().validateWorkflowPage("htmlpage P(string t)\n<b><%= t %></b>\n<% for each i in {1, 2} { %><i><%= i %></i><% } %>");
		assertEquals("STRING", page.getVariableDataType("t"));
	}

	@Test
	public void urlFunctionsCheckedByTheirRules() throws Exception
	{
		WorkFlowSymbolTable wf = validate("r = getUrl(\"http://localhost/items\");\np = postUrl(\"http://localhost/items\", {\"k\": \"v\"}, false);\ninfo r;");
		assertEquals("STRING", wf.getVariableDataType("r"));
		assertEquals("MAP", wf.getVariableDataType("p"));
		assertError("misMatchParamType", 2, "a = 1;\nr = getUrl(a);");
		assertError("numArgMismatchReqFnd", 2, "a = 1;\nr = getUrl();");
	}

	@Test
	public void fetchedFieldsAndFieldPathsOfNoForm() throws Exception
	{
		// the fetched field's type, not its form's, meets the operator
		assertEquals("DECIMAL", validate("a = Orders[ID > 0].Amount + 1;").getVariableDataType("a"));
		// Has no assertion: the test passes as long as this field path raises no error.
		validate("input.Title.X = 1;");
	}

	@Test
	public void mistakesReportedWithTheirLine() throws Exception
	{
		// The message text names the undefined variable.
		assertEquals("Variable c is not defined", assertError("undefinedVariable", 2, "a = 1;\nb = c + a;").getMessage());
		assertError("criteriaExprMisMatch", 2, "a = 1;\nif (a == \"x\") { }");
		assertError("properCriteria", 2, "a = 1;\nif (a) { }");
		assertError("numArgMismatchif", 2, "a = 1;\nb = ifnull(a);");
		assertError("notAbleToFindFunc", 3, "a = 1;\n\nb = nosuch(a);");
		assertError("varNotInFrm", 2, "a = 1;\nr = Orders[Nope == a];");
		assertError("missingToInMail", 2, "a = 1;\nsendmail [ from: \"me@example.com\"\n subject: \"s\" message: \"m\" ];");
		assertError("missingViewInPush", 2, "a = 1;\npushnotify [ to: \"u@example.com\" message: \"m\" ];");
		// A break inside the else branch of an if that sits in no loop is rejected on its own
		// line.
		assertError("branchingStatementError", 3, "if (1 == 1) {\n} else {\n break;\n}");
		assertError("listIterateError", 2, "a = 1;\nfor each n in a { }");
		assertError("typecannotbeassigned", 2, "r = Orders[ID == 1];\nr.Amount = \"x\";");
		assertError("formNotExistInApp", 2, "a = 1;\nshare form Nothing to \"a@example.com\";");
		// a workflow of no form that is not a script or function attaches only form fields
		for(String file : new String[] { "x", "input.Title" })
		{
			WorkFlowSymbolTable noForm = new WorkFlowSymbolTable("wf", false);
			noForm.setWorkFlowType(0);
			try
			{
				validator().validateWorkflow("x = \"a\";\nsendmail [ from: zoho.adminuserid to: \"a@example.com\" subject: \"s\" message: \"m\" attachments: file: " + file + " ];", noForm);
				fail();
			}
			catch(PopulateException ex)
			{
				assertEquals(2, ex.getLineNumber());
			}
		}
		try
		{
			// An unknown connection name makes the webhook engine throw WebhookException rather
			// than PopulateException, and it still carries the line number.
			validate("a = 1;\nr = invokeintegration [ service: \"crm\" path: \"/leads\" type: GET connection: \"nope\" ];");
			fail();
		}
		catch(WebhookException ex)
		{
			assertEquals(2, ex.getLineNumber());
			assertEquals("Connection nope does not exist", ex.getMessage());
		}
	}
}
