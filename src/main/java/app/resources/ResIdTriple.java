/*
 * Abstract holder of three int constants, first through third, assigned once in its static
 * initializer.
 */
package app.resources;

public abstract class ResIdTriple {
    public static final int first;
    public static final int second;
    public static final int third;

    static {
        first = 2131952786;
        second = 2131952787;
        third = 2131952789;
    }
}
