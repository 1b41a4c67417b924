package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public abstract class StringCodec {

  public static String encode(String str) {
    String result = null;
    try {
      // Flag 10 is URL_SAFE | NO_WRAP: no line breaks, and '-' and '_' replace '+' and '/'. Null
      // input returns null.
      result = Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), 10);
    } catch (Exception e) {
    }
    return result;
  }

  public static String decode(String str) {
    String result = null;
    try {
      // Flag 0 is DEFAULT. The bytes use the platform charset; invalid input returns null.
      result = new String(Base64.decode(str, 0));
    } catch (Exception e) {
    }
    return result;
  }

  // The app's secret (the MQTT password): the hashed segment kept in app.core.AppConfig; null
  // when it cannot be decoded. The context is not needed for it.
  public static String readSecret(android.content.Context context) {
    return app.core.AppConfig.getHashSegment();
  }

  // Decrypts the content of a chapter file (after its Base64): the bytes were scrambled.
  public static byte[] decrypt(byte[] data) {
    return unscramble(data);
  }

  // Reverses scramble(): undoes the running XOR chain seeded with 0x12, in place.
  public static byte[] unscramble(byte[] data) {
    if (data == null) {
      return null;
    }
    int len = data.length;
    // Walks backwards so data[i - 1] still holds its scrambled value when used. Example: scrambled
    // {0x13, 0x11} gives back {0x01, 0x02}.
    for (int i = len - 1; i > 0;) {
      data[i] = (byte) (data[i] ^ data[i - 1]);
      --i;
    }
    data[0] = (byte) (data[0] ^ (byte) 18);
    return data;
  }

  // Replaces each byte, in place, with the running XOR of all bytes so far, seeded with 0x12.
  public static byte[] scramble(byte[] data) {
    if (data == null) {
      return null;
    }
    // Example: {0x01, 0x02} becomes {0x13, 0x11}.
    byte tmp = (byte) 0x12;
    int len = data.length;
    for (int i = 0; i < len; ++i) {
      tmp = (byte) (tmp ^ data[i]);
      data[i] = tmp;
    }
    return data;
  }
}
