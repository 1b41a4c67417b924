/*
 * Abstract holder of two int constants, firstResId and secondResId, assigned once in a static
 * initializer.
 */
package app.resources;

public abstract class ResIdPair {
    public static final int firstResId;
    public static final int secondResId;

    static {
        firstResId = 2131230941;
        secondResId = 2131230944;
    }
}
