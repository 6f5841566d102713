/*
 * Reads each XML file in the integrationservices directory under the rebrand path and registers
 * the functions it declares with IntegrationEngine. For each file, getServiceObj turns the root
 * element into one IntegrationServices, a map of named allowed-value lists is built once, and
 * every function element goes through loadIntegrationDetail, which returns one IntegrationDetail
 * per declared name. getTextNodeValues is the helper that pulls text out of repeated child
 * elements. All methods are static and share no state beyond the logger.
 */
package com.zoho.deluge.v2.integration.function.internal;

import com.adventnet.workengine.util.URLUtil;
import com.zoho.deluge.v2.integration.services.IntegrationServices;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntegrationMeta {

	private static final Logger LOGGER = Logger.getLogger(IntegrationMeta.class.getName());
	
	public static void loadIntegrationMeta() {
		String directoryPath = URLUtil.rebrand_URL + "integrationservices";
		File dir = new File (directoryPath);
		try {
			File[] files = dir.listFiles();
			for(File eachFile : files) {
				// Any file whose name contains "Store" anywhere is skipped rather than parsed as
				// XML.
				if(eachFile.getName().contains("Store")) {
					continue;
				}
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities from the meta files
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	      		Document doc = dBuilder.parse(eachFile);
	      		doc.getDocumentElement().normalize(); 

				// The service element must be the document's first child node; a leading comment
				// or processing instruction before it would make this cast fail and end loading.
				Element serviceNode = (Element) doc.getFirstChild();
				IntegrationServices serviceObj = getServiceObj(serviceNode);

				// Built per file, so an allowed-value list is visible only to functions of the
				// same service file; a repeated name keeps the last list read.
				Map<String, List<String>> allowedValues = new HashMap<>();
				Element allowedValuesElement = (Element) serviceNode.getElementsByTagName("allowed-values").item(0);
				if(allowedValuesElement != null) {
	 				NodeList allowedValuesList = allowedValuesElement.getElementsByTagName("allowed-value");
					for(int allowedValueIndex=0; allowedValueIndex < allowedValuesList.getLength(); allowedValueIndex++) {
						Element eachAllowedValue = (Element) allowedValuesList.item(allowedValueIndex);
						allowedValues.put(eachAllowedValue.getAttribute("name"), getTextNodeValues(eachAllowedValue.getElementsByTagName("value")));
					}
				}
				// getElementsByTagName matches function elements at any depth below the service
				// element, in document order.
				NodeList functionList = serviceNode.getElementsByTagName("function");
				for(int functionIndex=0; functionIndex < functionList.getLength(); functionIndex++) {
					Element functionNode = (Element) functionList.item(functionIndex);
					
					// A function element declaring the names "a" and "b" yields two details, each
					// registered with the engine separately.
					List<IntegrationDetail> integrationDetailList = loadIntegrationDetail(functionNode, allowedValues, serviceObj);
					for(int integrationDetailIndex = 0; integrationDetailIndex < integrationDetailList.size(); integrationDetailIndex++) {
						IntegrationEngine.loadFunctionDetail(integrationDetailList.get(integrationDetailIndex));
					}
				}
			}
		}
		catch (Exception ex) {
			// The catch sits outside the file loop, so the first exception in any file (parse
			// error, missing element, bad number) stops loading of all remaining files, while
			// functions already registered stay registered.
			LOGGER.log(Level.SEVERE, ":::Error while loading integration meta:::", ex); 
		}
	}

	/**
	 * Optional string attributes become null when absent; isDefaultConn is true only for the text
	 * "true" in any case, so a missing attribute gives false.
	 */
	private static IntegrationServices getServiceObj(Element serviceNode) {
			String serviceName = serviceNode.getAttribute("name");
			boolean isDefaultConn = Boolean.parseBoolean(serviceNode.getAttribute("isDefaultConn"));
			String defaultConnectionLinkName = serviceNode.hasAttribute("defaultConnectionLinkName") ? serviceNode.getAttribute("defaultConnectionLinkName") : null;
			String helpLink = serviceNode.hasAttribute("helpLink") ? serviceNode.getAttribute("helpLink") : null;
			return new IntegrationServices(serviceName, isDefaultConn, defaultConnectionLinkName, helpLink);
	}

	private static List<IntegrationDetail> loadIntegrationDetail(Element functionNode, Map<String, List<String>> allowedValues, IntegrationServices serviceObj) throws Exception {
		List<IntegrationDetail> integrationDetailList = new ArrayList<>();
		String packageName = functionNode.getAttribute("package");
		// A missing or non-numeric operator attribute throws NumberFormatException, which ends up
		// in the catch of loadIntegrationMeta.
		int operator = Integer.valueOf(functionNode.getAttribute("operator"));
		// Each optional flag defaults to false when its attribute is absent.
		boolean isConnectionFun = functionNode.hasAttribute("isConnection") ? Boolean.parseBoolean(functionNode.getAttribute("isConnection")) : false;
		boolean isDefaultBlackListFun = functionNode.hasAttribute("defaultBlockList") ? Boolean.parseBoolean(functionNode.getAttribute("defaultBlockList")) : false;
		boolean isUserIndepedentTask = functionNode.hasAttribute("isUserIndepedentTask") ? Boolean.parseBoolean(functionNode.getAttribute("isUserIndepedentTask")) : false;
		boolean isDeprectedTask = functionNode.hasAttribute("isDeprecatedTask") ? Boolean.parseBoolean(functionNode.getAttribute("isDeprecatedTask")) : false;
		Element namesNode = (Element) functionNode.getElementsByTagName("names").item(0);
		NodeList nameNodeList = namesNode.getElementsByTagName("name");
		List<String> nameList = getTextNodeValues(nameNodeList);
		Element argsNode = (Element) functionNode.getElementsByTagName("args").item(0);
		// Stays null when the function has no args element, so every detail built for this
		// function then carries a null parameter array.
		IntegrationParam[] integrationParamArray = null;
		if(argsNode != null) {
			NodeList argsList = argsNode.getElementsByTagName("arg");
			integrationParamArray = new IntegrationParam[argsList.getLength()];
			for(int argIndex =0 ; argIndex < argsList.getLength(); argIndex++) {

				Element eachArgNode = (Element) argsList.item(argIndex);
				String name = eachArgNode.getAttribute("name");
				String allowedValuesName = eachArgNode.getAttribute("allowed-values");
				boolean isConnection = eachArgNode.hasAttribute("isConnection") ? Boolean.parseBoolean(eachArgNode.getAttribute("isConnection")) : false;
				List<String> argTypes = getTextNodeValues(eachArgNode.getElementsByTagName("argType"));
				// The arg's allowed-values attribute is looked up in the service-level map; a name
				// with no entry there gives the parameter null allowed values.
				integrationParamArray[argIndex] = new IntegrationParam(name, argTypes, allowedValuesName != null ? allowedValues.get(allowedValuesName) : null, isConnection);
			}
		}
		Element returnTypesNode = (Element) functionNode.getElementsByTagName("returnTypes").item(0);
		// Only the text of the first returnType element is kept, wrapped in a one-element array.
		String returnType[] = {getTextNodeValues(returnTypesNode.getElementsByTagName("returnType")).get(0)};

		for(int nameIndex = 0; nameIndex < nameList.size(); nameIndex++) {
			// All names of one function share the same return type array, parameter array and
			// service object; each name is lowercased, so "getRecords" is registered as
			// "getrecords", and the third argument is always false here.
			integrationDetailList.add(new IntegrationDetail(returnType, operator, false, packageName, nameList.get(nameIndex).toLowerCase(), integrationParamArray, isConnectionFun, isDefaultBlackListFun, isUserIndepedentTask, serviceObj, isDeprectedTask));
		}
		return integrationDetailList;
	}

    /**
     * Collects, in order, the text of each element's first child; an element whose first child is
     * not a text node, such as a nested element or a comment, is skipped, so the result can be
     * shorter than the node list.
     */
    private static List<String> getTextNodeValues(NodeList textNodeList) {
    	int length = textNodeList.getLength();
		List<String> valuesList = new ArrayList<>(length);
		for(int i=0; i < length; i++) {
			Element nameNode = (Element) textNodeList.item(i);
			if(nameNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
				valuesList.add(nameNode.getFirstChild().getTextContent());
			}
		}
		return valuesList;
    }
	
	/**
	 * Runs the loader on its own, with no other setup before it.
	 */
	public static void main(String[] args) {
		IntegrationMeta.loadIntegrationMeta(); 
	}
}
