package standin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.mayday.readit.R;

import com.pelnoren.audiobook.app.base.BaseApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import anr.GraphStandIn;
import app.config.AppConfig;
import app.config.UserConfig;
import app.core.DeviceInfo;
import app.db.BookShelfManager;
import app.user.PayInfoCache;
import app.meldelor.ConfigManager;
import app.meldelor.DialogManager;
import app.util.ActivityTracker;
import app.user.AccountApi;
import request.AuthTokenStore;

/** What the tests of the app's screens share: waiting on the stand-in's answers, signing in. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Moves the paused main looper's clock 100 ms so that posted and delayed callbacks
            // run; the short real sleep gives the other threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and goes on polling until the condition holds or
                // the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The text of the app's latest toast (its own toast view), or null before any. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the app's own toast view through its tvContent text view, so only toasts built
        // with that view can be read here.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvContent)).getText().toString();
    }

    /** The next screen the activity starts, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda hand out what it saw; each poll takes the next
        // started intent off the queue, so the non-null one must be kept.
        Intent[] next = new Intent[1];
        waitUntil("a screen started from " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * What a start of the packaged app has before its first screen that the host does not give:
     * the libraries' init providers (their manifests are not merged here) initialise the Facebook
     * SDK and the default FirebaseApp; and as each test starts the app anew in one process, the
     * screens, the dialog queue and gift dialog, the pay items seen, the open shelf database and
     * the reader's page settings (kept in memory only) of earlier tests are no part of this start
     * (the shelf opens its database again on its next use, in this start's files).
     */
    public static void freshStart() {
        restartAnimationClock();
        GraphStandIn.initSdk();
        Application app = RuntimeEnvironment.getApplication();
        // Only once per process, because a second default initializeApp throws.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("readit-test").setApiKey("test-key").build());
        }
        ActivityTracker.getActivities().clear();
        DialogManager.instance = null;
        ConfigManager.getInstance().dismiss();
        PayInfoCache.INSTANCE.clear();
        BookShelfManager.getInstance().onLanguageChanged();
        try {
            // The field is declared on UserConfig but set on AppConfig's instance, which is taken
            // to be a UserConfig; null drops the page settings an earlier test kept in memory.
            Field pageConfig = UserConfig.class.getDeclaredField("readPageConfig");
            pageConfig.setAccessible(true);
            pageConfig.set(AppConfig.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails at once rather than leaving the earlier settings in
            // place.
            throw new AssertionError(e);
        }
    }

    /**
     * The host's part: a device has an Android id (the host gives none), read as the app's start
     * reads it, and sent with the network clients' headers.
     */
    public static void onDevice(String androidId) {
        // Must come before DeviceInfo.initialize, which reads the id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        DeviceInfo.initialize(null);
        BaseApplication.getInstance().initialize(true);
    }

    /** Signs this device in through the app's own device login; gives the stand-in's account. */
    public static Accounts.Account signIn(StandInServer server) {
        onDevice("device-1");
        // Set on the callback's thread and polled by waitUntil on the test thread.
        boolean[] done = new boolean[1];
        new AccountApi().loginByThirdPartyCode(RuntimeEnvironment.getApplication(), new AccountApi.LoginResultListener() {
            @Override
            public void onLoginSuccess(boolean isNewUser, boolean preferenceOpenState) {
                done[0] = true;
            }

            @Override
            public void onLoginFailure(int code, String message) {
                fail("device login failed: " + code + " " + message);
            }
        }, DeviceInfo.getDeviceId(), "");
        waitUntil("the device login", () -> done[0]);
        Accounts.Account account = server.accounts().byToken(AuthTokenStore.getToken());
        assertNotNull(account);
        return account;
    }

    /** Signs the app out: its stored login and the token its requests carry go. */
    public static void signOut() {
        AppConfig.getInstance().clearLoginInfo();
        AuthTokenStore.clearToken();
    }

    /**
     * Each test's SystemClock starts over, but the main thread's animation clock keeps the last
     * time an earlier test read, and a frame reads the later of the two: a smooth scroll (a pager's
     * page change, the player's next episode) would be timed from that earlier clock and stall.
     * Read once outside a frame, it restarts from this test's clock.
     */
    public static void restartAnimationClock() {
        // Called only for this side effect; the time it returns is not needed.
        AnimationUtils.currentAnimationTimeMillis();
    }

    /** The view in a tree that shows a text, or null. */
    public static View withText(View view, String text) {
        // contentEquals compares characters, so styled or spanned text matches too.
        return find(view, each -> each instanceof TextView && text.contentEquals(((TextView) each).getText()));
    }

    /** The first view of a tree, the root first, that matches; null when none does. */
    public static View find(View view, Predicate<View> matches) {
        // A null view gives null; the root is tested before its children, so the search goes depth
        // first in child order.
        if (view == null || matches.test(view)) {
            return view;
        }
        // Views that are not groups skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
