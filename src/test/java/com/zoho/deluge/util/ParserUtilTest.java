/*
 * Parses small scripts with ParserUtil and compares each tree with a compact string built by
 * shape, so any change in the tree the parser builds shows up as a changed expected string. stmt
 * and expr pick the node under test out of the workflow root; the other tests walk the tree by
 * hand when an inner node's text matters. Token types appear as numbers, so expected strings
 * depend on the token numbering.
 */
package com.zoho.deluge.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;
import org.junit.Test;

/**
 * Each construct family parses to the shape its readers walk. A node shows as its token type; a leaf,
 * and a name node with children, also shows its text (type:text); a shape-only node (type not pinned
 * in Deluge.tokens) shows as "_".
 */
public class ParserUtilTest
{
	/**
	 * Builds a Lisp-like string recursively: a leaf prints as type:text, and an inner node as
	 * (type child child ...) with its children in order.
	 */
	private static String shape(Tree t)
	{
		// Types above 719 print as "_", so expected strings do not depend on their numbers, e.g.
		// the for-each header (_ 654:r 654:list).
		String type = t.getType() > 719 ? "_" : String.valueOf(t.getType());
		if(t.getChildCount() == 0)
		{
			return type + ":" + t.getText();
		}
		StringBuilder sb = new StringBuilder("(").append(type);
		// Nodes of these four types also print their text when they have children, as in
		// (654:getRecords ...) or (539:sum ...).
		if(t.getType() == 654 || t.getType() == 349 || t.getType() == 539 || t.getType() == 659)
		{
			sb.append(':').append(t.getText());
		}
		for(int i = 0; i < t.getChildCount(); i++)
		{
			sb.append(' ').append(shape(t.getChild(i)));
		}
		return sb.append(')').toString();
	}

	private static String stmt(String script) throws RecognitionException
	{
		CommonTree root = ParserUtil.parseWorkflow(script);
		// The root must be type 6, the same type an empty block shows as 6:STATEMENTS; only its
		// first statement is returned.
		assertEquals(6, root.getType());
		return shape(root.getChild(0));
	}

	private static String expr(String expression) throws RecognitionException
	{
		// Wraps the expression as "x = ...;" and takes child 1 of the assignment: root, then
		// statement 7, then assignment 605, then its right side.
		return shape(ParserUtil.parseWorkflow("x = " + expression + ";").getChild(0).getChild(0).getChild(1));
	}

	@Test
	public void assignment() throws Exception
	{
		assertEquals("(7 (605 654:x 606:1))", stmt("x = 1;"));
		assertEquals("(7 (605 (181 (349:input 654:Sub 654:Grp 654:F)) 654:y))", stmt("input.Sub.Grp.F = y;"));
		CommonTree vardef = (CommonTree) ParserUtil.parseWorkflow("rec.F = 2;").getChild(0).getChild(0);
		assertEquals("rec", vardef.getChild(0).getChild(0).getText());
		// The assignment node's own text is the = sign, while its first child holds the record
		// path.
		assertEquals("=", vardef.getText());
	}

	@Test
	public void ifElse() throws Exception
	{
		// The line comment after the block is absent from the tree, and the empty else-if block
		// becomes the leaf 6:STATEMENTS.
		assertEquals("(5 654:a (6 (7 (605 654:x 606:1))) (9 654:b 6:STATEMENTS) (10 (6 637:break)))",
				stmt("if (a) { x = 1; } // dropped\n else if (b) { } else { break; }"));
	}

	@Test
	public void loopsReturnTryInfo() throws Exception
	{
		assertEquals("(19 (_ 654:r 654:list) (6 638:continue))", stmt("for each r in list { continue; }"));
		assertEquals("(20 (_ 654:i 654:list) (6 (537 654:i)))", stmt("for each index i in list { return i; }"));
		assertEquals("(182 (183 6:STATEMENTS) (184 (186 654:e) (187 (6 (22 (536 713:info 654:e))))))", stmt("try { } catch (e) { info e; }"));
		// Upper-case RETURN is accepted, and with no value it becomes a leaf that keeps its text
		// as written.
		assertEquals("537:RETURN", stmt("RETURN;"));
	}

	@Test
	public void calls() throws Exception
	{
		// WorkflowAdaptor reshapes CALL into the function-name node: prefix (28/34) or receiver, then ARGUMENTS.
		assertEquals("(29 (654:f 30:ARGUMENTS))", stmt("f();"));
		assertEquals("(29 (654:getRecords (28 654:zoho (34 654:crm.v2)) (30 652:\"Leads\" (13 654:k 606:1))))",
				stmt("zoho.crm.v2.getRecords(\"Leads\", k: 1);"));
		// A call inside an expression is type 27 rather than 29, and a chained call nests the
		// inner call as the receiver.
		assertEquals("(27 (654:size (27 (654:get (28 654:l) (30 606:0))) 30:ARGUMENTS))", expr("l.get(0).size()"));
		assertEquals("(27 (654:trim (604 654:a 652:\"b\") 30:ARGUMENTS))", expr("(a + \"b\").trim()"));
		// keyword method names and the if function; the receiver node carries the receiver's name (EvalFunction reads it)
		assertEquals("(29 (654:insert (28 654:c) (30 (13 652:\"k\" 606:1))))", stmt("c.insert(\"k\": 1);"));
		assertEquals("(27 (654:if (30 654:a 606:1 606:2)))", expr("if(a, 1, 2)"));
		// Child 0 of the call node carries the receiver's name, l.
		assertEquals("l", ParserUtil.parseWorkflow("l.delete(1);").getChild(0).getChild(0).getChild(0).getText());
	}

	@Test
	public void collections() throws Exception
	{
		// An empty {} becomes a leaf of type 11, the same type as the outer list.
		assertEquals("(11 606:1 (12 (13 652:\"k\" 607:2.5)) 11:LIST_LITERAL)", expr("{1, {\"k\": 2.5}, {}}"));
		assertEquals("(132 _:List:String (11 653:'a'))", expr("List:String({'a'})"));
		assertEquals("(131 551:Map)", expr("Map()"));
		assertEquals("(131 (_ 654:m))", expr("Map:String(m)"));
		assertEquals("(133 (30 654:a (13 652:\"k\" 559:true)))", expr("Collection(a, \"k\": true)"));
	}

	@Test
	public void operators() throws Exception
	{
		// parseCriteria puts the expression at child 0 of its root. The ! applies to the whole a
		// == null comparison, and && binds tighter than ||.
		CommonTree or = (CommonTree) ParserUtil.parseCriteria("!a == null && b NOT IN c || d IN e").getChild(0);
		assertEquals("(609 (608 (610 (267 654:a 624:null)) (80 654:b 654:c)) (289 654:d 654:e))", shape(or));
		// NOT IN written in upper case shows as the text "not in", so node text is not always the
		// source text.
		assertEquals("|| && ! == not in in", or.getText() + " " + or.getChild(0).getText() + " " + or.getChild(0).getChild(0).getText() + " "
				+ or.getChild(0).getChild(0).getChild(0).getText() + " " + or.getChild(0).getChild(1).getText() + " " + or.getChild(1).getText());
		// -5 and -1.5 become negative literals, while -b becomes (603 0 b), a subtraction from 0;
		// * binds tighter than +.
		assertEquals("(603 (604 606:-5 (615 654:a (603 606:0 654:b))) 607:-1.5)", expr("-5 + a * -b - -1.5"));
		assertEquals("(79 (614 654:a 606:2) (613 654:b 606:3))", expr("a % 2 != b / 3"));
	}

	@Test
	public void pathsAndSystemValues() throws Exception
	{
		assertEquals("(181 (349:input 654:F) 130:GET_ALL)", expr("input.F.getAll()"));
		assertEquals("(181 (654:zoho 654:loginuser))", expr("zoho.loginuser"));
		// Each -|-n-|- becomes a 659 leaf whose text is the inner number.
		assertEquals("(181 (659:12 659:13))", expr("-|-12-|-.-|-13-|-"));
	}

	@Test
	public void fetchAndCriteria() throws Exception
	{
		assertEquals("(45 (_ 654:Orders (8 (265 654:Amount 606:5))) 654:Name (36 (37 (654:Name 654:desc) 654:Age) (38 (39 606:1) (40 606:10))) 130:GET_ALL)",
				expr("Orders[Amount > 5 sort by Name desc, Age range from 1 to 10].Name.getAll()"));
		assertEquals("(18 (_ (654:app 654:Orders) (8 (266 654:ID 654:n))))", expr("app.Orders[ID < n]"));
		assertEquals("(25 (539:sum (_ 654:Orders) (30 654:Amount)))", expr("Orders[].sum(Amount)"));
		// Both "in last 7 days" and "in n weeks ago" become 134 nodes holding the unit and the
		// field and count wrapped in 30.
		assertEquals("(8 (608 (134 654:last 654:days (30 (16 654:Added_Time) (135 606:7))) (134 628:ago 654:weeks (30 (16 654:D) (135 654:n)))))",
				shape(ParserUtil.parseCriteria("Added_Time in last 7 days && D in n weeks ago")));
	}

	@Test
	public void recordsAndTasks() throws Exception
	{
		assertEquals("(7 (605 654:id (14 654:Orders (_ (605 654:A 606:1) (605 (654:Grp 654:Sub) (181 (654:zoho 654:loginuser)))))))",
				stmt("id = insert into Orders [ A = 1 Grp.Sub = zoho.loginuser ];"));
		assertEquals("(21 (_ 654:Orders (8 (267 654:ID 606:1))))", stmt("delete from Orders[ID == 1];"));
		assertEquals("(514 (654:form 652:\"-|-3-|-\" 654:list))", stmt("share Form \"-|-3-|-\" to list;"));
		assertEquals("(201 654:Notify (13 654:level 606:2))", stmt("Notify [ level: 2 ];"));
		CommonTree root = ParserUtil.parseWorkflow("// one\nterminate; /* two */");
		// At the top level, comments become nodes of their own (42 and 43) that keep their text,
		// unlike the comment after the if block in ifElse.
		assertEquals("42:// one 107:terminate 43:/* two */", shape(root.getChild(0)) + " " + shape(root.getChild(1)) + " " + shape(root.getChild(2)));
	}

	@Test
	public void messages() throws Exception
	{
		assertEquals("(200 (39 654:f) (40 654:a 654:b) (497 654:c) (501 654:English) (500 (499 652:\"s\") 654:m (31 654:plain 654:text))"
				+ " (560 (561 (_ 654:V (8 (265 654:ID 606:0))) 654:PDF) (517 (_ 654:R)) (170 654:T 654:PDF 711:for 654:r) (564 (181 (349:input 654:F)))))",
				stmt("sendmail [ from: f to: a, b message: m subject: \"s\" cc: c content_type: plain text language: English"
						+ " attachments: view: V[ID > 0] as PDF, report: R, template: T as PDF for r, file: input.F ];"));
		assertEquals("(398 (40 654:t) (500 654:m) (56 652:\"c\"))", stmt("sendsms [ to: t message: m connection: \"c\" ];"));
		assertEquals("(238 (40 654:t) (500 654:m) (51 654:v))", stmt("pushnotify [ to: t message: m view: v ];"));
	}

	@Test
	public void invokeUrlAndIntegration() throws Exception
	{
		assertEquals("(215 (219 (224 (220 652:\"u\")) (227 654:GET) (223 654:h) (233 654:JSON)))", stmt("invokeurl [ url: \"u\" type: GET headers: h response_format: JSON ];"));
		assertEquals("(215 (219 (224 (256 652:\"s\") (257 652:\"/p\")) (227 654:DELETE)) 218:INVOKEURL_VARIANT)",
				expr("zoho.sdp.invokeurl [ service: \"s\" path: \"/p\" type: DELETE ]"));
		assertEquals("(216 (217 (224 (220 654:u)) (227 654:POST) (225 654:raw) (226 654:b) (56 652:\"c\")))",
				stmt("invokeintegration [ url: u type: POST body_type: raw body: b connection: \"c\" ];"));
	}

	@Test
	public void functionDefinition() throws Exception
	{
		// Child 0 of the user-defined root is the function node, and its text is the function's
		// name.
		CommonTree function = (CommonTree) ParserUtil.parseUserDefinedWorkflow("map util.calc(int a, -|-7-|- rec, List:String l = {}) { return null; }").getChild(0);
		assertEquals("calc", function.getText());
		assertEquals("map", function.getFirstChildWithType(35).getChild(0).getText());
		assertEquals("(34 654:util)", shape(function.getFirstChildWithType(34)));
		// A default value stays as a third child of its parameter, here the LIST_LITERAL leaf.
		assertEquals("(32 (33 654:int 654:a) (33 659:7 654:rec) (33 654:List:String 654:l 11:LIST_LITERAL))", shape(function.getFirstChildWithType(32)));
		assertEquals("(6 (537 624:null))", shape(function.getFirstChildWithType(6)));
	}

	@Test
	public void page() throws Exception
	{
		// The page node sits two levels down, under child 0 of the root.
		CommonTree page = (CommonTree) ParserUtil.parseWorkflowPage("htmlpage P(string t)\n<b id=\"<%= t %>\">Hi <%= t %></b>\n<% for each i in l { %><i>x</i><% } %>").getChild(0).getChild(0);
		assertEquals("P", page.getText());
		assertEquals("(32 (33 654:string 654:t))", shape(page.getFirstChildWithType(32)));
		// the whitespace around a run of page text is kept
		assertEquals("(6 (85 (604 (604 (604 (604 652:\n<b id=\" (604 (604 652: (81 654:t)) 652:\")) 652:>Hi ) (81 654:t)) 652:</b>\n))"
				+ " (19 (_ 654:i 654:l) (6 (85 652:<i>x</i>))))", shape(page.getFirstChildWithType(6)));
	}

	@Test
	public void syntaxErrorCarriesLine()
	{
		try
		{
			ParserUtil.parseWorkflow("x = 1;\nif (a) {\n  y = 2\n}");
			fail();
		}
		catch(RecognitionException ex)
		{
			assertEquals(4, ex.line);
		}
	}
}
