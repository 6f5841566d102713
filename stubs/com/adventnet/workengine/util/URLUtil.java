// Stand-in for the platform's URLUtil: names the folder that holds the integrationproperties/ and integrationservices/ folders.
package com.adventnet.workengine.util;

import java.io.File;

/**
 * rebrand_URL is the setting workengine.rebrand_URL (default "conf"), always ending with a
 * separator so that a folder name can be appended to it.
 */
public class URLUtil {

	public static String rebrand_URL = withSeparator(System.getProperty("workengine.rebrand_URL", "conf"));

	private static String withSeparator(String folder) {
		return folder.endsWith(File.separator) || folder.endsWith("/") ? folder : folder + File.separator;
	}
}
