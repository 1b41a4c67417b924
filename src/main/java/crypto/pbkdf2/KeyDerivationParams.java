/*
 * Holds the inputs for key derivation: the MAC algorithm name, the salt and the iteration count,
 * which Pbkdf2Generator reads through the getters, plus a label and extra bytes. The fields are
 * public and mutable, and the salt array is stored as passed, so later changes to it affect
 * derivation.
 */
package crypto.pbkdf2;

public class KeyDerivationParams {
    public String algorithm;
    public String label;
    public byte[] salt;
    public int iterations;
    public byte[] extra;

    /**
     * This shorter form leaves extra as null.
     */
    public KeyDerivationParams(String algorithm, String label, byte[] salt, int iterations) {
        this(algorithm, label, salt, iterations, (byte[]) null);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getIterations() {
        return iterations;
    }

    public byte[] getSalt() {
        return salt;
    }

    public KeyDerivationParams(String algorithm, String label, byte[] salt, int iterations, byte[] extra) {
        this.algorithm = algorithm;
        this.label = label;
        this.salt = salt;
        this.iterations = iterations;
        this.extra = extra;
    }
}
