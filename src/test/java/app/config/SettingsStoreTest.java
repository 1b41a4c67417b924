/*
 * Robolectric tests for the app's stored settings in AppConfig, UserConfig and AppSettingsEditor.
 * Values written through the shared AppConfig instance are read back by a new AppConfig on the
 * same context, which shows that they are stored and not only held in memory. Other tests cover
 * what login, reset, VIP state and balances derive from stored values, the defaults of single
 * switches, and how server-provided settings choose the ad unit and accept deep links. The tests
 * share the singleton, so each one first sets the values it relies on.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import app.language.Language;
import app.user.PageType;
import app.user.PaySource;

import com.pelnoren.audiobook.app.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void valuesSetThroughGetInstanceSurviveANewInstance() {
        AppConfig config = AppConfig.getInstance();
        config.setGender(3);
        config.setCoinBalance(120L);
        config.setPaySource(PaySource.SEARCH, "77");
        config.setTheaterMute(true);
        config.setPageType(PageType.READING);
        config.onActivityPaused(null);

        // A second instance over the same context can only see what was stored.
        AppConfig again = new AppConfig(config.context);
        assertEquals(3, again.getGender());
        assertEquals(120L, again.getCoinBalance());
        // PaySource.SEARCH is read back by its name, search, with 77 as its source id.
        assertEquals("search", again.getSourceName());
        assertEquals("77", again.getSourceId());
        assertTrue(again.getTheaterMute());
        // The page type is stored as its code, not as the enum.
        assertEquals(PageType.READING.getCode(), again.getSavedPageType());
        // the page on screen itself lives only in the running instance
        assertNull(again.getCurrentPage());
    }

    @Test
    public void loggedInStateFollowsTheToken() {
        AppConfig config = AppConfig.getInstance();
        // Cleared first because the shared singleton may still hold a login from another test.
        config.clearLoginInfo();
        assertFalse(config.isLoggedIn());

        // A stored token makes isLoggedIn true; the two boolean flags are not checked here.
        config.saveThirdPartyLogin("token-1", "42", true, false);
        assertTrue(config.isLoggedIn());
        assertEquals("42", config.getUserId());

        config.clearLoginInfo();
        assertFalse(config.isLoggedIn());
        // After clearing, the user id reads as an empty string, not null.
        assertEquals("", config.getUserId());
    }

    @Test
    public void resetDropsTheAccountButKeepsDisplayChoices() {
        AppConfig config = AppConfig.getInstance();
        config.saveThirdPartyLogin("token-2", "7", false, true);
        config.setCouponBalance(9L);
        config.setFontSize(18);
        // reset clears the login and the coupon balance but keeps the font size of 18.
        config.reset();
        assertFalse(config.isLoggedIn());
        assertEquals(0L, config.getCouponBalance());
        assertEquals(18, config.getFontSize());
    }

    @Test
    public void vipAndBalancesAreDerivedFromStoredValues() {
        AppConfig config = AppConfig.getInstance();
        // An offset of 60 000 ms puts server time one minute ahead of the device clock; it is
        // compared in seconds, with 1 s of slack for the clock ticking between calls.
        config.setServerTimeOffset(60_000L);
        long serverSeconds = config.getServerTimeSeconds();
        assertTrue(Math.abs(serverSeconds - (System.currentTimeMillis() + 60_000L) / 1000L) <= 1);

        // The expiry is in server seconds: one hour ahead counts as VIP, one hour back does not.
        config.setVipExpireTime(serverSeconds + 3600);
        assertTrue(config.isVip());
        config.setVipExpireTime(serverSeconds - 3600);
        assertFalse(config.isVip());

        config.setCoinBalance(30L);
        config.setCouponBalance(12L);
        // Coins plus coupons: 30 + 12 = 42.
        assertEquals(42L, config.getAvailableCoins());
        config.setBeanBalance(5);
        assertEquals(17L, config.getAvailableCoins());
    }

    @Test
    public void switchesKeepTheirDefaultsUntilChanged() {
        Context context = BaseApplication.getAppContext();
        // UserConfig takes a name, here switches, along with the context.
        UserConfig user = new UserConfig(context, "switches");
        // The right-screen float is on by default; state 0 turns it off, and close state 1 hides
        // the float window.
        assertTrue(user.isRightScreenFloatEnabled());
        user.setRightScreenFloatState(0);
        assertFalse(user.isRightScreenFloatEnabled());
        assertFalse(user.isFloatWindowDisabled());
        user.setFloatWindowCloseState(1);
        assertTrue(user.isFloatHidden());
        assertTrue(user.shouldShowSignInToast());
        // The sign-in toast is due until it is marked as shown once.
        user.markSignInToastShown();
        assertFalse(user.shouldShowSignInToast());

        AppSettingsEditor settings = new AppSettingsEditor(context);
        // The language falls back to the code of Language.DEFAULT until one is saved.
        assertEquals(Language.DEFAULT.getCode(), settings.getLanguageId());
        settings.saveLanguage(Language.KO);
        assertEquals(Language.KO.getCode(), settings.getLanguageId());
        // The night mode defaults to following the system.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, settings.getNightMode());
        assertTrue(settings.isFbLogEnabled());
        // FB logging is on by default, and a report flag of 0 turns it off.
        settings.setFbReportGooglePay(0);
        assertFalse(settings.isFbLogEnabled());
    }

    @Test
    public void serverConfigDrivesAdUnitsAndDeepLinks() {
        AppSettingsEditor settings = AppSettings.get();
        // AppSettings.get and AppConfig.getSettings return the same instance, so settings written
        // here are seen through AppConfig.
        assertSame(AppConfig.getSettings(), settings);
        settings.setThirdAdUnitId("general");
        // An empty welfare unit falls back to the general unit, and a non-empty one takes
        // priority.
        settings.setWelfareThirdAdUnitId("");
        assertEquals("general", settings.getAdUnitId());
        settings.setWelfareThirdAdUnitId("welfare");
        assertEquals("welfare", settings.getAdUnitId());

        // With an empty schema no link counts as a deep link; once set, a link must start with it
        // to pass.
        settings.setSchema("");
        assertFalse(AppConfig.getInstance().isValidDeepLink("readit://book/1"));
        settings.setSchema("readit://");
        assertTrue(AppConfig.getInstance().isValidDeepLink("readit://book/1"));
        assertFalse(AppConfig.getInstance().isValidDeepLink("https://example.com/book/1"));
    }
}
