/*
 * Abstract holder of a single int constant, resId, assigned once in a static initializer.
 */
package app.resources;

public abstract class ResIdSingle {
    public static final int resId;

    static {
        resId = 2131099930;
    }
}
