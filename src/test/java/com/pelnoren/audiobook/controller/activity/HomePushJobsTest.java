/*
 * Covers HomeActivity's push and start-up work against StandInServer. The tests check Tencent push
 * registration and account binding, an FCM token upload, and a notification whose tap goes through
 * LogoActivity and Home to the linked screen. They also publish MQTT messages to a broker the
 * server starts, and check the uploads Home sends at start for records kept on the device. setUp
 * hands PushManagerHelper the preferences' account id before signing in, sets gender 2 and
 * registers MyMqttService's binder, because every test builds HomeActivity. Assertions read what
 * the server recorded for the account, polling with Screens.waitUntil because the work is
 * asynchronous.
 */
package com.pelnoren.audiobook.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.google.firebase.messaging.RemoteMessage;
import com.pelnoren.audiobook.app.mqtt.MyMqttService;
import com.pelnoren.audiobook.controller.activity.logo.LogoActivity;
import com.pelnoren.audiobook.controller.activity.user.UserFeedbackActivity;
import com.pelnoren.audiobook.controller.service.AppFirebaseMessagingService;
import com.pelnoren.audiobook.model.AdRecommendEntity;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.AppConfig;
import app.config.AppPreferences;
import app.db.BookShelfManager;
import app.event2.GlobalEventBus;
import app.progress.TaskState;
import callback.FontManager;
import push.PushManagerHelper;
import standin.Accounts;
import standin.MqttBroker;
import standin.Screens;
import standin.StandInServer;

/** Push (FCM, Tencent), the MQTT messages Home listens to, and Home's start-up loads. */
@RunWith(RobolectricTestRunner.class)
public class HomePushJobsTest {

    private StandInServer server;
    private Accounts.Account account;
    /**
     * Kept so tearDown can stop its client after each test.
     */
    private MyMqttService mqtt;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Screens.freshStart();
        // Passes the id held in preferences before sign-in; the first test later checks that
        // preferences hold the signed-in account's id.
        PushManagerHelper.setAccountId(AppPreferences.getInstance().getAccountId());
        account = Screens.signIn(server);
        AppConfig.getInstance().setGender(2);
        // the system's part in binding the MQTT service Home binds
        mqtt = Robolectric.setupService(MyMqttService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyMqttService.class), mqtt.onBind(null));
    }

    @After
    public void tearDown() {
        // The MQTT client is stopped before the server.
        mqtt.stopClient();
        Screens.signOut();
        AppConfig.getInstance().setGender(0);
        server.stop();
    }

    @Test
    public void pushRegistersUploadsItsTokenAndANotificationOpensItsLinkThroughHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // the start registered with Tencent push, and Home's creation bound the account to it
        assertNotNull(XGPushConfig.getToken(home));
        assertTrue(XGPushManager.getAccounts().stream().anyMatch(info -> info.accountName.equals(account.id)));
        assertEquals(account.id, AppPreferences.getInstance().getAccountId());

        AppFirebaseMessagingService fcm = Robolectric.setupService(AppFirebaseMessagingService.class);
        // Calling onNewToken directly acts as Firebase issuing a token. The upload is
        // asynchronous, so the account's push map is polled.
        fcm.onNewToken("fcm-token-1");
        Screens.waitUntil("the token upload", () -> "fcm-token-1".equals(account.map("push").optString("fcmToken")));

        // The link in the data uses the same target and url keys as the deep-link payloads.
        fcm.onMessageReceived(new RemoteMessage.Builder("readit@fcm.googleapis.com").addData("title", "New for you")
                .addData("body", "Tell us what you think").addData("link", "{\"target\":\"app\",\"url\":\"feedback\"}").build());
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // fcm.notificationId is the id the service posted under, so the notification can be
        // fetched by it.
        Notification notification = shadowOf(notifications).getNotification(fcm.notificationId);
        // The intent saved in the PendingIntent is the one a tap would launch.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, tapped).setup().get();
        Intent toHome = Screens.nextStarted(logo);
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        // Earlier starts from Home are cleared, so nextStarted reads the one caused by the new
        // intent.
        shadowOf(home).clearNextStartedActivities();
        // The intent reaches the running Home through newIntent, and Home opens the feedback
        // screen the link names.
        controller.newIntent(toHome);
        assertEquals(UserFeedbackActivity.class.getName(), Screens.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void mqttMessagesFromTheBrokerReachHome() throws Exception {
        MqttBroker broker = server.startBroker();
        // the install's recommendation was given earlier: only the broker's opens the dialog here
        account.map("adjustRecommends").put("7", true);
        AtomicInteger payments = new AtomicInteger();
        // The listener counts every callback from the subscription made with argument 2, and the
        // wait below expects exactly two.
        GlobalEventBus.subscribeAll((sender, eventId, params) -> payments.incrementAndGet(), 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Publishing waits until the server has recorded an mqttConnect event with status 1.
        Screens.waitUntil("the MQTT connection", () -> reported("mqttConnect", "status", 1));

        // A separate client with its own id and in-memory persistence publishes to the broker's
        // host and port.
        MqttClient publisher = new MqttClient("tcp://" + broker.host() + ":" + broker.port(), "standin-publisher", new MemoryPersistence());
        publisher.connect();
        // retained, so the message waits for the app's subscription if it is not in place yet
        publisher.publish(broker.topicOf(account), message("PAYMENT_SUCCESS", "m1", new JSONObject().put("rechargeType", "meldeLor")), 1, true);
        // the service's global event and Home's ContentReceiver's for a gift-bag payment
        Screens.waitUntil("the payment events", () -> payments.get() == 2);
        // Not retained: it is sent only after the first message's events arrived.
        publisher.publish(broker.topicOf(account), message("ADJUST_RECOMMEND", "m2", new JSONObject().put("recommendId", 8)
                .put("recommendType", "novel").put("novel", new JSONObject().put("novelID", 1).put("name", "The Lighthouse Keeper"))), 1, false);
        Screens.waitUntil("the recommend dialog", () -> home.adPopup != null && home.adPopup.isAdded());
        publisher.disconnect();
        publisher.close();
        // contentId 1 comes from the novelID inside the message's novel object.
        assertEquals(1, home.adPopup.requireArguments().<AdRecommendEntity>getParcelable("param_recommend").getContentId());
        // The report of the message carries m2 as msgID in its extra.
        Screens.waitUntil("the message reports", () -> reported("mqttMessageUpload", "msgID", "m2"));
    }

    @Test
    public void homeStartLoadsFontsTheRecommendationAndUploadsWhatWasKeptOffline() {
        // reading records of two books not synced yet, and a reading event whose report failed
        BookShelfManager.getInstance().importRecords(java.util.List.of(kept(6, 1), kept(3, 2)));
        // The event is stored locally under key e1 with its JSON text.
        BookShelfManager.getInstance().trackEvent("e1", "{\"eventID\":\"e1\",\"eventType\":\"novelPlayStop\"}");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.waitUntil("the recommend dialog", () -> home.adPopup != null && home.adPopup.isAdded());
        // Both records must reach the server and the local play records must be emptied.
        Screens.waitUntil("the offline records", () -> account.list("plays").length() == 2
                && BookShelfManager.getInstance().getPlayRecords().isEmpty());
        // each book's one chapter under that book
        java.util.Map<Integer, String> chapters = new java.util.HashMap<>();
        // No order is assumed on the server: each entry is keyed by its novelId.
        for (int i = 0; i < 2; i++) {
            JSONObject play = account.list("plays").optJSONObject(i);
            JSONArray read = play.optJSONArray("chapters");
            // Each value reads like 1 chapter 1, the count of chapters followed by the first one's
            // chapterIdx.
            chapters.put(play.optInt("novelId"), read.length() + " chapter " + read.optJSONObject(0).optInt("chapterIdx"));
        }
        assertEquals(java.util.Map.of(6, "1 chapter 1", 3, "1 chapter 2"), chapters);
        // A null field means any novelPlayStop event counts.
        Screens.waitUntil("the kept event", () -> reported("novelPlayStop", null, null));
        // the reader's font list is FontManager's
        Screens.waitUntil("the fonts", () -> !FontManager.getFontList().isEmpty()
                && FontManager.getFontList().get(0).getFontPath().startsWith(server.baseUrl() + "/fonts/"));
        assertEquals("Lobster", FontManager.getFontList().get(0).getFontName());
        // Here the server gives recommendation 7 at start, the one the MQTT test marks as already
        // given.
        assertEquals(7, home.adPopup.requireArguments().<AdRecommendEntity>getParcelable("param_recommend").getRecommendId());
        // the routes still missing here (user/notice, video/recommends) leave Home usable
        assertEquals(Lifecycle.State.RESUMED, home.getLifecycle().getCurrentState());
    }

    /** A reading record kept on the device: the book and the chapter read. */
    private static TaskState kept(int novelId, int chapterIdx) {
        // The book id goes in the downloaded count and the chapter index in the total count, so
        // kept(6, 1) is expected back as book 6 with chapter 1.
        TaskState read = new TaskState();
        read.setDownloadedCount(novelId);
        read.setTotalCount(chapterIdx);
        read.setStartTime(1700000000L);
        return read;
    }

    /** True once the stand-in keeps an event of that type (whose extra has that field's value). */
    private boolean reported(String type, String field, Object value) {
        // Reads the account's events afresh on each pass. With a field, the event must have an
        // extra object, otherwise opt is called on null and throws NullPointerException.
        for (int i = 0; i < account.list("events").length(); i++) {
            JSONObject event = account.list("events").optJSONObject(i);
            if (event != null && type.equals(event.optString("eventType"))
                    && (field == null || value.equals(event.optJSONObject("extra").opt(field)))) {
                return true;
            }
        }
        return false;
    }

    private static byte[] message(String type, String id, JSONObject data) throws Exception {
        // The message is JSON nested twice: msgData holds data as a string inside inner, and inner
        // is itself a string under data in the outer object, so each level must be parsed in turn.
        JSONObject inner = new JSONObject().put("minVersion", "1.0.0").put("msgType", type).put("msgID", id)
                .put("msgData", data.toString());
        return new JSONObject().put("data", inner.toString()).toString().getBytes(StandardCharsets.UTF_8);
    }
}
