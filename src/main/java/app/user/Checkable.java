/*
 * Marks a type that reports whether it is checked and is declared Cloneable.
 */
package app.user;

public interface Checkable extends Cloneable {

    boolean isChecked();
}
