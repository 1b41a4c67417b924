/*
 * Drives the VIP, coin-recharge, pay and gift-bag screens under Robolectric. Each test runs
 * against a new StandInServer and an account signed in through Screens.signIn. Tests build each
 * activity directly, click through it, and read the Intent the click started. They then check that
 * Intent's target and extras, or the orders, coins and VIP level the server's account records. The
 * billing and web-pay tests end with the purchase finishing unpaid, seen in no request reaching
 * the Google receipt path. The two gift-bag tests share buyFromTheFloatWindow, each passing a
 * supplier for where its float window fragment lives.
 */
package com.pelnoren.audiobook.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mayday.readit.R;
import com.pelnoren.audiobook.app.mqtt.MyMqttService;
import com.pelnoren.audiobook.app.pay.WebPayWebActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.model.PayInfo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.book.ui.FloatWindowFragment;
import android.app.Activity;
import java.time.Duration;
import android.os.Looper;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import java.util.function.Supplier;
import app.config.AppConfig;
import app.user.PaySource;
import app.webrefresh.WebNavigationEvent;
import standin.Accounts;
import standin.Screens;
import standin.StandInServer;
import user.home.UserHomeFragment;

/** VIP, coin recharge, pay (billing and the web pay page) and the gift bag, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test has its own server; its received()
     * log backs the no-receipt checks.
     */
    private StandInServer server;
    /**
     * The server-side record of the signed-in user; tests read its orders list, coins and vipType
     * to see what the app's calls changed.
     */
    private Accounts.Account account;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        account = Screens.signIn(server);
    }

    @After
    public void tearDown() {
        Screens.signOut();
        // Put back to 0 so the gender the gift-bag test sets does not reach later tests through
        // AppConfig.
        AppConfig.getInstance().setGender(0);
        server.stop();
    }

    @Test
    public void vipAndCoinItemsAreListedAndBuyingGoesToWebPayOrPay() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class,
                VipActivity.createIntent(RuntimeEnvironment.getApplication(), "me", PaySource.ME.getValue(), null)).setup().get();
        RecyclerView vipList = vip.findViewById(R.id.list_view);
        // The list fills from the server's reply, so the test waits for all three VIP items before
        // touching the screen.
        Screens.waitUntil("the VIP items", () -> vipList.getAdapter().getItemCount() == 3);

        TextView terms = vip.findViewById(R.id.bottom_describe_tv_2);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Intent agreement = shadowOf(vip).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("url").contains("vip-service"));

        // A VIP purchase goes to the web pay page, not PayActivity: the intent carries
        // pay_type_vip and a pay_method_list whose JSON names google.
        vip.findViewById(R.id.buy_btn).performClick();
        Intent webPay = Screens.nextStarted(vip);
        assertEquals(WebPayWebActivity.class.getName(), webPay.getComponent().getClassName());
        assertEquals("pay_type_vip", webPay.getStringExtra("pay_type"));
        assertTrue(webPay.getStringExtra("pay_method_list").contains("\"google\""));

        GoldenRechargeActivity recharge = Robolectric.buildActivity(GoldenRechargeActivity.class,
                GoldenRechargeActivity.createIntent(vip, PaySource.ME.getValue(), null)).setup().get();
        RecyclerView coins = recharge.findViewById(R.id.recharge_list);
        // Counts laid-out child views rather than adapter items, since getChildAt below needs the
        // rows on screen.
        Screens.waitUntil("the coin items", () -> coins.getChildCount() == 3);
        // The second row, index 1, must reach PayActivity as product coin.550 in the PayInfo
        // parcelable.
        coins.getChildAt(1).performClick();
        Intent pay = Screens.nextStarted(recharge);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("coin.550", pay.<PayInfo>getParcelableExtra("PayInfo").getProductId());
    }

    @Test
    public void payCreatesTheOrderAndBillingAnswersUnpaidSoNothingIsCredited() throws Exception {
        GoldenRechargeActivity recharge = Robolectric.buildActivity(GoldenRechargeActivity.class,
                GoldenRechargeActivity.createIntent(RuntimeEnvironment.getApplication(), PaySource.ME.getValue(), null)).setup().get();
        RecyclerView coins = recharge.findViewById(R.id.recharge_list);
        Screens.waitUntil("the coin items", () -> coins.getChildCount() == 3);
        // The first coin row is coin.100, the product the created order must name.
        coins.getChildAt(0).performClick();

        // Built from the intent the click started, so PayActivity gets the same PayInfo extra.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, Screens.nextStarted(recharge)).setup().get();

        Screens.waitUntil("the purchase to end", pay::isFinishing);
        // The order exists on the server before billing answers and stays in state created; the
        // toast is the connection error, coins stay 0 and no receipt is posted.
        JSONObject order = account.list("orders").getJSONObject(0);
        assertEquals("coin.100", order.getString("productID"));
        assertEquals("created", order.getString("state"));
        assertEquals(pay.getString(R.string.google_pay_error_connection_text), Screens.toastText());
        assertEquals(0, account.coins);
        assertTrue(server.received().stream().noneMatch(request -> request.target.contains("/payment/receipt/google")));
    }

    @Test
    public void theWebPayPageAnswersThroughTheBridgeAndBillingAnswersUnpaid() throws Exception {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class,
                VipActivity.createIntent(RuntimeEnvironment.getApplication(), "me", PaySource.ME.getValue(), null)).setup().get();
        RecyclerView vipList = vip.findViewById(R.id.list_view);
        Screens.waitUntil("the VIP items", () -> vipList.getAdapter().getItemCount() == 3);
        vip.findViewById(R.id.buy_btn).performClick();
        // Only create() runs first, so the page-load callbacks can be fired on the WebView's
        // shadow before the rest of the lifecycle runs on the same controller.
        ActivityController<WebPayWebActivity> controller = Robolectric.buildActivity(WebPayWebActivity.class, Screens.nextStarted(vip)).create();
        WebPayWebActivity webPay = controller.get();
        ShadowWebView page = shadowOf(webPay.webView);
        // ShadowWebView runs no page, so the client's load callbacks are fired by hand.
        page.performSuccessfulPageLoadClientCallbacks();
        controller.start().postCreate(null).resume().visible();

        // The bundled page must call window.hc.call, the bridge the test drives below in the
        // page's place.
        try (InputStream asset = webPay.getAssets().open("dist/index.html")) {
            assertTrue(new String(asset.readAllBytes(), StandardCharsets.UTF_8).contains("window.hc.call"));
        }
        // The asset page is loaded with the pay parameters in its query, including the vip.month
        // product.
        assertTrue(page.getLastLoadedUrl().startsWith("file:///android_asset/dist/index.html?parameters="));
        assertTrue(page.getLastLoadedUrl().contains("vip.month"));
        // The object registered as JavaScript interface hc; its call takes one JSON string of api,
        // callback and data.
        WebNavigationEvent hc = (WebNavigationEvent) page.getJavascriptInterface("hc");

        // the calls the page makes: its pay methods, the order, then Google Play's payment
        hc.call("{\"api\":\"com.novelit.getPaymentVendors\",\"callback\":\"payPageAnswer2\",\"data\":{}}");
        // Answers come back as script evaluated on the page that calls the named callback;
        // String.valueOf covers null before any script has run.
        Screens.waitUntil("the pay methods", () -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith("payPageAnswer2("));
        assertTrue(page.getLastEvaluatedJavascript().contains("Google Play"));
        hc.call("{\"api\":\"com.novelit.pay\",\"callback\":\"payPageAnswer3\",\"data\":{\"flag\":\"POST\","
                + "\"rid\":\"/v3/{}/payment/item/coin\",\"gold\":{\"productID\":\"vip.month\",\"currency\":\"USD\"},\"contentId\":{}}}");
        Screens.waitUntil("the order", () -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith("payPageAnswer3("));
        String answer = page.getLastEvaluatedJavascript();
        // Strips the callback name and the closing parenthesis, so payPageAnswer3({...}) leaves
        // {...}, whose data holds the orderId.
        JSONObject data = new JSONObject(answer.substring("payPageAnswer3(".length(), answer.length() - 1)).getJSONObject("data");
        // The orderId is URL-safe Base64 of a JSON object; its transactionId must match the order
        // the server recorded.
        JSONObject created = new JSONObject(new String(Base64.decode(data.getString("orderId"), Base64.URL_SAFE), StandardCharsets.UTF_8));
        assertEquals(account.list("orders").getJSONObject(0).getString("transactionId"), created.getString("transactionId"));
        // Passes the decoded order back as data for the Google payment; no callback is named.
        hc.call("{\"api\":\"com.novelit.googlePay\",\"data\":" + created + "}");

        Screens.waitUntil("the purchase to end", webPay::isFinishing);
        assertEquals(0, account.vipType);
        assertTrue(server.received().stream().noneMatch(request -> request.target.contains("/payment/receipt/google")));
    }

    @Test
    public void theGiftBagOfMesFloatWindowShowsAndItsButtonGoesToPay() {
        Screens.freshStart();
        AppConfig.getInstance().setGender(2);
        // the system's part in binding the push service that home binds
        MyMqttService mqtt = Robolectric.setupService(MyMqttService.class);
        // Makes bindService to MyMqttService hand back the binder of a service set up here, so
        // home's binding connects.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyMqttService.class), mqtt.onBind(null));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tab 3 is where the supplier below looks for UserHomeFragment by its class-name tag.
        home.switchTab(3);
        buyFromTheFloatWindow(home, () -> {
            UserHomeFragment me = (UserHomeFragment) home.getSupportFragmentManager().findFragmentByTag(UserHomeFragment.class.getName());
            // Null until the fragment is added, which keeps buyFromTheFloatWindow waiting.
            return me == null ? null : me.getFloatWindowFragment();
        });
    }

    @Test
    public void theGiftBagOfTheReadersFloatWindowShowsAndItsButtonGoesToPay() {
        Screens.freshStart();
        ReadActivity.startReadActivity(RuntimeEnvironment.getApplication(), 1, 1, 0, "bookshelf");
        // The reader is built from the intent startReadActivity left on the application.
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        buyFromTheFloatWindow(reader, () -> ReadActivity.getFloatWindowFragment(reader));
    }

    /** The float window's gift item, once shown, opens the gift bag, whose buy button goes to pay. */
    private static void buyFromTheFloatWindow(Activity host, Supplier<FloatWindowFragment> window) {
        // One-element array so the lambda can hand back the pager it found.
        ViewPager[] pager = new ViewPager[1];
        Screens.waitUntil("the float window", () -> window.get() != null
                && (pager[0] = floatPager(window.get().getView())) != null && pager[0].getChildCount() > 0);
        // Lets 600 ms of main-looper time pass, running delayed work due by then, before the gift
        // item is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        pager[0].getChildAt(0).performClick();

        // The gift bag shows as a platform Dialog, taken as the latest one Robolectric recorded.
        android.app.Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        assertEquals("Flash gift bag", ((TextView) gift.findViewById(R.id.tv_title)).getText().toString());
        gift.findViewById(R.id.panel_buy_btn).performClick();
        // For both hosts, buying goes to web pay with pay_type_gift and the FLOATING pay source.
        Intent webPay = Screens.nextStarted(host);
        assertEquals(WebPayWebActivity.class.getName(), webPay.getComponent().getClassName());
        assertEquals("pay_type_gift", webPay.getStringExtra("pay_type"));
        assertEquals(PaySource.FLOATING.getValue(), webPay.getStringExtra("pay_source"));
    }

    /** The float window's pager under a container, once its fragment has shown it. */
    private static ViewPager floatPager(View view) {
        // Casts what Screens.find returns for a ViewPager test; the caller treats null as not
        // shown yet.
        return (ViewPager) Screens.find(view, each -> each instanceof ViewPager);
    }
}
