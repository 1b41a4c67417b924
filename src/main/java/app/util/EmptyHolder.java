/*
 * Declares an abstract class with no members, state or behaviour.
 */
package app.util;

public abstract class EmptyHolder {
}
