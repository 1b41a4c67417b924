/*
 * Runs the ad adapter and its loaders under Robolectric and checks the exact order of listener and
 * error-handler events that each load and show produces. One shared recorder collects every event.
 * JUnit creates a new test instance per method, so each test gets a fresh adapter and an empty
 * log; a test that checks two flows in a row clears the log in between. Signals are collected for
 * a placement before the adapter loads it; without that step the load ends in an error-handler
 * message instead of any load event. Loaders built with an AdRequestFactory and one built with
 * null in that position are also covered.
 */
package ads.scar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.StandInAdUnits;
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

import ads.scar.loader.InterstitialAdLoader;
import ads.scar.loader.RewardedAdLoader;
import ads.signals.SignalsListener;
import app.ads.AdSlot;
import request.AdRequestFactory;

@RunWith(RobolectricTestRunner.class)
public class ScarAdLoaderTest {
    /** Records the adapter events in order; one object serves as interstitial and rewarded listener. */
    static class Events implements ScarInterstitialAdListener, ScarRewardedAdListener, AdsErrorHandler {
        /**
         * The assertions compare whole lists, so the count and order of calls matter, not only
         * their presence.
         */
        final List<String> log = new ArrayList<>();
        public void onAdLoaded() { log.add("loaded"); }
        /**
         * Only the error code goes into the entry, so a failure reads as failedToLoad:1 and the
         * assertions can match the code; the message is dropped.
         */
        public void onAdFailedToLoad(int code, String message) { log.add("failedToLoad:" + code); }
        public void onAdOpened() { log.add("opened"); }
        public void onAdClicked() { log.add("clicked"); }
        public void onAdClosed() { log.add("closed"); }
        public void onAdFailedToShow(int code, String message) { log.add("failedToShow:" + code); }
        public void onAdImpression() { log.add("impression"); }
        public void onUserEarnedReward() { log.add("reward"); }
        /**
         * The error's string form is logged, and the assertions expect it to read as a plain
         * sentence such as No query info for placement inter.
         */
        public void handleError(ScarAdError error) { log.add("error:" + error); }
    }

    /**
     * Signal results are not checked; the tests only need collection to have run.
     */
    static final SignalsListener IGNORE = new SignalsListener() {
        public void onSignalsCollected(String signals) { }
        public void onSignalsCollectionFailed(String error) { }
    };

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * buildActivity().get() creates the activity without taking it through its lifecycle, and
     * every show in these tests runs against it in that state.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final Events events = new Events();
    /**
     * The recorder serves as the adapter's error handler as well as each load's listener, so both
     * kinds of event land in one log.
     */
    private final ScarAdLoader adapter = new ScarAdLoader(events);

    @Test
    public void loadsAndShowsAnInterstitialAndARewardedAdForCollectedPlacements() {
        // Collecting signals for both placements first gives the adapter query info when it loads
        // them; compare the test that skips this step.
        adapter.a.collectSignals(context, new String[]{"inter"}, new String[]{"reward"}, IGNORE);

        adapter.loadInterstitialAd(context, new AdSlot("inter", StandInAdUnits.INTERSTITIAL, "bid-1"), events);
        adapter.b.get("inter").show(activity);
        // The adapter's interstitial logs no impression, while the rewarded ad below adds
        // impression and reward between opened and closed.
        assertEquals(List.of("loaded", "opened", "closed"), events.log);

        // Cleared so the second assertion sees only the rewarded flow.
        events.log.clear();
        adapter.loadRewardedAd(context, new AdSlot("reward", StandInAdUnits.REWARDED, "bid-2"), events);
        adapter.b.get("reward").show(activity);
        assertEquals(List.of("loaded", "opened", "impression", "reward", "closed"), events.log);
    }

    @Test
    public void aLoadErrorReachesTheListenerAndStoresNothing() {
        adapter.a.collectSignals(context, new String[]{"inter"}, new String[]{"reward"}, IGNORE);

        adapter.loadRewardedAd(context, new AdSlot("reward", "ca-app-pub-0000000000000000/1", "bid"), events);
        adapter.loadInterstitialAd(context, new AdSlot("inter", "ca-app-pub-0000000000000000/2", "bid"), events);

        // Both loads fail with code 1, and the entries follow the call order.
        assertEquals(List.of("failedToLoad:1", "failedToLoad:1"), events.log);
        assertTrue(adapter.b.isEmpty());
    }

    @Test
    public void withoutQueryInfoThePlacementIsReportedToTheErrorHandler() {
        // With no collectSignals call, the adapter reports the missing query info through
        // handleError, and no load event is logged at all.
        adapter.loadInterstitialAd(context, new AdSlot("inter", StandInAdUnits.INTERSTITIAL, "bid"), events);

        assertEquals(List.of("error:No query info for placement inter"), events.log);
        assertTrue(adapter.b.isEmpty());
    }

    @Test
    public void showingAnInterstitialThatHasNotLoadedReportsAnError() {
        // Built with null as its second argument and never loaded, so show has nothing to present.
        app.ads2.InterstitialAdLoader loader = new app.ads2.InterstitialAdLoader(context, null,
                new AdSlot("inter", StandInAdUnits.INTERSTITIAL, "bid"), events, events);

        // Showing an unloaded ad goes to the error handler, not to onAdFailedToShow.
        loader.show(activity);

        assertEquals(List.of("error:Ad not loaded for placement inter"), events.log);
    }

    @Test
    public void requestFactoryLoadersShowTheirAdsOnceAndReportEveryEvent() {
        AdRequestFactory requests = new AdRequestFactory();
        InterstitialAdLoader interstitial = new InterstitialAdLoader(context, requests,
                new AdSlot("inter", StandInAdUnits.INTERSTITIAL, "bid"), events, events);
        List<String> loaded = new ArrayList<>();
        // The callback runs only after a successful load; the loaded list is checked at the end of
        // the test.
        interstitial.loadAd(() -> loaded.add("inter"));
        interstitial.show(activity);
        // A second show of the same loader fails with code 1, so a loaded ad is shown only once.
        interstitial.show(activity);
        // Unlike the adapter's interstitial above, this loader's interstitial logs an impression
        // between opened and closed.
        assertEquals(List.of("loaded", "opened", "impression", "closed", "failedToShow:1"), events.log);

        events.log.clear();
        RewardedAdLoader rewarded = new RewardedAdLoader(context, requests,
                new AdSlot("reward", StandInAdUnits.REWARDED, "bid"), events, events);
        rewarded.loadAd(() -> loaded.add("reward"));
        rewarded.show(activity);
        assertEquals(List.of("loaded", "opened", "impression", "reward", "closed"), events.log);
        // Both success callbacks ran, in load order.
        assertEquals(List.of("inter", "reward"), loaded);
    }

    @Test
    public void requestFactoryLoaderReportsLoadErrorsOnlyToTheAdapterListener() {
        List<String> loaded = new ArrayList<>();
        InterstitialAdLoader loader = new InterstitialAdLoader(context, new AdRequestFactory(),
                new AdSlot("inter", "unknown-unit", "bid"), events, events);

        // The load fails with code 1 at the listener, and the success callback is skipped.
        loader.loadAd(() -> loaded.add("inter"));
        // With nothing loaded, show reports through the error handler rather than through
        // onAdFailedToShow.
        loader.show(activity);

        assertEquals(List.of("failedToLoad:1", "error:Ad not loaded for placement inter"), events.log);
        assertFalse(loaded.contains("inter"));
    }
}
