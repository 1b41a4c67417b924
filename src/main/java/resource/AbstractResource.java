/*
 * Base type for closeable resources that adds nothing to Closeable.
 */
package resource;

import java.io.Closeable;

public abstract class AbstractResource implements Closeable {
}
