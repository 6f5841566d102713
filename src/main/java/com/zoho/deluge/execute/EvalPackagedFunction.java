/*
 * Implements scripting built-ins for Base64 and URL encoding, HMAC-SHA1/SHA-256 signing, AES-CBC
 * encryption and hash digests. Most methods are static and stateless. The MD5, SHA-1, SHA-256 and
 * SHA-512 methods are instance methods that reach their digest helper through evalExpr, so they
 * need an instance built with the one-argument constructor. The HMAC methods share hmacSHA, and
 * the four AES methods share setKey to turn a text key into fixed-length key bytes. Failures are
 * reported through ErrorConstants.fileError, after which most methods return null.
 */
package com.zoho.deluge.execute;

import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.file.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;

public class EvalPackagedFunction {
  private static Logger logger =
      Logger.getLogger(EvalPackagedFunction.class.getName());

  private int serviceID = 17;

  /**
   * Evaluator whose reference supplies the external digest helpers; it stays null with the
   * no-argument constructor, and the hash methods dereference it directly.
   */
  public EvalExpression evalExpr = null;

  private static final int KEY_SIZE_256 = 32;
  private static final int KEY_SIZE_128 = 16;

  /**
   * CBC with PKCS5 padding rounds the input up to the next 16-byte block, and adds a whole extra
   * block when the input is already a multiple of 16.
   */
  private static final String AES_ENCRYPTION_ALG = "AES/CBC/PKCS5Padding";

  public EvalPackagedFunction(EvalExpression eval) {
    evalExpr = eval;
  }

  public EvalPackagedFunction() {}

  /**
   * Encodes the string's bytes in the platform default charset with the standard Base64 alphabet.
   */
  public static String encryption_base64encode(String url) {
    Base64.Encoder encoder = Base64.getEncoder();

    return encoder.encodeToString(url.getBytes()).replace("\n", "");
  }

  /**
   * Uses the standard (not URL-safe) alphabet; malformed input makes decode throw
   * IllegalArgumentException, which is reported as base64decodeError. The decoded bytes become
   * text in the platform default charset.
   */
  public static Object encryption_base64decode(String url) {
    try {
      Base64.Decoder decoder = Base64.getDecoder();
      return new String(decoder.decode(url));
    } catch (Exception ex) {
      ErrorConstants.fileError(102, "integrationExcep", "base64decodeError", -1);
    }
    return null;
  }

  /**
   * Encodes the file's raw content bytes, so binary content round-trips through
   * encryption_base64decodetofile.
   */
  public static String encryption_base64encode(File file) {
    Base64.Encoder encoder = Base64.getEncoder();
    return encoder.encodeToString(file.getContentByteArray()).replace("\n", "");
  }

  /**
   * Wraps the decoded bytes in an in-memory stream for a new File with the given name; invalid
   * Base64 is reported and null is returned.
   */
  public static File encryption_base64decodetofile(String url, String fileName) {
    try {
      Base64.Decoder decoder = Base64.getDecoder();
      byte[] decodedBytes = decoder.decode(url);
      InputStream is = new ByteArrayInputStream(decodedBytes);
      return new File(fileName, is);
    } catch (Exception ex) {
      ErrorConstants.fileError(102, "integrationExcep", "base64decodeError", -1);
      return null;
    }
  }

  /**
   * URLEncoder writes a space as +, and the replacement turns that into %20. Example: "a b+c"
   * encodes to "a+b%2Bc" and then to "a%20b%2Bc"; a literal plus is already %2B, so it is left
   * alone.
   */
  public static String encryption_urlencode(String url) {
    try {
      return URLEncoder.encode(url, "UTF-8").replaceAll("\\+", "%20");
    } catch (java.io.UnsupportedEncodingException e) {

      return null;
    }
  }

  /**
   * Decodes form encoding, so both + and %20 become a space.
   */
  public static String encryption_urldecode(String url) {
    try {
      return URLDecoder.decode(url, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      ErrorConstants
          .fileError(102, "integrationExcep", ex.getMessage(), -1);
    }
    return null;
  }

  /**
   * Returns the HMAC-SHA1 digest as standard Base64: 20 digest bytes become 28 characters.
   */
  public static String encryption_hmacsha1(String key,String plainText) {
    return new String(Base64.getEncoder().encode(hmacSHA(key, plainText, "HmacSHA1"))).trim();
  }

  /**
   * An output type other than hex, compared case-insensitively, is reported as invalidOutputType.
   * The digest is written as 40 lowercase hex characters by commons-codec Hex.
   */
  public static String encryption_hmacsha1(String key, String plainText, String outputType) {
    if(!(outputType.toLowerCase()).equals("hex")) {
      ErrorConstants.fileError(123, "unexpectedValue", "invalidOutputType", new String[]{"hex"}, -1);
    }
    return Hex.encodeHexString(hmacSHA(key, plainText, "HmacSHA1"));
  }

  public static String encryption_hmacsha256(String key,String plainText)
  {
    return new String(Base64.getEncoder().encode(hmacSHA(key, plainText, "HmacSHA256"))).trim();
  }

   /**
    * Accepts hex (64 characters) or binary. For binary, BigInteger(1, ...) reads the 32 digest
    * bytes as an unsigned number, and its base-2 form drops leading zero bits; leftPad restores
    * the full 256. Example: a digest whose first byte is 0x0F prints starting with 1111, and four
    * zeros are padded back in front.
    */
   public static String encryption_hmacsha256(String key, String plainText, String outputType)
  {
    if(!(outputType.toLowerCase()).equals("hex") && !(outputType.toLowerCase()).equals("binary")) {
      ErrorConstants.fileError(123, "unexpectedValue", "invalidOutputType", new String[]{"hex"}, -1);
    }
    if(outputType.toLowerCase().equals("hex")) {
      return Hex.encodeHexString(hmacSHA(key, plainText, "HmacSHA256"));
    }
    return StringUtils.leftPad(new BigInteger(1, hmacSHA(key, plainText, "HmacSHA256")).toString(2), 256, "0");
  }

  /**
   * Resets the helper's digest before use so no earlier input mixes into this hash. It hashes the
   * UTF-8 bytes and hex-encodes the result through the same helper. On any exception it logs and
   * returns the input text unchanged, not null.
   */
  public String encryption_md5(String key) {
    try {
      byte[] keyBytes = key.getBytes("UTF-8");
      MessageDigest md = evalExpr.getReference().getExternal().MD();
      md.reset();
      md.update(keyBytes);
      byte[] digest = md.digest();
      return evalExpr.getReference().getExternal().BASE16_ENCODE(digest);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error while executing MD5 algorithm ::: {0} ", e.getMessage());
      return key;
    }
  }

  /**
   * Delegates to the external helper; its exceptions propagate to the caller.
   */
  public String encryption_sha256(String key) throws Exception {

    return evalExpr.getReference().getExternal().sha256(key);
  }
  public String encryption_sha1(String key) throws Exception {

    return evalExpr.getReference().getExternal().sha1(key);

  }

  /**
   * Shared by the HMAC methods. The key's bytes, in the platform default charset, become the
   * secret key under the same algorithm name as the Mac, so type must be a JCE Mac name such as
   * HmacSHA1. If the algorithm lookup or init fails, the error is reported and null is returned.
   */
  private static byte[] hmacSHA(String key, String plainText, String type)
  {
    try
    {
      SecretKey secretKey = null;

      byte[] keyBytes = key.getBytes();
      secretKey = new SecretKeySpec(keyBytes, type);

      Mac mac = Mac.getInstance(type);
      mac.init(secretKey);

      byte[] text = plainText.getBytes();

      return mac.doFinal(text);
    }
    catch (Exception e)
    {
      ErrorConstants.fileError(123, "encryptionError", "errorOnEncryption", -1);
    }
    return null;
  }

  /**
   * Encrypts with a key cut or padded to 32 bytes; the cipher picks its own IV during init.
   * Returns Base64 of the 16-byte IV followed by the ciphertext, the layout encryption_aesdecode
   * expects. Example: 5 bytes of text pad to one 16-byte block, giving 32 bytes and 44 Base64
   * characters.
   */
  public static String encryption_aesencode(String key, String textToEncrypt) throws Exception {
    try {
      SecretKeySpec skeySpec = setKey(key, KEY_SIZE_256);
      Cipher cipher;
      cipher = Cipher.getInstance(AES_ENCRYPTION_ALG);
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
      byte[] cipherText = cipher.doFinal(textToEncrypt.getBytes("UTF-8"));
      byte[] iv = cipher.getIV();

      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      outputStream.write(iv);
      outputStream.write(cipherText);
      byte[] finalData = outputStream.toByteArray();
      return DatatypeConverter.printBase64Binary(finalData);
    } catch (Exception e) {
      ErrorConstants.fileError(123, "encryptionError", "errorOnEncryption", -1);
    }
    return null;
  }

  /**
   * Splits the decoded bytes into the leading 16-byte IV and the remaining ciphertext. A wrong
   * key, truncated data or bad padding fail in doFinal and are reported as decryptionError.
   */
  public static String encryption_aesdecode(String key, String textToDecrypt) throws Exception {
    try {
      byte[] encryptedData = DatatypeConverter.parseBase64Binary(textToDecrypt);
      SecretKeySpec skeySpec = setKey(key, KEY_SIZE_256);
      Cipher cipher = Cipher.getInstance(AES_ENCRYPTION_ALG);
      byte[] iv = Arrays.copyOfRange(encryptedData, 0, 16);
      byte[] cipherText = Arrays.copyOfRange(encryptedData, 16, encryptedData.length);
      IvParameterSpec iv_specs = new IvParameterSpec(iv);
      cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv_specs);

      byte[] plainTextBytes = cipher.doFinal(cipherText);
      return new String(plainTextBytes);
    } catch (Exception e) {
      ErrorConstants.fileError(123, "decryptionError", "errorOnDecryption", -1);
    }
    return null;
  }

  /**
   * Same output layout as encryption_aesencode, but with a 16-byte key (AES-128). Its output must
   * be read with encryption_aesdecode128, because the 256-bit variant derives a different key from
   * the same text.
   */
  public static String encryption_aesencode128(String key, String textToEncrypt) throws Exception {
    try {
      SecretKeySpec skeySpec = setKey(key, KEY_SIZE_128);
      Cipher cipher;
      cipher = Cipher.getInstance(AES_ENCRYPTION_ALG);
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
      byte[] cipherText = cipher.doFinal(textToEncrypt.getBytes("UTF-8"));
      byte[] iv = cipher.getIV();

      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      outputStream.write(iv);
      outputStream.write(cipherText);
      byte[] finalData = outputStream.toByteArray();
      return DatatypeConverter.printBase64Binary(finalData);
    } catch (Exception e) {
      ErrorConstants.fileError(123, "encryptionError", "errorOnEncryption", -1);
    }
    return null;
  }

  /**
   * Mirrors encryption_aesdecode with the 16-byte key from setKey.
   */
  public static String encryption_aesdecode128(String key, String textToDecrypt) throws Exception {
    try {
      byte[] encryptedData = DatatypeConverter.parseBase64Binary(textToDecrypt);
      SecretKeySpec skeySpec = setKey(key, KEY_SIZE_128);
      Cipher cipher = Cipher.getInstance(AES_ENCRYPTION_ALG);
      byte[] iv = Arrays.copyOfRange(encryptedData, 0, 16);
      byte[] cipherText = Arrays.copyOfRange(encryptedData, 16, encryptedData.length);
      IvParameterSpec iv_specs = new IvParameterSpec(iv);
      cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv_specs);

      byte[] plainTextBytes = cipher.doFinal(cipherText);
      return new String(plainTextBytes);
    } catch (Exception e) {
      ErrorConstants.fileError(123, "decryptionError", "errorOnDecryption", -1);
    }
    return null;
  }

  /**
   * Forces the key text's UTF-8 bytes to byteCount bytes: longer keys are truncated and shorter
   * ones are padded with zero bytes. Example: "secret" (6 bytes) with byteCount 16 becomes those 6
   * bytes plus 10 zeros. Keys that share their first byteCount bytes therefore give the same AES
   * key.
   */
  private static SecretKeySpec setKey(String myKey, int byteCount) {
    MessageDigest sha = null;
    try {
      byte[] key = myKey.getBytes("UTF-8");
      key = Arrays.copyOf(key, byteCount);
      return new SecretKeySpec(key, "AES");

    } catch (Exception e) {
      ErrorConstants.fileError(123, "keyGeneration", "keyGenerationError", -1);

    }
    return null;
  }  
  /**
   * Delegates to the external helper, like the other digest methods, so evalExpr must be set.
   */
  public String encryption_sha512(String text) {
	    return evalExpr.getReference().getExternal().sha512(text);
	  }
}
