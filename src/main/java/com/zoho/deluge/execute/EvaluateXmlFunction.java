package com.zoho.deluge.execute;

import java.util.List;

/**
 * The XML built-in functions. EvalFunction calls them by reflection on a new instance;
 * EvalBuiltInFunction uses the static ones.
 */
public class EvaluateXmlFunction {

	public static List toxmllist(String xmlString) {
		throw new UnsupportedOperationException("[run]");
	}
}
