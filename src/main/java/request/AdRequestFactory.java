package request;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the ad requests of the SCAR adapter: a plain one for signal queries, and one carrying the
 * ad string of a won bid for loading that ad.
 */
public class AdRequestFactory {

    public AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * The ad string of the won bid rides on the request, so the load serves that ad.
     */
    public AdRequest buildAdRequestWithAdString(String adString) {
        return new AdRequest.Builder().setAdString(adString).build();
    }
}
