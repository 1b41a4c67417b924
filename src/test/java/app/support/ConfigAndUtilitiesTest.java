/*
 * Checks support utilities in Robolectric's Android runtime: the device id preference store, AES
 * and byte scrambling helpers, zip extraction with MD5 checks, the global event bus, language
 * choice and Chinese script conversion, country calling codes, time formatting, a countdown timer
 * and network state. Tests build their own inputs but share the application context. They also
 * share state held by singletons such as GlobalEventBus, EventRegistry, TextConverter and the
 * preferences. The temporary folder rule gives each test a fresh directory for its zip files.
 */
package app.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import app.area.CountryCallingCodes;
import app.event2.EventListener;
import app.event2.EventObserver;
import app.event2.EventRegistry;
import app.event2.GlobalEventBus;
import app.language.Language;
import app.language.LocaleListHelper;
import app.language.TextConverter;
import app.util.AesCrypto;
import app.util.ByteHasher;
import app.util.CountdownTimer;
import app.util.GmtOffsetFormatter;
import app.util.StringCodec;
import app.util.ZipUtils;
import com.mayday.readit.R;
import com.pelnoren.audiobook.app.area.CountryCallingCodesEntity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.crypto.Cipher;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConfigAndUtilitiesTest {
    /**
     * JUnit creates this folder before every test and deletes it after, so archives written in one
     * test never reach another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric's application context, used here for preferences, string resources and system
     * services.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdIsStoredEncryptedAndReadBack() {
        // The raw preference under the device id key must differ from the id that was set, so the
        // store does not keep it as written. The helper from PrefsProvider must still read the
        // same id back.
        new DeviceIdStore(context).setDeviceId("a1b2c3d4-device");
        String stored = PrefsProvider.getPrefs(context).getString("ypd.device.id", null);
        assertNotEquals("a1b2c3d4-device", stored);
        assertEquals("a1b2c3d4-device", PrefsProvider.createHelper(context).getDeviceId());
        // Setting an empty id makes a later read give null rather than an empty string.
        new DeviceIdStore(context).setDeviceId("");
        assertNull(new DeviceIdStore(context).getDeviceId());
    }

    @Test
    public void aesCryptoDecryptsWhatTheMatchingCipherEncrypted() throws Exception {
        // Encrypts with the same transformation, key and IV that AesCrypto derives from the two
        // seed strings, so decryptBase64 is checked against a ciphertext it did not produce
        // itself.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
        c.init(Cipher.ENCRYPT_MODE, AesCrypto.createKey("shelf-key"), AesCrypto.createIv("iv-seed"));
        String sealed = Base64.encodeToString(c.doFinal("chapter 12".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        assertEquals("chapter 12", AesCrypto.decryptBase64(sealed, "shelf-key", "iv-seed"));
        // A ciphertext not made under this key must make decrypt return null instead of throwing.
        assertNull(AesCrypto.decrypt(new byte[16], "other-key", "iv-seed"));
    }

    @Test
    public void stringCodecRoundTrips() {
        // The sample mixes multi-byte Chinese characters with a space and punctuation, so the
        // round trip covers more than ASCII.
        assertEquals("书架 shelf?", StringCodec.decode(StringCodec.encode("书架 shelf?")));
        byte[] data = "-encrypt- chapter body".getBytes(StandardCharsets.UTF_8);
        // scramble and unscramble are handed clones because they may change the array in place,
        // and the untouched data is needed for the comparisons.
        byte[] scrambled = StringCodec.scramble(data.clone());
        assertFalse(java.util.Arrays.equals(data, scrambled));
        assertArrayEquals(data, StringCodec.unscramble(scrambled.clone()));
        // decrypt applied to scrambled bytes must give the same result as unscramble.
        assertArrayEquals(data, StringCodec.decrypt(scrambled));
    }

    @Test
    public void zipUtilsExtractsPlainAndPasswordZipsAndHashes() throws Exception {
        File src = tmp.newFile("dict.txt");
        Files.writeString(src.toPath(), "简体 → 繁體");
        File plain = new File(tmp.getRoot(), "plain.zip");
        // zip4j writes the archive, so ZipUtils is checked against a file produced by a separate
        // library.
        new ZipFile(plain).addFile(src);
        // A null password selects plain extraction; the archive holds one entry, so one file comes
        // back.
        File[] out = ZipUtils.unzip(plain, new File(tmp.getRoot(), "a"), null);
        assertEquals(1, out.length);
        ByteHasher hasher = new ByteHasher();
        // Equal MD5 hashes of the source and the extracted file show the bytes came out unchanged.
        // checkFileMd5 compares a given hash with the file's own.
        assertEquals(hasher.fileMd5(src), hasher.fileMd5(out[0]));
        assertTrue(hasher.checkFileMd5(hasher.fileMd5(src), out[0]));
        // The well-known MD5 digest of abc. Its second byte is 0x01, so the expected 01 checks
        // that small bytes are padded to two hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hasher.md5("abc"));

        ZipParameters p = new ZipParameters();
        p.setEncryptFiles(true);
        p.setEncryptionMethod(EncryptionMethod.AES);
        File locked = new File(tmp.getRoot(), "locked.zip");
        // The entry is AES-encrypted under the password pw; the right password must give back the
        // original text and a wrong one must throw.
        new ZipFile(locked, "pw".toCharArray()).addFile(src, p);
        out = ZipUtils.unzip(locked, new File(tmp.getRoot(), "b"), "pw");
        assertEquals("简体 → 繁體", Files.readString(out[0].toPath()));
        assertThrows(Exception.class, () -> ZipUtils.unzip(locked, new File(tmp.getRoot(), "c"), "wrong"));
    }

    @Test
    public void globalEventBusDeliversUntilUnsubscribed() {
        List<Integer> seen = new ArrayList<>();
        // Each delivery records id times 10 plus the number of params, so id 4 with two params
        // gives 42.
        EventListener listener = (sender, id, params) -> seen.add(id * 10 + params.length);
        // The listener is subscribed to ids 4 and 6 only. Posting 5 reaches nobody, and 6 is
        // posted after unsubscribing, so only the first post is recorded.
        GlobalEventBus.subscribeAll(listener, 4, 6);
        GlobalEventBus.postGlobal(4, "book", 7);
        GlobalEventBus.postGlobal(5);
        GlobalEventBus.unsubscribeGlobal(listener);
        GlobalEventBus.postGlobal(6);
        assertEquals(List.of(42), seen);

        int[] observed = new int[1];
        // Three ids are posted after registering, but a count of 2 is expected, so one of ids 2, 3
        // and 4 does not reach registry observers. The observer stays registered in the singleton
        // after this test.
        EventRegistry.Companion.getInstance().register(() -> observed[0]++);
        GlobalEventBus.postGlobal(2);
        GlobalEventBus.postGlobal(3);
        GlobalEventBus.postGlobal(4);
        assertEquals(2, observed[0]);
    }

    @Test
    public void languagePicksTheAppLanguageAndConvertsChinese() {
        // A traditional Chinese locale maps to CHINESE_TRADITIONAL, but zh-HK maps to EN, so the
        // match depends on more than the language code.
        assertEquals(Language.CHINESE_TRADITIONAL, Language.fromLocale(Locale.TRADITIONAL_CHINESE));
        assertEquals(Language.EN, Language.fromLocale(new Locale("zh", "HK")));
        // fromCode returns null for a code with no language, such as 99.
        assertEquals(Language.KO, Language.fromCode(5));
        assertNull(Language.fromCode(99));
        assertEquals(Locale.KOREAN, LocaleListHelper.create(new Locale[] {Locale.KOREAN, Locale.ENGLISH}).get(0));

        TextConverter converter = TextConverter.getInstance();
        // With EN, toTraditional and toSimplified change only the characters, 书架 and 書架 each way.
        // With CHINESE_TRADITIONAL, toTraditional also swaps the term, so 软件 becomes 軟體.
        assertEquals("書架", converter.toTraditional("书架", Language.EN));
        assertEquals("书架", converter.toSimplified("書架", Language.EN));
        assertEquals("軟體", converter.toTraditional("软件", Language.CHINESE_TRADITIONAL));
    }

    @Test
    public void countryCodesTimeAndCountdown() {
        // The calling code comes back with a 00 prefix, 0061 for au, and the name is a string
        // resource id. Empty and unknown codes give null.
        CountryCallingCodesEntity au = new CountryCallingCodes().findByCountryCode("au");
        assertEquals("0061", au.callingCode);
        assertEquals("Australia", context.getString(au.nameResId));
        assertNull(new CountryCallingCodes().findByCountryCode(""));
        assertNull(new CountryCallingCodes().findByCountryCode("ZZ"));

        // -19800000 ms is minus 5 h 30 min. The two true flags give the GMT prefix and the colon,
        // and with both false the positive offset is written +0530.
        assertEquals("GMT-05:30", GmtOffsetFormatter.INSTANCE.formatOffset(true, true, -19800000));
        assertEquals("+0530", GmtOffsetFormatter.INSTANCE.formatOffset(false, false, 19800000));
        // The result is end minus start, 6000 - 1000 = 5000, and 0 when the end comes before the
        // start.
        assertEquals(5000, TimeUtils.getElapsedWithinDay(1000, 6000));
        assertEquals(0, TimeUtils.getElapsedWithinDay(6000, 1000));

        List<Long> ticks = new ArrayList<>();
        // A one-element array lets the tick callback reach its own timer, which is assigned only
        // after the constructor returns.
        CountdownTimer[] timer = new CountdownTimer[1];
        timer[0] = new CountdownTimer(1000, interval -> {
            ticks.add(interval);
            // Stopping on the third tick keeps the ten seconds of looper time below from producing
            // more ticks.
            if (ticks.size() == 3) timer[0].stop();
        }).start();
        // Robolectric's paused main looper runs the timer's posted callbacks only when its clock
        // is advanced; idleFor moves it ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of(1000L, 1000L, 1000L), ticks);
        assertFalse(timer[0].isRunning());
    }

    @Test
    public void networkSnapshotFollowsTheConnectivityShadow() {
        // Granted so that the connectivity queries made through the context are permitted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clears whatever NetworkUtils cached from earlier calls, so the checks below see the
        // Wi-Fi network just set.
        NetworkUtils.clearCache();
        assertTrue(NetworkUtils.isNetworkConnected(context));
        assertEquals("WIFI", NetworkUtils.getNetworkTypeName(context));
        // With no active network, the connected check turns false without clearing the cache
        // again.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkConnected(context));
    }
}
