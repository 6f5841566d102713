/*
 * Numeric engine-type codes and string labels for the kinds of functions the engine tells apart.
 */
package com.zoho.deluge.v2.util;

public class FunctionEngineConstants {
	
	public static final int USERDEFINED_ENGINETYPE = 1;
	public static final int INTEGRATION_ENGINETYPE = 2;
	public static final int BUILTIN_ENGINETYPE = 3;
	public static final int URLFUNCTION_ENGINETYPE = 4;
	public static final int LIBRARY_ENGINETYPE = 5;
	
	/**
	 * The labels are separate from the codes above; SERVICE_CUSTOM has no numeric counterpart.
	 */
	public static final String USERDEFINED = "user-defined";
	public static final String INTEGRATION = "integration";
	public static final String BUILTIN = "built-in";
	public static final String WEBHOOK = "webhook";
	public static final String LIBRARY = "library";
	public static final String SERVICE_CUSTOM = "service-custom";
}
