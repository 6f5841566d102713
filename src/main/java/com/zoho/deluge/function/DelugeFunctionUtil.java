package com.zoho.deluge.function;

import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.function.DelugeFunctions.Signature;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.workengine.parser.exception.PopulateException;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;
import com.zoho.workengine.parser.symbolTable.NViewComponent;
import com.zoho.workengine.parser.util.BuiltInFunctions;
import com.zoho.workengine.parser.util.OperatorConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.antlr.runtime.tree.CommonTree;

/**
 * Signature lookups for the built-in functions and tasks: which names exist, the types they apply
 * to, their argument counts and types and their return types.
 *
 * The signatures are those of the methods EvalFunction calls (DelugeFunctions). The first
 * parameter is the applied type, the value the function is applied to (or the first argument of
 * a call without one), so argument positions and counts here leave it out. Type names are
 * DelugeType names; typed list names stand for LIST.
 */
public class DelugeFunctionUtil {

	private static final Map<String, String> LIST_ELEMENT_TYPES = new HashMap<>();

	/**
	 * Where several types fit a position, the order in which a value is cast to them: text first,
	 * a decimal before an integer (so "2.5" keeps its fraction), a date before a date-time (a
	 * date-time value still fits a Date parameter).
	 */
	private static final List<DelugeType> TYPE_ORDER = Arrays.asList(DelugeType.STRING, DelugeType.DECIMAL, DelugeType.BIGINT, DelugeType.DATE,
			DelugeType.TIMESTAMP, DelugeType.BOOLEAN, DelugeType.LIST, DelugeType.MAP, DelugeType.FILE, DelugeType.COLLECTION, DelugeType.NVIEW,
			DelugeType.OBJECT, DelugeType.ARRAY);

	/**
	 * The methods sort and sortKey run as when written as a task (EvalFunction renames them).
	 */
	private static final Map<String, String> TASK_METHODS = new HashMap<>();

	/**
	 * The built-ins that may be written as a statement: those that change the list, map or file
	 * they are applied to.
	 */
	static final Set<String> TASKS = new LinkedHashSet<>(Arrays.asList("add", "addall", "clear", "insert", "insertall", "put", "putall", "remove",
			"removeall", "removeelement", "delete", "deleteall", "deletekey", "deletekeys", "update", "sort", "sortkey", "setfilename", "setfiletype",
			"setcharset", "setparamname"));

	/**
	 * Of the tasks, those that cannot be assigned to a variable.
	 */
	private static final Set<String> TASK_ONLY = new HashSet<>(Arrays.asList("add", "addall", "clear", "put", "putall", "removeall", "removeelement",
			"setfilename", "setfiletype", "setcharset", "setparamname"));

	/**
	 * Return types where the method declares Object but always gives text.
	 */
	private static final Map<String, String> RETURN_TYPES = new HashMap<>();

	static {
		// The typed list names and the type of their elements.
		LIST_ELEMENT_TYPES.put("STRINGLIST", "STRING");
		LIST_ELEMENT_TYPES.put("BIGINTLIST", "BIGINT");
		LIST_ELEMENT_TYPES.put("DECIMALLIST", "DECIMAL");
		LIST_ELEMENT_TYPES.put("TIMESTAMPLIST", "TIMESTAMP");
		LIST_ELEMENT_TYPES.put("BOOLLIST", "BOOLEAN");
		LIST_ELEMENT_TYPES.put("MAPLIST", "MAP");
		LIST_ELEMENT_TYPES.put("XMLLIST", "STRING");

		TASK_METHODS.put("sort", "sortin");
		TASK_METHODS.put("sortkey", "sortinkey");

		RETURN_TYPES.put("tohex", "STRING");
		RETURN_TYPES.put("getasstring", "STRING");
		RETURN_TYPES.put("get_map_string", "STRING");
		RETURN_TYPES.put("zoho.encryption.base64decode", "STRING");
	}

	/**
	 * A built-in called as a function. The task forms of sort and sortKey (sortin, sortinkey) are
	 * no script names.
	 */
	public static boolean isBuiltInFunction(String functionName) {
		return DelugeFunctions.BUILT_INS.containsKey(lower(functionName)) && !TASK_METHODS.containsValue(lower(functionName));
	}

	public static boolean isBuiltInTask(String functionName) {
		return TASKS.contains(lower(functionName));
	}

	public static boolean isUrlFunction(String functionName) {
		return FunctionsUtil.isUrlFunction(functionName);
	}

	/**
	 * A built-in function that applies to a list.
	 */
	public static boolean isListFunction(String functionName) {
		return isBuiltInFunction(functionName) && appliesTo(signatures(functionName), DelugeType.LIST);
	}

	public static boolean isListBuiltInTask(String functionName) {
		return isBuiltInTask(functionName) && appliesTo(taskSignatures(functionName), DelugeType.LIST);
	}

	public static boolean isMapBuiltInTask(String functionName) {
		return isBuiltInTask(functionName) && appliesTo(taskSignatures(functionName), DelugeType.MAP);
	}

	/**
	 * The list functions, keyed by upper-cased name, each with its return type on a list.
	 */
	public static Map getListFunctions() {
		Map<String, String> listFunctions = new HashMap<>();
		for (String name : DelugeFunctions.BUILT_INS.keySet()) {
			if (isListFunction(name)) {
				listFunctions.put(name.toUpperCase(), getReturnType(name, DelugeType.LIST.getTypeAsString(), null));
			}
		}
		return listFunctions;
	}

	/**
	 * Functions whose last parameter takes any number of arguments (insert, delete, ...).
	 */
	public static boolean hasArrayArguments(String functionName) {
		for (Signature signature : allSignatures(functionName)) {
			if (signature.isVariadic()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the function applies to a value of the type. The tree is not read: argument counts
	 * are checked on their own.
	 */
	public static boolean isValidFunction(String functionName, String appliedType, CommonTree functionTree) {
		for (Signature signature : signatures(functionName)) {
			if (accepts(signature.paramAt(0), appliedType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The types the function applies to, in cast order; a new list the caller may change.
	 */
	public static List<String> PossibleAppliedDataTypes(String functionName) {
		List<Signature> signatures = signatures(functionName);
		if (signatures.isEmpty()) {
			signatures = integrationSignatures(functionName);
		}
		ArrayList<String> types = new ArrayList<>();
		for (DelugeType type : typesAt(signatures, 0)) {
			types.add(type.getTypeAsString());
		}
		// A record value takes toMap and the list tasks, which EvalFunction hands to the records.
		if (lower(functionName).equals("tomap") || isListBuiltInTask(functionName)) {
			types.add(DelugeType.NVIEW.getTypeAsString());
		}
		return types;
	}

	/**
	 * The types the argument at argIndex may take, in cast order; a new list the caller may
	 * change. A null applied type takes every signature. Integration functions have no applied
	 * value, so their argIndex counts from their first argument. A position past every signature
	 * takes any value (OBJECT); validateRunTimeArgs then reports the count.
	 */
	public static List<DelugeType> getArgTypes(String functionName, String appliedType, int argIndex) {
		if (FunctionsUtil.isIntegrationFunction(functionName)) {
			return orAny(typesAt(integrationSignatures(functionName), argIndex));
		}
		return orAny(typesAt(matching(signatures(functionName), appliedType), argIndex + 1));
	}

	public static List<DelugeType> getTaskArgTypes(String functionName, String appliedType, int argIndex) {
		return orAny(typesAt(matching(taskSignatures(functionName), appliedType), argIndex + 1));
	}

	public static List<DelugeType> getUrlFuncArgType(String functionName, int argIndex) {
		return orAny(typesAt(DelugeFunctions.signatures(DelugeFunctions.URL_FUNCTIONS, functionName), argIndex));
	}

	/**
	 * The most arguments the function takes on the applied type (any type when null), the applied
	 * value not counted. A variadic parameter counts once.
	 */
	public static int getTotalArguments(String functionName, String appliedType, CommonTree functionTree) {
		return Math.max(0, maxParams(matchingOrIntegration(functionName, appliedType)) - 1);
	}

	public static int getTotalArgumentInTask(String functionName) {
		return Math.max(0, maxParams(taskSignatures(functionName)) - 1);
	}

	/**
	 * The fewest arguments the function takes on the applied type (any type when null), the
	 * applied value not counted.
	 */
	public static int getCompulsoryArguments(String functionName, String appliedType, CommonTree functionTree) {
		return Math.max(0, minParams(matchingOrIntegration(functionName, appliedType)) - 1);
	}

	public static int getCompulsoryArgumentsInTask(String functionName) {
		return Math.max(0, minParams(taskSignatures(functionName)) - 1);
	}

	/**
	 * Checks at run time the type of the argument at argIndex (after the applied value) against
	 * the function's signatures on the applied type; files an error when the position is past
	 * every signature or no signature takes the type there.
	 */
	public static void validateRunTimeArgs(String functionName, String appliedType, String argType, int argIndex, CommonTree functionTree, boolean isTask) {
		List<Signature> signatures = matching(isTask ? taskSignatures(functionName) : signatures(functionName), appliedType);
		int argCount = getArgumentCount(functionTree);
		if (argCount >= 0) {
			signatures = withParamCount(signatures, argCount + 1, functionTree, functionName);
		}
		checkRunTimeArg(functionName, signatures, argType, argIndex + 1, functionTree);
	}

	/**
	 * zoho.encryption.aesEncode / aesDecode: the argument count must be one of theirs, and the
	 * first argument (appliedType) and the others must be text.
	 */
	public static void validateAesEncryptionFuncArgs(String functionName, String appliedType, String argType, int argIndex, int argCount, CommonTree functionTree) {
		List<Signature> signatures = withParamCount(DelugeFunctions.signatures(DelugeFunctions.PACKAGED, functionName), argCount, functionTree, functionName);
		if (argIndex == 0) {
			checkRunTimeArg(functionName, signatures, appliedType, 0, functionTree);
		}
		checkRunTimeArg(functionName, signatures, argType, argIndex + 1, functionTree);
	}

	/**
	 * The URL functions take their arguments by position, with no applied value.
	 */
	public static void validateUrlFuncArgs(String functionName, String appliedType, String argType, int argIndex, int argCount, CommonTree functionTree) {
		List<Signature> signatures = withParamCount(DelugeFunctions.signatures(DelugeFunctions.URL_FUNCTIONS, functionName), argCount, functionTree, functionName);
		if (argIndex == 0) {
			checkRunTimeArg(functionName, signatures, appliedType, 0, functionTree);
		}
		checkRunTimeArg(functionName, signatures, argType, argIndex + 1, functionTree);
	}

	/**
	 * Validation: the argument at argIndex (after the applied value) must fit one of the
	 * function's signatures on the applied type. The position shown is argIndex + 1 + offset.
	 */
	public static void validateArgType(String functionName, String appliedType, String argType, int argIndex, int offset, CommonTree functionTree) {
		List<Signature> signatures = FunctionsUtil.isIntegrationFunction(functionName) ? shifted(integrationSignatures(functionName))
				: matching(signatures(functionName), appliedType);
		checkArgType(functionName, signatures, argType, argIndex + 1, argIndex + 1 + offset, functionTree);
	}

	public static void validateTaskArgType(String functionName, String appliedType, String argType, int argIndex, CommonTree functionTree) {
		checkArgType(functionName, matching(taskSignatures(functionName), appliedType), argType, argIndex + 1, argIndex + 1, functionTree);
	}

	/**
	 * The return type on the applied type (any when null). Where the call's tree gives the
	 * argument count, only the signatures taking that many count. Signatures that differ give
	 * OBJECT.
	 */
	public static String getReturnType(String functionName, String appliedType, CommonTree functionTree) {
		if (FunctionsUtil.isIntegrationFunction(functionName)) {
			Object[] detail = BuiltInFunctions.getBuiltInFunctionDetail(functionName, false);
			return detail != null ? (String) detail[0] : DelugeType.OBJECT.getTypeAsString();
		}
		List<Signature> signatures = matching(signatures(functionName), appliedType);
		int argCount = getArgumentCount(functionTree);
		List<Signature> counted = new ArrayList<>();
		for (Signature signature : signatures) {
			if (argCount < 0 || takesCount(signature, argCount + 1)) {
				counted.add(signature);
			}
		}
		String returnType = null;
		for (Signature signature : counted.isEmpty() ? signatures : counted) {
			String type = RETURN_TYPES.getOrDefault(lower(functionName), returnTypeName(signature.returnType));
			returnType = returnType == null || returnType.equals(type) ? type : DelugeType.OBJECT.getTypeAsString();
		}
		return returnType;
	}

	/**
	 * The first argument of a packaged function is its applied value.
	 */
	public static DelugeType getAppliedTypeForPackagedFunction(String functionName) {
		List<String> types = PossibleAppliedDataTypes(functionName);
		return types.isEmpty() ? null : DelugeType.fromStringType(types.get(0));
	}

	/**
	 * A task that gives no value and so cannot be assigned.
	 */
	public static boolean isTask(String functionName) {
		return TASK_ONLY.contains(lower(functionName));
	}

	public static boolean isPackagedFunction(String functionName) {
		return DelugeFunctions.isPackagedFunctionDetails(functionName) || FunctionsUtil.isIntegrationFunction(functionName);
	}

	/**
	 * The parts of a custom field (a name's first and last name, an address's city ...) are the
	 * fields of the form it refers to.
	 */
	public static boolean hasSubComponent(NViewComponent component, String subComponentName) {
		return getSubComponent(component, subComponentName) != null;
	}

	/**
	 * Whether a script may set the part: it must be editable and not computed.
	 */
	public static boolean isUpdateComponent(NViewComponent component, String subComponentName) {
		NViewComponent subComponent = getSubComponent(component, subComponentName);
		return subComponent != null && subComponent.isEditableComponent() && !subComponent.isScriptComponent() && !subComponent.isAutoNumberComponent();
	}

	public static String getSubCompType(NViewComponent component, String subComponentName) {
		NViewComponent subComponent = getSubComponent(component, subComponentName);
		return subComponent != null ? subComponent.getDataType() : null;
	}

	private static NViewComponent getSubComponent(NViewComponent component, String subComponentName) {
		NView parts = component != null ? component.getRefNView() : null;
		return parts != null && parts.hasNViewComp(subComponentName) ? parts.getNViewCompDetail(subComponentName) : null;
	}

	/**
	 * The element type of a typed list, for example "STRING" for "STRINGLIST"; null for any other
	 * name.
	 */
	public static String getListElementType(String listDataType) {
		return listDataType == null ? null : LIST_ELEMENT_TYPES.get(listDataType.toUpperCase());
	}

	/**
	 * In order: the return type, the total and the compulsory argument counts, and the argument
	 * types by position, the applied value left out (BuiltInFunctions.getBuiltInFunctionDetail).
	 * A position that takes several types gives OBJECT. Null for no built-in.
	 */
	public static Object[] getFunctionDetail(String functionName, boolean isTask) {
		List<Signature> signatures = isTask ? taskSignatures(functionName) : signatures(functionName);
		if (signatures.isEmpty()) {
			return null;
		}
		int total = Math.max(0, maxParams(signatures) - 1);
		return new Object[] { getReturnType(functionName, null, null), total, Math.max(0, minParams(signatures) - 1), typeNames(signatures, total) };
	}

	/**
	 * The argument count first, then the argument types by position
	 * (BuiltInFunctions.getBuiltInTaskDetail). Null for no task.
	 */
	public static Object[] getTaskDetail(String functionName) {
		List<Signature> signatures = taskSignatures(functionName);
		if (signatures.isEmpty()) {
			return null;
		}
		int total = getTotalArgumentInTask(functionName);
		return new Object[] { total, typeNames(signatures, total) };
	}

	static int maxParams(List<Signature> signatures) {
		int max = 0;
		for (Signature signature : signatures) {
			max = Math.max(max, signature.params.length);
		}
		return max;
	}

	private static int minParams(List<Signature> signatures) {
		int min = signatures.isEmpty() ? 0 : Integer.MAX_VALUE;
		for (Signature signature : signatures) {
			min = Math.min(min, signature.params.length);
		}
		return min;
	}

	private static String[] typeNames(List<Signature> signatures, int total) {
		String[] names = new String[total];
		for (int i = 0; i < total; i++) {
			List<DelugeType> types = typesAt(signatures, i + 1);
			names[i] = (types.size() == 1 ? types.get(0) : DelugeType.OBJECT).getTypeAsString();
		}
		return names;
	}

	private static String lower(String functionName) {
		return functionName == null ? null : functionName.toLowerCase();
	}

	private static List<Signature> signatures(String functionName) {
		List<Signature> signatures = DelugeFunctions.signatures(DelugeFunctions.BUILT_INS, functionName);
		return signatures.isEmpty() ? DelugeFunctions.signatures(DelugeFunctions.PACKAGED, functionName) : signatures;
	}

	private static List<Signature> taskSignatures(String functionName) {
		String name = lower(functionName);
		return isBuiltInTask(name) ? DelugeFunctions.signatures(DelugeFunctions.BUILT_INS, TASK_METHODS.getOrDefault(name, name))
				: Collections.<Signature>emptyList();
	}

	private static List<Signature> allSignatures(String functionName) {
		List<Signature> signatures = new ArrayList<>(signatures(functionName));
		signatures.addAll(taskSignatures(functionName));
		return signatures;
	}

	/**
	 * An integration function's registered argument types as a signature with no applied value.
	 */
	private static List<Signature> integrationSignatures(String functionName) {
		Object[] detail = FunctionsUtil.isIntegrationFunction(functionName) ? BuiltInFunctions.getBuiltInFunctionDetail(functionName, false) : null;
		if (detail == null) {
			return Collections.emptyList();
		}
		String[] argTypes = (String[]) detail[3];
		int compulsory = (Integer) detail[2];
		List<Signature> signatures = new ArrayList<>();
		for (int count = compulsory; count <= argTypes.length; count++) {
			DelugeType[] params = new DelugeType[count];
			for (int i = 0; i < count; i++) {
				params[i] = DelugeType.fromStringType(argTypes[i]);
			}
			signatures.add(new Signature(params, Object.class));
		}
		return signatures;
	}

	/**
	 * The integration signatures with a leading applied slot, so that counts and positions read
	 * as for the other functions.
	 */
	private static List<Signature> shifted(List<Signature> signatures) {
		List<Signature> shifted = new ArrayList<>();
		for (Signature signature : signatures) {
			DelugeType[] params = new DelugeType[signature.params.length + 1];
			params[0] = DelugeType.OBJECT;
			System.arraycopy(signature.params, 0, params, 1, signature.params.length);
			shifted.add(new Signature(params, signature.returnType));
		}
		return shifted;
	}

	private static List<Signature> matchingOrIntegration(String functionName, String appliedType) {
		return FunctionsUtil.isIntegrationFunction(functionName) ? shifted(integrationSignatures(functionName)) : matching(signatures(functionName), appliedType);
	}

	private static boolean takesCount(Signature signature, int paramCount) {
		return paramCount == signature.params.length || (signature.isVariadic() && paramCount >= signature.params.length);
	}

	private static boolean appliesTo(List<Signature> signatures, DelugeType type) {
		for (Signature signature : signatures) {
			if (signature.paramAt(0) == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The signatures whose applied type is exactly the given one (a typed list counts as LIST),
	 * or if there is none those that accept it; all for a null type.
	 */
	private static List<Signature> matching(List<Signature> signatures, String appliedType) {
		if (appliedType == null) {
			return signatures;
		}
		List<Signature> exact = new ArrayList<>();
		DelugeType type = DelugeType.fromStringType(FunctionsUtil.isList(appliedType) ? DelugeType.LIST.getTypeAsString() : appliedType);
		for (Signature signature : signatures) {
			if (signature.paramAt(0) == type) {
				exact.add(signature);
			}
		}
		return exact.isEmpty() ? leniently(signatures, appliedType) : exact;
	}

	private static List<Signature> leniently(List<Signature> signatures, String appliedType) {
		List<Signature> accepting = new ArrayList<>();
		for (Signature signature : signatures) {
			if (accepts(signature.paramAt(0), appliedType)) {
				accepting.add(signature);
			}
		}
		return accepting;
	}

	/**
	 * The distinct types of the parameter at a position, in cast order.
	 */
	private static List<DelugeType> typesAt(List<Signature> signatures, int index) {
		Set<DelugeType> found = new HashSet<>();
		for (Signature signature : signatures) {
			DelugeType type = signature.paramAt(index);
			if (type != null) {
				found.add(type);
			}
		}
		List<DelugeType> types = new ArrayList<>();
		for (DelugeType type : TYPE_ORDER) {
			if (found.contains(type)) {
				types.add(type);
			}
		}
		return types;
	}

	private static List<DelugeType> orAny(List<DelugeType> types) {
		if (types.isEmpty()) {
			types.add(DelugeType.OBJECT);
		}
		return types;
	}

	/**
	 * Whether a parameter takes a value of the validator's type name: OBJECT and variadic
	 * parameters take anything, an OBJECT or null value fits anywhere, a number fits a decimal, a
	 * date and a date-time fit each other, a typed list fits a list, a collection a list or a map,
	 * a record a form parameter.
	 */
	static boolean accepts(DelugeType param, String typeName) {
		if (param == null) {
			return false;
		}
		if (typeName == null || param == DelugeType.OBJECT || param == DelugeType.ARRAY) {
			return true;
		}
		String type = FunctionsUtil.isList(typeName) ? DelugeType.LIST.getTypeAsString() : typeName.toUpperCase();
		if (type.equals(DelugeType.OBJECT.getTypeAsString()) || type.equals(DelugeType.NULL_TYPE.getTypeAsString()) || type.equals(param.getTypeAsString())) {
			return true;
		}
		switch (param) {
			case DECIMAL:
				return type.equals(DelugeType.BIGINT.getTypeAsString());
			case DATE:
			case TIMESTAMP:
				return OperatorConstants.isDate(type);
			case LIST:
			case MAP:
				return type.equals(DelugeType.COLLECTION.getTypeAsString());
			case NVIEW:
				return !OperatorConstants.isDelugeType(type);
			default:
				return false;
		}
	}

	/**
	 * The validator's name for a Java return class.
	 */
	private static String returnTypeName(Class<?> returnClass) {
		if (returnClass == void.class) {
			return "VOID";
		} else if (returnClass == long.class || returnClass == int.class || returnClass == Integer.class || returnClass == Long.class) {
			return DelugeType.BIGINT.getTypeAsString();
		} else if (returnClass == double.class || returnClass == Double.class || returnClass == BigDecimal.class) {
			return DelugeType.DECIMAL.getTypeAsString();
		} else if (returnClass == boolean.class) {
			return DelugeType.BOOLEAN.getTypeAsString();
		}
		for (DelugeType type : Arrays.asList(DelugeType.STRING, DelugeType.BOOLEAN, DelugeType.TIMESTAMP, DelugeType.DATE, DelugeType.MAP, DelugeType.LIST,
				DelugeType.FILE)) {
			if (type.getJavaType().isAssignableFrom(returnClass)) {
				return type.getTypeAsString();
			}
		}
		return DelugeType.OBJECT.getTypeAsString();
	}

	/**
	 * The arguments a call passes besides its applied value: the ARGUMENTS children, one fewer when
	 * the first of them is the applied value. -1 for a tree that is no call.
	 */
	private static int getArgumentCount(CommonTree functionTree) {
		CommonTree argumentsTree = functionTree != null ? (CommonTree) functionTree.getFirstChildWithType(ApplicationParser.ARGUMENTS) : null;
		if (argumentsTree == null) {
			return -1;
		}
		return hasAppliedValue(functionTree) ? argumentsTree.getChildCount() : argumentsTree.getChildCount() - 1;
	}

	private static boolean hasAppliedValue(CommonTree functionTree) {
		CommonTree first = functionTree.getChildCount() > 0 ? (CommonTree) functionTree.getChild(0) : null;
		return first != null && first.getType() != ApplicationParser.ARGUMENTS && (first.getType() != ApplicationParser.APPNAME || first.getChildCount() > 0);
	}

	/**
	 * The signatures taking argCount parameters, the applied value included; files the count error
	 * when there is none.
	 */
	private static List<Signature> withParamCount(List<Signature> signatures, int argCount, CommonTree functionTree, String functionName) {
		List<Signature> counted = new ArrayList<>();
		for (Signature signature : signatures) {
			if (takesCount(signature, argCount)) {
				counted.add(signature);
			}
		}
		if (counted.isEmpty() && !signatures.isEmpty()) {
			fileCountError(functionName, signatures, argCount, functionTree);
		}
		return counted;
	}

	private static void checkRunTimeArg(String functionName, List<Signature> signatures, String argType, int position, CommonTree functionTree) {
		if (signatures.isEmpty()) {
			return;
		}
		List<DelugeType> types = typesAt(signatures, position);
		if (types.isEmpty()) {
			fileCountError(functionName, signatures, position + 1, functionTree);
		}
		DelugeType type = argType == null ? null : DelugeType.fromStringType(argType);
		if (types.contains(type) || types.contains(DelugeType.OBJECT) || types.contains(DelugeType.ARRAY)) {
			return;
		}
		List<String> names = new ArrayList<>();
		for (DelugeType each : types) {
			names.add(each.getTypeAsString());
		}
		ErrorConstants.fileError(102, "dataTypError", "argumentsTypeCastErrForBuiltIns",
				new String[] { FunctionsUtil.getDataTypeText(argType), FunctionsUtil.getDataTypeText(names.toString()), functionName }, line(functionTree));
	}

	/**
	 * The counts in the message are those written in the call: the applied value is counted when
	 * it is written as the first argument. Every count the function takes is named ("1 or 3").
	 */
	private static void fileCountError(String functionName, List<Signature> signatures, int found, CommonTree functionTree) {
		int shown = functionTree != null && hasAppliedValue(functionTree) ? 1 : 0;
		Set<Integer> counts = new TreeSet<>();
		for (Signature signature : signatures) {
			counts.add(signature.params.length - shown);
		}
		StringBuilder takes = new StringBuilder();
		for (Integer count : counts) {
			takes.append(takes.length() > 0 ? " or " : "").append(count);
		}
		ErrorConstants.fileError(102, "numArgMismatch", "numArgMismatchReqFnd", new String[] { functionName, takes.toString(), String.valueOf(found - shown) },
				line(functionTree));
	}

	private static void checkArgType(String functionName, List<Signature> signatures, String argType, int position, int shownPosition, CommonTree functionTree) {
		List<DelugeType> types = typesAt(signatures, position);
		for (DelugeType type : types) {
			if (accepts(type, argType)) {
				return;
			}
		}
		List<String> names = new ArrayList<>();
		for (DelugeType type : types) {
			names.add(FunctionsUtil.getDataTypeText(type.getTypeAsString()));
		}
		throw new PopulateException("mismatchDTForFunc",
				new String[] { functionName, String.valueOf(shownPosition), names.toString(), FunctionsUtil.getDataTypeText(argType) }, line(functionTree));
	}

	private static int line(CommonTree tree) {
		return tree != null ? tree.getLine() : -1;
	}
}
