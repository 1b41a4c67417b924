/*
 * Wraps a javax.crypto Mac so that input can be collected in a buffer of about 4096 bytes. The
 * buffer is fed to the MAC in 16-byte chunks when it fills or when a final call is made. Checked
 * JCE exceptions from algorithm lookup and keying are rethrown as RuntimeException.
 */
package crypto.pbkdf2;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BufferedMac
        implements MacFunction {
    public String algorithm;
    public int macLength;
    public ByteArrayOutputStream buffer;
    public Mac mac;

    public BufferedMac(String algorithm) {
        this.algorithm = algorithm;
        buffer = new ByteArrayOutputStream(4096);
        try {
            mac = Mac.getInstance(algorithm);
            // Cached once here, because the output length is fixed by the algorithm.
            macLength = mac.getMacLength();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void init(byte[] key) {
        try {
            mac.init(new SecretKeySpec(key, algorithm));
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    public void append(byte[] input, int inOff, int len) {
        try {
            // Flushes first when the new bytes would push the buffer past 4096. A single input
            // larger than that still lands whole in the buffer, which then grows.
            if (4096 < buffer.size() + len) {
                flushBuffer(0);
            }

            buffer.write(input, inOff, len);
        } catch (IllegalStateException e) {
            throw new RuntimeException(e);
        }
    }

    // Feeds the buffered bytes, except the last `skip` ones, to the MAC in 16-byte chunks.
    public final void flushBuffer(int skip) {
        byte[] data = buffer.toByteArray();
        // With 37 buffered bytes and skip 0, the MAC gets chunks of 16, 16 and 5 bytes; with skip
        // 5, only 32 bytes go in. The reset below drops the skipped bytes as well, and a skip
        // larger than the buffer sends nothing.
        int count = data.length - skip;
        for (int i = 0; i < count; i += 16) {
            int chunkLen = (i + 16) <= count ? 16 : count - i;
            mac.update(data, i, chunkLen);
        }

        buffer.reset();
    }

    public byte[] doFinalRemaining(int skip) {
        if (buffer.size() > 0) {
            flushBuffer(skip);
        }
        return mac.doFinal();
    }

    @Override
    public byte[] doFinal(byte[] rightHandle) {
        // Buffered bytes are flushed first so they come before input in the MAC. Mac.doFinal then
        // resets the Mac so it can be reused with the same key.
        if (buffer.size() > 0) {
            flushBuffer(0);
        }

        return mac.doFinal(rightHandle);
    }

    @Override
    public int getMacLength2() {
        return this.macLength;
    }
}
