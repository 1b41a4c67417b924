/*
 * Emptiness checks that accept null, treating null and zero-size collections or arrays alike as
 * empty.
 */
package app.webintent;

import java.util.Collection;

public abstract class CollectionUtils {

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
