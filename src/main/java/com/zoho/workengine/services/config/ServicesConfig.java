package com.zoho.workengine.services.config;

import com.adventnet.workengine.util.URLUtil;
import com.zoho.deluge.function.DelugeFunctions;
import com.zoho.workengine.parser.util.BuiltInFunctions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The configured services and service functions, keyed by lower-cased name. They are read from the
 * files of URLUtil.rebrand_URL + "integrationservices": each service element (attributes name, id,
 * isDefaultConn, headerKey) gives a Service, and each name of its function elements (attributes
 * package, operator, isConnection) a Function named package.name, also found by its operator.
 * The functions' operators and argument types also fill the integration tables of DelugeFunctions
 * and BuiltInFunctions.
 */
public class ServicesConfig {

	private static final Logger LOGGER = Logger.getLogger(ServicesConfig.class.getName());

	public static final Map<String, Function> nameVsFunctionMap = new HashMap<>();

	public static final Map<String, Service> nameVsServiceMap = new HashMap<>();

	static {
		load();
	}

	/**
	 * A missing folder or a file that does not parse is logged and skipped.
	 */
	private static void load() {
		File[] files = new File(URLUtil.rebrand_URL + "integrationservices").listFiles();
		if (files == null) {
			LOGGER.log(Level.WARNING, "No integrationservices folder under {0}", URLUtil.rebrand_URL);
			return;
		}
		for (File file : files) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Element serviceNode = factory.newDocumentBuilder().parse(file).getDocumentElement();
				String id = serviceNode.getAttribute("id");
				Service service = new Service(id.isEmpty() ? null : Integer.valueOf(id), serviceNode.getAttribute("name"),
						Boolean.parseBoolean(serviceNode.getAttribute("isDefaultConn")), serviceNode.hasAttribute("headerKey") ? serviceNode.getAttribute("headerKey") : null);
				nameVsServiceMap.put(service.getName().toLowerCase(), service);
				NodeList functions = serviceNode.getElementsByTagName("function");
				for (int index = 0; index < functions.getLength(); index++) {
					Element functionNode = (Element) functions.item(index);
					Boolean isConnection = functionNode.hasAttribute("isConnection") ? Boolean.valueOf(functionNode.getAttribute("isConnection")) : null;
					String operator = functionNode.getAttribute("operator");
					NodeList args = functionNode.getElementsByTagName("arg");
					String[] argTypes = new String[args.getLength()];
					for (int argIndex = 0; argIndex < argTypes.length; argIndex++) {
						argTypes[argIndex] = ((Element) args.item(argIndex)).getElementsByTagName("argType").item(0).getTextContent().trim();
					}
					String returnType = functionNode.getElementsByTagName("returnType").item(0).getTextContent().trim();
					BuiltInFunctions.integrationBuiltInFuncDetail.put(operator.toUpperCase(), new Object[] { returnType, argTypes.length, argTypes.length, argTypes, service.getName() });
					DelugeFunctions.integrationFuncNameVsOper.put(operator.toLowerCase(), operator);
					NodeList names = functionNode.getElementsByTagName("name");
					for (int nameIndex = 0; nameIndex < names.getLength(); nameIndex++) {
						String fullName = functionNode.getAttribute("package") + "." + names.item(nameIndex).getTextContent().trim();
						Function function = new Function(fullName, isConnection, service);
						nameVsFunctionMap.put(fullName.toLowerCase(), function);
						nameVsFunctionMap.put(operator.toLowerCase(), function);
						mergeArities(fullName.toLowerCase(), operator, returnType, argTypes);
					}
				}
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, "Could not read the service file " + file, ex);
			}
		}
	}

	/**
	 * A name of several function elements maps to the operator of the first; its detail then
	 * takes the fewest arguments as compulsory and the most as total, with their types.
	 */
	private static void mergeArities(String fullName, String operator, String returnType, String[] argTypes) {
		String first = DelugeFunctions.integrationFuncNameVsOper.putIfAbsent(fullName, operator);
		if (first != null && !first.equals(operator)) {
			Object[] detail = BuiltInFunctions.integrationBuiltInFuncDetail.get(first.toUpperCase());
			String[] types = (String[]) detail[3];
			BuiltInFunctions.integrationBuiltInFuncDetail.put(first.toUpperCase(), new Object[] { returnType, Math.max((Integer) detail[1], argTypes.length),
					Math.min((Integer) detail[2], argTypes.length), argTypes.length > types.length ? argTypes : types, detail[4] });
		}
	}

	public static boolean isFunctionConfigurationAvailable(String functionName) {
		return nameVsFunctionMap.containsKey(functionName.toLowerCase());
	}

	public static Function getFunction(String functionName) {
		return nameVsFunctionMap.get(functionName.toLowerCase());
	}

	public static Service getService(String serviceName) {
		return nameVsServiceMap.get(serviceName.toLowerCase());
	}
}
