/*
 * Runs small scripts through RunStatementsTest.run and compares the lines logged by their info
 * statements, in order, with the expected text. Each test covers one family of built-ins: text,
 * numbers, dates, lists, maps, business hours, time spans, system values, encoding and hashes, and
 * XML. The only helper, assertInfo, relies on RunStatementsTest's package-visible run and info.
 */
package com.zoho.deluge.execute;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The built-in families called from scripts through EvalFunction's dispatch.
 */
public class RunBuiltInsTest {

	/**
	 * The whole list of logged lines is compared, so a missing or extra info line fails the test
	 * as surely as a wrong value.
	 */
	private static void assertInfo(String script, String... lines) throws Exception {
		assertEquals(Arrays.asList(lines), RunStatementsTest.info(RunStatementsTest.run(script)));
	}

	@Test
	public void text() throws Exception {
		// The trimmed text is "Hello World", 11 characters; "x" + null + 1 gives "x1", so a null
		// adds nothing to text.
		assertInfo("s = \"  Hello World  \".trim();\ninfo s.length();\ninfo s.toUpperCase();\ninfo s.subString(0, 5);\ninfo s.contains(\"World\");\n"
				+ "info s.replaceAll(\"o\", \"0\");\ninfo \"a-b\".toList(\"-\").size();\ninfo \"5\".toLong() + 1;\ninfo \"x\" + null + 1;",
				"11", "HELLO WORLD", "Hello", "true", "Hell0 W0rld", "2", "6", "x1");
	}

	@Test
	public void numbers() throws Exception {
		// 7 / 2 stays whole (3) while 7.0 / 2 gives 3.5; (1 + 2.5) * 2 keeps its decimal as "7.0",
		// floor of 10.5 prints "10", and 5 == 5.0 compares by value.
		assertInfo("info 7 / 2;\ninfo 7.0 / 2;\ninfo 7 % 3;\ninfo (1 + 2.5) * 2;\ninfo 2.power(10);\ninfo 10.5.floor();\ninfo 5 == 5.0;\ninfo 3 < 2.5;\ninfo 255.toHex();",
				"3", "3.5", "1", "7.0", "1024", "10", "true", "false", "ff");
	}

	@Test
	public void dates() throws Exception {
		// Adding 20 days to 15-Mar-2021 crosses the month end to 04-Apr-2021; subtracting two
		// dates one day apart gives milliseconds, 24 * 60 * 60 * 1000 = 86400000.
		assertInfo("d = '15-Mar-2021';\ninfo d.addDay(20);\ninfo d.getDayOfWeek();\ninfo d.toString(\"yyyy-MM-dd\");\ninfo d + '1D';\n"
				+ "info '15-Mar-2021 10:30:00'.addHour(2);\ninfo '16-Mar-2021' - d;\ninfo d < '16-Mar-2021';",
				"04-Apr-2021", "2", "2021-03-15", "16-Mar-2021", "15-Mar-2021 12:30:00", "86400000", "true");
	}

	@Test
	public void lists() throws Exception {
		// distinct keeps first-seen order (5,3,9) while sort orders; subList(1, 3) takes indexes 1
		// and 2, giving "3,9"; List:String holds text, so get(1) + 1 joins to "21".
		assertInfo("l = {5, 3, 9, 3};\ninfo l.distinct();\ninfo l.sort();\ninfo l.indexOf(9);\ninfo l.subList(1, 3);\ninfo 9 in l;\ninfo 4 not in l;\n"
				+ "t = List:String({1, 2});\ninfo t.get(1) + 1;",
				"5,3,9", "3,3,5,9", "2", "3,9", "true", "true", "21");
	}

	@Test
	public void maps() throws Exception {
		// m is printed as JSON text; the parsed 1.50 keeps two decimals when 1 is added, giving
		// "2.50".
		assertInfo("m = {\"a\": 1};\nm.put(\"b\", {\"c\": true});\ninfo m.get(\"b\").get(\"c\");\ninfo m.keys();\ninfo m.containsKey(\"a\");\ninfo m;\n"
				+ "p = \"{\\\"x\\\": [1, {\\\"y\\\": \\\"a,b\\\"}], \\\"z\\\": 1.50}\".toMap();\ninfo p.get(\"x\").get(1).get(\"y\");\ninfo p.get(\"z\") + 1;",
				"true", "a,b", "true", "{\"a\":1,\"b\":{\"c\":true}}", "a,b", "2.50");
	}

	/**
	 * The expected values fit a closing time of 17:00: two hours back from it is 15:00, on Friday
	 * for the early Monday time and on Monday for the late one.
	 */
	@Test
	public void subtractBusinessHoursFromOutsideOpening() throws Exception {
		// Monday before opening goes back to Friday; Monday after closing counts Monday's hours.
		assertInfo("info '15-Mar-2021 08:00:00'.addBusinessHour(-2.00);\ninfo '15-Mar-2021 18:00:00'.addBusinessHour(-2.00);",
				"12-Mar-2021 15:00:00", "15-Mar-2021 15:00:00");
	}

	@Test
	public void timeBetweenKeepsZeroMinutes() throws Exception {
		// The span is written as hours:minutes:seconds without padding, so 1 h 0 min 5 s gives
		// "1:0:5" with the zero minutes kept.
		assertInfo("info '15-Mar-2021 10:00:00'.timeBetween('15-Mar-2021 11:00:05');", "1:0:5");
	}

	@Test
	public void mapIntersectsList() throws Exception {
		// The map's values 1, 2, 3, not its keys, are matched against the list, leaving 2 and 3.
		assertInfo("info {\"a\": 1, \"b\": 2, \"c\": 3}.intersect({2, 3, 4});", "2,3");
	}

	@Test
	public void onSystemValue() throws Exception {
		// Only the year parts are compared, so the result does not depend on the time of day the
		// test runs.
		assertInfo("d = zoho.currentdate;\ninfo zoho.currentdate.getYear() == d.getYear();\ninfo zoho.currenttime.toString(\"yyyy\") == d.toString(\"yyyy\");",
				"true", "true");
	}

	@Test
	public void encodingAndHashes() throws Exception {
		// The AES case checks only a round trip: decoding the encoded text with the same key gives
		// "plain text" back; urlEncode writes a space as %20.
		assertInfo("info zoho.encryption.base64Encode(\"hello\");\ninfo zoho.encryption.base64Decode(\"aGVsbG8=\");\ninfo zoho.encryption.urlEncode(\"a b&c\");\n"
				+ "info zoho.encryption.urlDecode(\"a%20b\");\ninfo zoho.encryption.hmacsha256(\"key\", \"text\");\ninfo zoho.encryption.md5(\"hello\");\n"
				+ "info zoho.encryption.sha256(\"hello\");\ninfo zoho.encryption.aesDecode(\"secret\", zoho.encryption.aesEncode(\"secret\", \"plain text\"));",
				"aGVsbG8=", "hello", "a%20b%26c", "a b", "avqQRqlXnK0UOjhMG1ZLmiUNJ9b2pj+fIL86dZTJ4sY=", "5d41402abc4b2a76b9719d911017c592",
				"2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824", "plain text");
	}

	@Test
	public void xml() throws Exception {
		// toXmlList gives each child element of the root as its own XML text in document order; an
		// attribute XPath gives the attribute's value.
		assertInfo("x = \"<r><a>1</a><b k=\\\"v\\\">2</b></r>\";\nfor each n in x.toXmlList() { info n; }\ninfo x.executeXPath(\"/r/b/@k\");",
				"<a>1</a>", "<b k=\"v\">2</b>", "v");
	}
}
