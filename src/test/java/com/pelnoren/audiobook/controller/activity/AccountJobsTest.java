package com.pelnoren.audiobook.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mayday.readit.R;
import com.pelnoren.audiobook.controller.activity.logo.NewUserPreference;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.user.LoginManager;
import request.AuthTokenStore;
import standin.Accounts;
import standin.Screens;
import standin.StandInServer;

/** The account jobs from their screens: Google sign-in, register and password login, closing. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Screens.freshStart();
        Screens.onDevice("device-2");
    }

    @After
    public void tearDown() {
        Screens.signOut();
        server.stop();
    }

    @Test
    public void googleSignInLogsTheAccountInAndACancelledOneStaysOnLogin() {
        // Set before any screen exists; both tests that expect HomeActivity after sign-in give the
        // account preferenceType 2 first.
        server.accounts().byCode("google:reader@example.com").preferenceType = 2;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // A cancelled result must show the login_cancel toast, leave the token empty and keep the
        // screen open.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        Screens.waitUntil("the cancelled sign-in", () -> Screens.toastText() != null);
        assertEquals(login.getString(R.string.login_cancel), Screens.toastText());
        assertEquals("", AuthTokenStore.getToken());
        assertFalse(login.isFinishing());
        // Cleared so that the next getNextStartedActivityForResult returns the second sign-in, not
        // the first one left over.
        shadowOf(login).clearNextStartedActivities();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        login.findViewById(R.id.sign_in_button).performClick();
        signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).clearNextStartedActivities();
        // The OK result carries email and idToken extras; the login must then open HomeActivity
        // and store a token the server maps back to the Google account.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("email", "reader@example.com").putExtra("idToken", "id-token"));

        assertEquals(HomeActivity.class.getName(), Screens.nextStarted(login).getComponent().getClassName());
        assertEquals(server.accounts().byCode("google:reader@example.com"), server.accounts().byToken(AuthTokenStore.getToken()));
    }

    @Test
    public void quickRegisterGivesAnAccountThatLogsInAndWhoseHistoryRowLogsItInAgain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.quick_registration).performClick();
        Intent registerIntent = shadowOf(login).getNextStartedActivityForResult().intent;

        UserRegisterLoginActivity register = Robolectric.buildActivity(UserRegisterLoginActivity.class, registerIntent).setup().get();
        // Registration finishes in the background, so a non-empty password field is the sign that
        // the server's answer has been filled in.
        Screens.waitUntil("the registration", () -> register.passwordEdit.length() > 0);
        String id = register.loginIdEdit.getText().toString();
        Accounts.Account account = server.accounts().byId(id);
        // The id shown on screen is the server's key for the new account, and the password shown
        // must be that account's.
        assertEquals(account.password, register.passwordEdit.getText().toString());

        register.findViewById(R.id.user_login).performClick();
        Screens.waitUntil("the login", register::isFinishing);
        assertEquals(account, server.accounts().byToken(AuthTokenStore.getToken()));
        // A successful login finishes the screen with RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        Screens.signOut();
        // After sign-out the history still lists the account, and its row opens the login screen
        // with id and password already filled in.
        LoginActivity again = tapTheOnlyHistoryRow();
        Intent loginIntent = shadowOf(again).getNextStartedActivityForResult().intent;
        UserRegisterLoginActivity idLogin = Robolectric.buildActivity(UserRegisterLoginActivity.class, loginIntent).setup().get();
        assertEquals(id, idLogin.loginIdEdit.getText().toString());
        assertEquals(account.password, idLogin.passwordEdit.getText().toString());
        idLogin.findViewById(R.id.user_login).performClick();
        Screens.waitUntil("the login from the history", idLogin::isFinishing);
        assertEquals(account, server.accounts().byToken(AuthTokenStore.getToken()));
    }

    @Test
    public void aTapOnTheDevicesHistoryRowSignsItInAndOpensHome() {
        Accounts.Account account = Screens.signIn(server);
        account.preferenceType = 2;
        Screens.signOut();
        LoginActivity login = tapTheOnlyHistoryRow();
        assertEquals(HomeActivity.class.getName(), Screens.nextStarted(login).getComponent().getClassName());
        assertEquals(account, server.accounts().byToken(AuthTokenStore.getToken()));
    }

    /** The login screen once its history lists the one account, after a tap on that row. */
    private static LoginActivity tapTheOnlyHistoryRow() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RecyclerView history = login.findViewById(R.id.login_history_rv);
        // The adapter fills after the screen is set up, so the test waits for the single row
        // before laying the list out.
        Screens.waitUntil("the login history", () -> history.getAdapter().getItemCount() == 1);
        // Measure and layout give the RecyclerView a 320 by 640 area so a view holder exists for
        // position 0; before layout findViewHolderForAdapterPosition returns null.
        history.measure(0, 0);
        history.layout(0, 0, 320, 640);
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        return login;
    }

    @Test
    public void aWrongPasswordShowsTheServersAnswerAndSignsNothingIn() {
        Accounts.Account account = server.accounts().create();
        // Opens the first-type login with the account's id and a wrong password passed in the
        // userName and passWord extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRegisterLoginActivity.class)
                .putExtra(LoginManager.KEY_ACTIVITY_TYPE, LoginManager.TYPE_FIRST)
                .putExtra("userName", account.id).putExtra("passWord", "not-" + account.password);
        UserRegisterLoginActivity register = Robolectric.buildActivity(UserRegisterLoginActivity.class, intent).setup().get();

        register.findViewById(R.id.user_login).performClick();

        Screens.waitUntil("the answer", () -> Screens.toastText() != null);
        // The password_error string must be shown, the screen must stay open and no token may be
        // stored.
        assertEquals(register.getString(R.string.password_error), Screens.toastText());
        assertFalse(register.isFinishing());
        assertEquals("", AuthTokenStore.getToken());
    }

    @Test
    public void closingTheAccountSignsOutToLoginAndRevokesItsToken() {
        Accounts.Account account = Screens.signIn(server);
        String token = AuthTokenStore.getToken();
        UserMoveActivity move = Robolectric.buildActivity(UserMoveActivity.class).setup().get();

        move.findViewById(R.id.rlUserLogout).performClick();

        Intent next = Screens.nextStarted(move);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The LoginActivity intent must carry FLAG_ACTIVITY_CLEAR_TASK, the account must be marked
        // closed, and the old token must no longer map to any account.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(account.closed);
        assertNull(server.accounts().byToken(token));
    }
}
