/*
 * Closeable whose close does nothing. create always returns the shared EMPTY instance, ignoring
 * its arguments, and the constructor keeps none.
 */
package resource;

import java.io.Closeable;

public final class NoopCloseable implements Closeable {

    public static final NoopCloseable EMPTY = new NoopCloseable(false, null);

    public NoopCloseable(boolean configured, ResourceConfig config) {
    }

    public static NoopCloseable create(boolean configured, ResourceListener listener) {
        return EMPTY;
    }

    @Override
    public final void close() {
    }
}
