// Stand-in for the platform's WorkEngineUtil: the languages a mail may name, and the check that refuses URLs whose host is an IP address.
package com.adventnet.workengine.util;

import com.adventnet.iam.security.IAMSecurityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class WorkEngineUtil {

	/**
	 * English names of the ISO 639 languages, e.g. "English", "French".
	 */
	public static final List<String> languageList = loadLanguages();

	/**
	 * Dotted decimal, octal or hex forms, and a host that is one plain number.
	 */
	private static final Pattern IPV4_HOST = Pattern.compile("(0x[0-9a-f]+|[0-9]+)(\\.(0x[0-9a-f]+|[0-9]+)){0,3}\\.?", Pattern.CASE_INSENSITIVE);

	private static List<String> loadLanguages() {
		TreeSet<String> names = new TreeSet<>();
		for (String code : Locale.getISOLanguages()) {
			names.add(new Locale(code).getDisplayLanguage(Locale.ENGLISH));
		}
		return Collections.unmodifiableList(new ArrayList<>(names));
	}

	/**
	 * Throws when the URL's host is an IPv4 or IPv6 address rather than a name.
	 */
	public static void checkIPBasedURL(String url) {
		String authority = url.trim();
		int schemeEnd = authority.indexOf("://");
		if (schemeEnd >= 0) {
			authority = authority.substring(schemeEnd + 3);
		}
		for (char end : new char[] { '/', '?', '#' }) {
			int index = authority.indexOf(end);
			if (index >= 0) {
				authority = authority.substring(0, index);
			}
		}
		authority = authority.substring(authority.lastIndexOf('@') + 1);
		String host = authority.startsWith("[") || authority.indexOf(':') < 0 ? authority : authority.substring(0, authority.indexOf(':'));
		if (host.startsWith("[") || IPV4_HOST.matcher(host).matches()) {
			throw new IAMSecurityException("IP based URL is not allowed: " + host);
		}
	}
}
