/*
 * Adds no members; it only gives Checkable a separate subtype.
 */
package app.user;

public interface CheckableItem extends Checkable {
}
