/*
 * Boxes primitives: booleans by autoboxing to the shared constants, ints as a newly allocated
 * Integer.
 */
package app.coroutines;

public abstract class BoxingUtils {

    public static final Boolean boxBoolean(boolean value) {
        return value ? true : false;
    }

    public static final Integer boxInt(int value) {
        return new Integer(value);
    }

}
