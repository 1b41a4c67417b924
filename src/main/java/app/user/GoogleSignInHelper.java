/*
 * Runs Google Sign-In for an activity and reports the outcome as one of three callback calls:
 * success with ID token and email, cancel, or an error code. signIn either reuses the last
 * signed-in account or starts the sign-in screen with request code 42. The owning activity must
 * forward its onActivityResult to this helper so the returned intent is read and classified. The
 * activity is held weakly, so once it is gone, signIn reports an error with code 0.
 */
package app.user;

import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.mayday.readit.R;

import java.lang.ref.WeakReference;

import playservices.PlayServicesUtils;

public class GoogleSignInHelper {

    /**
     * Only results carrying this code are handled in onActivityResult. Results with any other code
     * are ignored, so the activity can route unrelated results through the same method.
     */
    public final int requestCode=42;

    public final Callback callback;
    public final String webClientId;
    /**
     * Weak, so the helper does not keep the activity alive. getActivity returns null once the
     * activity has been collected.
     */
    public final WeakReference activityRef;

    public GoogleSignInHelper(FragmentActivity activity, Callback callback) {
        this.activityRef = new WeakReference(activity);
        this.callback = callback;
        webClientId = activity.getString(R.string.default_web_client_id);
    }

    public static int getServicesAvailability(Context context) {
        return PlayServicesUtils.getAvailability(context);
    }

    public static int getServicesVersion(Context context) {
        return PlayServicesUtils.getVersion(context);
    }

    public static boolean isSupportedVersion(int version, int baseVersion) {
        // A zero on either side is treated as supported. Otherwise the check is a plain
        // comparison: 12 against a base of 15 fails, and 15 against 15 passes.
        if (version == 0 || baseVersion == 0) return true;
        return version >= baseVersion;
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) activityRef.get();
    }

    public void onActivityResult(int requestCodeForAppFun, int resultCode, Intent data) {
        if (requestCodeForAppFun == requestCode) {
            int errorCode = 0;
            GoogleSignInAccount account = null;
            Task<GoogleSignInAccount> task = null;
            try {
                if (data != null) {
                    // Null data leaves both the task and the account null, so the finally block
                    // reports onError with code 0.
                    task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    account = task.getResult(ApiException.class);
                }
            } catch (ApiException e) {
                errorCode = e.getStatusCode();
            } catch (Exception e) {
                // reported below as an error with code 0
            } finally {
                if (account != null) {
                    notifySuccess(account);
                } else {
                    // A cancelled task or a sign-in cancelled status counts as a cancel; any other
                    // failure goes to onError.
                    if ((task != null && task.isCanceled())
                            || errorCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                        if (callback != null) callback.onCancel();
                    } else {
                        if (callback != null) callback.onError(errorCode);
                    }
                }
            }
        }
    }

    public void signIn(boolean force) {
        ComponentActivity activity = getActivity();
        if (activity == null) {
            if (callback != null) callback.onError(0);
            return;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // Without force, a cached account gives success at once and no screen is shown.
        if (!force && account != null) {
            notifySuccess(account);
        } else {
            // Requests an ID token and a server auth code for the web client ID, plus the account
            // ID and email.
            GoogleSignInOptions.Builder optBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientId)
                    .requestServerAuthCode(webClientId).requestId()
                    .requestEmail();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, optBuilder.build());
            // A forced sign-in with an existing account signs that account out on the client
            // before the sign-in screen is launched.
            if (account != null && force) {
                googleSignInClient.signOut();
            }
            activity.startActivityForResult(googleSignInClient.getSignInIntent(), requestCode);
        }
    }

    public final void notifySuccess(GoogleSignInAccount user) {
        if(callback != null){
            callback.onSuccess(user.getIdToken(), user.getEmail());
        }
    }

    public interface Callback {
        void onSuccess(String token, String email);
        void onCancel();
        void onError(int errCode);
    }

}
