/*
 * Accepts indexes below 5 except 3: -1 and 4 pass, while 3 and 5 fail.
 */
package app.core;

public abstract class RangeChecks {

    public static boolean isValidIndex(int index) {
        return index < 5 && index != 3;
    }

}
