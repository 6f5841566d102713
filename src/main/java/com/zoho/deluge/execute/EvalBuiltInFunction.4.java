package com.zoho.deluge.execute;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.error.ErrorConstants;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EvalBuiltInFunction {
	/**
	 * Each id equals the matching java.util.Calendar DAY_OF_WEEK constant, with SUNDAY as 1 and
	 * SATURDAY as 7, so getId can be passed straight to setFirstDayOfWeek.
	 */
	public enum MyDayOfWeek {

		SATURDAY(7, "saturday"),
		SUNDAY(1, "sunday"),
		MONDAY(2, "monday"),
		TUESDAY(3, "tuesday"),
		WEDNESDAY(4, "wednesday"),
		THURSDAY(5, "thursday"),
		FRIDAY(6, "friday");
	
	    private int day_of_week;
	    private String week_day;
	
	    MyDayOfWeek(int id, String day) {
	        day_of_week = id;
	        week_day = day;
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

	private String fromTimeZone;
	
	static Logger logger = Logger.getLogger( com.zoho.deluge.execute.EvalBuiltInFunction.class.getName());
	
	/**
	 * Every Calendar here uses the JVM default time zone and locale, so all extracted fields
	 * depend on the server's zone.
	 */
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
	
	/**
	 * Calendar.MONTH is zero-based, so 1 is added to give 1 for January through 12 for December.
	 */
	private Integer getMonth(Long timeMilliSec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilliSec);
		return cal.get(Calendar.MONTH) + 1;
	}

	public Integer month(Date date) {
		return getmonth(date);
	}

	public Integer month(Timestamp dt) {
		return getmonth(dt);
	}
	


	public Integer getweekofyear(Timestamp dt, String day) {
		return getWeekOfYear(dt.getTime(), MyDayOfWeek.getValue(day.toLowerCase()));
	}

	public Integer getweekofyear(Date date, String day) {
		return getWeekOfYear(date.getTime(), MyDayOfWeek.getValue(day.toLowerCase()));
	}

	public Integer getweekofyear(Timestamp dt) {
		return getWeekOfYear(dt.getTime(), MyDayOfWeek.SUNDAY);
	}
	
	public Integer getweekofyear(Date date) {
		return getWeekOfYear(date.getTime(), MyDayOfWeek.SUNDAY);
	}
	
	/**
	 * The week number depends on the chosen first day of week and on the default locale's minimal
	 * days in the first week, which is left unchanged. A null day, from a name that matched no
	 * constant, files error 102 and returns null.
	 */
	public Integer getWeekOfYear(Long timeMilliSec, MyDayOfWeek firstDayOfWeek) {
		if(null != firstDayOfWeek) {
			Calendar cal = Calendar.getInstance();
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
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	public Integer weekday(Date date) {
		return getdayofweek(date);
	}

	public Integer weekday(Timestamp dt) {
		// Truncating to midnight does not change the day of week, so the result matches
		// weekday(Date).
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
		// Truncating to midnight leaves the year unchanged.
		return year(todate(dt));
	}
	

	public Timestamp subday(Timestamp dt, Long days) {
		return new Timestamp(subDay(dt.getTime(), days));
	}
	
	public Date subday(Date date, Long days) {
		return new java.sql.Date(subDay(date.getTime(), days));
	}

	/**
	 * Subtracts by writing a day-of-month outside the month's range and letting the default
	 * lenient Calendar carry it into earlier months. For example, 3 March minus 5 gives day -2,
	 * which resolves to 26 February in a non-leap year. The amount is narrowed with intValue, so
	 * only its low 32 bits count.
	 */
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
		int calculatedMonth = baseMonth - months.intValue();

		// Moves the day to the 1st before changing the month, so that a day the target month lacks
		// cannot spill over. Without this, 31 March minus one month would become 31 February,
		// which rolls forward to 3 March.
		cal.clear(Calendar.DATE);
		cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));

		// A negative month index rolls back into earlier years. For example, January (0) minus 2
		// gives -2, which is November of the previous year.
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
	
	/**
	 * Shifts WEEK_OF_MONTH and keeps the day of week. Values outside the current month's weeks
	 * roll into neighbouring months under lenient resolution.
	 */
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
	
	/**
	 * Follows the same steps as subMonth: park on day 1, change the year, then clamp the day. This
	 * way, 29 February minus one year gives 28 February instead of 1 March.
	 */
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
		return new java.sql.Date(timeMilliSec);
	}
	
	public java.sql.Date todate(Date date) {
		return todate(date.getTime());
	}

	/**
	 * Truncates to local midnight in the JVM default time zone. For example, 15:42:10.500 becomes
	 * 00:00:00.000 on the same day.
	 */
	public java.sql.Date todate(Timestamp dt) {
		Calendar calendar = Calendar.getInstance();
     	calendar.setTimeInMillis(dt.getTime());
     	
     	calendar.set(Calendar.MILLISECOND,0);
     	calendar.set(Calendar.SECOND,0);
     	calendar.set(Calendar.MINUTE,0);
     	calendar.set(Calendar.HOUR_OF_DAY,0);
     	
     	return todate(calendar.getTimeInMillis());
	}

	/**
	 * longValueExact throws when the number has a non-zero fractional part or does not fit in a
	 * long. Either case files error 115.
	 */
	public java.sql.Date todate(BigDecimal number) {
		try {
			Long temp = number.longValueExact();
			return todate(temp);
		}
		catch(Exception e) {
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		return null;
	}

	public java.sql.Date todate(Long timeMilliSec, String dateFormat) {
		return todate(timeMilliSec);
	}
	
	/**
	 * The text is parsed with the user format. A Timestamp result is cut back to local midnight,
	 * so only a java.sql.Date is ever returned.
	 */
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
	
	/**
	 * Only ParseException is caught here. A Timestamp result is truncated to midnight before the
	 * type check.
	 */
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
	
	public java.sql.Date datevalue(Long timeMilliSec) {
		return new java.sql.Date(timeMilliSec);
	}

	public java.sql.Date datevalue(Date date) {
		return todate(date.getTime());
	}

	/**
	 * Keeps the time of day, because it calls todate(Long) rather than todate(Timestamp).
	 */
	public java.sql.Date datevalue(Timestamp dt) {
		return todate(dt.getTime());
	}
	
	/**
	 * Fractional or out-of-range numbers file error 100 here, not the 115 that todate uses.
	 */
	public java.sql.Date datevalue(BigDecimal number) {
		try {
			Long temp = number.longValueExact();
			return todate(temp);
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

	/**
	 * A null format skips parsing and goes straight to error 115.
	 */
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
	
	/**
	 * Logs at SEVERE on every call. Rebuilding from getTime drops any sub-millisecond nanos.
	 */
	public Timestamp totime(Timestamp dt) {
		logger.log(Level.SEVERE,"TO TIME IMPLEMENTATION - STATS");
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
			Long temp = number.longValueExact();
			return totime(temp);
		}
		catch(Exception e) {
			ErrorConstants.fileError(115, "unParsableDateDet", "unParsableDateError", -1);
		}
		return null;
	}
	
	/**
	 * A java.sql.Date result is widened to a Timestamp at its own midnight, so the method always
	 * yields a Timestamp or files error 115.
	 */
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
	
	/**
	 * Parsing errors from DataTypes propagate here as ParseException. They are not turned into a
	 * filed error.
	 */
	public Timestamp totime(String text, String format) throws ParseException {
		// a format with a time part needs a time in the text as well
		if(format.contains(":") && !text.contains(":") ) {
			// For example, a date-only text read with a pattern such as "yyyy-MM-dd HH:mm:ss" gets
			// the suffix appended, so the parse still succeeds.
			text = text +" 00:00:00";
		}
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
	
	/**
	 * Parses with totime(text, format) first. The Timestamp is then passed through
	 * DataTypes.convertTimeZone together with the fromTimeZone field.
	 */
	public Timestamp totime(String text, String format, String timeZone) throws ParseException {
		Timestamp ts = totime(text,format);
		ts = DataTypes.convertTimeZone(ts, timeZone, fromTimeZone);
		return ts;
	}
	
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
		return addHour(date.getTime(), hours);
	}

	/**
	 * HOUR is the 12-hour field. Values past 11 carry through AM_PM, so 10 AM plus 5 gives HOUR
	 * 15, which is 3 PM. Going past midnight also moves the date forward.
	 */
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

	/**
	 * Overflow carries into the hour. For example, minute 50 plus 20 gives 70, which is minute 10
	 * of the next hour.
	 */
	private Timestamp addMinutes(long timeInMillis, Long minutes) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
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

	/**
	 * Second values outside 0..59 carry into the minute in the same way as addMinutes.
	 */
	private Timestamp addSeconds(long timeInMillis, Long seconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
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

	/**
	 * Uses the 12-hour HOUR field, like addHour. At 1 AM minus 3, HOUR becomes -2, which resolves
	 * to 10 PM on the previous day.
	 */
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

	/**
	 * Negative results borrow from the hour. For example, minute 5 minus 10 gives -5, which is
	 * minute 55 of the previous hour.
	 */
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

}
