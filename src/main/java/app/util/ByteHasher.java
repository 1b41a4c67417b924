/*
 * Computes MD5 digests of files and strings and renders byte arrays as lowercase hex, with or
 * without colon separators. Both digest methods pass the raw 16-byte digest through bytesToHex, so
 * a result is 32 lowercase hex characters unless md5 is asked for upper case. Failures are
 * swallowed, and each digest method returns an empty string instead of throwing.
 */
package app.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class ByteHasher {
    public final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public ByteHasher() {
    }

    public String fileMd5(File file) {
        String code = "";
        // A null, missing or directory input skips hashing and returns the empty string, so
        // callers cannot tell an absent file from a read error.
        if (file != null && file.exists() && !file.isDirectory()) {
            byte[] buffer = new byte[10240];
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);
                MessageDigest sha1 = MessageDigest.getInstance("MD5");

                int len;
                // Reads in 10 KB chunks and feeds only the len bytes actually read to the digest,
                // so the last partial buffer adds no stale data.
                while((len = fis.read(buffer)) > 0) {
                    sha1.update(buffer, 0, len);
                }

                fis.close();
                code = bytesToHex(sha1.digest());
            } catch (Exception e) {

            } finally {
                // On success the stream was already closed; closing it again here covers the
                // exception path.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {

                    }
                }

            }
        }

        return code;
    }

    public boolean checkFileMd5(String md5, File file) {
        if (!TextUtils.isEmpty(md5) && file != null && file.exists()) {
            String fileMd5 = this.fileMd5(file);
            // The comparison is case-sensitive, so an upper-case expected hash never matches the
            // lowercase output of fileMd5.
            return TextUtils.equals(fileMd5, md5);
        } else {
            return false;
        }
    }

    public String md5(String content) {
        return this.md5(content, false);
    }

    public String md5(String content, boolean upperCase) {
        String result = "";
        if (content != null && !content.isEmpty()) {
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that encoding.
            byte[] source = content.getBytes();

            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(source);
                result = bytesToHex(md5.digest());
                if (!result.isEmpty() && upperCase) {
                    result = result.toUpperCase(Locale.ROOT);
                }
            } catch (NoSuchAlgorithmException e) {

            }

            return result;
        } else {
            return result;
        }
    }

    public final String bytesToHexWithColon(byte[] bytes) {
        StringBuilder hexBuilder = new StringBuilder(bytes.length * 2);
        byte[] data = bytes;
        int length = bytes.length;

        for(int i = 0; i < length; ++i) {
            byte b = data[i];
            // A colon goes before every byte except the first, so {0x01, 0xAB} gives 01:ab.
            if (hexBuilder.length() > 0) {
                hexBuilder.append(":");
            }

            hexBuilder.append(this.HEX_DIGITS[(b & 240) >>> 4]);
            hexBuilder.append(this.HEX_DIGITS[b & 15]);
        }

        return hexBuilder.toString();
    }

    public final String bytesToHex(byte[] bytes) {
        StringBuilder hexBuilder = new StringBuilder(bytes.length * 2);
        byte[] data = bytes;
        int length = bytes.length;

        for(int i = 0; i < length; ++i) {
            byte b = data[i];
            // Masking with 240 keeps the high nibble and the unsigned shift moves it into 0-15;
            // for the byte -1, 240 >>> 4 is 15 and -1 & 15 is 15, giving "ff".
            hexBuilder.append(this.HEX_DIGITS[(b & 240) >>> 4]);
            hexBuilder.append(this.HEX_DIGITS[b & 15]);
        }

        return hexBuilder.toString();
    }
}
