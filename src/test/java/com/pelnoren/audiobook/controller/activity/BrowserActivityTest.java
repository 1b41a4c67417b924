/*
 * Drives BrowserActivity with VIEW intents built the way the system hands over a link: a JSON
 * payload is Base64-encoded into the path, the package manager resolves the intent, and the
 * created activity must finish at once. Each case then reads the next activity the browser started
 * and checks its class and extras. The single test depends on its order. It first runs with no
 * Home alive, walking the relaunch, LogoActivity and HomeActivity chain. It then keeps that
 * HomeActivity controller for the cases where Home is running, including tab switches through
 * newIntent.
 */
package com.pelnoren.audiobook.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import com.mayday.readit.R;
import com.pelnoren.audiobook.app.mqtt.MyMqttService;
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity;
import com.pelnoren.audiobook.controller.activity.logo.LogoActivity;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.controller.activity.user.UserFeedbackActivity;
import com.pelnoren.audiobook.controller.activity.video.EpisodePlayActivity;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.AppConfig;
import standin.Accounts;
import standin.Screens;
import standin.StandInServer;

/**
 * Links to the app (gushihui:// and novelit:// on its host) as the system hands them over: the
 * package manager resolves them to BrowserActivity, which opens the screen the payload names.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Created in setUp and stopped in tearDown, so the requests and account data one run records
     * are not there for the next.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Screens.freshStart();
    }

    @After
    public void tearDown() {
        // Gender goes back to 0 because the test sets it to 2 on the AppConfig instance.
        Screens.signOut();
        AppConfig.getInstance().setGender(0);
        server.stop();
    }

    /** The system's view of a link: a VIEW intent that the package manager resolves. */
    private static Intent link(String scheme, String payload) {
        // NO_WRAP keeps the Base64 text on one line; the default flags would add a line break that
        // ends up inside the URI path. For example the payload {} becomes e30=.
        String encoded = Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://com.mayday.readit/" + encoded));
        // With BROWSABLE present, resolution only matches filters that declare that category, as
        // for a link a browser opens.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Fails at once if this scheme resolves to any activity but BrowserActivity; if nothing
        // matches, resolved is null and the line throws NullPointerException.
        assertEquals(BrowserActivity.class.getName(), resolved.activityInfo.name);
        // The resolved component is set explicitly, so Robolectric.buildActivity gets the target
        // the system chose. NEW_TASK matches a link started from outside the app.
        return intent.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Runs BrowserActivity only through onCreate, asserts that it finished itself there and
     * returns the intent it started. Every case that uses this relies on the routing being
     * complete within creation.
     */
    private static Intent open(Intent link) {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, link).create().get();
        assertTrue(browser.isFinishing());
        return Screens.nextStarted(browser);
    }

    /**
     * key goes in url and data is inserted raw, so data must already be JSON text. source is
     * always mail, which the vipPage and paymentCoin rows expect back as their source extra.
     */
    private static String app(String key, String data) {
        return "{\"target\":\"app\",\"url\":\"" + key + "\",\"source\":\"mail\",\"data\":" + data + "}";
    }

    @Test
    public void aLinkWaitsForHomeThenEachJumpKeyOpensItsScreenWithThePayloadsIds() {
        // The account is kept so that the events it records can be polled later.
        Accounts.Account account = Screens.signIn(server);
        AppConfig.getInstance().setGender(2);

        // Home is not running: a payload that does not parse still brings the reader in
        assertEquals(LogoActivity.class.getName(), open(broken()).getComponent().getClassName());
        // and a link goes through the splash and waits until Home opens it
        Intent viewIntent = link("novelit", app("novelInfo", "{\"nId\":\"1\",\"type\":0}"));
        // Clearing the flags removes NEW_TASK, so the browser is expected to start itself again
        // with NEW_TASK set, which the next lines check on the intent it starts.
        viewIntent.setFlags(0);
        BrowserActivity first = Robolectric.buildActivity(BrowserActivity.class, viewIntent).create().get();
        Intent again = Screens.nextStarted(first);
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The relaunched intent goes back through open. With Home not running it routes to
        // LogoActivity, and the book detail opened by Home below shows the link was carried along.
        Intent splash = open(again);
        assertEquals(LogoActivity.class.getName(), splash.getComponent().getClassName());
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, splash).setup().get();
        Intent homeIntent = Screens.nextStarted(logo);
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        // Home binds MyMqttService during setup, so the binding must be registered before
        // HomeActivity is built.
        bindPushService();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        // The first screen Home starts is the pending link's book detail; nId 1 arrives as the
        // string extra book_id 1.
        Intent detail = Screens.nextStarted(home.get());
        assertEquals(BookDetailKtActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("book_id"));
        // The click report arrives asynchronously, so the account's events are polled rather than
        // asserted once.
        Screens.waitUntil("the link's click report", () -> account.list("events").toString().contains("deeplink:click"));

        // Home running: each link opens its screen at once
        Object[][] links = {
                {app("novelReadingPage", "{\"nId\":\"1\"}"), ReadActivity.class, "novel_id", "1"},
                {app("recommend", "{\"rId\":5,\"title\":\"Night reads\",\"category\":2}"), BookListDetailsActivity.class, BookListDetailsActivity.recommendIdKey, 5},
                {app("bookshelfDailyRecommendPage", "{\"nId\":1}"), LibRecommendedActivity.class, "recommendNovelId", 1},
                {app("vipPage", "{}"), VipActivity.class, "key_pay_source", "mail"},
                {app("paymentCoin", "{}"), GoldenRechargeActivity.class, GoldenRechargeActivity.KEY_SOURCE, "mail"},
                {app("feedback", "{}"), UserFeedbackActivity.class, null, null},
                {app("videoPlayPage", "{\"vId\":1}"), EpisodePlayActivity.class, "videoId", 1},
                {app("onlyLaunchApp", "{}"), HomeActivity.class, null, null},
                {"{\"target\":\"webview\",\"url\":\"https://h5.readit.example/events/summer.html\"}", MainWebActivity.class, "url", "https://h5.readit.example/events/summer.html"},
        };
        // Each row holds the payload, the expected activity class, an extra key or null, and the
        // expected value. assertEquals uses equals on the boxed extra, so the int 5 only matches
        // an int extra, not the string 5.
        for (Object[] each : links) {
            Intent started = open(link("gushihui", (String) each[0]));
            // The payload is the assertion message, so a failing row names itself.
            assertEquals((String) each[0], ((Class<?>) each[1]).getName(), started.getComponent().getClassName());
            if (each[2] != null) {
                assertEquals((String) each[0], each[3], started.getExtras().get((String) each[2]));
            }
        }
        // the reading page's link opens the reader on that book's first chapter
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                open(link("novelit", app("novelReadingPage", "{\"nId\":\"5\"}")))).setup().get();
        // Chapter text loads after setup, so the first adapter item is polled until its subtitle
        // starts with the expected opening.
        Screens.waitUntil("the book's first chapter", () -> {
            ChapterItemDetail page = ReadActivity.getChapterAdapter(reader).getItemAt(0);
            return page != null && page.getSubtitle() != null
                    && page.getSubtitle().startsWith("The post office had been closed for years");
        });
        // rankPage and rewardPage bring Home to that tab
        home.newIntent(open(link("novelit", app("rewardPage", "{}"))));
        assertEquals(4, home.get().currentTab);
        home.newIntent(open(link("novelit", app("rankPage", "{}"))));
        assertEquals(2, home.get().currentTab);

        // explorer hands the address to the browser
        Intent explorer = open(link("novelit", "{\"target\":\"explorer\",\"url\":\"https://www.example.com/help\"}"));
        // No component is checked: the started intent is a plain VIEW on the URL.
        assertEquals(Intent.ACTION_VIEW, explorer.getAction());
        assertEquals("https://www.example.com/help", explorer.getDataString());

        // while Home runs, a payload that does not parse opens nothing, nor does a key this
        // version does not know, which says so
        for (Intent unknown : new Intent[]{broken(), link("novelit", app("lottery", "{}"))}) {
            // open cannot be used here because it returns a started intent; instead the browser
            // must finish and start nothing.
            BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, unknown).create().get();
            assertTrue(browser.isFinishing());
            assertNull(shadowOf((Activity) browser).getNextStartedActivity());
        }
        // The toast is read once, after both cases, and must equal the hyperlink_not_supported
        // string.
        assertEquals(home.get().getString(R.string.hyperlink_not_supported), Screens.toastText());
    }

    /**
     * Not built with link(): the path is not Base64 JSON, and the intent gets no BROWSABLE
     * category, no resolution and no explicit component before Robolectric builds BrowserActivity
     * from it.
     */
    private static Intent broken() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("novelit://com.mayday.readit/not-a-payload"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The system's part in binding the push service that home binds. */
    private static void bindPushService() {
        // The service is set up and its binder registered with the shadow application, so a
        // bindService call for this component connects to it.
        MyMqttService mqtt = Robolectric.setupService(MyMqttService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyMqttService.class), mqtt.onBind(null));
    }
}
