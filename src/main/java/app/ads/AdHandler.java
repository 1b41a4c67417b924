package app.ads;

import android.app.Activity;

/**
 * An ad that is loaded for a placement and later shown.
 */
public interface AdHandler {
    void loadAd(AdLoadListener listener);

    /**
     * Shows the ad over the given activity after loadAd.
     */
    void show(Activity activity);
}
