/*
 * Empty abstract base type with no members or behavior of its own.
 */
package app.webintent;

public abstract class SuspendBase {
}
