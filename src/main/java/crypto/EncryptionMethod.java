/*
 * Four encryption method constants with no attached data.
 */
package crypto;

public enum EncryptionMethod {
    NONE,
    ZIP_STANDARD,
    ZIP_STANDARD_VARIANT_STRONG,
    AES
}
