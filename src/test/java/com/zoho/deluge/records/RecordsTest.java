/*
 * Runs scripts against the example application's database through Executor and checks two things:
 * the lines the scripts print, and what they leave in the tables. Each test starts from a freshly
 * created database, so one test's writes never reach another. Scripts go through run, which turns
 * each info statement's logger message into one string, in order. read queries the same database
 * over a plain JDBC connection and returns the first column of every row, so table checks do not
 * pass through the script engine.
 */
package com.zoho.deluge.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.error.Logger;
import com.zoho.deluge.example.ExampleApp;
import com.zoho.deluge.example.ExampleHost;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.execute.Executor;
import com.zoho.deluge.execute.Resultant;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Scripts that read and change the records of the example application (ExampleApp), run end to
 * end; changes are checked by reading the tables back.
 */
public class RecordsTest {

	/**
	 * Rebuilding before each test matters because insertUpdateAndDeleteChangeTheTables inserts,
	 * changes and deletes rows that other tests read by ID and count.
	 */
	@Before
	public void createDatabase() throws Exception {
		ExampleApp.createDatabase();
	}

	/**
	 * A result with no loggers gives an empty list rather than null, so a script with no info
	 * statement compares equal to an empty list.
	 */
	static List<String> run(ExecutionReferencer referencer, String script) throws Exception {
		Resultant resultant = Executor.getInstance(referencer).executeWorkflow(script);
		List<String> lines = new ArrayList<String>();
		for (Logger logger : resultant.getLoggers() != null ? resultant.getLoggers() : new ArrayList<Logger>()) {
			// String.valueOf turns a null message into the text "null" instead of throwing.
			lines.add(String.valueOf(logger.getMessage()));
		}
		return lines;
	}

	static List<String> read(String sql) throws Exception {
		List<String> values = new ArrayList<String>();
		// try-with-resources closes the result set, statement and connection in reverse order,
		// even when the query fails.
		try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				// Only column 1 is read, so a check that needs several values joins them in SQL,
				// as the CONCAT_WS query does.
				values.add(rs.getString(1));
			}
		}
		return values;
	}

	@Test
	public void fetchWithCriteriaSortRangeFieldsAndAggregates() throws Exception {
		// Each info adds one line, so the expected list follows the info statements in order.
		// Reading r.Title gives one value (Desk, first under the descending sort), while getAll
		// joins every match with commas (Desk,Chair).
		List<String> lines = run(ExampleHost.getReferencer(), "r = Orders[Amount > 100 sort by Title desc];\ninfo r.Title;\ninfo r.Title.getAll();\n"
				+ "info Orders[ID == 3].Order_Date;\ninfo Orders[Amount > 0 sort by Amount range from 2 to 3].Title.getAll();\n"
				+ "info Orders[Customer.Name == \"Asha\" && Title.startsWith(\"D\")].ID.getAll();\ninfo Orders[Tags == \"gift\"].Title.getAll();\n"
				+ "info Orders[Tags != \"urgent\"].Title.getAll();\ninfo Orders[Shipped_At == null || Title in {\"Lamp\"}].ID.getAll();\n"
				+ "info Orders[ID > 0].count();\ninfo Orders[Quantity >= 2].sum(Amount);\ninfo Orders[ID > 0].maximum(Order_Date);\n"
				+ "info Orders[Order_Date in last 1 days].count();\ninfo Customer[ID > 0].distinct(Credit);\nc = Customer[ID == 2];\ninfo c.toMap().get(\"Email\");\nc.add(Customer[ID == 3]);\ninfo c.Name.getAll();");
		// Aggregates print in their own formats: sum gives two decimals (370.00), and distinct
		// lists each Credit value once.
		assertEquals(Arrays.asList("Desk", "Desk,Chair", "20-Feb-2024", "Chair,Desk", "1", "Desk,Lamp", "Chair,Lamp", "2,3", "3", "370.00", "20-Feb-2024", "0",
				"100.50,20.00,0.00", "ben@example.com", "Ben,Chen"), lines);
	}

	@Test
	public void forEachRecordSubFormRowsAndCurrentRecord() throws Exception {
		// The referencer is built for form Orders and record 1, so input and old refer to that
		// record; the third argument is false here and true in clientActionReturnsItsClientTasks.
		List<String> lines = run(ExampleHost.getReferencer("Orders", 1L, false), "for each o in Orders[Amount < 200] { info o.Title + \" \" + o.Customer.Name; }\n"
				+ "for each row in Orders[ID == 1].Items { info row.Product; }\no = Orders[ID in {1, 2}];\ninfo o.Items[Qty > 1].Product;\n"
				+ "info Items[Price > 100].Product.getAll();\ninfo o.Items.Product.getAll();\ninput.Title = \"Table\";\n"
				// the form the program runs, as validation writes input.Quantity = ...
				+ "-|-203-|- = Quantity + 3;\ninfo input.Title + \" was \" + old.Title + \" \" + input.Quantity;");
		// old.Title still reads Desk after input.Title is set, and Quantity + 3 printing 5 means
		// the record's Quantity was 2.
		assertEquals(Arrays.asList("Chair Asha", "Lamp Ben", "Top", "Leg", "Leg", "Top", "Top,Leg,Seat", "Table was Desk 5"), lines);
		// The stored title is still Desk, so assigning input.Title changed only what the script
		// sees.
		assertEquals(Arrays.asList("Desk"), read("SELECT TITLE FROM ORDERS WHERE ID = 1"));
	}

	@Test
	public void insertUpdateAndDeleteChangeTheTables() throws Exception {
		ExecutionReferencer referencer = ExampleHost.getReferencer();
		// The title holds a quote, a semicolon and a comment marker, and Quantity is given as the
		// string "3"; the CONCAT_WS check reads them back as written and as the number 3. Customer
		// comes from a fetch and is stored as that record's ID, 2.
		List<String> lines = run(referencer, "id = insert into Orders [ Title = \"O'Neil; --\" Quantity = \"3\" Amount = 9.5 Order_Date = '01-Mar-2024' "
				+ "Customer = Customer[Name == \"Ben\"] Tags = {\"gift\", \"home\"} ];\ninfo id;\nr = Orders[Customer == 1];\nr.Amount = 10;\n"
				+ "o = Orders[ID == 3];\no.Customer.Name = \"Bea\";\no.Tags = {\"x\"};\ndelete from Orders[Title == \"Chair\"];\ninfo Orders[ID > 0].ID.getAll();\n"
				+ "for each n in {\"Di\", \"Eve\"} { insert into Customer [ Name = n ]; }");
		// The insert prints the new ID 4, and after Chair is deleted IDs 1, 3 and 4 remain.
		assertEquals(Arrays.asList("4", "1,3,4"), lines);
		// The run's record info keeps every form a kind of change touched.
		assertEquals(Arrays.asList(200L, 100L), referencer.getResultant().getRecordInfo().get("update").getFormIDs());
		// Amount 9.5 is stored with two decimals, and the date is stored in ISO form.
		assertEquals(Arrays.asList("O'Neil; --|3|9.50|2024-03-01|2"), read("SELECT CONCAT_WS('|', TITLE, QUANTITY, AMOUNT, ORDER_DATE, CUSTOMER) FROM ORDERS WHERE ID = 4"));
		assertEquals(Arrays.asList("gift", "home"), read("SELECT REL_VALUE FROM ORDERS_TAGS WHERE REC_ID = 4 ORDER BY ID"));
		// Only order 1 matched Customer == 1 and took the amount 10.00; order 3 keeps 35.50.
		assertEquals(Arrays.asList("10.00", "35.50", "9.50"), read("SELECT AMOUNT FROM ORDERS ORDER BY ID"));
		// A loop body's writes are fired once, in each turn.
		assertEquals(Arrays.asList("Asha", "Bea", "Chen", "Di", "Eve"), read("SELECT NAME FROM CUSTOMER ORDER BY ID"));
		// Assigning o.Tags replaces all of order 3's relation rows with the single value x.
		assertEquals(Arrays.asList("x"), read("SELECT REL_VALUE FROM ORDERS_TAGS WHERE REC_ID = 3"));
		// The deleted order's sub-form row and relation rows go with it.
		assertEquals(Arrays.asList("1", "2"), read("SELECT ID FROM ORDER_ITEM ORDER BY ID"));
		assertEquals(Arrays.asList("1"), read("SELECT DISTINCT REC_ID FROM ORDERS_ITEMS"));
	}

	@Test
	public void lookupCriteriaReturnsTheMatchingRowsAsJSON() throws Exception {
		ExecutionReferencer referencer = ExampleHost.getReferencer();
		// n goes into the run's variables before the criteria runs, so "Amount > n" reads 100 from
		// there.
		referencer.getWfResult().addVariable("n", 100L);
		Resultant resultant = Executor.getInstance(referencer).executeLookupCriteria(referencer, "Amount > n && Tags.contains(\"gift\")",
				referencer.getSymbolTable().getNView("Orders"), Arrays.asList("TITLE"));
		// Each matching record maps its ID to the requested columns, and ID is added even though
		// only TITLE was asked for.
		assertEquals("[{\"1\":{\"TITLE\":\"Desk\",\"ID\":1}}]", resultant.getResult().toString());
	}

	@Test
	public void criteriaOnAnUnknownFieldReportsItsError() throws Exception {
		ExecutionReferencer referencer = ExampleHost.getReferencer();
		try {
			// A criteria on a field the view lacks throws ExecutionException, and the message
			// names that field.
			Executor.getInstance(referencer).executeLookupCriteria(referencer, "Colour == \"red\"", referencer.getSymbolTable().getNView("Orders"), new ArrayList<String>());
			fail();
		} catch (ExecutionException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("Colour"));
		}
		try {
			run(ExampleHost.getReferencer(), "x = 1;\nr = Orders[Customer.Colour == x];");
			fail();
		} catch (ExecutionException ex) {
			assertEquals(2, ex.getLine());
			assertTrue(ex.getMessage(), ex.getMessage().contains("Colour"));
		}
	}

	@Test
	public void clientActionReturnsItsClientTasks() throws Exception {
		// Built with the third argument true, unlike forEachRecordSubFormRowsAndCurrentRecord, so
		// the assignments are reported back as client tasks.
		ExecutionReferencer referencer = ExampleHost.getReferencer("Orders", 1L, true);
		// A client action runs in the id form the generator writes (-|-202-|- is Title).
		run(referencer, "-|-202-|- = \"New \" + input.-|-202-|-;\n-|-207-|- = 2;\n-|-208-|-.hide();\ninput.-|-204-|-.disable();\n-|-209-|-.-|-302-|- = \"Pen\";");
		// Each statement adds one task, in order. Setting the Customer lookup to 2 also carries
		// its display value Ben and recIds 2. The sub-form assignment names its sub-field and
		// rowID 1.
		assertEquals("[{\"fieldName\":\"Title\",\"formName\":\"Orders\",\"taskName\":\"setvariable\",\"value\":\"New Desk\"},"
				+ "{\"fieldName\":\"Customer\",\"formName\":\"Orders\",\"taskName\":\"setvariable\",\"combinedValue\":\"Ben\",\"recIds\":2,\"value\":\"2\"},"
				+ "{\"fieldName\":\"Tags\",\"formName\":\"Orders\",\"taskName\":\"hide\",\"value\":null},"
				+ "{\"fieldName\":\"Amount\",\"formName\":\"Orders\",\"taskName\":\"disable\",\"value\":null},"
				+ "{\"fieldName\":\"Items\",\"formName\":\"Orders\",\"taskName\":\"setvariable\",\"subFieldName\":\"Product\",\"value\":\"Pen\",\"rowID\":1}]", referencer.getResultant().getClientTaskList().toString());
	}
}
