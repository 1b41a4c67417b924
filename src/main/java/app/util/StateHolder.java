/*
 * Holds one process-wide boolean flag; the instance accessors read and write the shared static
 * field.
 */
package app.util;

public final class StateHolder {
    public static boolean enabled;

    public static final StateHolder INSTANCE = new StateHolder();

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean value) {
        this.enabled = value;
    }

}
