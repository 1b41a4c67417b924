/*
 * Lists three AES key strengths, each with a numeric code and salt, key and MAC lengths. fromValue
 * scans the constants for a matching code and returns null for an unknown one. For example, 3
 * gives KEY_STRENGTH_256 with salt length 16 and key length 32 (32 bytes is 256 bits).
 */
package crypto;

public enum AesKeyStrength {
    KEY_STRENGTH_128(1, 8, 16, 16),
    KEY_STRENGTH_192(2, 12, 24, 24),
    KEY_STRENGTH_256(3, 16, 32, 32);

    public int value;
    public int saltLength;
    public int keyLength;
    public int macLength;

    AesKeyStrength(int value, int saltLength, int keyLength, int macLength) {
        this.value = value;
        this.saltLength = saltLength;
        this.keyLength = keyLength;
        this.macLength = macLength;
    }

    public int getValue() {
        return this.value;
    }

    public int getSaltLength() {
        return this.saltLength;
    }

    public int getMacLength() {
        return this.macLength;
    }

    public int getKeyLength() {
        return this.keyLength;
    }

    public static AesKeyStrength fromValue(int value) {
        for (AesKeyStrength aesKeyStrength : AesKeyStrength.values()) {
            if (aesKeyStrength.getValue() == value) {
                return aesKeyStrength;
            }
        }
        return null;
    }
}
