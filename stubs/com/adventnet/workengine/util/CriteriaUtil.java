// Stand-in for the platform's criteria utility: the contexts a criteria is built for.
package com.adventnet.workengine.util;

public class CriteriaUtil {

	/**
	 * FILTER: the criteria filters the rows of a view.
	 */
	public enum CriteriaContext {
		FILTER
	}
}
