/*
 * Exercises user-defined functions in three ways. One is a direct call with argument values
 * through executeUserDefinedWorkflow. Another is a script run whose referencer knows GREET, FACT
 * and LOOP. The last is validation with a function engine that knows GREET and FACT. run collects
 * every info message and then appends the script's result. assertRunError and
 * assertValidationError compare exact messages, and run errors are also checked for their line.
 */
package com.zoho.deluge.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.error.Logger;
import com.zoho.deluge.example.ExampleApp;
import com.zoho.deluge.example.ExampleConnections;
import com.zoho.deluge.example.ExampleHost;
import com.zoho.deluge.example.ExampleValidationClient;
import com.zoho.deluge.execute.ExecutionReferencer;
import com.zoho.deluge.execute.Executor;
import com.zoho.deluge.execute.Resultant;
import com.zoho.deluge.livedata.SystemPropertiesImpl;
import com.zoho.deluge.v2.core.datatype.DatatypeFactoryImpl;
import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;
import com.zoho.deluge.v2.exceptions.messages.FunctionException;
import com.zoho.deluge.validate.WorkflowValidator;
import com.zoho.workengine.parser.symbolTable.WorkFlowSymbolTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * User-defined functions: run with arguments by the Executor, called from scripts through the
 * function engines, and checked by validation.
 */
public class UserFunctionsTest {

	/**
	 * A function under a dotted name whose second parameter has a default of 1.
	 */
	private static final String GREET = "string util.greet(string name, int times = 1) {\n\treturn \"Hi \" + name + \" x\" + times;\n}";
	/**
	 * Recursive factorial with a base case at n <= 1, so fact(5) gives 120.
	 */
	private static final String FACT = "int fact(int n) {\n\tif (n <= 1) {\n\t\treturn 1;\n\t}\n\treturn n * fact(n - 1);\n}";
	/**
	 * Recurses with no base case, so any call must hit the engine's recursion limit.
	 */
	private static final String LOOP = "int loop(int n) {\n\treturn loop(n + 1);\n}";

	private static Resultant call(String function, Object... argVals) throws Exception {
		return Executor.getInstance(ExampleHost.getReferencer()).executeUserDefinedWorkflow(function, new ArrayList<Object>(Arrays.asList(argVals)));
	}

	private static List<String> run(String script) throws Exception {
		Resultant resultant = Executor.getInstance(ExampleHost.getReferencer(GREET, FACT, LOOP)).executeWorkflow(script);
		List<String> lines = new ArrayList<String>();
		for (Logger logger : resultant.getLoggers()) {
			lines.add(String.valueOf(logger.getMessage()));
		}
		// The result is appended after every info line, so it is always the last entry.
		lines.add(String.valueOf(resultant.getResult()));
		return lines;
	}

	private static void assertRunError(String message, int line, String script) throws Exception {
		try {
			run(script);
			fail("no error for: " + script);
		} catch (ExecutionException ex) {
			assertEquals(message, ex.getMessage());
			assertEquals(line, ex.getLine());
		}
	}

	private static void validate(String script) throws Exception {
		ExampleConnections connections = new ExampleConnections();
		WorkflowValidator validator = new WorkflowValidator(ExampleApp.getSymbolTable(), null, new ExampleValidationClient(new SystemPropertiesImpl()),
				ExampleHost.getFunctionEngine(connections, GREET, FACT), new WebhookEngine(connections), new DatatypeFactoryImpl(), connections);
		WorkFlowSymbolTable wfSymTable = new WorkFlowSymbolTable("script", false);
		wfSymTable.setWorkFlowType(-1);
		validator.validateWorkflow(script, wfSymTable);
	}

	private static void assertValidationError(String message, String script) throws Exception {
		try {
			validate(script);
			fail("no error for: " + script);
		} catch (FunctionException ex) {
			assertEquals(message, ex.getMessage());
		}
	}

	@Test
	public void argumentsBindByPositionWithDefaultsAndRecordIDs() throws Exception {
		String scaled = "int scaled(decimal x, decimal factor = 1.5) {\n\treturn x * factor;\n}";
		// 3 × 1.5 = 4.5 comes back as 4 for the int return type, and a null second argument also
		// takes the default; 3 × 2 gives 6.
		assertEquals(4L, call(scaled, 3L).getResult());
		assertEquals(4L, call(scaled, 3L, null).getResult());
		assertEquals(6L, call(scaled, 3L, 2L).getResult());
		// a form-typed parameter (Orders) takes record IDs; their records are read before the body runs
		assertEquals("Desk Lamp", call("string titles(-|-200-|- orders) {\n\tout = \"\";\n\tfor each o in orders { out = out + \" \" + o.Title; }\n\treturn out.trim();\n}",
				Arrays.asList(1L, 3L)).getResult());
		// The referencer is kept so its run-time app can be checked for record 3 of form 200 after
		// the call.
		ExecutionReferencer referencer = ExampleHost.getReferencer();
		Executor.getInstance(referencer).executeUserDefinedWorkflow("void f(-|-200-|- orders) {\n\treturn;\n}", new ArrayList<Object>(Arrays.asList(3L)));
		assertNotNull(referencer.getRunTimeApp().getForm(200L).getEntitySet().getEntity(3L));
		try {
			// Leaving out x, which has no default, fails with error code 118.
			call(scaled);
			fail("no error without the required argument");
		} catch (ExecutionException ex) {
			assertEquals(118, ex.getErrorCode());
		}
	}

	@Test
	public void scriptsCallUserFunctionsAndRecurse() throws Exception {
		// "5" is cast to the parameter's int; -|-1002-|- is fact by its ID
		assertEquals(Arrays.asList("Hi Ann x1", "Hi Bob x2", "120", "7"),
				run("info util.greet(\"Ann\");\ninfo util.greet(\"Bob\", 2);\ninfo thisapp.fact(\"5\");\nreturn -|-1002-|-(3) + 1;"));
	}

	@Test
	public void callErrorsAreReported() throws Exception {
		assertRunError("A function called itself too many times", 2, "x = 1;\ny = loop(x);");
		assertRunError("Error while executing the function: No. of arguments mismatch for the user-defined function 'fact'", 1, "x = fact(1, 2);");
		// "abc", unlike "5" in the script test, is refused as the int argument.
		assertRunError("Error while executing the function: Argument type mismatches for the service-custom function 'fact' at index 0", 1, "x = fact(\"abc\");");
		assertRunError("Error while executing the function: Function nope does not exists", 1, "x = nope(1);");
	}

	@Test
	public void validationChecksCallsAgainstTheEngines() throws Exception {
		// A script that uses a list task, built-ins and both user functions must pass validation
		// without an error.
		validate("l = List();\nl.add(3);\nn = \"abc\".length() + l.size();\nx = util.greet(\"a\");\ny = thisapp.fact(n);");
		assertValidationError("No. of arguments mismatch for the user-defined function 'fact'", "x = fact(1, 2);");
		// Validation reports the first argument as index 1 here, where the run-time error named it
		// index 0.
		assertValidationError("Argument type mismatches for the user-defined function 'fact' at index 1", "x = fact({1, 2});");
		// add is a task, so it cannot stand as a value.
		assertValidationError("add function cant be assigned to variable or used in expression", "l = {1};\nx = l.add(2);");
	}
}
