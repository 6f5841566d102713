package com.zoho.deluge.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.error.Logger;
import com.zoho.deluge.example.ExampleHost;
import com.zoho.deluge.execute.EvalBuiltInFunction;
import com.zoho.deluge.execute.EvalPackagedFunction;
import com.zoho.deluge.execute.EvaluateXmlFunction;
import com.zoho.deluge.execute.Executor;
import com.zoho.deluge.execute.Resultant;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.util.BuiltInFunctions;
import com.zoho.workengine.parser.util.OperatorConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.tree.CommonTree;
import org.junit.Test;

/**
 * The built-in tables against the methods EvalFunction calls, and the operator and type tables.
 */
public class BuiltinTablesTest {

	/**
	 * Receives the function name, the call's types with the applied type first, the zero-based
	 * index of the argument after the applied value, and the call tree. An ExecutionException
	 * thrown from it counts as a refusal in check.
	 */
	private interface Check {
		void validate(String name, List<DelugeType> call, int argIndex, CommonTree tree);
	}

	/**
	 * Through Executor: a call without a receiver takes its first argument as the applied value,
	 * a text applied value is cast to a date or a decimal, the sort task runs in place, packaged
	 * functions resolve, and a count no overload takes is reported on its line.
	 */
	@Test
	public void scriptsReachTheBuiltInsThroughTheTables() throws Exception {
		// The info statements log, in order, the list sorted in place, the startsWith result, the
		// text date plus one day, the text decimal rounded, and the md5 digest; these give the
		// five expected lines.
		Resultant resultant = run("l = {3, 1, 2};\nl.sort();\ninfo l;\ninfo startsWith(\"abc\", \"a\");\ninfo \"01-Jan-2020\".addDay(1);\n"
				+ "info \"2.5\".round(0);\ninfo zoho.encryption.md5(\"abc\");");
		List<String> lines = new ArrayList<>();
		for (Logger logger : resultant.getLoggers()) {
			lines.add(String.valueOf(logger.getMessage()));
		}
		assertEquals(Arrays.asList("1,2,3", "true", "02-Jan-2020", "3", "900150983cd24fb0d6963f7d28e17f72"), lines);
		try {
			// toString on a map is called with one argument, a count no overload takes; the
			// message names the allowed counts, and the error carries the script's second line.
			run("m = {\"a\": 1};\ninfo m.toString(\"x\");");
			fail();
		} catch (ExecutionException ex) {
			assertEquals(2, ex.getLine());
			assertTrue(ex.getMessage(), ex.getMessage().contains("0 or 2"));
		}
	}

	/**
	 * Runs the script through the example host's referencer and returns the Resultant, whose
	 * loggers hold the info messages.
	 */
	private static Resultant run(String script) throws Exception {
		return Executor.getInstance(ExampleHost.getReferencer()).executeWorkflow(script);
	}

	/**
	 * Every call the tables let through must reach a method: for each applied type, argument
	 * count and combination of the types offered per position (OBJECT among them takes the whole
	 * position, as in EvalFunction), getMethod(lower-cased name, DelugeType.getJavaType() of each
	 * argument) finds the method, or else the run-time argument check files an error.
	 */
	@Test
	public void everyCallTheTablesAllowReachesAMethod() {
		List<String> missing = new ArrayList<>();
		for (String name : DelugeFunctions.BUILT_INS.keySet()) {
			// Names that fail isBuiltInFunction are skipped; XML functions are looked up on
			// EvaluateXmlFunction, all others on EvalBuiltInFunction, under their own name.
			if (DelugeFunctionUtil.isBuiltInFunction(name)) {
				checkCalls(BuiltInFunctions.isXMLFunction(name) ? EvaluateXmlFunction.class : EvalBuiltInFunction.class, name, name, false, missing);
			}
		}
		for (String task : DelugeFunctionUtil.TASKS) {
			// Tasks are checked as tasks, and sort and sortkey are looked for under sortin and
			// sortinkey, for example l.sort() must reach a method named sortin.
			checkCalls(EvalBuiltInFunction.class, task, task.equals("sort") ? "sortin" : task.equals("sortkey") ? "sortinkey" : task, true, missing);
		}
		for (String name : DelugeFunctions.PACKAGED.keySet()) {
			// The zoho. prefix is cut and dots become underscores, so zoho.encryption.md5 is
			// looked for as encryption_md5.
			checkCalls(EvalPackagedFunction.class, name, name.substring("zoho.".length()).replace('.', '_'), false, missing);
		}
		// Every gap is gathered before asserting, so one failure lists them all.
		assertTrue("not found by EvalFunction: " + missing, missing.isEmpty());
	}

	/**
	 * Validation reads the same signatures: counts leave the applied value out, a number fits a
	 * decimal parameter and a typed list a list one, and a wrong type names its position.
	 */
	@Test
	public void validationCountsTypesAndReturnTypes() {
		// subString on text takes up to two arguments, one of them required; the applied value is
		// not counted.
		assertEquals(2, DelugeFunctionUtil.getTotalArguments("subString", "STRING", null));
		assertEquals(1, DelugeFunctionUtil.getCompulsoryArguments("subString", "STRING", null));
		assertEquals(0, DelugeFunctionUtil.getTotalArguments("size", "STRINGLIST", null));
		assertEquals(1, DelugeFunctionUtil.getTotalArgumentInTask("sort"));
		assertTrue(DelugeFunctionUtil.isValidFunction("floor", "BIGINT", null));
		assertFalse(DelugeFunctionUtil.isValidFunction("startsWith", "MAP", null));
		// A BIGINT argument passes where round on DECIMAL wants a decimal, and a BIGINTLIST passes
		// for addAll on STRINGLIST; neither call may throw.
		DelugeFunctionUtil.validateArgType("round", "DECIMAL", "BIGINT", 0, 0, null);
		DelugeFunctionUtil.validateArgType("addAll", "STRINGLIST", "BIGINTLIST", 0, 0, null);
		DelugeFunctionUtil.validateTaskArgType("insert", "MAP", "KEYVALUE", 3, null);
		try {
			DelugeFunctionUtil.validateArgType("subString", "STRING", "STRING", 1, 1, node(654, "subString"));
			fail();
		} catch (PopulateException ex) {
			assertEquals("mismatchDTForFunc", ex.getMessageKey());
			assertEquals(7, ex.getLineNumber());
			assertTrue(ex.getMessage(), ex.getMessage().contains("3"));
		}
		assertEquals("STRING", DelugeFunctionUtil.getReturnType("toString", "BIGINT", null));
		assertEquals("TIMESTAMP", DelugeFunctionUtil.getReturnType("addHour", "TIMESTAMP", null));
		assertEquals("OBJECT", DelugeFunctionUtil.getReturnType("get", "LIST", null));
		assertEquals("STRING", DelugeFunctionUtil.getReturnType("toHex", "BIGINT", null));
		// The return type of indexOf is read with a call tree that has a receiver and one
		// argument.
		assertEquals("BIGINT", DelugeFunctionUtil.getReturnType("indexOf", "STRING", call("indexOf", true, 1)));
		// A packaged function has no applied type.
		assertEquals("STRING", DelugeFunctionUtil.getReturnType("zoho.encryption.md5", null, null));
		assertTrue(DelugeFunctionUtil.isTask("add"));
		// putAll counts as a map task and addAll does not, so the map and list task lists are
		// checked separately.
		assertFalse(DelugeFunctionUtil.isTask("remove"));
		assertTrue(BuiltInFunctions.isListBuiltInTask("removeElement"));
		assertTrue(BuiltInFunctions.isMapBuiltInTask("putAll"));
		assertFalse(BuiltInFunctions.isMapBuiltInTask("addAll"));
	}

	/**
	 * Typed list names: an element type, its list name and the declaration text agree both ways.
	 */
	@Test
	public void typedListNamesRoundTrip() {
		// Each pair holds a Deluge element type and the word used after List: in a declaration.
		String[][] words = { { "STRING", "String" }, { "BIGINT", "Int" }, { "DECIMAL", "Decimal" }, { "TIMESTAMP", "DateTime" }, { "BOOLEAN", "Bool" },
				{ "MAP", "Map" } };
		for (String[] word : words) {
			// The derived list type must map back to its element type, be what both List:word
			// parses give, resolve to DelugeType.LIST and count as a Deluge type.
			String listType = BuiltInFunctions.getListType(word[0]);
			assertEquals(word[0], DelugeFunctionUtil.getListElementType(listType));
			assertEquals(listType, FunctionsUtil.getListDataType("List:" + word[1]));
			assertEquals(listType, BuiltInFunctions.getDelugeArgType("List:" + word[1]));
			assertEquals(DelugeType.LIST, DelugeType.fromStringType(listType));
			assertTrue(OperatorConstants.isDelugeType(listType));
		}
		// FILE has no typed list and falls back to plain LIST, which in turn has no element type.
		assertEquals("LIST", BuiltInFunctions.getListType("FILE"));
		assertNull(DelugeFunctionUtil.getListElementType("LIST"));
		// INT as a return type maps to BIGINT and VOID stays VOID, while void as an argument type
		// gives null.
		assertEquals("BIGINT", BuiltInFunctions.getDelugeReturnType("INT"));
		assertEquals("VOID", BuiltInFunctions.getDelugeReturnType("VOID"));
		assertNull(BuiltInFunctions.getDelugeArgType("void"));
		assertFalse(BuiltInFunctions.isUserDefinedArgType("Orders"));
	}

	/**
	 * The lexer's operator and literal tokens, and the result types of arithmetic.
	 */
	@Test
	public void operatorsLiteralsAndArithmeticTypes() {
		// Each pair is a lexer token type and the operator code the table must return for it.
		int[][] operators = { { 604, 1 }, { 603, 2 }, { 615, 3 }, { 613, 4 }, { 614, 5 }, { 267, 15 }, { 622, 15 }, { 79, 16 }, { 265, 12 }, { 270, 14 },
				{ 266, 11 }, { 269, 13 }, { 289, 1308 }, { 80, 1309 }, { 608, 0 } };
		for (int[] operator : operators) {
			assertEquals(operator[1], OperatorConstants.getOperatorForLexerType(operator[0]));
			// For every pair, only codes 1 to 5 must count as arithmetic.
			assertEquals(operator[1] >= 1 && operator[1] <= 5, OperatorConstants.isArithmeticOperator(operator[1]));
		}
		// Pairs of a literal token type, written as text, and the data type it must give; the
		// token type tried after the loop gives null.
		String[] literals = { "606", "BIGINT", "607", "DECIMAL", "559", "BOOLEAN", "652", "STRING", "653", "TIMESTAMP", "624", "NULLTYPE" };
		for (int i = 0; i < literals.length; i += 2) {
			assertEquals(literals[i + 1], OperatorConstants.getConstantDataType(Integer.parseInt(literals[i]), "x"));
		}
		assertNull(OperatorConstants.getConstantDataType(654, "x"));
		// The result types by operator code: BIGINT with STRING under code 1 gives STRING, BIGINT
		// with DECIMAL under code 3 gives DECIMAL, and DATE with BIGINT under code 2 stays DATE;
		// pairs without a result type give null.
		assertEquals("STRING", OperatorConstants.findExprDataType(1, "BIGINT", "STRING", null));
		assertEquals("BIGINT", OperatorConstants.findExprDataType(4, "BIGINT", "BIGINT", null));
		assertEquals("DECIMAL", OperatorConstants.findExprDataType(3, "BIGINT", "DECIMAL", null));
		assertEquals("DATE", OperatorConstants.findExprDataType(2, "DATE", "BIGINT", null));
		assertEquals("BIGINT", OperatorConstants.findExprDataType(2, "TIMESTAMP", "DATE", null));
		assertNull(OperatorConstants.findExprDataType(2, "STRING", "BIGINT", null));
		assertNull(OperatorConstants.findExprDataType(1, "BOOLEAN", "BIGINT", null));
		assertNull(OperatorConstants.findExprDataType(3, "TIMESTAMP", "BIGINT", null));
		// The right operand is a literal whose token type the literal table maps to TIMESTAMP;
		// with this tree, DATE and TIMESTAMP under code 1 give DATE.
		CommonTree plus = node(604, "+");
		plus.addChild(node(654, "d"));
		plus.addChild(node(653, "'2D:3H'"));
		assertEquals("DATE", OperatorConstants.findExprDataType(1, "DATE", "TIMESTAMP", plus));
	}

	/**
	 * For each applied type and each argument count from zero to one past the maximum, builds the
	 * offered types per position and passes them to check; counts below the compulsory number are
	 * tried too.
	 */
	private void checkCalls(Class<?> target, String name, String method, boolean isTask, List<String> missing) {
		// AES functions go through validateAesEncryptionFuncArgs, which also takes the call size.
		boolean isAes = name.startsWith("zoho.encryption.aes");
		for (String applied : DelugeFunctionUtil.PossibleAppliedDataTypes(name)) {
			// EvalFunction renames the sortKey task to sortinkey, which has no list form.
			// EvalFunction hands a record value (NVIEW) to the records before it looks for a method.
			if (isTask && name.equals("sortkey") && applied.equals("LIST") || applied.equals("NVIEW")) {
				// && binds tighter than ||, so NVIEW is skipped for every name, while LIST is
				// skipped only for the sortkey task.
				continue;
			}
			// A task's count comes from the task table, with no applied type.
			int total = isTask ? DelugeFunctionUtil.getTotalArgumentInTask(name) : DelugeFunctionUtil.getTotalArguments(name, applied, null);
			// Going one past the maximum makes sure an extra argument is either refused or served
			// by a method.
			for (int count = 0; count <= total + 1; count++) {
				List<List<DelugeType>> positions = new ArrayList<>();
				// Position 0 is the applied value, with a single type.
				positions.add(Collections.singletonList(DelugeType.fromStringType(applied)));
				for (int i = 0; i < count; i++) {
					List<DelugeType> types = isTask ? DelugeFunctionUtil.getTaskArgTypes(name, applied, i) : DelugeFunctionUtil.getArgTypes(name, applied, i);
					// When OBJECT is offered, only OBJECT is tried at that position.
					positions.add(types.contains(DelugeType.OBJECT) ? Collections.singletonList(DelugeType.OBJECT) : types);
				}
				Check check = isAes
						? (fn, call, argIndex, tree) -> DelugeFunctionUtil.validateAesEncryptionFuncArgs(fn, call.get(0).toString(), call.get(argIndex + 1).toString(), argIndex, call.size(), tree)
						: (fn, call, argIndex, tree) -> DelugeFunctionUtil.validateRunTimeArgs(fn, call.get(0).toString(), call.get(argIndex + 1).toString(), argIndex, tree, isTask);
				// mustExist turns true once the count reaches the compulsory arguments.
				check(target, name, method, positions, count, count >= DelugeFunctionUtil.getCompulsoryArguments(name, applied, null), check, missing);
			}
		}
	}

	/**
	 * The call tree has a receiver unless the function takes its first argument as the applied
	 * value (URL and packaged functions).
	 */
	private static void check(Class<?> target, String name, String method, List<List<DelugeType>> positions, int count, boolean mustExist, Check check,
			List<String> missing) {
		// Packaged functions get no receiver, and their tree lists every position, the applied
		// value included, as arguments.
		boolean hasReceiver = target != EvalPackagedFunction.class;
		CommonTree tree = call(name, hasReceiver, hasReceiver ? count : positions.size());
		for (List<DelugeType> call : combinations(positions)) {
			// EvalFunction gathers the variadic arguments into one Object[] slot.
			while (call.size() > 2 && call.get(call.size() - 1) == DelugeType.ARRAY && call.get(call.size() - 2) == DelugeType.ARRAY) {
				// Trailing ARRAY entries collapse into one, so applied, ARRAY, ARRAY, ARRAY ends
				// as applied, ARRAY. The loop stops at two entries, so the first argument never
				// merges into the applied value.
				call.remove(call.size() - 1);
			}
			boolean reported = false;
			// Arguments are validated in order until one is refused; call.get(argIndex + 1) skips
			// the applied value.
			for (int argIndex = 0; argIndex + 1 < call.size() && !reported; argIndex++) {
				try {
					check.validate(name, call, argIndex, tree);
				} catch (ExecutionException ex) {
					assertEquals(7, ex.getLine());
					reported = true;
				}
			}
			boolean exists = exists(target, method, call);
			// A call that some overload could serve must be neither refused nor lacking an exact
			// getMethod match.
			if (servable(target, method, call) && (reported || !exists)) {
				missing.add(method + call + (reported ? " refused" : ""));
			} else if (!reported && !exists && (mustExist || call.size() > 1)) {
				missing.add(method + call);
			}
		}
	}

	private static CommonTree call(String name, boolean hasReceiver, int argCount) {
		// The tree is the name token, an optional APPNAME child holding x as the receiver, then an
		// ARGUMENTS node with argCount children of text 1.
		CommonTree call = node(654, name);
		if (hasReceiver) {
			CommonTree receiver = node(28, "APPNAME");
			receiver.addChild(node(654, "x"));
			call.addChild(receiver);
		}
		CommonTree arguments = node(30, "ARGUMENTS");
		for (int i = 0; i < argCount; i++) {
			arguments.addChild(node(606, "1"));
		}
		call.addChild(arguments);
		return call;
	}

	private static CommonTree node(int type, String text) {
		CommonToken token = new CommonToken(type, text);
		token.setLine(7);
		return new CommonTree(token);
	}

	/**
	 * Some overload takes such values: its parameters are the offered types, where OBJECT stands
	 * for a value of any type.
	 */
	private static boolean servable(Class<?> target, String method, List<DelugeType> types) {
		// Matches by name and parameter count. A parameter fits when its class equals the offered
		// type's Java type, or, after position 0, when OBJECT is offered, so the applied value
		// always needs an exact class.
		for (Method each : target.getMethods()) {
			boolean fits = each.getName().equals(method) && each.getParameterCount() == types.size();
			for (int i = 0; fits && i < types.size(); i++) {
				fits = each.getParameterTypes()[i] == types.get(i).getJavaType() || (i > 0 && types.get(i) == DelugeType.OBJECT);
			}
			if (fits) {
				return true;
			}
		}
		return false;
	}

	private static boolean exists(Class<?> target, String method, List<DelugeType> types) {
		Class<?>[] classes = new Class<?>[types.size()];
		for (int i = 0; i < classes.length; i++) {
			classes[i] = types.get(i).getJavaType();
		}
		try {
			// Unlike servable, this needs the exact public method, so OBJECT only fits a parameter
			// declared as its own Java type.
			target.getMethod(method, classes);
			return true;
		} catch (NoSuchMethodException ex) {
			return false;
		}
	}

	/**
	 * Cartesian product in position order: [[A],[B,C]] gives [A,B] and [A,C]. Starting from one
	 * empty list means that no positions give one empty combination, and an empty position gives
	 * none.
	 */
	private static List<List<DelugeType>> combinations(List<List<DelugeType>> positions) {
		List<List<DelugeType>> result = new ArrayList<>();
		result.add(new ArrayList<>());
		for (List<DelugeType> position : positions) {
			List<List<DelugeType>> next = new ArrayList<>();
			for (List<DelugeType> prefix : result) {
				for (DelugeType type : position) {
					// A fresh list per combination lets check shorten one without touching the
					// others.
					List<DelugeType> combination = new ArrayList<>(prefix);
					combination.add(type);
					next.add(combination);
				}
			}
			result = next;
		}
		return result;
	}
}
