package com.zoho.deluge.execute;
import com.zoho.deluge.error.ErrorConstants;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class EvalBuiltInFunction{
	public static enum MyDayOfWeek {
	     	SATURDAY(Calendar.SATURDAY,"saturday"),
	        SUNDAY(Calendar.SUNDAY,"sunday"),
	        MONDAY(Calendar.MONDAY,"monday"),
	        TUESDAY(Calendar.TUESDAY,"tuesday"),
	        WEDNESDAY(Calendar.WEDNESDAY,"wednesday"),
	        THURSDAY(Calendar.THURSDAY, "thursday"),
	        FRIDAY(Calendar.FRIDAY,"friday");
	     
	     private int day_of_week;
	     private String week_day;

	     MyDayOfWeek(int id,String day) {
	         this.day_of_week = id;
	         this.week_day = day;
	         
	     }

	     public int getId() {
	         return day_of_week;
	     }
	     public String getValue() {
	         return week_day;
	     }
	     
	     public static MyDayOfWeek getValue(String week_day) {
	    	 for(MyDayOfWeek day:MyDayOfWeek.values()) {
	    		 if(week_day.equals(day.getValue())) {
	    			 return day;
	    		 }
	    	 }
			return null;
	     }
	}
	static List<String> default_weekends = new ArrayList<>();

	static Logger logger = Logger.getLogger(EvalBuiltInFunction.class.getName());
	
	public BigDecimal todecimal(Long arg1) {
		return new BigDecimal(arg1.longValue()).setScale(2);
	}

	public BigDecimal todecimal(BigDecimal arg1) {
		return arg1;
	}

	public void todecimal(java.util.Date arg1) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[] { "DATE", "Decimal" }, -1);

	}

	public void todecimal(Timestamp arg1) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[] { "DATE-TIME", "Decimal" }, -1);
	}

	public void todecimal(java.lang.Boolean arg1) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "TRUE/FALSE", "Decimal" }, -1);
	}

	public void todecimal(List arg1) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "LIST", "Decimal" }, -1);
	}

	public void todecimal(Map arg1) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "KEY-VALUE", "Decimal" }, -1);
	}

	
	
	public Long tolong(BigDecimal arg1) {
		return arg1.longValue();
	}

	private final Pattern long_pattern = Pattern.compile("0[xX][A-Fa-f0-9]+");

	public Long tolong(String arg1) {

		try {
			Long convertVal = null;
			if (arg1 != null && long_pattern.matcher(arg1).matches()) {
				convertVal = Long.parseLong(arg1.substring(2), 16);
			} else
			if (arg1.contains(".")) {
				BigDecimal d = new BigDecimal(arg1);
				convertVal = d.longValue();
			} else {
				convertVal = new Long(arg1);
			}
			return convertVal;
		}catch (NumberFormatException nfe) {
			ErrorConstants.fileError(102, "dataTypError", "convertionError",
					new String[] { "TEXT", "Long" }, -1);
			return null;
		}
	}

	public Long tolong(Long arg1) {
		return arg1.longValue();
	}

	public void tolong(java.lang.Boolean bool) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "TRUE/FALSE", "Long" }, -1);
	}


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
		return time.getTime();
	}

	public BigDecimal degrees(Long arg) {
		return BigDecimal.valueOf(Math.toDegrees(arg.longValue()));
	}

	public BigDecimal degrees(BigDecimal arg) {
		return BigDecimal.valueOf(Math.toDegrees(arg.doubleValue()));
	}

	public BigDecimal radians(Long arg) {
		return BigDecimal.valueOf(Math.toRadians(arg.longValue()));
	}

	public BigDecimal radians(BigDecimal arg) {
		return BigDecimal.valueOf(Math.toRadians(arg.doubleValue()));
	}

	public BigDecimal signum(Long arg) {
		return BigDecimal.valueOf(Math.signum(arg.doubleValue()));
	}

	public BigDecimal signum(BigDecimal arg) {
		return BigDecimal.valueOf(Math.signum(arg.doubleValue()));
	}

	public BigDecimal truncate(BigDecimal arg1, Long arg2) {
		return arg1.setScale(arg2.intValue(), RoundingMode.DOWN);
	}

	// Random value between the two bounds, in whichever order they are given
	public Long randomnumber(Long arg1, Long arg2) {
		if (arg1 > arg2) {
			return (long) (arg2.longValue() + Math.random() * (arg1 - arg2));
		}
		return (long) (arg1.longValue() + Math.random() * (arg2 - arg1));
	}

	public BigDecimal randomnumber(BigDecimal arg1, BigDecimal arg2) {
		return BigDecimal.valueOf(randomnumber(Double.valueOf(arg1.doubleValue()), Double.valueOf(arg2.doubleValue())));
	}

	public BigDecimal randomnumber(BigDecimal arg1, Long arg2) {
		return BigDecimal.valueOf(randomnumber(Double.valueOf(arg1.doubleValue()), Double.valueOf(arg2.doubleValue())));
	}

	public BigDecimal randomnumber(Long arg1, BigDecimal arg2) {
		return BigDecimal.valueOf(randomnumber(Double.valueOf(arg1.doubleValue()), Double.valueOf(arg2.doubleValue())));
	}

	public double randomnumber(Double arg1, Double arg2) {
		if (arg1 > arg2) {
			return arg2 + Math.random() * (arg1 - arg2);
		}
		return arg1 + Math.random() * (arg2 - arg1);
	}

	public BigDecimal frac(BigDecimal arg) {
		BigDecimal frac = arg.subtract(new BigDecimal(arg.intValue()));
		return frac;
	}

	public Long unixepoch(String time) throws ParseException {
		return unixepoch(time, getFromTimeZone());
	}

	// Reinterprets the local wall-clock time of the value in the given time zone
	public Long unixepoch(String time, String timeZone) throws ParseException {
		if (time != null) {
			TimeZone timezone = TimeZone.getTimeZone(timeZone);
			Timestamp timestamp = totime(time);
			SimpleDateFormat dfm = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss SSS");
			String dtString = dfm.format(timestamp);
			SimpleDateFormat dfm1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss SSS");
			dfm1.setTimeZone(timezone);
			java.util.Date ptTime = dfm1.parse(dtString);
			return ptTime.getTime();
		}
		return null;
	}

	public void tolong(List arg1) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "LIST", "Long" }, -1);
	}

	public void tolong(Map arg1) {
		ErrorConstants.fileError(102, "dataTypError", "convertionError",
				new String[] { "KEY-VALUE", "Long" }, -1);
	}

	public Long tonumber(BigDecimal arg1) {
		return tolong(arg1);
	}

	public Long tonumber(String arg1) {
		return tolong(arg1);
	}

	public Long tonumber(Long arg1) {
		return tolong(arg1);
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

	public void tonumber(List arg1) {
		tolong(arg1);
	}

	public void tonumber(Map arg1) {
		tolong(arg1);
	}

	public static Object tohex(BigDecimal arg1) {
		return Long.toHexString(arg1.longValue());
	}
	

	public Object tohex(Long arg1) {
		return Long.toHexString(arg1);
	}

	
	
	private String formatNumber(BigDecimal arg1, String arg2) {
		NumberFormat formatter;
		if (arg2.contains("%")) {
			formatter = NumberFormat.getPercentInstance();
		} else {
			formatter = new DecimalFormat(arg2);
		}
		return formatter.format(arg1);
	}

	public java.util.Date addday(Timestamp arg1, Long arg2) {
		return new Timestamp(addDay(arg1.getTime(), arg2));
	}

	public java.util.Date addday(java.util.Date arg1, Long arg2) {
		return new java.sql.Date(addDay(arg1.getTime(), arg2));
	}

	private Long addDay(Long arg1, Long arg2) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(arg1);
		int currentday = cal.get(Calendar.DAY_OF_MONTH);
		int newdate = currentday + arg2.intValue();
		cal.set(Calendar.DAY_OF_MONTH, newdate);
		return cal.getTimeInMillis();
	}

	public Timestamp addbusinessday(Timestamp arg1, Long arg2) {
		return new Timestamp(addBusinessDay(arg1.getTime(), arg2));
	}

	public java.util.Date addbusinessday(Timestamp arg1, Long arg2, List weekends) {
		return new java.sql.Date(addBusinessDay(arg1.getTime(), arg2, weekends));
	}

	public java.util.Date addbusinessday(Timestamp arg1, Long arg2, List weekends, List holidays) {
		return new java.sql.Date(addBusinessDay(arg1.getTime(), arg2, weekends, holidays));
	}

	public java.util.Date addbusinessday(java.util.Date arg1, Long arg2) {
		return new java.sql.Date(addBusinessDay(arg1.getTime(), arg2));
	}

	public java.util.Date addbusinessday(java.util.Date arg1, Long arg2, List weekends) {
		return new java.sql.Date(addBusinessDay(arg1.getTime(), arg2, weekends));
	}

	public java.util.Date addbusinessday(java.util.Date arg1, Long arg2, List weekends, List holidays) {
		return new java.sql.Date(addBusinessDay(arg1.getTime(), arg2, weekends, holidays));

	}

	public Long addBusinessDay(Long arg1, Long arg2) {
		return addBusinessDay(arg1, arg2, default_weekends);
	}

	public Long addBusinessDay(Long arg1, Long arg2, List<String> weekendsList) {
		return addBusinessDay(arg1, arg2, weekendsList, new ArrayList());
	}

	public Long addBusinessDay(Long arg1, Long arg2, List<String> weekendsList, List holidays) {
		List<Integer> weekendListInt = new ArrayList<Integer>();
		List<java.util.Date> holidaysList = new ArrayList<>();
		businessDayWrapper(weekendsList, holidays, weekendListInt, holidaysList);
		return computeBusinessDay(arg1, arg2, weekendListInt, holidaysList, true);
	}

	
	

	public Timestamp subbusinessday(Timestamp arg1, Long arg2) {
		return new Timestamp(subBusinessDay(arg1.getTime(), arg2));
	}

	public java.util.Date subbusinessday(Timestamp arg1, Long arg2, List weekends) {
		return new java.sql.Date(subBusinessDay(arg1.getTime(), arg2, weekends));
	}

	public java.util.Date subbusinessday(Timestamp arg1, Long arg2, List weekends, List holidays) {
		return new java.sql.Date(subBusinessDay(arg1.getTime(), arg2, weekends, holidays));
	}

	public java.util.Date subbusinessday(java.util.Date arg1, Long arg2) {
		return new java.sql.Date(subBusinessDay(arg1.getTime(), arg2));
	}

	public java.util.Date subbusinessday(java.util.Date arg1, Long arg2, List weekends) {
		return new java.sql.Date(subBusinessDay(arg1.getTime(), arg2, weekends));
	}

	public java.util.Date subbusinessday(java.util.Date arg1, Long arg2, List weekends, List holidays) {
		return new java.sql.Date(subBusinessDay(arg1.getTime(), arg2, weekends, holidays));

	}

	public Long subBusinessDay(Long arg1, Long arg2) {
		return subBusinessDay(arg1, arg2, default_weekends);
	}

	public Long subBusinessDay(Long arg1, Long arg2, List<String> weekendsList) {
		if (arg2 != null && arg2 > 365){
			ErrorConstants.fileError(128, "dateBuiltInLimit", "dateTimeBuiltinArgSizeLimitation",
					new String[] { "subBusinessDay", "number-of-days" }, -1);
		}
		return subBusinessDay(arg1, arg2, weekendsList, new ArrayList());
	}

	public Long subBusinessDay(Long arg1, Long arg2, List<String> weekendsList, List holidays) {
		List<Integer> weekendListInt = new ArrayList<Integer>();
		List<java.util.Date> holidaysList = new ArrayList<>();
		businessDayWrapper(weekendsList, holidays, weekendListInt, holidaysList);
		return computeBusinessDay(arg1, arg2, weekendListInt, holidaysList, false);
	}

	// Fills weekendListInt with Calendar day-of-week ids and holidaysList with the holiday dates
	public void businessDayWrapper(List<String> weekendsList, List holidays, List<Integer> weekendListInt,
			List<java.util.Date> holidaysList) {
		weekendsList = weekendsList.stream().distinct().map(String::toUpperCase).collect(Collectors.toList());
		List<MyDayOfWeek> weekDayList = weekendsList.stream().map(MyDayOfWeek::valueOf).collect(Collectors.toList());

		weekDayList.stream().map(MyDayOfWeek::getId).collect(Collectors.toCollection(() -> weekendListInt));
		Object holidayType = null;
		if (holidays.size() > 0) {
			holidayType = holidays.get(0);
			if (holidayType instanceof java.util.Date) {
				holidaysList.addAll(holidays);
			} else if (holidayType instanceof String) {
				ArrayList<String> datesAsString = new ArrayList<String>();
				datesAsString.addAll(holidays);
				datesAsString.stream().distinct().map(this::todate).collect(Collectors.toCollection(() -> holidaysList));
			}
		}
	}

	public Long computeBusinessDay(Long timeInMillis, Long noOfDays, List<Integer> weekendListInt,
			List<java.util.Date> holidaysList, boolean sign) {
		String functionName = sign ? "addBusinessDay" : "subBusinessDay";
		if (noOfDays != null && noOfDays > 365) {
			ErrorConstants.fileError(128, "dateBuiltInLimit", "dateTimeBuiltinArgSizeLimitation",
					new String[] { functionName, "number-of-days" }, -1);
		}
		if (weekendListInt.stream().distinct().count() >= 7) {
			ErrorConstants.fileError(128, "dateBuiltInLimit", "dateTimeBuiltinArgSizeLimitation",
					new String[] { functionName, "weekends" }, -1);
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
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

	public Long noOfBusinessDay(Long startDate, Long endDate, List weekend, List holidays) {
		logger.log(Level.SEVERE, "-----No Of Bussiness Day-----");
		LocalDate sd =new java.sql.Date(startDate).toLocalDate();
		LocalDate ed =new java.sql.Date(endDate).toLocalDate();
		int numofDays = (int)ChronoUnit.DAYS.between(sd,ed);
		List<Integer> weekendListInt = new ArrayList<Integer>();
		List<java.util.Date> holidaysList = new ArrayList<>();
		businessDayWrapper(weekend, holidays, weekendListInt, holidaysList);	
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startDate);
		long noOfworkdys = numofDays;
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

	public Timestamp nextweekday(Timestamp arg1, String arg2) {
		return new Timestamp(iterateweekday(todate(arg1), arg2, true));
	}

	public java.util.Date nextweekday(java.util.Date arg1, String arg2) {
		return new java.sql.Date(iterateweekday(arg1, arg2, true));
	}

	public Timestamp previousweekday(Timestamp arg1, String arg2) {
		return new Timestamp(iterateweekday(todate(arg1), arg2, false));
	}

	public java.util.Date previousweekday(java.util.Date arg1, String arg2) {
		return new java.sql.Date(iterateweekday(arg1, arg2, false));
	}

	public long iterateweekday(java.util.Date arg1, String arg2, boolean arg3) {
		int weekday = MyDayOfWeek.valueOf(arg2.toUpperCase()).getId();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(arg1.getTime());
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		do {
			if (arg3)
				cal.add(Calendar.DAY_OF_MONTH, 1);// next
			else
				
				cal.add(Calendar.DAY_OF_MONTH, -1);
			dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

		} while (dayOfWeek != weekday);
		return cal.getTimeInMillis();
	}

	public java.util.Date workday(java.util.Date arg1, Long arg2) {
		return addbusinessday(arg1, arg2);
	}

	public java.util.Date workday(Timestamp arg1, Long arg2) {
		return workday(todate(arg1), arg2);
	}

	public java.util.Date workday(java.util.Date arg1, Long arg2, List weekends) {
		return addbusinessday(arg1, arg2, weekends);
	}

	public java.util.Date workday(Timestamp arg1, Long arg2, List weekends) {
		return workday(todate(arg1), arg2, weekends);
	}

	public java.util.Date workday(java.util.Date arg1, Long arg2, List weekends, List holidays) {
		return addbusinessday(arg1, arg2, weekends, holidays);
	}

	public java.util.Date workday(Timestamp arg1, Long arg2, List weekends, List holidays) {
		return workday(todate(arg1), arg2, weekends, holidays);
	}

	public Timestamp addmonth(Timestamp arg1, Long arg2) {
		return new Timestamp(addMonth(arg1.getTime(), arg2));
	}

	public java.util.Date addmonth(java.util.Date arg1, Long arg2) {
		return new java.sql.Date(addMonth(arg1.getTime(), arg2));
	}

	private Long addMonth(Long arg1, Long arg2) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(arg1);
		int baseMonth = cal.get(Calendar.MONTH);
		int baseDate = cal.get(Calendar.DAY_OF_MONTH);

		int calculatedMonth = baseMonth + arg2.intValue();
		// Reset the date so that customized month can accept 30's or 31's
		cal.clear(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.MONTH, calculatedMonth);
		int newMonthMaxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, Math.min(baseDate, newMonthMaxDate));
		return cal.getTimeInMillis();
	}

	public java.util.Date edate(java.util.Date arg1, Long arg2) {
		return addmonth(arg1, arg2);
	}

	public java.util.Date edate(Timestamp arg1, Long arg2) {
		return edate(todate(arg1), arg2);
	}

	public java.util.Date eomonth(java.util.Date arg1, Long arg2) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(arg1.getTime());
		/*
		 * Get Base month first
		 */
		int basemonth = cal.get(Calendar.MONTH);
		/*
		 * Usage: EOMONTH(create_date,+1) For the above code take created date
		 * Jan-2020, compute Jan-2020+1=Feb-2020 Jan=0 So,Jan-0 +1 =1 in Calendar field
		 * of month
		 */
		int computemonth = basemonth + arg2.intValue();

		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));

		cal.set(Calendar.DATE, 1);/* lowest date of month */
		cal.set(Calendar.MONTH, computemonth);/* Add month from Jan-2020 to Feb-2020 */
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));/* Feb-2020 max date=29 */

		return new java.sql.Date(cal.getTimeInMillis());
	}

	public java.util.Date eomonth(Timestamp arg1, Long arg2) {
		return eomonth(todate(arg1), arg2);
	}

	public java.util.Date tostartofyear(java.util.Date arg1) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(arg1.getTime());
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.MONTH, cal.getActualMinimum(Calendar.MONTH));
		return new java.sql.Date(cal.getTimeInMillis());
	}

	

	public java.util.Date tostartofmonth(java.util.Date arg1) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(arg1.getTime());
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		return new java.sql.Date(cal.getTimeInMillis());
	}


	public java.util.Date tostartofmonth(Timestamp arg1) {
		return tostartofmonth(todate(arg1));
	}

	public java.util.Date tostartofweek(java.util.Date arg1) {
		return new java.sql.Date(subday(arg1, Long.valueOf(getdayofweek(arg1).longValue() - 1L)).getTime());
	}

	public java.util.Date tostartofweek(Timestamp arg1) {
		return tostartofweek(todate(arg1));
	}

	public java.util.Date addweek(java.util.Date arg1, Long arg2) {
		return new java.sql.Date(addWeek(arg1.getTime(), arg2));
	}

	public Timestamp addweek(Timestamp arg1, Long arg2) {
		return new Timestamp(addWeek(arg1.getTime(), arg2));
	}

	private Long addWeek(Long arg1, Long arg2) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(arg1);
		int baseWeek = cal.get(Calendar.WEEK_OF_MONTH);

		int calculatedWeek = baseWeek + arg2.intValue();
		cal.set(Calendar.WEEK_OF_MONTH, calculatedWeek);
		return cal.getTimeInMillis();
	}

	public java.util.Date addyear(java.util.Date arg1, Long arg2) {
		return new java.sql.Date(addYear(arg1.getTime(), arg2));
	}

	public Timestamp addyear(Timestamp arg1, Long arg2) {
		return new Timestamp(addYear(arg1.getTime(), arg2));
	}

	private Long addYear(Long arg1, Long arg2) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(arg1);

		int baseYear = cal.get(Calendar.YEAR);
		int baseDate = cal.get(Calendar.DAY_OF_MONTH);

		int calculatedYear = baseYear + arg2.intValue();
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

	

}
