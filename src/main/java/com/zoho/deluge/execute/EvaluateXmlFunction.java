package com.zoho.deluge.execute;

import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.util.Util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The XML built-in functions. EvalFunction calls them by reflection on a new instance;
 * EvalBuiltInFunction uses the static ones.
 */
public class EvaluateXmlFunction {

	/**
	 * The child elements of the XML text's root element, each as its own XML text. Text that is no
	 * XML is a conversion error. Document types are refused, so no outside entity is read.
	 */
	public static List toxmllist(String xmlString) {
		TSArrayList xmlList = new TSArrayList();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			Document document = builder.parse(new InputSource(new StringReader(xmlString)));
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			NodeList children = document.getDocumentElement().getChildNodes();
			for (int ind = 0; ind < children.getLength(); ind++) {
				if (children.item(ind).getNodeType() == Node.ELEMENT_NODE) {
					StringWriter writer = new StringWriter();
					transformer.transform(new DOMSource(children.item(ind)), new StreamResult(writer));
					xmlList.add(writer.toString());
				}
			}
		} catch (Exception ex) {
			ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[] { "Text", "XML" }, -1);
		}
		return xmlList;
	}

	/**
	 * The text that the XPath gives in the XML text (xmlText.executeXPath(path)). Text that is no
	 * XML, or a path that is no XPath, is a conversion error.
	 */
	public static String executexpath(String xmlString, String path) {
		try {
			return Util.getxmlpath(xmlString, path);
		} catch (Exception ex) {
			ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[] { "Text", "XML" }, -1);
		}
		return null;
	}
}
