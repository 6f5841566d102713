/*
 * Shared constants for file handling: a path separator, a dot, the "filename" key, a
 * case-insensitive pattern for names ending in one of a fixed set of extensions, and a list of
 * application content types, both filled once in the static block.
 */
package com.zoho.deluge.file;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class FileUtil{
  public static final String SEPARATOR = "/";
  public static final String DOT = ".";
  public static final String FILENAME = "filename";
  private static final Logger LOGGER = Logger.getLogger(FileUtil.class.getName());
  
  public static Pattern fileExtnPtrn = null ;
  public static final List<String> STRINGRESP_CONTENTTYPE = new ArrayList<String>();
  
  static{
    // (?i) applies only to the extension, so "report.PDF" matches; [^\s]+ forbids whitespace, so a
    // whole-string match on "my report.pdf" fails.
    fileExtnPtrn = java.util.regex.Pattern.compile("([^\\s]+(\\.(?i)(txt|doc|csv|pdf|jpg|jpeg|svg|png|gif|jar|zip))$)");
    
    STRINGRESP_CONTENTTYPE.add("application/html");
    STRINGRESP_CONTENTTYPE.add("application/xml");
    STRINGRESP_CONTENTTYPE.add("application/json");
    STRINGRESP_CONTENTTYPE.add("application/jsonp");
    STRINGRESP_CONTENTTYPE.add("application/vnd.api+json");
    STRINGRESP_CONTENTTYPE.add("application/problem+json");
    STRINGRESP_CONTENTTYPE.add("application/geo+json");
  }
  

}
