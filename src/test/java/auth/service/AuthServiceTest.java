/*
 * Tests how the safe parcels sent by the auth service are read, and the client that connects to
 * that service. Each parcel test builds a parcel with the parcel helper, which writes the object
 * header, a version of 1 in field 1 and then the fields the test supplies, and rewinds it before a
 * creator reads it back. The client tests build an AuthServiceClient from ClientSettings with a
 * given account and set of required scopes and no-op callbacks. They then check which binder
 * interface it returns and when it asks for sign-in.
 */
package auth.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.auth.zzaq;
import com.google.android.gms.internal.auth.zzav;
import com.google.android.gms.internal.auth.zzax;
import com.google.android.gms.internal.auth.zzaz;
import com.google.android.gms.internal.auth.zzbb;
import com.google.android.gms.internal.auth.zzbw;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {
    /**
     * Interface descriptor the proxy must report; a binder with an interface attached under this
     * same string is returned as it is, not wrapped.
     */
    private static final String SERVICE = "com.google.android.gms.auth.api.internal.IAuthService";
    private final Context context = RuntimeEnvironment.getApplication();

    /** A parcel as the sign-in service writes it: version 1 in field 1, then the given fields. */
    private static Parcel parcel(Consumer<Parcel> fields) {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader returns the header's position, which finishObjectHeader needs to write
        // the object's total length once every field is in.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 1);
        fields.accept(parcel);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds to the start, because writing leaves the position at the end and
        // createFromParcel reads from the current position.
        parcel.setDataPosition(0);
        return parcel;
    }

    private AuthServiceClient client(Account account, Set<Scope> requiredScopes) {
        // Only the account and the required scopes vary between tests; every other setting is
        // fixed here.
        ClientSettings settings = new ClientSettings(account, requiredScopes, new HashMap<>(), 0, null,
                context.getPackageName(), "LoginActivity", null);
        // The callbacks do nothing, as these tests never connect to a service.
        return new AuthServiceClient(context, Looper.getMainLooper(), settings, null,
                new ConnectionCallbacks() {
                    public void onConnected(Bundle hint) { }
                    public void onConnectionSuspended(int cause) { }
                },
                new OnConnectionFailedListener() {
                    public void onConnectionFailed(ConnectionResult result) { }
                });
    }

    @Test
    public void readsTheAccountAndTokenParcelsTheServiceSends() {
        // Field 2 is read as the account name here and as the token by the token creator; the
        // version of 1 comes from the helper.
        zzax account = (zzax) new AccountInfoCreator().createFromParcel(
                parcel(p -> SafeParcelWriter.writeString(p, 2, "reader@example.com", false)));
        zzbw token = (zzbw) new TokenInfoCreator().createFromParcel(
                parcel(p -> SafeParcelWriter.writeString(p, 2, "token-1", false)));

        assertEquals(1, account.versionCode);
        assertEquals("reader@example.com", account.accountName);
        assertEquals(1, token.versionCode);
        assertEquals("token-1", token.token);
    }

    @Test
    public void readsTheSessionBytesIntentAndServiceParcels() {
        PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);
        // For a session, field 2 is the session id and field 3 is an int read into serviceType, 4
        // here.
        zzav session = (zzav) new SessionInfoCreator().createFromParcel(parcel(p -> {
            SafeParcelWriter.writeString(p, 2, "session-1", false);
            SafeParcelWriter.writeInt(p, 3, 4);
        }));
        zzaz bytes = (zzaz) new ByteInfoCreator().createFromParcel(parcel(p -> {
            SafeParcelWriter.writeString(p, 2, "key", false);
            SafeParcelWriter.writeByteArray(p, 3, new byte[]{1, 2, 3}, false);
        }));
        // The pending intent is written as a parcelable in field 3 and must come back equal to the
        // one written.
        zzbb intent = (zzbb) new IntentInfoCreator().createFromParcel(parcel(p -> {
            SafeParcelWriter.writeString(p, 2, "com.mayday.readit", false);
            SafeParcelWriter.writeParcelable(p, 3, pending, 0, false);
        }));
        zzaq service = (zzaq) new ServiceInfoCreator().createFromParcel(
                parcel(p -> SafeParcelWriter.writeString(p, 2, "service-1", false)));

        assertEquals("session-1", session.sessionId);
        assertEquals(4, session.serviceType);
        assertEquals("key", bytes.key);
        assertArrayEquals(new byte[]{1, 2, 3}, bytes.value);
        assertEquals("com.mayday.readit", intent.packageName);
        assertEquals(pending, intent.intent);
        assertEquals("service-1", service.serviceId);
    }

    @Test
    public void fieldsTheReaderDoesNotKnowAreSkipped() {
        // Field 7 comes before field 2 and is unknown to the account reader, which must skip it by
        // the size in its field header and still find field 2.
        zzax account = (zzax) new AccountInfoCreator().createFromParcel(parcel(p -> {
            SafeParcelWriter.writeString(p, 7, "later field", false);
            SafeParcelWriter.writeString(p, 2, "reader@example.com", false);
        }));

        assertEquals("reader@example.com", account.accountName);
    }

    @Test
    public void clientHandsOutTheAuthServiceProxyForABinder() {
        AuthServiceClient client = client(new Account("reader@example.com", "com.google"), Collections.emptySet());
        Binder remote = new Binder();

        // For a plain remote binder the client wraps it in a new proxy that keeps that binder and
        // reports the service descriptor.
        AuthServiceProxy proxy = (AuthServiceProxy) client.createServiceInterface(remote);
        assertSame(remote, proxy.asBinder());
        assertEquals(SERVICE, proxy.descriptor);

        Binder local = new Binder();
        // With the proxy attached locally under the same descriptor, that same object comes back
        // instead of a new proxy, and a null binder gives null.
        local.attachInterface(proxy, SERVICE);
        assertSame(proxy, client.createServiceInterface(local));
        assertNull(client.createServiceInterface(null));
    }

    @Test
    public void signInIsRequiredOnlyForAnAccountWithRequiredScopes() {
        Set<Scope> email = Collections.singleton(new Scope("email"));
        Account account = new Account("reader@example.com", "com.google");

        // Sign-in is required only when an account is set and the required-scope set is non-empty,
        // as the three cases show.
        assertTrue(client(account, email).requiresSignIn());
        assertFalse(client(null, email).requiresSignIn());
        assertFalse(client(account, Collections.emptySet()).requiresSignIn());
    }
}
