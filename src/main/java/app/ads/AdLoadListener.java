package app.ads;

/**
 * Told when an ad loader has its ad.
 */
public interface AdLoadListener {
    /**
     * The loader keeps the ad; this only signals it is ready.
     */
    void onAdLoaded();
}
