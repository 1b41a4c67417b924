/*
 * Maps numeric compression codes to constants; fromValue(8), for example, gives DEFLATE.
 */
package crypto;

import net.lingala.zip4j.exception.ZipException;

public enum CompressionMethod {
    STORE(0),
    DEFLATE(8),
    AES_INTERNAL_ONLY(99);

    public int value;

    CompressionMethod(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Any code without a constant throws a ZipException typed UNKNOWN_COMPRESSION_METHOD, so
     * callers can tell this case apart from other ZIP errors.
     */
    public static CompressionMethod fromValue(int compressionMethod) throws ZipException {
        for (CompressionMethod compression : CompressionMethod.values()) {
            if (compression.getValue() == compressionMethod) {
                return compression;
            }
        }
        throw new ZipException("Unknown compression method", ZipException.Type.UNKNOWN_COMPRESSION_METHOD);
    }
}
