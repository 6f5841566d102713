/*
 * Maps integration names to URLs taken from the files ending in integrationproperties.xml in the
 * rebrand integrationproperties directory. The static initializer fills
 * integrationpropertiesfileNameMap from the directory listing when the class loads, so by the time
 * loadIntegrationPropertiesConfig runs it already knows which files to parse. That method
 * evaluates /integrations/integration in each file and stores one InvokeIntegrationMetaDetails per
 * element in WebhookEngine.integrationPropertiesMap.
 */
package com.zoho.deluge.v2.integration.properties;

import com.adventnet.workengine.util.URLUtil;
import com.zoho.deluge.v2.core.engine.webhook.WebhookEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class InvokeIntegrationMeta {
	
	private static final String REBRAND_URL = URLUtil.rebrand_URL+"integrationproperties"+File.separator;
	public static final Logger LOGGER = Logger.getLogger(InvokeIntegrationMeta.class.getName());
	/**
	 * Key is the file name without its last extension; value is the full file name used to build
	 * the path.
	 */
	public static HashMap<String,String> integrationpropertiesfileNameMap= new HashMap<String,String>();
	
	static {
		readingIntegrationPropertiesFiles();
	}
	
	public static void loadIntegrationPropertiesConfig() {
		
		for(Map.Entry<String, String> entry :integrationpropertiesfileNameMap.entrySet()) {
		  // Each file has its own try, so an XPath error in one file is logged and the remaining
		  // files still load.
		  try {
			XPath servicesXPath = XPathFactory.newInstance().newXPath();
			String xpathExpression = "/integrations/integration";
			InputSource serviceXmlInputSource= new InputSource(REBRAND_URL+entry.getValue());
			NodeList nodeList = (NodeList) servicesXPath.evaluate(xpathExpression,serviceXmlInputSource, XPathConstants.NODESET);
	        for (int nodeInd = 0; nodeInd < nodeList.getLength(); nodeInd++) {
	        	Element integrationElement = (Element) nodeList.item(nodeInd);
	        	// Names are lowercased before use as keys, so a later element with the same name
	        	// in any case replaces the earlier entry; across files, the HashMap's iteration
	        	// order decides which one wins.
	        	String integrationName = integrationElement.getAttribute("name").toLowerCase();
	        	WebhookEngine.integrationPropertiesMap.put(integrationName, new InvokeIntegrationMetaDetails(integrationName,getUrl(integrationElement)));
	        }
		  }
		  catch (XPathExpressionException e) {
		    LOGGER.log(Level.SEVERE,e.getMessage(), e);
		  }
		}
	}
	
	public static void readingIntegrationPropertiesFiles() {
		File folder = new File(REBRAND_URL);
		File[] listOfFiles = folder.listFiles();
		// A missing or unreadable directory leaves the file map empty, and the later load then
		// registers nothing.
		if (listOfFiles == null) {
			return;
		}

		for (int i = 0; i < listOfFiles.length; i++) {
		  if (listOfFiles[i].isFile() && listOfFiles[i].getName().endsWith("integrationproperties.xml")) {
			  // The regex drops the final dot and the text after it, so
			  // "abc_integrationproperties.xml" is keyed as "abc_integrationproperties".
			  integrationpropertiesfileNameMap.put(listOfFiles[i].getName().replaceFirst("[.][^.]+$", ""), listOfFiles[i].getName());
		  }
		}
	}
	/**
	 * Returns the text of the first url element found anywhere below the integration element.
	 */
	private static String getUrl(Element integrationElement) throws XPathExpressionException {
		NodeList urlElements =  integrationElement.getElementsByTagName("url");
		return urlElements.item(0).getTextContent();
	}

}
