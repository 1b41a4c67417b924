/*
 * Callback contract told when an enabled flag or the device ID changes.
 */
package analytics.core;

public interface StateListener {
        void onEnabledChanged(boolean enabled);

        void onIdChanged(String deviceId);
    }
