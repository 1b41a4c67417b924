/*
 * Decrypts traditional PKWARE ZipCrypto data. The constructor seeds ZipEncryptionKeys from the
 * password and runs the 12-byte encryption header through them. decrypt then continues with that
 * same key state over the entry data. Because the keys change with every byte, calls must follow
 * stream order on one instance.
 */
package zip.crypto;

import app.checksum.ZipEncryptionKeys;

import net.lingala.zip4j.exception.ZipException;

public class StandardDecryptor implements Decryptor {
    public ZipEncryptionKeys keyState = new ZipEncryptionKeys();

    public StandardDecryptor(char[] password, long fileLastModifiedTime, long crc, byte[] encryptionHeader, boolean isUtf8) throws ZipException {
        initKeys(encryptionHeader, password, crc, fileLastModifiedTime, isUtf8);
    }

    @Override
    public int decrypt(byte[] buff, int start, int len) throws ZipException {
        if (start < 0 || len < 0) {
            throw new ZipException("one of the input parameters were null in standard decrypt data");
        }
        // Each output byte is the keystream byte XOR the input byte, and the keys are then updated
        // with that plaintext byte, so the next keystream byte depends on it.
        for (int i = start; i < start + len; i++) {
            int nextKeyStreamByte = this.keyState.nextKeyStreamByte();
            byte b = (byte) ((nextKeyStreamByte ^ (buff[i] & 255)) & 255);
            this.keyState.updateKeys(b);
            buff[i] = b;
        }
        return len;
    }

    // Runs the 12-byte encryption header through the keys and checks its last byte.
    public final void initKeys(byte[] encryptionHeader, char[] password, long crc, long fileLastModifiedTime, boolean isUtf8) throws ZipException {
        // encryptionHeader must hold at least 12 bytes.
        if (password == null || password.length <= 0) {
            throw new ZipException("Wrong password!", ZipException.Type.WRONG_PASSWORD);
        }
        this.keyState.initKeys(password, isUtf8);
        byte lastByte = encryptionHeader[0];
        int i = 0;
        while (i < 12) {
            lastByte = (byte) ((encryptionHeader[i] ^ this.keyState.nextKeyStreamByte()) & 255);
            // Only the twelfth byte is checked. It must equal bits 24-31 of the CRC or bits 8-15
            // of the modification time. Example: crc 0x12345678 accepts 0x12.
            if (i + 1 == 12 && lastByte != ((byte) (crc >> 24)) && lastByte != ((byte) (fileLastModifiedTime >> 8))) {
                throw new ZipException("Wrong password!", ZipException.Type.WRONG_PASSWORD);
            }
            // Header bytes advance the keys just as data bytes do, so decrypt starts exactly where
            // the header ends.
            this.keyState.updateKeys(lastByte);
            i++;
        }
    }
}
