package com.zoho.deluge.execute;

import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.security.api.wrapper.PatternMatcherWrapper;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

/**
 * String and number helpers. Several are plain aliases: len and length, lower and tolowercase,
 * upper and touppercase, find and indexof, subtext and mid for substring. Most numeric functions
 * have Long and BigDecimal overloads that compute through double.
 */
public class EvalBuiltInFunction {

	/**
	 * Largest target length leftpad and rightpad accept. It is also passed as the parameter of the
	 * padding error message.
	 */
	private static final Integer PAD_LIMIT = 100000;
	/**
	 * Limits handed to every PatternMatcherWrapper built here. Both values also go into the
	 * redosRegularExp error message, so changing them changes what the user sees.
	 */
	private static final Integer PATTERN_MATCHER_TIMEOUT = 50;
	private static final Integer PATTERN_MATCHER_ITERATIONS = 1000000;

	static Logger logger = Logger.getLogger(EvalBuiltInFunction.class.getName());

	/**
	* getSuffix Function 
	* Returns suffix of the first occurence of the substring
	*/

	public String getsuffix( String text, String search) {
		// The result starts after the first match: ("abcdef","cd") gives "ef". An empty search
		// matches at 0, so the whole text comes back. No match gives null.
		String tempStr = text;
		Integer startInd = tempStr.indexOf(search);
		if (startInd >=0) 
			return tempStr.substring(startInd + search.length(), tempStr.length());   
		else 
			return null;
	}

	public String getprefixignorecase ( String text, String search) {
		// Case is ignored by lowercasing both sides before searching.
		Integer startInd = text.toLowerCase().indexOf(search.toLowerCase());
		if (startInd >=0) 
			return text.substring(0, startInd);        
			 
		else 
			return null;   
	}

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
		// String.indexOf treats a negative start as 0 and returns -1 for a start past the end.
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
		// The limit is checked before padding. A length at or below the text length leaves text as
		// it is, e.g. "77853" padded to 8 gains 3 spaces.
		if (length > PAD_LIMIT) {
			ErrorConstants.fileError(101,"limit Error", "paddingLimitExceed", new String[]{ PAD_LIMIT + ""}, -1);
		}
		return StringUtils.leftPad(text,length.intValue());
	}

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

	public String remove( String text, String target)  {
		// Literal replacement of every occurrence, not a regex.
		return text.replace(target,"");
	}

	/**
	*Input:: removeallalpha("ab123bacc")
	*Output:: "123"
	*/

	public String removeallalpha ( String text) {
		// Only ASCII letters are removed; letters such as "é" stay.
		return text.replaceAll("[a-zA-Z]",""); 
	}

	public String removeallalphanumeric( String text) {
		return text.replaceAll("[a-zA-Z0-9]",""); 
	}

	public String removefirstoccurence(String text, String search) {
		// Deletes just the matched span, e.g. ("abcabc","bc") gives "aabc". With no match the text
		// is unchanged.
		StringBuffer strBuffer = new StringBuffer(text);
		int startInd = strBuffer.indexOf(search);
		if (startInd >=0) {
			int endInd = startInd + search.length();
			strBuffer = strBuffer.delete(startInd, endInd);
		}
		return strBuffer.toString();
	}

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
		try {
			// The first attempt runs in ERROR mode. Any exception from it, not just regex ones, is
			// logged and triggers a second attempt below.
			PatternMatcherWrapper matcherWrapper = new PatternMatcherWrapper(
					regex, PATTERN_MATCHER_TIMEOUT, PATTERN_MATCHER_ITERATIONS
			);
			matcherWrapper.setMode(PatternMatcherWrapper.PatternMatcherMode.ERROR);
			return matcherWrapper.replaceAll(text, replacement);
		} catch (Exception ex) {

			logger.log(Level.SEVERE, "----replaceall iamexception----", ex);
			// The retry builds a fresh wrapper in LOGGING mode. Only PatternSyntaxException and
			// IAMSecurityException from this retry become script errors; other exceptions
			// propagate.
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
		// Reached only when fileError returns instead of throwing.
		return null;
	}

	/**
	 * With escapeRegex true, regex is matched literally and every occurrence is replaced, with no
	 * wrapper limits applied. With false, the call delegates to the regex path.
	 */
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
			// The "(?i)" prefix makes the whole pattern case-insensitive, e.g. ("Book
			// book","book","pen") gives "pen pen".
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
			return replacefirst(text, "(?i)" + regex, replacement);
		} catch (PatternSyntaxException ex) {
			ErrorConstants.fileError(102,"regexPatternExcep", "invalidRegularExp", new String[]{regex}, -1);
			return null;
		}
	}

	 public String replacefirstignorecase(String text, String target, String replacement, Boolean escapeRegex) {
		try {
			if (!escapeRegex) {
				return replacefirst(text, "(?i)"+target, replacement);
			}
			// Both strings are lowercased only to find the position; the slice is then taken from
			// the original text, so untouched parts keep their case. For
			// ("abcdefgh","AB","negative ") the index is 0, the rest is "cdefgh", and the result
			// is "negative cdefgh".
			int index = text.toLowerCase().indexOf(target.toLowerCase());
			if (index != -1) {
				String preString = text.substring(0, index);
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

	public String replacefirst(String text, String target, String replacement, Boolean escapeRegex) {
		try {
			if(!escapeRegex) {
				return replacefirst(text, target, replacement);
			}
			// This is a literal, case-sensitive first match. For ("abcdefgh","cd","Hi") the index
			// is 2, the head is "ab" and the tail is substring(4) "efgh", giving "abHiefgh". With
			// no match the text is returned unchanged.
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
		// StringUtils treats only characters 32 to 126 as printable. An empty string is true and
		// null is false.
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
		return startswith(text.toLowerCase(), prefix.toLowerCase());
	}

	/**
	* substring(2-arg) call.
	*/

	public String substring(String text,Long ind1) {
		// -1 selects the open-ended branch of the three-argument substring.
		return substring(text,ind1,new Long(-1));
	}

	/**
	* substring(3-arg) call.
	* ::Input::substring("abcdefg",1L,3L)
	*::Output:: bc
	*/

	public String substring(String text ,Long ind1,Long ind2) {
		// Converting through a string makes an index outside the int range throw
		// NumberFormatException, which the catch below does not handle.
		Integer index1=Integer.valueOf(ind1+"");
		Integer index2=Integer.valueOf(ind2+"") ;
		try {
			// A negative end means "to the end of text"; the two-argument overload passes -1 for
			// this. An end before the start is reported as indexOrderException instead of reaching
			// String.substring.
			if (ind2 < 0) {
				return text.substring(index1);
			}
			else if (ind2 < ind1) {
				ErrorConstants.fileError(102,"indexOrderException", "indexOrderException", -1);
			}
			else {
				return text.substring(index1, index2);
			}
		} catch (IndexOutOfBoundsException indexExce){
			// A start past the text length, or an end past it, lands here.
			ErrorConstants.fileError(102,"indexOutOfBoundsExcep", "indexOutOfException", -1);
		}
		return null;
	}

	/**
	* subText(2-arg) call.
	*/

	public  String subtext(String text ,Long ind1) {
		return substring(text,ind1);
	}

	/**
	* subText(3-arg) call.
	*/

	public String subtext ( String text ,Long ind1,Long ind2) {
		return substring(text,ind1,ind2);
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
		// The count is used as the end index, so a count above the text length is an out-of-bounds
		// error.
		return substring(text,new Long(0),count);
	}

	/**
	* right(2-arg) call.
	*/
	public String right (String text ,Long count) {
		// The start is length minus count, so "abcdefg" with 3 gives substring(4,7), which is
		// "efg". A count larger than the text gives a negative start and an out-of-bounds error.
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

	public String proper (String text ) {
		return  WordUtils.capitalizeFully(text);
	}


	public String trim (String text ) {
		return text.trim();
	}


	public String ltrim (String text ) {
		// \s removes leading spaces, tabs and line breaks only, while trim removes every character
		// up to U+0020.
		return text.replaceAll("^\\s+", "") ;
    }

	public String rtrim (String text ) {
		return text.replaceAll("\\s+$", "");
    }


	public static String hextotext(String hex) throws DecoderException {
		try {

			// decodeHex needs an even number of hex digits. Other input is reported with the
			// function name and the raw input. The bytes are read as UTF-8.
			byte[] bytes = Hex.decodeHex(hex.toCharArray());
			return new String(bytes, StandardCharsets.UTF_8); 
		} catch (DecoderException e) {
			ErrorConstants.fileError(102,"dataTypError", "decoderException", new String[]{"hextotext", hex}, -1);
			return null;  
		}

	}

	public static String texttohex ( String text) {
		// Output uses lowercase hex digits, two per UTF-8 byte, e.g. "Hi" gives "4869".
		char[] chars = Hex.encodeHex(text.getBytes(StandardCharsets.UTF_8));
		
		return String.valueOf(chars);

	}

	public Long ceil ( BigDecimal value ) {
		// Computed through double, e.g. ceil(2.1) = 3 and floor(-2.1) = -3. Values beyond 2^53
		// lose precision.
		Double toret = Math.ceil(value.doubleValue()) ; 
		return toret.longValue() ;
	}

	public Long floor ( BigDecimal value ) {
		Double toret = Math.floor(value.doubleValue()) ; 
		return toret.longValue() ;
	}

	public BigDecimal abs (BigDecimal value ) {
		return value.abs() ;
	}

	public Long abs(Long value){
		String temp =value+"" ;
		BigDecimal absolute = abs(BigDecimal.valueOf(Long.valueOf(temp))) ;
		return Long.valueOf(absolute+"") ;
	}	

	public BigDecimal cos (BigDecimal value ) {
		return BigDecimal.valueOf(Math.cos(Double.valueOf(value+""))) ;
	}

	public BigDecimal cos (Long value ) {
		String temp =value+"" ;
		return cos(BigDecimal.valueOf(Long.valueOf(temp))) ;
	}

	public static BigDecimal exp ( BigDecimal value ) {
		return BigDecimal.valueOf(Math.exp(Double.valueOf(value+"") ));
	}

	public static BigDecimal exp ( Long value ) {
		return BigDecimal.valueOf(Math.exp(Double.valueOf(value+"") ));
	}

	public static BigDecimal log ( BigDecimal value ) {
		// A NaN or infinite double makes BigDecimal.valueOf throw NumberFormatException. log(0),
		// log(-1), sqrt(-1) and acos(2) all end that way; the same holds for the other
		// double-based functions.
		return BigDecimal.valueOf(Math.log(Double.valueOf(value+"") ));
	}
  
	public static BigDecimal log ( Long value ) {
		return (log ( BigDecimal.valueOf(value) ));
	}
	
	public BigDecimal max ( BigDecimal first , BigDecimal second) {
		return first.max(second) ;
	}

	public Long max ( Long first , Long second) {
		BigDecimal bigd = max(BigDecimal.valueOf(Long.valueOf(first+"")) ,BigDecimal.valueOf(Long.valueOf(second+"")));
		return new Long(bigd+"");
	}	

	public Object max( BigDecimal first , Long second) {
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
		return BigDecimal.valueOf(Math.pow(Double.valueOf(baseValue+""), Double.valueOf(exponent+"")));
	}
	
	public static Long power( Long baseValue , Long exponent ) {
		// longValue truncates toward zero and saturates, so power(2,-1) gives 0 and results past
		// the long range give Long.MAX_VALUE.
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
		// Null places means 0 decimals. Rounding is half-up: 2.345 with 2 gives 2.35. Negative
		// places round left of the point: 1234.5 with -2 gives 1.2E+3.
		int scale = (places==null) ? 0 :  (places.intValue());
		return value.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	public Long round ( BigDecimal value ) {
		// Math.round rounds halves toward positive infinity, so 2.5 gives 3 but -2.5 gives -2.
		return Math.round(Double.valueOf(value+"") );
	}

	public Long round ( Long value ) {
		return round(BigDecimal.valueOf(value));
	}

	public BigDecimal round ( Long value , Long places ) {
		return BigDecimal.valueOf(value) ;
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
		// At 1 or -1 the quotient is infinite, so the result fails as a NaN or infinity would.
		return BigDecimal.valueOf(0.5*Math.log((1.0+(value.doubleValue()))/(1.0-(value.doubleValue())))) ;
 
	}

	public static BigDecimal atanh ( Long value ) {
		return BigDecimal.valueOf(0.5*Math.log((1.0+(value.doubleValue()))/(1.0-(value.doubleValue())))) ;
	}

	public static BigDecimal acosh ( BigDecimal value ) {
		// Defined for values of at least 1, e.g. acosh(1) = 0. Smaller values give NaN.
		return BigDecimal.valueOf(Math.log((value.doubleValue()) + Math.sqrt((value.doubleValue())*(value.doubleValue()) - 1.0))) ;
		
	}

	public static BigDecimal acosh ( Long value ) {
		return BigDecimal.valueOf(Math.log((value.doubleValue()) + Math.sqrt((value.doubleValue())*(value.doubleValue()) - 1.0))) ;
	}

	public static BigDecimal asinh ( BigDecimal value ) {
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
		// The y argument comes first: atan2(1,1) is about 0.785398.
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
		 	// Whole numbers gain two decimals, so "5" gives 5.00, while "1.5" stays 1.5.
		 	// Unparsable text is reported with code 120.
		 	result =  (result.scale() == 0) ? result.setScale(2) : result;
		   	return result ;
		} catch(NumberFormatException e) {
			ErrorConstants.fileError(120,"unparsableString", "stringToDeciErr", -1);
		} 
		return null ;
	}

}
