/*
 * Encrypts and decrypts strings with a caller-chosen cipher transformation, putting the IV in
 * front of the ciphertext and Base64-encoding the pair. Keys come from createKey, which can pad or
 * cut the secret to 32 characters. The IV is either derived from a string by createIv or drawn at
 * random. decryptWithKey reads back what encryptWithKey writes: the first 16 bytes as the IV and
 * the rest as ciphertext. Exceptions from decoding, key creation or the cipher are swallowed and
 * show up as a null result.
 */
package app.support;

import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    public byte[] decodeBase64(String encoded) {
        byte[] data = null;
        if (encoded != null) {
            try {
                // Returns null for null input or for text that is not valid Base64, since the
                // decode exception is swallowed.
                data = Base64.decode(encoded.getBytes(), 0);
            } catch (Exception e) {
            }
        }
        return data;
    }

    public String encodeBase64(byte[] data) {
        String encoded = null;
        if (data != null) {
            try {
                encoded = Base64.encodeToString(data, 2);
            } catch (Exception e) {
            }
        }
        return encoded;
    }

    public String decrypt(String data, String secret, String transformation) {
        // Pads the secret by default, matching the key built by the padding encrypt overloads.
        return decrypt(data, secret, true, transformation);
    }

    public String decrypt(String data, String secret, boolean padKey, String transformation) {
        SecretKeySpec secretKeySpec = null;
        try {
            secretKeySpec = createKey(secret, padKey);
        } catch (Exception e) {
        }
        return decryptWithKey(data, secretKeySpec, transformation);
    }

    public final String decryptWithKey(String data, SecretKeySpec secretKeySpec, String transformation) {
        String result = null;
        if (data!=null&&secretKeySpec!=null)
            try {
                byte[] decodeBase64 = decodeBase64(data);
                if (decodeBase64!=null) {
                    // the first 16 bytes are the IV, the rest is the ciphertext
                    byte[] iv = new byte[16];
                    // An input shorter than 16 bytes makes this size negative, which throws, is
                    // logged and leaves the result null. Example: 48 decoded bytes split into a
                    // 16-byte IV and 32 bytes of ciphertext.
                    byte[] cipherText = new byte[(decodeBase64.length - 16)];
                    int i = 0;
                    while (i < decodeBase64.length) {
                        if (i < 16)
                            iv[i] = decodeBase64[i];
                        else
                            cipherText[i - 16] = decodeBase64[i];
                        i++;
                    }
                    Cipher instance = Cipher.getInstance(transformation);
                    instance.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
                    // The plaintext bytes are read with the platform's default charset, the same
                    // one encryptWithKey used to write them.
                    result = new String(instance.doFinal(cipherText));
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        return result;
    }

    public String encrypt(String data, String secret) {
        // A null IV string makes encryptWithKey draw a random IV.
        return encrypt(data, secret, null, "AES/CBC/PKCS7Padding");
    }

    public String encrypt(String data, String secret, String iv, String transformation) {
        return encrypt(data, secret, true, iv, transformation);
    }

    public String encrypt(String data, String secret, boolean motorola, String iv, String cipherTransformation) {
        SecretKeySpec secretKeySpec = null;
        try {
            secretKeySpec = createKey(secret, motorola);
        } catch (Exception e) {
        }
        return encryptWithKey(data, secretKeySpec, iv, cipherTransformation);
    }

    public final String encryptWithKey(String data, SecretKeySpec secretKeySpec, String iv, String cipherTransformation) {
        byte[] output = null;
        String result = null;
        if (data!=null&&secretKeySpec!=null) {
            byte[] bytes = data.getBytes();
            try {
                // An empty or null IV string picks a random 16-byte IV; otherwise the string is
                // padded or cut to 16 characters.
                byte[] createIv = TextUtils.isEmpty(iv) ? randomIv() : createIv(iv);
                Cipher instance = Cipher.getInstance(cipherTransformation);
                instance.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(createIv));
                byte[] cipherText = instance.doFinal(bytes);
                // the IV is put in front of the ciphertext
                output = new byte[(createIv.length + cipherText.length)];
                System.arraycopy(createIv, 0, output, 0, createIv.length);
                System.arraycopy(cipherText, 0, output, createIv.length, cipherText.length);
            } catch (Exception e) {
                return encodeBase64(null);
            } catch (Throwable th) {
                encodeBase64(output);
                throw th;
            }
            result=encodeBase64(output);
        }
        return result;
    }

    private static byte[] randomIv() {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    /**
     * Pads the seed with spaces or cuts it to 16 characters; for example "abc" becomes "abc"
     * followed by 13 spaces. The result is 16 bytes only when each character encodes to one byte.
     */
    public final byte[] createIv(String seed) {
        int len;
        if (seed == null) {
            seed = "";
        }
        StringBuilder sb = new StringBuilder(16);
        sb.append(seed);
        while (true) {
            len=sb.length();
            if (len >= 16) {
                return sb.substring(0, 16).getBytes();
            } else {
                sb.append(" ");
            }
        }
    }

    public final SecretKeySpec createKey(String secret, boolean motorola) {
        String key;
        if (secret == null) {
            secret= "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(secret);
        if (motorola) {
            // pad or cut the secret to 32 characters
            while (sb.length() < 32) {
                sb.append(" ");
            }
            // Example: a 10-character secret gets 22 spaces appended, while a 40-character one
            // keeps its first 32.
            key = sb.substring(0, 32);
        } else {
            // Unpadded, the key is as long as the secret's bytes. The cipher's init rejects
            // lengths AES does not accept, so encryption or decryption then returns null.
            key = sb.toString();
        }
        return new SecretKeySpec(key.getBytes(), "AES");
    }
}
