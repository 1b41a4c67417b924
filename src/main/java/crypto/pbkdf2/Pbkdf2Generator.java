/*
 * Derives a key from a password in the PBKDF2 way. deriveKey keys the MAC with the password bytes,
 * then computeKey fills one MAC-sized block per block index and trims the result to the requested
 * length. The MAC is either supplied at construction or created on the first setKey from the
 * parameters' algorithm, and it stays keyed between calls.
 */
package crypto.pbkdf2;

import net.lingala.zip4j.util.Zip4jUtil;

public class Pbkdf2Generator {
    public KeyDerivationParams parameters;
    public MacFunction prf;


    // Writes v as four big-endian bytes.
    public void writeInt(byte[] dst, int offset, int v) {
        // Correct for the non-negative block indexes passed here; block 1 gives 0, 0, 0, 1.
        dst[offset] = (byte) (v / 16777216);
        dst[offset + 1] = (byte) (v / 65536);
        dst[offset + 2] = (byte) (v / 256);
        dst[offset + 3] = (byte) v;
    }

    /**
     * Despite its name, bitLength is used as a byte count. With a hash length of 20 and bitLength
     * 32, blockCount is 2 and tailLength is 12, so 40 bytes are computed and the first 32 are
     * returned. A null salt is treated as empty.
     */
    public final byte[] computeKey(MacFunction prf, byte[] salt, int iterations, int bitLength) {
        if (salt == null) {
            salt = new byte[0];
        }

        int hashLength = prf.getMacLength2();
        int blockCount = ceilDiv(bitLength, hashLength);
        int tailLength = bitLength - (blockCount - 1) * hashLength;
        byte[] dk = new byte[blockCount * hashLength];
        int offset = 0;

        for (int i = 1; i <= blockCount; ++i) {
            computeBlock(dk, offset, prf, salt, iterations, i);
            offset += hashLength;
        }

        if (tailLength < hashLength) {
            byte[] tmp = new byte[bitLength];
            System.arraycopy(dk, 0, tmp, 0, bitLength);
            return tmp;
        } else {
            return dk;
        }
    }

    /**
     * Round one MACs salt followed by the block index; each later round MACs the previous output.
     * Every round's output is XORed into tmp, which starts at zero, so iterations of 0 leave the
     * block all zeros.
     */
    public final void computeBlock(byte[] dk, int dkOff, MacFunction prf, byte[] salt, int iterations, int block) {
        int hashLength = prf.getMacLength2();
        byte[] tmp = new byte[hashLength];
        byte[] tmp2 = new byte[salt.length + 4];
        System.arraycopy(salt, 0, tmp2, 0, salt.length);
        writeInt(tmp2, salt.length, block);

        for (int rounds = 0; rounds < iterations; ++rounds) {
            tmp2 = prf.doFinal(tmp2);
            xorInto(tmp, tmp2);
        }

        System.arraycopy(tmp, 0, dk, dkOff, hashLength);
    }

    public final void xorInto(byte[] left, byte[] right) {
        for (int i = 0; i < left.length; ++i) {
            left[i] ^= right[i];
        }

    }

    /**
     * Creates a BufferedMac from the parameters' algorithm only when none was supplied, then
     * rekeys it on every call.
     */
    public final void setKey(byte[] password) {
        if (this.prf == null) {
            this.prf = new BufferedMac(this.parameters.getAlgorithm());
        }

        this.prf.init(password);
    }

    /**
     * Rounds up for positive inputs: ceilDiv(32, 20) gives 1 plus 1, which is 2.
     */
    public final int ceilDiv(int numerator, int denominator) {
        int remainder = numerator % denominator > 0 ? 1 : 0;
        return numerator / denominator + remainder;
    }

    public Pbkdf2Generator(KeyDerivationParams parameters) {
        this(parameters, (MacFunction) null);
    }

    /**
     * A null password throws at once. A bitLength of 0 means one full MAC output, for example 20
     * bytes for a 20-byte MAC.
     */
    public byte[] deriveKey(char[] password, int bitLength, boolean convert) {
        if (password == null) {
            throw new NullPointerException();
        } else {
            setKey(Zip4jUtil.convertCharArrayToByteArray(password, convert));
            if (bitLength == 0) {
                bitLength = this.prf.getMacLength2();
            }

            return computeKey(this.prf, this.parameters.getSalt(), this.parameters.getIterations(), bitLength);
        }
    }

    public Pbkdf2Generator(KeyDerivationParams parameters, MacFunction prf) {
        this.parameters = parameters;
        this.prf = prf;
    }
}
