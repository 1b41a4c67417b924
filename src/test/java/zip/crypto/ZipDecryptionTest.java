package zip.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import crypto.pbkdf2.KeyDerivationParams;
import crypto.pbkdf2.Pbkdf2Generator;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.AESExtraDataRecord;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipDecryptionTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static final byte[] TEXT = "Once upon a time, in a library of endless shelves...".getBytes(StandardCharsets.UTF_8);

    /** Zips TEXT with zip4j and returns the single local entry's header fields and data. */
    ByteBuffer encryptedEntry(EncryptionMethod method) throws Exception {
        File src = tmp.newFile("chapter.txt");
        Files.write(src.toPath(), TEXT);
        File zip = new File(tmp.getRoot(), "book.zip");
        ZipParameters p = new ZipParameters();
        p.setCompressionMethod(CompressionMethod.STORE);
        p.setEncryptFiles(true);
        p.setEncryptionMethod(method);
        p.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        new ZipFile(zip, "s3cret".toCharArray()).addFile(src, p);
        return ByteBuffer.wrap(Files.readAllBytes(zip.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] slice(ByteBuffer b, int from, int len) {
        byte[] out = new byte[len];
        b.get(from, out);
        return out;
    }

    @Test
    public void pbkdf2MatchesTheJdk() throws Exception {
        byte[] salt = "saltsaltsalt1234".getBytes(StandardCharsets.US_ASCII);
        byte[] ours = new Pbkdf2Generator(new KeyDerivationParams("HmacSHA1", "ISO-8859-1", salt, 1000))
                .deriveKey("password".toCharArray(), 66, false);
        byte[] jdk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec("password".toCharArray(), salt, 1000, 66 * 8)).getEncoded();
        assertArrayEquals(jdk, ours);
    }

    @Test
    public void aesEntryDecrypts() throws Exception {
        ByteBuffer b = encryptedEntry(EncryptionMethod.AES);
        int nameLen = b.getShort(26), extraLen = b.getShort(28);
        int data = 30 + nameLen + extraLen, compressed = b.getInt(18);
        AESExtraDataRecord record = new AESExtraDataRecord();
        record.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        byte[] salt = slice(b, data, 16), verifier = slice(b, data + 16, 2);
        byte[] body = slice(b, data + 18, compressed - 18 - 10);
        byte[] mac = slice(b, data + compressed - 10, 10);

        AesDecryptor d = new AesDecryptor(record, "s3cret".toCharArray(), salt, verifier, true);
        d.decrypt(body, 0, 32);
        d.decrypt(body, 32, body.length - 32);
        assertArrayEquals(TEXT, body);
        assertArrayEquals(mac, java.util.Arrays.copyOf(d.computeHmac(0), 10));

        ZipException wrong = assertThrows(ZipException.class,
                () -> new AesDecryptor(record, "other".toCharArray(), salt, verifier, true));
        assertEquals(ZipException.Type.WRONG_PASSWORD, wrong.getType());
    }

    @Test
    public void zipCryptoEntryDecrypts() throws Exception {
        ByteBuffer b = encryptedEntry(EncryptionMethod.ZIP_STANDARD);
        long time = b.getInt(10) & 0xFFFFFFFFL, crc = b.getInt(14) & 0xFFFFFFFFL;
        int data = 30 + b.getShort(26) + b.getShort(28);
        byte[] header = slice(b, data, 12), body = slice(b, data + 12, TEXT.length);

        StandardDecryptor d = new StandardDecryptor("s3cret".toCharArray(), time, crc, header, true);
        d.decrypt(body, 0, body.length);
        assertArrayEquals(TEXT, body);

        // The header's check byte decrypts to the CRC's top byte; a changed one is refused (a wrong
        // password is refused the same way, but a one-byte check passes one wrong password in 128).
        byte[] tampered = header.clone();
        int mask = (((crc >>> 24) ^ 0xFF) & 0xFF) == ((time >> 8) & 0xFF) ? 0xFE : 0xFF;
        tampered[11] ^= (byte) mask;
        assertThrows(ZipException.class, () -> new StandardDecryptor("s3cret".toCharArray(), time, crc, tampered, true));
        assertThrows(ZipException.class, () -> d.decrypt(body, -1, 2));
    }
}
