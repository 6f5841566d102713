package com.zoho.deluge.execute;

import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.file.File;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.util.Util;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.security.api.wrapper.PatternMatcherWrapper;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

/**
 * String and number helpers. Several are plain aliases: len and length, lower and tolowercase,
 * upper and touppercase, find and indexof, subtext and mid for substring. Most numeric functions
 * have Long and BigDecimal overloads that compute through double.
 *
 * Built-in functions of the Deluge language: date and time differences, working-day
 * calculations, list operations, file handling and zip compression and extraction.
 */
@SuppressWarnings({"Since15", "ConstantConditions"})
public class EvalBuiltInFunction {
	// Maps the seven day names to Calendar.DAY_OF_WEEK ids, SUNDAY = 1 through SATURDAY = 7, so
	// that Calendar results can be compared with names given by users. There are two lookup paths.
	// MyDayOfWeek.valueOf on upper-cased text is used by businessDayWrapper and iterateweekday.
	// getValue on exact lower-case text is used by getweekofyear.
	@SuppressWarnings("ImmutableEnumChecker")
	public enum MyDayOfWeek {

		/**
		 * The declaration order starts at Saturday but affects no lookup. Callers match by
		 * constant name, by lower-case text or by id, never by ordinal.
		 */
		SATURDAY(7, "saturday"), SUNDAY(1, "sunday"), MONDAY(2, "monday"), TUESDAY(3, "tuesday"),
		WEDNESDAY(4, "wednesday"), THURSDAY(5, "thursday"), FRIDAY(6, "friday");

		private int day_of_week;
		private String week_day;

		MyDayOfWeek(int id, String day) {
			this.day_of_week = id;
			this.week_day = day;
		}

	    /**
	     * Returns the Calendar day-of-week id of the MyDayOfWeek instance.
	     *
	     * @return the Calendar day-of-week id of the MyDayOfWeek instance
	     */
		public int getId() {
			return day_of_week;
		}

	    /**
	     * Returns the value of the MyDayOfWeek instance.
	     *
	     * @return the value of the MyDayOfWeek instance
	     */
		public String getValue() {
			return week_day;
		}

		/**
	     * Returns the MyDayOfWeek instance with the specified week day.
	     *
	     * @param week_day the week day to get the MyDayOfWeek instance for
	     * @return the MyDayOfWeek instance with the specified week day, or
	     *         null if no such MyDayOfWeek instance exists
		 *
		 * Only exact lowercase names match, so "Monday" gives null. A null argument throws
		 * NullPointerException.
		 */
		public static MyDayOfWeek getValue(String week_day) {

			// A linear scan over the seven constants. Each text value is unique, so at most one
			// constant can match.
			for (MyDayOfWeek day : MyDayOfWeek.values()) {
				if (week_day.equals(day.getValue())) {
					return day;
				}
			}
			return null;
		}
	}

	// Patterns only: SimpleDateFormat is not thread-safe, so each call builds its own formatter.
	static String twentyFourHrsformat = "HH:mm";
	static String twentyFourHrsformatWithSec = "HH:mm:ss";
	// Lower-case hh is the 1 to 12 clock and aa is the AM/PM marker. getReadableTime picks one of
	// these four patterns from the format number and the showSeconds flag.
	static String tweleveHrsformat = "hh:mm aa";
	static String tweleveHrsformatWithSec = "hh:mm:ss aa";
	// getReadableDateTime puts a day number and ordinal suffix in front of these patterns. In an
	// English locale, 3 March 2021 at 14:05 in the 24-hour form without seconds prints as " 3rd
	// March 2021,14:05".
	static String date_twentyFourHrsformatWithSec = "MMMM yyyy,HH:mm:ss";
	static String date_twentyFourHrsformatWithoutSec = "MMMM yyyy,HH:mm";
	static String date_tweleveHrsformatWithSec = "MMMM yyyy,hh:mm:ss a";
	static String date_tweleveHrsformatWithoutSec = "MMMM yyyy,hh:mm a";

	// Default weekend names for the business-day, work-day and business-hour functions when the
	// caller passes no list. The static list is shared by every instance, and businessDayWrapper
	// only reads it. Its upper-case entries match MyDayOfWeek constant names directly.
	static List<String> default_weekends = new ArrayList<>();

	static {

		default_weekends.add("SUNDAY");
		default_weekends.add("SATURDAY");
	}

	// The date pattern used when text is parsed into dates and when values are converted through
	// DataTypes.typeCast.
	private String userFormat;
	// Passed to DataTypes.convertTimeZone as one side of every zone shift in the tostring and
	// totime zone overloads, passed to typeCast, and used by unixepoch as its default zone.
	private String fromTimeZone;
	// Passed to DataTypes.typeCast and to the list and map text conversions as the target zone
	// argument.
	private String toTimeZone;
	// doConversion passes this flag to DataTypes.typeCast. The other text conversions in this
	// class (_tomap, getasstring, tofile) pass their own fixed true or false instead.
	private boolean isExternalListBracketNeeded;
	// Matches a whole string made of a 0x or 0X prefix and hex digits, such as "0x1F". tolong
	// drops the prefix and reads the rest in base 16.
	private final Pattern long_pattern = Pattern.compile("0[xX][A-Fa-f0-9]+");
	// Has an optional group of a minus sign, an optional dot and one digit, then optional digits,
	// then an optional fraction. "12", "-12.5", ".5" and "-.5" match; "+5", "1e5" and "1,000" do
	// not. Because every part is optional, the empty string also matches.
	private final Pattern number_pattern = Pattern.compile("^([-]\\.?\\d)?(\\d+)?(\\.\\d+)?$");
	// Matches text that starts with an ASCII letter. tostring(Long, format) uses it to refuse
	// formats such as "yyyy-MM-dd", while "#,##0.00" passes on to number formatting.
	private final Pattern string_pattern = Pattern.compile("[a-zA-Z].*");
	// The divisor for isEven. The remainder is taken against 2, so both whole and fractional
	// values can be tested.
	private static BigDecimal divisor = new BigDecimal(2);
	// rank compares only the upper-cased order with asc_rank_order. Any other text, including
	// "desc" or a typo, sorts descending.
	private final String desc_rank_order = "DESC";
	private final String asc_rank_order = "ASC";
	private DatatypeFactory datatypeFactory;
	// Checked against File.getSize() before extract reads the archive, and against the buffered
	// zip byte count after each file that zipFile writes.
	private static final Integer FILE_SIZE = 500000;
	// leftpad and rightpad compare the requested total length with this limit, not the number of
	// characters added.
	private static final Integer PAD_LIMIT = 100000;
	private static final Integer REPEAT_LIMIT = 100000;
	private static final Integer STRING_SIZE_LIMITATION = 300000;
	// Every PatternMatcherWrapper built by the regex functions receives this value and
	// PATTERN_MATCHER_ITERATIONS. Both values are also printed in the error filed when the wrapper
	// raises IAMSecurityException.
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

	// Captures the per-call formatting context. None of these fields is reassigned later in this
	// class, and the conversion, parsing and time-zone methods read them on every call.
	public EvalBuiltInFunction(String userFormat, String fromTimeZone, String toTimeZone, boolean isExternalListBracketNeeded, DatatypeFactory datatypeFactory) {
		this.userFormat = userFormat;
		this.fromTimeZone = fromTimeZone;
		this.toTimeZone = toTimeZone;
		this.isExternalListBracketNeeded = isExternalListBracketNeeded;
		this.datatypeFactory = datatypeFactory;
	}

	// Every one-argument tostring overload goes through doConversion. The result therefore depends
	// on the instance's format, zones, bracket flag and datatype factory, not on Object.toString.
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

	// Calls DataTypes.convertTimeZone with fromTimeZone first and the given zone second. The
	// shifted value is then formatted with the pattern through SimpleDateFormat in text.
	public String tostring(Timestamp value, String format, String timeZone) throws Throwable {
		value = DataTypes.convertTimeZone(value, fromTimeZone, timeZone);
		return this.tostring(value, format);
	}

	// totime first parses the text with the instance's userFormat, so the text must match that
	// pattern, not the output format.
	public String tostring(String value, String format, String timeZone) throws Throwable {
		Timestamp argTimestamp = this.totime(value);
		argTimestamp = DataTypes.convertTimeZone(argTimestamp, this.fromTimeZone, timeZone);
		return this.tostring(argTimestamp, format);
	}

	// totime reads the number as epoch milliseconds before the zone shift.
	public String tostring(Long value, String format, String timeZone) throws Throwable {
		Timestamp argTimestamp = totime(value);
		argTimestamp = DataTypes.convertTimeZone(argTimestamp, this.fromTimeZone, timeZone);
		return this.tostring(argTimestamp, format);
	}

	// Lists and maps cannot be formatted as dates. An error naming the source type is filed, and
	// null is returned if control comes back.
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

	// The decimal must be a whole number, because totime(BigDecimal) uses longValueExact. A value
	// such as 1.5 is filed as an unparsable date.
	public String tostring(BigDecimal value, String format, String timeZone) throws Throwable {
		Timestamp argTimestamp = totime(value);
		argTimestamp = DataTypes.convertTimeZone(argTimestamp, this.fromTimeZone, timeZone);
		return this.tostring(argTimestamp, format);
	}

	// Expects a java.sql.Date. The cast fails with ClassCastException for any other Date subclass.
	public String tostring(Date value, String format, String timeZone) throws Throwable {
		Timestamp argTimestamp = totime((java.sql.Date) value);
		argTimestamp = DataTypes.convertTimeZone(argTimestamp, fromTimeZone, timeZone);
		return this.tostring(argTimestamp, format);
	}

	// Parses the text with userFormat into a Timestamp and reformats it with the given pattern. No
	// zone change is applied.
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

	// For a list, the second argument is a separator, not a pattern: ["a","b","c"] with "-" gives
	// "a-b-c". StringUtils.join writes null elements as empty text.
	public String tostring(List value, String format) {

		return StringUtils.join(value, format);
	}

	// Patterns that start with a letter, as date patterns do, are rejected. Other patterns go to
	// DecimalFormat, so 1234567 with "#,##0" gives "1,234,567" in a locale that groups digits with
	// commas.
	public String tostring(Long value, String format) throws Throwable {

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

	// The totext overloads below forward unchanged to the matching tostring overload and share its
	// conversions and errors.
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

	// Only a ParseException becomes a filed conversion error with a null result. Any other
	// exception from typeCast reaches the caller.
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

	// Picks the formatter from the type tag that the text overloads pass. Whole and decimal
	// numbers go to formatNumber, dates and timestamps go to a new SimpleDateFormat built from the
	// pattern, and any other tag yields null.
	private String toText(Object value, String format, DelugeType type) throws Throwable {
		String toRet = null;

		switch (type) {
		case BIGINT:
			// text(Long, ...) always passes a Long here, so unboxing to long and widening to
			// BigDecimal loses nothing.
			toRet = formatNumber(BigDecimal.valueOf((long) value), format);
			break;
		case DECIMAL:
			toRet = formatNumber((BigDecimal) value, format);
			break;
		case DATE:
		case TIMESTAMP:
			// An invalid pattern makes the SimpleDateFormat constructor throw
			// IllegalArgumentException, which is not caught here.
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
		// (100002) is rejected. An empty text gives a product of 0 for any count.
		if (text.length() * count <= REPEAT_LIMIT) {
			// A negative count also passes the limit check, because the product is then below the
			// limit. StringUtils.repeat returns an empty string for such a count.
			return StringUtils.repeat(text, count.intValue());
		}
		ErrorConstants.fileError(101, "limit Error", "repeatLimitExceed", new String[]{REPEAT_LIMIT+""}, -1);
		return null;
	}

	public String reverse(String text) {

		return StringUtils.reverse(text);
	}

	// Text that tomap accepts becomes a map. If tomap throws any exception, the same text is
	// parsed as a list instead.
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

	// Converting text to a JSON list is the same as tolist(String).
	public List tojsonlist(String value) {
		return this.tolist(value);
	}

	@SuppressWarnings("UseBulkOperation")
	public List tojsonlist(List value) {
		// Returns the same list instance, not a copy, so later changes through either reference
		// are shared.
		return value;
	}

	// A map becomes a one-element list that holds that same map.
	public List tojsonlist(Map value) {
		List returnList = new ArrayList();
		returnList.add(value);
		return returnList;
	}

	@SuppressWarnings("UseBulkOperation")
	public List tolist(List value) {
		return value;
	}

	public Map tomap(String value) {
		return FunctionsUtil.tomap(value);
	}

	public Map tomap(Map value) {
		return value;
	}

	// Converts each element to text through DataTypes.getListOfType.
	public List toliststring(List value) {
		return DataTypes.getListOfType(value, DelugeType.STRING, datatypeFactory);
	}

	// FunctionsUtil.tolist splits the text on commas, the same as tolist(value, ",").
	public List toliststring(String value) throws ClassCastException, ParseException {
		return FunctionsUtil.tolist(value, ",");
	}

	// Missing braces are added at either end, so "a:1" and "{a:1" both become "{a:1}" before
	// parsing. The text is cast to a map with no format or zones and then wrapped in a TSHashMap
	// typed STRING.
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
			// Any parse failure is logged at INFO. Instead of filing an error, the method returns
			// a TSHashMap built from a null source map.
			logger.log(Level.INFO, e.getMessage(), e);
		}
		return new TSHashMap(null, DelugeType.STRING, userFormat, datatypeFactory);
	}

	// Only the first list element is converted. An empty list throws IndexOutOfBoundsException
	// inside the try and takes the same logged fallback.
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

	// True for null or for a value equal to "". Only a String can equal "", so for numbers, dates,
	// lists and maps this is a plain null check.
	private Boolean isNull(Object value) {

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

	// A Boolean is never reported as null, even when the reference itself is null.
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

	// Returns true only for a blank String (empty or whitespace only, via StringUtils.isBlank) or
	// for an empty list or map. A null value is logged, then fails every instanceof test and gives
	// false. Numbers and dates are never blank.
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

	// A String is parsed through todate(String) with userFormat. A Date, including a Timestamp, is
	// converted through todate(Date). A non-null result gives true. Any Exception raised along the
	// way gives false, and so does a value of any other type, such as Long or BigDecimal.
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

	// Trims the text, then requires both a pattern match and non-empty text, because
	// number_pattern also matches "". So " 42 " and "-3.5" are numbers, while "1,000", "+3", "1e5"
	// and null are not.
	public boolean isnumber(String value) {
		if (value == null) {
			return false;
		}
		value = value.trim();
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

	// Text is defined as anything that is not a number, so null, "" and any non-numeric string
	// count as text.
	public boolean istext(String value) {
		return !(this.isnumber(value));
	}

	// A Long always prints as plain digits with an optional minus sign, so this returns false.
	public boolean istext(Long value) {
		return (this.istext(value + ""));
	}

	// The number is tested through its text form. A BigDecimal such as 1E+3 prints in scientific
	// notation, fails number_pattern and so counts as text, while 1000 does not.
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

	// Only the File overload returns true; every other argument type is reported as not a file.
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

	// Lower-cases both sides with the default locale before the plain contains test.
	public boolean containsignorecase(String text, String part) {
		return this.contains(text.toLowerCase(), part.toLowerCase());
	}

	public boolean notcontains(String text, String part) {

		return !this.contains(text, part);
	}

	// Runs the regex through PatternMatcherWrapper with the timeout and iteration budget, first in
	// ERROR mode. Any exception from that attempt is logged and the match is retried in LOGGING
	// mode. If the retry throws PatternSyntaxException or IAMSecurityException, the matching error
	// is filed and false is returned.
	public boolean matches(String subject, String regex) {
		try {
			PatternMatcherWrapper matcherWrapper = new PatternMatcherWrapper(regex, PATTERN_MATCHER_TIMEOUT, PATTERN_MATCHER_ITERATIONS);
			matcherWrapper.setMode(PatternMatcherWrapper.PatternMatcherMode.ERROR);
			return matcherWrapper.matches(subject);
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, "----matches iamexception----", ex);
			try{
				PatternMatcherWrapper matcherWrapper = new PatternMatcherWrapper(regex, PATTERN_MATCHER_TIMEOUT, PATTERN_MATCHER_ITERATIONS);
				matcherWrapper.setMode(PatternMatcherWrapper.PatternMatcherMode.LOGGING);
				return matcherWrapper.matches(subject);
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

	// Lower-cases both sides with the default locale, then tests the suffix.
	public boolean endswithignorecase(String text, String suffix) {
		return this.endswith(text.toLowerCase(), suffix.toLowerCase());
	}

	public boolean equalsignorecase(String text, String other) {
		return text.equalsIgnoreCase(other);
	}

	// Keeps only ASCII letters, so accented letters and digits are dropped: "Café 9" gives "Caf".
	public String getalpha(String text) {
		return text.replaceAll("[^a-zA-Z]", "");
	}

	// Keeps only ASCII letters and digits: "a-1 b_2" gives "a1b2".
	public String getalphanumeric(String text) {
		return text.replaceAll("[^a-zA-Z0-9]", "");
	}

	// Each match is deleted with all text before it, so matches are counted without overlap and a
	// removed match cannot join its neighbours into a new one: "aabb" with target "ab" counts 1. An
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
				strBuffer.delete(0, endInd);
				count++;
			}
			while (startInd >= 0);
		}
		return new Long(count);

	}

	// Returns the text before the first separator: "a-b-c" with "-" gives "a". A separator at
	// index 0, or an empty separator, gives "". A separator that is not found is logged, and null
	// is returned.
	public String getprefix(String text, String separator) {

		Integer startInd = text.indexOf(separator);
		if (startInd >= 0) {
			return text.substring(0, startInd);
		}
		EvalBuiltInFunction.logger.log(Level.SEVERE, ":::Prefix stats::");
		return null;
	}
	/**
	* getSuffix Function 
	* Returns suffix of the first occurence of the substring
	*/

	public String getsuffix( String text, String search) {
		// "a-b-c" with "-" gives "b-c". The text after the first match is returned even when it is
		// empty; null means the search text is absent.
		Integer startInd = text.indexOf(search);
		if (startInd >=0) 
			return text.substring(startInd + search.length(), text.length());   
		else 
			return null;
	}

	// The position is found on lower-cased copies, but the prefix is cut from the original text,
	// so its case is kept: "ABCdef" with "cd" gives "AB".
	public String getprefixignorecase ( String text, String search) {
		Integer startInd = text.toLowerCase().indexOf(search.toLowerCase());
		if (startInd >=0) 
			return text.substring(0, startInd);        
			 
		else 
			return null;   
	}

	// Works like getprefixignorecase but returns the original text after the match: "ABCdef" with
	// "cd" gives "ef".
	public String getsuffixignorecase ( String text, String search) {
		Integer startInd = text.toLowerCase().indexOf(search.toLowerCase());
		if (startInd >=0) 
			return text.substring(startInd + search.length(), text.length());        
			 
		else 
			return null; 
	}

	public Integer indexof( String text, String search) {
		return text.indexOf(search);
	}

	/**
	* @Syntax <str>.indexOf('search', fromIndex)
	*/

	public Integer indexof( String text, String search,Long fromIndex) {
		// The Long is narrowed with intValue first. String.indexOf treats a negative start as 0
		// and returns -1 for a start past the end.
		return text.indexOf(search,fromIndex.intValue());
	}

	/**
	* @Syntax find('abc','b') => 1
	*/

	public Integer find( String text, String search) {
		return indexof(text,search);
	}

	/**
	*Input::leftpad("77853",8) output: "   77853"
	*/

	public String leftpad( String text, Long length) {
		// The limit applies to the requested total length. A length at or below the text's length
		// returns the text unchanged; otherwise spaces are added on the left.
		if (length > PAD_LIMIT) {
			ErrorConstants.fileError(101,"limit Error", "paddingLimitExceed", new String[]{ PAD_LIMIT + ""}, -1);
		}
		return StringUtils.leftPad(text,length.intValue());
	}

	// Same limit check as leftpad, but spaces are added on the right: "ab" with 5 gives "ab   ".
	public String rightpad( String text, Long length) {
		if (length > PAD_LIMIT) {
			ErrorConstants.fileError(101,"limit Exceeds", "paddingLimitExceed", new String[]{ PAD_LIMIT + ""}, -1);
		}
		return StringUtils.rightPad(text,length.intValue());
	}

	public Integer lastindexof( String text, String search) {
		return text.lastIndexOf(search);
	}

	public Integer length(String text) {
		return text.length();
	}

	public Integer len(String text) {
		return text.length();
	}

	// Removes every literal occurrence, with no regex: "a.b.c" with "." gives "abc".
	public String remove( String text, String target)  {
		return text.replace(target,"");
	}

	/**
	*Input:: removeallalpha("ab123bacc")
	*Output:: "123"
	*/

	public String removeallalpha ( String text) {
		// Removes ASCII letters only, so other letters such as "é" stay.
		return text.replaceAll("[a-zA-Z]",""); 
	}

	public String removeallalphanumeric( String text) {
		return text.replaceAll("[a-zA-Z0-9]",""); 
	}

	// Deletes only the first exact match: "a-b-c" with "-" gives "ab-c". An empty search text is
	// found at index 0, and nothing is deleted.
	public String removefirstoccurence(String text, String search) {
		StringBuffer strBuffer = new StringBuffer(text);
		int startInd = strBuffer.indexOf(search);
		if (startInd >=0) {
			int endInd = startInd + search.length();
			strBuffer = strBuffer.delete(startInd, endInd);
		}
		return strBuffer.toString();
	}

	// Deletes only the last exact match: "a-b-c" with "-" gives "a-bc". An empty search text is
	// found at the end, and nothing is deleted.
	public String removelastoccurence(String text, String search) {
		StringBuffer strBuffer = new StringBuffer(text);
		int startInd = strBuffer.lastIndexOf(search);
		if (startInd >=0) {
			int endInd = startInd + search.length();
			strBuffer = strBuffer.delete(startInd, endInd);
		}
		return strBuffer.toString();
	}

	/**
	*Test2:: ("I will give you a book. I like that book. I will send that book to your house","book","pen")
	*Output::"I will give you a pen. I like that pen. I will send that pen to your house"
	*/

	public String replaceall( String text, String regex, String replacement) {
		// Follows the same two-stage wrapper flow as matches. ERROR mode runs first, and any
		// exception triggers a logged retry in LOGGING mode. If the retry fails with
		// PatternSyntaxException or IAMSecurityException, a regex error is filed and null is
		// returned.
		try {
			PatternMatcherWrapper matcherWrapper = new PatternMatcherWrapper(
					regex, PATTERN_MATCHER_TIMEOUT, PATTERN_MATCHER_ITERATIONS
			);
			matcherWrapper.setMode(PatternMatcherWrapper.PatternMatcherMode.ERROR);
			return matcherWrapper.replaceAll(text, replacement);
		} catch (Exception ex) {

			logger.log(Level.SEVERE, "----replaceall iamexception----", ex);
			try {
				PatternMatcherWrapper matcherWrapper = new PatternMatcherWrapper(
						regex, PATTERN_MATCHER_TIMEOUT, PATTERN_MATCHER_ITERATIONS
				);
				matcherWrapper.setMode(PatternMatcherWrapper.PatternMatcherMode.LOGGING);
				return matcherWrapper.replaceAll(text, replacement);
			} catch (PatternSyntaxException ex1) {
				logger.log(Level.SEVERE, "::REPLACE ALL1:::", ex1);
				ErrorConstants.fileError(102, "regexPatternExcep", "invalidRegularExp", new String[]{regex}, -1);

			} catch (IAMSecurityException ex1) {
				ErrorConstants.fileError(102, "regexPatternExcep", "redosRegularExp",
						new String[]{PATTERN_MATCHER_TIMEOUT.toString(), PATTERN_MATCHER_ITERATIONS.toString()}, -1);
			}
		}
		return null;
	}

	// With escapeRegex true, the pattern is literal text replaced through String.replace: "a.b"
	// with "." and "-" gives "a-b". With false, the pattern goes to the regex version, where "."
	// stands for any character. A null flag fails the unboxing with NullPointerException.
	public String replaceall(String text, String regex, String replacement, Boolean escapeRegex) {
		try {
			if (!escapeRegex) {
				return replaceall(text, regex, replacement);
			}
			return text.replace(regex, replacement);
		} catch (PatternSyntaxException ex) {
			ErrorConstants.fileError(102,"regexPatternExcep", "invalidRegularExp", new String[]{regex}, -1);
		}
		return null;
	}

	/**
	*Input:: replaceallignorecase("I will give you a book. I like that book. I will send that book to your house.","book","pen")
	*Output::"I will give you a pen. I like that pen. I will send that pen to your house."
	*/

	public String replaceallignorecase (String text, String regex, String replacement){
		try {
			// The inline (?i) flag makes the whole pattern case-insensitive, so "book" also
			// replaces "Book" and "BOOK".
			return replaceall(text, "(?i)" +regex,replacement);
		}
		catch( PatternSyntaxException ex) {
			ErrorConstants.fileError(102,"regexPatternExcep", "invalidRegularExp", new String[]{regex}, -1);
			return null;
		}
	}

	public String replaceallignorecase(String text, String target, String replacement, Boolean escapeRegex) {
		try {
			if (!escapeRegex) {
				return replaceall(text, "(?i)" + target, replacement);
			}
			return text.replace(target, replacement);
		} catch (PatternSyntaxException ex) {
			logger.log(Level.SEVERE, "::REPLACE ALL2:::", ex);
			ErrorConstants.fileError(102,"regexPatternExcep", "invalidRegularExp", new String[]{target}, -1);
		}
		return null;
	}

	/**
	*Input:: replacefirstignorecase("abcdefgh","AB","negative ")
	*Output::"negative cdefgh"
	*/

	public String replacefirstignorecase (String text ,String regex, String replacement){
		try {
			// Case-insensitivity comes from the (?i) flag placed in front of the pattern. Only the
			// first match is replaced.
			return replacefirst(text, "(?i)" + regex, replacement);
		} catch (PatternSyntaxException ex) {
			ErrorConstants.fileError(102,"regexPatternExcep", "invalidRegularExp", new String[]{regex}, -1);
			return null;
		}
	}

	 // With escapeRegex false, the (?i)-prefixed regex path is used. Otherwise the first match is
	 // found on lower-cased copies and the replacement is spliced into the original text: "Hello
	 // World" with "WORLD" and "there" gives "Hello there".
	 public String replacefirstignorecase(String text, String target, String replacement, Boolean escapeRegex) {
		try {
			if (!escapeRegex) {
				return replacefirst(text, "(?i)"+target, replacement);
			}
			int index = text.toLowerCase().indexOf(target.toLowerCase());
			if (index != -1) {
				String preString = text.substring(0, index);
				// The suffix starts just past the match, so the text before and after the replaced
				// part keeps its original case.
				String postString = text.substring(target.length() + index);
				text = preString + replacement + postString;
			}
			return text;
		} catch (PatternSyntaxException ex) {
			ErrorConstants.fileError(102,"regexPatternExcep", "invalidRegularExp", new String[]{target}, -1);
		}
		return null;
	}

	/**
	*Input:: replacefirst("abcdefgh","cd","Hi")
	*Output::"abHiefgh"
	 */

	public String replacefirst(String text, String regex, String replacement) {
		try {
			PatternMatcherWrapper matcherWrapper = new PatternMatcherWrapper(
					regex, PATTERN_MATCHER_TIMEOUT, PATTERN_MATCHER_ITERATIONS
			);
			matcherWrapper.setMode(PatternMatcherWrapper.PatternMatcherMode.ERROR);
			return matcherWrapper.replaceFirst(text, replacement);
		} catch (Exception ex) {

			logger.log(Level.SEVERE, "----replacefirst iamexception----", ex);
			try{
				PatternMatcherWrapper matcherWrapper = new PatternMatcherWrapper(
						regex, PATTERN_MATCHER_TIMEOUT, PATTERN_MATCHER_ITERATIONS
				);
				matcherWrapper.setMode(PatternMatcherWrapper.PatternMatcherMode.LOGGING);
				return matcherWrapper.replaceFirst(text, replacement);
			} catch (PatternSyntaxException ex1) {
				ErrorConstants.fileError(102,"regexPatternExcep", "invalidRegularExp", new String[]{regex}, -1);

			} catch (IAMSecurityException ex1) {
				ErrorConstants.fileError(102, "regexPatternExcep", "redosRegularExp",
						new String[]{PATTERN_MATCHER_TIMEOUT.toString(), PATTERN_MATCHER_ITERATIONS.toString()}, -1);
			}
		}
		return null;
	}

	// With escapeRegex true, the target is literal: "a.b.c" with "." and "-" gives "a-b.c". When
	// there is no match, the text is returned unchanged.
	public String replacefirst(String text, String target, String replacement, Boolean escapeRegex) {
		try {
			if(!escapeRegex) {
				return replacefirst(text, target, replacement);
			}
			int index = text.indexOf(target);
			if(index != -1) {
				String preString = text.substring(0, index);
				String postString = text.substring((target.length() + index));
				text = preString + replacement + postString;
			}
			return text;
		} catch (PatternSyntaxException ex) {
			ErrorConstants.fileError(102,"regexPatternExcep", "invalidRegularExp", new String[]{target}, -1);
		}
		return null;
	}

	/**
	*Input :: isascii("January")
	*Output:: true
	*/

	public boolean isascii(String text) {
		return StringUtils.isAsciiPrintable(text);
	}
	
	/**
	*Input:: startswith("abcdef","abc")
	*Output:: true
	*/

	public  boolean startswith( String text, String prefix) {
		return text.startsWith(prefix);
	}

	/**
	*Input:: startswithignorecase("ABCDEF","abc")
	*Output:: true
	*/

	public boolean startswithignorecase( String text, String prefix) {
		// Both sides are lower-cased with the default locale.
		return startswith(text.toLowerCase(), prefix.toLowerCase());
	}

	/**
	* substring(2-arg) call.
	*/

	public String substring(String text,Long start) {
		return substring(text,start,new Long(-1));
	}

	/**
	* substring(3-arg) call.
	* ::Input::substring("abcdefg",1L,3L)
	*::Output:: bc
	*/

	public String substring(String text ,Long start,Long end) {
		// Both bounds are converted to Integer through their text form. A Long outside the int
		// range throws NumberFormatException here, before the try.
		Integer startIndex=Integer.valueOf(start+"");
		Integer endIndex=Integer.valueOf(end+"") ;
		try {
			// Any negative end, not only -1, means read to the end: ("abcdefg", 2, -5) gives
			// "cdefg". An end below the start files indexOrderException. Bounds beyond the text
			// file an out-of-bounds error. In both cases null is returned.
			if (end < 0) {
				return text.substring(startIndex);
			}
			else if (end < start) {
				ErrorConstants.fileError(102,"indexOrderException", "indexOrderException", -1);
			}
			else {
				return text.substring(startIndex, endIndex);
			}
		} catch (IndexOutOfBoundsException indexExce){
			ErrorConstants.fileError(102,"indexOutOfBoundsExcep", "indexOutOfException", -1);
		}
		return null;
	}

	/**
	* subText(2-arg) call.
	*/

	public  String subtext(String text ,Long start) {
		return substring(text,start);
	}

	/**
	* subText(3-arg) call.
	*/

	public String subtext ( String text ,Long start,Long end) {
		return substring(text,start,end);
	}

	/**
	* mid(3-arg) call.
	*/
	public String mid ( String text ,Long start ,Long end ) {
		return substring(text,start,end);
	}
	
	/**
	* mid(2-arg) call.
	*/
	public String mid ( String text ,Long start ) {
		return substring(text,start);
	}

	/**
	* left(2-arg) call.
	*/
	public String left ( String text ,Long count ) {
		// left("abcdef", 2) gives "ab". A count longer than the text is filed as out of bounds by
		// substring.
		return substring(text,new Long(0),count);
	}

	/**
	* right(2-arg) call.
	*/
	public String right (String text ,Long count) {
		// The start is the length minus the count, so right("abcdef", 2) reads from 4 to 6 and
		// gives "ef". A count beyond the length makes the start negative, which substring reports
		// as out of bounds.
		Long length=length(text).longValue();
		return substring(text,length-count,length );
	}

	public String tolowercase (String text ) {
		return text.toLowerCase() ;
	}

	public String lower (String text ) {
		return text.toLowerCase() ;
	}

	public String touppercase (String text ) {
		return text.toUpperCase() ;
	}

	public String upper (String text ) {
		return text.toUpperCase() ;
	}

	// WordUtils.capitalizeFully lower-cases each word and capitalises its first letter, splitting
	// on whitespace only. "hELLO wORLD" gives "Hello World", and "o'neil" gives "O'neil".
	public String proper (String text ) {
		return  WordUtils.capitalizeFully(text);
	}


	// String.trim removes every leading and trailing character up to U+0020, control characters
	// included.
	public String trim (String text ) {
		return text.trim();
	}


	public String ltrim (String text ) {
		// Removes only leading regex whitespace (\s), unlike trim, which strips any character up
		// to U+0020.
		return text.replaceAll("^\\s+", "") ;
    }

	public String rtrim (String text ) {
		// Removes only trailing \s whitespace.
		return text.replaceAll("\\s+$", "");
    }


	// Each pair of hex digits becomes one byte, and the bytes are read as UTF-8: "4869" gives
	// "Hi". An odd length or a non-hex character throws DecoderException, which is filed as a
	// decoder error and gives null.
	public static String hextotext(String hex) throws DecoderException {
		try {

			byte[] bytes = Hex.decodeHex(hex.toCharArray());
			return new String(bytes, StandardCharsets.UTF_8); 
		} catch (DecoderException e) {
			ErrorConstants.fileError(102,"dataTypError", "decoderException", new String[]{"hextotext", hex}, -1);
			return null;  
		}

	}

	public static String texttohex ( String text) {
		// Encodes the UTF-8 bytes as lower-case hex, two digits per byte: "Hi" gives "4869" and
		// "é" gives "c3a9".
		char[] chars = Hex.encodeHex(text.getBytes(StandardCharsets.UTF_8));
		
		return String.valueOf(chars);

	}

	public Long ceil ( BigDecimal value ) {
		// Rounds through double, so 2.1 gives 3 and -2.1 gives -2. Decimals beyond double
		// precision are rounded during the conversion to double first.
		Double toret = Math.ceil(value.doubleValue()) ; 
		return toret.longValue() ;
	}

	public Long floor ( BigDecimal value ) {
		// 2.1 gives 2 and -2.1 gives -3.
		Double toret = Math.floor(value.doubleValue()) ; 
		return toret.longValue() ;
	}

	public BigDecimal abs (BigDecimal value ) {
		return value.abs() ;
	}

	public Long abs(Long value){
		// Goes through BigDecimal.abs and back through text. Long.MIN_VALUE has no positive long
		// counterpart, so its absolute value fails to parse with NumberFormatException.
		BigDecimal absolute = abs(BigDecimal.valueOf(Long.valueOf(value+""))) ;
		return Long.valueOf(absolute+"") ;
	}	

	public BigDecimal cos (BigDecimal value ) {
		// The argument is in radians and passes through its text form into a double.
		return BigDecimal.valueOf(Math.cos(Double.valueOf(value+""))) ;
	}

	public BigDecimal cos (Long value ) {
		return cos(BigDecimal.valueOf(Long.valueOf(value+""))) ;
	}

	public static BigDecimal exp ( BigDecimal value ) {
		return BigDecimal.valueOf(Math.exp(Double.valueOf(value+"") ));
	}

	public static BigDecimal exp ( Long value ) {
		return BigDecimal.valueOf(Math.exp(Double.valueOf(value+"") ));
	}

	public static BigDecimal log ( BigDecimal value ) {
		// BigDecimal.valueOf(double) cannot hold NaN or infinity. So log(0), log of a negative
		// number, sqrt(-1), acos(2) and other out-of-domain calls throw NumberFormatException
		// instead of returning a value.
		return BigDecimal.valueOf(Math.log(Double.valueOf(value+"") ));
	}
  
	public static BigDecimal log ( Long value ) {
		return (log ( BigDecimal.valueOf(value) ));
	}
	
	public BigDecimal max ( BigDecimal first , BigDecimal second) {
		// BigDecimal.max keeps the first argument when both compare as equal, so max(2.0, 2.00)
		// returns 2.0 with its scale.
		return first.max(second) ;
	}

	public Long max ( Long first , Long second) {
		// Both Longs go through text into BigDecimal, and the larger comes back as a Long, so no
		// precision is lost.
		BigDecimal bigd = max(BigDecimal.valueOf(Long.valueOf(first+"")) ,BigDecimal.valueOf(Long.valueOf(second+"")));
		return new Long(bigd+"");
	}	

	public Object max( BigDecimal first , Long second) {
		// Mixed arguments produce a BigDecimal: max(2.5, 3) returns 3 as a BigDecimal.
		return this.max(first ,BigDecimal.valueOf(Long.valueOf(second+"")) );
	}

	public Object max( Long first , BigDecimal second) {
		return this.max (BigDecimal.valueOf(Long.valueOf(first+"")), second );
	}

	public BigDecimal min ( BigDecimal first , BigDecimal second) {
		return first.min(second) ;
	}

	public Long min ( Long first , Long second) {
		BigDecimal bigd = min(BigDecimal.valueOf(Long.valueOf(first+"")) ,BigDecimal.valueOf(Long.valueOf(second+"")));
		return new Long(bigd+"");
	}	

	public Object min( BigDecimal first , Long second) {
		return this.min(first ,BigDecimal.valueOf(Long.valueOf(second+"")) );
	}

	public Object min( Long first , BigDecimal second) {
		return this.min (BigDecimal.valueOf(Long.valueOf(first+"")), second );
	}

	public static BigDecimal power( BigDecimal baseValue , BigDecimal exponent ) {
		// Computed in double precision: power(2, 0.5) gives about 1.4142135623730951.
		return BigDecimal.valueOf(Math.pow(Double.valueOf(baseValue+""), Double.valueOf(exponent+"")));
	}
	
	public static Long power( Long baseValue , Long exponent ) {
		// Math.pow works in double and longValue truncates toward zero, so power(2, -1) gives 0. A
		// result past the long range, such as power(2, 64), is clamped to Long.MAX_VALUE.
		Double ret = Math.pow(Double.valueOf(baseValue+""), Double.valueOf(exponent+""));
		return ret.longValue();
	}

	public static BigDecimal power( BigDecimal baseValue , Long exponent ) {
		return BigDecimal.valueOf(Math.pow(Double.valueOf(baseValue+""), Double.valueOf(exponent+"")));
	}
	
	public static BigDecimal power( Long baseValue , BigDecimal exponent ) {
		return BigDecimal.valueOf(Math.pow(Double.valueOf(baseValue+""), Double.valueOf(exponent+"")));
	}

	public BigDecimal round ( BigDecimal value , Long places ) {
		// A null places value means 0 decimals. HALF_UP rounds ties away from zero: 2.345 with 2
		// gives 2.35, and -2.5 with 0 gives -3. Negative places round to the left of the point:
		// 1250 with -2 gives 1.3E+3.
		int scale = (places==null) ? 0 :  (places.intValue());
		return value.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	public Long round ( BigDecimal value ) {
		// Math.round adds 0.5 and floors, so ties go toward positive infinity: 2.5 gives 3 but
		// -2.5 gives -2, unlike round(value, 0), which gives -3.
		return Math.round(Double.valueOf(value+"") );
	}

	public Long round ( Long value ) {
		// A Long is already whole, so the result equals the input.
		return round(BigDecimal.valueOf(value));
	}

	public BigDecimal round ( Long value , Long places ) {
		// Only negative places change a whole number: 1250 with -2 gives 1300.
		return places != null && places < 0 ? round(BigDecimal.valueOf(value), places) : BigDecimal.valueOf(value) ;
	}

	public static BigDecimal sin ( BigDecimal value) {
		return BigDecimal.valueOf(Math.sin(Double.valueOf(value+"") ));
	}

	public static BigDecimal sin ( Long value ) {
		return BigDecimal.valueOf(Math.sin(Double.valueOf(value+"") ));
	}

	public static BigDecimal acos ( BigDecimal value) {
		return BigDecimal.valueOf(Math.acos(Double.valueOf(value+"") ));
	}

	public static BigDecimal acos ( Long value ) {
		return BigDecimal.valueOf(Math.acos(Double.valueOf(value+"") ));
	}

	public static BigDecimal asin ( BigDecimal value) {
		return BigDecimal.valueOf(Math.asin(Double.valueOf(value+"") ));
	}

	public static BigDecimal asin ( Long value ) {
		return BigDecimal.valueOf(Math.asin(Double.valueOf(value+"") ));
	}

	public static BigDecimal atan ( BigDecimal value) {
		return BigDecimal.valueOf(Math.atan(Double.valueOf(value+"") ));
	}

	public static BigDecimal atan ( Long value ) {
		return BigDecimal.valueOf(Math.atan(Double.valueOf(value+"") ));
	}

	public static BigDecimal atanh ( BigDecimal value ) {
		// Computes atanh(x) = 0.5 × ln((1 + x) / (1 − x)), defined for -1 < x < 1. At ±1 or
		// beyond, the double result is infinite or NaN, and BigDecimal.valueOf throws
		// NumberFormatException.
		return BigDecimal.valueOf(0.5*Math.log((1.0+(value.doubleValue()))/(1.0-(value.doubleValue())))) ;
 
	}

	public static BigDecimal atanh ( Long value ) {
		// For a Long, only 0 lies inside the domain, and it gives 0.
		return BigDecimal.valueOf(0.5*Math.log((1.0+(value.doubleValue()))/(1.0-(value.doubleValue())))) ;
	}

	public static BigDecimal acosh ( BigDecimal value ) {
		// Computes acosh(x) = ln(x + √(x² − 1)), defined for x ≥ 1, where acosh(1) is 0. Smaller
		// values give NaN.
		return BigDecimal.valueOf(Math.log((value.doubleValue()) + Math.sqrt((value.doubleValue())*(value.doubleValue()) - 1.0))) ;
		
	}

	public static BigDecimal acosh ( Long value ) {
		return BigDecimal.valueOf(Math.log((value.doubleValue()) + Math.sqrt((value.doubleValue())*(value.doubleValue()) - 1.0))) ;
	}

	public static BigDecimal asinh ( BigDecimal value ) {
		// Computes asinh(x) = ln(x + √(x² + 1)), defined for every x; asinh(0) is 0.
		return BigDecimal.valueOf(Math.log((value.doubleValue()) + Math.sqrt((value.doubleValue())*(value.doubleValue()) + 1.0))) ;
		
	}

	public static BigDecimal asinh ( Long value ) {
		return BigDecimal.valueOf(Math.log((value.doubleValue()) + Math.sqrt((value.doubleValue())*(value.doubleValue()) + 1.0))) ;
	}

	public static BigDecimal tanh ( BigDecimal value ) {
		return BigDecimal.valueOf(Math.tanh(value.doubleValue()));
		
	}

	public static BigDecimal tanh ( Long value ) {
		return BigDecimal.valueOf(Math.tanh(value.doubleValue()));
	}

	public static BigDecimal cosh ( BigDecimal value ) {
		return BigDecimal.valueOf(Math.cosh(value.doubleValue()));
		
	}

	public static BigDecimal cosh ( Long value ) {
		return BigDecimal.valueOf(Math.cosh(value.doubleValue()));
	}

	public static BigDecimal sinh ( BigDecimal value ) {
		return BigDecimal.valueOf(Math.sinh(value.doubleValue()));
		
	}

	public static BigDecimal sinh ( Long value ) {
		return BigDecimal.valueOf(Math.sinh(value.doubleValue()));
	}

	public static BigDecimal atan2 ( Long y , Long x ) {
		// Returns the angle of the point (x, y) in radians, from -π to π. atan2(1, 1) is about
		// 0.785 and atan2(0, -1) is π.
		return BigDecimal.valueOf(Math.atan2(y.doubleValue(),x.doubleValue()));
	}

	public static BigDecimal atan2 ( BigDecimal y , BigDecimal x ) {
		return BigDecimal.valueOf(Math.atan2(y.doubleValue(),x.doubleValue()));
	}

	public static BigDecimal atan2 ( BigDecimal y , Long x ) {
		return BigDecimal.valueOf(Math.atan2(y.doubleValue(),x.doubleValue()));
	}

	public static BigDecimal atan2 ( Long y , BigDecimal x ) {
		return BigDecimal.valueOf(Math.atan2(y.doubleValue(),x.doubleValue()));
	}

	public static BigDecimal sqrt ( BigDecimal value) {
		return BigDecimal.valueOf(Math.sqrt(Double.valueOf(value+"") ));
	}

	public static BigDecimal sqrt ( Long value ) {
		return BigDecimal.valueOf(Math.sqrt(Double.valueOf(value+"") ));
	}

	public static BigDecimal tan ( BigDecimal value) {
		return BigDecimal.valueOf(Math.tan(Double.valueOf(value+"") ));
	}

	public static BigDecimal tan ( Long value ) {
		return BigDecimal.valueOf(Math.tan(Double.valueOf(value+"") ));
	}

	public BigDecimal todecimal( String text) {
		try {
		 	BigDecimal result = new BigDecimal(text);
		 	// Whole-number text gets two decimal places, so "5" becomes 5.00. Text with a fraction
		 	// keeps its own scale ("5.1" stays 5.1). Exponent text keeps its negative scale ("1e3"
		 	// stays 1E+3).
		 	result =  (result.scale() == 0) ? result.setScale(2) : result;
		   	return result ;
		} catch(NumberFormatException e) {
			// Only NumberFormatException is caught. Null text throws NullPointerException from the
			// BigDecimal constructor instead.
			ErrorConstants.fileError(120,"unparsableString", "stringToDeciErr", -1);
		} 
		return null ;
	}
	public BigDecimal todecimal(Long value) {
		// 7 becomes 7.00.
		return new BigDecimal(value.longValue()).setScale(2);
	}

	public BigDecimal todecimal(BigDecimal value) {
		return value;
	}

	// Dates, date-times, booleans, lists and maps have no decimal form. Each of these overloads
	// only files a conversion error naming the source type.
	public void todecimal(java.util.Date date) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[] { "DATE", "Decimal" }, -1);

	}

	public void todecimal(Timestamp time) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[] { "DATE-TIME", "Decimal" }, -1);
	}

	public void todecimal(java.lang.Boolean bool) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "TRUE/FALSE", "Decimal" }, -1);
	}

	public void todecimal(List list) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "LIST", "Decimal" }, -1);
	}

	public void todecimal(Map map) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "KEY-VALUE", "Decimal" }, -1);
	}

	
	
	public Long tolong(BigDecimal value) {
		// Drops the fraction toward zero: 9.99 gives 9 and -9.99 gives -9. Values past the long
		// range keep only their low 64 bits.
		return value.longValue();
	}


	// Picks the parse by the shape of the text. Hex text such as "0x1F" is read in base 16 and
	// gives 31. Text with a dot goes through BigDecimal and is truncated, so "12.9" gives 12.
	// Anything else is parsed as a decimal long. Spaces, a second dot, null, or hex above
	// Long.MAX_VALUE throw NumberFormatException, which is filed as a TEXT-to-Long conversion
	// error with a null result.
	public Long tolong(String text) {

		try {
			Long convertVal = null;
			if (text != null && long_pattern.matcher(text).matches()) {
				convertVal = Long.parseLong(text.substring(2), 16);
			} else
			if (text != null && text.contains(".")) {
				convertVal = new BigDecimal(text).longValue();
			} else {
				convertVal = new Long(text);
			}
			return convertVal;
		}catch (NumberFormatException nfe) {
			ErrorConstants.fileError(102, "dataTypError", "convertionError",
					new String[] { "TEXT", "Long" }, -1);
			return null;
		}
	}

	public Long tolong(Long value) {
		return value.longValue();
	}

	public void tolong(java.lang.Boolean bool) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "TRUE/FALSE", "Long" }, -1);
	}


	// Returns the epoch milliseconds of local midnight on that date, in the JVM default time zone.
	public Long tolong(java.util.Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public Long tolong(Timestamp time) {
		// Returns the exact instant in milliseconds, with no truncation.
		return time.getTime();
	}

	public BigDecimal degrees(Long value) {
		// Converts radians to degrees; the Long is widened to double first.
		return BigDecimal.valueOf(Math.toDegrees(value.longValue()));
	}

	public BigDecimal degrees(BigDecimal value) {
		return BigDecimal.valueOf(Math.toDegrees(value.doubleValue()));
	}

	public BigDecimal radians(Long value) {
		// radians(180) is about 3.141592653589793.
		return BigDecimal.valueOf(Math.toRadians(value.longValue()));
	}

	public BigDecimal radians(BigDecimal value) {
		return BigDecimal.valueOf(Math.toRadians(value.doubleValue()));
	}

	public BigDecimal signum(Long value) {
		// -5 gives -1.0, 0 gives 0.0 and 7 gives 1.0.
		return BigDecimal.valueOf(Math.signum(value.doubleValue()));
	}

	public BigDecimal signum(BigDecimal value) {
		return BigDecimal.valueOf(Math.signum(value.doubleValue()));
	}

	public BigDecimal truncate(BigDecimal value, Long places) {
		// RoundingMode.DOWN cuts toward zero: -2.789 with 2 gives -2.78, and 1299 with -2 gives
		// 1.2E+3.
		return value.setScale(places.intValue(), RoundingMode.DOWN);
	}

	// Random value between the two bounds, in whichever order they are given
	public Long randomnumber(Long firstBound, Long secondBound) {
		// Math.random is below 1 and the result is truncated, so it runs from the lower bound up
		// to just under the upper one. Bounds 1 and 5 give a value from 1 to 4, and equal bounds
		// give that bound.
		if (firstBound > secondBound) {
			return (long) (secondBound.longValue() + Math.random() * (firstBound - secondBound));
		}
		return (long) (firstBound.longValue() + Math.random() * (secondBound - firstBound));
	}

	// Decimal bounds go through the double overload, so the result is a fraction between the
	// bounds rather than a whole number.
	public BigDecimal randomnumber(BigDecimal firstBound, BigDecimal secondBound) {
		return BigDecimal.valueOf(randomnumber(Double.valueOf(firstBound.doubleValue()), Double.valueOf(secondBound.doubleValue())));
	}

	public BigDecimal randomnumber(BigDecimal firstBound, Long secondBound) {
		return BigDecimal.valueOf(randomnumber(Double.valueOf(firstBound.doubleValue()), Double.valueOf(secondBound.doubleValue())));
	}

	public BigDecimal randomnumber(Long firstBound, BigDecimal secondBound) {
		return BigDecimal.valueOf(randomnumber(Double.valueOf(firstBound.doubleValue()), Double.valueOf(secondBound.doubleValue())));
	}

	public double randomnumber(Double firstBound, Double secondBound) {
		if (firstBound > secondBound) {
			return secondBound + Math.random() * (firstBound - secondBound);
		}
		return firstBound + Math.random() * (secondBound - firstBound);
	}

	public BigDecimal frac(BigDecimal value) {
		// Subtracts the integer part, taken toward zero: 3.75 gives 0.75 and -3.75 gives -0.75.
		return value.subtract(new BigDecimal(value.toBigInteger()));
	}

	public Long unixepoch(String time) throws ParseException {
		// Uses fromTimeZone as the zone in which the wall-clock time is read.
		return unixepoch(time, getFromTimeZone());
	}

	// Reinterprets the local wall-clock time of the value in the given time zone
	public Long unixepoch(String time, String timeZone) throws ParseException {
		if (time != null) {
			TimeZone timezone = TimeZone.getTimeZone(timeZone);
			Timestamp timestamp = totime(time);
			// Prints the parsed Timestamp to millisecond precision in the JVM default zone, then
			// parses the same text back in the target zone. The instant returned is the moment
			// when the target zone's clock shows that wall time, so 10:00 read with "UTC" yields
			// the epoch value of 10:00 UTC. TimeZone.getTimeZone falls back to GMT for an unknown
			// zone ID.
			SimpleDateFormat localFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss SSS");
			String dtString = localFormat.format(timestamp);
			SimpleDateFormat zoneFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss SSS");
			zoneFormat.setTimeZone(timezone);
			java.util.Date parsedTime = zoneFormat.parse(dtString);
			return parsedTime.getTime();
		}
		return null;
	}

	public void tolong(List list) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "LIST", "Long" }, -1);
	}

	public void tolong(Map map) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "KEY-VALUE", "Long" }, -1);
	}

	// The tonumber overloads forward to tolong and share its conversions and errors.
	public Long tonumber(BigDecimal value) {
		return tolong(value);
	}

	public Long tonumber(String text) {
		return tolong(text);
	}

	public Long tonumber(Long value) {
		return tolong(value);
	}

	public Long tonumber(java.util.Date date) {
		return tolong(date);
	}

	public Long tonumber(Timestamp time) {
		return tolong(time);
	}

	public void tonumber(java.lang.Boolean bool) {
		tolong(bool);
	}

	public void tonumber(List list) {
		tolong(list);
	}

	public void tonumber(Map map) {
		tolong(map);
	}

	public static Object tohex(BigDecimal value) {
		// Truncates the fraction, then prints lower-case hex: 255.9 gives "ff". Negative values
		// print in 64-bit two's complement, so -1 gives "ffffffffffffffff".
		return Long.toHexString(value.longValue());
	}
	

	public Object tohex(Long value) {
		return Long.toHexString(value);
	}

	
	
	// Any % in the pattern switches to the locale's percent format and ignores the rest of the
	// pattern: 0.256 with "0.0%" gives "26%". Other patterns go to DecimalFormat, so 1234.5 with
	// "#,##0.00" gives "1,234.50" in a locale that groups digits with commas.
	private String formatNumber(BigDecimal value, String format) {
		NumberFormat formatter;
		if (format.contains("%")) {
			formatter = NumberFormat.getPercentInstance();
		} else {
			formatter = new DecimalFormat(format);
		}
		return formatter.format(value);
	}

	public java.util.Date addday(Timestamp dt, Long days) {
		// A Timestamp goes in and a Timestamp comes out, with the time of day kept. The Date
		// overload returns a java.sql.Date.
		return new Timestamp(addDay(dt.getTime(), days));
	}

	public java.util.Date addday(java.util.Date date, Long days) {
		return new java.sql.Date(addDay(date.getTime(), days));
	}

	// Sets DAY_OF_MONTH to the current day plus the offset and lets the default lenient Calendar
	// carry any overflow. 30 January plus 5 gives 4 February, and a negative offset goes back
	// across months. The time of day is unchanged.
	private Long addDay(Long timeMilliSec, Long days) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		int currentday = cal.get(Calendar.DAY_OF_MONTH);
		int newdate = currentday + days.intValue();
		cal.set(Calendar.DAY_OF_MONTH, newdate);
		return cal.getTimeInMillis();
	}

	public Timestamp addbusinessday(Timestamp dt, Long days) {
		return new Timestamp(addBusinessDay(dt.getTime(), days));
	}

	// Unlike the two-argument form, these overloads return a java.sql.Date built from the same
	// milliseconds.
	public java.util.Date addbusinessday(Timestamp dt, Long days, List weekends) {
		return new java.sql.Date(addBusinessDay(dt.getTime(), days, weekends));
	}

	public java.util.Date addbusinessday(Timestamp dt, Long days, List weekends, List holidays) {
		return new java.sql.Date(addBusinessDay(dt.getTime(), days, weekends, holidays));
	}

	public java.util.Date addbusinessday(java.util.Date date, Long days) {
		return new java.sql.Date(addBusinessDay(date.getTime(), days));
	}

	public java.util.Date addbusinessday(java.util.Date date, Long days, List weekends) {
		return new java.sql.Date(addBusinessDay(date.getTime(), days, weekends));
	}

	public java.util.Date addbusinessday(java.util.Date date, Long days, List weekends, List holidays) {
		return new java.sql.Date(addBusinessDay(date.getTime(), days, weekends, holidays));

	}

	public Long addBusinessDay(Long timeInMillis, Long noOfDays) {
		// Uses default_weekends and no holidays.
		return addBusinessDay(timeInMillis, noOfDays, default_weekends);
	}

	public Long addBusinessDay(Long timeInMillis, Long noOfDays, List<String> weekendsList) {
		return addBusinessDay(timeInMillis, noOfDays, weekendsList, new ArrayList());
	}

	public Long addBusinessDay(Long timeInMillis, Long noOfDays, List<String> weekendsList, List holidays) {
		List<Integer> weekendListInt = new ArrayList<Integer>();
		List<java.util.Date> holidaysList = new ArrayList<>();
		// businessDayWrapper fills the two empty lists: weekend names become Calendar day ids, and
		// holidays become Date objects.
		businessDayWrapper(weekendsList, holidays, weekendListInt, holidaysList);
		return computeBusinessDay(timeInMillis, noOfDays, weekendListInt, holidaysList, true);
	}

	
	

	public Timestamp subbusinessday(Timestamp dt, Long days) {
		return new Timestamp(subBusinessDay(dt.getTime(), days));
	}

	public java.util.Date subbusinessday(Timestamp dt, Long days, List weekends) {
		return new java.sql.Date(subBusinessDay(dt.getTime(), days, weekends));
	}

	public java.util.Date subbusinessday(Timestamp dt, Long days, List weekends, List holidays) {
		return new java.sql.Date(subBusinessDay(dt.getTime(), days, weekends, holidays));
	}

	public java.util.Date subbusinessday(java.util.Date date, Long days) {
		return new java.sql.Date(subBusinessDay(date.getTime(), days));
	}

	public java.util.Date subbusinessday(java.util.Date date, Long days, List weekends) {
		return new java.sql.Date(subBusinessDay(date.getTime(), days, weekends));
	}

	public java.util.Date subbusinessday(java.util.Date date, Long days, List weekends, List holidays) {
		return new java.sql.Date(subBusinessDay(date.getTime(), days, weekends, holidays));

	}

	public Long subBusinessDay(Long timeInMillis, Long noOfDays) {
		return subBusinessDay(timeInMillis, noOfDays, default_weekends);
	}

	public Long subBusinessDay(Long timeInMillis, Long noOfDays, List<String> weekendsList) {
		if (noOfDays != null && noOfDays > 365){
			ErrorConstants.fileError(128, "dateBuiltInLimit", "dateTimeBuiltinArgSizeLimitation",
					new String[] { "subBusinessDay", "number-of-days" }, -1);
		}
		return subBusinessDay(timeInMillis, noOfDays, weekendsList, new ArrayList());
	}

	public Long subBusinessDay(Long timeInMillis, Long noOfDays, List<String> weekendsList, List holidays) {
		List<Integer> weekendListInt = new ArrayList<Integer>();
		List<java.util.Date> holidaysList = new ArrayList<>();
		businessDayWrapper(weekendsList, holidays, weekendListInt, holidaysList);
		return computeBusinessDay(timeInMillis, noOfDays, weekendListInt, holidaysList, false);
	}

	// Fills weekendListInt with Calendar day-of-week ids and holidaysList with the holiday dates
	public void businessDayWrapper(List<String> weekendsList, List holidays, List<Integer> weekendListInt,
			List<java.util.Date> holidaysList) {
		// Upper-casing lets MyDayOfWeek.valueOf match the constant names, so "sunday" and "Sunday"
		// both give SUNDAY. distinct runs before upper-casing, so such spellings can yield the
		// same id twice, which isWorkingDay's contains test tolerates. An unknown name such as
		// "sun" makes valueOf throw IllegalArgumentException. Reassigning the parameter leaves the
		// caller's list untouched.
		weekendsList = weekendsList.stream().distinct().map(String::toUpperCase).collect(Collectors.toList());
		List<MyDayOfWeek> weekDayList = weekendsList.stream().map(MyDayOfWeek::valueOf).collect(Collectors.toList());

		// The supplier returns the caller's own list, so the ids are appended to weekendListInt
		// rather than to a new collection.
		weekDayList.stream().map(MyDayOfWeek::getId).collect(Collectors.toCollection(() -> weekendListInt));
		Object firstHoliday = null;
		// The first element decides the holiday type. Dates are copied as they are; Strings are
		// de-duplicated and parsed by todate(String) with userFormat. A first element of any other
		// type adds no holidays, and an empty list adds none.
		if (holidays.size() > 0) {
			firstHoliday = holidays.get(0);
			if (firstHoliday instanceof java.util.Date) {
				holidaysList.addAll(holidays);
			} else if (firstHoliday instanceof String) {
				ArrayList<String> datesAsString = new ArrayList<String>();
				datesAsString.addAll(holidays);
				datesAsString.stream().distinct().map(this::todate).collect(Collectors.toCollection(() -> holidaysList));
			}
		}
	}

	public Long computeBusinessDay(Long timeInMillis, Long noOfDays, List<Integer> weekendListInt,
			List<java.util.Date> holidaysList, boolean sign) {
		// The name is used only to label the limit errors.
		String functionName = sign ? "addBusinessDay" : "subBusinessDay";
		// A day count above 365 is filed as a limit error.
		if (noOfDays != null && noOfDays > 365) {
			ErrorConstants.fileError(128, "dateBuiltInLimit", "dateTimeBuiltinArgSizeLimitation",
					new String[] { functionName, "number-of-days" }, -1);
		}
		// If all seven days are weekends, no day is ever a working day and the inner loop below
		// could never stop; this check reports that case first.
		if (weekendListInt.stream().distinct().count() >= 7) {
			ErrorConstants.fileError(128, "dateBuiltInLimit", "dateTimeBuiltinArgSizeLimitation",
					new String[] { functionName, "weekends" }, -1);
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		// Each of the noOfDays steps moves one day, then keeps moving while the day is a weekend
		// or holiday; the start day itself is never tested. Friday plus 1 with the default
		// weekends passes Saturday and Sunday and lands on Monday. Zero or a negative count
		// returns the start unchanged, and a null count fails the unboxing with
		// NullPointerException. The time of day is kept.
		for (int i = 1; i <= noOfDays; i++) {
			do {
				if (sign) {
					cal.add(Calendar.DAY_OF_MONTH, 1);
				} else {
					cal.add(Calendar.DAY_OF_MONTH, -1);
				}
			} while (!isWorkingDay(cal, weekendListInt, holidaysList));
		}
		return cal.getTimeInMillis();
	}

	// Counts the calendar days between the two dates, then subtracts each non-working day from the
	// day after the start through the end date, so the start day is excluded. Monday to the next
	// Monday with the default weekends gives 7 − 2 = 5. An end before the start gives a negative
	// day count; the loop is skipped and that count is returned as it is.
	public Long noOfBusinessDay(Long startDate, Long endDate, List weekend, List holidays) {
		logger.log(Level.SEVERE, "-----No Of Bussiness Day-----");
		// Both instants are reduced to local dates in the JVM default zone, so the time of day
		// does not change the count.
		LocalDate sd =new java.sql.Date(startDate).toLocalDate();
		LocalDate ed =new java.sql.Date(endDate).toLocalDate();
		int numofDays = (int)ChronoUnit.DAYS.between(sd,ed);
		List<Integer> weekendListInt = new ArrayList<Integer>();
		List<java.util.Date> holidaysList = new ArrayList<>();
		businessDayWrapper(weekend, holidays, weekendListInt, holidaysList);	
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startDate);
		long noOfworkdys = numofDays;
		// With no weekends and no holidays, every day counts, so the plain day count is returned
		// without walking the calendar.
		if(weekend.isEmpty() && holidays.isEmpty()) {
			return noOfworkdys;
		}
		for (int i = 1; i <= numofDays; i++) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			if(!isWorkingDay(cal, weekendListInt, holidaysList)) {
				noOfworkdys-=1;
			}
		}
		return noOfworkdys;
	}
	private Long computeNoOfBusinessDay(Long timeInMillis, Long noOfDays, List<Integer> weekendListInt,
			List<java.util.Date> holidaysList) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		long noOfWorkDays = 0;
		for (int i = 1; i <= noOfDays; i++) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			if(isWorkingDay(cal, weekendListInt, holidaysList)) {
				noOfWorkDays+=1;
			}
		}
		return noOfWorkDays;
	}

	public Timestamp nextweekday(Timestamp dt, String dayName) {
		// todate first truncates the Timestamp to local midnight, so the result has no time of
		// day.
		return new Timestamp(iterateweekday(todate(dt), dayName, true));
	}

	public java.util.Date nextweekday(java.util.Date date, String dayName) {
		return new java.sql.Date(iterateweekday(date, dayName, true));
	}

	public Timestamp previousweekday(Timestamp dt, String dayName) {
		return new Timestamp(iterateweekday(todate(dt), dayName, false));
	}

	public java.util.Date previousweekday(java.util.Date date, String dayName) {
		return new java.sql.Date(iterateweekday(date, dayName, false));
	}

	// Always moves at least one day, so asking for the next Monday from a Monday gives the Monday
	// a week later; the backward direction works the same way. The day name is matched without
	// regard to case through toUpperCase, and an unknown name throws IllegalArgumentException from
	// valueOf.
	public long iterateweekday(java.util.Date date, String dayName, boolean forward) {
		int weekday = MyDayOfWeek.valueOf(dayName.toUpperCase()).getId();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date.getTime());
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		do {
			if (forward)
				cal.add(Calendar.DAY_OF_MONTH, 1);// next
			else
				
				cal.add(Calendar.DAY_OF_MONTH, -1);
			dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

		} while (dayOfWeek != weekday);
		return cal.getTimeInMillis();
	}

	// workday is an alias for addbusinessday. The Timestamp overloads go through todate, which
	// drops the time of day.
	public java.util.Date workday(java.util.Date date, Long days) {
		return addbusinessday(date, days);
	}

	public java.util.Date workday(Timestamp dt, Long days) {
		return workday(todate(dt), days);
	}

	public java.util.Date workday(java.util.Date date, Long days, List weekends) {
		return addbusinessday(date, days, weekends);
	}

	public java.util.Date workday(Timestamp dt, Long days, List weekends) {
		return workday(todate(dt), days, weekends);
	}

	public java.util.Date workday(java.util.Date date, Long days, List weekends, List holidays) {
		return addbusinessday(date, days, weekends, holidays);
	}

	public java.util.Date workday(Timestamp dt, Long days, List weekends, List holidays) {
		return workday(todate(dt), days, weekends, holidays);
	}

	public Timestamp addmonth(Timestamp dt, Long months) {
		return new Timestamp(addMonth(dt.getTime(), months));
	}

	public java.util.Date addmonth(java.util.Date date, Long months) {
		return new java.sql.Date(addMonth(date.getTime(), months));
	}

	// Clamps the day to the length of the target month: 31 January plus 1 gives 28 February (29 in
	// a leap year), and 30 November plus 3 gives the last day of February next year. A month
	// number above 11 or below 0 rolls into another year through the lenient Calendar.
	private Long addMonth(Long timeMilliSec, Long months) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		int baseMonth = cal.get(Calendar.MONTH);
		int baseDate = cal.get(Calendar.DAY_OF_MONTH);

		int calculatedMonth = baseMonth + months.intValue();
		// Reset the date so that customized month can accept 30's or 31's
		cal.clear(Calendar.DAY_OF_MONTH);
		// The day is reset to 1 before the month changes. Otherwise a 31st moved into a shorter
		// month would overflow into the month after, and getActualMaximum would read the wrong
		// month.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.MONTH, calculatedMonth);
		int newMonthMaxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Restores the original day, capped at the new month's last day.
		cal.set(Calendar.DAY_OF_MONTH, Math.min(baseDate, newMonthMaxDate));
		return cal.getTimeInMillis();
	}

	public java.util.Date edate(java.util.Date date, Long months) {
		return addmonth(date, months);
	}

	public java.util.Date edate(Timestamp dt, Long months) {
		return edate(todate(dt), months);
	}

	// Moves by the month offset and returns the last day of that month. 15 January 2020 with 0
	// gives 31 January 2020, and with -1 gives 31 December 2019. The time of day from the input is
	// kept.
	public java.util.Date eomonth(java.util.Date date, Long months) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date.getTime());
		/*
		 * Get Base month first
		 */
		int basemonth = cal.get(Calendar.MONTH);
		/*
		 * Usage: EOMONTH(create_date,+1) For the above code take created date
		 * Jan-2020, compute Jan-2020+1=Feb-2020 Jan=0 So,Jan-0 +1 =1 in Calendar field
		 * of month
		 */
		int computemonth = basemonth + months.intValue();

		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));

		// Day 1 is set first so that changing the month cannot overflow from a 31st into the
		// following month.
		cal.set(Calendar.DATE, 1);/* lowest date of month */
		cal.set(Calendar.MONTH, computemonth);/* Add month from Jan-2020 to Feb-2020 */
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));/* Feb-2020 max date=29 */

		return new java.sql.Date(cal.getTimeInMillis());
	}

	public java.util.Date eomonth(Timestamp dt, Long months) {
		return eomonth(todate(dt), months);
	}

	// Sets the day, then the month, to their minimums, giving 1 January of the same year with the
	// time of day kept. A Timestamp argument also resolves to this overload and keeps its time.
	public java.util.Date tostartofyear(java.util.Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date.getTime());
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.MONTH, cal.getActualMinimum(Calendar.MONTH));
		return new java.sql.Date(cal.getTimeInMillis());
	}

	

	// Sets the day to 1 and keeps the month and time. The Timestamp overload below truncates to
	// midnight first.
	public java.util.Date tostartofmonth(java.util.Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date.getTime());
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		return new java.sql.Date(cal.getTimeInMillis());
	}


	public java.util.Date tostartofmonth(Timestamp dt) {
		return tostartofmonth(todate(dt));
	}

	public java.util.Date tostartofweek(java.util.Date date) {
		// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so going back that value minus one
		// always lands on the Sunday of the same week. A Wednesday (4) goes back 3 days.
		return new java.sql.Date(subday(date, Long.valueOf(getdayofweek(date).longValue() - 1L)).getTime());
	}

	public java.util.Date tostartofweek(Timestamp dt) {
		return tostartofweek(todate(dt));
	}

	public java.util.Date addweek(java.util.Date date, Long weeks) {
		return new java.sql.Date(addWeek(date.getTime(), weeks));
	}

	public Timestamp addweek(Timestamp dt, Long weeks) {
		return new Timestamp(addWeek(dt.getTime(), weeks));
	}

	// Adds to the WEEK_OF_MONTH field and relies on the lenient Calendar to accept week numbers
	// outside the current month.
	private Long addWeek(Long timeMilliSec, Long weeks) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		int baseWeek = cal.get(Calendar.WEEK_OF_MONTH);

		int calculatedWeek = baseWeek + weeks.intValue();
		cal.set(Calendar.WEEK_OF_MONTH, calculatedWeek);
		return cal.getTimeInMillis();
	}

	public java.util.Date addyear(java.util.Date date, Long years) {
		return new java.sql.Date(addYear(date.getTime(), years));
	}

	public Timestamp addyear(Timestamp dt, Long years) {
		return new Timestamp(addYear(dt.getTime(), years));
	}

	// Clamps the day for the target year: 29 February 2024 plus 1 gives 28 February 2025.
	private Long addYear(Long timeMilliSec, Long years) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);

		int baseYear = cal.get(Calendar.YEAR);
		int baseDate = cal.get(Calendar.DAY_OF_MONTH);

		int calculatedYear = baseYear + years.intValue();
		// Reset the date so that customized month can accept 30's or 31's
		cal.clear(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));

		cal.set(Calendar.YEAR, calculatedYear);
		int newMonthMaxDate = cal.getActualMaximum(Calendar.DATE);
		cal.set(Calendar.DATE, Math.min(baseDate, newMonthMaxDate));

		return cal.getTimeInMillis();
	}

	public Integer getday(Timestamp dt) {
		return getDay(dt.getTime());
	}

	public Integer getday(java.util.Date date) {
		return getDay(date.getTime());
	}
	// Each field getter below reads a new Calendar in the JVM default time zone.
	private Integer getDay(Long timeMilliSec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	public Integer day(Date date) {
		return getday(date);
	}
	
	public Integer day(Timestamp dt) {
		return getday(dt);
	}
	
	public Integer getmonth(Timestamp dt) {
		return getMonth(dt.getTime());
	}

	public Integer getmonth(Date date) {
		return getMonth(date.getTime());
	}
	
	private Integer getMonth(Long timeMilliSec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		// Calendar months start at 0, so March is read as 2 and returned as 3.
		return cal.get(Calendar.MONTH) + 1;
	}

	public Integer month(Date date) {
		return getmonth(date);
	}

	public Integer month(Timestamp dt) {
		return getmonth(dt);
	}
	


	public Integer getweekofyear(Timestamp dt, String day) {
		// The day name is lower-cased for MyDayOfWeek.getValue, which knows only full names.
		// "Monday" works; "Mon" gives null, which files an invalidFirstDayOfWeek error.
		return getWeekOfYear(dt.getTime(), MyDayOfWeek.getValue(day.toLowerCase()));
	}

	public Integer getweekofyear(Date date, String day) {
		return getWeekOfYear(date.getTime(), MyDayOfWeek.getValue(day.toLowerCase()));
	}

	// Weeks start on Sunday when no first day is given.
	public Integer getweekofyear(Timestamp dt) {
		return getWeekOfYear(dt.getTime(), MyDayOfWeek.SUNDAY);
	}
	
	public Integer getweekofyear(Date date) {
		return getWeekOfYear(date.getTime(), MyDayOfWeek.SUNDAY);
	}
	
	public Integer getWeekOfYear(Long timeMilliSec, MyDayOfWeek firstDayOfWeek) {
		if(null != firstDayOfWeek) {
			Calendar cal = Calendar.getInstance();
			// The first day of the week is set before the time. The minimal number of days in the
			// first week still comes from the default locale, so week 1 of a year can differ
			// between locales.
			cal.setFirstDayOfWeek(firstDayOfWeek.getId());
			cal.setTimeInMillis(timeMilliSec);
			return cal.get(Calendar.WEEK_OF_YEAR);			
		}
		else {
			ErrorConstants.fileError(102, "convertionError", "invalidFirstDayOfWeek", -1);
		}
		return null;
	}

	public Integer getdayofweek(Timestamp dt) {
		return getDayOfWeek(dt.getTime());
	}
	
	public Integer getdayofweek(Date date) {
		return getDayOfWeek(date.getTime());
	}
	
	private Integer getDayOfWeek(Long timeMilliSec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		// Returns 1 for Sunday through 7 for Saturday, whatever the locale's first day of the
		// week.
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	public Integer weekday(Date date) {
		return getdayofweek(date);
	}

	public Integer weekday(Timestamp dt) {
		return weekday(todate(dt));
	}

	
	public Integer getdayofyear(Timestamp dt) {
		return getDayOfYear(dt.getTime());
	}
	
	public Integer getdayofyear(Date date) {
		return getDayOfYear(date.getTime());
	}

	private Integer getDayOfYear(Long timeMilliSec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		// 1 February reads as 32.
		return cal.get(Calendar.DAY_OF_YEAR);
	}

	public Integer getyear(Timestamp date) {
		return getYear(date.getTime());
	}

	public Integer getyear(Date date) {
		return getYear(date.getTime());
	}
	
	private Integer getYear(Long timeMilliSec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		return cal.get(Calendar.YEAR);
	}

	public Integer year(Date date) {
		return getyear(date);
	}

	public Integer year(Timestamp dt) {
		return year(todate(dt));
	}
	

	public Timestamp subday(Timestamp dt, Long days) {
		return new Timestamp(subDay(dt.getTime(), days));
	}
	
	public Date subday(Date date, Long days) {
		return new java.sql.Date(subDay(date.getTime(), days));
	}

	// The mirror of addDay: the lenient Calendar carries the new day across month starts, so 1
	// March minus 1 gives the last day of February.
	public Long subDay(Long timeMilliSec, Long days) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		int currentday = cal.get(Calendar.DAY_OF_MONTH);
		int newdate = currentday - days.intValue();

		cal.set(Calendar.DAY_OF_MONTH, newdate);
		return cal.getTimeInMillis();
	}
	

	public Timestamp submonth(Timestamp dt, Long months) {
		return new Timestamp(subMonth(dt.getTime(), months));
	}
		
	public Date submonth(Date date, Long months) {
		return new java.sql.Date(subMonth(date.getTime(), months));
		}
		
	private Long subMonth(Long timeMilliSec, Long months) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		int baseMonth = cal.get(Calendar.MONTH);
		int baseDate = cal.get(Calendar.DATE);
		// The subtraction can make the month negative, and the lenient Calendar then moves into
		// earlier years. 15 January minus 1 gives 15 December of the year before, and 31 March
		// minus 1 gives the end of February.
		int calculatedMonth = baseMonth - months.intValue();

		cal.clear(Calendar.DATE);
		// Day 1 is set first, as in addMonth, so the month change cannot overflow from the end of
		// a long month.
		cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));

		cal.set(Calendar.MONTH, calculatedMonth);
		
		// keep the day of month, clamped to the length of the target month
		cal.set(Calendar.DATE, Math.min(baseDate,cal.getActualMaximum(Calendar.DATE)));
		return cal.getTimeInMillis();
	}
	
	public Date subweek(Date date, Long weeks) {
		return new java.sql.Date(subWeek(date.getTime(), weeks));
		}

	public Timestamp subweek(Timestamp dt, Long weeks) {
		return new Timestamp(subWeek(dt.getTime(), weeks));
	}
	
	// The mirror of addWeek, subtracting from WEEK_OF_MONTH.
	private Long subWeek(Long timeMilliSec, Long weeks) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		int baseWeek = cal.get(Calendar.WEEK_OF_MONTH);
		int calculatedWeek = baseWeek - weeks.intValue();

		cal.set(Calendar.WEEK_OF_MONTH, calculatedWeek);
		return cal.getTimeInMillis();
	}
	
	public Date subyear(Date date, Long years) {
		return new java.sql.Date(subYear(date.getTime(), years));
		}

	public Timestamp subyear(Timestamp dt, Long years) {
		return new Timestamp(subYear(dt.getTime(), years));
	}
	
	// 29 February 2024 minus 1 gives 28 February 2023.
	private Long subYear(Long timeMilliSec, Long years) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		int baseYear = cal.get(Calendar.YEAR);
		int baseDate = cal.get(Calendar.DATE);
		int calculatedYear = baseYear - years.intValue();
		cal.clear(Calendar.DATE);
		cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));

		cal.set(Calendar.YEAR, calculatedYear);
		cal.set(Calendar.DATE, Math.min(baseDate,cal.getActualMaximum(Calendar.DATE)));
		return cal.getTimeInMillis();
	}
	
	public java.sql.Date todate(Long timeMilliSec) {
		// Keeps the milliseconds as given, with no truncation to midnight.
		return new java.sql.Date(timeMilliSec);
	}
	
	public java.sql.Date todate(Date date) {
		return todate(date.getTime());
	}

	public java.sql.Date todate(Timestamp dt) {
		// Truncates to local midnight in the JVM default zone: 14:30 on 3 March becomes 00:00 on 3
		// March.
		Calendar calendar = Calendar.getInstance();
     	calendar.setTimeInMillis(dt.getTime());
     	
     	calendar.set(Calendar.MILLISECOND,0);
     	calendar.set(Calendar.SECOND,0);
     	calendar.set(Calendar.MINUTE,0);
     	calendar.set(Calendar.HOUR_OF_DAY,0);
     	
     	return todate(calendar.getTimeInMillis());
	}

	public java.sql.Date todate(BigDecimal number) {
		try {
			// longValueExact accepts only whole values inside the long range. 1000.0 works, but
			// 1.5 throws ArithmeticException, which is filed as an unparsable date.
			return todate(number.longValueExact());
		}
		catch(Exception e) {
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		return null;
	}

	public java.sql.Date todate(Long timeMilliSec, String dateFormat) {
		// The format argument is ignored; the number is always read as epoch milliseconds.
		return todate(timeMilliSec);
	}
	
	// Parses with the instance's userFormat and truncates a Timestamp result to midnight. Any
	// parse exception is filed as an unparsable date, and null is returned when no date results.
	public java.sql.Date todate(String text) {
		Object toRet = null;
		try {
			toRet = DataTypes.convertStringToDate(text, getUserFormat());
			if(toRet instanceof Timestamp) {
				toRet = todate((Timestamp)toRet);
			}
		}
		catch (Exception e) 
		{
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		if (toRet != null && DataTypes.isDate(toRet)) {
			return (java.sql.Date) toRet;
		} 
		else if(toRet == null || DataTypes.isDate(toRet)){
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		return null;
	}
	
	public void todate(Boolean bool) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[]{"TRUE/FALSE","DATE"}, -1);
	}

	public void todate(List<?> list) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[]{"LIST","DATE"}, -1);
	}
	
	public void todate(Map<?,?> map) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[]{"KEY-VALUE","DATE"}, -1);
	}
	
	// Parses with the given pattern instead of userFormat and truncates a Timestamp result to
	// midnight. A null or non-date result files an unparsable-date error.
	public java.sql.Date todate(String text, String format) {
		Object toRet = null;
		try {
			toRet = DataTypes.convertStringToDate(text, format,true);
		}
		catch(ParseException e) {
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		if(toRet instanceof Timestamp) {
			toRet = todate((Timestamp)toRet);
		}
		if(toRet == null || !DataTypes.isDate(toRet)) {
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		return (java.sql.Date) toRet;
	}
	
	// The datevalue overloads mirror todate and share its parsing and errors.
	public java.sql.Date datevalue(Long timeMilliSec) {
		return new java.sql.Date(timeMilliSec);
	}

	public java.sql.Date datevalue(Date date) {
		return todate(date.getTime());
	}

	public java.sql.Date datevalue(Timestamp dt) {
		return todate(dt.getTime());
	}
	
	// Follows the same exact-long rule as todate(BigDecimal), but a fractional value files a
	// data-type mismatch error instead.
	public java.sql.Date datevalue(BigDecimal number) {
		try {
			return todate(number.longValueExact());
		}
		catch(Exception e) {
			ErrorConstants.fileError(100, "mismatchDataTypeExp", "unexpected datatype DECIMAL", -1);
		}
		return null;
	}

	public java.sql.Date datevalue(Long timeMilliSec, String dateFormat){
		return todate(timeMilliSec);
	}

	public java.sql.Date datevalue(String text) {
		Object toRet = null;
		try {
			toRet = DataTypes.convertStringToDate(text,getUserFormat());
			if(toRet instanceof Timestamp) {
				toRet = todate((Timestamp)toRet);
			}
		}
		catch (Exception e) 
		{
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		if (toRet != null && DataTypes.isDate(toRet)) {
			return (java.sql.Date) toRet;
		} 
		else if(toRet == null || DataTypes.isDate(toRet)){
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		return null;
	}
	
	public java.sql.Date datevalue(String text, String format) {
		Object toRet = null;
		try {
			toRet = DataTypes.convertStringToDate(text, format,true);
		}
		catch(ParseException e){
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		if(toRet instanceof Timestamp) {
			toRet = todate((Timestamp)toRet);
		}
		if(toRet == null || !DataTypes.isDate(toRet)) {
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		return (java.sql.Date) toRet;
	}

	// Parses with the two-argument convertStringToDate. A null pattern skips parsing and files an
	// unparsable-date error.
	public java.sql.Date Datevalue(String text, String dateFormat) {
		Object toRet = null;
		if(dateFormat != null) {
			try {
				toRet = DataTypes.convertStringToDate(text, dateFormat);
				if(toRet instanceof Timestamp) {
					toRet = todate((Timestamp)toRet);
				}
			}
			catch(Exception e) {
				ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
			}
			if(toRet != null && DataTypes.isDate(toRet)) {
				return (java.sql.Date) toRet;
			}
		}
		if(toRet == null || DataTypes.isDate(toRet)) {
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		return null;
	}
	
	public Timestamp totime(Long timeMilliSec) {
		return new Timestamp(timeMilliSec);
	}
	
	public Timestamp totime(Timestamp dt) {
		logger.log(Level.SEVERE,"TO TIME IMPLEMENTATION - STATS");
		// Timestamp.getTime carries only whole milliseconds, so any sub-millisecond nanos are
		// dropped in the copy.
		return totime(dt.getTime());
	}
	
	public Timestamp totime(Date date) {
		return totime(date.getTime());
	}
	
	public void totime(Boolean bool) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[]{"TRUE/FALSE","DATE-TIME"}, -1);
	}

	public void totime(List<?> list) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[]{"LIST","DATE-TIME"}, -1);
	}
	
	public void totime(Map<?,?> map) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[]{"KEY-VALUE","DATE-TIME"}, -1);
	}

	public Timestamp totime(Long timeMilliSec, String dateFormat) {
		return totime(timeMilliSec);
	}
	
	public Timestamp totime(BigDecimal number) {
		try {
			return totime(number.longValueExact());
		}
		catch(Exception e) {
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		return null;
	}
	
	// Parses with userFormat and the false flag; a java.sql.Date result is widened to a Timestamp
	// at its own milliseconds. Parse failures and non-time results file an unparsable-date error.
	public Timestamp totime(String text) throws ParseException {
		Object toRet = null;
		try {
		toRet = DataTypes.convertStringToDate(text, getUserFormat(),false);
			if(toRet instanceof java.sql.Date) {
				toRet = totime((java.sql.Date)toRet);
			}
		}
		catch (Exception e) 
		{
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		if(toRet == null || !DataTypes.isTime(toRet)) {
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		return (Timestamp) toRet;
	}
	
	public Timestamp totime(String text, String format) throws ParseException {
		// a format with a time part needs a time in the text as well
		if(format.contains(":") && !text.contains(":") ) {
			// For example, "01-02-2024" with "dd-MM-yyyy HH:mm:ss" is parsed as "01-02-2024
			// 00:00:00". Any colon in the pattern triggers this padding.
			text = text +" 00:00:00";
		}
		// Unlike the one-argument form, a ParseException from convertStringToDate is not caught
		// here and reaches the caller.
		Object toRet = DataTypes.convertStringToDate(text, format,true);
		if(toRet instanceof java.sql.Date) {
			toRet = totime((java.sql.Date)toRet);
		}
		if(toRet == null || !DataTypes.isTime(toRet)) {
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		return (Timestamp)toRet;
	}
	
	public Timestamp totime(Date date, String dateFormat) throws ParseException {
		return totime(date.getTime());
	}
	
	public Timestamp totime(String text, String format, String timeZone) throws ParseException {
		Timestamp ts = totime(text,format);
		// The zones are passed in the opposite order to tostring with a zone: the given zone
		// first, fromTimeZone second.
		ts = DataTypes.convertTimeZone(ts, timeZone, fromTimeZone);
		return ts;
	}
	
	// The todatetime overloads forward to the matching totime overload.
	public Timestamp todatetime(Long timeMilliSec) {
		return totime(timeMilliSec);
	}
	
	public Timestamp todatetime(Timestamp dt) {
		return totime(dt);
	}
	
	public Timestamp todatetime(Date date) {
		return totime(date);
	}
	
	public void todatetime(Boolean bool) {
		totime(bool);
	}

	public void todatetime(List<?> list) {
		totime(list);
	}
	
	public void todatetime(Map<?,?> map) {
		totime(map);
	}

	public Timestamp todatetime(Long timeMilliSec, String dateFormat) {
		return totime(timeMilliSec, dateFormat);
	}
	
	public Timestamp todatetime(BigDecimal number) {
		return totime(number);
	}
	
	public Timestamp todatetime(String text) throws ParseException {
		return totime(text);
	}
	
	public Timestamp todatetime(String text, String format) throws ParseException {
		return totime(text,format);
	}

	public Timestamp todatetime(Date date, String dateFormat) throws ParseException {
		return totime(date, dateFormat);
	}
	
	public Timestamp todatetime(String text, String format, String timeZone) throws ParseException {
		return totime(text,format,timeZone);
	}

	public Timestamp todatetime(Timestamp dt, String dateFormat) throws ParseException {
		return totime(dt, dateFormat);
	}
	

	// The format is ignored for values that are already dates.
	public java.sql.Date todate(Date date, String dateFormat) throws ParseException{
		return todate(date);
	}


	public Timestamp totime(Timestamp dt, String dateFormat) throws ParseException {
		return totime(dt.getTime());
	}


	public java.sql.Date todate(Timestamp dt, String dateFormat) throws ParseException {
		return todate(dt);
	}
	
	public Timestamp addhour(Timestamp dt, Long hours) {
		return addHour(dt.getTime(), hours);
	}

	public Date addhour(Date date, Long hours) {
		// Returns a Timestamp even for a Date argument.
		return addHour(date.getTime(), hours);
	}

	// Works on the 12-hour HOUR field. The lenient Calendar carries values past 11 through AM/PM
	// and into following days, so 11:00 plus 3 gives 14:00 and 23:00 plus 2 gives 01:00 the next
	// day.
	private Timestamp addHour(long timeInMillis, Long hours) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		int baseHour = cal.get(Calendar.HOUR);
		int calculatedHour = baseHour + hours.intValue();
		cal.set(Calendar.HOUR, calculatedHour);
		return (new Timestamp(cal.getTimeInMillis()));
	}

	public Timestamp addminutes(Date date, Long minutes) {
		return addMinutes(date.getTime(), minutes);
	}

	public Timestamp addminutes(Timestamp dt, Long minutes) {
		return addMinutes(dt.getTime(), minutes);
	}

	private Timestamp addMinutes(long timeInMillis, Long minutes) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		// 10:50 plus 25 minutes sets MINUTE to 75, which rolls over to 11:15.
		int baseminutes = cal.get(Calendar.MINUTE);
		int computeminutes = baseminutes + minutes.intValue();
		cal.set(Calendar.MINUTE, computeminutes);
		return (new Timestamp(cal.getTimeInMillis()));
	}

	public Timestamp addseconds(Date date, Long seconds) {
		return addSeconds(date.getTime(), seconds);
	}

	public Timestamp addseconds(Timestamp dt, Long seconds) {
		return addSeconds(dt.getTime(), seconds);
	}

	private Timestamp addSeconds(long timeInMillis, Long seconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		// Uses the same roll-over on SECOND; milliseconds are kept.
		int baseseconds = cal.get(Calendar.SECOND);
		int computeseconds = baseseconds + seconds.intValue();
		cal.set(Calendar.SECOND, computeseconds);
		return (new Timestamp(cal.getTimeInMillis()));
	}

	public Integer gethour(Timestamp dt) {
		return getHour(dt.getTime());
	}

	public Integer gethour(Date date) {
		return getHour(date.getTime());
	}

	private Integer getHour(Long timeMilliSec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		// Reads HOUR_OF_DAY, 0 to 23, unlike the 12-hour field that addHour writes.
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public Integer hour(Date date) {
		return gethour(date);
	}

	public Integer hour(Timestamp date) {
		return gethour(date);
	}

	public Integer getminutes(Timestamp dt) {
		return getMinutes(dt.getTime());
	}

	public Integer getminutes(Date date) {
		return getMinutes(date.getTime());
	}

	private Integer getMinutes(Long timeMilliSec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		return cal.get(Calendar.MINUTE);
	}

	public Integer minute(Date date) {
		return getminutes(date);
	}

	public Integer minute(Timestamp date) {
		return getminutes(date);
	}

	public Integer getseconds(Timestamp dt) {
		return getSeconds(dt.getTime());
	}

	public Integer getseconds(Date date) {
		return getSeconds(date.getTime());
	}

	private Integer getSeconds(Long timeMilliSec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		return cal.get(Calendar.SECOND);
	}

	public Integer second(Timestamp dt) {
		return getseconds(dt);
	}

	public Integer second(Date date) {
		return getseconds(date);
	}

	public Timestamp subhour(Date date, Long hours) {
		return subHour(date.getTime(), hours);
	}

	public Timestamp subhour(Timestamp dt, Long hours) {
		return subHour(dt.getTime(), hours);
	}

	// The mirror of addHour on the 12-hour field: 01:00 minus 2 rolls back to 23:00 on the
	// previous day.
	private Timestamp subHour(Long timeInMillis, Long hours) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		int baseHour = cal.get(Calendar.HOUR);
		int calculatedHour = baseHour - hours.intValue();
		cal.set(Calendar.HOUR, calculatedHour);
		return (new Timestamp(cal.getTimeInMillis()));
	}
	
	public Timestamp subminutes(Timestamp dt, Long minutes) {
		return subMinutes(dt.getTime(), minutes);
	}

	public Timestamp subminutes(Date date, Long minutes) {
		return subMinutes(date.getTime(), minutes);
	}

	private Timestamp subMinutes(Long timeInMilliSec, Long minutes) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMilliSec);
		int baseminutes = cal.get(Calendar.MINUTE);
		int computeminutes = baseminutes - minutes.intValue();
		cal.set(Calendar.MINUTE, computeminutes);
		return (new Timestamp(cal.getTimeInMillis()));
	}

	public Timestamp subseconds(Timestamp dt, Long seconds) {
		return subSeconds(dt.getTime(), seconds);
	}

	public Timestamp subseconds(Date date, Long seconds) {
		return subSeconds(date.getTime(), seconds);
	}
	public Timestamp subSeconds(Long timeInMilliSec, Long seconds)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMilliSec);

		int baseseconds = cal.get(Calendar.SECOND);
		int computeseconds = baseseconds - seconds.intValue();
		cal.set(Calendar.SECOND, computeseconds);
		return new Timestamp(cal.getTimeInMillis());

	}

	public Integer hoursbetween(Timestamp startDate,Timestamp endDate)
	{
		// Counts whole hours, truncated toward zero: 90 minutes gives 1 and -90 minutes gives -1.
		// The result is narrowed to int.
		long HoursBetween = (endDate.getTime()-startDate.getTime())/3600000;
		return (int) HoursBetween;
	}


	public Integer hoursbetween(Date startDate,Date endDate)
	{
		// Dates are widened to Timestamps at their stored milliseconds.
		return hoursbetween(totime(startDate), totime(endDate));
	}

	public Integer hoursbetween(Date startDate,Timestamp endDate)
	{
		return hoursbetween(totime(startDate), endDate);
	}

	public Integer hoursbetween(Timestamp startDate,Date endDate)
	{
		return hoursbetween(startDate, totime(endDate));
	}

	public Integer days360(Date startDate,Date endDate)
	{
		long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;
		// Divides the millisecond difference by a 24-hour day and rounds. So 36 hours counts as 2
		// days, and a 23-hour day across a daylight-saving change still counts as 1. A negative
		// result means endDate is before startDate.
		long msDiff = endDate.getTime() - startDate.getTime();
		long retVal = Math.round(msDiff / (double) MILLIS_PER_DAY);
		return (int)retVal;

	}

	public Integer days360(Timestamp startDate,Timestamp endDate)
	{
		// Timestamps are truncated to local midnight first, so the time of day does not affect the
		// count.
		return days360(todate(startDate),todate(endDate));
	}

	public Integer days360(Date startDate,Timestamp endDate)
	{
		return days360(startDate,todate(endDate));
	}

	public Integer days360(Timestamp startDate,Date endDate)
	{
		return days360(todate(startDate),endDate);
	}

	public Integer monthsbetween(Date startDate,Date endDate)
	{
		// Integer division of the day count by 30: 59 days give 1, 60 give 2, and negative counts
		// truncate toward zero.
		return days360(startDate,endDate).intValue() / 30;
	}

	public Integer monthsbetween(Timestamp startDate,Timestamp endDate)
	{
		return monthsbetween(todate(startDate),todate(endDate));
	}

	public Integer monthsbetween(Date startDate,Timestamp endDate)
	{
		return monthsbetween(startDate,todate(endDate));
	}
	public Integer monthsbetween(Timestamp startDate,Date endDate)
	{
		return monthsbetween(todate(startDate),endDate);
	}

	public Integer monthsdiff(Date startDate,Date endDate)
	{
		// Takes the calendar-month difference, start minus end, and adjusts it when the day of
		// month has not been reached. 31 January to 1 March gives -2, then +1 because 1 is below
		// 31, so 1. 15 January to 20 March gives 2. The sign is dropped at the end, and both
		// examples give the same result with the arguments swapped.
		int monthsdiff = getmonth(startDate).intValue() - getmonth(endDate).intValue();
		int yeardiff = getyear(startDate).intValue() - getyear(endDate).intValue();

		int monthsBetween = yeardiff * 12 + monthsdiff;

		if(monthsBetween > 0) {
			if(getday(startDate).intValue() < getday(endDate).intValue()) {
				monthsBetween--;
			}
		}
		else if(monthsBetween < 0) {
			if(getday(endDate).intValue() < getday(startDate).intValue()) {
				monthsBetween++;
			}
		}

		return Math.abs(monthsBetween);

	}

	public Integer monthsdiff(Timestamp startDate,Timestamp endDate)
	{
		return monthsdiff(todate(startDate),todate(endDate));
	}

	public Integer monthsdiff(Date startDate,Timestamp endDate)
	{
		return monthsdiff(startDate,todate(endDate));
	}

	public Integer monthsdiff(Timestamp startDate,Date endDate)
	{
		return monthsdiff(todate(startDate),endDate);
	}

	public Integer yearsbetween(Date startDate,Date endDate)
	{
		// Integer division of the day count by 365: 729 days give 1, 730 give 2.
		return days360(startDate,endDate).intValue() / 365;
	}

	public Integer yearsbetween(Timestamp startDate,Timestamp endDate)
	{
		return yearsbetween(todate(startDate),todate(endDate));
	}

	public Integer yearsbetween(Date startDate,Timestamp endDate)
	{
		return yearsbetween(startDate,todate(endDate));
	}

	public Integer yearsbetween(Timestamp startDate,Date endDate)
	{
		return yearsbetween(todate(startDate),endDate);
	}

	public Integer yearsdiff(Date startDate,Date endDate)
	{
		// Whole years from the calendar-month difference: 23 months give 1.
		return monthsdiff(startDate,endDate).intValue() / 12;
	}

	public Integer yearsdiff(Timestamp startDate,Timestamp endDate)
	{
		return yearsdiff(todate(startDate), todate(endDate));
	}

	public Integer yearsdiff(Date startDate, Timestamp endDate)
	{
		return yearsdiff(startDate,todate(endDate));
	}

	public Integer yearsdiff(Timestamp startDate,Date endDate)
	{
		return yearsdiff(todate(startDate),endDate);
	}

	public Integer daysbetween(Date startDate, Date endDate)
	{
		// The daysbetween overloads are aliases for days360.
		return days360(startDate,endDate);
	}

	public Integer daysbetween(Timestamp startDate, Timestamp endDate)
	{
		return days360(startDate,endDate);
	}

	public Integer daysbetween(Date startDate, Timestamp endDate)
	{
		return days360(startDate, endDate);
	}

	public Integer daysbetween(Timestamp startDate,Date endDate)
	{
		return days360(startDate, endDate);
	}

	// Defaults to default_weekends and no holidays, like the other work-day overloads.
	public List workdayslist(Timestamp startDate , Timestamp endDate)
	{
		return workdayslist(startDate, endDate, default_weekends);
	}

	public List workdayslist(Timestamp startDate , Timestamp endDate, List weekends)
	{
		return workdayslist(startDate,endDate,weekends, new ArrayList());
	}

	public List workdayslist(Timestamp startDate , Timestamp endDate, List weekends, List holidays)
	{
		return daysBetweenList(startDate.getTime(), endDate.getTime(), weekends, holidays);
	}

	public List workdayslist(Date startDate , Date endDate)
	{
		return workdayslist(startDate, endDate, default_weekends) ;
	}

	public List workdayslist(Date startDate , Date endDate, List weekends)
	{
		return workdayslist(startDate,endDate,weekends, new ArrayList());
	}

	public List workdayslist(Date startDate , Date endDate, List weekends, List holidays)
	{
		return daysBetweenList(startDate.getTime(), endDate.getTime(), weekends, holidays);
	}

	public List workdayslist(Date startDate , Timestamp endDate)
	{
		return workdayslist(startDate, endDate, default_weekends);
	}

	public List workdayslist(Date startDate , Timestamp endDate, List weekends)
	{
		return workdayslist(startDate,endDate,weekends, new ArrayList());
	}

	public List workdayslist(Date startDate , Timestamp endDate, List weekends, List holidays)
	{
		return daysBetweenList(startDate.getTime(), endDate.getTime(), weekends, holidays);
	}

	public List workdayslist(Timestamp startDate , Date endDate)
	{
		return workdayslist(startDate, endDate, default_weekends);
	}

	public List workdayslist(Timestamp startDate , Date endDate, List weekends)
	{
		return workdayslist(startDate,endDate,weekends, new ArrayList());
	}

	public List workdayslist(Timestamp startDate , Date endDate, List weekends, List holidays)
	{
		return daysBetweenList(startDate.getTime(), endDate.getTime(), weekends, holidays);
	}

	// Lists every date from the start through the end date inclusive, then drops weekends and
	// holidays unless both lists are empty; Monday to Friday gives five dates before filtering.
	// Each entry is a java.util.Date at the start's time of day, advanced one day at a time.
	public List daysBetweenList(long startDate, long endDate, List weekends, List holidays)
	{
		LocalDate sd = new java.sql.Date(startDate).toLocalDate();
		LocalDate ed = new java.sql.Date(endDate).toLocalDate();

		int numofDays = (int) ChronoUnit.DAYS.between(sd, ed);
		List<Integer> weekendListInt = new ArrayList<Integer>();
		List<Date> holidaysList = new ArrayList<Date>();
		businessDayWrapper(weekends, holidays, weekendListInt, holidaysList);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startDate);
		ArrayList datesList = new ArrayList();
		for (int i = 0; i <= numofDays ; i++) {
			datesList.add(cal.getTime());
			if(!(weekends.isEmpty() && holidays.isEmpty())) {
				if(!isWorkingDay(cal, weekendListInt, holidaysList)) {
					// Removes the entry just added. Date equality compares milliseconds, so the
					// entry matches the current calendar time.
					datesList.remove(cal.getTime());
				}
			}
			cal.add(Calendar.DATE, 1);
		}
		return datesList;
	}

	// Returns LocalDates from the start date up to but excluding the end date, so Monday to Friday
	// gives Monday to Thursday. An end before the start makes limit throw
	// IllegalArgumentException.
	public List daysBetweenList(Timestamp startDate , Timestamp endDate)
	{
		LocalDate sd = new java.sql.Date(startDate.getTime()).toLocalDate();
		LocalDate ed = new java.sql.Date(endDate.getTime()).toLocalDate();

		int numofDays = (int) ChronoUnit.DAYS.between(sd, ed);

		List<LocalDate> daysRange = Stream.iterate(sd, date -> date.plusDays(1))
				.limit(numofDays)
				.collect(Collectors.toList());
		return daysRange;
	}

	// Counts through noOfBusinessDay, which excludes the start day. Monday to Friday of one week
	// gives 4, while workdayslist for the same range lists 5 dates.
	public Long workdaysbetween(Timestamp startDate , Timestamp endDate)
	{
		return workdaysbetween(startDate,endDate, default_weekends);
	}

	public Long workdaysbetween(Timestamp startDate , Timestamp endDate, List weekends)
	{
		return workdaysbetween(startDate,endDate,weekends, new ArrayList());
	}

	public Long workdaysbetween(Timestamp startDate , Timestamp endDate, List weekends, List holidays)
	{
		return workdaysBetweenDays(startDate.getTime(),endDate.getTime(),weekends, holidays);
	}

	public Long workdaysbetween(Date startDate , Date endDate)
	{
		return workdaysbetween(startDate,endDate, default_weekends) ;
	}

	public Long workdaysbetween(Date startDate , Date endDate, List weekends)
	{
		return workdaysbetween(startDate,endDate, weekends, new ArrayList());
	}

	public Long workdaysbetween(Date startDate , Date endDate, List weekends, List holidays)
	{
		return workdaysBetweenDays(startDate.getTime(),endDate.getTime(),weekends, holidays);
	}

	public Long workdaysbetween(Date startDate , Timestamp endDate)
	{
		return workdaysbetween(startDate,endDate, default_weekends);
	}

	public Long workdaysbetween(Date startDate , Timestamp endDate, List weekends)
	{
		return workdaysbetween(startDate,endDate,weekends, new ArrayList());
	}

	public Long workdaysbetween(Date startDate , Timestamp endDate, List weekends, List holidays)
	{
		return workdaysBetweenDays(startDate.getTime(),endDate.getTime(),weekends, holidays);
	}

	public Long workdaysbetween(Timestamp startDate , Date endDate)
	{
		return workdaysbetween(startDate,endDate, default_weekends);
	}

	public Long workdaysbetween(Timestamp startDate , Date endDate, List weekends)
	{
		return workdaysbetween(startDate,endDate,weekends, new ArrayList());
	}

	public Long workdaysbetween(Timestamp startDate , Date endDate, List weekends, List holidays)
	{
		return workdaysBetweenDays(startDate.getTime(),endDate.getTime(),weekends, holidays);
	}

	public Long workdaysBetweenDays(long startDate , long endDate, List weekends, List holidays)
	{
		return noOfBusinessDay(startDate,endDate,weekends, holidays);
	}
	
	public boolean contains(List list,Object element) {
		// List.contains uses equals, so a Long 1 does not match a BigDecimal 1.
		return list.contains(element);
	}
	
	public Object get(List list ,Long index)
	{
		Object element=null;
		try {
			
			element=list.get(index.intValue());
			
		} catch (IndexOutOfBoundsException indexEx) {
			ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "indexGreaterMessage",new String[]{index.toString(),list.toString()},-1);
		}
		
		return element;
	}
	
	public Integer indexof(List list ,Object element)
	{ 
		try {
			// Returns the first position whose element is equal, or -1.
			return list.indexOf(element);	
		} catch (ClassCastException ex) {
			ErrorConstants.fileError(102, "incompatiableExpception", "dataTypeMismatchForList", new String[]{element.toString(),list.toString()}, -1);
		}
		return -1;
	}

	// Map elements are wrapped in a TSHashMap before being cast to text, and the bracket flag is
	// passed as false here.
	public Object getasstring(List list ,Long index) throws Exception
	{
		try {
			Object element=list.get(index.intValue());
			 if(element instanceof Map)
			 {
				 element=new TSHashMap((Map)element,DataTypes.DelugeType.STRING,userFormat,datatypeFactory);
			 }
			return DataTypes.typeCast(element, DataTypes.DelugeType.STRING, userFormat,toTimeZone,fromTimeZone,false,datatypeFactory);
		} catch (IndexOutOfBoundsException indexEx) {

			ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "indexGreaterMessage",new String[]{index.toString(),list.toString()},-1);
		}
		return null;
	}

	public Integer lastindexof(List list ,Object element)
	{
		try {
			return list.lastIndexOf(element);	
		} catch (ClassCastException ex) {
			ErrorConstants.fileError(102, "incompatiableExpception", "dataTypeMismatchForList", new String[]{element.toString()}, -1);
		}
		return -1;
	} 

	public Object remove(List list ,Long index)
	{
		try {
			// intValue gives a primitive int, so List.remove(int) removes by position rather than
			// by value. The removed element is returned.
			return list.remove(index.intValue());
		} catch (Exception ex) {
			// An empty list is filed as an empty-list error, and any other
			// IndexOutOfBoundsException as an index error. Other exceptions return null without a
			// filed error.
			if(list.isEmpty())
				ErrorConstants.fileError(102, "emptyListError", "emptyList", new String[]{"remove"}, -1);
			else if (ex instanceof IndexOutOfBoundsException)
				ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "indexGreaterMessage",new String[]{index.toString(),list.toString()},-1);
		}
		return null;
	}

	// sort works on a copy; sortin sorts the caller's list in place.
	public List sort(List list)
	{
		return sort(list,true);

	}

	public List sortin(List list)
	{
		return sortin(list,true);
	}

	public List distinct(List list) {
		// Keeps the first occurrence of each element, in order: [3, 1, 3, 2, 1] gives [3, 1, 2].
		return new ArrayList<>(new LinkedHashSet<>(list));
	}
	
	public List intersect(List list1, List list2) {
		// Both inputs are turned into sets first, so the result holds each common element once:
		// [1, 2, 2, 3] and [3, 2] give 2 and 3.
		return (List) CollectionUtils.intersection(new LinkedHashSet<>(list1),new LinkedHashSet<>(list2));
	}
	
	// Elements must be mutually comparable. Mixed types or nulls raise an exception that is
	// logged, and the copy is returned as the failed sort left it.
	public List sort(List list,Boolean asc)
	{

		List retList = new ArrayList(list);

		try {
			if(!asc)
			{   
				Collections.sort(retList,Collections.reverseOrder());
			}
			else
				Collections.sort(retList);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "List_Sort_Exception",e);
		}

		return retList;

	}

	public List  sortin(List list,Boolean asc)
	{
		// No copy is made: the caller's list is sorted in place and returned.
		List retList = list;
		try {
			if(!asc)
			{   
				Collections.sort(retList,Collections.reverseOrder());
			}
			else
				Collections.sort(retList);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "List_Sort_Exception",e);
		}

		return retList;
	}

	public Integer size(List list)
	{
		// A null list counts as size 0.
		if(list==null)
		{
			return new Integer(0);
		}
		return list.size();
	}

	public boolean isempty(List list)
	{
		// A null list is logged and treated as empty.
		if(list==null)
		{
			logger.log(Level.SEVERE," :: Null value passed in isEmpty function :: List ");
			return true;
		}
		return list.isEmpty();
	}

	public List sublist(List list,Long startInd)
	{
		// Takes the sublist from the start index to the end of the list.
		Integer length = list.size();
		return sublist(list, startInd, new Long(length));
	}

	public List sublist(List list,Long startIndex,Long endIndex)
	{

		Integer start=Integer.valueOf(startIndex+"");
		Integer end=Integer.valueOf(endIndex+"");

		// Bounds beyond the size are filed before subList is tried. A negative start, or a start
		// after the end, is classified from the exception that subList throws.
		if(start > list.size())
		{
			ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "startGreaterThanEnd", -1);
			return null;
		}
		if(end > list.size())
		{
			ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "endInexGreater", -1);
			return null;
		}
		try {
			// subList returns a view backed by the original list, so changes to either show in the
			// other.
			return list.subList(start,end);
		} catch (IndexOutOfBoundsException indEx) {
			if(startIndex<0)
			{
				ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "startIndexZero", -1);
			}
			else if(endIndex>list.size())
			{
				ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "endInexGreater", -1);
			}
		}catch (IllegalArgumentException ex) {

			if(startIndex> endIndex)
			{
				ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "startGreaterThanEnd", -1);
			}

		}
		return null;
	}

	public void add(List list,Date value)
	{
		list.add(value);
	}

	public void setfilename(File file,String name)
	{
		file.setName(name);
	}

	public String getfilename(File file)
	{
		return file.getName();
	}

	public void setfiletype(File file,String format)
	{
		file.setFormat(format);
	}

	public void setcharset(File file,String charset) throws UnsupportedEncodingException
	{
		file.setEncodingType(charset);
	}


	public void setparamname(File file,String param) throws UnsupportedEncodingException
	{
		file.setMultiPartFieldName(param);
	}

	public BigDecimal getfilesize(File file)
	{
		// The file size is narrowed with intValue before it becomes a BigDecimal.
		return new BigDecimal(file.getSize().intValue());

	}

	public String getfilecontent(File file)
	{
		return file.getContent();
	}

	public String getfiletype(File file)
	{
		return file.getFormat();
	}

	public File tofile(Map mapContent , String fileName)
	{
		// The map must be a HashMap; any other Map type fails the cast with ClassCastException.
		return tofile(DataTypes.mapToString((HashMap) mapContent, userFormat, fromTimeZone,toTimeZone,datatypeFactory), fileName);
	}

	public File tofile(List listContent , String fileName)
	{
	    // The list is written as text with the bracket flag set to true, and that text becomes the
	    // file content.
	    return tofile(DataTypes.listToString(listContent,null,userFormat,fromTimeZone,toTimeZone,true,datatypeFactory), fileName);
	}

	public File tofile(String stringContent , String fileName)
	{
		File file =  new File(fileName,stringContent);
		
		// The format is the text after the last dot: "report.tar.gz" gives "gz" and "notes." gives
		// "". A name without a dot leaves the format unset.
		if(fileName.contains("."))
		{
			file.setFormat(fileName.substring(fileName.lastIndexOf(".")+1));
		}
		return file;
	}

	// Builds a nested map that mirrors the zip's folders: an entry "a/b/c.txt" becomes {a: {b:
	// {c.txt: File}}}. A file larger than FILE_SIZE is filed as an error before reading. An
	// IOException is filed as an extract error, and the map built so far is returned.
	public Map extract(File file) {
		
		if(file.getSize().intValue() > FILE_SIZE.intValue())
		{
			ErrorConstants.fileError(102, "fileLimitError", "fileLimitError", -1);
		}
		Map<String,Object> files=new HashMap();
		Map parentMap = files;
		try (ZipInputStream zis = new ZipInputStream(file.getInputStream())) {
			ZipEntry ze = zis.getNextEntry();

			while (ze != null) {
				String fileName = ze.getName();
				// Path segments are split on "/". split drops trailing empty segments, so a folder
				// entry "a/b/" gives ["a", "b"].
				String[] names = fileName.split("/");
				int i;
				// walk down (and create) the nested maps for the entry's parent folders
				for(i=0; i<names.length-1; i++) {
					// Empty segments from leading or doubled slashes are skipped. Missing folder
					// maps are created on the way down.
					if(!names[i].isEmpty()) {
						if(files.get(names[i]) == null) {
							files.put(names[i], new HashMap<String,Object>());
						}
						files = (Map) files.get(names[i]);
					}
				}

				// The last segment names either a folder, stored as an empty map, or a file whose
				// bytes are read in 1024-byte chunks.
				if (ze.isDirectory()) {
					Map<String,Object> folder = new HashMap();
					files.put(names[i], folder);
				} else {
					ByteArrayOutputStream fos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					// ZipInputStream.read returns -1 at the end of the current entry, which ends
					// the copy.
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
					File newFile = new File(names[i],fos.toByteArray());
					files.put(names[i], newFile);
					fos.close();
				}
				zis.closeEntry();
				ze = zis.getNextEntry();
				// Resets the cursor to the root so that the next entry's path is walked from the
				// top.
				files = parentMap;
			}
		} catch (IOException e) {
			ErrorConstants.fileError(102, "fileExtractErr", "fileExtractError", -1);
		}
		return files;
	}

	// Zips one file under its own name into an archive named after the file plus ".zip".
	public File compress(File file)
	{
		return compress(file,file.getName());

	}

	public File compress(File file,String name)
	{
		Map<String,Object> fileToCompress = new HashMap<String, Object>();
		fileToCompress.put(file.getName(), file);
		return compress(fileToCompress, name);
	}

	public File compress(List filesList)
	{
		return compress(filesList, "compress");
	}

	// Files are keyed by name, so when two files share a name only the last one is kept.
	public File compress(List filesList,String name)
	{
		Map<String,Object> fileToCompress = new HashMap<String, Object>();
		for(Object eachFile : filesList) {
			if(!(eachFile instanceof File)) {
				ErrorConstants.fileError(102, "fileCompressErr", "listOfFileCompressErr", -1);
			}
			fileToCompress.put(((File) eachFile).getName(), eachFile);
		}
		return compress(fileToCompress, name);


	}

	// Map keys become entry names and nested maps become folders; the archive is named
	// "compress.zip".
	public File compress(Map<String,Object> fileDetailsMap)
	{
		return compressFile(fileDetailsMap,"compress.zip");

	}

	public File compress(Map<String,Object> fileDetailsMap,String name)
	{
		// ".zip" is always appended: "docs" gives "docs.zip" and "docs.zip" gives "docs.zip.zip".
		return compressFile(fileDetailsMap,name.concat(".zip"));

	}

	public File compressFile(Map<String,Object> fileDetailsMap,String name) {
		
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ZipOutputStream zos = new ZipOutputStream(baos);) {
			zipFile("", fileDetailsMap, zos, baos);
			// finish writes the zip's central directory into the buffer. Reading the bytes before
			// that would give an incomplete archive.
			zos.finish();
			File file = new File(name,baos.toByteArray());
			file.setFormat("application/zip");
			return file;
		}catch (ExecutionException ex) {
			// ExecutionException is rethrown as it is, so errors raised inside zipFile keep their
			// own message. Any other exception is logged and filed as a generic compress error.
			throw ex;
		}
		catch (Exception ex) {

			logger.log(Level.SEVERE,"Exception while compressing file",ex);
			ErrorConstants.fileError(102, "fileCompressErr", "fileCompressErr", -1);
		}

		return null;
	}
	private void zipFile(String name, Map<String, Object> fileDetailsMap, ZipOutputStream zos, ByteArrayOutputStream baos) throws IOException {
		for (Map.Entry<String, Object> fileEntry : fileDetailsMap.entrySet()) {
			// The top-level call passes "", so root entries keep their bare key and nested entries
			// get a slash-separated path: {docs: {a.txt: File}} gives "docs/a.txt".
			String fileName = name != "" ? name + "/" + fileEntry.getKey() : fileEntry.getKey();
			// Nested maps recurse. An empty map adds no entry, so empty folders do not appear in
			// the archive.
			if (fileEntry.getValue() instanceof Map) {
				zipFile(fileName, (Map) fileEntry.getValue(), zos, baos);
			} else if (fileEntry.getValue() instanceof File) {
				ZipEntry ze = new ZipEntry(fileName);
				zos.putNextEntry(ze);
				zos.write(((File) fileEntry.getValue()).getContentByteArray());
				zos.closeEntry();
				// The limit is checked after each file is written, against the compressed bytes
				// buffered so far.
				if (baos.size() > FILE_SIZE) {
					ErrorConstants.fileError(102, "fileLimitError", "fileLimitError", -1);
				}
			} else {
				// A value that is neither a map nor a file is filed as an invalid map, naming its
				// key.
				ErrorConstants.fileError(102, "invalidFileMap", "invalidFileMap", new String[]{fileEntry.getKey()}, -1);
			}
		}
	}

	// Appends to the caller's list and returns the same instance.
	public List add(List list, Object element) {
		list.add(element);
		return list;
	}

	public List addall(List list, List other) {
		list.addAll(other);
		return list;
	}

	public void clear(List list) {
		list.clear();
	}

	public List removeelement(List list, Object element) {
		// The Object parameter selects List.remove(Object), so only the first equal element is
		// removed: removing 1 from [1, 2, 1] gives [2, 1].
		list.remove(element);
		return list;
	}

	public List removeall(List list, List other) {
		list.removeAll(other);
		return list;
	}

	public boolean containkey(Map map, Object key) {
		// A null map or key gives false instead of an exception.
		if (map != null && key != null) {
			return map.containsKey(key);
		}
		return false;
	}

	public boolean containvalue(Map map, Object value) {
		return map.containsValue(value);
	}

	// A key typed String at compile time selects this overload over get(Map, Object), so
	// TSHashMap.tsGet is not used for such keys.
	public Object get(Map map, String key) {
		return map.get(key);
	}

	public Object get_map_string(Map map, Object key) {
		// For a missing key, map.get returns null and toString throws NullPointerException.
		return map.get(key).toString();
	}

	// The first non-space character picks the path language: "<" uses the XML path helper, "{" or
	// "[" uses the JSON one, and anything else gives "". Exceptions are logged at INFO and give
	// null.
	public Object get(String str, Object path) {
		try {
			String jsonOrXmlString = str.trim();
			String jsonOrXmlPath = path.toString().trim();
			String returnString = "";
			if (jsonOrXmlString.startsWith("<")) {
				returnString = Util.getxmlpath(jsonOrXmlString, jsonOrXmlPath);
			} else if (jsonOrXmlString.startsWith("{") || jsonOrXmlString.startsWith("[")) {
				returnString = Util.getjsonpath(jsonOrXmlString, jsonOrXmlPath);
			}
			return returnString;
		} catch (Exception ex) {
			logger.log(Level.INFO, ex.getMessage());
		}
		return null;
	}

	public boolean isempty(Map map) {
		// A null map is logged and then fails with NullPointerException at isEmpty.
		if (map == null) {
			logger.log(Level.SEVERE, " :: Null value passed in isEmpty function  :: " + "Map ");
		}
		return map.isEmpty();
	}

	public List keys(Map map) {
		// Copies the keys into a new list in the map's iteration order, so changing the list does
		// not change the map.
		List keysList = new ArrayList();
		Set keys = map.keySet();
		Iterator iterator = keys.iterator();
		if (iterator != null) {
			while (iterator.hasNext()) {
				keysList.add(iterator.next());
			}
		}
		return keysList;
	}

	public Integer size(Map map) {
		return map.size();
	}

	public List toxmllist(String xmlString) {
		return EvaluateXmlFunction.toxmllist(xmlString);
	}

	public Map put(Map map, Object value) {
		// The value's text is parsed into a map and merged into the target through putall.
		return putall(map, FunctionsUtil.tomap(value.toString()));
	}

	public Map putall(Map map, Map other) {
		// TSHashMap entries go through tsPutAll with the format and factory; other maps use plain
		// putAll.
		if (map instanceof TSHashMap) {
			((TSHashMap) map).tsPutAll(other, userFormat, datatypeFactory);
		} else {
			map.putAll(other);
		}
		return map;
	}

	public Object remove(Map map, Object key) {
		// Returns the old value or null. A missing key and a key mapped to null both give null.
		Object removed = map.get(key);
		map.remove(key);
		return removed;
	}

	public String encodeurl(String url) {
		try {
			// Uses form encoding, where a space becomes "+" and "/" becomes "%2F", so "a b/c"
			// gives "a+b%2Fc".
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			String errorMessage = ex.getMessage();
			if (errorMessage == null) {
				errorMessage = "Internal Exception";
			}
			ErrorConstants.fileError(102, "internalExcep", "internalExcep", new String[]{errorMessage}, -1);
		}
		return null;
	}

	public Map clear(Map map) {
		map.clear();
		return map;
	}

	public Map put(Map map, Object key, Object value) {
		// A key-value pair passed as the key or the value is only logged; it is stored as it is.
		if (key instanceof AbstractMap.SimpleEntry || value instanceof AbstractMap.SimpleEntry) {
			logger.log(Level.SEVERE, "-----keyvalue used in put function-----");
		}
		if (map instanceof TSHashMap) {
			((TSHashMap) map).tsPut(key, value, userFormat, datatypeFactory);
		} else {
			map.put(key, value);
		}
		return map;
	}

	// TSHashMap lookups go through tsGet. For other maps, a present key returns its value. A
	// missing non-null key is then tried as a path over the map's text form through get(String,
	// Object).
	public Object get(Map map, Object key) {
		if (map instanceof TSHashMap) {
			return ((TSHashMap) map).tsGet(key, userFormat, datatypeFactory);
		}
		if (map.containsKey(key)) {
			return map.get(key);
		} else if (key != null && map != null) {
			return get(map.toString(), key);
		}
		return null;
	}

	// The text is parsed as a map on each call. A parse failure is filed as unparsable and gives
	// null.
	public Object getjson(String appliedVal, String key) {
		try {
			Map details = FunctionsUtil.tomap(appliedVal);
			return details.get(key);
		} catch (Exception ex) {
			ErrorConstants.fileError(102, "unparseableExcep", "unparsableDet", -1);
		}
		return null;
	}

	public Object getjson(Map appliedVal, String key) {

		return appliedVal.get(key);

	}

	// Each argument is appended in order. Key-value pairs are logged but still appended.
	public List insert(List list, Object... elements) {
		for (int eleInd = 0; eleInd < elements.length; eleInd++)// insert any no.of elements
		{
			if (elements[eleInd] instanceof AbstractMap.SimpleEntry) {
				logger.log(Level.SEVERE, "----keyvalue pair used in list---");
			}
			add(list, elements[eleInd]);
		}
		return list;

	}

	public Map insert(Map map, Object... entries) {
		AbstractMap.SimpleEntry eachArgVal = null;
		for (int eleInd = 0; eleInd < entries.length; eleInd++)// insert any no.of entries
		{
			if (!(entries[eleInd] instanceof AbstractMap.SimpleEntry)) {
				logger.log(Level.SEVERE, "----keyvalue pair not used in map---");
			}
			// Every argument must be a key-value pair. Any other value is logged and then fails
			// this cast with ClassCastException.
			eachArgVal = (AbstractMap.SimpleEntry) entries[eleInd]; // Converting the Object to SimpleEntry
			put(map, eachArgVal.getKey(), eachArgVal.getValue());
		}
		return map;

	}

	public List insertall(List list, List other) {
		return addall(list, other);
	}

	public Map insertall(Map map, Map other) {
		return putall(map, other); // Same as put all method
	}

	public List update(List list, Object index, Object element) {
		// The index comes from the argument's text, so 2 and "2" both work. Non-numeric text
		// throws NumberFormatException before the try.
		int indexVal = Integer.valueOf(index.toString());
		try {
			list.set(indexVal, element);
		} catch (IndexOutOfBoundsException ibe) {
			ErrorConstants.fileError(102, "indexBoundsCollection", "indexBoundsCollection", -1);
		}
		return list;
	}

	public Map update(Map map, Object key, Object value) {
		return put(map, key, value);
	}

	// Removes only the first equal element for each argument.
	public List delete(List list, Object... elements) {
		for (int eleInd = 0; eleInd < elements.length; eleInd++)
			removeelement(list, elements[eleInd]);
		return list;
	}

	public Map delete(Map map, Object... elements) {
		// Removes entries by value. values().remove takes out one entry per argument, so deleting
		// 1 from {a: 1, b: 1} leaves one of the two entries.
		Collection values = map.values();
		for (int eleInd = 0; eleInd < elements.length; eleInd++)
			values.remove(elements[eleInd]);
		return map;
	}

	public List deleteall(List list, Object... elements) {
		List deleteVal = null;
		// To convert the given arguments to a list
		deleteVal = Arrays.asList(elements);
		logger.log(Level.SEVERE, ":: DeleteAll function ::");
		// removeAll drops every occurrence, so [1, 2, 1, 3] minus 1 gives [2, 3]. A single list
		// argument counts as one value here, because Arrays.asList does not unwrap it.
		return removeall(list, deleteVal);
	}

	public Map deleteall(Map map, Object... elements) {
		List deleteVal = null;
		// A single ArrayList argument is used as the value list itself, so deleteall(m, [1, 2])
		// acts like deleteall(m, 1, 2). Any other List type counts as one value.
		if (elements.length == 1 && elements[0] instanceof ArrayList) {
			deleteVal = (List) elements[0];
		} else {
			deleteVal = Arrays.asList(elements);
		}
		logger.log(Level.SEVERE, ":: DeleteAll function ::");
		// Removes every entry whose value appears in the list.
		map.values().removeAll(deleteVal);
		return map;
	}

	public List deletekey(List list, Object key) {
		// The key's text is read as the index, and the element is removed by position.
		remove(list, Long.valueOf(key.toString()));
		return list;
	}

	public Map deletekey(Map map, Object key) {
		remove(map, key);
		return map;
	}

	public List deletekeys(List list, Object... elements) {
		List keysList = null;
		if (elements.length == 1 && elements[0] instanceof ArrayList) {
			keysList = (List) elements[0];
		} else
			keysList = Arrays.asList(elements);
		List keysIndexList = new ArrayList();
		keysIndexList.addAll(keysList);
		// Indexes are removed from highest to lowest so that earlier removals do not shift later
		// ones. Deleting 0 and 2 from [a, b, c, d] removes c, then a, and leaves [b, d]; ascending
		// order would leave [b, c].
		Collections.sort(keysIndexList, Collections.reverseOrder());
		for (int eachInd = 0; eachInd < keysIndexList.size(); eachInd++) {
			remove(list, Long.valueOf(keysIndexList.get(eachInd).toString()));
		}
		logger.log(Level.SEVERE, ":: Deletekeys function ::");
		return list;
	}

	public Map deletekeys(Map map, Object... elements) {
		List keysList = null;
		if (elements.length == 1 && elements[0] instanceof ArrayList) {
			keysList = (List) elements[0];
		} else
			keysList = Arrays.asList(elements);
		// Removes every listed key through the live key set.
		map.keySet().removeAll(keysList);
		logger.log(Level.SEVERE, ":: Deletekeys function ::");
		return map;
	}

	public Map sort(Map map) {
		return sort(map, true);
	}

	// Sorts the values and keys separately, then pairs each sorted value with the first remaining
	// sorted key that maps to it. The result is ordered by value, with ties broken by key: {b: 2,
	// a: 1, c: 2} gives {a: 1, b: 2, c: 2}. Descending order reverses both lists and gives {c: 2,
	// b: 2, a: 1}. The source map is left as it was.
	public Map sort(Map map, Boolean ascending) {
		try {
			List mapKeys = new ArrayList(map.keySet());
			List mapValues = new ArrayList(map.values());
			if (!ascending) {
				Collections.sort(mapValues, Collections.reverseOrder());
				Collections.sort(mapKeys, Collections.reverseOrder());
			} else {
				Collections.sort(mapValues);
				Collections.sort(mapKeys);
			}
			LinkedHashMap sortedMap = new LinkedHashMap();
			Iterator valueIt = mapValues.iterator();
			while (valueIt.hasNext()) {
				Object val = valueIt.next();
				Iterator keyIt = mapKeys.iterator();
				while (keyIt.hasNext()) {
					Object key = keyIt.next();
					if (map.get(key).equals(val)) {
						// Each used key is removed so that a duplicate value pairs with a
						// different key next time. The break right after the removal leaves the
						// iterator before it could see the change.
						mapKeys.remove(key);
						sortedMap.put(key, val);
						break;
					}
				}
			}
			return sortedMap;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Map_Sort_Exception", e);
			// Nulls or mixed types fail the sort or the equals call; the exception is logged and
			// rethrown.
			throw e;
		}
	}

	public Map sortin(Map map) {
		return sortin(map, true);
	}

	// Pairs values and keys as sort(Map) does, but also rebuilds the caller's map.
	public Map sortin(Map map, Boolean ascending) {
		try {
			List mapKeys = new ArrayList(map.keySet());
			List mapValues = new ArrayList(map.values());
			if (!ascending) {
				Collections.sort(mapValues, Collections.reverseOrder());
				Collections.sort(mapKeys, Collections.reverseOrder());
			} else {
				Collections.sort(mapValues);
				Collections.sort(mapKeys);
			}
			LinkedHashMap sortedMap = new LinkedHashMap();
			Iterator valueIt = mapValues.iterator();
			while (valueIt.hasNext()) {
				Object val = valueIt.next();
				Iterator keyIt = mapKeys.iterator();
				while (keyIt.hasNext()) {
					Object key = keyIt.next();
					if (map.get(key).equals(val)) {
						// Each key is removed from the source map and later put back with putAll.
						// An insertion-ordered map such as LinkedHashMap therefore ends in sorted
						// order, while a HashMap keeps its own order.
						map.remove(key);
						mapKeys.remove(key);
						sortedMap.put(key, val);
						break;
					}
				}
			}
			map.putAll(sortedMap);
			return sortedMap;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Map_Sort_Exception", e);
			throw e;
		}
	}

	public List sortkey(List list) {
		return sortkey(list, true);
	}

	public List sortkey(List list, Boolean ascending) {
		// Returns the list unchanged.
		return list;
	}

	public Map sortinkey(Map map) {
		return sortinkey(map, true);
	}

	// Sorts the keys, then moves each entry out of the map and back in, in sorted order. The
	// returned LinkedHashMap holds the same sorted entries.
	public Map sortinkey(Map map, Boolean ascending) {
		try {

			List sortedKeys = new ArrayList(map.keySet());

			if (!ascending) {
				Collections.sort(sortedKeys, Collections.reverseOrder());
			} else {
				Collections.sort(sortedKeys);
			}

			LinkedHashMap sortedMap = new LinkedHashMap();

			for (Object key : sortedKeys) {
				sortedMap.put(key, map.get(key));
				map.remove(key);
			}

			map.putAll(sortedMap);

			return sortedMap;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Map_SortKey_Exception", e);
			throw e;
		}
	}

	public Map sortkey(Map map) {
		return sortkey(map, true);
	}

	// Builds a new LinkedHashMap in key order and leaves the source map untouched.
	public Map sortkey(Map map, Boolean ascending) {
		try {
			List sortedKeys = new ArrayList(map.keySet());
			if (!ascending) {
				Collections.sort(sortedKeys, Collections.reverseOrder());
			} else {
				Collections.sort(sortedKeys);
			}

			LinkedHashMap sortedMap = new LinkedHashMap();

			for (Object key : sortedKeys) {
				sortedMap.put(key, map.get(key));
			}
			return sortedMap;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Map_SortKey_Exception", e);
			throw e;
		}
	}

	// True only for a valid position. With [a, b], 1 gives true, while 2 and -1 give false.
	// Non-numeric text fails Integer.valueOf, which is logged and gives false.
	public boolean containskey(List list, Object position) {
		try {

			if (list == null || position == null) {
				return false;
			}

			int index = Integer.valueOf(position.toString());
			if (index < 0 || index >= list.size()) {
				return false;
			}

			return true;

		} catch (Exception ex) {
			logger.log(Level.INFO, ex.getMessage());
		}
		return false;
	}

	public boolean containskey(Map map, Object key) {

		return containkey(map, key);
	}

	public boolean containsvalue(List list, Object value) {

		return contains(list, value);
	}

	public boolean containsvalue(Map map, Object value) {

		return containvalue(map, value);
	}

	// The third argument is ignored; the index is read from the second argument's text.
	public Object get(List list, Object index, Object unused) {

		return get(list, Long.valueOf(index.toString()));
	}

	public Object get(Map map, Object key, Object unused) {

		return get(map, key);
	}

	public int getkey(List list, Object value) {

		return indexof(list, value);
	}

	// Returns the first key, in the map's iteration order, whose value equals the argument, or
	// null. A null value argument throws NullPointerException.
	public Object getkey(Map map, Object value) {
		Iterator entryIt = map.entrySet().iterator();
		while (entryIt.hasNext()) {
			Map.Entry entry = (Map.Entry) entryIt.next();
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	public int getlastkey(List list, Object value) {
		return lastindexof(list, value);
	}

	// Copies the entries into a list and scans from the end, so the last matching key in iteration
	// order wins.
	public Object getlastkey(Map map, Object value) {
		List entryList = new ArrayList(map.entrySet());
		for (int i = entryList.size() - 1; i >= 0; i--) {
			Map.Entry entry = (Map.Entry) entryList.get(i);
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	// On a list, keys and values both return the same list instance.
	public List keys(List list) {
		logger.log(Level.SEVERE, "---stats for keys function on list------");
		return list;
	}

	public List values(List list) {
		return list;
	}

	public List values(Map map) {
		// Returns a fixed-size snapshot of the values. Later changes to the map do not reach the
		// list, and add or remove on the list throws UnsupportedOperationException.
		return Arrays.asList(map.values().toArray());
	}

	public List distinct(Map map) {
		// Returns the distinct values in the map's iteration order.
		return new ArrayList(new LinkedHashSet(values(map)));
	}

	public List intersect(Map map, List list) {
		logger.log(Level.SEVERE, "-----intersect between map and list---");
		return (List) CollectionUtils.intersection(new LinkedHashSet(values(map)), new LinkedHashSet(list));
	}

	public HashMap intersect(Map map, Map other) {
		// Intersecting two maps is unsupported; this only files an error.
		ErrorConstants.fileError(102, "intersectionOfMaps", "intersectionOfMaps", -1);
		return null;
	}

	public List duplicate(List list) {

		return duplicate(list, 0);
	}

	public List duplicate(List list, Object fromInd) {
		return duplicate(list, fromInd, Long.valueOf(list.size()));
	}

	public List duplicate(List list, Object fromInd, Object toInd) {
		try {
			// Copies the range from fromInd up to but excluding toInd, both parsed from their
			// text: [a, b, c, d] from 1 to 3 gives [b, c]. Any failure is filed as out of bounds.
			return new ArrayList(list.subList(Integer.valueOf(fromInd + ""), Integer.valueOf(toInd + "")));
		} catch (Exception e) {
			ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "indexOutOfException", -1);
		}
		return null;
	}

	public Map duplicate(Map map) {
		return duplicate(map, null);
	}

	public Map duplicate(Map map, Object fromInd) {
		return duplicate(map, fromInd, null);
	}

	public Map duplicate(Map map, Object fromInd, Object toInd) {
		logger.log(Level.SEVERE, "---stats for duplicate function on map------");
		// The index arguments are ignored. A shallow HashMap copy is returned, which does not keep
		// the source's insertion order.
		return new HashMap(map);
	}

	public boolean equals(String str, Object other) {
		// Compares the trimmed text of both sides, so " 5 " equals the Long 5.
		return str.trim().equals(other.toString().trim());
	}

	public boolean equals(Long value, Object other) {
		// Long.equals needs another Long, so 5 compared with the Integer 5 is false.
		return value.equals(other);
	}

	public boolean equals(BigDecimal value, Object other) {
		// BigDecimal.equals also compares scale, so 2.0 and 2.00 are not equal.
		return value.equals(other);
	}

	public boolean equals(Date value, Object other) {
		return value.equals(other);
	}

	public boolean equals(Timestamp value, Object other) throws ParseException {
		// Timestamp.equals(Object) is true only for another Timestamp with the same milliseconds
		// and nanos.
		return value.equals(other);
	}

	public boolean equals(Boolean value, Object other) {
		return value.equals(other);
	}

	public boolean isempty(String str) throws Exception {

		// Empty text is logged and throws a bare Exception. Whitespace-only text is logged and
		// gives true. Anything else reaches str.isEmpty and gives false, and null throws
		// NullPointerException.
		if (str.equals("")) {
			logger.log(Level.SEVERE, "-----isempty with empty string('')---");
			throw new Exception();
		} else if (str.trim().equals("")) {
			logger.log(Level.SEVERE, "-----isempty with only whitespaces('  ')---");
			return true;
		}
		return str.isEmpty();
	}

	public String concat(String str, String suffix) {
		return str.concat(suffix);
	}

	public boolean isValidObject(Object obj) {
		// Valid means neither null, "" nor blank. "  " and an empty list are invalid, while 0 and
		// false are valid.
		return !isNull(obj) && !isBlank(obj);
	}

	public boolean isvalidobject(String value) {
		return isValidObject(value);
	}

	public boolean isvalidobject(Long value) {
		return isValidObject(value);
	}

	public boolean isvalidobject(BigDecimal value) {
		return isValidObject(value);
	}

	public boolean isvalidobject(Date value) {
		return isValidObject(value);
	}

	public boolean isvalidobject(Timestamp value) {
		return isValidObject(value);
	}

	public boolean isvalidobject(Boolean value) {
		return isValidObject(value);
	}

	public boolean iseven(BigDecimal value) throws Throwable {
		return isEven(value);
	}

	public boolean iseven(Long value) throws Throwable {
		return isEven(BigDecimal.valueOf(value.longValue()));
	}

	private boolean isEven(BigDecimal value) throws Throwable {
		// compareTo ignores scale, so 4.00 is even. A fraction leaves a remainder, so 3.5 is not
		// even and isodd(3.5) is true. Negative values work too: -3 leaves -1.
		return value.remainder(divisor).compareTo(BigDecimal.ZERO) == 0;
	}

	public boolean isodd(BigDecimal value) throws Throwable {
		logger.log(Level.SEVERE, "::ISODD::FUNCTION::DECIMAL::");
		return !isEven(value);
	}

	public boolean isodd(Long value) throws Throwable {
		return !iseven(value);
	}

	public BigDecimal log10(BigDecimal value) {
		// Zero gives -Infinity and negative values give NaN; BigDecimal.valueOf rejects both with
		// NumberFormatException.
		return BigDecimal.valueOf(Math.log10(Double.valueOf(value + "")));
	}

	public BigDecimal log10(Long value) {
		return log10(BigDecimal.valueOf(value.longValue()));
	}

	// A day is a working day when its DAY_OF_WEEK id is not in the weekend list and its local date
	// equals no holiday's local date. Both sides are compared as LocalDate in the JVM default
	// zone, so the time of day does not matter.
	public boolean isWorkingDay(Calendar cal, List<Integer> weekendListInt, List<Date> holidaysList) {
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		List<LocalDate> containsList = new ArrayList<LocalDate>();
		LocalDate passedDate = new java.sql.Date(cal.getTimeInMillis()).toLocalDate();
		for (java.util.Date holiday : holidaysList) {
			LocalDate holidayDate = new java.sql.Date(holiday.getTime()).toLocalDate();
			if (holidayDate.equals(passedDate)) {
				// containsList serves only as a found flag; the loop stops at the first matching
				// holiday.
				containsList.add(passedDate);
				break;
			}
		}
		return containsList.isEmpty() && !weekendListInt.contains(dayOfWeek);
	}
    /**
     * Uses a fixed 365-day year with no leap-year handling: 730 days gives 2.0. The result is
     * negative when endDate is before startDate.
     */
    public BigDecimal yearfraction(Timestamp startDate, Timestamp endDate) {
        long MILLIS_PER_DAY = 24 * 60 * 60 * 1000; // 86_400_000
        long msDiff = endDate.getTime() - startDate.getTime();
        double retVal = msDiff / (double) MILLIS_PER_DAY;
        double yearFraction = retVal / 365;
        return BigDecimal.valueOf(yearFraction);
    }

    public BigDecimal yearfraction(Date startDate, Date endDate) {
        return yearfraction(totime(startDate), totime(endDate));
    }

    public BigDecimal yearfraction(Date startDate, Timestamp endDate) {
        return yearfraction(totime(startDate), endDate);
    }

    public BigDecimal yearfraction(Timestamp startDate, Date endDate) {
        return yearfraction(startDate, totime(endDate));
    }


    public Object smallest(List numbers) {
        return minOrMax(0, numbers);
    }

    public Object largest(List numbers) {
        return minOrMax(1, numbers);
    }

    // Each element is parsed from its text into a double. A whole result comes back as a Long and
    // a fractional one as a Double: [3, 1.5, 2] gives 1.5 as the smallest and 3 as the largest. An
    // empty list or non-numeric text throws, which is filed as a conversion error and rethrown.
    public Object minOrMax(int order, List numbers) {
        try {
            double[] doubleArray = numbers.stream().mapToDouble(i -> Double.parseDouble(i + "")).toArray();
            double result;
            // An order of 0 selects the minimum; any other value selects the maximum.
            if (order == 0) {
                result = DoubleStream.of(doubleArray).min().getAsDouble();
            } else {
                result = DoubleStream.of(doubleArray).max().getAsDouble();
            }
            boolean isInt = (result % 1) == 0;
            if (isInt) {
                return BigDecimal.valueOf(result).toBigInteger().longValue();
            }
            return result;
        }
        catch (Exception e) {
            ErrorConstants.fileError(102,"dataTypError","convertionError", new String[]{"List contains invalid(TEXT) entries hence", "valid list and perfom desired operations"},-1);
            throw e;
        }
    }

    public Object average(List numbers) {
        try {
            double[] doubleArray = numbers.stream().mapToDouble(i -> Double.parseDouble(i + "")).toArray();
            // [1, 2] gives 1.5 and [1, 3] gives 2. An empty list makes getAsDouble throw
            // NoSuchElementException.
            double avg = DoubleStream.of(doubleArray).average().getAsDouble();
            // Whole averages are cast to long. Fractional ones stay double.
            boolean isInt = (avg % 1) == 0;
            if (isInt) {
                return (long) avg;
            }
            return avg;
        } catch (Exception e) {
            ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[]{"List contains invalid(TEXT) entries hence", "valid list and perfom desired operations"}, -1);
            throw e;
        }
    }

    public Object percentile(List numbers, Long percentile) {
        try {
            double[] doubleArray = numbers.stream().mapToDouble(i -> Double.parseDouble(i + "")).toArray();
            Arrays.sort(doubleArray);
            // Uses the nearest-rank method: the index is the ceiling of percentile/100 times the
            // count, read 1-based from the sorted values. With [15, 20, 35, 40, 50] and 40, 0.4 ×
            // 5 = 2 picks 20; with 41, 2.05 rounds up to 3 and picks 35. A percentile of 0 gives
            // index 0 and an out-of-bounds read, which is filed as a conversion error and
            // rethrown.
            double percentVal = (percentile.doubleValue() / 100) * doubleArray.length;
            int index = (int) Math.ceil(percentVal);
            double value = doubleArray[index - 1];
            boolean isInt = (value % 1) == 0;
            if (isInt) {
                // Whole results come back as int here, unlike minOrMax, which returns long.
                return (int) value;
            }
            return value;
        } catch (Exception e) {
            ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[]{"List contains invalid(TEXT) entries hence", "valid list and perfom desired operations"}, -1);
            throw e;
        }
    }

    public Object median(List numbers) {
        try {
            logger.log(Level.SEVERE, "::MEDIAL::FUNCTION::USAGE::");
            // [3, 1, 2] gives 2, and [4, 1, 3, 2] averages the middle pair, 2 and 3, to 2.5. An
            // empty list fails the array read.
            double[] doubleArray = numbers.stream().mapToDouble(i -> Double.parseDouble(i + "")).toArray();
            Arrays.sort(doubleArray);
            int middle = doubleArray.length / 2;
            double median;
            if (doubleArray.length % 2 == 1) {
                median = doubleArray[middle];
            } else {
                median = (doubleArray[middle - 1] + doubleArray[middle]) / 2.0;
            }
            boolean isInt = (median % 1) == 0;
            if (isInt) {
                return (int) median;
            }
            return median;
        } catch (Exception e) {
            ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[]{"List contains invalid(TEXT) entries hence", "valid list and perfom desired operations"}, -1);
            throw e;
        }
    }

    public static Object nthsmallest(List numbers, Long k) {
        try {
            double[] doubleArray = numbers.stream().mapToDouble(i -> Double.parseDouble(i + "")).toArray();
            Arrays.sort(doubleArray);
            // k counts from 1 over the sorted values, duplicates included: [5, 1, 1] with 2 gives
            // 1. A k of 0 or past the size is filed as out of bounds, other failures as a
            // conversion error, and both are rethrown.
            int nth = k.intValue();
            double value= doubleArray[nth - 1];
            boolean isInt = (value % 1) == 0;
            if (isInt) {
                return (int) value;
            }
            return value;
        } catch (Exception e) {
            if (e instanceof ArrayIndexOutOfBoundsException)
                ErrorConstants.fileError(102,"indexOutOfCause","indexOutOfBoundsExcep",new String[]{},-1);
            else
                ErrorConstants.fileError(102,"dataTypError","convertionError", new String[]{"List contains invalid(TEXT) entries hence", "valid list and perfom desired operations"},-1);
            throw e;
        }
    }

    public Object nthlargest(List numbers, Long largest) {
        try {
            double[] doubleArray = numbers.stream().mapToDouble(i -> Double.parseDouble(i + "")).toArray();
            Arrays.sort(doubleArray);
            int nth = largest.intValue();
            // Reads from the end of the ascending sort: [5, 1, 3] with 1 gives 5 and with 3 gives
            // 1. A value of 0 reads one past the end.
            double value=doubleArray[doubleArray.length - nth];
            boolean isInt = (value % 1) == 0;
            if (isInt) {
                return (int) value;
            }
            return value;
        } catch (Exception e) {
            if (e instanceof ArrayIndexOutOfBoundsException)
                ErrorConstants.fileError(102,"indexOutOfCause","indexOutOfBoundsExcep",new String[]{},-1);
            else
                ErrorConstants.fileError(102,"dataTypError","convertionError", new String[]{"List contains invalid(TEXT) entries hence", "valid list and perfom desired operations"},-1);
            throw e;
        }
    }

    public Object rank(List numbers, Long k) {
        return rank(numbers, k.doubleValue());
    }

    public Object rank(List numbers, Long k, String order) {
        return rank(numbers, k.doubleValue(), order);
    }

    public Object rank(List numbers, BigDecimal k) {
        return rank(numbers, k.doubleValue());
    }

    public Object rank(List numbers, BigDecimal k, String order) {
        return rank(numbers, k.doubleValue(), order);
    }

    public Object rank(List numbers, double k) {
        // Ranks in descending order when no order is given.
        return rank(numbers, k, desc_rank_order);
    }

    public Object rank(List numbers, double k, String order) {
        try {
            // Sorts a copy descending unless the order is "ASC" in any case, then returns the
            // 1-based position of the first value equal to k, so tied values share the best rank.
            // In [10, 20, 20, 5] sorted descending, 20 ranks 1 and 10 ranks 3. A value not in the
            // list leaves no match, and reading the empty result is filed as element not present
            // and rethrown.
            Double [] doubleArray =numbers.stream().mapToDouble(i -> Double.parseDouble(i + "")).boxed().toArray(Double[]::new);
            if (asc_rank_order.equals(order.toUpperCase())) {
                Arrays.sort(doubleArray);
            } else {
                Arrays.sort(doubleArray, Collections.reverseOrder());
            }
            int[] filteredArr = IntStream.range(0, doubleArray.length)
                    .filter(i -> doubleArray[i] == k).toArray();
            int rank = filteredArr[0] + 1;
            return rank;
        } catch (Exception e) {
            if (e instanceof ArrayIndexOutOfBoundsException)
                ErrorConstants.fileError(102,"dataTypError","elememtNotPresentExcep", new String[]{},-1);
            else
                ErrorConstants.fileError(102,"dataTypError","convertionError", new String[]{"List contains invalid(TEXT) entries hence", "valid list and perfom desired operations"},-1);
            throw e;
        }
    }

    public String gettime(Timestamp date) {
        // Defaults to the 12-hour form without seconds.
        return gettime(date, 12L);
    }

    public String gettime(Timestamp date, Long format) {
        return gettime(date, format, false);
    }

    public String gettime(Timestamp date, Long format, Boolean showSeconds) {
        return getReadableTime(date.getTime(), format, showSeconds);

    }

    public String gettime(Date date) {
        return gettime(date, 12L);
    }

    public String gettime(Date date, Long format) {
        return gettime(date, format, false);
    }

    public String gettime(Date date, Long format, Boolean showSeconds) {
        return getReadableTime(date.getTime(), format, showSeconds);
    }

    public String getReadableTime(Long millis, Long format, Boolean showSeconds) {
        String dateFormat = null;
        // Only 12 selects the 12-hour patterns; any other number gives 24-hour time. So 14:05
        // prints as "02:05 PM" or "14:05".
        if (12 == format) {
            dateFormat = showSeconds ? tweleveHrsformatWithSec : tweleveHrsformat;
        } else {
            dateFormat = showSeconds ? twentyFourHrsformatWithSec : twentyFourHrsformat;
        }
        // DateFormat.format accepts a Number and reads it as epoch milliseconds, so no Date object
        // is needed.
        return new SimpleDateFormat(dateFormat).format(millis);
    }

    public String getdate(Timestamp date) {
        return getReadableDate(date.getTime());
    }

    public String getdate(Date date) {
        return getReadableDate(date.getTime());
    }

    public String getReadableDate(Long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        String dayNumberSuffix = getOrdinalSuffix(cal.get(Calendar.DAY_OF_MONTH));
        // The suffix is quoted because its letters, such as the h in "th", would otherwise be read
        // as pattern fields. 1 March 2021 prints as " 1st March 2021", with the leading space.
        DateFormat dateFormat = new SimpleDateFormat(" d'" + dayNumberSuffix + "' MMMM yyyy");
        return dateFormat.format(cal.getTime());

    }


    public static String getOrdinalSuffix(int value) {
        int hunRem = value % 100;
        int tenRem = value % 10;
        // Teens take "th": for 13 the two remainders are 13 and 3, which differ by 10. Otherwise
        // the last digit decides, so 21 gives "st", 22 "nd", 23 "rd", and 0 or 111 "th".
        if (hunRem - tenRem == 10) {
            return "th";
        }
        switch (tenRem) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public String getdatetime(Timestamp date) {
        return getdatetime(date, 12L);
    }

    public String getdatetime(Timestamp date, Long format) {
        return getdatetime(date, format, false);
    }

    public String getdatetime(Timestamp date, Long format, Boolean showSeconds) {
        return getReadableDateTime(date.getTime(), format, showSeconds);
    }

    public String getdatetime(Date date) {
        return getdatetime(date, 12L);
    }

    public String getdatetime(Date date, Long format) {
        return getdatetime(date, format, false);
    }


    public String getdatetime(Date date, Long format, Boolean showSeconds) {
        return getReadableDateTime(date.getTime(), format, showSeconds);
    }

    public String getReadableDateTime(Long millis, Long format, Boolean showSeconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // Combines the ordinal date with the chosen time pattern: 3 March 2021 at 14:05 in the
        // 12-hour form without seconds prints as " 3rd March 2021,02:05 PM".
        String dayNumberSuffix = getOrdinalSuffix(cal.get(Calendar.DAY_OF_MONTH));
        DateFormat dateFormat = null;
        if (12 == format) {
            dateFormat = showSeconds ? new SimpleDateFormat(" d'" + dayNumberSuffix + "' " + date_tweleveHrsformatWithSec) : new SimpleDateFormat(" d'" + dayNumberSuffix + "' " + date_tweleveHrsformatWithoutSec);
        } else {
            dateFormat = showSeconds ? new SimpleDateFormat(" d'" + dayNumberSuffix + "' " + date_twentyFourHrsformatWithSec) : new SimpleDateFormat(" d'" + dayNumberSuffix + "' " + date_twentyFourHrsformatWithoutSec);
        }
        return dateFormat.format(cal.getTime());
    }


    public Date addBizHours(Timestamp startDate, BigDecimal noOfHours, List weekend, List holidays, Map businessHour) {
        // Moves a start time by a number of business hours within a daily window, skipping
        // weekends and holidays. Positive amounts move forward and negative amounts move backward.
        // Hours and window bounds use an hours.minutes form, so 2.30 means 2 h 30 min, not 2.3
        // hours. Each loop pass handles one day and adds that day's available business minutes;
        // once the total is reached, the time is set from the window's start or end. The window
        // defaults to 9 to 17 when the map is empty.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        /* ADD BUSINESS HOUR */
        String fromattedDouble = decimalFormat.format(noOfHours);
        // Formats with two decimals and splits at the dot: 2.5 becomes "2.50" and is read as 2
        // hours 50 minutes. A minute part above 60 is only logged.
        String[] totalBizHrArr = fromattedDouble.split(Pattern.quote("."));
        int noOfBizHr = noOfHours.intValue();
        int noOfBizHrMins = 0;
        if (totalBizHrArr.length > 0) {
            noOfBizHr = Integer.parseInt(totalBizHrArr[0]);
            if (totalBizHrArr.length == 2) {
                noOfBizHrMins = Integer.parseInt(totalBizHrArr[1]);
                if (noOfBizHrMins > 60) {
                    logger.log(Level.SEVERE, " :: Minutes Value is Greater Than 60 :: ");
                }
                // For negative amounts the minute part takes the sign of the hours. -1.30 gives
                // -60 - 30 = -90 minutes, and -0.30 gives -30, because the hour part "-0" parses
                // to 0 but keeps its minus sign.
                if (totalBizHrArr[0].startsWith("-")) {
                    noOfBizHrMins = -(Integer.parseInt(totalBizHrArr[1]));
                }
            }
        }
        int totalBizHrInMins = (noOfBizHr * 60) + noOfBizHrMins;
        double busHourStart = 9;
        double busHourEnd = 17;
        if (!businessHour.isEmpty()) {
            // A non-empty map must hold both "start" and "end". A missing key reads as the text
            // "null" and throws NumberFormatException.
            busHourStart = Double.valueOf(businessHour.get("start") + "");
            busHourEnd = Double.valueOf(businessHour.get("end") + "");
        }
        // Convert to integer to compare
        long modbusHourStart = (long) (busHourStart * 100);
        // Stores the window bounds as HHMM integers, so 9.30 becomes 930. These are compared with
        // the current time, built the same way from the calendar.
        long modbusHourEnd = (long) (busHourEnd * 100);
        fromattedDouble = decimalFormat.format(busHourStart);
        String[] busHourStartArr = fromattedDouble.split(Pattern.quote("."));
        int startBizHr = 0;
        int startBizHrMins = 0;
        if (busHourStartArr.length > 0) {
            startBizHr = Integer.parseInt(busHourStartArr[0]);
            if (busHourStartArr.length == 2) {
                startBizHrMins = Integer.parseInt(busHourStartArr[1]);
            }
        }
        int startBizHrsInMin = (startBizHr * 60) + startBizHrMins;
        fromattedDouble = decimalFormat.format(busHourEnd);
        String[] busHourEndArr = fromattedDouble.split(Pattern.quote("."));
        int endBusinessHr = 0;
        int endBusinessMin = 0;

        if (busHourEndArr.length > 0) {
            endBusinessHr = Integer.parseInt(busHourEndArr[0]);
            if (busHourEndArr.length == 2) {
                endBusinessMin = Integer.parseInt(busHourEndArr[1]);
            }
        }
        int endBizHrsInMin = (endBusinessHr * 60) + endBusinessMin;
        // The window length in minutes: 9 to 17 gives 480.
        int busHoursAdayInMin = endBizHrsInMin - startBizHrsInMin;
        List<Integer> weekendListInt = new ArrayList<Integer>();
        List<Date> holidaysList = new ArrayList<Date>();
        businessDayWrapper(weekend, holidays, weekendListInt, holidaysList);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startDate.getTime());
        long noOfworkdys1 = 0;
        double computedBizHrsInMins = 0;
        /* forward with business hours (+) */
        for (int i = 1; i <= totalBizHrInMins; i++) {
            // Each pass of the loop covers one day, and break ends it early. The bound only caps
            // how many days are walked.
            if (isWorkingDay(cal, weekendListInt, holidaysList)) {
                long currentTime = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
                // Inside the window means between start and end inclusive. When end is below
                // start, the window spans midnight and either side counts.
                boolean isBussHour = modbusHourEnd > modbusHourStart && currentTime >= (modbusHourStart) && currentTime <= (modbusHourEnd) || modbusHourEnd < modbusHourStart && (currentTime >= (modbusHourStart) || currentTime <= (modbusHourEnd));
                if (isBussHour) {
                    int currentMins = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
                    // Inside the window, the minutes left until the window ends are counted.
                    // Before the window the whole day counts, and after it nothing does.
                    computedBizHrsInMins += endBizHrsInMin - (currentMins);
                } else if (currentTime <= (modbusHourStart)) {
                    computedBizHrsInMins += busHoursAdayInMin;
                }
                // Once enough minutes are collected, the time restarts at the window start and
                // moves forward by the day's length minus the excess. From Monday 15:00 with 4.00
                // hours in a 9 to 17 window: Monday gives 120 and Tuesday 480, a total of 600 with
                // an excess of 360, so 9:00 plus 120 minutes gives Tuesday 11:00.
                if (computedBizHrsInMins >= totalBizHrInMins) {
                    cal.set(Calendar.HOUR_OF_DAY, startBizHr);
                    cal.set(Calendar.MINUTE, startBizHrMins);
                    int excessTime = (int) (computedBizHrsInMins - totalBizHrInMins);
                    int diffTime = (busHoursAdayInMin - excessTime);
                    cal.add(Calendar.MINUTE, diffTime);
                    break;
                }
            }
            // Every day after the first starts at the window start.
            cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, startBizHr);
            cal.set(Calendar.MINUTE, startBizHrMins);
        }
        /* backward with business hours (-) */
        for (int i = -1; i >= totalBizHrInMins; i--) {
            // This backward loop mirrors the forward one with negative totals. Only one of the two
            // loops runs for a given sign, and zero hours return the start unchanged.
            if (isWorkingDay(cal, weekendListInt, holidaysList)) {
                long currentTime = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
                boolean isBussHour = modbusHourEnd > modbusHourStart && currentTime >= (modbusHourStart) && currentTime <= (modbusHourEnd) || modbusHourEnd < modbusHourStart && (currentTime >= (modbusHourStart) || currentTime <= (modbusHourEnd));
                if (isBussHour) {
                    int currentMins = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
                    // Backward, inside hours, this adds the negative span back to the day's start.
                    // After the end, the whole day counts. Before the start, nothing counts.
                    computedBizHrsInMins += startBizHrsInMin - (currentMins);
                } else if (currentTime >= (modbusHourEnd)) {
                    computedBizHrsInMins -= busHoursAdayInMin;
                }
                // From Tuesday 11:00 with -4.00 hours: Tuesday gives -120. Monday at 17:00 counts
                // as inside the window and gives -480, for a total of -600 and an excess of -360,
                // so 17:00 minus 120 minutes gives Monday 15:00.
                if (computedBizHrsInMins <= totalBizHrInMins) {
                    cal.set(Calendar.HOUR_OF_DAY, endBusinessHr);
                    cal.set(Calendar.MINUTE, endBusinessMin);
                    int excessTime = (int) (computedBizHrsInMins - totalBizHrInMins);
                    int temp = busHoursAdayInMin - (-excessTime);
                    int diffTime = -temp;
                    cal.add(Calendar.MINUTE, diffTime);
                    break;
                }
            }
            // Earlier days start at the window end.
            cal.add(Calendar.DATE, -1);
            cal.set(Calendar.HOUR_OF_DAY, endBusinessHr);
            cal.set(Calendar.MINUTE, endBusinessMin);
        }
        return totime(cal.getTimeInMillis());
    }

    public Date addbusinesshour(Timestamp startDate, BigDecimal noOfHours) {
        // Defaults to default_weekends, no holidays and an empty hours map, which selects the 9 to
        // 17 window.
        return addbusinesshour(startDate, noOfHours, default_weekends);
    }

    public Date addbusinesshour(Timestamp startDate, BigDecimal noOfHours, List weekends) {
        return addbusinesshour(startDate, noOfHours, weekends, new ArrayList());
    }

    public Date addbusinesshour(Timestamp startDate, BigDecimal noOfHours, List weekends, List holidays) {
        return addbusinesshour(startDate, noOfHours, weekends, holidays, new HashMap());
    }

    public Date addbusinesshour(Timestamp startDate, BigDecimal noOfHours, List weekends, List holidays, Map bizHrMap) {
        return addBizHours(startDate, noOfHours, weekends, holidays, bizHrMap);
    }


    public Date addbusinesshour(Date startDate, BigDecimal noOfHours) {
        return addbusinesshour(startDate, noOfHours, default_weekends);
    }

    public Date addbusinesshour(Date startDate, BigDecimal noOfHours, List weekends) {
        return addbusinesshour(startDate, noOfHours, weekends, new ArrayList());
    }

    public Date addbusinesshour(Date startDate, BigDecimal noOfHours, List weekends, List holidays) {
        return addbusinesshour(startDate, noOfHours, weekends, holidays, new HashMap());
    }

    public Date addbusinesshour(Date startDate, BigDecimal noOfHours, List weekends, List holidays, Map bizHrMap) {
        // A Date start is widened to a Timestamp at its stored milliseconds.
        return addBizHours(totime(startDate), noOfHours, weekends, holidays, bizHrMap);
    }

    public String timebetween(Timestamp startDate, Timestamp endDate) {
        return timeBetween(startDate, endDate);
    }

    public String timebetween(Timestamp startDate, Date endDate) {
        return timeBetween(startDate, endDate);
    }

    public String timebetween(Date startDate, Date endDate) {
        return timeBetween(startDate, endDate);
    }

    public String timebetween(Date startDate, Timestamp endDate) {
        return timeBetween(startDate, endDate);
    }

    public String timeBetween(Object startDate, Object endDate) {
        String timeBtw = null;
        try {
            // A java.sql.Date throws UnsupportedOperationException from toInstant, so any
            // non-Timestamp date is first copied into a plain java.util.Date.
            Instant stIns = startDate instanceof Timestamp ? ((Timestamp) startDate).toInstant() : new Date(((Date) startDate).getTime()).toInstant();
            Instant endIns = endDate instanceof Timestamp ? ((Timestamp) endDate).toInstant() : new Date(((Date) endDate).getTime()).toInstant();
            Duration duration = Duration.between(stIns, endIns);
            long hours = duration.toHours();
            // Minutes and seconds are the remainders within the hour and within the minute, while
            // hours can exceed 24. When endDate is before startDate every part is zero or
            // negative, so the result is empty as well.
            int minutes = (int) ((duration.getSeconds() % 3600) / 60);
            int seconds = (int) (duration.getSeconds() % 60);
            // A part is dropped only when the span is shorter than it, and there is no padding:
            // 3725 s gives "1:2:5" and 3605 s "1:0:5". Equal instants give an empty string.
            timeBtw = (hours > 0 ? (hours + ":") : "") + (duration.toMinutes() > 0 ? (minutes + ":") : "") + (duration.getSeconds() > 0 ? seconds : "");
            logger.log(Level.SEVERE, "Inside timeBetween() startDate:{0} endDate:{1} timeBetween:{2}", new Object[]{startDate, endDate, timeBtw});
        } catch (Exception e) {
            // Arguments that are not dates fail the casts, are filed as a conversion error, and
            // the exception is rethrown.
            ErrorConstants.fileError(102,"dataTypError","convertionError", new String[]{"Input contains invalid entries hence", "valid date and perfom expected operation"},-1);
            throw e;
        }
        return timeBtw;
    }
}
