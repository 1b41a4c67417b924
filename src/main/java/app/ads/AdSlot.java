package app.ads;

/**
 * One ad placement as the ad service hands it to the adapter: the placement id its query info is
 * stored under, the ad unit id to load, and the ad string of the bid that won.
 */
public class AdSlot {
    /**
     * The fields are public and final, so Java callers can read them directly or through the
     * getters.
     */
    public final String placementId;
    public final String adUnitId;
    public final String adString;

    public AdSlot(String placementId, String adUnitId, String adString) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.adString = adString;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdString() {
        return adString;
    }
}
