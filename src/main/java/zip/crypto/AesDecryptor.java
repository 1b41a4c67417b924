/*
 * Decrypts WinZip AES entry data. initialize derives keys from the password and salt, checks the
 * two-byte verifier, and builds an AES engine and an HMAC-SHA1. decrypt then runs counter mode in
 * place and feeds the ciphertext to the MAC, and computeHmac reads the MAC at the end. counter
 * persists across calls, so data must be passed in stream order.
 */
package zip.crypto;

import net.lingala.zip4j.crypto.engine.AESEngine;

import crypto.pbkdf2.BufferedMac;

import crypto.AesKeyStrength;

import net.lingala.zip4j.model.AESExtraDataRecord;

import java.util.Arrays;

import net.lingala.zip4j.exception.ZipException;

public class AesDecryptor implements Decryptor {
    public byte[] counterBlock;
    public AESEngine aesEngine;
    public BufferedMac hmacEngine;
    /**
     * The counter starts at 1 and rises once per block, including a short final block, so every
     * call except the last must pass a multiple of 16 bytes to keep the keystream aligned.
     */
    public int counter = 1;
    public byte[] keystreamBlock = new byte[16];

    public AesDecryptor(AESExtraDataRecord aesExtraField, char[] password, byte[] saltBytes, byte[] passwordVerifier, boolean isZip64File) throws ZipException {
        this.counterBlock = new byte[16];
        initialize(saltBytes, passwordVerifier, password, aesExtraField, isZip64File);
    }

    @Override
    public int decrypt(byte[] data, int start, int len) throws ZipException {
        int e = start + len;
        for (int inThis = start; inThis < e; inThis += 16) {
            // Example: len 40 gives chunks of 16, 16 and 8 bytes with counters 1, 2 and 3, leaving
            // counter at 4.
            int chunkLen = inThis + 16 <= e ? 16 : e - inThis;
            // The MAC takes the bytes before the XOR below, so it covers the ciphertext.
            this.hmacEngine.append(data, inThis, chunkLen);
            AesKeyUtil.writeCounter(this.counterBlock, this.counter);
            this.aesEngine.processBlock(this.counterBlock, this.keystreamBlock);
            for (int i = 0; i < chunkLen; i++) {
                data[inThis + i] = (byte) (data[inThis + i] ^ this.keystreamBlock[i]);
            }
            this.counter++;
        }
        return len;
    }

    /**
     * Call this after the last decrypt, since every chunk that decrypt handles is appended to this
     * MAC.
     */
    public byte[] computeHmac(int len) {
        return this.hmacEngine.doFinalRemaining(len);
    }

    public final void initialize(byte[] saltBytes, byte[] passwordVerifier, char[] password, AESExtraDataRecord aesExtraField, boolean isZip64File) throws ZipException {
        if (password == null || password.length <= 0) {
            throw new ZipException("empty or null password provided for AES decryption", ZipException.Type.WRONG_PASSWORD);
        }
        AesKeyStrength keyStrength = AesKeyStrength.fromValue(aesExtraField.getAesKeyStrength().getRawCode());
        byte[] derivedKey = AesKeyUtil.deriveKey(saltBytes, password, keyStrength, isZip64File);
        byte[] t1Verifier = AesKeyUtil.extractPasswordVerifier(derivedKey, keyStrength);
        // A null passwordVerifier also fails here, since the computed verifier is never null.
        if (!Arrays.equals(passwordVerifier, t1Verifier)) {
            throw new ZipException("Wrong Password", ZipException.Type.WRONG_PASSWORD);
        }
        this.aesEngine = AesKeyUtil.createAesEngine(derivedKey, keyStrength);
        this.hmacEngine = AesKeyUtil.createHmac(derivedKey, keyStrength);
    }
}
