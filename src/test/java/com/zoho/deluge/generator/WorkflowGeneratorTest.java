/*
 * Checks WorkflowGenerator and WorkflowGeneratorAsJSON on SCRIPT against an app that setUp builds
 * afresh for each test. generate validates the script and writes it with references either by name
 * or as -|-ID-|- markers. The text tests compare ParserUtil parse trees and map the ID form back
 * to names. The JSON test expects one object per top-level statement, in script order. Each
 * generator call gets a new validator and a new workflow symbol table, and shares the app, form,
 * client and engines.
 */
package com.zoho.deluge.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.deluge.example.ExampleConnections;
import com.zoho.deluge.example.ExampleHost;
import com.zoho.deluge.example.ExampleValidationClient;
import com.zoho.deluge.util.ParserUtil;
import com.zoho.deluge.v2.core.datatype.DatatypeFactoryImpl;
import com.zoho.deluge.v2.core.engine.function.FunctionEngineFactory;
import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;
import com.zoho.deluge.validate.WorkflowValidator;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.symbolTable.SymbolTableImpl;
import com.zoho.workengine.parser.symbolTable.WorkFlowSymbolTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * A script of every statement kind, validated and written back as text (with IDs and with names)
 * and as JSON, for an app with one form, Orders (ID, Name, Amount), as a client action of Orders.
 */
public class WorkflowGeneratorTest
{
	/**
	 * Each line holds a different statement or expression form; the JSON test expects the
	 * top-level statements in this order, with the two comments first.
	 */
	private static final String SCRIPT = "// every statement kind\n/* block */\na = 1;\ns = \"x\" + a;\nl = {1, 2, 3};\n"
			+ "if (a > 0 && s != \"y\") { info a; } else if (a == 0) { info s; } else { terminate; }\n"
			+ "for each n in l { if (n == 2) { continue; } else { break; } }\n"
			+ "for each index i in l { info i; }\n"
			+ "try { c = (a + 1) * 2 - -a - (a - 1); b = !(a == 1 && a == 2) || a in l; } catch (e) { info e; }\n"
			+ "for each r in Orders[Amount > 10 sort by Amount desc range from 1 to 5] { r.Name = \"big\"; }\n"
			+ "k = Orders[ID > 0].count();\n"
			+ "id = insert into Orders [ Name = s Amount = 2.5 ];\ninsert into Orders [ Name = \"b\" ];\n"
			+ "delete from Orders[ID == id];\n"
			+ "sendmail [ from: \"me@example.com\" to: \"you@example.com\" subject: s message: \"m\" ];\n"
			+ "sendsms [ to: \"123\" message: s ];\npushnotify [ to: \"u@example.com\" message: s view: \"Orders_Report\" ];\n"
			+ "share form Orders to \"u@example.com\";\nNotify [ level: a ];\n"
			+ "resp = invokeurl [ url: \"http://localhost/x\" type: GET ];\nri = invokeintegration [ url: \"http://localhost/y\" type: GET ];\n"
			+ "ifnull(a, 0);\nh = zoho.encryption.base64Encode(s);\nName.hide();\nreturn a;";

	private SymbolTableImpl app;
	private NView orders;
	private ExampleValidationClient client = new ExampleValidationClient();
	private ExampleConnections connections = new ExampleConnections();
	/**
	 * Built in setUp from the shared connections and handed both to the validator and to the
	 * generators.
	 */
	private FunctionEngineFactory functionEngine;

	@Before
	public void setUp() throws Exception
	{
		app = new SymbolTableImpl(1L, "shop", "dd-MMM-yyyy", "GMT");
		// No Added_User is written into inserts
		app.setInternalService(true);
		// Orders has ID 10 and components 11 to 13, the numbers that appear as -|-10-|- to
		// -|-13-|- in the ID-form text.
		orders = new NView(10L, "Orders", "orders", "ID");
		orders.addNViewComponent(new NViewComponent(11L, "ID", "ID", "BIGINT", 1));
		orders.addNViewComponent(new NViewComponent(12L, "Name", "NAME", "STRING", 1));
		orders.addNViewComponent(new NViewComponent(13L, "Amount", "AMOUNT", "DECIMAL", 1));
		app.addNView(orders);
		functionEngine = ExampleHost.getFunctionEngine(connections);
	}

	private WorkflowValidator validator()
	{
		// A new validator per call, with Orders passed as the form alongside the app.
		return new WorkflowValidator(app, orders, client, functionEngine, new WebhookEngine(connections), new DatatypeFactoryImpl(), connections);
	}

	private WorkFlowSymbolTable table()
	{
		WorkFlowSymbolTable wfSymTable = new WorkFlowSymbolTable("wf", false);
		// a client action
		wfSymTable.setWorkFlowType(1);
		return wfSymTable;
	}

	private String generate(String script, boolean byName) throws Exception
	{
		WorkflowGenerator generator = new WorkflowGenerator(app, orders, client, functionEngine, connections);
		return byName ? generator.generateWorkflowByName(validator(), script, table()) : generator.generateWorkflow(validator(), script, table());
	}

	private static String tree(String script) throws Exception
	{
		// toStringTree makes two parses comparable as text, whatever the layout of the source.
		return ParserUtil.parseWorkflow(script).toStringTree();
	}

	@Test
	public void textParsesBackToTheSameTree() throws Exception
	{
		String text = generate(SCRIPT, true);
		// Equal trees show the written text keeps every statement and expression, though its
		// layout differs.
		assertEquals(tree(SCRIPT), tree(text));
		assertTrue(text, text.contains("for each n in l\n{\n\tif (n == 2)\n\t{\n\t\tcontinue;\n\t}\n\telse\n\t{\n\t\tbreak;\n\t}\n}\n"));
		// -a is written as (0 - a), which still parses to the same tree, as the assertion above
		// proves.
		assertTrue(text, text.contains("\tc = (a + 1) * 2 - (0 - a) - (a - 1);\n\tb = !(a == 1 && a == 2) || a in l;\n"));
		assertTrue(text, text.contains("id = insert into Orders\n[\n\tName = s\n\tAmount = 2.5\n];\n"));
		assertTrue(text, text.contains("resp = invokeurl\n[\n\turl :\"http://localhost/x\"\n\ttype :GET\n];\n"));
		// Written text is written again unchanged
		assertEquals(text, generate(text, true));
	}

	@Test
	public void idsAndNamesDifferOnlyInFieldReferences() throws Exception
	{
		String byId = generate(SCRIPT, false);
		String byName = generate(SCRIPT, true);
		// The two texts must differ, so references really are written as IDs.
		assertNotEquals(byName, byId);
		assertTrue(byId, byId.contains("for each r in -|-10-|-[-|-13-|- > 10 sort by -|-13-|- desc range from 1 to 5]\n{\n\tr.-|-12-|- = \"big\";\n"));
		String[][] names = { { "10", "Orders" }, { "11", "ID" }, { "12", "Name" }, { "13", "Amount" } };
		// a shared form is written by its ID quoted
		String named = byId.replace("share form \"-|-10-|-\"", "share form Orders");
		for(String[] name : names)
		{
			// Replacing each -|-id-|- marker by its name must give exactly the by-name text, so
			// IDs are the only difference.
			named = named.replace("-|-" + name[0] + "-|-", name[1]);
		}
		assertEquals(byName, named);
		// The ID form must also parse on its own.
		ParserUtil.parseWorkflow(byId);
	}

	@Test
	public void jsonListsEveryStatement() throws Exception
	{
		JSONArray statements = new WorkflowGeneratorAsJSON(app, orders, client, functionEngine, new WebhookEngine(connections), connections).generateWorkflowJSON(validator(), SCRIPT, table());
		CommonTree scriptTree = ParserUtil.parseWorkflow(SCRIPT);
		List<String> taskNames = new ArrayList<String>();
		for(int ind = 0; ind < statements.length(); ind++)
		{
			JSONObject statement = statements.getJSONObject(ind);
			// Each object carries the line of the matching top-level child of the parse tree, so
			// JSON entries and tree children line up one to one.
			assertEquals(scriptTree.getChild(ind).getLine(), statement.optInt("lineNumber"));
			taskNames.add(statement.optString("taskName"));
		}
		assertEquals(Arrays.asList("Comment", "Comment", "Assignment", "Assignment", "Assignment", "If", "EachIteration", "EachIndexIteration", "TryCatch",
				"EachIteration", "AggregateFunction", "InsertRecord", "InsertRecord", "DeleteRecords", "SendMail", "SendSMS", "PushNotification", "Share",
				"CustomStatement", "Assignment", "Assignment", "CallFunction", "EncryptFunction", "ClientTask", "Return"), taskNames);
		// Index 5 is the if statement: its own criteria and body, then the else-if and the else as
		// branches.
		JSONObject ifStatement = statements.getJSONObject(5);
		assertEquals("a > 0 && s != \"y\"", ifStatement.getString("criteria"));
		assertEquals("Info", ifStatement.getJSONArray("statements").getJSONObject(0).getString("taskName"));
		assertEquals("a == 0", ifStatement.getJSONArray("branches").getJSONObject(0).getString("criteria"));
		assertEquals("Else", ifStatement.getJSONArray("branches").getJSONObject(1).getString("taskName"));
		// Index 9 is the for each over Orders, whose field assignment becomes an UpdateRecord.
		JSONObject update = statements.getJSONObject(9).getJSONArray("statements").getJSONObject(0);
		assertEquals("UpdateRecord", update.getString("taskName"));
		assertEquals("r.Name", update.getString("variableName"));
		assertEquals("Orders[Amount > 10 sort by Amount desc range from 1 to 5]", statements.getJSONObject(9).getString("value"));
		assertEquals("ID == id", statements.getJSONObject(13).getString("criteria"));
		assertEquals("s", statements.getJSONObject(11).getJSONArray("fieldsList").getJSONObject(0).getString("value"));
		// The Notify argument is kept as its expression text.
		assertEquals("{\"level\":\"a\"}", statements.getJSONObject(18).getJSONObject("params").toString());
		// Index 20, the invokeintegration call, keeps its whole call as the value text.
		assertEquals("invokeintegration\n[\n\turl :\"http://localhost/y\"\n\ttype :GET\n]", statements.getJSONObject(20).getString("value"));
	}
}
