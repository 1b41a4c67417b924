package app.user;

/**
 * Three values handed on together (a parsed response's parts, or a text line's start offset, text
 * and bookmark ids).
 */
public class ContentLinePos<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public ContentLinePos(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public String toString() {
        // Each part is printed through its own toString, and a null part as "null".
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
