package com.pelnoren.audiobook.controller.activity.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.mayday.readit.R;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.controller.activity.HomeActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import anr.GraphStandIn;
import app.config.AppConfig;
import app.core.AppInfo;
import app.util.ActivityTracker;
import standin.StandInServer;

/**
 * The program's start: the Application from the manifest, then the launcher (LogoActivity), for
 * a reader who is signed in and has picked a preference.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // every address the app reaches (its API, and the Graph API behind the deferred app link)
        // goes to the stand-in
        server = StandInServer.start();
        // in the packaged app the Facebook SDK's own init provider does this before any screen
        GraphStandIn.initSdk();
        // and Firebase's init provider this (push registers with Firebase Messaging)
        if (com.google.firebase.FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            com.google.firebase.FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new com.google.firebase.FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("readit-test").setApiKey("test-key").build());
        }
        // the screens of earlier tests are no part of this start
        ActivityTracker.getActivities().clear();
        AppConfig.getInstance().saveThirdPartyLogin("token-7", "7", false, false);
        AppConfig.getInstance().setGender(2);
    }

    @After
    public void tearDown() {
        AppConfig.getInstance().clearLoginInfo();
        AppConfig.getInstance().setGender(0);
        server.stop();
    }

    @Test
    public void theLauncherShowsTheSplashThenOpensHomeOnItsDiscoverTab() throws Exception {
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
        long end = System.currentTimeMillis() + 10_000;
        while (next == null && System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(next.getBooleanExtra("jump_to_theater", true));
        assertTrue(activity.isFinishing());

        // the system's part in binding the push service home binds
        com.pelnoren.audiobook.app.mqtt.MyMqttService mqtt = Robolectric.setupService(com.pelnoren.audiobook.app.mqtt.MyMqttService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.pelnoren.audiobook.app.mqtt.MyMqttService.class), mqtt.onBind(null));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals(Lifecycle.State.RESUMED, home.getLifecycle().getCurrentState());
        assertSame(mqtt, home.mqttService);
        // not sent to the theater, home opens on its discover tab
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(app.home.discover.HomeDiscoverFragment.class.getName()).isResumed());
    }
}
