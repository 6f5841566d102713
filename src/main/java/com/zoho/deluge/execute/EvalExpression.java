/*
 * Turns parsed expression trees into runtime values for one execution referencer. The private
 * evaluate dispatches on node type. Literals, variables, if/ifnull and collection literals are
 * handled here. Other function calls go to EvalFunction. Fetches, aggregates, inserts and record
 * field paths go to a RecordEvaluator made on first use. Two-child operator nodes go to calculate
 * or compare. Errors are filed through the referencer's Resultant, and the public
 * evaluateExpression gives an error that has no line the line of the outermost expression. Every
 * cast goes through typeCast, which reads the symbol table's date format and time zone and the
 * host's settings on each call.
 */
package com.zoho.deluge.execute;

import com.adventnet.ds.query.Criteria;
import com.adventnet.workengine.util.CriteriaUtil;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.function.DelugeFunctionUtil;
import com.zoho.deluge.livedata.ExternalInterface;
import com.zoho.deluge.livedata.SystemProperties;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.query.SelectQuery;
import com.zoho.deluge.statements.InvokeIntegrationTask;
import com.zoho.deluge.statements.InvokeUrlTask;
import com.zoho.deluge.statements.Task;
import com.zoho.deluge.tree.BasicCommonTree;
import com.zoho.deluge.util.ConstantsUtil;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.SymbolTable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.tree.CommonTree;

/**
 * Evaluates expression trees for one ExecutionReferencer: literals, variables, operators, function
 * calls, field paths and criteria.
 */
public class EvalExpression {

	/**
	 * A string result longer than this is logged.
	 */
	public static final int STRING_LENGTH = 300000;
	/**
	 * When set, a string result longer than this is an error.
	 */
	public static Integer errorStringLength = null;

	/**
	 * The referencer may still be under construction here, so nothing else is read from it.
	 */
	ExecutionReferencer reference = null;
	/**
	 * Created lazily by getRecordEvaluator and then reused, so every record operation from this
	 * evaluator shares one instance.
	 */
	private RecordEvaluator recordEvaluator = null;

	EvalExpression(ExecutionReferencer reference) {
		this.reference = reference;
	}

	/**
	 * Each call gives a fresh evaluator with no RecordEvaluator yet.
	 */
	public static EvalExpression getInstance(ExecutionReferencer reference) {
		return new EvalExpression(reference);
	}

	public ExecutionReferencer getReference() {
		return reference;
	}

	public Resultant getResultant() {
		return reference.getResultant();
	}

	public SymbolTable getSymbolTable() {
		return reference.getSymbolTable();
	}

	/**
	 * The value of an expression. An error without a line gets the line of the expression.
	 */
	public Object evaluateExpression(CommonTree expressionTree) {
		try {
			return evaluate(expressionTree);
		} catch (ExecutionException ex) {
			// A negative line means the error was filed without a position, for example by
			// typeCast, which passes -1; only those get the expression's line, so an inner node's
			// line is kept.
			if (ex.getLine() < 0) {
				ex.setLine(expressionTree.getLine());
			}
			throw ex;
		}
	}

	/**
	 * The value of an expression, cast to the expected type when one is given.
	 */
	public Object evaluateExpression(CommonTree expressionTree, DelugeType expectedType) {
		Object val = evaluateExpression(expressionTree);
		// A null expected type returns the raw value, so callers that don't care about type skip
		// the cast entirely.
		return expectedType == null ? val : typeCast(val, expectedType);
	}

	private Object evaluate(CommonTree tree) {
		int type = tree.getType();
		// Literal token types are checked before the switch, so no literal type needs a case of
		// its own.
		if (ConstantsUtil.isConstant(type)) {
			return getConstant(tree);
		}
		switch (type) {
			case ApplicationParser.IDENTIFIER:
			case ApplicationParser.COMPONENT_ID:
				return getVariable(tree);
			case ApplicationParser.FUNCTION:
				// if and ifnull are tested by name before any argument is evaluated, because only
				// one branch may run; sending them to EvalFunction would evaluate every argument.
				if (ConstantsUtil.isConditionalStatement(tree.getChild(0).getText())) {
					return getConditionalValue((CommonTree) tree.getChild(0));
				}
				// getFunctionTree may first rewrite a packaged call in the tree, so EvalFunction
				// receives the node that is actually in the tree.
				return new EvalFunction(this).execute(getFunctionTree((CommonTree) tree.getChild(0)));
			case ApplicationParser.LIST_LITERAL:
			case ApplicationParser.LIST_DECLARE:
			case ApplicationParser.LIST_TYPE:
				return getList(tree);
			case ApplicationParser.MAP_LITERAL:
			case ApplicationParser.MAP_DECLARE:
				return getMap(tree);
			case ApplicationParser.COLLECTION:
				return getCollection(tree);
			case ApplicationParser.KEY_VALUE:
				// Both key and value are evaluated, giving an entry; a KEY_VALUE node that reaches
				// here outside a map literal becomes this entry object.
				return new AbstractMap.SimpleEntry<Object, Object>(evaluate((CommonTree) tree.getChild(0)), evaluate((CommonTree) tree.getChild(1)));
			case ApplicationParser.FETCH_ENDLESS_VALUE:
			case ApplicationParser.FETCHFIELD:
				return getFieldPath(tree);
			case ApplicationParser.SYSTEMFIELD:
				return getSystemValue(tree.getChild(0).getText(), tree.getLine());
			case ApplicationParser.SCRIPTLET:
				// A scriptlet's inner expression is always turned into text.
				return typeCast(evaluate((CommonTree) tree.getChild(0)), DelugeType.STRING);
			case ApplicationParser.AND:
			case ApplicationParser.OR:
				// Short-circuit: for OR a true left side returns true and for AND a false left
				// side returns false, without evaluating the right child. For example, with a
				// false left side, false AND x returns false even when x would raise an error.
				boolean left = isTrue(evaluate((CommonTree) tree.getChild(0)));
				if (left == (type == ApplicationParser.OR)) {
					return left;
				}
				return isTrue(evaluate((CommonTree) tree.getChild(1)));
			case ApplicationParser.NOT:
				return !isTrue(evaluate((CommonTree) tree.getChild(0)));
			case ApplicationParser.FETCH:
			case ApplicationParser.SUBFORM_FETCH:
			case ApplicationParser.FETCH_RECORD_FIELD:
			case ApplicationParser.AGGREGATE:
			case ApplicationParser.AGGREGATE_NODE:
			case ApplicationParser.INSERT:
				return getRecordEvaluator().evaluate(tree);
			case ApplicationParser.INVOKEURL:
			case ApplicationParser.INVOKE_INTEGRATION:
				return getTaskValue(tree);
			default:
				break;
		}
		// An operator code of 0 means the token type is not an operator, which, like a wrong child
		// count, falls through to the invalid statement error.
		int operator = com.zoho.deluge.CriteriaUtil.getOperatorForLexerType(type);
		if (tree.getChildCount() == 2 && operator != 0) {
			Object left = evaluate((CommonTree) tree.getChild(0));
			Object right = evaluate((CommonTree) tree.getChild(1));
			// Both operands are evaluated left to right before the operator kind decides between
			// arithmetic and comparison.
			if (com.zoho.deluge.CriteriaUtil.isArithmeticOperator(operator)) {
				return calculate(operator, left, right, tree);
			}
			return compare(operator, left, right, tree);
		}
		fileError(105, "invalidStatementCause", "invalidStatementDet", tree.getLine());
		return null;
	}

	/**
	 * An invokeurl or invokeintegration task used as a value, e.g. returned: the task runs in
	 * a transaction of its own and leaves its response under a name no script can write.
	 */
	private Object getTaskValue(CommonTree tree) {
		// The response variable's name is '#' followed by the node text; that name is later
		// removed from the variables to get the value back.
		String variable = "#" + tree.getText();
		Task task = tree.getType() == ApplicationParser.INVOKEURL ? new InvokeUrlTask(variable, tree) : new InvokeIntegrationTask(variable, tree);
		// A transaction whose layer is built from this referencer is made, and the task is added
		// to it before execute runs, so the task runs inside it.
		TransactionImpl transac = new TransactionImpl(reference.getQueryConstructor());
		transac.setLayer(TransactionLayer.getInstance(reference));
		transac.addStatement(task);
		task.execute();
		// remove both reads the response and drops the hidden variable, so it does not stay in the
		// script's variables; a task that stored nothing yields null.
		ValueObject response = reference.getWfResult().getVariables().remove(variable);
		return response != null ? response.getValue() : null;
	}

	/**
	 * The call node EvalFunction runs. A packaged function written with its package, such as
	 * zoho.encryption.md5(x) (an APPNAME prefix), is named by its whole name with its arguments as its
	 * only child, the shape validation gives it; the function engine's own functions are left as
	 * they are.
	 */
	public CommonTree getFunctionTree(CommonTree functionTree) {
		// A call with no APPNAME child, or an empty one, is a plain function and is returned
		// unchanged.
		CommonTree appNameTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.APPNAME);
		if (appNameTree == null || appNameTree.getChildCount() == 0) {
			return functionTree;
		}
		CommonTree nameSpaceTree = (CommonTree) appNameTree.getFirstChildWithType(ApplicationParser.NAMESPACE);
		// The full name joins the app name, the optional namespace and the function text with
		// dots. For example, app a, namespace b and function f give a.b.f, and without a namespace
		// a.f.
		String functionName = appNameTree.getChild(0).getText() + (nameSpaceTree != null ? "." + nameSpaceTree.getChild(0).getText() : "") + "." + functionTree.getText();
		// The rewrite happens only for packaged or cipher names that the function engine does not
		// already know by that full name; everything else is left for EvalFunction to resolve.
		if ((DelugeFunctionUtil.isPackagedFunction(functionName) || FunctionsUtil.isCipherFunction(functionName)) && !reference.getFunctionEngine().hasFullName(functionName)) {
			// Copying the original token keeps its line and position for error reporting; only the
			// type and text change.
			CommonToken token = new CommonToken(functionTree.getToken());
			token.setType(ApplicationParser.IDENTIFIER);
			token.setText(functionName);
			CommonTree packagedTree = new BasicCommonTree(token);
			CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
			if (argumentsTree != null) {
				packagedTree.addChild(argumentsTree);
			}
			// The new node replaces the old one in its parent, so the tree is changed in place. A
			// later evaluation of the same tree finds no APPNAME child and returns the rewritten
			// node at once.
			functionTree.getParent().setChild(functionTree.getChildIndex(), packagedTree);
			return packagedTree;
		}
		return functionTree;
	}

	/**
	 * if(condition, value, otherValue) and ifnull(value, otherValue): only the value given back is
	 * evaluated.
	 */
	private Object getConditionalValue(CommonTree functionTree) {
		CommonTree argumentsTree = (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
		boolean isIf = functionTree.getText().equalsIgnoreCase("if");
		// if needs exactly 3 arguments and ifnull exactly 2; the error reports the found count,
		// which is 0 when there is no ARGUMENTS node.
		if (argumentsTree == null || argumentsTree.getChildCount() != (isIf ? 3 : 2)) {
			fileError(118, "paramMisMatch", "numArgMismatchReqFnd", new String[] { functionTree.getText(), isIf ? "3" : "2",
					String.valueOf(argumentsTree != null ? argumentsTree.getChildCount() : 0) }, functionTree.getLine());
		}
		if (isIf) {
			// The condition is evaluated once, and its truth picks child 1 or child 2; the other
			// branch is never evaluated.
			return evaluate((CommonTree) argumentsTree.getChild(isTrue(evaluate((CommonTree) argumentsTree.getChild(0))) ? 1 : 2));
		}
		Object value = evaluate((CommonTree) argumentsTree.getChild(0));
		// Only null falls through to the second argument. A zero, false or empty text from the
		// first argument is returned as it is.
		return value != null ? value : evaluate((CommonTree) argumentsTree.getChild(1));
	}

	/**
	 * A literal: text, date, number, decimal, boolean or null.
	 */
	private Object getConstant(CommonTree tree) {
		// NULL is answered before the symbol table is read, so it needs no date or time zone
		// context.
		if (tree.getType() == ApplicationParser.NULL) {
			return null;
		}
		SymbolTable symTable = getSymbolTable();
		try {
			// Without a symbol table, the date format and script time zone are passed as null, and
			// only the host's time zone is supplied.
			return DataTypes.getObjectBasedValue(tree.getText(), tree.getType(), symTable != null ? symTable.getDateFormat() : null, symTable != null ? symTable.getTimeZone() : null,
					reference.getExternal().getTimeZone(), reference.getDatatypeFactory());
		} catch (ParseException ex) {
			// Only date parsing can fail here, so any ParseException is reported as an unparsable
			// date.
			fileError(120, "unParsableDateError", "unParsableDateDet", tree.getLine());
		}
		return null;
	}

	/**
	 * A variable's value; records stay a ValueObject. A name that is no variable may be a field of
	 * the record the script runs on.
	 */
	private Object getVariable(CommonTree tree) {
		// Variables are looked up first, so a variable shadows a field of the current record that
		// has the same name.
		ValueObject valObj = reference.getWfResult().getValueObject(tree.getText());
		if (valObj != null) {
			// Record values stay ValueObjects because record operations need their form and IDs;
			// any other variable is unwrapped to its plain value.
			return valObj.isNView() ? valObj : valObj.getValue();
		}
		ValueObject current = getRecordEvaluator().getCurrentRecord();
		// The fallback applies only inside a form and only when the name resolves to a field of
		// the current record's form; otherwise the name is an undefined variable.
		if (current != null && RecordEvaluator.getField(current.getReferenceForm(), tree.getText()) != null) {
			return getRecordEvaluator().getFieldValue(current, Collections.singletonList(tree.getText()), false, tree.getLine());
		}
		fileError(102, "invalidValueExp", "undefinedVariable", new String[] { tree.getText() }, tree.getLine());
		return null;
	}

	/**
	 * {a, b}, List() or List:Type(value): a new list holding the elements or the given list's
	 * elements.
	 */
	private Object getList(CommonTree tree) {
		TSArrayList list = new TSArrayList();
		if (tree.getType() == ApplicationParser.LIST_LITERAL) {
			// A literal's elements are evaluated in order, so {a, f(), b} calls f after evaluating
			// a.
			for (int ind = 0; ind < tree.getChildCount(); ind++) {
				list.add(evaluate((CommonTree) tree.getChild(ind)));
			}
		} else if (tree.getChildCount() > 1) {
			// For List() and List:Type(value), child 1, when present, is the source. It is cast to
			// a list, and its elements are copied into the new list, so the result never shares
			// storage with the source.
			list.addAll((List) typeCast(evaluate(unwrap((CommonTree) tree.getChild(1))), DelugeType.LIST));
		}
		return list;
	}

	/**
	 * {k: v, ...}, Map() or Map(value): a new map holding the entries or the given map's entries.
	 */
	private Object getMap(CommonTree tree) {
		TSHashMap map = new TSHashMap();
		if (tree.getType() == ApplicationParser.MAP_LITERAL) {
			for (int ind = 0; ind < tree.getChildCount(); ind++) {
				CommonTree entry = (CommonTree) tree.getChild(ind);
				// Duplicate keys in a literal keep the last value, through ordinary map put.
				map.put(evaluate((CommonTree) entry.getChild(0)), evaluate((CommonTree) entry.getChild(1)));
			}
		} else if (tree.getChild(0).getChildCount() > 0) {
			// For Map(value), the source is the first child of child 0. It is cast to a map, and
			// its entries are copied into a new map.
			map.putAll((Map) typeCast(evaluate(unwrap((CommonTree) tree.getChild(0).getChild(0))), DelugeType.MAP));
		}
		return map;
	}

	/**
	 * Collection(a, b) is a list, Collection(k: v) a map; an empty Collection() may become either.
	 */
	private Object getCollection(CommonTree tree) {
		CommonTree args = (CommonTree) tree.getFirstChildWithType(ApplicationParser.ARGUMENTS);
		// The first argument decides the kind. For example, Collection("a":1, 2) becomes a map and
		// reports an error at 2, while Collection(1, "a":1) becomes a list and reports an error at
		// the key/value.
		if (args != null && args.getChildCount() > 0 && args.getChild(0).getType() == ApplicationParser.KEY_VALUE) {
			TSHashMap map = new TSHashMap();
			for (int ind = 0; ind < args.getChildCount(); ind++) {
				CommonTree entry = (CommonTree) args.getChild(ind);
				if (entry.getType() != ApplicationParser.KEY_VALUE) {
					fileError(100, "IncompatibleDataTypeForCollection", "CollectionTypeIsMap", new String[] { "Key/value", "Value" }, entry.getLine());
				}
				map.put(evaluate((CommonTree) entry.getChild(0)), evaluate((CommonTree) entry.getChild(1)));
			}
			return map;
		}
		TSArrayList list = new TSArrayList();
		for (int ind = 0; args != null && ind < args.getChildCount(); ind++) {
			CommonTree element = (CommonTree) args.getChild(ind);
			if (element.getType() == ApplicationParser.KEY_VALUE) {
				fileError(100, "IncompatibleDataTypeForCollection", "CollectionTypeIsList", new String[] { "Key/value" }, element.getLine());
			}
			list.add(evaluate(element));
		}
		if (list.isEmpty()) {
			// Only an empty list is flagged as a collection, which leaves room for it to be used
			// as a map later.
			list.setIsCollection();
		}
		return list;
	}

	/**
	 * Validation wraps a constructor's argument in an ARGUMENTS or PARAM node.
	 */
	private CommonTree unwrap(CommonTree tree) {
		// Only a wrapper with exactly one child is removed; anything else is returned as given.
		return (tree.getType() == ApplicationParser.ARGUMENTS || tree.getType() == ApplicationParser.PARAM) && tree.getChildCount() == 1 ? (CommonTree) tree.getChild(0) : tree;
	}

	/**
	 * base.field...: a zoho variable, a field of the record the script runs on (input), or a field
	 * of records a variable holds or a field of the current record refers to.
	 */
	private Object getFieldPath(CommonTree tree) {
		CommonTree baseTree = (CommonTree) tree.getChild(0);
		boolean getAll = tree.getFirstChildWithType(ApplicationParser.GET_ALL) != null;
		List<String> fieldPath = new ArrayList<String>();
		// The base's children are the field names after the base. For example, x.a.b gives base x
		// and path [a, b].
		for (int ind = 0; ind < baseTree.getChildCount(); ind++) {
			fieldPath.add(baseTree.getChild(ind).getText());
		}
		String base = baseTree.getText();
		// A base with the name tested here and exactly one field is read as a system constant, not
		// as a record path.
		if (base.equalsIgnoreCase("zoho") && fieldPath.size() == 1) {
			return getSystemValue(ConstantsUtil.getSystemConstForZohoConst(base + "." + fieldPath.get(0)), tree.getLine());
		}
		// An input base never looks up a variable, so a variable named input cannot shadow the
		// current record.
		ValueObject records = baseTree.getType() == ApplicationParser.INPUT ? null : reference.getWfResult().getValueObject(base);
		if (records == null || !records.isNView()) {
			ValueObject current = getRecordEvaluator().getCurrentRecord();
			// The error is filed when there is no current record, or when a non-input base is
			// neither a record variable nor a field of the current record. The message tells apart
			// an undefined name from a variable that holds no records.
			if (current == null || (baseTree.getType() != ApplicationParser.INPUT && RecordEvaluator.getField(current.getReferenceForm(), base) == null)) {
				fileError(102, "invalidValueExp", records == null ? "undefinedVariable" : "valNotFetchColl", new String[] { base }, tree.getLine());
			}
			if (baseTree.getType() != ApplicationParser.INPUT) {
				// A base that is a field of the current record becomes the first step of the path.
				// For example, Lookup.Name gives [Lookup, Name] read from the current record.
				fieldPath.add(0, base);
			}
			records = current;
		}
		return getRecordEvaluator().getFieldValue(records, fieldPath, getAll, tree.getLine());
	}

	/**
	 * The value of a system constant such as SYSTEM.CURRENTDATE.
	 */
	private Object getSystemValue(String systemConst, int line) {
		SystemProperties sysProps = reference.getSystemProperties();
		// The clock is read once, so each constant uses a single instant.
		long now = System.currentTimeMillis();
		if ("SYSTEM.CURRENTDATE".equals(systemConst)) {
			// CURRENTDATE is midnight of today in the host's time zone, which can differ from the
			// symbol table's time zone.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(reference.getExternal().getTimeZone()));
			cal.setTimeInMillis(now);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return new java.sql.Date(cal.getTimeInMillis());
		} else if ("SYSTEM.CURRENTTIME".equals(systemConst)) {
			return new Timestamp(now);
		} else if ("SYSTEM.LOGINUSER".equals(systemConst)) {
			return sysProps.getLoginName();
		} else if ("SYSTEM.LOGINUSERID".equals(systemConst)) {
			return sysProps.getLoginMailID();
		} else if ("SYSTEM.ADMINUSER".equals(systemConst)) {
			return sysProps.getAdminName();
		} else if ("SYSTEM.ADMINUSERID".equals(systemConst)) {
			return sysProps.getAdminMailID();
		} else if ("SYSTEM.APPNAME".equals(systemConst)) {
			return sysProps.getAppName();
		} else if ("SYSTEM.APPURI".equals(systemConst)) {
			return sysProps.getAppURI();
		} else if ("SYSTEM.IPADDRESS".equals(systemConst)) {
			return sysProps.getRemoteUserIP();
		}
		// Any unknown constant name, including a null one, is reported as an undefined variable.
		fileError(102, "invalidValueExp", "undefinedVariable", new String[] { String.valueOf(systemConst) }, line);
		return null;
	}

	private boolean isTrue(Object val) {
		// Only a value that casts to Boolean.TRUE counts as true; every other cast result is
		// false.
		return Boolean.TRUE.equals(typeCast(val, DelugeType.BOOLEAN));
	}

	/**
	 * + - * / % on numbers (a decimal when either is one), + on text (null reads as empty text), a
	 * date plus or minus milliseconds or a duration such as '1D:2H', and a date minus a date
	 * (milliseconds).
	 */
	private Object calculate(int operator, Object left, Object right, CommonTree tree) {
		// Integers are widened to Long and doubles become BigDecimal, so later branches only meet
		// Long, BigDecimal and non-numeric values.
		left = left instanceof Integer || left instanceof BigInteger ? Long.valueOf(((Number) left).longValue()) : left instanceof Double ? BigDecimal.valueOf((Double) left) : left;
		right = right instanceof Integer || right instanceof BigInteger ? Long.valueOf(((Number) right).longValue()) : right instanceof Double ? BigDecimal.valueOf((Double) right) : right;
		boolean isAddOrSub = operator == com.zoho.deluge.CriteriaUtil.PLUS_OPR || operator == com.zoho.deluge.CriteriaUtil.MINUS_OPR;
		// The delta is a Long right operand taken as milliseconds, or a duration text parsed into
		// milliseconds; any other right operand leaves it null, and date arithmetic is then
		// skipped.
		Long delta = right instanceof Long ? (Long) right : right instanceof String ? DataTypes.getMilliSecondsDeltaString((String) right) : null;
		if (isAddOrSub && DataTypes.isTime(left) && delta != null) {
			// For example, a date plus 86400000 moves it one day forward. The result keeps the
			// left operand's kind: Timestamp stays Timestamp, and any other date becomes
			// java.sql.Date.
			long time = ((Date) left).getTime() + (operator == com.zoho.deluge.CriteriaUtil.PLUS_OPR ? delta : -delta);
			return left instanceof Timestamp ? new Timestamp(time) : new java.sql.Date(time);
		}
		if (operator == com.zoho.deluge.CriteriaUtil.PLUS_OPR && left instanceof Long && DataTypes.isTime(right)) {
			// number + date is rewritten as date + number, so addition works in either order;
			// subtraction is not swapped.
			return calculate(operator, right, left, tree);
		}
		if (operator == com.zoho.deluge.CriteriaUtil.MINUS_OPR && DataTypes.isTime(left) && DataTypes.isTime(right)) {
			// Date minus date gives a plain long of milliseconds. For example, two dates one day
			// apart give 86400000.
			return ((Date) left).getTime() - ((Date) right).getTime();
		}
		// A plus with text or null on either side concatenates. For example, "a" + null gives "a",
		// and null + null gives empty text.
		if (operator == com.zoho.deluge.CriteriaUtil.PLUS_OPR && (left instanceof String || right instanceof String || left == null || right == null)) {
			return toText(left) + toText(right);
		}
		// Two whole numbers stay in long arithmetic: 7 / 2 gives 3 and 7 % 2 gives 1, using Java
		// integer semantics.
		if (left instanceof Long && right instanceof Long) {
			long lVal = (Long) left, rVal = (Long) right;
			if ((operator == com.zoho.deluge.CriteriaUtil.DIVIDE_OPR || operator == com.zoho.deluge.CriteriaUtil.MOD_OPR) && rVal == 0) {
				fileError(102, "invalidValueExp", "divideByZero", tree.getLine());
			}
			switch (operator) {
				case com.zoho.deluge.CriteriaUtil.PLUS_OPR:
					return lVal + rVal;
				case com.zoho.deluge.CriteriaUtil.MINUS_OPR:
					return lVal - rVal;
				case com.zoho.deluge.CriteriaUtil.MULTIPLY_OPR:
					return lVal * rVal;
				case com.zoho.deluge.CriteriaUtil.DIVIDE_OPR:
					return lVal / rVal;
				default:
					return lVal % rVal;
			}
		}
		if (com.zoho.deluge.CriteriaUtil.isNumeric(left) && com.zoho.deluge.CriteriaUtil.isNumeric(right)) {
			// Mixed numeric operands go through their text form into BigDecimal, so 1 + 0.5 gives
			// 1.5 exactly.
			BigDecimal lVal = new BigDecimal(left.toString()), rVal = new BigDecimal(right.toString());
			if ((operator == com.zoho.deluge.CriteriaUtil.DIVIDE_OPR || operator == com.zoho.deluge.CriteriaUtil.MOD_OPR) && rVal.signum() == 0) {
				fileError(102, "invalidValueExp", "divideByZero", tree.getLine());
			}
			switch (operator) {
				case com.zoho.deluge.CriteriaUtil.PLUS_OPR:
					return lVal.add(rVal);
				case com.zoho.deluge.CriteriaUtil.MINUS_OPR:
					return lVal.subtract(rVal);
				case com.zoho.deluge.CriteriaUtil.MULTIPLY_OPR:
					return lVal.multiply(rVal);
				case com.zoho.deluge.CriteriaUtil.DIVIDE_OPR:
					// Division is rounded to DECIMAL64's 16 significant digits. For example, 1 /
					// 3.0 gives 0.3333333333333333.
					return lVal.divide(rVal, MathContext.DECIMAL64);
				default:
					return lVal.remainder(rVal);
			}
		}
		// Any other pair of types, such as a boolean plus a number, is an operator type mismatch.
		fileError(100, "mismatchDataTypeExp", "operatorTypeMismatch", new String[] { tree.getText(), getTypeName(left), getTypeName(right) }, tree.getLine());
		return null;
	}

	private String toText(Object val) {
		Object text = typeCast(val, DelugeType.STRING);
		return text == null ? "" : text.toString();
	}

	private String getTypeName(Object val) {
		return val == null ? "Null" : FunctionsUtil.getDataTypeText(DelugeType.getDataType(val).getTypeAsString());
	}

	/**
	 * == != &lt; &gt; &lt;= &gt;= between numbers, dates, texts and booleans; in and not in test
	 * whether a list holds the value, a map has the key, or a text contains it.
	 */
	private Object compare(int operator, Object left, Object right, CommonTree tree) {
		// in and not in are answered before the null check below, so a null left operand can still
		// be found in a list holding null.
		if (operator == com.zoho.deluge.CriteriaUtil.IN_OPR || operator == com.zoho.deluge.CriteriaUtil.NOT_IN_OPR) {
			boolean found = false;
			// A map right side checks keys only, never values.
			if (right instanceof Map) {
				found = ((Map) right).containsKey(left);
			} else if (right instanceof List) {
				for (Object element : (List) right) {
					found = found || isEqual(left, element);
				}
			} else if (right instanceof String) {
				// Text containment compares the left value's text form. For example, 2 in "123" is
				// true, and a null left side is never found.
				found = left != null && ((String) right).contains(toText(left));
			} else if (right != null) {
				// Any other non-null right side is compared for equality; a null right side finds
				// nothing, so x not in null is true.
				found = isEqual(left, right);
			}
			return operator == com.zoho.deluge.CriteriaUtil.IN_OPR ? found : !found;
		}
		if (operator == com.zoho.deluge.CriteriaUtil.DOUBLEEQUALS_OPR) {
			return isEqual(left, right);
		} else if (operator == com.zoho.deluge.CriteriaUtil.NOTEQUALS_OPR) {
			return !isEqual(left, right);
		}
		// Ordering with a null on either side is always false, so null < 5 and null >= 5 are both
		// false.
		if (left == null || right == null) {
			return false;
		}
		int result = 0;
		if (com.zoho.deluge.CriteriaUtil.isNumeric(left) && com.zoho.deluge.CriteriaUtil.isNumeric(right)) {
			result = new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
		} else if (left instanceof Date && right instanceof Date) {
			result = Long.compare(((Date) left).getTime(), ((Date) right).getTime());
		} else if (left instanceof String && right instanceof String) {
			// Text ordering uses String.compareTo, so it is case-sensitive, and "B" < "a".
			result = ((String) left).compareTo((String) right);
		} else if (left instanceof Boolean && right instanceof Boolean) {
			// Booleans order false before true.
			result = ((Boolean) left).compareTo((Boolean) right);
		} else {
			fileError(100, "mismatchDataTypeExp", "operatorTypeMismatch", new String[] { tree.getText(), getTypeName(left), getTypeName(right) }, tree.getLine());
		}
		switch (operator) {
			case com.zoho.deluge.CriteriaUtil.LESSER_OPR:
				return result < 0;
			case com.zoho.deluge.CriteriaUtil.GREATER_OPR:
				return result > 0;
			case com.zoho.deluge.CriteriaUtil.LESSEREQUAL_OPR:
				return result <= 0;
			// Only the four ordering operators reach this switch, so the default branch is >=.
			default:
				return result >= 0;
		}
	}

	/**
	 * Numbers are equal by value (5 == 5.0), dates by time; a text equals a value whose text form
	 * it is.
	 */
	private boolean isEqual(Object left, Object right) {
		// null equals only null.
		if (left == null || right == null) {
			return left == right;
		}
		if (com.zoho.deluge.CriteriaUtil.isNumeric(left) && com.zoho.deluge.CriteriaUtil.isNumeric(right)) {
			// Numbers are compared by value through BigDecimal, so 5 == 5.0 is true, which
			// BigDecimal.equals would not give.
			return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString())) == 0;
		}
		if (left instanceof Date && right instanceof Date) {
			return ((Date) left).getTime() == ((Date) right).getTime();
		}
		// When exactly one side is text and neither side is Boolean, the two text forms are
		// compared. "true" == true skips this step and falls to equals, which gives false.
		if ((left instanceof String) != (right instanceof String) && !(left instanceof Boolean) && !(right instanceof Boolean)) {
			return toText(left).equals(toText(right));
		}
		return left.equals(right);
	}

	/**
	 * Casts with the symbol table's date format and time zone, the host's time zone and list
	 * bracket setting. A failed cast is thrown as an ExecutionException.
	 */
	public Object typeCast(Object val, DelugeType delugeType) {
		SymbolTable symTable = getSymbolTable();
		String dateFormat = symTable != null ? symTable.getDateFormat() : null;
		String timeZone = symTable != null ? symTable.getTimeZone() : null;
		ExternalInterface external = reference.getExternal();
		try {
			// The symbol table's date format and time zone and the host's time zone and list
			// bracket flag are passed on, so the same value can cast differently in another script
			// context.
			return DataTypes.typeCast(val, delugeType, dateFormat, timeZone, external.getTimeZone(), external.isListBracketsNeeded(), reference.getDatatypeFactory());
		} catch (ParseException pex) {
			// The line is -1 so that evaluateExpression later gives the error the expression's
			// line.
			ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[] { DataTypes.getProperDataTypeName(val.getClass().getSimpleName()), delugeType.getTypeAsString() }, -1);
		}
		return null;
	}

	/**
	 * A cast to one of several types a function accepts: it fails, so the next type can be tried,
	 * when the value does not become that type.
	 */
	public Object typeCastAdditionalTypes(Object val, DelugeType delugeType) {
		Object castVal = typeCast(val, delugeType);
		// Null and empty text results are accepted as they are. Any other result must be an
		// instance of the type's Java class when one is defined; otherwise a conversion error lets
		// the caller try the next accepted type.
		if (castVal != null && !"".equals(castVal) && delugeType.getJavaType() != null && !delugeType.getJavaType().isInstance(castVal)) {
			ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[] { getTypeName(val), delugeType.getTypeAsString() }, -1);
		}
		return castVal;
	}

	public void fileError(int errorCode, String cause, String message, int line) {
		getResultant().fileError(errorCode, cause, message, line);
	}

	public void fileError(int errorCode, String cause, String message, String[] messageArgs, int line) {
		getResultant().fileError(errorCode, cause, message, messageArgs, line);
	}

	public void fileError(ExecutionException ex) {
		getResultant().fileError(ex);
	}

	/**
	 * Evaluates what scripts read from and write to records; made on first use.
	 */
	public RecordEvaluator getRecordEvaluator() {
		// The RecordEvaluator keeps a reference back to this evaluator, so both share one
		// referencer.
		if(recordEvaluator == null) {
			recordEvaluator = new RecordEvaluator(this);
		}
		return recordEvaluator;
	}

	/**
	 * The criteria (a CRITERIA node, or the condition itself) on the form's records as an SQL condition.
	 */
	public Criteria getCriteria(NView nview, CommonTree criteriaTree, SelectQuery query) {
		return getRecordEvaluator().getCriteria(nview, criteriaTree);
	}

	public Criteria getCriteria(NView nview, CommonTree criteriaTree, CriteriaUtil.CriteriaContext context) {
		return getRecordEvaluator().getCriteria(nview, criteriaTree);
	}

	public Object entityToHashMap(ValueObject valObj) {
		return getRecordEvaluator().toMap(valObj);
	}

	public Object valObjectListTasks(String functionName, ValueObject valObj, Object arg, CommonTree functionTree) {
		// Only the call's line is taken from the function tree; the task name and argument are
		// passed as given.
		return getRecordEvaluator().listTask(functionName, valObj, arg, functionTree.getLine());
	}

	public List<Object> getLookupFieldValues(ValueObject valObj) {
		return getRecordEvaluator().getLookupFieldValues(valObj);
	}
}
