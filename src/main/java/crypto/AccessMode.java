/*
 * Pairs read and read-write access with the mode strings "r" and "rw", the forms that
 * java.io.RandomAccessFile accepts.
 */
package crypto;

public enum AccessMode {
    READ("r"),
    WRITE("rw");

    public String mode;

    AccessMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return this.mode;
    }
}
