/*
 * Checks GoogleSignInHelper against a Robolectric FragmentActivity. signIn either reports an
 * account that is already signed in or starts the sign-in screen for request code 42.
 * onActivityResult turns that screen's result into a success, cancel or error callback. Callbacks
 * are recorded as strings in results, and a sign-out before each test starts every case signed
 * out. The static version and availability checks are tested on their own.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInHelperTest {
    /**
     * JUnit makes a new instance for each test method, so the activity, results and helper are
     * fresh every time.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    /**
     * Each callback appends one string, so a test can compare the whole sequence of outcomes in a
     * single assertion.
     */
    private final GoogleSignInHelper helper = new GoogleSignInHelper(activity, new GoogleSignInHelper.Callback() {
        public void onSuccess(String token, String email) { results.add("success:" + token + "/" + email); }
        public void onCancel() { results.add("cancel"); }
        public void onError(int errCode) { results.add("error:" + errCode); }
    });

    @Before
    public void signedOut() {
        // Clears any account an earlier test left signed in.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    /**
     * Takes the next activity started for a result and requires it to use the helper's request
     * code, 42.
     */
    private ShadowActivity.IntentForResult signInScreen() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(42, started.requestCode);
        return started;
    }

    /**
     * A result intent carrying the email and idToken extras that a successful sign-in is read
     * from.
     */
    private static Intent account(String email, String token) {
        return new Intent().putExtra("email", email).putExtra("idToken", token);
    }

    @Test
    public void returnsTheAccountSignedInOnTheSignInScreen() {
        helper.signIn(false);
        signInScreen();

        // Request code 42 with RESULT_OK and both extras becomes a success callback that reports
        // the token first, then the email.
        helper.onActivityResult(42, Activity.RESULT_OK, account("reader@example.com", "id-token"));

        assertEquals(List.of("success:id-token/reader@example.com"), results);
    }

    @Test
    public void anAccountAlreadySignedInIsReturnedWithoutTheScreen() {
        // A successful result signs the account in; clearing results leaves only what signIn
        // itself reports.
        helper.onActivityResult(42, Activity.RESULT_OK, account("reader@example.com", "id-token"));
        results.clear();

        helper.signIn(false);

        assertEquals(List.of("success:id-token/reader@example.com"), results);
        // No screen was started, so the account came from the existing sign-in.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void forcedSignInSignsOutFirstAndOpensTheScreen() {
        helper.onActivityResult(42, Activity.RESULT_OK, account("reader@example.com", "id-token"));
        results.clear();

        // signIn(true) signs out first, so no success is reported and no account is left signed in
        // when the screen opens.
        helper.signIn(true);

        signInScreen();
        assertTrue(results.isEmpty());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void aCancelledSignInIsACancelOtherFailuresAreErrorsAndOtherRequestsAreIgnored() {
        // RESULT_CANCELED with an intent gives cancel, and with a null intent gives error 0.
        // Request code 7 is not the helper's, so that call adds nothing.
        helper.onActivityResult(42, Activity.RESULT_CANCELED, new Intent());
        helper.onActivityResult(42, Activity.RESULT_CANCELED, null);
        helper.onActivityResult(7, Activity.RESULT_OK, account("reader@example.com", "id-token"));

        assertEquals(List.of("cancel", "error:0"), results);
    }

    @Test
    public void aVersionPassesWhenItReachesTheBaseOrEitherIsUnknown() {
        // A zero on either side counts as unknown and passes. Otherwise the first version must be
        // at least the second, so 4 against 5 fails.
        assertTrue(GoogleSignInHelper.isSupportedVersion(0, 5));
        assertTrue(GoogleSignInHelper.isSupportedVersion(5, 0));
        assertTrue(GoogleSignInHelper.isSupportedVersion(5, 5));
        assertFalse(GoogleSignInHelper.isSupportedVersion(4, 5));
    }

    @Test
    public void withoutGooglePlayServicesInstalledTheServicesAreUnusable() {
        // Robolectric's environment has no Play services installed, so availability is not SUCCESS
        // and the version reads as 0.
        assertNotEquals(ConnectionResult.SUCCESS, GoogleSignInHelper.getServicesAvailability(activity));
        assertEquals(0, GoogleSignInHelper.getServicesVersion(activity));
    }
}
