package com.zoho.deluge.v2.function.internal;

import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.execute.EvalBuiltInFunction;
import com.zoho.deluge.execute.EvaluateXmlFunction;
import com.zoho.deluge.function.DelugeFunctionUtil;
import com.zoho.deluge.function.DelugeFunctions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Loads the built-in function definitions into BuiltinFuncitonEngine.
 */
public class BuiltinFunctionMeta {

	/**
	 * Registers each definition through BuiltinFuncitonEngine.loadFunctionDetail. Runs in the
	 * engine's static initializer, so it throws no checked exception.
	 *
	 * The built-ins are the names the built-in tables (DelugeFunctionUtil) know among the methods
	 * EvalFunction calls for them. One definition is made per argument count, the value the
	 * function is applied to counted as the first argument: each parameter takes the types the
	 * tables give that position on any applied type, and a variadic last parameter (ARRAY) takes any
	 * number of values. A record (NVIEW) or variadic position takes any value (OBJECT), the types
	 * the datatype factory knows. Where the applied types give different return types, the
	 * definition returns OBJECT.
	 */
	public static void loadBuiltinMeta() {
		Set<String> names = new TreeSet<String>();
		for (Class<?> functionClass : Arrays.asList(EvalBuiltInFunction.class, EvaluateXmlFunction.class)) {
			for (Method method : functionClass.getMethods()) {
				names.add(method.getName().toLowerCase());
			}
		}
		for (String name : names) {
			if (!DelugeFunctionUtil.isBuiltInFunction(name)) {
				continue;
			}
			// Parameter types and return types by argument count, -1 for a variadic function
			Map<Integer, List<Set<String>>> paramTypes = new TreeMap<Integer, List<Set<String>>>();
			Map<Integer, Set<String>> returnTypes = new TreeMap<Integer, Set<String>>();
			for (String appliedType : DelugeFunctionUtil.PossibleAppliedDataTypes(name)) {
				int compulsory = DelugeFunctionUtil.getCompulsoryArguments(name, appliedType, null);
				int total = DelugeFunctionUtil.getTotalArguments(name, appliedType, null);
				List<Set<String>> positions = new ArrayList<Set<String>>();
				positions.add(new LinkedHashSet<String>(Arrays.asList(getTypeName(appliedType))));
				boolean isVariadic = false;
				for (int argInd = 0; argInd < total; argInd++) {
					Set<String> types = new LinkedHashSet<String>();
					for (DelugeType type : DelugeFunctionUtil.getArgTypes(name, appliedType, argInd)) {
						isVariadic = isVariadic || type == DelugeType.ARRAY;
						types.add(getTypeName(type.getTypeAsString()));
					}
					positions.add(types);
				}
				String returnType = DelugeFunctionUtil.getReturnType(name, appliedType, null);
				List<Integer> argCounts = new ArrayList<Integer>();
				for (int argCount = compulsory + 1; argCount <= total + 1; argCount++) {
					argCounts.add(argCount);
				}
				for (int argCount : isVariadic ? Arrays.asList(-1) : argCounts) {
					List<Set<String>> params = paramTypes.get(argCount);
					if (params == null) {
						params = new ArrayList<Set<String>>();
						paramTypes.put(argCount, params);
						returnTypes.put(argCount, new LinkedHashSet<String>());
					}
					List<Set<String>> countPositions = isVariadic ? positions : positions.subList(0, argCount);
					for (int paramInd = 0; paramInd < countPositions.size(); paramInd++) {
						if (params.size() <= paramInd) {
							params.add(new LinkedHashSet<String>());
						}
						params.get(paramInd).addAll(countPositions.get(paramInd));
					}
					returnTypes.get(argCount).add(returnType);
				}
			}
			for (Map.Entry<Integer, List<Set<String>>> countParams : paramTypes.entrySet()) {
				List<Set<String>> params = countParams.getValue();
				BuiltinFunctionParam[] functionParams = new BuiltinFunctionParam[params.size()];
				for (int paramInd = 0; paramInd < params.size(); paramInd++) {
					boolean isArray = countParams.getKey() == -1 && paramInd == params.size() - 1;
					functionParams[paramInd] = new BuiltinFunctionParam("arg" + paramInd, new ArrayList<String>(params.get(paramInd)), isArray);
				}
				Set<String> returns = returnTypes.get(countParams.getKey());
				if (returns.size() > 1) {
					returns.remove("VOID");
				}
				String returnType = returns.size() == 1 ? returns.iterator().next() : DelugeType.OBJECT.getTypeAsString();
				BuiltinFuncitonEngine.loadFunctionDetail(new BuiltinFunctionDetail(null, name, new String[] { returnType }, functionParams, true,
						DelugeFunctionUtil.isBuiltInTask(name), !DelugeFunctionUtil.isTask(name)));
			}
		}
		// The URL functions (EvaluateUrlFunction) take any arguments here: ExpressionValidator.validateUrlFunctions checks them.
		for (String name : DelugeFunctions.getUrlFunctionDetails().keySet()) {
			BuiltinFuncitonEngine.loadFunctionDetail(new BuiltinFunctionDetail(null, name, new String[] { DelugeType.OBJECT.getTypeAsString() },
					new BuiltinFunctionParam[] { new BuiltinFunctionParam("arg0", Arrays.asList(DelugeType.OBJECT.getTypeAsString()), true) }, false, true, true));
		}
	}

	/**
	 * The datatype name a parameter type is checked against: a record or variadic position takes
	 * any value.
	 */
	private static String getTypeName(String typeName) {
		return typeName.equals(DelugeType.NVIEW.getTypeAsString()) || typeName.equals(DelugeType.ARRAY.getTypeAsString()) ? DelugeType.OBJECT.getTypeAsString() : typeName;
	}
}
