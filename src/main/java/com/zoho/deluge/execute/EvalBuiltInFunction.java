package com.zoho.deluge.execute;

import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.file.File;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.security.api.wrapper.PatternMatcherWrapper;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import org.apache.commons.lang.StringUtils;

@SuppressWarnings({"Since15", "ConstantConditions"})
public class EvalBuiltInFunction {
	@SuppressWarnings("ImmutableEnumChecker")
	public enum MyDayOfWeek {

		/**
		 * The ids follow java.util.Calendar's DAY_OF_WEEK numbering, where SUNDAY is 1 and
		 * SATURDAY is 7.
		 */
		SATURDAY(7, "saturday"), SUNDAY(1, "sunday"), MONDAY(2, "monday"), TUESDAY(3, "tuesday"),
		WEDNESDAY(4, "wednesday"), THURSDAY(5, "thursday"), FRIDAY(6, "friday");

		private int day_of_week;
		private String week_day;

		MyDayOfWeek(int id, String day) {
			this.day_of_week = id;
			this.week_day = day;
		}

		public int getId() {
			return day_of_week;
		}

		public String getValue() {
			return week_day;
		}

		/**
		 * Only exact lowercase names match, so "Monday" gives null. A null argument throws
		 * NullPointerException.
		 */
		public static MyDayOfWeek getValue(String week_day) {

			for (MyDayOfWeek day : MyDayOfWeek.values()) {
				if (week_day.equals(day.getValue())) {
					return day;
				}
			}
			return null;
		}
	}

	// These formatters are static and shared. SimpleDateFormat is not thread-safe, so they must
	// not be used by concurrent calls.
	static SimpleDateFormat twentyFourHrsformat = new SimpleDateFormat("HH:mm");
	static SimpleDateFormat twentyFourHrsformatWithSec = new SimpleDateFormat("HH:mm:ss");
	static SimpleDateFormat tweleveHrsformat = new SimpleDateFormat("hh:mm aa");
	static SimpleDateFormat tweleveHrsformatWithSec = new SimpleDateFormat("hh:mm:ss aa");
	static String date_twentyFourHrsformatWithSec = "MMMM yyyy,HH:mm:ss";
	static String date_twentyFourHrsformatWithoutSec = "MMMM yyyy,HH:mm";
	static String date_tweleveHrsformatWithSec = "MMMM yyyy,hh:mm:ss a";
	static String date_tweleveHrsformatWithoutSec = "MMMM yyyy,hh:mm a";

	static List<String> default_weekends = new ArrayList<>();

	static {

		// These are upper-case constant names, not the lower-case strings that getValue(String)
		// matches.
		default_weekends.add("SUNDAY");
		default_weekends.add("SATURDAY");
	}

	private String userFormat;
	private String fromTimeZone;
	private String toTimeZone;
	private boolean isExternalListBracketNeeded;
	private final Pattern long_pattern = Pattern.compile("0[xX][A-Fa-f0-9]+");
	// Accepts plain integers and decimals with an optional leading minus, such as "12", "-12",
	// ".5", "-.5" and "12.5". It rejects "+5", "1.", "1e5" and a lone "-". The empty string also
	// matches, which is why isnumber checks for it separately.
	private final Pattern number_pattern = Pattern.compile("^([-]\\.?\\d)?(\\d+)?(\\.\\d+)?$");
	private final Pattern string_pattern = Pattern.compile("[a-zA-Z].*");
	private static BigDecimal divisor = new BigDecimal(2);
	private final String desc_rank_order = "DESC";
	private final String asc_rank_order = "ASC";
	private DatatypeFactory datatypeFactory;
	private static final Integer FILE_SIZE = 500000;
	private static final Integer PAD_LIMIT = 100000;
	private static final Integer REPEAT_LIMIT = 100000;
	private static final Integer STRING_SIZE_LIMITATION = 300000;
	private static final Integer PATTERN_MATCHER_TIMEOUT = 50;
	private static final Integer PATTERN_MATCHER_ITERATIONS = 1000000;
	static Logger logger = Logger.getLogger(EvalBuiltInFunction.class.getName());

	private String getUserFormat() {
		return userFormat;
	}

	private String getFromTimeZone() {
		return fromTimeZone;
	}

	private String getToTimeZone() {
		return toTimeZone;
	}

	public EvalBuiltInFunction(String userFormat, String fromTimeZone, String toTimeZone, boolean isExternalListBracketNeeded, DatatypeFactory datatypeFactory) {
		this.userFormat = userFormat;
		this.fromTimeZone = fromTimeZone;
		this.toTimeZone = toTimeZone;
		this.isExternalListBracketNeeded = isExternalListBracketNeeded;
		this.datatypeFactory = datatypeFactory;
	}

	public String tostring(String value) {
		return (String) doConversion(value, DelugeType.STRING);
	}

	public String tostring(Long value) {
		return (String) doConversion(value, DelugeType.STRING);
	}

	public String tostring(BigDecimal value) {
		return (String) doConversion(value, DelugeType.STRING);
	}

	public String tostring(Boolean value) {
		return (String) doConversion(value, DelugeType.STRING);
	}

	public String tostring(Map value) {
		return (String) doConversion(value, DelugeType.STRING);
	}

	public String tostring(List value) {
		return (String) doConversion(value, DelugeType.STRING);
	}

	public String tostring(Timestamp value, String format, String timeZone) throws Throwable {
		// The timestamp is shifted from the instance's fromTimeZone to the requested zone before
		// formatting. toTimeZone plays no part here.
		value = DataTypes.convertTimeZone(value, fromTimeZone, timeZone);
		return this.tostring(value, format);
	}

	public String tostring(String value, String format, String timeZone) throws Throwable {
		Timestamp argTimestamp = this.totime(value);
		argTimestamp = DataTypes.convertTimeZone(argTimestamp, this.fromTimeZone, timeZone);
		return this.tostring(argTimestamp, format);
	}

	public String tostring(Long value, String format, String timeZone) throws Throwable {
		Timestamp argTimestamp = totime(value);
		argTimestamp = DataTypes.convertTimeZone(argTimestamp, this.fromTimeZone, timeZone);
		return this.tostring(argTimestamp, format);
	}

	// Lists and maps cannot be rendered as dates, so both overloads always report a conversion
	// error and return null.
	public String tostring(List value, String format, String timeZone) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "LIST", "DATE" }, -1);
		return null;
	}

	public String tostring(Map value, String format, String timeZone) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "KEY-VALUE", "DATE" }, -1);
		return null;
	}

	public String tostring(BigDecimal value, String format, String timeZone) throws Throwable {
		Timestamp argTimestamp = totime(value);
		argTimestamp = DataTypes.convertTimeZone(argTimestamp, this.fromTimeZone, timeZone);
		return this.tostring(argTimestamp, format);
	}

	public String tostring(Date value, String format, String timeZone) throws Throwable {
		// The value must be a java.sql.Date, and any other java.util.Date throws
		// ClassCastException here.
		Timestamp argTimestamp = totime((java.sql.Date) value);
		argTimestamp = DataTypes.convertTimeZone(argTimestamp, fromTimeZone, timeZone);
		return this.tostring(argTimestamp, format);
	}

	public String tostring(String value, String format) throws Throwable {

		return this.text(totime(value), format);
	}

	public String tostring(Timestamp value, String format) throws Throwable {

		return this.text(value, format);
	}

	public String tostring(Date value, String format) throws Throwable {

		return this.text(value, format);
	}

	public String tostring(BigDecimal value, String format) throws Throwable {

		return this.text(value, format);
	}

	// The second argument is the join separator, not a format. For example, [1,2] with "-" gives
	// "1-2".
	public String tostring(List value, String format) {

		return StringUtils.join(value, format);
	}

	public String tostring(Long value, String format) throws Throwable {

		// A format whose first character is a letter is taken as a date pattern and rejected for a
		// number. Formats like "#,##0.00" go on to number formatting.
		if (string_pattern.matcher(format).matches()) {
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
			return null;
		}
		return this.text(value, format);
	}

	public String tostring(Date value) {
		return (String) doConversion(value, DelugeType.STRING);
	}

	public String tostring(Timestamp value) {
		return (String) doConversion(value, DelugeType.STRING);
	}

	public String totext(String value) {
		return this.tostring(value);
	}

	public String totext(Long value) {
		return this.tostring(value);
	}

	public String totext(BigDecimal value) {
		return this.tostring(value);
	}

	public String totext(Boolean value) {
		return this.tostring(value);
	}

	public String totext(Map value) {
		return this.tostring(value);
	}

	public String totext(List value) {
		return this.tostring(value);
	}

	public String totext(Date value) {
		return this.tostring(value);
	}

	public String totext(Timestamp value) {
		return this.tostring(value);
	}

	public String totext(Timestamp value, String format, String timeZone) throws Throwable {
		return this.tostring(value, format, timeZone);
	}

	public String totext(String value, String format, String timeZone) throws Throwable {
		return this.tostring(value, format, timeZone);
	}

	public String totext(Long value, String format, String timeZone) throws Throwable {
		return this.tostring(value, format, timeZone);
	}

	public String totext(List value, String format, String timeZone) {
		return this.tostring(value, format, timeZone);
	}

	public String totext(Map value, String format, String timeZone) {
		return this.tostring(value, format, timeZone);
	}

	public String totext(BigDecimal value, String format, String timeZone) throws Throwable {
		return this.tostring(value, format, timeZone);
	}

	public String totext(Date value, String format, String timeZone) throws Throwable {
		return this.tostring(value, format, timeZone);
	}

	public String totext(String value, String format) throws Throwable {
		return this.tostring(value, format);
	}

	public String totext(Timestamp value, String format) throws Throwable {
		return this.tostring(value, format);
	}

	public String totext(Date value, String format) throws Throwable {
		return this.tostring(value, format);
	}

	public String totext(BigDecimal value, String format) throws Throwable {
		return this.tostring(value, format);
	}

	public String totext(List value, String format) {
		return this.tostring(value, format);
	}

	public String totext(Long value, String format) throws Throwable {
		return this.tostring(value, format);
	}

	// Only ParseException is turned into error 102 with a null result. Other exceptions from
	// typeCast propagate.
	private Object doConversion(Object value, DelugeType delugeType) {
		try {
			return DataTypes.typeCast(value, delugeType, this.getUserFormat(), this.getToTimeZone(),
					this.getFromTimeZone(), isExternalListBracketNeeded, datatypeFactory);
		} catch (ParseException e) {
			ErrorConstants.fileError(102, "conversionErr", "conversionErr", -1);
			return null;
		}
	}

	public String text(Timestamp value, String format) throws Throwable {
		return this.toText(value, format, DelugeType.TIMESTAMP);
	}

	public String text(Date value, String format) throws Throwable {
		return this.toText(value, format, DelugeType.DATE);
	}

	public String text(Long value, String format) throws Throwable {
		return this.toText(value, format, DelugeType.BIGINT);
	}

	public String text(BigDecimal value, String format) throws Throwable {
		return this.toText(value, format, DelugeType.DECIMAL);
	}

	// Any type other than the four handled returns null.
	private String toText(Object value, String format, DelugeType type) throws Throwable {
		String toRet = null;

		switch (type) {
		case BIGINT:
			toRet = formatNumber(BigDecimal.valueOf((long) value), format);
			break;
		case DECIMAL:
			toRet = formatNumber((BigDecimal) value, format);
			break;
		case DATE:
		case TIMESTAMP:
			// A new SimpleDateFormat is built on every call, because the class is not thread-safe
			// and this formatter must not be shared.
			toRet = new SimpleDateFormat(format).format(value);
			break;
		default:
			break;
		}
		return toRet;
	}

	public String repeat(String text, Long count) {

		// The int length times the Long count is multiplied as a long, so large counts cannot
		// wrap. For example, "abc" repeated 33333 times (99999 chars) is allowed, and 33334 times
		// (100002) is rejected. The literal 100000 must stay equal to REPEAT_LIMIT, which the
		// error message reports. An empty text gives a product of 0 for any count.
		if (text.length() * count <= 100000) {
			return StringUtils.repeat(text, count.intValue());
		}
		ErrorConstants.fileError(101, "limit Error", "repeatLimitExceed", new String[]{REPEAT_LIMIT+""}, -1);
		return null;
	}

	public String reverse(String text) {

		return StringUtils.reverse(text);
	}

	// The map parse is tried first, and any failure falls back to list parsing. Reversing the
	// order would change how map-shaped strings are read.
	public Object tocollection(String value) {
		try {
			return tomap(value);
		}
		catch (Exception e) {
			return tolist(value);
		}
	}

	public Collection tocollection(String value, String separator) {
		return tolist(value, separator);
	}

	public List tolist(String value, String separator) {
		return FunctionsUtil.tolist(value, separator);
	}

	public List tolist(String value) {
		return FunctionsUtil.tolist(value);
	}

	public List tojsonlist(String value) {
		return this.tolist(value);
	}

	@SuppressWarnings("UseBulkOperation")
	public List tojsonlist(List value) {
		// The caller's own list is returned, so later changes through either reference are shared.
		List list = value;
		return list;
	}

	public List tojsonlist(Map value) {
		List returnList = new ArrayList();
		returnList.add(value);
		return returnList;
	}

	@SuppressWarnings("UseBulkOperation")
	public List tolist(List value) {
		List returnList = value;
		return returnList;
	}

	public Map tomap(String value) {
		return FunctionsUtil.tomap(value);
	}

	public Map tomap(Map value) {
		return value;
	}

	public List toliststring(List value) {
		return DataTypes.getListOfType(value, DelugeType.STRING, datatypeFactory);
	}

	public List toliststring(String value) throws ClassCastException, ParseException {
		return FunctionsUtil.tolist(value, ",");
	}

	// Missing braces are added, so "a:1" is parsed as "{a:1}". A parse failure is logged at INFO
	// and yields a TSHashMap built from null instead of throwing.
	public Map _tomap(String value) {
		if (!value.startsWith("{")) {
			value = "{" + value;
		}
		if (!value.endsWith("}")) {
			value = value + "}";
		}
		try{
			return new TSHashMap((Map) DataTypes.typeCast(value, DelugeType.MAP, null, null, null, true, datatypeFactory),
					DelugeType.STRING, userFormat, datatypeFactory);
		}catch(Exception e){
			logger.log(Level.INFO, e.getMessage(), e);
		}
		return new TSHashMap(null, DelugeType.STRING, userFormat, datatypeFactory);
	}

	// Only the first element is converted. An empty list throws inside the try and takes the same
	// fallback as a parse failure.
	public Map _tomap(List value) {

		try{
			return new TSHashMap((Map) DataTypes.typeCast(value.get(0), DelugeType.MAP, null, null, null, true, datatypeFactory),
					DelugeType.STRING, userFormat, datatypeFactory);
		}catch(Exception e){
			logger.log(Level.INFO, e.getMessage(), e);
		}
		return new TSHashMap(null, DelugeType.STRING, userFormat, datatypeFactory);
	}

	public Map _tomap(Map value) throws ClassCastException, ParseException {
		return new TSHashMap(value, DelugeType.STRING, userFormat, datatypeFactory);
	}

	public boolean isnull(String value) {
		return this.isNull(value);
	}

	private Boolean isNull(Object value) {

		// The empty-string test can only be true for String, so for numbers, dates and collections
		// only null counts.
		return value == null || value.equals("");
	}

	public boolean isnull(Long value) {
		return this.isNull(value);
	}

	public boolean isnull(BigDecimal value) {
		return this.isNull(value);
	}

	public boolean isnull(Date value) {
		return this.isNull(value);
	}

	public boolean isnull(Timestamp value) {
		return this.isNull(value);
	}

	// A Boolean is never null here, even when the reference itself is null.
	public boolean isnull(Boolean value) {
		return false;
	}

	public boolean isnull(List value) {
		return this.isNull(value);
	}

	public boolean isnull(Map value) {
		return this.isNull(value);
	}

	public boolean isblank(String value) {
		return this.isBlank(value);
	}

	public boolean isblank(List value) {
		return this.isBlank(value);
	}

	public boolean isblank(Map value) {
		return this.isBlank(value);
	}

	public boolean isblank(Long value) {

		return this.isBlank(value);
	}

	public boolean isblank(BigDecimal value) {

		return this.isBlank(value);
	}

	public boolean isblank(Date value) {

		return this.isBlank(value);
	}

	public boolean isblank(Timestamp value) {

		return this.isBlank(value);
	}

	public boolean isblank(Boolean value) {
		return false;
	}

	// A null value is logged and then falls through every instanceof check to false. Numbers,
	// dates and timestamps are never blank.
	private boolean isBlank(Object value) {

		if (value == null) {
			logger.log(Level.SEVERE, " :: Null value passed in isBlank function ::  ");
		}
		if (value instanceof String) {
			return StringUtils.isBlank(value.toString());
		}
		else if (value instanceof List) {
			return value == null || ((List) value).isEmpty();
		}
		else if (value instanceof Map) {
			return value == null || ((Map) value).isEmpty();
		}
		return false;
	}

	public boolean isdate(String value) throws ParseException {
		return this.isDate(value);
	}

	public boolean isdate(Date value) throws ParseException {
		return this.isDate(value);
	}

	public boolean isdate(Long value) throws ParseException {
		return this.isDate(value);
	}

	public boolean isdate(BigDecimal value) throws ParseException {
		return this.isDate(value);
	}

	public boolean isdate(Timestamp value) throws ParseException {
		return this.isDate(value);
	}

	public boolean isdate(Boolean value) {
		return false;
	}

	public boolean isdate(List value) {
		return false;
	}

	public boolean isdate(Map value) {
		return false;
	}

	// A Timestamp is a Date and is checked through todate(Date). Long and BigDecimal reach neither
	// branch, so they are always false. Any exception from todate also gives false.
	public boolean isDate(Object value) throws ParseException {

		try {
			if (value instanceof String) {
				return (this.todate(value.toString()) != null);
			}
			else if (value instanceof Date) {
				return (this.todate((Date) value) != null);
			}
		}
		catch (Exception ex) {
			return false;
		}
		return false;
	}

	public boolean isnumber(String value) {
		if (value == null) {
			return false;
		}
		value = value.trim();
		// The value is trimmed first, so " 12 " counts as a number.
		return number_pattern.matcher(value).matches() && !value.equals("");
	}

	public boolean isnumber(Long value) {
		return true;
	}

	public boolean isnumber(BigDecimal value) {
		return true;
	}

	public boolean isnumber(Timestamp value) {
		return false;
	}

	public boolean isnumber(Date value) {
		return false;
	}

	public boolean isnumber(Boolean value) {
		return false;
	}

	public boolean isnumber(List value) {
		return false;
	}

	public boolean isnumber(Map value) {
		return false;
	}

	// This is the plain negation of isnumber, so null and "" both count as text.
	public boolean istext(String value) {
		return !(this.isnumber(value));
	}

	public boolean istext(Long value) {
		return (this.istext(value + ""));
	}

	// BigDecimal's toString can use exponent notation. For example, 1E+10 does not match
	// number_pattern, so this returns true for that value.
	public boolean istext(BigDecimal value) {
		return (this.istext(value + ""));
	}

	public boolean istext(Timestamp value) {
		return false;
	}

	public boolean istext(Date value) {
		return false;
	}

	public boolean istext(Boolean value) {
		return false;
	}

	public boolean istext(List value) {
		return false;
	}

	public boolean istext(Map value) {
		return false;
	}

	public boolean istext(File value) {
		return false;
	}

	public boolean isfile(String value) {
		return false;
	}

	public boolean isfile(Long value) {
		return false;
	}

	public boolean isfile(BigDecimal value) {
		return false;
	}

	public boolean isfile(Timestamp value) {
		return false;
	}

	public boolean isfile(Date value) {
		return false;
	}

	public boolean isfile(Boolean value) {
		return false;
	}

	public boolean isfile(List value) {
		return false;
	}

	public boolean isfile(Map value) {
		return false;
	}

	public boolean isfile(File value) {
		return true;
	}

	public boolean contains(String text, String part) {

		return text.contains(part);
	}

	public boolean containsignorecase(String text, String part) {
		// toLowerCase uses the default locale, so results can differ on a host with a different
		// locale.
		return this.contains(text.toLowerCase(), part.toLowerCase());
	}

	public boolean notcontains(String text, String part) {

		return !this.contains(text, part);
	}

	public boolean matches(String subject, String regex) {
		try {
			// The first attempt runs in ERROR mode. Any exception is logged and the match is
			// retried once in LOGGING mode with the same timeout and iteration limits.
			PatternMatcherWrapper matcherWrapper = new PatternMatcherWrapper(regex, PATTERN_MATCHER_TIMEOUT, PATTERN_MATCHER_ITERATIONS);
			matcherWrapper.setMode(PatternMatcherWrapper.PatternMatcherMode.ERROR);
			return matcherWrapper.matches(subject);
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, "----matches iamexception----", ex);
			try{
				System.currentTimeMillis();
				PatternMatcherWrapper matcherWrapper = new PatternMatcherWrapper(regex, PATTERN_MATCHER_TIMEOUT, PATTERN_MATCHER_ITERATIONS);
				matcherWrapper.setMode(PatternMatcherWrapper.PatternMatcherMode.LOGGING);
				boolean result = matcherWrapper.matches(subject);
				return result;
			}catch(PatternSyntaxException ex1){
				ErrorConstants.fileError(102, "regexPatternExcep", "invalidRegularExp", new String[]{regex}, -1);
			}catch(IAMSecurityException ex1){
				ErrorConstants.fileError(102, "regexPatternExcep", "redosRegularExp", new String[]{PATTERN_MATCHER_TIMEOUT.toString(), PATTERN_MATCHER_ITERATIONS.toString()}, -1);
			}
		}
		return false;
	}

	public boolean endswith(String text, String suffix) {
		return text.endsWith(suffix);
	}

	public boolean endswithignorecase(String text, String suffix) {
		return this.endswith(text.toLowerCase(), suffix.toLowerCase());
	}

	public boolean equalsignorecase(String text, String other) {
		return text.equalsIgnoreCase(other);
	}

	// Only ASCII letters are kept, so accented and non-Latin letters are removed.
	public String getalpha(String text) {
		return text.replaceAll("[^a-zA-Z]", "");
	}

	public String getalphanumeric(String text) {
		return text.replaceAll("[^a-zA-Z0-9]", "");
	}

	// Each match is deleted before the next search, so text that closes up around a removed match
	// can match again: "aabb" with target "ab" deletes at index 1, leaves "ab", and counts 2. An
	// empty target never enters the loop and gives 0.
	public Long getoccurencecount(String text, String target) {
		StringBuffer strBuffer = new StringBuffer(text);
		int startInd = -1;
		int count = 0;
		if (!target.equals("")) {
			do {
				startInd = strBuffer.indexOf(target);
				if (startInd < 0) {
					return new Long(count);
				}
				int endInd = startInd + target.length();
				strBuffer.delete(startInd, endInd);
				count++;
			}
			while (startInd >= 0);
		}
		return new Long(count);

	}

	public String getprefix(String text, String separator) {

		String tempStr = text;
		// An empty separator is found at index 0 and gives "". A separator that is not found is
		// logged and gives null.
		Integer startInd = tempStr.indexOf(separator);
		if (startInd >= 0) {
			return tempStr.substring(0, startInd);
		}
		EvalBuiltInFunction.logger.log(Level.SEVERE, ":::Prefix stats::");
		return null;
	}

}
