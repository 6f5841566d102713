package com.zoho.deluge.function;

import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.execute.EvalBuiltInFunction;
import com.zoho.deluge.execute.EvalPackagedFunction;
import com.zoho.deluge.execute.EvaluateUrlFunction;
import com.zoho.deluge.execute.EvaluateXmlFunction;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables of the list tasks, the packaged functions and the URL functions.
 *
 * The signatures are read from the classes EvalFunction calls, so that the table and the methods
 * cannot disagree: a public method whose name is all lower case and whose parameter classes are
 * all DelugeType Java types is a signature, as EvalFunction finds it with getMethod(lower-cased
 * name, parameter classes). EvalBuiltInFunction and EvaluateXmlFunction give the built-ins by
 * method name, EvalPackagedFunction the packaged functions ("encryption_md5" is
 * "zoho.encryption.md5", as EvalFunction turns the dots into "_" and strips the "zoho_" service
 * prefix), EvaluateUrlFunction the URL functions.
 */
public class DelugeFunctions {

	/**
	 * Lower-cased qualified integration function name to the name of the operation it runs.
	 */
	public static final Map<String, String> integrationFuncNameVsOper = new HashMap<>();

	/**
	 * The service prefix of the packaged function names.
	 */
	static final String PACKAGE_PREFIX = "zoho.";

	/**
	 * Overloads left out: EvalFunction picks argument types position by position, and
	 * get(List, Object, Object) would offer OBJECT for the index of get(List, Long), which has no
	 * get(List, Object) to match.
	 */
	private static final Collection<String> HIDDEN = Collections.singleton("get[LIST, OBJECT, OBJECT]");

	static final Map<String, List<Signature>> BUILT_INS = load(".", "", EvalBuiltInFunction.class, EvaluateXmlFunction.class);

	static final Map<String, List<Signature>> PACKAGED = load("_", PACKAGE_PREFIX, EvalPackagedFunction.class);

	static final Map<String, List<Signature>> URL_FUNCTIONS = load(".", "", EvaluateUrlFunction.class);

	/**
	 * One method as a script sees it: the types of its parameters, the first being the value it is
	 * applied to, and its return class.
	 */
	static final class Signature {
		final DelugeType[] params;
		final Class<?> returnType;

		Signature(DelugeType[] params, Class<?> returnType) {
			this.params = params;
			this.returnType = returnType;
		}

		boolean isVariadic() {
			return params.length > 0 && params[params.length - 1] == DelugeType.ARRAY;
		}

		/**
		 * The type of the parameter at a position; a variadic last parameter takes every position
		 * from its own on. Null past the end.
		 */
		DelugeType paramAt(int index) {
			if (index < 0) {
				return null;
			}
			if (index < params.length) {
				return params[index];
			}
			return isVariadic() ? DelugeType.ARRAY : null;
		}
	}

	/**
	 * Method names are turned into script names by replacing each separator with "." and adding
	 * the prefix.
	 */
	private static Map<String, List<Signature>> load(String separator, String prefix, Class<?>... classes) {
		Map<String, List<Signature>> table = new LinkedHashMap<>();
		for (Class<?> cls : classes) {
			for (Method method : cls.getMethods()) {
				DelugeType[] params = toDelugeTypes(method.getParameterTypes());
				if (method.getDeclaringClass() == Object.class || !Modifier.isPublic(method.getModifiers())
						|| !method.getName().equals(method.getName().toLowerCase()) || params == null) {
					continue;
				}
				String name = prefix + method.getName().replace(separator, ".");
				if (HIDDEN.contains(name + Arrays.toString(params))) {
					continue;
				}
				table.computeIfAbsent(name, key -> new ArrayList<>()).add(new Signature(params, method.getReturnType()));
			}
		}
		for (Map.Entry<String, List<Signature>> entry : table.entrySet()) {
			entry.setValue(Collections.unmodifiableList(entry.getValue()));
		}
		return Collections.unmodifiableMap(table);
	}

	/**
	 * Null when a class has no DelugeType, as for the helpers taking int or Calendar.
	 */
	private static DelugeType[] toDelugeTypes(Class<?>[] classes) {
		DelugeType[] types = new DelugeType[classes.length];
		for (int i = 0; i < classes.length; i++) {
			for (DelugeType type : DelugeType.values()) {
				if (type.getJavaType() == classes[i]) {
					types[i] = type;
					break;
				}
			}
			if (types[i] == null) {
				return null;
			}
		}
		return types;
	}

	/**
	 * The list tasks, keyed by upper-cased name, each with its task detail
	 * (BuiltInFunctions.getBuiltInTaskDetail).
	 */
	public static Map getListTaskDetail() {
		Map<String, Object[]> listTasks = new HashMap<>();
		for (String task : DelugeFunctionUtil.TASKS) {
			if (DelugeFunctionUtil.isListBuiltInTask(task)) {
				listTasks.put(task.toUpperCase(), DelugeFunctionUtil.getTaskDetail(task));
			}
		}
		return listTasks;
	}

	public static boolean isPackagedFunctionDetails(String functionName) {
		return functionName != null && PACKAGED.containsKey(functionName.toLowerCase());
	}

	/**
	 * The URL functions, keyed by lower-cased name, each with its argument types by position: a
	 * List of DelugeType for each position.
	 */
	public static Map<String, Object[]> getUrlFunctionDetails() {
		Map<String, Object[]> details = new HashMap<>();
		for (String name : URL_FUNCTIONS.keySet()) {
			Object[] positions = new Object[DelugeFunctionUtil.maxParams(URL_FUNCTIONS.get(name))];
			for (int i = 0; i < positions.length; i++) {
				positions[i] = DelugeFunctionUtil.getUrlFuncArgType(name, i);
			}
			details.put(name, positions);
		}
		return details;
	}

	static List<Signature> signatures(Map<String, List<Signature>> table, String name) {
		List<Signature> signatures = name == null ? null : table.get(name.toLowerCase());
		return signatures != null ? signatures : Collections.<Signature>emptyList();
	}
}
