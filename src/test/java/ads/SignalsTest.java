/*
 * Robolectric tests of two signal providers. Each collect call reports to a listener that records
 * "signals:" plus the JSON text, or "error:" plus the message. The tests check that exactly one
 * such entry arrives, with the expected placements, queries or failure text.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.google.android.gms.ads.query.QueryInfo;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.signals.QueryInfoFactory;
import ads.signals.SignalsListener;
import app.scar.ScarBiddingProvider;
import request.AdRequestFactory;

@RunWith(RobolectricTestRunner.class)
public class SignalsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private final SignalsListener listener = new SignalsListener() {
        @Override
        public void onSignalsCollected(String signals) {
            results.add("signals:" + signals);
        }

        @Override
        public void onSignalsCollectionFailed(String error) {
            results.add("error:" + error);
        }
    };

    /**
     * Fails unless exactly one callback came. A single error entry would then fail in the JSON
     * parse, since only the "signals:" prefix is cut off.
     */
    private JSONObject onlySignals() throws Exception {
        assertEquals(1, results.size());
        return new JSONObject(results.get(0).substring("signals:".length()));
    }

    @Test
    public void gmaProviderCollectsAQueryPerPlacementAndKeepsItsQueryInfo() throws Exception {
        QueryInfoFactory store = new QueryInfoFactory();
        new GmaSignalProvider(store).collectSignals(context, new String[]{"inter-1"}, new String[]{"reward-1"}, listener);

        JSONObject signals = onlySignals();
        assertEquals(2, signals.length());
        // Each placement id maps to the query of the QueryInfo that the provider left in the store
        // under that id.
        assertEquals(((QueryInfo) store.get("inter-1")).getQuery(), signals.getString("inter-1"));
        assertEquals(((QueryInfo) store.get("reward-1")).getQuery(), signals.getString("reward-1"));
        // Queries end in a dash and digits, which are stripped here. The rest tells which array
        // the id came from: interstitial or rewarded.
        assertEquals("query-interstitial", signals.getString("inter-1").replaceAll("-\\d+$", ""));
        assertEquals("query-rewarded", signals.getString("reward-1").replaceAll("-\\d+$", ""));
    }

    @Test
    public void biddingProviderNamesItsDefaultSignalsByFormat() throws Exception {
        // Without placements, the bidding provider names its two default signals after the ad
        // format.
        new ScarBiddingProvider(new AdRequestFactory()).collectDefaultSignals(context, listener);

        JSONObject signals = onlySignals();
        assertEquals(2, signals.length());
        assertEquals("query-interstitial", signals.getString("gmaScarBiddingInterstitialSignal").replaceAll("-\\d+$", ""));
        assertEquals("query-rewarded", signals.getString("gmaScarBiddingRewardedSignal").replaceAll("-\\d+$", ""));
    }

    @Test
    public void gmaProviderCannotCollectDefaultSignalsWithoutAPlacement() {
        QueryInfoFactory store = new QueryInfoFactory();
        new GmaSignalProvider(store).collectDefaultSignals(context, listener);

        // The failure comes through the listener, and no query is kept under the default name.
        assertEquals(List.of("error:Operation Not supported: GMA v1950 - SCAR signal retrieval required a placementId."), results);
        assertNull(store.get("gmaScarBiddingInterstitialSignal"));
    }

    @Test
    public void aFailedQueryReachesTheErrorCallback() {
        // A null context fails the query, and the error reaches the listener instead of a signals
        // callback.
        new ScarBiddingProvider(new AdRequestFactory()).collectSignals(null, new String[]{"inter-1"}, new String[0], listener);

        assertEquals(List.of("error:Context is null"), results);
    }

    @Test
    public void nothingAskedForReportsAnEmptySignalString() {
        new GmaSignalProvider(new QueryInfoFactory()).collectSignals(context, new String[0], new String[0], listener);

        // The result is an empty string rather than "{}", which is why onlySignals is not used
        // here.
        assertEquals(List.of("signals:"), results);
    }
}
