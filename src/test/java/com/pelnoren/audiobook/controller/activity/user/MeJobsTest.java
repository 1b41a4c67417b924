/*
 * Drives the Me tab and the screens it opens under Robolectric, with a StandInServer holding
 * account records that the tests read back after each action. Each test signs an account in,
 * clicks views, and waits with Screens.waitUntil for network results before it asserts. Helpers
 * open home with its push service bound, find dialogs by tag once they are resumed, and idle the
 * main looper. Language, sign-in and gender settings outlive a test, so tearDown puts them back to
 * English, signed out and 0. The OpenCC test clears its own stored state at the start.
 */
package com.pelnoren.audiobook.controller.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.mayday.readit.R;
import com.pelnoren.audiobook.app.mqtt.MyMqttService;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.InvitationCodeActivity;
import com.pelnoren.audiobook.controller.activity.MainWebActivity;
import com.pelnoren.audiobook.controller.activity.logo.LogoActivity;
import com.pelnoren.audiobook.controller.activity.preference.SubscriptionSettingActivity;
import com.pelnoren.audiobook.model.UserInviteFriendInfo;
import com.pelnoren.audiobook.model.UserNoticeInfo;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import app.config.AppSettingsEditor;
import app.core.AppInfo;
import app.dialog2.BaseDialogFragment;
import app.language.Language;
import app.language.LanguageHelper;
import app.language.OpenCcDataManager;
import app.user.LinkItem;
import app.user.UserActivityApi;
import request.AuthTokenStore;
import standin.Accounts;
import standin.Screens;
import standin.StandInServer;
import user.home.SystemMessageFragment;
import user.home.UserHomeFragment;
import user.home.UserMessageFragment;

/**
 * The Me tab and what it opens: the account's data and notice dot, messages, invites, feedback,
 * about, the settings with preference and language, and the OpenCC data the settings name.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        Screens.freshStart();
    }

    @After
    public void tearDown() {
        // These settings persist across tests in one process, so they are reset here whatever the
        // test changed.
        LanguageHelper.getInstance().setLanguage(app, Language.EN);
        Screens.signOut();
        AppConfig.getInstance().setGender(0);
        server.stop();
    }

    @Test
    public void meShowsTheAccountItsCoinsAndVipAndTheNoticeDotAndOpensItsPages() {
        // The account object reflects the server's record in both directions: values set here are
        // what the app loads, and changes the app makes show up on it, as the coin checks in later
        // tests rely on.
        Accounts.Account account = Screens.signIn(server);
        account.coins = 120;
        account.vipType = 1;
        // The expiry is in seconds, one day ahead of now, so the activated VIP badge is expected.
        account.vipExpiry = System.currentTimeMillis() / 1000 + 86_400;
        HomeActivity home = openHome();

        // Tab index 3 holds the UserHomeFragment, which is then found by its class name used as
        // the fragment tag.
        home.switchTab(3);
        idle();
        UserHomeFragment me = (UserHomeFragment) home.getSupportFragmentManager().findFragmentByTag(UserHomeFragment.class.getName());
        // The coins arrive over the network, so the text is polled rather than read once.
        Screens.waitUntil("the coins", () -> "120".equals(me.getGoldenCountText().getText().toString()));
        assertEquals(home.getString(R.string.user_info_id, account.id), me.getUserNameText().getText().toString());
        assertEquals(home.getString(R.string.user_id, account.id), me.getUserIdText().getText().toString());
        assertEquals(R.drawable.public_vip_activated_48, shadowOf(me.getVipFlagView().getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, me.getInviteCodeLayout().getVisibility());
        // the data file's notices are newer than the ones read: the Me tab's red dot
        Screens.waitUntil("the notice dot", () -> home.userRemindView.getVisibility() == View.VISIBLE);

        // entries and pages are parallel arrays: a click on entries[i] must start pages[i].
        int[] entries = {R.id.message_center, R.id.invite_friends, R.id.rlUserInviteCode, R.id.rlFeedback, R.id.rlAbout};
        Class<?>[] pages = {UserMessageActivity.class, UserInviteFriendsActivity.class, UserAddInviteCodeActivity.class,
                UserFeedbackActivity.class, AboutUsActivity.class};
        // Clears the activities started while home was set up, so nextStarted returns the page the
        // click opened.
        shadowOf(home).clearNextStartedActivities();
        for (int i = 0; i < entries.length; i++) {
            me.requireView().findViewById(entries[i]).performClick();
            assertEquals(pages[i].getName(), Screens.nextStarted(home).getComponent().getClassName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }

        // the screen that holds the page alone closes on one back press
        UserActivity alone = Robolectric.buildActivity(UserActivity.class).setup().get();
        alone.onBackPressed();
        assertTrue(alone.isFinishing());
    }

    @Test
    public void messagesListTheAccountsOwnNoticesAndTheSystemOnesInTraditionalChinese() {
        // The language is set before sign-in; the last assertion shows the server account recorded
        // it as tw.
        LanguageHelper.getInstance().setLanguage(app, Language.CHINESE_TRADITIONAL);
        Accounts.Account reader = Screens.signIn(server);
        Accounts.Account friend = server.accounts().create();
        // an earlier request: the reader bound a friend's invite code, which the reader is told of
        boolean[] bound = new boolean[1];
        // Binding through the API gives the reader exactly one notice of its own. A success stores
        // isBound for the wait below, and a failure throws AssertionError.
        new UserActivityApi().bindInviteUser(app, friend.id, new UserActivityApi.InviteBindCallback() {
            @Override
            public void onSuccess(int code, String msg, boolean isBound, String rule, String bindText) {
                bound[0] = isBound;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        // bound is a one-element array so the anonymous callback can write to it.
        Screens.waitUntil("the bind", () -> bound[0]);

        UserMessageActivity messages = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        // A page may not exist yet, so the null check sits inside the polled condition.
        Screens.waitUntil("the own notices", () -> page(messages, 0) != null
                && ((UserMessageFragment) page(messages, 0)).messageAdapter.getItemCount() == 1);
        UserNoticeInfo own = (UserNoticeInfo) ((UserMessageFragment) page(messages, 0)).messageAdapter.getItem(0);
        assertEquals("Invite code bound", own.getTitle());
        assertTrue(own.getContent().contains(friend.id));

        ((ViewPager2) messages.findViewById(R.id.vp_content)).setCurrentItem(1, false);
        // The second page is waited for only after the switch to it, since it may not exist before
        // then.
        Screens.waitUntil("the system notices", () -> page(messages, 1) != null
                && ((SystemMessageFragment) page(messages, 1)).messageAdapter.getItemCount() == 1);
        UserNoticeInfo system = (UserNoticeInfo) ((SystemMessageFragment) page(messages, 1)).messageAdapter.getItem(0);
        // the stand-in sends Chinese notices in simplified characters; the app converts them
        assertEquals("歡迎來到閱讀", system.getTitle());
        // tw is the code the server account holds for the traditional Chinese choice.
        assertEquals("tw", reader.language);
    }

    @Test
    public void aFriendsInviteCodeBindsButTheOwnIsRefusedAndTheFriendSeesItsCodeAndTheRecord() {
        Accounts.Account reader = Screens.signIn(server);
        Accounts.Account friend = server.accounts().create();
        UserAddInviteCodeActivity add = Robolectric.buildActivity(UserAddInviteCodeActivity.class).setup().get();
        // Text in goldView marks the page as loaded before any code is typed.
        Screens.waitUntil("the bind page", () -> add.goldView.length() > 0);

        // The reader's own id serves as its invite code: it is refused with a toast, and then the
        // friend's id binds.
        add.codeInput.setText(reader.id);
        add.submitBtn.performClick();
        Screens.waitUntil("the refusal", () -> "You cannot bind your own invite code".equals(Screens.toastText()));
        add.codeInput.setText(friend.id);
        add.submitBtn.performClick();
        Screens.waitUntil("the bind", () -> add.okView.getVisibility() == View.VISIBLE);
        // After a bind the input is hidden and okView is shown.
        assertEquals(View.GONE, add.codeInput.getVisibility());
        // The server credits both sides, 20 coins to the reader and 50 to the friend.
        assertEquals(20, reader.coins);
        assertEquals(50, friend.coins);

        // the friend, signed in on its own, sees its code, shares it and finds the reader among its records
        AuthTokenStore.saveToken(server.accounts().signIn(friend, "device-3", Accounts.PASSWORD));
        // The friend's token is saved just before this, so this screen loads as the friend.
        UserInviteFriendsActivity invite = Robolectric.buildActivity(UserInviteFriendsActivity.class).setup().get();
        Screens.waitUntil("the own code", () -> invite.adapter.codeView != null
                && friend.id.equals(invite.adapter.codeView.getText().toString()));
        // Sharing opens a chooser; the share intent is inside it as EXTRA_INTENT, and its text
        // must contain the friend's code.
        invite.adapter.inviteNowView.performClick();
        Intent chooser = Screens.nextStarted(invite);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(friend.id));

        invite.findViewById(R.id.inviteFriends_records).performClick();
        Intent recordsIntent = Screens.nextStarted(invite);
        // The records screen is built from the intent the click started, so any extras on that
        // intent reach it.
        UserFriendsInviteActivity records = Robolectric.buildActivity(UserFriendsInviteActivity.class, recordsIntent).setup().get();
        Screens.waitUntil("the records", () -> records.adapter.getItemCount() == 1);
        assertEquals(Integer.parseInt(reader.id), ((UserInviteFriendInfo) records.adapter.getItem(0)).getUserId());

        // the invite broadcast, loaded again on the same client as a refresh does, lists the invite once
        UserActivityApi api = new UserActivityApi();
        // Each call writes its own slot, and -1 marks a call that has not been answered yet.
        int[] listed = {-1, -1};
        for (int i = 0; i < 2; i++) {
            // A copy of i that the callback can capture, since lambdas and anonymous classes need
            // effectively final locals.
            int call = i;
            api.loadBroadcastList(app, new UserActivityApi.BroadcastCallback() {
                @Override
                public void onSuccess(int code, String msg, List broadcasts) {
                    listed[call] = broadcasts.size();
                }

                @Override
                public void onFailure(int code, String msg) {
                    throw new AssertionError(msg);
                }
            });
            // The calls run one after another: the second starts only after the first has
            // answered.
            Screens.waitUntil("the broadcast", () -> listed[call] >= 0);
        }
        // Only the second result is asserted: loading again on the same client must still list the
        // invite once.
        assertEquals(1, listed[1]);
    }

    @Test
    public void aPartyCodeIsCheckedThenBoundAfterTheConfirmButTheOwnIsRefused() {
        Accounts.Account reader = Screens.signIn(server);
        Accounts.Account friend = server.accounts().create();
        InvitationCodeActivity party = Robolectric.buildActivity(InvitationCodeActivity.class).setup().get();
        // The wait holds until the screen's party-bind request has reached the server, before any
        // code is typed.
        Screens.waitUntil("the query", () -> server.received().stream().anyMatch(r -> r.target.contains("user/bind/party")));

        party.codeInput.setText(reader.id);
        party.commitButton.performClick();
        Screens.waitUntil("the refusal", () -> "You cannot bind your own invitation code".equals(Screens.toastText()));
        party.codeInput.setText(friend.id);
        party.commitButton.performClick();
        Screens.waitUntil("the confirm", () -> party.confirmDialog != null);
        // The bind is sent only after the confirm dialog's right button is clicked.
        party.confirmDialog.getRightButton().performClick();

        Screens.waitUntil("the bound code", () -> party.bindingCode.getVisibility() == View.VISIBLE);
        assertEquals(friend.id, party.bindingCode.getText().toString());
        assertEquals(View.GONE, party.codeInput.getVisibility());
        // bindId is read from the reader's party record on the server and must equal the friend's
        // numeric id.
        assertEquals(Integer.parseInt(friend.id), reader.map("party").optInt("bindId"));
    }

    @Test
    public void feedbackSendsTheTypedTextButNotAnEmptyOneAndAboutShowsTheVersionAndAgreements() {
        Accounts.Account account = Screens.signIn(server);
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();

        // An empty submit only shows a toast and sends nothing, as the single feedback entry below
        // confirms.
        feedback.commitView.performClick();
        assertEquals(feedback.getString(R.string.feedback_toast), Screens.toastText());
        feedback.contentInput.setText("The font is too small on my phone");
        feedback.commitView.performClick();
        Screens.waitUntil("the thanks", () -> feedback.successLayout.getVisibility() == View.VISIBLE);
        assertEquals(1, account.list("feedback").length());
        assertEquals("The font is too small on my phone", account.list("feedback").optJSONObject(0).optString("content"));

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The version line is the app_version string filled with AppInfo's version.
        assertEquals(about.getString(R.string.app_version, AppInfo.getVersion()),
                ((android.widget.TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());
        about.findViewById(R.id.tvUserAgreement).performClick();
        Intent web = Screens.nextStarted(about);
        assertEquals(MainWebActivity.class.getName(), web.getComponent().getClassName());
        // The agreement opens in MainWebActivity, with a url ending in the English page.
        assertTrue(web.getStringExtra("url").endsWith("user-agreement-en.html"));
    }

    @Test
    public void settingsSaveThePreferenceOpenTheirPagesAndSwitchTheLanguageRestartingHome() {
        // The test starts in simplified Chinese, so the later switch to traditional is a real
        // change.
        LanguageHelper.getInstance().setLanguage(app, Language.CHINESE_SIMPLIFIED);
        Accounts.Account account = Screens.signIn(server);
        // Gender starts at 2; choosing female below must make both the server's preferenceType and
        // the local gender 3.
        AppConfig.getInstance().setGender(2);
        HomeActivity home = openHome();
        home.switchTab(3);
        idle();
        UserHomeFragment me = (UserHomeFragment) home.getSupportFragmentManager().findFragmentByTag(UserHomeFragment.class.getName());
        shadowOf(home).clearNextStartedActivities();

        BaseDialogFragment settings = openSettings(home, me);
        settings.getRootView().findViewById(R.id.view_notification).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, Screens.nextStarted(home).getAction());
        idle();
        settings.getRootView().findViewById(R.id.view_preference).performClick();
        BaseDialogFragment preference = shown(home, "SetPreferenceDialog");
        preference.getRootView().findViewById(R.id.rb_female).performClick();
        preference.getRootView().findViewById(R.id.tv_select).performClick();
        Screens.waitUntil("the preference", () -> account.preferenceType == 3);
        // The server record and the local config are both polled, since either may change after
        // the click returns.
        Screens.waitUntil("the kept gender", () -> AppConfig.getInstance().getGender() == 3);

        settings = openSettings(home, me);
        settings.getRootView().findViewById(R.id.view_subscription).performClick();
        assertEquals(SubscriptionSettingActivity.class.getName(), Screens.nextStarted(home).getComponent().getClassName());

        settings = openSettings(home, me);
        settings.getRootView().findViewById(R.id.view_language).performClick();
        BaseDialogFragment language = shown(home, "SetLanguageDialog");
        language.getRootView().findViewById(R.id.rb_traditional).performClick();
        language.getRootView().findViewById(R.id.tv_select).performClick();
        Intent restart = Screens.nextStarted(home);
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the old task, so home comes back as a fresh task in the new language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Screens.waitUntil("the language at the stand-in", () -> "tw".equals(account.language));
        assertEquals(Language.CHINESE_TRADITIONAL, LanguageHelper.getInstance().getCurrentLanguage());
        HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        // A home built from the restart intent takes the new locale, with country TW.
        assertEquals("TW", restarted.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    @Test
    public void theOpenCcDataTheSettingsNameIsDownloadedCheckedAndDeployedButAMismatchIsNot() {
        Screens.signIn(server);
        // an app without OpenCC data yet (the settings store and the manager outlive a test)
        AppSettingsEditor settings = AppConfig.getSettings();
        settings.setOpenCcVersion("");
        settings.setPendingOpenCc("", "");
        settings.setDownloadedOpenCcVersion("");
        settings.setDownloadedOpenCcHash("");
        // Clearing the singleton makes getInstance build a new manager that reads the cleared
        // settings.
        OpenCcDataManager.instance = null;
        File data = new File(app.getFilesDir(), "openccdata");
        // a link whose MD5 does not match what is served: downloaded, not deployed
        OpenCcDataManager.getInstance().downloadUpdate(new LinkItem("1", "https://content.example/opencc/1.zip",
                "00000000000000000000000000000000"));
        // After a mismatch nothing is recorded: no version, no downloaded hash, and the data
        // directory is either absent or empty.
        assertEquals("", settings.getOpenCcVersion());
        assertEquals("", settings.getDownloadedOpenCcHash());
        assertTrue(!data.exists() || data.list().length == 0);

        // Setting up LogoActivity leads to version 1 being deployed, which the wait below watches
        // for.
        Robolectric.buildActivity(LogoActivity.class).setup();
        // the version marker is written last
        Screens.waitUntil("the deployed data", () -> data.list((dir, name) -> name.startsWith("1_") && name.endsWith(".ver")) != null
                && data.list((dir, name) -> name.startsWith("1_") && name.endsWith(".ver")).length == 1);
        assertEquals("1", settings.getOpenCcVersion());
        // STCharacters.txt shows that the archive's files were unpacked into the data directory.
        assertTrue(new File(data, "STCharacters.txt").isFile());
    }

    private static HomeActivity openHome() {
        // the system's part in binding the push service that home binds
        MyMqttService mqtt = Robolectric.setupService(MyMqttService.class);
        // Binding to MyMqttService now returns the real service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyMqttService.class), mqtt.onBind(null));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Two seconds on the main looper let home finish its start-up work before the caller uses
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return home;
    }

    private static BaseDialogFragment openSettings(HomeActivity home, UserHomeFragment me) {
        idle();
        me.requireView().findViewById(R.id.imgSetting).performClick();
        return shown(home, "MoreSettingsDialog");
    }

    private static BaseDialogFragment shown(HomeActivity home, String tag) {
        BaseDialogFragment[] dialog = new BaseDialogFragment[1];
        // The assignment inside the condition keeps the dialog that was found; a dialog that has
        // been added but is not resumed yet does not count.
        Screens.waitUntil(tag, () -> (dialog[0] = (BaseDialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && dialog[0].isResumed());
        idle();
        return dialog[0];
    }

    private static Fragment page(UserMessageActivity messages, int position) {
        // ViewPager2's FragmentStateAdapter tags each page f plus its item id, which by default
        // equals its position.
        return messages.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
