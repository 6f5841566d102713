package com.zoho.deluge.execute;
import com.zoho.deluge.error.ErrorConstants;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

public class EvalBuiltInFunction {
    static SimpleDateFormat twentyFourHrsformat = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat twentyFourHrsformatWithSec = new SimpleDateFormat("HH:mm:ss");
    static SimpleDateFormat tweleveHrsformat = new SimpleDateFormat("hh:mm aa");
    static SimpleDateFormat tweleveHrsformatWithSec = new SimpleDateFormat("hh:mm:ss aa");
    static String date_twentyFourHrsformatWithSec = "MMMM yyyy,HH:mm:ss";
    static String date_twentyFourHrsformatWithoutSec = "MMMM yyyy,HH:mm";
    static String date_tweleveHrsformatWithSec = "MMMM yyyy,hh:mm:ss a";
    static String date_tweleveHrsformatWithoutSec = "MMMM yyyy,hh:mm a";
    static List<String> default_weekends = new ArrayList<String>();
    static Logger logger = Logger.getLogger(EvalBuiltInFunction.class.getName());

    /**
     * Uses a fixed 365-day year with no leap-year handling: 730 days gives 2.0. The result is
     * negative when arg2 is before arg1.
     */
    public BigDecimal yearfraction(Timestamp arg1, Timestamp arg2) {
        long MILLIS_PER_DAY = 24 * 60 * 60 * 1000; // 86_400_000
        long msDiff = arg2.getTime() - arg1.getTime();
        double retVal = msDiff / (double) MILLIS_PER_DAY;
        double yearFraction = retVal / 365;
        return BigDecimal.valueOf(yearFraction);
    }

    public BigDecimal yearfraction(Date arg1, Date arg2) {
        return yearfraction(totime(arg1), totime(arg2));
    }

    public BigDecimal yearfraction(Date arg1, Timestamp arg2) {
        return yearfraction(totime(arg1), arg2);
    }

    public BigDecimal yearfraction(Timestamp arg1, Date arg2) {
        return yearfraction(arg1, totime(arg2));
    }


    public Object smallest(List numbers) {
        return minOrMax(0, numbers);
    }

    public Object largest(List numbers) {
        return minOrMax(1, numbers);
    }

    public Object minOrMax(int order, List numbers) {
        try {
            // Each element goes through its string form, so numeric text like "3.5" is accepted
            // and anything unparsable throws.
            double[] doubleArray = numbers.stream().mapToDouble(i -> Double.parseDouble(i + "")).toArray();
            double small;
            if (order == 0) {
                // An empty list has no minimum or maximum, so getAsDouble throws. This is caught
                // below and reported as a conversion error.
                small = DoubleStream.of(doubleArray).min().getAsDouble();
            } else {
                small = DoubleStream.of(doubleArray).max().getAsDouble();
            }
            // Whole results come back as a Long and fractional ones as a Double.
            boolean isInt = (small % 1) == 0;
            if (isInt) {
                BigDecimal k = BigDecimal.valueOf(small);
                return k.toBigInteger().longValue();
            }
            return small;
        }
        catch (Exception e) {
            // The error is filed and the same exception is rethrown, so callers still see the
            // failure.
            ErrorConstants.fileError(102,"dataTypError","convertionError", new String[]{"List contains invalid(TEXT) entries hence", "valid list and perfom desired operations"},-1);
            throw e;
        }
    }

    public Object average(List numbers) {
        try {
            double[] doubleArray = numbers.stream().mapToDouble(i -> Double.parseDouble(i + "")).toArray();
            double avg = DoubleStream.of(doubleArray).average().getAsDouble();
            // Whole averages are cast to int, so values beyond the int range do not survive.
            // Fractional ones stay double.
            boolean isInt = (avg % 1) == 0;
            if (isInt) {
                return (int) avg;
            }
            return avg;
        } catch (Exception e) {
            ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[]{"List contains invalid(TEXT) entries hence", "valid list and perfom desired operations"}, -1);
            throw e;
        }
    }

    public Object percentile(List latencies, Long percentile) {
        try {
            double[] doubleArray = latencies.stream().mapToDouble(i -> Double.parseDouble(i + "")).toArray();
            Arrays.sort(doubleArray);
            // Nearest-rank: 10 values at 90 give ceil(9.0)=9, the 9th smallest. A percentile of 0
            // gives index -1 and throws.
            double percentVal = (percentile.doubleValue() / 100) * doubleArray.length;
            int index = (int) Math.ceil(percentVal);
            double obj = doubleArray[index - 1];
            boolean isInt = (obj % 1) == 0;
            if (isInt) {
                return (int) obj;
            }
            return obj;
        } catch (Exception e) {
            ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[]{"List contains invalid(TEXT) entries hence", "valid list and perfom desired operations"}, -1);
            throw e;
        }
    }

    public Object median(List numbers) {
        try {
            logger.log(Level.SEVERE, "::MEDIAL::FUNCTION::USAGE::");
            double[] doubleArray = numbers.stream().mapToDouble(i -> Double.parseDouble(i + "")).toArray();
            Arrays.sort(doubleArray);
            // For [1,2,3,4], middle is 2 and the median is (2+3)/2 = 2.5. For odd lengths, the
            // single middle value is used.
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
            // k is 1-based: 1 is the smallest. Anything outside 1..size is reported as an index
            // error.
            int nth = k.intValue();
            double obj= doubleArray[nth - 1];
            boolean isInt = (obj % 1) == 0;
            if (isInt) {
                return (int) obj;
            }
            return obj;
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
            // largest is 1-based from the top: 1 reads the last sorted slot.
            double obj=doubleArray[doubleArray.length - nth];
            boolean isInt = (obj % 1) == 0;
            if (isInt) {
                return (int) obj;
            }
            return obj;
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
        return rank(numbers, k, "DESC");
    }

    /**
     * Returns the 1-based position of k after sorting. Any order other than "ASC", in any case,
     * sorts descending. Ties take the first, lowest rank. The match uses exact double equality.
     */
    public Object rank(List numbers, double k, String order) {
        try {
            Double [] doubleArray =numbers.stream().mapToDouble(i -> Double.parseDouble(i + "")).boxed().toArray(Double[]::new);
            if (("ASC").equals(order.toUpperCase())) {
                Arrays.sort(doubleArray);
            } else {
                Arrays.sort(doubleArray, Collections.reverseOrder());
            }
            int[] filteredArr = IntStream.range(0, doubleArray.length)
                    .filter(i -> doubleArray[i] == k).toArray();
            // An empty match list throws ArrayIndexOutOfBoundsException here, which is reported as
            // element not present.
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

    /**
     * Only 12 selects the 12-hour clock. Every other value, e.g. 24, gives 24-hour output. A null
     * format or showSeconds fails on unboxing.
     */
    public String getReadableTime(Long date, Long format, Boolean showSeconds) {
        DateFormat dateFormat = null;
        if (12 == format) {
            dateFormat = showSeconds ? tweleveHrsformatWithSec : tweleveHrsformat;
        } else {
            dateFormat = showSeconds ? twentyFourHrsformatWithSec : twentyFourHrsformat;
        }
        return dateFormat.format(date);
    }

    public String getdate(Timestamp date) {
        return getReadableDate(date.getTime());
    }

    public String getdate(Date date) {
        return getReadableDate(date.getTime());
    }

    public String getReadableDate(Long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        String dayNumberSuffix = getOrdinalSuffix(cal.get(Calendar.DAY_OF_MONTH));
        // The suffix is quoted so its letters are not read as pattern letters. The output keeps a
        // leading space.
        DateFormat dateFormat = new SimpleDateFormat(" d'" + dayNumberSuffix + "' MMMM yyyy");
        return dateFormat.format(cal.getTime());

    }


    /**
     * 11, 12 and 13 (and 111, 112, 113) give "th", because value%100 minus value%10 is exactly 10
     * for them. 21 gives "st" and 22 gives "nd".
     */
    public static String getOrdinalSuffix(int value) {
        int hunRem = value % 100;
        int tenRem = value % 10;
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

    /**
     * Same ordinal day as getReadableDate followed by month, year and time. 12 picks the 12-hour
     * patterns and any other value picks 24-hour. The day comes from the default time zone of
     * Calendar.
     */
    public String getReadableDateTime(Long millis, Long format, Boolean showSeconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        String dayNumberSuffix = getOrdinalSuffix(cal.get(Calendar.DAY_OF_MONTH));
        DateFormat dateFormat = null;
        String hrFormat = "";
        if (12 == format) {
            dateFormat = showSeconds ? new SimpleDateFormat(" d'" + dayNumberSuffix + "' " + date_tweleveHrsformatWithSec) : new SimpleDateFormat(" d'" + dayNumberSuffix + "' " + date_tweleveHrsformatWithoutSec);
        } else {
            dateFormat = showSeconds ? new SimpleDateFormat(" d'" + dayNumberSuffix + "' " + date_twentyFourHrsformatWithSec) : new SimpleDateFormat(" d'" + dayNumberSuffix + "' " + date_twentyFourHrsformatWithoutSec);
        }
        return dateFormat.format(cal.getTime());
    }


    /**
     * Adds business time to startDate, one calendar day per pass. noOfHours is read as
     * hours.minutes, not decimal hours: 2.30 means 150 minutes and 2.50 means 170. A minutes part
     * above 60 is only logged. A zero amount runs neither loop, so the start time comes back
     * unchanged.
     */
    public Date addBizHours(Timestamp startDate, BigDecimal noOfHours, List weekend, List holidays, Map businessHour) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        /* ADD BUSINESS HOUR */
        String fromattedDouble = decimalFormat.format(noOfHours);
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
                // "-0.30" parses its hour part as 0 and loses the sign, so the sign is taken from
                // the text. This makes it -30 minutes, and "-1.30" makes -90.
                if (totalBizHrArr[0].startsWith("-")) {
                    noOfBizHrMins = -(Integer.parseInt(totalBizHrArr[1]));
                }
            }
        }
        int totalBizHrInMins = (noOfBizHr * 60) + noOfBizHrMins;
        double busHourStart = 9;
        double busHourEnd = 17;
        // A non-empty map must hold both "start" and "end". A missing key becomes the text "null"
        // and fails to parse. Both are in the same hours.minutes form, so 9.30 means 09:30.
        if (!businessHour.isEmpty()) {
            busHourStart = Double.valueOf(businessHour.get("start") + "");
            busHourEnd = Double.valueOf(businessHour.get("end") + "");
        }
        // Convert to integer to compare
        long modbusHourStart = (long) (busHourStart * 100);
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
        // The length of one business day in minutes, e.g. 17*60 - 9*60 = 480.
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
            if (isWorkingDay(cal, weekendListInt, holidaysList)) {
                long currentTime = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
                // An end below the start is read as a window that crosses midnight, so any time
                // after the start or before the end counts.
                boolean isBussHour = modbusHourEnd > modbusHourStart && currentTime >= (modbusHourStart) && currentTime <= (modbusHourEnd) || modbusHourEnd < modbusHourStart && (currentTime >= (modbusHourStart) || currentTime <= (modbusHourEnd));
                if (isBussHour) {
                    int currentMins = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
                    // Inside business hours, only the rest of today counts. Before the start, the
                    // whole day counts. After the end, nothing counts.
                    computedBizHrsInMins += endBizHrsInMin - (currentMins);
                } else if (currentTime <= (modbusHourStart)) {
                    computedBizHrsInMins += busHoursAdayInMin;
                }
                // Once enough minutes are gathered, the result is the day's start plus what was
                // still needed. Example: Monday 10:00 with 9 to 17, adding 3 h gives 420
                // collected, 240 excess, and 9:00+240 min = 13:00.
                if (computedBizHrsInMins >= totalBizHrInMins) {
                    cal.set(Calendar.HOUR_OF_DAY, startBizHr);
                    cal.set(Calendar.MINUTE, startBizHrMins);
                    int excessTime = (int) (computedBizHrsInMins - totalBizHrInMins);
                    int diffTime = (busHoursAdayInMin - excessTime);
                    cal.add(Calendar.MINUTE, diffTime);
                    break;
                }
            }
            // The loop counter only caps how many days are scanned. Each pass moves to the next
            // day at business start.
            cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, startBizHr);
            cal.set(Calendar.MINUTE, startBizHrMins);
        }
        /* backward with business hours (-) */
        for (int i = -1; i >= totalBizHrInMins; i--) {
            if (isWorkingDay(cal, weekendListInt, holidaysList)) {
                long currentTime = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
                boolean isBussHour = modbusHourEnd > modbusHourStart && currentTime >= (modbusHourStart) && currentTime <= (modbusHourEnd) || modbusHourEnd < modbusHourStart && (currentTime >= (modbusHourStart) || currentTime <= (modbusHourEnd));
                if (isBussHour) {
                    int currentMins = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
                    // Backward, inside hours, this adds the negative span back to the day's start.
                    computedBizHrsInMins += startBizHrsInMin - (currentMins);
                } else if (currentTime <= (modbusHourStart)) {
                    computedBizHrsInMins -= busHoursAdayInMin;
                    cal.add(Calendar.DATE, -1);
                }
                // Example: Monday 15:00 with 9 to 17, subtracting 2 h gives -360 collected and
                // -240 excess, so 17:00-240 min = 13:00.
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
            // Each backward pass moves to the previous day at business end.
            cal.add(Calendar.DATE, -1);
            cal.set(Calendar.HOUR_OF_DAY, endBusinessHr);
            cal.set(Calendar.MINUTE, endBusinessMin);
        }
        return totime(cal.getTimeInMillis());
    }

    public Date addbusinesshour(Timestamp startDate, BigDecimal noOfHours) {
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
        return addBizHours(totime(startDate), noOfHours, weekends, holidays, bizHrMap);
    }

    public String timebetween(Timestamp arg1, Timestamp arg2) {
        return timeBetween(arg1, arg2);
    }

    public String timebetween(Timestamp arg1, Date arg2) {
        return timeBetween(arg1, arg2);
    }

    public String timebetween(Date arg1, Date arg2) {
        return timeBetween(arg1, arg2);
    }

    public String timebetween(Date arg1, Timestamp arg2) {
        return timeBetween(arg1, arg2);
    }

    /**
     * Both arguments must be Timestamp or Date. Anything else fails the cast and is reported as a
     * conversion error.
     */
    public String timeBetween(Object startDate, Object endDate) {
        String timeBtw = null;
        try {
            Instant stIns = startDate instanceof Timestamp ? ((Timestamp) startDate).toInstant() : new Date(((Date) startDate).getTime()).toInstant();
            Instant endIns = endDate instanceof Timestamp ? ((Timestamp) endDate).toInstant() : new Date(((Date) endDate).getTime()).toInstant();
            Duration duration = Duration.between(stIns, endIns);
            long hours = duration.toHours();
            // Hours are total hours, not capped at 24. Minutes and seconds are what is left within
            // the hour and minute.
            int minutes = (int) ((duration.getSeconds() % 3600) / 60);
            int seconds = (int) (duration.getSeconds() % 60);
            // Zero parts are dropped and there is no padding: 3725 s gives "1:2:5". Equal instants
            // give an empty string.
            timeBtw = (hours > 0 ? (hours + ":") : "") + (minutes > 0 ? (minutes + ":") : "") + (seconds > 0 ? seconds : "");
            logger.log(Level.SEVERE, "Inside timeBetween() startDate:{0} endDate:{1} timeBetween:{2}", new Object[]{startDate, endDate, timeBtw});
        } catch (Exception e) {
            ErrorConstants.fileError(102,"dataTypError","convertionError", new String[]{"Input contains invalid entries hence", "valid date and perfom expected operation"},-1);
            throw e;
        }
        return timeBtw;
    }

}
