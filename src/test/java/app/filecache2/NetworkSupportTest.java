/*
 * Checks several small helpers under Robolectric: the user agent built from the device build
 * values, a token request chained onto a task that clears its entry from a shared map, a disk
 * cache round trip, hex digests, and a once-only callback for an old ad timestamp. Each test
 * drives its helper directly. The user agent kept by AppInfoBuilder and the timestamp in
 * AdShownTimer.INSTANCE are static, so those tests set them before reading.
 */
package app.filecache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.util.Pair;
import app.filecache.FileCache;
import app.token.TokenInfo;
import app.token.TokenProvider;
import app.token.TokenTask;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.iid.a_2;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import diskcache.UnlimitedDiskCache;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import net.brarizo.AppInfoBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkSupportTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buildsTheUserAgentOnceAndKeepsAnEmptyOneThatWasSet() {
        AppInfoBuilder.setUserAgent(null); // the app's start set its own
        String agent = AppInfoBuilder.getUserAgent();
        // The release and build id are upper-cased before matching, so the built agent carries
        // them in upper case.
        assertTrue(agent, agent.contains("(Linux; U; Android " + Build.VERSION.RELEASE.toUpperCase() + ";"));
        assertTrue(agent, agent.endsWith(" Build/" + Build.ID.toUpperCase() + " Party/4.9.3)"));
        // An AgentInfo built from null puts UNK where the version would go.
        assertTrue(new AppInfoBuilder.AgentInfo(null).buildUserAgent().endsWith(" Party/UNK)"));

        // An empty string is kept as set rather than rebuilt; only null makes getUserAgent build
        // it again, and the rebuilt value equals the earlier one.
        AppInfoBuilder.setUserAgent("");
        assertEquals("", AppInfoBuilder.getUserAgent());
        AppInfoBuilder.setUserAgent(null);
        assertEquals(agent, AppInfoBuilder.getUserAgent());
    }

    @Test
    public void aFinishedTokenRequestLeavesTheDeduplicatorAndPassesItsTokenOn() {
        a_2 requests = new a_2();
        Pair<String, String> key = Pair.create("sender-1", "*");
        TaskCompletionSource<TokenInfo> fetch = new TaskCompletionSource<>();
        // The pending task is stored under the sender/scope pair before chaining, so the test can
        // see TokenTask remove that entry once the fetch completes.
        requests.requests.put(key, fetch.getTask());
        Task chained = fetch.getTask().continueWithTask(new TokenTask(requests, key));

        fetch.setResult(new TokenInfo("iid-1", "token-abc"));
        // Continuations run through the main looper, so it has to be idled before the chained task
        // holds a result.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("token-abc", ((TokenProvider) chained.getResult()).getToken());
        assertFalse(requests.requests.containsKey(key));
    }

    @Test
    public void theFileCacheStoresAndReadsBackAFile() throws Exception {
        FileCache cache = new UnlimitedDiskCache(new File(tmp.getRoot(), "cache"), null, new Md5FileNameGenerator());
        byte[] cover = "cover bytes".getBytes(StandardCharsets.UTF_8);
        // saveStream returns true once the bytes are written; the stored file's name comes from
        // Md5FileNameGenerator applied to the URL.
        assertTrue(cache.saveStream("https://content.example/covers/1.jpg", new ByteArrayInputStream(cover), null));

        File stored = cache.get("https://content.example/covers/1.jpg");
        assertEquals("cover bytes", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
        // clear deletes the stored files, so the File returned by get no longer exists.
        cache.clear();
        assertFalse(stored.exists());
    }

    @Test
    public void hashesToTheMiddleOfTheMd5Digest() {
        assertEquals("c4ca4238a0b923820dcc509a6f75849b", HashUtils.hexDigest("1"));
        // The short form is the middle 16 of the 32 hex characters, characters 8 through 23 of the
        // full digest.
        assertEquals("a0b923820dcc509a", HashUtils.shortHexDigest("1"));
    }

    @Test
    public void theAdTimerFiresOnceForARecordOlderThanThirtyHours() {
        AtomicInteger fired = new AtomicInteger();
        AdShownTimer.ExpireCallback callback = fired::incrementAndGet;
        long hour = 60L * 60L * 1000L;

        // A record 29 hours old is still inside the window, so this call does not fire.
        AdShownTimer.INSTANCE.setAdShownTimestamp(System.currentTimeMillis() - 29 * hour);
        AdShownTimer.INSTANCE.expireIfStale(callback);
        AdShownTimer.INSTANCE.setAdShownTimestamp(System.currentTimeMillis() - 31 * hour);
        AdShownTimer.INSTANCE.expireIfStale(callback);
        // A second call on the same old record does not fire again, and a null callback is
        // accepted without throwing; the count stays at 1.
        AdShownTimer.INSTANCE.expireIfStale(callback);
        AdShownTimer.INSTANCE.expireIfStale(null);
        assertEquals(1, fired.get());
    }
}
