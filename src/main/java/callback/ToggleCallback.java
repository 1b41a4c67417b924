/*
 * Callback that receives an int value and a boolean on/off state when a toggle happens.
 */
package callback;

public interface ToggleCallback {
    void onToggle(int active, boolean on);
}
