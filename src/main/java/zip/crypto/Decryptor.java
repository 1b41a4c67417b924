/*
 * Decrypts buff[start, start+len) in place and returns a count; AesDecryptor and StandardDecryptor
 * each return len.
 */
package zip.crypto;

import net.lingala.zip4j.exception.ZipException;

public interface Decryptor {
    int decrypt(byte[] buff, int start, int len) throws ZipException;
}
