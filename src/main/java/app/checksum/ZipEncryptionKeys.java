/*
 * Holds the three 32-bit keys of ZIP stream encryption. initKeys resets them to fixed seeds and
 * feeds in each password byte through updateKeys. updateKeys mixes a byte using a CRC-32 step, a
 * multiply-add and a second CRC step. nextKeyStreamByte derives a byte from keys[2].
 */
package app.checksum;

import net.lingala.zip4j.util.Zip4jUtil;

/**
 * Keys of ZIP Encryption.
 */
@SuppressWarnings({"RawUseOfParameterizedType", "BoundedWildcard", "StringBufferReplaceableByString", "MagicNumber", "unchecked", "DuplicateExpressions", "rawtypes"})
public class ZipEncryptionKeys {

  public static final int[] CRC_TABLE = new int[256];


  static {
    // Builds the reflected CRC table: each byte value is shifted eight times, XORing 0xEDB88320
    // when the low bit is set, so crc32Update handles a byte with one lookup.
    for (int i = 0; i < 256; i++) {
      int r = i;
      for (int j = 0; j < 8; j++) {
        if ((r & 1) == 1) {
          r = (r >>> 1) ^ 0xEDB88320;
        } else {
          r >>>= 1;
        }
      }
      CRC_TABLE[i] = r;
    }
  }

  public final int[] keys = new int[3];

  public ZipEncryptionKeys() {}

  public final int crc32Update(int crc, byte b) {
    int index = (crc ^ b) & 0xff;
    return CRC_TABLE[index] ^ (crc >>> 8);
  }

  public byte nextKeyStreamByte() {
    int temp = keys[2] | 2;
    return (byte) ((temp * (temp ^ 1)) >>> 8);
  }

  public void initKeys(char[] password, boolean isAscii) {
    keys[0] = 0x12345678;
    keys[1] = 0x23456789;
    keys[2] = 0x34567890;
    byte[] bytes = Zip4jUtil.convertCharArrayToByteArray(password, isAscii);
    for (byte aByte : bytes) {
      updateKeys((byte)(aByte & 0xFF));
    }
  }

  /**
   * Update encryption keys
   */
  public void updateKeys(byte symbol) {
    keys[0] = crc32Update(keys[0], symbol);
    keys[1] += keys[0] & 0xff;
    keys[1] = keys[1] * 134775813 + 1;
    keys[2] = crc32Update(keys[2], (byte)(keys[1] >> 24));
  }
}
