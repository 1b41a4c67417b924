/*
 * Decrypts AES data in CBC mode with PKCS7 padding, taking the key and IV as strings that are
 * padded with spaces or cut to a fixed length before use. decryptBase64 decodes Base64 and passes
 * the bytes to decryptToString, which calls decrypt and turns the result into a String; a failure
 * prints a stack trace and yields null.
 */
package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCrypto {

  /**
   * Pads or truncates to 16 characters, the AES block size; "abc" becomes "abc" followed by 13
   * spaces.
   */
  public static IvParameterSpec createIv(String iv) {
    if (iv == null) {
      iv = "";
    }
    StringBuffer sb = new StringBuffer(16);
    sb.append(iv);
    while (sb.length() < 16) {
      sb.append(" ");
    }
    if (sb.length() > 16) {
      sb.setLength(16);
    }
    byte[] temp = null;
    try {
      temp = sb.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return new IvParameterSpec(temp);
  }

  /**
   * Same shaping at 32 characters, which for ASCII text gives a 32-byte AES key.
   */
  public static SecretKeySpec createKey(String key) {
    SecretKeySpec result = null;

    if (key == null) {
      key = "";
    }
    StringBuffer sb = new StringBuffer();
    sb.append(key);
    while (sb.length() < 32) {
      sb.append(" ");
    }
    if (sb.length() > 32) {
      sb.setLength(32);
    }
    byte[] temp = null;
    try {
      temp = sb.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    result = new SecretKeySpec(temp, "AES");
    return result;
  }

  public static String decryptBase64(String base64, String key, String iv) {
    return decryptToString(Base64.decode(base64, Base64.DEFAULT), key, iv);
  }

  public static byte[] decrypt(byte[] content, String key, String iv) {
    byte[] result = null;
    try {
      SecretKeySpec keySpec;
      keySpec = createKey(key);
      IvParameterSpec ivParameterSpec = createIv(iv);
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
      cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
      result = cipher.doFinal(content);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static String decryptToString(byte[] src, String key, String iv) {
    byte[] result = decrypt(src, key, iv);
    if (result == null) {
      return null;
    }
    // Decodes with the platform default charset.
    return new String(result);
  }
}
