/*
 * Base holding the optional AdLoadListener that load callbacks notify on success.
 */
package app.ads.scar2;

import app.ads.AdLoadListener;

public abstract class AdListenerHolder {
    public AdLoadListener listener;

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }
}
