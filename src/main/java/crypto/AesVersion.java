/*
 * Numbers the two AES versions as 1 and 2. fromValue returns the matching constant and throws
 * ZipException for any other number, so callers must handle that exception.
 */
package crypto;

import net.lingala.zip4j.exception.ZipException;

public enum AesVersion {
    ONE(1),
    TWO(2);

    public int value;

    AesVersion(int value) {
        this.value = value;
    }

    public static AesVersion fromValue(int value) throws ZipException {
        for (AesVersion v : AesVersion.values()) {
            if (v.value == value) {
                return v;
            }
        }
        throw new ZipException("Unsupported Aes version");
    }
}
