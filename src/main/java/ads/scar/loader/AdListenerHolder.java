/*
 * Holds the optional app listener that a loader's load callback notifies.
 */
package ads.scar.loader;

import app.ads.AdLoadListener;

public abstract class AdListenerHolder {
    public AdLoadListener listener;

    public void setListener(AdLoadListener listener){
        this.listener = listener;
    }
}
