/*
 * Converts values between the script type tags of DelugeType and Java objects. It names the type
 * of a runtime value, parses text into dates, timestamps and durations, casts a value to a target
 * type, and renders lists and maps as JSON or text. typeCast is the hub: getObjectBasedValue and
 * its sibling map a parser constant code to a DelugeType through ConstantsUtil and then call it,
 * and listtoJson and maptoJson recurse into each other and call it to render dates and text.
 * Text-to-date work runs through convertStringToDate, which tries getMilliSecondsDeltaString first
 * and then getTimestamp, using either the given format or one found by getDateFormatForDateObject.
 * Apart from a logger and a compiled time pattern, the static methods keep no state between calls.
 */
package com.zoho.deluge;

import com.zoho.deluge.collectionobject.TSArrayList;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.file.File;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.util.ConstantsUtil;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.workengine.parser.grammar.ApplicationParser;
import com.zoho.workengine.parser.symbolTable.NView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTypes {
    static Logger out = Logger.getLogger(
            DataTypes.class.getName());
    /**
     * Matches clock text of two or three colon-separated groups of one or two digits, with an
     * optional AM or PM after a space, in any case: "9:30" and "09:30:15 pm" match, "930" does
     * not. It is only used to log time-like text in the two getObjectBasedValue variants.
     */
    public static final Pattern TIME_PATTERN = Pattern.compile("^(([0-9]{1,2}):){1,2}[0-9]{1,2}( (A|P)M)?$", Pattern.CASE_INSENSITIVE);
    /**
     * Each constant pairs an upper-case internal name (getTypeAsString), a lower-case script name
     * (getDisplayType) and a Java class. The internal name of NULL_TYPE is "NULLTYPE", not the
     * constant name, and NULL_TYPE has no Java class. STRING and CONNECTION share String.class, so
     * the class alone does not identify a constant.
     */
    public enum DelugeType {
        STRING(	"STRING"	,"string",String.class),
        BIGINT(	"BIGINT"		,"int",Long.class),
        DATE(	"DATE"		,"date",Date.class),
        TIMESTAMP("TIMESTAMP","datetime",Timestamp.class),
        DECIMAL(	"DECIMAL"	,"float",BigDecimal.class),
        BOOLEAN("BOOLEAN"	,"bool",Boolean.class),
        MAP(		"MAP"		,"map",Map.class),
        NULL_TYPE(	"NULLTYPE"	,"null",null),
        LIST(	"LIST"		,"list",List.class),
        OBJECT(	"OBJECT"		,"obj",Object.class),
        NVIEW(	"NVIEW"		,"nview",NView.class),
        /**
         * Collection.class here is the nested DataTypes.Collection enum below, which shadows
         * java.util.Collection in this file.
         */
        COLLECTION(	"COLLECTION"		,"collection",Collection.class),
        CONNECTION("CONNECTION","connection",String.class),
		ARRAY("ARRAY"		,"array",Object[].class),
        FILE(	"FILE"		,"file",File.class)
        ;
        
        String type = null;
        String displayType = null;
        Class javaType = null;
        private DelugeType(String type,String displayType,Class javaType) {
            this.type = type;
            this.displayType = displayType;
            this.javaType = javaType;
        }
        public String getTypeAsString(){
            return this.type;
        }
        public String getDisplayType(){
            return this.displayType;
        }
        
        public Class getJavaType(){
        	return javaType;
        }
        /**
         * Lower-cases the argument and compares it exactly with each display name, so "Float"
         * gives DECIMAL while "decimal" gives null. A null argument throws NullPointerException.
         */
        public static DelugeType fromDisplayType(String displayType){
        	for (DelugeType value : DelugeType.values()) {
				if (value.getDisplayType().equals(displayType.toLowerCase())) {
					return value;
				}
			}
    		return null;
        }
        /**
         * Checks run in a fixed order: "COLLECTION" in any case, then whatever
         * FunctionsUtil.isList accepts, then a case-insensitive match on the internal names. Any
         * other text except exactly "VOID" is taken as an NVIEW name. So "bigint" gives BIGINT,
         * "Orders" gives NVIEW, and "VOID" gives null, but "void" gives NVIEW because that last
         * test is case-sensitive.
         */
        public static DelugeType fromStringType(String stringType){
        	if(stringType.equalsIgnoreCase("COLLECTION")) {
        		return COLLECTION;
        	}
        	if(FunctionsUtil.isList(stringType)){
        		return DelugeType.LIST;
        	}
        	for (DelugeType value : DelugeType.values()) {
				if (value.getTypeAsString().toUpperCase().equals(stringType.toUpperCase())) {
					return value;
				}
			}
    		if(!stringType.equals("VOID"))
			{
				return NVIEW;
			}
    		return null;
        }
        /**
         * Timestamp is tested before Date because it extends java.util.Date; swapping the two
         * would report every timestamp as DATE. Any value matching no branch, including null, a
         * Float or a String, yields STRING.
         */
        public static DelugeType getDataType(Object val) {
    		if(val instanceof BigDecimal || val instanceof Double){
    			return DECIMAL;
    		}else if(val instanceof Integer||val instanceof Long||val instanceof BigInteger){
				return BIGINT;
			}else if(val instanceof Boolean){
				return BOOLEAN;
				
			}else if(val instanceof Map){
				return MAP;
			}else if(val instanceof List){
				return LIST;
			}else if(val instanceof Timestamp){
				return TIMESTAMP;
			}else if(val instanceof Date){
				return DATE;
			}else if(val instanceof ValueObject){
				return NVIEW;
			}else if(val instanceof File){
				return FILE;
			}else{
    			return STRING;
    		}
    	}
    }
    /**
     * Turns the simple class name of a map or list class into "MAP" or "LIST" for error messages.
     * Other names come back unchanged, so "HashMap" gives "MAP" and "String" stays "String".
     */
    public static String getProperDataTypeName(String objectName)
	{
    	if(TSHashMap.class.getSimpleName().equals(objectName)  || HashMap.class.getSimpleName() .equals(objectName) || Map.class.getSimpleName().equals(objectName))
    	{
    		return DelugeType.MAP.type;
    	}
    	else if(TSArrayList.class.getSimpleName().equals(objectName)||ArrayList.class.getSimpleName().equals(objectName) || List.class.getSimpleName().equals(objectName))
    	{
    		return DelugeType.LIST.type;
    	}
		return objectName;
	}
    /**
     * A composite script type whose fields are looked up by link name; KEY_PAIR has the fields
     * "key" and "value", both typed OBJECT. getDataType throws NullPointerException for an unknown
     * name, so callers check hasField first, while getDetails simply returns null.
     */
    public enum Collection {
    	KEY_PAIR(Collection_Fields.KEY_PAIR_KEY,Collection_Fields.KEY_PAIR_VALUE)
    	;
    	/**
    	 * Keyed by link name and filled once per constant in the constructor.
    	 */
    	HashMap<String,Collection_Fields> fields = null;
    	private Collection(Collection_Fields... fields) {
    		HashMap<String,Collection_Fields> fieldMap = new HashMap<String, DataTypes.Collection_Fields>();
    		for(Collection_Fields eachField : fields) {
    			fieldMap.put(eachField.getLinkName(), eachField);
    		}
    		this.fields = fieldMap;
    	}
    	public boolean hasField(String fieldName) {
    		return fields.containsKey(fieldName);
    	}
    	public DelugeType getDataType(String fieldName) {
    		return fields.get(fieldName).getDelugeType();
    	}
    	public Collection_Fields getDetails(String fieldName) {
    		return fields.get(fieldName);
    	}
    }
    /**
     * Describes one field of a Collection type: its DelugeType, a display name, and the link name
     * used as the lookup key in Collection. For both constants the two names are equal.
     */
    public enum Collection_Fields {
    	KEY_PAIR_KEY(DelugeType.OBJECT,"key","key"),
    	
    	KEY_PAIR_VALUE(DelugeType.OBJECT,"value","value")
    	;
    	DelugeType dtype = null;
    	String displayName = null;
    	String linkName = null;
    	private Collection_Fields(DelugeType dtype,String displayName,String linkName) {
    		this.dtype = dtype;
    		this.displayName = displayName;
    		this.linkName = linkName;
    	}
    	public String getLinkName() {
    		return linkName;
    	}
    	public String getDisplayName() {
    		return displayName;
    	}
    	public DelugeType getDelugeType() {
    		return dtype;
    	}
    }
    /**
     * Parses date text in stages: duration text first, then the given format, then formats found
     * by search, then an optional time-zone shift. Text containing a colon is treated as a
     * date-time and yields a Timestamp. Text without one yields a java.sql.Date, even when the
     * chosen format has an HH field; that case is only logged.
     */
    public static Object convertStringToDate(String dateStr, String dateFormat, String toTimeZone, String fromTimeZone, boolean useGivenFormat)
    		throws ParseException 
    {
    	// Missing text or a missing format is reported through ErrorConstants.fileError before any
    	// parsing.
    	if (dateStr == null || dateFormat == null)
    	    	
    	{
    		ErrorConstants.fileError(120, "unParsableDateError", "unParsableDateDet", -1);
    	}
    	// Duration text such as "1D:2H" becomes a Timestamp of (86400 + 7200) * 1000 = 93,600,000
    	// ms counted from the epoch, not from the current time. Such text never reaches the date
    	// parsers.
    	Long msec = getMilliSecondsDeltaString(dateStr);
    	if(msec != null) 
    	{
    		return new Timestamp(msec);
    	}
    	boolean isDate = true;
    	// The colon test looks at the input text, not the format. For "05-01-2020 10:30" with
    	// format "dd-MM-yyyy", the format grows to "dd-MM-yyyy HH:mm:ss"; a format that already
    	// holds a colon is kept as given.
    	if(dateStr.contains(":")) 
    	{
    		if(dateFormat.contains(":")) 
    		{
    			//Time is also given.
    		} else
    		{
    			// Still time part is added
    			dateFormat = dateFormat + " " + "HH:mm:ss";
    		}
    		isDate = false;
    	} 
    	try
    	{
    		// A probe only: its result is discarded, and a ParseException decides whether the
    		// given format is kept.
    		getTimestamp(dateStr,dateFormat);
    	}
    	catch(ParseException pe4)
    	{
    		out.log(Level.INFO, "The Date does not match the user date Format");
			// With useGivenFormat the caller's format is final and the parse error propagates;
			// otherwise the formats from FunctionsUtil.dateFormatList are searched.
			if(useGivenFormat)
			{
			    	throw pe4;
			}
			dateFormat = getDateFormatForDateObject(dateStr);
    		if(dateFormat == null)
    		{
    			ErrorConstants.fileError(115 //No i18n
    					, "unParsableDateDet"
    					, "unParsableDateError", -1);
    		}
    	}
    	// The text is parsed again, strictly, with the chosen format to get the instant used for
    	// the result.
    	SimpleDateFormat df = new SimpleDateFormat(dateFormat);
    	df.setLenient(false);
    	Date theDate = df.parse(dateStr);
    	msec = theDate.getTime();
    	// The shift needs both zones; if either is null, the instant is returned as parsed in the
    	// JVM default zone.
    	if(toTimeZone != null && fromTimeZone != null)
    	{
    		java.util.Date ts = convertTimeZone(new java.sql.Timestamp(theDate.getTime()),fromTimeZone,toTimeZone);
    		msec = ts.getTime();
    	}
    	if(isDate) 
    	{
	    if(dateFormat.contains("HH"))
    		{
    			out.log(Level.SEVERE,"-----HH check for datetime format---{0}--{1}",new String[] {dateStr,dateFormat});
    		}
    		return new java.sql.Date(msec);
    	} else 
    	{
    		return new Timestamp(msec);
    	}
    	
    }
	/**
	 * Parses with no time-zone shift, and a failed match against the given format may fall back to
	 * the format search.
	 */
	public static Object convertStringToDate(final String dateStr, final String dateFormat) throws ParseException
	{
		return convertStringToDate(dateStr,dateFormat,false);
	}
    /**
     * Same as the five-argument form with both zones null, so no shift is applied.
     */
    public static Object convertStringToDate(final String dateStr, final String dateFormat, boolean useGivenFormat) throws ParseException 
    {
    	return convertStringToDate(dateStr,dateFormat,null,null,useGivenFormat);
    }
    
    /**
     * Applies the zone shift and still allows the format-search fallback.
     */
    public static Object convertStringToDate(final String dateStr, final String dateFormat, String toTimeZone, String fromTimeZone) throws ParseException
    {
        return convertStringToDate(dateStr,dateFormat,toTimeZone,fromTimeZone,false);
    }
    
    /**
     * Re-expresses a wall-clock reading from one zone in another. The instant is formatted in the
     * JVM default zone, that text is read as a time in frmTZone, formatted in toTZone, and read
     * back in the default zone. For example, 10:00 with UTC as source and Asia/Kolkata (UTC+05:30)
     * as target becomes 15:30. A null date gives null, as does any exception while formatting or
     * parsing.
     */
    public static Timestamp convertTimeZone(Date timeStampFrom, String frmTZone,String toTZone)
    {
    	if(timeStampFrom != null)
    	{
    		TimeZone fromTimeZone = TimeZone.getTimeZone(frmTZone);
    		TimeZone toTimeZone = TimeZone.getTimeZone(toTZone);
			try {
				
				// The pattern keeps milliseconds, so sub-second parts survive the shift. All four
				// formatters share this pattern and the default locale, so the month names written
				// are read back.
				SimpleDateFormat dfm = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss SSS");
				String dtString = dfm.format(timeStampFrom);
				SimpleDateFormat dfm1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss SSS");
				dfm1.setTimeZone(fromTimeZone);
				Date ptTime = dfm1.parse(dtString);
				SimpleDateFormat dfm2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss SSS");
				dfm2.setTimeZone(toTimeZone);
				String dtString2 = dfm2.format(ptTime);
				SimpleDateFormat dfm3 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss SSS");
				Date returnDate = dfm3.parse(dtString2);
				return new java.sql.Timestamp(returnDate.getTime());
				
			} 
			catch (Exception e) 
			{
				out.log(Level.INFO, "Erro on converting Time to String");
				return null;
			}
    	}
    	else
    	{
    		return null;
    	}
    }
    
    
    
    
    /**
     * Reads duration text as colon-separated tokens, each a number with a trailing upper-case
     * unit: W weeks, D days, H hours, M minutes, S seconds; single quotes are removed first.
     * "1W:2D:'30M'" gives 604,800 + 172,800 + 1,800 = 779,400 seconds, returned as 779,400,000 ms.
     * Tokens with no unit are skipped, and null is returned when no token had one, so "12:30"
     * gives null.
     */
    public static Long getMilliSecondsDeltaString(String incrString) 
    {
	try
	{
	    StringTokenizer st = new StringTokenizer(incrString, ":");
	    boolean parsable = false;
	    Long sec = 0L;
	    while(st.hasMoreTokens())
	    {
		String nextToken = st.nextToken();
		nextToken = nextToken.replaceAll("'", "");
		if(nextToken.endsWith("W")) 
		{
		    nextToken = nextToken.replaceAll("W", "");
		    // A token that is not a number once its unit letter is removed makes the whole text
		    // unparsable. In "10:15 AM" the token "15 AM" ends with M, but "15 A" is not a long,
		    // so null is returned and date parsing takes over.
		    long no = Long.parseLong(nextToken);
		    sec += (no * 7 * 24 *60 * 60);
		    parsable = true;
		} else if(nextToken.endsWith("D")) {
		    nextToken = nextToken.replaceAll("D", "");
		    long no = Long.parseLong(nextToken);
		    sec += (no * 24 * 60 * 60);
		    parsable = true;
		} else if(nextToken.endsWith("H")) {
		    nextToken = nextToken.replaceAll("H", "");
		    long no = Long.parseLong(nextToken);
		    sec += (no *  60 * 60);
		    parsable = true;
		} else if(nextToken.endsWith("M")) {
		    nextToken = nextToken.replaceAll("M", "");
		    long no = Long.parseLong(nextToken);
		    sec += (no *  60);
		    parsable = true;
		} else if(nextToken.endsWith("S")) {
		    nextToken = nextToken.replaceAll("S", "");
		    long no = Long.parseLong(nextToken);
		    sec += no;
		    parsable = true;
		}
	    }
	    // The unit sums are in seconds; the conversion to milliseconds happens once, at the end.
	    if(parsable) {
		sec = sec * 1000;
	    } else {
		sec = null;
	    }
	    return sec;
	}
	catch(Exception ex)
	{
	    // Any parse failure, or a null argument rejected by StringTokenizer, yields null rather
	    // than an exception.
	    return null;
	}
    }
        /**
         * Parses strictly, so out-of-range fields such as a month of 13 fail instead of rolling
         * over. SimpleDateFormat.parse need not consume the whole text, so characters after a
         * match are ignored; this is why getDateFormatForDateObject must try its longer patterns
         * first.
         */
        public static Timestamp getTimestamp(final String value, final String dateFormat) throws ParseException
        {
        	SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        	df.setLenient(false);
        	Date theDate = df.parse(value);
        	// The Calendar round trip keeps the same instant, and the result is that instant as a
        	// Timestamp.
        	Calendar cd = Calendar.getInstance();
        	cd.setTime(theDate);
        	return new java.sql.Timestamp(cd.getTimeInMillis());
        }
	/**
	 * Walks FunctionsUtil.dateFormatList in order, trying each base format with " HH:mm:ss", "
	 * HH:mm", " HH" and then bare, and returns the first pattern that parses. The longer variants
	 * come first because a bare date pattern would also accept "05-01-2020 10:30" and silently
	 * drop the time. If the list held "dd-MM-yyyy", that text would fail the seconds variant and
	 * return "dd-MM-yyyy HH:mm". Returns null when nothing matches.
	 */
	static String getDateFormatForDateObject(String date)
	{
		String[] dateFormatList = FunctionsUtil.dateFormatList;
		for(int i = 0;i<dateFormatList.length;i++)
		{
			String dateFormatVal = dateFormatList[i];
			try
			{
				getTimestamp(date,dateFormatVal+" HH:mm:ss");
				return dateFormatVal+" HH:mm:ss";
			}
			catch(ParseException pe1)
			{
				try
				{
					getTimestamp(date,dateFormatVal+" HH:mm");
					return dateFormatVal+" HH:mm";
				}
				catch(ParseException pe2)
				{
					try
				    {
				    	getTimestamp(date,dateFormatVal+" HH");
				    	return dateFormatVal+" HH";
					}
					catch(ParseException pe3)
				    {
				    	try
						{
				    		getTimestamp(date,dateFormatVal);
						    return dateFormatVal;
						}
				    	catch(ParseException pe4)
						{
				    		out.log(Level.INFO, "Error on not matching data format");
						}
				    }
				}
				
			}
		}
		return null;
	}
		/**
		 * Only java.sql.Date counts; a Timestamp or a plain java.util.Date does not.
		 */
		public static boolean isDate(Object val){
			return val instanceof java.sql.Date; 
		}
		/**
		 * True for java.sql.Date and Timestamp, the two date kinds convertStringToDate returns; a
		 * plain java.util.Date is neither.
		 */
		public static boolean isTime(Object val){

			return isDate(val) || val instanceof Timestamp;
		}

		/**
		 * Codes outside ConstantsUtil's constant set fall back to the value's runtime class. The DATE
		 * code gives DATE only for a java.sql.Date and TIMESTAMP for anything else; unlisted
		 * constant codes give STRING.
		 */
		public static DelugeType getObjectDataType(Object value,int constantType)
	    {
	    	if(ConstantsUtil.isConstant(constantType))
	    	{
	    		if(constantType == ApplicationParser.INTEGER)
	    		{
	    			return DelugeType.BIGINT;
	    		}
	    		else if(constantType == ApplicationParser.DECIMAL)
	    		{
	    			return DelugeType.DECIMAL;
	    		}
	    		else if(constantType == ApplicationParser.BOOLEAN)
	    		{
	    			return  DelugeType.BOOLEAN;
	    		}
	    		else if(constantType == ApplicationParser.STRING)
	    		{
	    			return  DelugeType.STRING;
	    		}
	    		else if(constantType == ApplicationParser.DATE)
	    		{
	    			if(value instanceof java.sql.Date) {
	    				return DelugeType.DATE;
	    			} else 
			    	{
			    		return DelugeType.TIMESTAMP;
			    	}
	    		}
	    		else
	    		{
	    			return DelugeType.STRING;
	    		}
	    	}
	    	else
	    	{
	    		return DelugeType.getDataType(value);
	    	}
	    }
		/**
		 * Formats a date with the caller's pattern, appending " HH:mm:ss" for a Timestamp so the
		 * time of day is kept; a java.sql.Date uses the pattern as given. A null pattern fails
		 * (for a Timestamp the text becomes "null HH:mm:ss", which has an invalid pattern letter).
		 * Any failure is logged and rethrown.
		 */
		public static String convertDateToString(Object dateConst, String userDateFormat)
		{
			String tempUserDateFormat = userDateFormat;
			try
			{
				if(dateConst instanceof Timestamp)
				{
					tempUserDateFormat = tempUserDateFormat+" "+"HH:mm:ss";
				}
				return new SimpleDateFormat(tempUserDateFormat).format(dateConst);
			}
			catch(Exception e)
			{
				if (userDateFormat == null) {
					out.log(Level.SEVERE,"---userdateformat is null while converting date to string-----");
				} else{
					out.log(Level.SEVERE,"---unknown time to string conversion exception-----",e);
				}
				throw e;
			}
		}
		
		/**
		 * Only HashMap and its subclasses count, so other Map types fall through to plain toString
		 * in typeCast's STRING branch; isList, by contrast, accepts any List.
		 */
		public static boolean isMap(Object val){
			return val instanceof HashMap;
		}

		public static boolean isList(Object val){
			return val instanceof List;
		}
		/**
		 * Accepts unsigned or minus-signed decimal text with no exponent: "12", "12.5", ".5", "-5"
		 * and "-.5" match, while "-", "+5", "1." and "1e5" do not. The empty-string test is needed
		 * because every group of the pattern is optional. A null argument throws
		 * NullPointerException.
		 */
		public static boolean isNumber(String text){
			//Returning FALSE, if the text is EMPTY
			return text.matches("^([-]\\.?\\d)?(\\d+)?(\\.\\d+)?$") && !text.equals("");
		}
		/**
		 * Float, Short and Byte values are not counted as numeric.
		 */
		public static boolean isNumeric(Object val){
			return isDecimal(val) || isIntegeral(val);
		}
		
		public static boolean isIntegeral(Object val)
		{
			return val instanceof Integer || val instanceof Long || val instanceof BigInteger;
		}

		public static boolean isDecimal(Object val)
		{
			return val instanceof BigDecimal || val instanceof Double;
		}
		
		public static boolean isString(Object val){return val instanceof String;}

		public static boolean isBoolean(Object val)	{	return val instanceof Boolean;	}
	    /**
	     * Keeps duplicates and leaves element types as they are.
	     */
	    public static JSONArray convertListToJSONArray(Object value) throws JSONException {
	    	return convertListToJSONArray(value, true, false);
	    }
	    /**
	     * A non-list value becomes a one-element array. Duplicates are found with equals on a
	     * running list, after the optional string conversion. So [1L, "1", 1L] with
	     * retainDuplicate false gives ["1"] when typecastToString is true and [1, "1"] when it is
	     * false.
	     */
	    public static JSONArray convertListToJSONArray(Object value, boolean retainDuplicate, boolean typecastToString) throws JSONException{
	        JSONArray jsonArray=new JSONArray();
	        if(value instanceof List){
	            List listVal=(List)value;
	            List temp = new ArrayList();
		    	for(int i=0;i<listVal.size();i++){
					Object val = listVal.get(i);
					if(typecastToString) {
						val = (val!=null)?val.toString():null;
					}
			    	if(retainDuplicate || !temp.contains(val)) {
						jsonArray.put(val);
						temp.add(val);
			    	}
		    	}
	        }
	        else{
	        	jsonArray.put(value);
	        }
	        return jsonArray;
	    }
	    /**
	     * Copies elements one to one with no conversion. A caller whose argument has static type
	     * List gets this overload rather than the Object one, so no deduplication or string
	     * conversion applies.
	     */
	    public static JSONArray convertListToJSONArray(List listVal) throws JSONException{
	        JSONArray jsonArray=new JSONArray();
	        for(int i=0;i<listVal.size();i++){
	        	jsonArray.put(listVal.get(i));
	        }
	        return jsonArray;
	    }
	    
	    /**
	     * Keeps duplicates.
	     */
	    public static List convertJSONArrayToList(Object value)throws JSONException{
	    	return convertJSONArrayToList(value, true);
	    }
	    /**
	     * Shallow: nested JSON arrays and objects are added as they are, not converted. A
	     * non-array value becomes a one-element list, and duplicates are dropped by equals when
	     * retainDuplicate is false.
	     */
	    public static List convertJSONArrayToList(Object value, boolean retainDuplicate)throws JSONException{
	        List listVal = new ArrayList();
	        if(value instanceof JSONArray){
	            JSONArray jsonArr=(JSONArray)value;
	            for(int i=0;i<jsonArr.length();i++){
	            	if(retainDuplicate || !listVal.contains(jsonArr.get(i))) {
	            		listVal.add(jsonArr.get(i));
	            	}
	    		}
	        }else{
	            listVal.add(value);
	        }
	        return listVal;
	    }
	    /**
	     * TSArrayList does the rendering. When no outer brackets are wanted, the first and last
	     * characters of that text are cut off by position, so this relies on the rendering
	     * starting and ending with its brackets; "[1, 2]" would become "1, 2".
	     */
	    public static String listToString(List listValue, String separator, String userFormat, String fromTimeZone, String toTimeZone, Boolean isExternalListBracketNeeded,DatatypeFactory datatypeFactory)
	    {		
	    	String listString = TSArrayList.getInstance(listValue).toString(separator,userFormat, fromTimeZone, toTimeZone, isExternalListBracketNeeded,datatypeFactory);
	    	listString = isExternalListBracketNeeded? listString :listString.substring(1, listString.length()-1);
	    	return listString;
	    }
	    /**
	     * Builds the JSON form element by element. Nulls become JSONObject.NULL and HashMaps and
	     * lists recurse. java.sql.Date, Timestamp and String values go through typeCast to STRING,
	     * so dates use userFormat. File values become their name, and any other element is added
	     * as it is. A null list gives an empty array; an exception, such as a date meeting a null
	     * format, stops the loop and returns the elements added so far.
	     */
	    public static JSONArray listtoJson(List listValue, String userFormat, String fromTimeZone, String toTimeZone,DatatypeFactory datatypeFactory)
	    {
	    	JSONArray returnValue = new JSONArray();
	    	try
	    	{
	    		if(listValue != null){
	    			for(Object eachElement : listValue)
				    {
					    	if(eachElement == null)
					    	{
					    		eachElement = JSONObject.NULL;
					    	}
				    		else if(eachElement instanceof HashMap){
				    			eachElement = maptoJson((HashMap) eachElement, userFormat, fromTimeZone, toTimeZone,datatypeFactory);
				    		}
				    		else if(eachElement instanceof List) 
				    		{
				    			eachElement = listtoJson((List) eachElement, userFormat, fromTimeZone, toTimeZone,datatypeFactory);
				    		}else if(eachElement instanceof java.sql.Date || eachElement instanceof Timestamp || eachElement instanceof String ) {
				    			eachElement = typeCast(eachElement, DelugeType.STRING, userFormat, fromTimeZone, toTimeZone,true,datatypeFactory);
				    		}else if(eachElement instanceof File) {
				    			eachElement = ((File) eachElement).getName();
				    		}
					    	
					    	returnValue.put(eachElement);
					    
				    }
	    		}
		 	}
	    	catch(Exception ex)
	    	{
	    		out.log(Level.INFO, "Error on converting List to String");
	    	}
	    	return returnValue;
	    }
		/**
		 * Casts val to delugeType through a chain of branches keyed on the target's internal name.
		 * Failures are reported through ErrorConstants.fileError, either inside a branch or in the
		 * final catch.
		 */
		public static Object typeCast(Object val, DelugeType delugeType, String userFormat, String fromTimeZone, String toTimeZone, boolean isExternalListBracketsNeeded, DatatypeFactory datatypeFactory) throws ParseException, ClassCastException {
	        try {
	        	// Cast through the factory as well; the result is only compared against the number cast below
	        	Object newTypeCastedValue = getNewTypeCastedValue(val, delugeType, datatypeFactory);
    	        String dataType = delugeType.getTypeAsString();
    	        // Null cast to STRING is null. Null or "" cast to any other target is returned
    	        // unchanged, so "" cast to BIGINT stays "" instead of failing.
    	        if(val == null && delugeType == DelugeType.STRING )
    	        {
    	        	return null;
    	        }
		        else if(val == null || val.equals(""))
		        {
		        	return val;
		        }
    	        else if(dataType.equals(DelugeType.BIGINT.getTypeAsString())  && !(val instanceof Long))
    	        {
    	            Long value = null;
    			    try
    			    {
    				    if(val instanceof String)
    				    {
    				        if (val != null && ((String) val).matches("0[xX][A-Fa-f0-9]+")) {
    				            value = Long.parseLong(((String) val).substring(2), 16);
    				        } else if(((String) val).contains(".")) {
    				        	value = new BigDecimal((String) val).longValue();
    	    				} else {
    				            value = Long.parseLong(val.toString());
    				        }
    				    }else if(val instanceof BigDecimal ){
    	    					value = ((BigDecimal) val).longValue();
    	    				}
    				    else{
    				        value = Long.parseLong(val.toString());
    				    }
    			    }
    			    catch(NumberFormatException ex)
    			    {
    					// The factory outcome is checked before the parse error is filed, so the
    					// case where only the direct parse failed gets logged.
    					isDatatypeExceptionThrowed(newTypeCastedValue);
    			        ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[] { "Text", "Number" }, -1);
    			    }
		    		// The directly parsed value is the one returned; the factory result is only
		    		// compared with it, and a mismatch is logged.
		    		compareOldAndNewTypecaste(value, newTypeCastedValue, delugeType);
    			    return value;
    	        }
    	        else if(dataType.equals(DelugeType.DECIMAL.getTypeAsString()) && (val instanceof Date || val instanceof Timestamp || val instanceof java.sql.Date))
    	        {
    	        	if(val instanceof Date)
    	        	{
    	        		return new BigDecimal (((Date) val).getTime());
    	        	}
    	        	else if(val instanceof Timestamp)
    	        	{
    	        		return new BigDecimal (((Timestamp) val).getTime());
    	        	}
    	        	else if(val instanceof java.sql.Date)
    	        	{
    	        		return new BigDecimal (((java.sql.Date) val).getTime());
    	        	}
    	        	else
    	        	{
    	        		return val;
    	        	}
    	        }
    	        else if(dataType.equals(DelugeType.DECIMAL.getTypeAsString()) && !(val instanceof BigDecimal))
    	        {
    				try {
    					return new BigDecimal(val.toString());
    				} catch (NumberFormatException ex) {
    					ErrorConstants.fileError(102, "dataTypError",
    					        "convertionError",
    					        new String[] { "Text", "Decimal" }, -1);
    				}
    				return null;
    	        }
    	        else if(dataType.equals(DelugeType.BOOLEAN.getTypeAsString()) && !(val instanceof Boolean)){
    	            
    			    String valStr = val.toString();
    			    if(!valStr.toLowerCase().equals("true") && !valStr.toLowerCase().equals("false"))
    			    {
    			        ErrorConstants.fileError(102,"dataTypError","convertionError",new String[] {FunctionsUtil.getDataTypeText(val.getClass().getSimpleName().toUpperCase()),"TRUE/FALSE"},-1);
    			    }
    			    return Boolean.valueOf(valStr);
    	        }
    	        else if(dataType.equals(DelugeType.LIST.getTypeAsString()))
    	        {
    					
    			    if(val instanceof String)
    			    {
    				    return FunctionsUtil.tolist((String) val);
    			    }
    			    else
    			    {
    				    return (List) val;
    			    }
    	        }
    	        else if(dataType.equals(DelugeType.MAP.getTypeAsString())){
    			    
    			    if(val instanceof String)
    			    {
    				    return FunctionsUtil.tomap(val.toString());
				    }
				    else if(val instanceof Boolean)
				    {
				        ErrorConstants.fileError(102,"dataTypError","convertionError",new String[] {"Boolean","Map"},-1);
				    }
				    // Return Val (Object Map)
				    return (Map) val;
    	        }
    	        else if(dataType.equals(DelugeType.STRING.getTypeAsString()))
    	        {
    	            if(isTime(val))
    	            {
    	            	return convertDateToString(val, userFormat);
    	            }
    	            else if(isMap(val))
    	            {
    	                return mapToString((HashMap) val, userFormat, fromTimeZone, toTimeZone,datatypeFactory);
    	            }
    	            else if(isList(val))
    	            {
						return listToString((List) val, null, userFormat, fromTimeZone, toTimeZone, isExternalListBracketsNeeded, datatypeFactory);
    	            }
    	            else if(val instanceof BigDecimal)
    	            {
						return ((BigDecimal) val).toPlainString();
    	            }
    	            else
    	            {
						return val.toString();
    	            }
    	        }
    	        else if(dataType.equals(DelugeType.NULL_TYPE.getTypeAsString()))
    	        {
    		        return null;
    		        
    	        }
		        else if(dataType.equals(DelugeType.TIMESTAMP.getTypeAsString()))
		        {// if date type its converted to java.util.date object so this converted into a timestamp 
		        	if(val instanceof Date || val instanceof java.sql.Date || val instanceof Timestamp)
		        	{
		        		return new Timestamp(((Date) val).getTime());
		        		
		        	}
		        	else if(val instanceof Long)
		        	{
		        		return new Timestamp((Long) val);
		        	}
		        	else if(val instanceof String)
		        	{
		        		return convertStringToDate((String) val, userFormat);
		        	}
		        	else {
						return val;
					}
		        }
		        else if(dataType.equals(DelugeType.DATE.getTypeAsString()))
		        {
		        	if(val instanceof Date || val instanceof Timestamp || val instanceof java.sql.Date)
		        	{
		        		return new java.sql.Date(((Date) val).getTime());
		        		
		        	}
		        	else if(val instanceof Long)
		        	{
		        		return new java.sql.Date((Long) val);
		        	}
		        	else if(val instanceof String)
		        	{
		        		return convertStringToDate((String) val, userFormat);
		        	}
		        	else
		        	{
		        		return val;
		        	}
		        }
	    		else if(dataType.equals(DelugeType.FILE.getTypeAsString()))
		    	{
					if(!(val instanceof File))
					{
						ErrorConstants.fileError(102,"dataTypError","convertionError",new String[] {val.getClass().getSimpleName(), "File"},-1);
						return null;
					}else{
						return val;
					}
		    	}
				else if(dataType.contains(DelugeType.COLLECTION+""))
				{
					// A value starting with '{' is read as a map, anything else as a list
					String value = val.toString();
					if(value.charAt(0)=='{')
					{
						return FunctionsUtil.tomap(value);
					}
					else
					{
						return FunctionsUtil.tolist(value);
					}
					
				}
    	        else
    	        {
    	            return val;
    	        }
    	    }
    	        catch(Exception ex)
    	        {
			// Failures not already in ExecutionException form, such as ClassCastException or
			// ParseException, are filed with the source type name from getProperDataTypeName and
			// the target's internal name; the caught exception is then rethrown.
			if (!(ex instanceof ExecutionException)) {
				ErrorConstants.fileError(102,
						"dataTypError", "convertionError",
						new String[] {
						        DataTypes.getProperDataTypeName(val.getClass().getSimpleName()),
						        delugeType.getTypeAsString() },
						-1);
			}
    	            throw ex;
    	        }
    	}
		/**
		 * Only BIGINT casts are compared, by equals between the parsed Long and the factory
		 * result. A factory that returned an exception object or a different number is therefore
		 * logged as a mismatch.
		 */
		private static void compareOldAndNewTypecaste(Object oldValue, Object newValue, DelugeType delugeType) {
			if(delugeType.equals(DelugeType.BIGINT)) {
				if(!oldValue.equals(newValue)) {
					out.log(Level.SEVERE, "Value different type cast error for the value {0} delugeNumber", oldValue);
				}
			}
		}
		/**
		 * Called after the direct number parse failed; it logs when the factory outcome is not an
		 * exception, meaning the two paths disagree on failure.
		 */
		private static void isDatatypeExceptionThrowed(Object ex) {
			if (!(ex instanceof Exception)) {
				out.log(Level.SEVERE, "Differenct in Exception Logger in Number TypeCast");
			}
		}
		/**
		 * Runs the factory cast only for BIGINT with a factory present. A failure is returned as
		 * the exception object instead of thrown, so typeCast can compare outcomes without its
		 * control flow changing. Other targets give null.
		 */
		private static Object getNewTypeCastedValue(Object val, DelugeType delugeType, DatatypeFactory datatypeFactory) {
			if(delugeType.equals(DelugeType.BIGINT))
			{
				if(datatypeFactory != null) {
				try {
					return datatypeFactory.typeCaste(val, Long.class);
				} catch (Exception e) {
					return e;
				}
				}
			}
			return null;
		}
    	/**
    	 * Keys are rendered as strings through typeCast; a null key is written as "null" with a null
    	 * value. Values follow the same rules as listtoJson. An exception stops the loop and returns
    	 * the entries added so far.
    	 */
    	public static JSONObject maptoJson(HashMap mapValue,String userFormat, String fromTimeZone, String toTimeZone,DatatypeFactory datatypeFactory)
    	{
    		JSONObject json = new JSONObject();
    		
    	    try
    	    {
    	    		Iterator it = mapValue.entrySet().iterator();
				    while(it.hasNext())
				    {
				    	Map.Entry pair = (Map.Entry)it.next();
						Object tempKey = pair.getKey();
				    	Object tempObj = mapValue.get(tempKey);
				    	
				    	// Keys go through typeCast to STRING, so a date key is formatted with
				    	// userFormat and a map or list key is rendered as text.
				    	tempKey = typeCast(tempKey, DelugeType.STRING, userFormat, fromTimeZone, toTimeZone,true,datatypeFactory);
				    	if(tempObj == null)
					    {
							tempObj = JSONObject.NULL;
					    }
					    else if(tempObj instanceof HashMap)
					    {
					    	tempObj = maptoJson((HashMap) tempObj, userFormat, fromTimeZone, toTimeZone,datatypeFactory);
					    }
					    else if(tempObj instanceof List)
					    {
					    	tempObj = listtoJson((List) tempObj, userFormat, fromTimeZone, toTimeZone,datatypeFactory);
					    }else if(tempObj instanceof java.sql.Date || tempObj instanceof Timestamp || tempObj instanceof String ) {
							tempObj = typeCast(tempObj, DelugeType.STRING, userFormat, fromTimeZone, toTimeZone,true,datatypeFactory);
						}else if(tempObj instanceof File) {
			    			tempObj = ((File) tempObj).getName();
			    		} 
					    if(tempKey == null)
					    {
					    	tempObj = JSONObject.NULL;
					    }
					    // Keys whose text matches, such as Long 1 and String "1", land on the same
					    // JSON key, and the later one in iteration order replaces the earlier.
					    json.put(String.valueOf(tempKey), tempObj);
				    }
		    }
    	    catch(Exception ex)
        	{
        		out.log(Level.INFO, "Erro on converting Map to String");
        	}
		    return json;
    	}
		/**
		 * TSHashMap does the rendering, always with the outer-bracket flag set to true.
		 */
		public static String mapToString(HashMap mapValue, String userFormat, String fromTimeZone, String toTimeZone,DatatypeFactory datatypeFactory)
	    {
				return TSHashMap.getInstance(mapValue).toString(userFormat, fromTimeZone, toTimeZone, true,datatypeFactory);
	    }
	    /**
	     * Escape sequences are resolved before casting. For the DATE code, text that FunctionsUtil does
	     * not see as a date string is returned as raw text, and time-like text is only logged.
	     */
	    public static Object getObjectBasedValue(String val,int constantType,String userFormat,String fromTimeZone,String toTimeZone,DatatypeFactory datatypeFactory) throws ParseException
	    {
	    	val = ConstantsUtil.removeAndreplaceEscapeChar(val);
	    	DelugeType delugeType = ConstantsUtil.getDelugeTypeForConst(constantType);
			if(constantType ==  ApplicationParser.DATE)
			{
				if(!FunctionsUtil.isDateString(val))
				{
					if(TIME_PATTERN.matcher(val).matches())
					{
						out.log(Level.SEVERE, "----time pattern recognized------");
					}
					return val;
				}
			}
			return DataTypes.typeCast(val, delugeType, userFormat, fromTimeZone, toTimeZone,true,datatypeFactory);
	    }
		/**
		 * Same steps as getObjectBasedValue except that escape sequences are not resolved, so the
		 * text reaches the date test and typeCast exactly as given.
		 */
		public static Object getObjectBasedValueDuplicateForNewStringParsing(String val,int constantType,String userFormat,String fromTimeZone,String toTimeZone,DatatypeFactory datatypeFactory) throws ParseException
	    {
	    	DelugeType delugeType = ConstantsUtil.getDelugeTypeForConst(constantType);
			if(constantType ==  ApplicationParser.DATE)
			{
				if(!FunctionsUtil.isDateString(val))
				{
					if(TIME_PATTERN.matcher(val).matches())
					{
						out.log(Level.SEVERE, "----time pattern recognized------");
					}
					return val;
				}
			}
			return DataTypes.typeCast(val, delugeType, userFormat, fromTimeZone, toTimeZone,true,datatypeFactory);
	    }
		/**
		 * Casts each element with a null userFormat and null zones, so casts of text to dates meet
		 * the null-format check in convertStringToDate. A ClassCastException or ParseException,
		 * including one from a non-list value, stops the loop and returns the elements cast so
		 * far. Other exceptions propagate, and a null value throws NullPointerException.
		 */
		public static List getListOfType(Object value, DelugeType listtype,DatatypeFactory datatypeFactory) {
			List returnList = new ArrayList();
			try {
				for (Object eachElement : (List) value) {
					returnList.add(DataTypes.typeCast(eachElement, listtype,null, null, null,true,datatypeFactory));
				}
			} catch (ClassCastException | ParseException e) {
				out.log(Level.INFO, e.getMessage());
			}
			return returnList;
		}

		/**
		 * Keys and values are both cast to mapType with no factory, formats or zones. Keys that
		 * become equal after the cast collapse into one entry: for BIGINT, "1" and 1L both become
		 * 1L, and which value survives depends on HashMap iteration order. A ClassCastException or
		 * ParseException returns the entries built so far.
		 */
		public static Map getMapOfType(Map value, DelugeType mapType) {
			Map returnMap = new HashMap();
			try {
				for (Object key : value.keySet()) {
					returnMap.put(DataTypes.typeCast(key, mapType, null, null, null,true,null),
							DataTypes.typeCast(value.get(key), mapType, null, null, null,true,null));
				}
			} catch (ClassCastException | ParseException e) {
				out.log(Level.INFO, e.getMessage());
			}
			return returnMap;
		}
		/**
		 * Reports whether any value at any depth, through nested HashMaps and Lists, is a
		 * java.sql.Date or Timestamp. Keys are not inspected, and a plain java.util.Date does not
		 * count. The search stops at the first hit; an exception, such as from a null map, is
		 * logged and gives false.
		 */
		public static Boolean analyseDateFormat(HashMap mapValue)
				{
					Boolean isDateFormatContain = false;
					try 
					{
						  Iterator it = mapValue.entrySet().iterator();
							    while(it.hasNext())
							    {
							    	Map.Entry pair = (Map.Entry)it.next();
									Object tempKey = pair.getKey();
							    	Object tempObj = mapValue.get(tempKey);
							    	if(tempObj instanceof HashMap)
								    {
								    	isDateFormatContain = analyseDateFormat((HashMap) tempObj);
								    }
								    else if(tempObj instanceof List)
								    {
								    	isDateFormatContain = analyseDateFormat((List) tempObj);
								    }
								    else if(tempObj instanceof java.sql.Date || tempObj instanceof Timestamp)
								   {
										return true;
									}
								    if(isDateFormatContain)
								    {
								    	return true;
								    }
							    }
					}
					catch(Exception e)
						{
							out.log(Level.SEVERE, "Error on analyse dateFormat in Map");
						}
					return false;
				}
				/**
				 * List counterpart, recursing through the same types; a null list gives false.
				 */
				public static Boolean analyseDateFormat(List listValue){
					Boolean isDateFormatContain = false;
					try 
					{
						if(listValue != null){
							for(Object eachElement : listValue)
							    {
								    if(eachElement instanceof HashMap)
									    {
									    	isDateFormatContain = analyseDateFormat((HashMap)eachElement);
									    }
									    else if(eachElement instanceof List)
									    {
									    	isDateFormatContain = analyseDateFormat((List) eachElement);
									    }
									    else if(eachElement instanceof java.sql.Date || eachElement instanceof Timestamp)
									   {
											return true;
										}
									    if(isDateFormatContain)
									    {
									    	return true;
									    }
							    }
						}
					}
					catch(Exception e)
					{
						out.log(Level.SEVERE, "Error on analyse dateFormat in List");
					}
					return false;
				}
}
