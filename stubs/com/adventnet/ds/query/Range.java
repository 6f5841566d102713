// Stand-in for the platform's query Range: which of the matching rows a select returns.
package com.adventnet.ds.query;

import java.io.Serializable;

/**
 * startIndex counts from 1; numOfObjects is the most rows returned.
 */
public class Range implements Serializable {

	private int startIndex;
	private int numOfObjects;

	public Range(int startIndex, int numOfObjects) {
		this.startIndex = startIndex;
		this.numOfObjects = numOfObjects;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getNumOfObjects() {
		return numOfObjects;
	}
}
