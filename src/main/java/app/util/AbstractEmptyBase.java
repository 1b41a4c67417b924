/*
 * Declares an abstract base class with no members or behavior.
 */
package app.util;

public abstract class AbstractEmptyBase {
}
