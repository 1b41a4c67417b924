/*
 * End-to-end Robolectric tests of app startup, each run against a fresh StandInServer and a state
 * reset by Screens.freshStart. The first test starts on a new device, and the launcher is expected
 * to sign in without asking and open the preference picker. The choice made there is checked both
 * on the server account and in AppConfig. The second test starts the launcher the manifest names
 * and waits out its splash until it opens home on the discover tab. The third switches home's tabs
 * in turn. tearDown signs out, resets the gender and stops the server, because
 * AppConfig.getInstance() state outlives a single test.
 */
package com.pelnoren.audiobook.controller.activity.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.mayday.readit.R;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.mqtt.MyMqttService;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.fragment.homepage.HomeRewardFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.config.AppConfig;
import app.home.discover.HomeDiscoverFragment;
import app.library.LibraryFragment;
import app.theater.HomeTheaterFragment;
import user.home.UserHomeFragment;
import app.core.AppInfo;
import request.AuthTokenStore;
import standin.Accounts;
import standin.Screens;
import standin.StandInServer;

/**
 * The program's start: the Application from the manifest, then the launcher (LogoActivity) and the
 * home screen it opens with its tabs, for a reader who is signed in and has picked a preference.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    /**
     * Started fresh in setUp and stopped in tearDown; tests read its accounts and its collected
     * batches.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // every address the app reaches (its API, and the Graph API behind the deferred app link)
        // goes to the stand-in
        server = StandInServer.start();
        Screens.freshStart();
    }

    @After
    public void tearDown() {
        Screens.signOut();
        // Gender is put back to 0 so one test's preference does not carry into the next one
        // through the shared AppConfig.
        AppConfig.getInstance().setGender(0);
        server.stop();
    }

    @Test
    public void aNewDeviceLogsInSilentlyAndPicksItsPreferenceBeforeHome() {
        Screens.onDevice("device-1");
        // With gender 0, the test expects the launcher to send the reader to NewUserPreference
        // instead of home.
        AppConfig.getInstance().setGender(0);
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();

        Intent next = Screens.nextStarted(activity);
        assertEquals(NewUserPreference.class.getName(), next.getComponent().getClassName());
        // The server account is found by the token the app stored, which shows the silent sign-in
        // took place.
        Accounts.Account account = server.accounts().byToken(AuthTokenStore.getToken());
        assertEquals(account.id, AppConfig.getInstance().getUserId());
        // the launch is reported to the API's event route, and no crash to the collector
        Screens.waitUntil("app:launch", () -> account.list("events").toString().contains("app:launch"));
        // No batch the server collected may contain an event named crash.
        assertTrue(server.collected().stream().noneMatch(batch -> batch.body.toString().contains("\"name\":\"crash\"")));

        NewUserPreference picker = Robolectric.buildActivity(NewUserPreference.class, next).setup().get();
        picker.findViewById(R.id.cl_new_user_boy).performClick();
        // 600 ms of looper time passes between the two taps, so the second tap is not dropped as a
        // repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        picker.findViewById(R.id.new_user_select).performClick();
        assertEquals(HomeActivity.class.getName(), Screens.nextStarted(picker).getComponent().getClassName());
        // The boy card is expected to give preference type 2, both on the server and in
        // AppConfig's gender.
        assertEquals(2, account.preferenceType);
        assertEquals(2, AppConfig.getInstance().getGender());
    }

    @Test
    public void theLauncherShowsTheSplashThenOpensHomeOnItsDiscoverTab() throws Exception {
        Screens.signIn(server);
        // A gender of 2 marks the preference as picked, so the launcher is expected to skip the
        // picker.
        AppConfig.getInstance().setGender(2);
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.getInstance());

        // the launcher the manifest names
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        assertEquals(LogoActivity.class.getName(), launch.getComponent().getClassName());
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertEquals(AppInfo.getVersion(), ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());

        // the settings answer (or its failure) and then the rest of the splash time
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Intent next = null;
        // A 10 second wall-clock limit on waiting for the splash to open its next screen.
        long end = System.currentTimeMillis() + 10_000;
        while (next == null && System.currentTimeMillis() < end) {
            // The settings answer arrives over the network on another thread. So the loop does two
            // things: it runs 250 ms of looper time for the posted callbacks and the splash timer,
            // and it sleeps 10 ms of real time so the answer can arrive.
            looper.idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The default here is true, so reading false means the extra was set and set to false.
        assertFalse(next.getBooleanExtra("jump_to_theater", true));
        assertTrue(activity.isFinishing());

        // The service is bound before home is built, so the bind that home makes finds it; the
        // test then expects home to hold the same instance.
        MyMqttService mqtt = bindPushService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals(Lifecycle.State.RESUMED, home.getLifecycle().getCurrentState());
        assertSame(mqtt, home.mqttService);
        // not sent to the theater, home opens on its discover tab
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeDiscoverFragment.class.getName()).isResumed());
    }

    @Test
    public void eachHomeTabOpensItsPage() throws Exception {
        Screens.signIn(server);
        AppConfig.getInstance().setGender(2);
        bindPushService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(3));
        // 1 shelf, 3 user, 4 rewards, 5 theater (videos)
        Class<?>[] pages = {LibraryFragment.class, null, UserHomeFragment.class, HomeRewardFragment.class, HomeTheaterFragment.class};
        for (int tab : new int[]{1, 3, 4, 5}) {
            home.switchTab(tab);
            looper.idleFor(Duration.ofSeconds(3));
            Fragment page = home.getSupportFragmentManager().findFragmentByTag(pages[tab - 1].getName());
            assertTrue("tab " + tab, page != null && page.isResumed() && !page.isHidden());
        }
        // After switching away, the shelf page stays in the fragment manager but is hidden.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(LibraryFragment.class.getName()).isHidden());
    }

    /** The system's part in binding the push service that home binds. */
    private static MyMqttService bindPushService() {
        // Robolectric does not bind services itself. Registering this service's binder under its
        // ComponentName makes any later bindService for that component get mqtt.onBind(null).
        MyMqttService mqtt = Robolectric.setupService(MyMqttService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyMqttService.class), mqtt.onBind(null));
        return mqtt;
    }
}
