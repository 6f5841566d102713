/*
 * Holds one file value for the script runtime: its name, text content, bytes, size, format,
 * encoding and multipart details. Content is set at construction from a string, a byte array or a
 * stream, or is fetched later. When an instance is built with a source JSON, the size, content and
 * byte getters call downloadFile the first time their field is null. A fetch that returns 200
 * clears that source, so later calls read the stored fields. Names given to the naming
 * constructors and to setName pass through validateName first.
 */
package com.zoho.deluge.file;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.execute.EvalPackagedFunction;
import com.zoho.deluge.execute.EvaluateUrlFunction;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class File {
  public static final Logger LOGGER = Logger.getLogger(File.class.getName());
  
  private String name;
  private Integer size;
  private String format;
  private String content;
  private String multiPartFieldName;
  private String encodingType;
  private String contentDisposition;
  private byte[] contentByteArray;
  /**
   * Carries the "url" key and the optional "Authorization" and "iscsignature" keys read by
   * downloadFile; while it is non-null, a null size, content or byte field triggers a fetch.
   */
  private JSONObject sourceJSON; 
  
  public File() {
    
  }
  
  /**
   * Content, bytes and size stay null here until one of the lazy getters downloads them from
   * sourceJSON.
   */
  public File(String name, JSONObject sourceJSON, String format) {
    this.name = name;
    validateName(name);
    this.sourceJSON = sourceJSON;
    this.format = format;
  }
  
  public File(String name, String content) {
    this.name = name;
    validateName(name);
    setContent(content);
  }
  
  /**
   * The stream is read to its end but not closed here, so the caller still owns it; the text is
   * decoded with the platform default charset, whose name becomes encodingType.
   */
  public File(String filename, InputStream inputStream) throws IOException{
    this.name = filename;
    validateName(name);
    this.contentByteArray = IOUtils.toByteArray(inputStream);
    this.size = contentByteArray.length;
    this.encodingType = Charset.defaultCharset().name();
    this.content = new String(contentByteArray, this.encodingType);
  }
  
  /**
   * A null charsetName falls back to the default charset; an unknown name makes the String decode
   * throw UnsupportedEncodingException, which is an IOException.
   */
  public File(String filename, InputStream inputStream, String charsetName) throws IOException {
    this.name = filename;
    validateName(name);
    this.contentByteArray = IOUtils.toByteArray(inputStream);
    this.size = contentByteArray.length;
    this.encodingType = charsetName != null ? charsetName : Charset.defaultCharset().name();
    this.content = new String(contentByteArray, this.encodingType);
  }
  
  
  /**
   * The array is stored as given, not copied, so later changes by the caller show through
   * getContentByteArray.
   */
  public File(String filename, byte[] byteArray) throws IOException {
    this.name = filename;
    validateName(name);
    this.contentByteArray = byteArray;
    this.size = contentByteArray.length;
    this.encodingType = Charset.defaultCharset().name();
    this.content = new String(this.contentByteArray);
  }

  /**
   * Returns only the name, and logs every call at SEVERE level.
   */
  public String toString(){
    LOGGER.log(Level.SEVERE, ":::::File::::toString implementation::To analyse Stats:::");
    return this.name;
  }
  
  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    validateName(name);
    this.name = name;
  }
  public void validateName(String name)
  {
    if(name!=null) {
      // Rejects path traversal sequences and NUL characters in the twice url-decoded name
      String decodedName = EvalPackagedFunction.encryption_urldecode(EvalPackagedFunction.encryption_urldecode(name));
      // The name is decoded twice so double-encoded sequences are caught, e.g. "%252e%252e/x"
      // becomes "%2e%2e/x", then "../x", which starts with "../"; indexOf(0) looks for a NUL
      // character.
      if(decodedName.startsWith("../") || decodedName.startsWith("....//") || decodedName.contains("/../") || decodedName.contains("/....//") || decodedName.indexOf(0)>=0) {
        LOGGER.log(Level.SEVERE,"-------invaid file path-----");
        ErrorConstants.fileError(124, "fileNamePatternError", "invalidFileNamePattern", new String[]{name}, -1);
      }
    }
  }
  /**
   * Like getContent and getContentByteArray, this may trigger a network fetch; getFormat never
   * does.
   */
  public Integer getSize() {
    if(this.size == null && sourceJSON !=null){
      downloadFile();
    }
    return this.size;
  }

  public void setSize(Integer size) {
    this.size = size;
  }

  public String getFormat() {
    return this.format;
  }
  
  public void setFormat(String format) {
    this.format = format;
  }

  public String getContent() {
    if(this.content==null && sourceJSON !=null){
      downloadFile();
    }
    return this.content;
  }

  /**
   * Size counts bytes in the platform default charset, not characters, so "é" gives 2 under UTF-8;
   * encodingType becomes "binary" only if it was already set, and stays null on a fresh object.
   */
  public void setContent(String content) {
    this.content = content;
    this.contentByteArray = content.getBytes();
    this.size = this.contentByteArray.length;
    if(this.encodingType != null)
    {
      this.encodingType = "binary";
    }
  }
  /**
   * The bytes are decoded with the platform default charset, and that charset's name is recorded
   * as the encoding.
   */
  public void setContent(byte[] byteArray) {
    this.contentByteArray = byteArray;
    this.size = this.contentByteArray.length;
    this.encodingType = Charset.defaultCharset().name();
    this.content = new String(this.contentByteArray);
  }
  /**
   * sourceJSON is cleared only after a 200 response, so a failed or non-200 fetch is retried by
   * the next lazy getter. A failed fetch is logged and reported as an ExecutionException (an
   * internal error naming the cause when the failure is not one already).
   */
  public void downloadFile(){
    try {
      // A missing "url" key throws JSONException, which the catch below reports as an internal
      // error.
      String url = this.sourceJSON.getString("url");
      Object respObj = null;
      Map<String,String> headersMap = null;
      if(this.sourceJSON.has("Authorization")){
        headersMap = new HashMap<String,String>();
        headersMap.put("Authorization", this.sourceJSON.getString("Authorization"));
      }
      if(this.sourceJSON.has("iscsignature") && this.sourceJSON.getBoolean("iscsignature")){
        url = url+(url.contains("?")?"&":"?");
        url = url+"iscsignature="+SecurityUtil.sign();
      }
      respObj = new EvaluateUrlFunction().geturl(url, headersMap,false);
      if(respObj instanceof Map){
        Map responseValue = (Map)respObj;
        // The code is compared through its string form, so a numeric or a text "200" both count as
        // success.
        if(Integer.valueOf(responseValue.get("responseCode").toString()) == 200){
          respObj = responseValue.get("responseText");
          if(respObj instanceof File){
            this.setContent(((File) respObj).getContentByteArray());
          }else if(respObj!=null) {
            this.setContent(respObj.toString());
          }
          // Cleared even when responseText is null, which leaves content null without any further
          // fetch.
          this.sourceJSON = null;
        }
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE,":::::File not downloaded:::",e);
      if(e instanceof ExecutionException){
        throw (ExecutionException) e;
      }
      ErrorConstants.fileError(102, "internalExcep", "internalExcep", new String[]{e.toString()}, -1);
    }
  }
  
  public byte[] getContentByteArray() {
    if(this.contentByteArray==null && sourceJSON!=null) {
      downloadFile();
    }
    return this.contentByteArray;
  }

  /**
   * Only the byte field changes here; content, size and encodingType keep their earlier values.
   */
  public void setContentByteArray(byte[] contentByteArray) {
    this.contentByteArray = contentByteArray;
  }
  
  public String getEncodingType() {
    return this.encodingType;
  }


  public void setEncodingType(String encodingType) throws UnsupportedEncodingException {
    this.encodingType = encodingType;
  }
  
  /**
   * Goes through getContentByteArray, so reading the stream can start a download.
   */
  public InputStream getInputStream() {
    return new ByteArrayInputStream(this.getContentByteArray());
  }

  public String getMultiPartFieldName() {
    return multiPartFieldName;
  }

  public void setMultiPartFieldName(String multiPartFieldName) {
    this.multiPartFieldName = multiPartFieldName;
  }

  public String getContentDisposition() {
    return contentDisposition;
  }

  public void setContentDisposition(String contentDisposition) {
    this.contentDisposition = contentDisposition;
  }
}
