/*
 * Abstract holder of four consecutive int constants, first through fourth, assigned once in a
 * static initializer.
 */
package app.resources;

public abstract class ResIdQuad {
    public static final int first;
    public static final int second;
    public static final int third;
    public static final int fourth;

    static {
        first = 2131558507;
        second = 2131558508;
        third = 2131558509;
        fourth = 2131558510;
    }
}
