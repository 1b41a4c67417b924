/*
 * Turns a string into its MD5 digest as lowercase hex, either all 32 characters or a 16-character
 * slice of them.
 */
package app.filecache2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashUtils {

    // Middle 16 hex characters of the digest, or null when hashing failed.
    public static String shortHexDigest(String msg) {
        String result = hexDigest(msg);
        if (result != null) {
            String result2 = result.substring(8, 24);
            return result2;
        }
        return result;
    }

    /**
     * Each byte is masked to 0–255 and printed as two hex digits, with a 0 added below 16 so 0x0a
     * becomes "0a" rather than "a"; msg is encoded with the platform default charset and a missing
     * MD5 provider gives null.
     */
    public static String hexDigest(String msg) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(msg.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte b : bytes) {
                int bt = b & 255;
                if (bt < 16) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(bt));
            }
            String resultString2 = sb.toString();
            return resultString2;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return resultString;
        }
    }
}
