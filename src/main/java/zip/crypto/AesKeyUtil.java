/*
 * Splits one PBKDF2-HMAC-SHA1 output into the WinZip AES parts: the AES key first, then the HMAC
 * key, then a two-byte password verifier. writeCounter builds the counter-mode block that
 * AesDecryptor encrypts.
 */
package zip.crypto;

import net.lingala.zip4j.crypto.engine.AESEngine;

import crypto.pbkdf2.BufferedMac;
import crypto.pbkdf2.KeyDerivationParams;
import crypto.pbkdf2.Pbkdf2Generator;

import crypto.AesKeyStrength;

import net.lingala.zip4j.exception.ZipException;

public abstract class AesKeyUtil {
    public static byte[] deriveKey(byte[] saltBytes, char[] password, AesKeyStrength keyStrength, boolean isZip64File) throws ZipException {
        // Password characters are encoded as ISO-8859-1, the salt is used as given, and 1000
        // iterations are run.
        KeyDerivationParams passwordDerivationParameters = new KeyDerivationParams("HmacSHA1", "ISO-8859-1", saltBytes, 1000);
        Pbkdf2Generator pbkdf2 = new Pbkdf2Generator(passwordDerivationParameters);
        // Example: if the key and MAC lengths are both 32, 66 bytes are requested: AES key 0-31,
        // HMAC key 32-63 and verifier 64-65.
        byte[] derived = pbkdf2.deriveKey(password, (keyStrength.getKeyLength() + keyStrength.getMacLength()) + 2, isZip64File);
        int payloadLength = keyStrength.getKeyLength() + keyStrength.getMacLength();
        // A null or wrongly sized result is rejected, so the copies below can rely on the full
        // length.
        if (derived == null || derived.length != payloadLength + 2) {
            throw new ZipException(String.format("Derived Key invalid for Key Length [%d] MAC Length [%d]", Integer.valueOf(keyStrength.getKeyLength()), Integer.valueOf(keyStrength.getMacLength())));
        }
        return derived;
    }

    public static byte[] extractPasswordVerifier(byte[] derivedData, AesKeyStrength keyStrength) {
        byte[] passwordVerifier = new byte[2];
        // derivedData must hold keyLength + macLength + 2 bytes, which deriveKey checks.
        System.arraycopy(derivedData, keyStrength.getKeyLength() + keyStrength.getMacLength(), passwordVerifier, 0, 2);
        return passwordVerifier;
    }

    public static AESEngine createAesEngine(byte[] derivedData, AesKeyStrength keyStrength) throws ZipException {
        byte[] aesKey = new byte[keyStrength.getKeyLength()];
        System.arraycopy(derivedData, 0, aesKey, 0, aesKey.length);
        return new AESEngine(aesKey);
    }

    public static BufferedMac createHmac(byte[] derivedData, AesKeyStrength keyStrength) {
        byte[] hmacKey = new byte[keyStrength.getMacLength()];
        System.arraycopy(derivedData, keyStrength.getKeyLength(), hmacKey, 0, hmacKey.length);
        BufferedMac hmac = new BufferedMac("HmacSHA1");
        hmac.init(hmacKey);
        return hmac;
    }

    /**
     * Writes counter little-endian into bytes 0-3 and zeroes bytes 4-15. Example: 258 gives 02 01
     * 00 00 followed by twelve zero bytes.
     */
    public static void writeCounter(byte[] counterBlock, int counter) {
        counterBlock[0] = (byte) counter;
        counterBlock[1] = (byte) (counter >> 8);
        counterBlock[2] = (byte) (counter >> 16);
        counterBlock[3] = (byte) (counter >> 24);
        for (int i = 4; i <= 15; i++) {
            counterBlock[i] = 0;
        }
    }
}
