/*
 * Converts values between the script engine's data types and maps lexer token types to operator
 * and constant categories. typeCast is the hub: it chooses a branch from the target type and the
 * value's runtime class, and turns maps and lists into strings or JSON through maptoJson,
 * listtoJson and listToString, which call typeCast again for each element. The lookup tables are
 * filled once in the static block and only read afterwards, so the predicate methods share that
 * state without changing it.
 */
package com.zoho.deluge;

import com.adventnet.persistence.internal.UniqueValueHolder;
import com.zoho.deluge.DataTypes.DelugeType;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.util.FunctionsUtil;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;
import com.zoho.workengine.parser.grammar.ApplicationParser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CriteriaUtil
{
    /**
     * Used only by maptoJson, to log a conversion failure.
     */
    public static Logger out = Logger.getLogger(CriteriaUtil.class.getName());

    public static final int       PLUS_OPR         = 1;                        // +
    public static final int       MINUS_OPR        = 2;                        // -
    public static final int       MULTIPLY_OPR     = 3;                        // *
    public static final int       DIVIDE_OPR       = 4;                        // /
    public static final int       MOD_OPR          = 5;                        // %

    // Boolean Operators
    public static final int       LESSER_OPR       = 11;                       // <
    public static final int       GREATER_OPR      = 12;                       // >
    public static final int       LESSEREQUAL_OPR  = 13;                       // <=
    public static final int       GREATEREQUAL_OPR = 14;                       // >=
    public static final int       DOUBLEEQUALS_OPR = 15;                       // ==
    public static final int       EQUALS_OPR       = 30;                       // =
    public static final int       NOTEQUALS_OPR    = 16;                       // !=

    public static final int       IN_OPR           = 1308;                     // in
    public static final int       NOT_IN_OPR       = 1309;                     // not in


    public static final String    DECIMAL_TYPE     = "DECIMAL";
    public static final String    BIGINT_TYPE      = "BIGINT";
    public static final String    STRING_TYPE      = "STRING";
    public static final String    BOOLEAN_TYPE     = "BOOLEAN";
    public static final String    DATETIME_TYPE    = "DATETIME";
    public static final String    NULL_TYPE        = "NULL";

    public static final String    STARTSWITH       = "startswith";
    public static final String    CONTAINS         = "contains";
    public static final String    ENDSWITH         = "endswith";
    public static final String    DOESNOTCONTAINS  = "doesnotcontains";
    public static final String    EQUALS           = "equals";
    public static final String    NOTEQUALS        = "notequals";

    /**
     * Keyed by lexer token type; isConstant and getConstantDataType read it.
     */
    private static HashMap<Integer, String>    constantDataType    = new HashMap<Integer, String>();
    /**
     * Operator constants that isBooleanOperator accepts; IN_OPR and NOT_IN_OPR are not among them.
     */
    private static List<Integer> booleanOperators = new ArrayList<Integer>();
    private static List<Integer> arithmeticOperators = new ArrayList<Integer>();
    /**
     * Keyed by lexer token type, with operator constants from this class as values.
     */
    private static HashMap<Integer, Integer> lexerConstants = new HashMap<Integer,Integer>();

    /**
     * Runs once at class load, so the tables are full before any static method reads them.
     */
    static
    {
        // Lexer token types of constants mapped to their data type names
        constantDataType.put(ApplicationParser.INTEGER, BIGINT_TYPE);
        constantDataType.put(ApplicationParser.DECIMAL, DECIMAL_TYPE);
        constantDataType.put(ApplicationParser.BOOLEAN, BOOLEAN_TYPE);
        constantDataType.put(ApplicationParser.STRING, STRING_TYPE);
        constantDataType.put(ApplicationParser.DATE, DATETIME_TYPE);
        constantDataType.put(ApplicationParser.NULL, NULL_TYPE);
        
        arithmeticOperators.add(PLUS_OPR);
        arithmeticOperators.add(MINUS_OPR);
        arithmeticOperators.add(MULTIPLY_OPR);
        arithmeticOperators.add(DIVIDE_OPR);
        arithmeticOperators.add(MOD_OPR);
        
        // Lexer token types mapped to operator constants
        lexerConstants.put(ApplicationParser.PLUS, PLUS_OPR);
        lexerConstants.put(ApplicationParser.MINUS, MINUS_OPR);
        lexerConstants.put(ApplicationParser.MULTIPLY, MULTIPLY_OPR);
        lexerConstants.put(ApplicationParser.DIVIDE, DIVIDE_OPR);
        lexerConstants.put(ApplicationParser.MODULO, MOD_OPR);
        lexerConstants.put(ApplicationParser.EQ, DOUBLEEQUALS_OPR);
        lexerConstants.put(ApplicationParser.GT, GREATER_OPR);
        lexerConstants.put(ApplicationParser.GE, GREATEREQUAL_OPR);
        lexerConstants.put(ApplicationParser.LT, LESSER_OPR);
        lexerConstants.put(ApplicationParser.LE, LESSEREQUAL_OPR);
        lexerConstants.put(ApplicationParser.IN, IN_OPR);
        lexerConstants.put(ApplicationParser.NOT_IN, NOT_IN_OPR);
        // Two lexer types, EQ and EQUALS_EQUALS, both map to DOUBLEEQUALS_OPR.
        lexerConstants.put(ApplicationParser.EQUALS_EQUALS, DOUBLEEQUALS_OPR);
        lexerConstants.put(ApplicationParser.NOT_EQUALS, NOTEQUALS_OPR);
        
        
        booleanOperators.add(DOUBLEEQUALS_OPR);
        booleanOperators.add(NOTEQUALS_OPR);
        booleanOperators.add(EQUALS_OPR);
        booleanOperators.add(GREATER_OPR);
        booleanOperators.add(GREATEREQUAL_OPR);
        booleanOperators.add(LESSER_OPR);
        booleanOperators.add(LESSEREQUAL_OPR);
    }

    /**
     * Joins list elements, each converted to text by typeCast, with the separator between them.
     */
    public static String listToString(List listValue, String separator, DatatypeFactory datatypeFactory) throws ParseException
    {
        StringBuffer leftConcatVal = new StringBuffer("");

        if (listValue != null)
        {
            int index = 0;
            // A null or empty separator becomes ", ", so the trailing cut on the last line always
            // removes a real separator.
            if (separator == null || separator.equals(""))
            {
                separator = ", ";
            }
            int listLen = listValue.size();
            if (listLen == 0)
            {
                return leftConcatVal.toString();
            }
            while (index < listLen)
            {
                // A UniqueValueHolder anywhere in the list makes the whole result null, and any
                // text already built is dropped.
                if (listValue.get(index) instanceof UniqueValueHolder)
                {
                    return null;
                }
                else
                {
                    leftConcatVal.append(CriteriaUtil.typeCast(listValue.get(index), DelugeType.STRING, datatypeFactory) + separator);
                    index++;
                }
            }
            // Every element is followed by the separator, so the last one is cut off: [1, 2] gives
            // "1, 2, ", which becomes "1, 2".
            return leftConcatVal.toString().substring(0, leftConcatVal.length() - separator.length());
        }
        else
        {
            return leftConcatVal.toString();
        }
    }


    /**
     * Builds a JSON array with the same nesting as the list; a null list gives an empty array.
     */
    public static JSONArray listtoJson(List listValue, DatatypeFactory datatypeFactory) throws Exception
    {
        JSONArray returnValue = new JSONArray();
        if (listValue != null)
        {
            Object eachElement;
            for (Object each : listValue)
            {
                eachElement = each;

                // Only HashMap and List elements recurse; every other element, null included, goes
                // through typeCast to STRING, so null is stored as "".
                if (each instanceof HashMap)
                {
                    eachElement = CriteriaUtil.maptoJson((HashMap) eachElement, datatypeFactory);

                }
                else if (each instanceof List)
                {
                    eachElement = CriteriaUtil.listtoJson((List) each, datatypeFactory);
                }
                else
                {
                    eachElement = CriteriaUtil.typeCast(each, DelugeType.STRING, datatypeFactory);
                }
                returnValue.put(eachElement);
            }
            return returnValue;
        }
        return returnValue;
    }

    /**
     * Because maptoJson catches its own errors, this returns the JSON text of whatever entries
     * were converted before a failure, or "{}".
     */
    public static String mapToString(HashMap mapValue, DatatypeFactory datatypeFactory)
    {
        return maptoJson(mapValue, datatypeFactory).toString();
    }

    /**
     * Keys and leaf values become strings, while nested HashMaps and Lists become nested JSON
     * objects and arrays.
     */
    public static JSONObject maptoJson(HashMap mapValue, DatatypeFactory datatypeFactory)
    {
        JSONObject json = new JSONObject();
        try
        {
            Iterator it = mapValue.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry pair = (Map.Entry) it.next();
                Object tempKey = pair.getKey();
                // The value is fetched by looking the key up in the map again, not read from the
                // entry.
                Object tempObj = mapValue.get(tempKey);

                tempKey = CriteriaUtil.typeCast(tempKey, DelugeType.STRING, datatypeFactory);
                if (tempObj instanceof HashMap)
                {
                    tempObj = CriteriaUtil.maptoJson((HashMap) tempObj, datatypeFactory);
                }
                else if (tempObj instanceof List)
                {
                    tempObj = CriteriaUtil.listtoJson((List) tempObj, datatypeFactory);
                }
                else
                {
                    tempObj = CriteriaUtil.typeCast(tempObj, DelugeType.STRING, datatypeFactory);
                }
                // org.json removes a key when put is given null, so JSONObject.NULL is used to
                // keep the entry in the output.
                if (tempObj == null)
                {
                    tempObj = JSONObject.NULL;
                }
                if (tempKey == null)
                {
                    tempObj = JSONObject.NULL;
                }
                json.put(tempKey.toString(), tempObj);
            }
        }
        catch (Exception ex)
        {
            out.log(Level.INFO, "Erro on converting Map to String");
        }
        return json;
    }

    /**
     * The target type comes from DataTypes.getObjectDataType, using the value and a type constant.
     */
    public static Object typeCast(Object val, int constType, DatatypeFactory datatypeFactory) throws ParseException
    {
        DelugeType delugeType = DataTypes.getObjectDataType(val, constType);
        return typeCast(val, delugeType, datatypeFactory);
    }

    /**
     * Casting with no user format and no time zones.
     */
    public static Object typeCast(Object val, DelugeType delugeType, DatatypeFactory datatypeFactory) throws ParseException
    {
        return typeCast(val, delugeType, null,null ,null ,datatypeFactory);
    }

    /**
     * Branches are tried in order and the first whose target type and value class match wins, so a
     * value already of the target class falls through and is returned unchanged, for example a
     * Long cast to BIGINT.
     */
    public static Object typeCast(Object val, DelugeType delugeType, String userFormat, String fromTimeZone, String toTimeZone, DatatypeFactory datatypeFactory) throws ParseException
    {
        
        
        // A null value becomes "" for STRING but stays null for every other target type; an empty
        // string is also returned as it is.
        if(val == null && delugeType == DelugeType.STRING) {
            return "";
        }
        if (val == null || val.equals(""))
        {
            return val;
        }

        // Text form of the value, used by the parsing branches and as the default STRING result.
        String valStr = val + "";
        String dataType = delugeType.getTypeAsString();
        
        if (dataType.equals(DelugeType.BIGINT.getTypeAsString()) && !(val instanceof Long))
        {
            // Parsed from the text, so an Integer 7 becomes 7L, while "5.5" makes Long.parseLong
            // throw NumberFormatException.
            return Long.parseLong(valStr);
        }
        else if (dataType.equals(DelugeType.DECIMAL.getTypeAsString()) && (val instanceof Date || val instanceof Timestamp || val instanceof java.sql.Date))
        {
            if(val instanceof Date){
                return BigDecimal.valueOf(Double.valueOf(((Date)val).getTime())) ;
            }else if(val instanceof Timestamp){
                return BigDecimal.valueOf(Double.valueOf(((Timestamp)val).getTime())) ;
            }else if(val instanceof java.sql.Date){
                return BigDecimal.valueOf(Double.valueOf(((java.sql.Date)val).getTime())) ;
            }
            return val;
        }
        else if (dataType.equals(DelugeType.DECIMAL.getTypeAsString()) && !(val instanceof BigDecimal))
        {   
            // Read from the value's text, so every digit is kept: "0.1" gives exactly 0.1, and 5
            // gives 5 with scale 0.
            return new BigDecimal(valStr);
        }
        else if (dataType.equals(DelugeType.BOOLEAN.getTypeAsString()) && !(val instanceof Boolean))
        {
            // Accepts "true" or "false" in any letter case; other text is reported through
            // ErrorConstants.fileError, and if control comes back, Boolean.valueOf yields false.
            if(!valStr.toLowerCase().equals("true") && !valStr.toLowerCase().equals("false")){
                ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[] {val.getClass().getSimpleName(),"Boolean"}, -1); 
            }
            return Boolean.valueOf(valStr);
        }
        else if (dataType.equals(DelugeType.LIST.getTypeAsString()) && val instanceof String)
        {
            return FunctionsUtil.tolist((String) val);
        }
        else if (dataType.equals(DelugeType.MAP.getTypeAsString()) )
        {   if(val instanceof String){
                // Text is parsed into a map, and anything else that is not a Map fails the cast
                // with ClassCastException.
                return FunctionsUtil.tomap(val.toString());
            }else if(val instanceof Boolean){
                ErrorConstants.fileError(102, "dataTypError", "convertionError", new String[] {"Boolean","Map"}, -1);
            }
            return (Map) val;
        }
        else if (dataType.equals(DelugeType.LIST.getTypeAsString()))
        {
            return (List) val;
        }
        else if (dataType.equals(DelugeType.STRING.getTypeAsString()))
        {
            if (DataTypes.isTime(val))
            {
                valStr = DataTypes.convertDateToString(val, userFormat);
            }
            else if (DataTypes.isMap(val))
            {
                valStr = mapToString((HashMap) val,  datatypeFactory);
            }
            else if (DataTypes.isList(val))
            {
                valStr = listToString((List) val,null,datatypeFactory);
            }
            return valStr;
        }
        else if (dataType.equals(DelugeType.NULL_TYPE.getTypeAsString()))
        {
            return null;
        }
        else if (dataType.equals(DelugeType.TIMESTAMP.getTypeAsString()))
        {
            if (val instanceof Date || val instanceof java.sql.Date || val instanceof Timestamp)
            {
                return new Timestamp(((Date) val).getTime());
            }
            else if (val instanceof Long)
            {
                return new Timestamp((Long) val);
            }
            else if (val instanceof String){
                // Strings are parsed with the given format and zones by
                // DataTypes.convertStringToDate.
                return DataTypes.convertStringToDate(valStr,userFormat,fromTimeZone,toTimeZone,true);
             }
             return val;
        }
        else if (dataType.equals(DelugeType.DATE.getTypeAsString()))
        {
            if (val instanceof Date || val instanceof java.sql.Date || val instanceof Timestamp)
            {
                return new java.sql.Date(((Date) val).getTime());
            }
            else if (val instanceof Long)
            {
                return new java.sql.Date((Long) val);
            }
            else if (val instanceof String){
                return  DataTypes.convertStringToDate(valStr,userFormat,fromTimeZone,toTimeZone,true);
             }
            return val;
        }
        
        // Targets with no branch of their own, and values that match no branch, are returned
        // unchanged.
        return val;
    }

    public static boolean isBoolean(Object val)
    {
        return (val instanceof Boolean);
    }

    /**
     * True only for Integer, Long, BigInteger and BigDecimal; Double and Float count as not
     * numeric.
     */
    public static boolean isNumeric(Object val)
    {
        return (isDecimal(val) || isIntegeral(val)) ? true : false;
    }

    public static boolean isIntegeral(Object val)
    {
        return (val instanceof Integer || val instanceof Long || val instanceof BigInteger) ? true : false;
    }

    public static boolean isDecimal(Object val)
    {
        return (val instanceof BigDecimal) ? true : false;
    }

    public static boolean isString(Object val)
    {
        return (val instanceof String) ? true : false;
    }

    /**
     * The argument is a lexer token type, not one of this class's operator constants.
     */
    public static boolean isConstant(int type)
    {
        return constantDataType.containsKey(type);
    }
    
    public static boolean isBooleanOperator(int operator)
    {
        return booleanOperators.contains(operator);
    }
    
    public static boolean isArithmeticOperator(int operator)
    {
        return arithmeticOperators.contains(operator);
    }
    
    /**
     * A lexer token type is first translated to its operator constant; a value with no mapping is
     * tested as it is, so passing an operator constant directly also works. IN and NOT_IN are
     * mapped but are not boolean operators, so they give false.
     */
    public static boolean isBooleanOperatorForLexer(int operator)
    {
        operator =  lexerConstants.containsKey(operator) ? lexerConstants.get(operator) : operator;
        return isBooleanOperator(operator);
    }
    
    /**
     * Returns 0 for a token type with no mapping, and 0 is not one of the operator constants.
     */
    public static int getOperatorForLexerType(int lexerType)
    {
        int expressionConst = 0;
        if(lexerConstants.containsKey(lexerType)) {
            expressionConst = lexerConstants.get(lexerType);
        }
        return expressionConst;
    }
    
    /**
     * Returns the type name, such as BIGINT_TYPE for an INTEGER token, or null when the token is
     * not a constant; exprValue is not read.
     */
    public static String getConstantDataType(int exprType, String exprValue)
    {
        if (isConstant(exprType))
        {
            return constantDataType.get(exprType);
        }
        return null;
    }

    /**
     * Strips the outer quotes first and then turns each \" into a plain quote, so the text "say
     * \"hi\"" inside quotes becomes say "hi".
     */
    public static String removeAndreplaceEscapeChar(String str)
    {
        str = removeQuotes(str);
        str = str.replace("\\\"", "\"");
        return str;
    }
    
    /**
     * If the text begins with a double or single quote, its first and last characters are removed,
     * so 'ab' gives ab; a lone quote character is returned unchanged because its trimmed length is
     * 1.
     */
    public static String removeQuotes(String str)
    {
        if ((str.startsWith("\"") || str.startsWith("'")) && str.trim().length() > 1)
        {
            str = str.substring(1, str.length() - 1);
        }
        return str;
    }
}
