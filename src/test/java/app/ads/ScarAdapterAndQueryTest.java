/*
 * Robolectric tests for the ad query task and the SCAR ad adapter, run with the Google Mobile Ads
 * classes on the test classpath. Events implements each listener and error interface and logs
 * every callback as a short string, so each test compares one ordered list of what happened.
 * Loading works only for placements passed to collectSignals first, and an ad must be loaded
 * before it is shown. The tests cover full load and show cycles, a repeated show, failed loads and
 * a show without a load.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAdUnits;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.AdsErrorHandler;
import com.unity3d.scar.adapter.common.ScarAdError;
import com.unity3d.scar.adapter.common.ScarInterstitialAdListener;
import com.unity3d.scar.adapter.common.ScarRewardedAdListener;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.signals.SignalsListener;
import app.ads.scar.UnityScarBannerAdapter;
import app.ads.scar2.ScarInterstitialAd;

@RunWith(RobolectricTestRunner.class)
public class ScarAdapterAndQueryTest {
    /**
     * One sink for all callbacks; codes are logged but messages dropped, so the assertions do not
     * depend on message wording.
     */
    static class Events implements ScarInterstitialAdListener, ScarRewardedAdListener, AdsErrorHandler {
        final List<String> log = new ArrayList<>();
        public void onAdLoaded() { log.add("loaded"); }
        public void onAdFailedToLoad(int code, String message) { log.add("failedToLoad:" + code); }
        public void onAdOpened() { log.add("opened"); }
        public void onAdClicked() { log.add("clicked"); }
        public void onAdClosed() { log.add("closed"); }
        public void onAdFailedToShow(int code, String message) { log.add("failedToShow:" + code); }
        public void onAdImpression() { log.add("impression"); }
        public void onUserEarnedReward() { log.add("reward"); }
        public void handleError(ScarAdError error) { log.add("error:" + error); }
    }

    /**
     * Collected signals are not checked; collectSignals only needs some listener.
     */
    static final SignalsListener IGNORE = new SignalsListener() {
        public void onSignalsCollected(String signals) { }
        public void onSignalsCollectionFailed(String error) { }
    };

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The activity is built without setup and passed to show as it is.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final Events events = new Events();
    /**
     * The adapter gets the same Events as its error handler, so adapter errors and ad callbacks
     * end up in one log.
     */
    private final UnityScarBannerAdapter adapter = new UnityScarBannerAdapter(events);

    static class Outcome extends AdQueryCallback {
        final List<String> log = new ArrayList<>();
        public void onQueryError(String error) { log.add("error:" + error); }
        /**
         * The query is expected to end in a dash and digits; removing that suffix leaves a fixed
         * value such as query-rewarded.
         */
        public void onQuerySuccess(QueryInfo queryInfo) { log.add(queryInfo.getQuery().replaceAll("-\\d+$", "")); }
    }

    @Test
    public void queryTaskDeliversTheQueryInfoToItsCallback() {
        Outcome outcome = new Outcome();
        // run() is called directly, so the callback fires on the test thread before the assertion.
        new AdQueryTask(context, AdFormat.REWARDED, new AdRequest.Builder().build(), "unit", outcome).run();
        assertEquals(List.of("query-rewarded"), outcome.log);
    }

    @Test
    public void queryTaskRunsWithoutARequest() {
        Outcome outcome = new Outcome();
        // A null request and a null ad unit still produce a query for the format.
        new AdQueryTask(context, AdFormat.INTERSTITIAL, null, null, outcome).run();
        assertEquals(List.of("query-interstitial"), outcome.log);
    }

    @Test
    public void unityAdapterLoadsAndShowsBothFormats() {
        // Signals are collected for both placements first, so each later load finds query info.
        adapter.a.collectSignals(context, new String[]{"inter"}, new String[]{"reward"}, IGNORE);

        // A full interstitial cycle logs loaded, opened, impression and closed in that order, with
        // no reward event.
        adapter.loadInterstitialAd(context, new AdSlot("inter", StandInAdUnits.INTERSTITIAL, "bid-1"), events);
        adapter.b.get("inter").show(activity);
        assertEquals(List.of("loaded", "opened", "impression", "closed"), events.log);

        events.log.clear();
        adapter.loadRewardedAd(context, new AdSlot("reward", StandInAdUnits.REWARDED, "bid-2"), events);
        adapter.b.get("reward").show(activity);
        // The rewarded cycle adds reward between impression and closed.
        assertEquals(List.of("loaded", "opened", "impression", "reward", "closed"), events.log);
    }

    @Test
    public void aSecondShowOfTheSameAdFailsToShow() {
        adapter.a.collectSignals(context, new String[]{"inter"}, new String[0], IGNORE);
        adapter.loadInterstitialAd(context, new AdSlot("inter", StandInAdUnits.INTERSTITIAL, "bid"), events);
        adapter.b.get("inter").show(activity);
        events.log.clear();

        // A second show of the same ad reports only failedToShow with code 1.
        adapter.b.get("inter").show(activity);

        assertEquals(List.of("failedToShow:1"), events.log);
    }

    @Test
    public void loadErrorsAndMissingQueryInfoStoreNoAd() {
        adapter.a.collectSignals(context, new String[]{"inter"}, new String[0], IGNORE);

        // An unknown ad unit fails to load with code 1, and the rewarded placement, never passed
        // to collectSignals, is reported through handleError; afterwards b is expected to be
        // empty.
        adapter.loadInterstitialAd(context, new AdSlot("inter", "unknown-unit", "bid"), events);
        adapter.loadRewardedAd(context, new AdSlot("reward", StandInAdUnits.REWARDED, "bid"), events);

        assertEquals(List.of("failedToLoad:1", "error:No query info for placement reward"), events.log);
        assertTrue(adapter.b.isEmpty());
    }

    @Test
    public void showingBeforeALoadReportsAnError() {
        // Built directly with null as its second argument and shown without any load, so only the
        // error handler is called.
        new ScarInterstitialAd(context, null, new AdSlot("inter", StandInAdUnits.INTERSTITIAL, "bid"), events, events)
                .show(activity);
        assertEquals(List.of("error:Ad not loaded for placement inter"), events.log);
    }
}
