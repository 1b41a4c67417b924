/*
 * The keyed-function contract Pbkdf2Generator relies on: init once with a key, then call doFinal
 * per input, with getMacLength2 giving the output size in bytes.
 */
package crypto.pbkdf2;

public interface MacFunction {
    void init(byte[] key);

    byte[] doFinal(byte[] input);

    int getMacLength2();
}
