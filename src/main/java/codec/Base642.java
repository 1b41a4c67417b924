/*
 * Converts between bytes and text using a 64-character alphabet, at 6 bits per character. encode
 * turns every 3 bytes into 4 characters, a 2-byte tail into 3 and a 1-byte tail into 2, and decode
 * reverses this. Inside each group the lowest 6 bits are written first, so encodeGroup,
 * decodeGroup and the order of ALPHABET must stay in step.
 */
package codec;

public abstract class Base642 {

    public static final char[] ALPHABET = 
        "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    public static byte[] decode(String str) {
        byte[] content = str.getBytes();
        int contentLength = content.length;
        // Gives exact sizes: 4n+3 characters decode to 3n+2 bytes, 4n+2 to 3n+1, and a single
        // leftover character adds no byte.
        byte[] output = new byte[(contentLength * 3) / 4];

        int contentIndex = 0, outputIndex = 0;

        while (contentLength >= 4) {
            long num = decodeGroup(content, contentIndex, 4);
            contentLength -= 4;
            contentIndex += 4;

            // Bytes are filled from the end because encode puts the first byte in the high bits.
            // For example, "16E." packs to 3 + (8<<6) + (16<<12) = 66051 = 0x010203, which gives
            // bytes 1, 2, 3.
            int i = 2;
            while (i >= 0) {
                output[outputIndex + i] = (byte) (num & 255);
                num = num >> 8;
                i--;
            }
            outputIndex += 3;
        }

        if (contentLength == 3) {
            long num = decodeGroup(content, contentIndex, 3);
            int i = 1;
            while (i >= 0) {
                output[outputIndex + i] = (byte) (num & 255);
                num = num >> 8;
                i--;
            }
        }

        if (contentLength == 2) {
            long num = decodeGroup(content, contentIndex, 2);
            output[outputIndex] = (byte) (num & 255);
        }

        return output;
    }

    public static String encode(byte[] content) {
        int contentLength = content.length;
        StringBuffer output = new StringBuffer((contentLength + 2) / 3 * 4);
        int contentIndex = 0;

        while (contentLength >= 3) {
            int num = (content[contentIndex] & 255) << 16 |
                      ((content[contentIndex + 1] & 255) << 8) |
                      (content[contentIndex + 2] & 255);
            output.append(encodeGroup(num, 4));
            contentIndex += 3;
            contentLength -= 3;
        }

        if (contentLength == 2) {
            int num = (content[contentIndex] & 255) << 8 | (content[contentIndex + 1] & 255);
            output.append(encodeGroup(num, 3));
        }

        if (contentLength == 1) {
            int num = content[contentIndex] & 255;
            output.append(encodeGroup(num, 2));
        }

        return output.toString();
    }

    // Packs len characters, 6 bits each, lowest first; characters outside the alphabet count as 0.
    public static final long decodeGroup(byte[] data, int offset, int len) {
        int shift = 0;
        long num = 0;

        while (len > 0) {
            len -= 1;
            long ch = data[offset++];
            // '.' passes none of the tests and stays 0, which is its ALPHABET index. '/' is 1,
            // digits are 2 to 11, uppercase letters 12 to 37 and lowercase letters 38 to 63.
            long bits = (ch == 47 ? 1 : 0);
            bits = (ch >= 48 && ch <= 57 ? ch - 46 : bits);
            bits = (ch >= 65 && ch <= 90 ? ch - 53 : bits);
            bits = (ch >= 97 && ch <= 122 ? ch - 59 : bits);
            num = num + (bits << shift);
            shift += 6;
        }

        return num;
    }

    public static final String encodeGroup(long num, int len) {
        StringBuffer output = new StringBuffer(len);

        while (len > 0) {
            len--;
            output.append(ALPHABET[(int) (num & 63)]);
            num = num >> 6;
        }

        return output.toString();
    }
}
