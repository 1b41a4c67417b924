/*
 * Drives MainWebActivity through Robolectric. It opens with an address in the url extra, and each
 * test reaches the page only through calls on the hc interface and the web view's installed
 * clients. Tests cover bridge answers, title, channel, link and finish commands, SSL error
 * reporting, the progress bar, the 8 s load timeout and the retry view. The activity is set up
 * before each test and destroyed after it; only the tests that need sign-in or event reports start
 * a server.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mayday.readit.R;
import com.pelnoren.audiobook.controller.activity.MainWebActivity;
import com.pelnoren.audiobook.controller.activity.UserMoveActivity;
import com.pelnoren.audiobook.controller.activity.webintent.WebViewActivityCompat;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import analytics.SdkSetup;
import app.config.AppConfig;
import app.webrefresh.WebNavigationEvent;
import standin.Accounts;
import standin.Screens;
import standin.StandInServer;

/**
 * The app's web page screen (MainWebActivity: the view, BaseWebActivity's WebPageAction as its
 * presenter, BaseWebPage's UrlPageHandler as its model), opened with a page address as the app's
 * link router opens it. The page's load events come through the clients the presenter installs
 * on the web view, as WebView would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {

    /**
     * The launch address. Tests compare loaded URLs with it to tell the page apart from the blank
     * page shown after a failure.
     */
    private static final String PAGE = "https://h5.readit.example/events/summer.html?from=banner";

    private ActivityController<MainWebActivity> controller;
    private MainWebActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainWebActivity.class);
        intent.putExtra("url", PAGE);
        // setup runs the activity through create, start and resume, so the presenter has already
        // loaded the page when it returns.
        controller = Robolectric.buildActivity(MainWebActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.webView;
        shadowWebView = shadowOf(webView);
        // the presenter handed the launch address to the web view and installed its clients
        assertEquals(PAGE, shadowWebView.getLastLoadedUrl());
        // The client must be the presenter's own instance, because the tests call its callbacks
        // directly.
        assertSame(((BaseWebActivity) activity.presenter).webViewClient, shadowWebView.getWebViewClient());
        // The retry view starts hidden; tests treat it showing as the sign of a failed or
        // timed-out load.
        assertEquals(View.GONE, activity.retryView.getVisibility());
    }

    @After
    public void close() {
        // Ends each test's activity so that none stays open into the next test.
        controller.pause().stop().destroy();
    }

    private static void idleFor(Duration duration) {
        // Advances the paused main looper's clock, running delayed tasks that fall due in that
        // time, such as the load timeout.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** What the page's script does: hc.call(json), on the object the screen added to its web view. */
    private static void pageCalls(WebView page, String json) {
        ((WebNavigationEvent) shadowOf(page).getJavascriptInterface("hc")).call(json);
    }

    /** The answer the app runs in the page: the page's callback called with the result. */
    private static JSONObject answerIn(WebView page, String callback) throws Exception {
        // Waits until the page's last evaluated script starts with the callback name and an
        // opening parenthesis. It then strips callback( and the final ) to parse the JSON inside.
        Screens.waitUntil(callback + " answered", () -> {
            String script = shadowOf(page).getLastEvaluatedJavascript();
            return script != null && script.startsWith(callback + "(");
        });
        String script = shadowOf(page).getLastEvaluatedJavascript();
        return new JSONObject(script.substring(callback.length() + 1, script.length() - 1));
    }

    @Test
    public void theAgreementLoadsAndThePagesBridgeCallIsAnsweredInIt() throws Exception {
        // Sign-in here needs the server, which is stopped in finally after signing out.
        StandInServer server = StandInServer.start();
        try {
            // getToken is answered for the signed-in account: the token must start with the
            // account id and an underscore.
            Accounts.Account account = Screens.signIn(server);
            UserMoveActivity more = Robolectric.buildActivity(UserMoveActivity.class).setup().get();
            more.findViewById(R.id.rlUserAgreement).performClick();
            // The intent the settings screen started is replayed into a new MainWebActivity, as
            // the system would launch it.
            MainWebActivity agreement = Robolectric.buildActivity(MainWebActivity.class, Screens.nextStarted(more)).setup().get();
            assertEquals("https://www.bookapp.example/agreement/user-agreement-en.html", shadowOf(agreement.webView).getLastLoadedUrl());
            assertEquals(agreement.getString(R.string.user_agreement), agreement.topView.getAppTitle());

            pageCalls(agreement.webView, "{\"api\":\"com.novelit.getToken\",\"callback\":\"onToken\"}");
            JSONObject answer = answerIn(agreement.webView, "onToken");
            assertEquals(0, answer.getInt("code"));
            assertTrue(answer.getJSONObject("data").getString("token").startsWith(account.id + "_"));
        } finally {
            Screens.signOut();
            server.stop();
        }
    }

    @Test
    public void thePageTitlesItselfReadsTheChannelOpensAPageAndClosesOnItsCalls() throws Exception {
        // setTitle carries no callback, so its effect is awaited on the title bar rather than in
        // an answer.
        pageCalls(webView, "{\"api\":\"com.novelit.setTitle\",\"data\":{\"title\":\"Summer nights\"}}");
        Screens.waitUntil("the page's title", () -> "Summer nights".equals(activity.topView.getAppTitle()));
        pageCalls(webView, "{\"api\":\"com.novelit.getChannel\",\"callback\":\"onChannel\"}");
        // The channel answer must contain the app's configured channel.
        assertTrue(answerIn(webView, "onChannel").getJSONObject("data").toString().contains(app.core.AppConfig.getChannel()));

        // A hyperLink of type webview answers with code 0 and starts WebViewActivityCompat on the
        // given address.
        pageCalls(webView, "{\"api\":\"com.novelit.hyperLink\",\"callback\":\"onOpen\",\"data\":{\"type\":\"webview\",\"url\":\"https://h5.readit.example/rules.html\"}}");
        assertEquals(0, answerIn(webView, "onOpen").getInt("code"));
        Intent opened = Screens.nextStarted(activity);
        assertEquals(WebViewActivityCompat.class.getName(), opened.getComponent().getClassName());
        ActivityController<WebViewActivityCompat> rules = Robolectric.buildActivity(WebViewActivityCompat.class, opened).setup();
        assertEquals("https://h5.readit.example/rules.html", shadowOf(rules.get().webView).getLastLoadedUrl());

        // back from the opened page: this page was paused and stopped, and stays where it was
        controller.pause().stop();
        // The opened page closes completely before this screen comes back.
        rules.pause().stop().destroy();
        // restart, start and resume bring the screen back. Its web view must have been paused and
        // resumed with the activity but neither sent back nor reloaded.
        controller.restart().start().resume();
        assertTrue(shadowWebView.wasOnPauseCalled() && shadowWebView.wasOnResumeCalled());
        assertEquals(0, shadowWebView.getGoBackInvocations() + shadowWebView.getReloadInvocations());
        pageCalls(webView, "{\"api\":\"com.novelit.getChannel\",\"callback\":\"onBack\"}");
        // The bridge still answers after the screen returns.
        assertEquals(0, answerIn(webView, "onBack").getInt("code"));

        // a link in the page to another page loads in place
        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://h5.readit.example/next.html"));
        // shouldOverrideUrlLoading returned true and loaded the link itself, so the web view keeps
        // the navigation in this screen.
        assertEquals("https://h5.readit.example/next.html", shadowWebView.getLastLoadedUrl());

        // finish carries no callback; the activity finishing is the only effect to wait for.
        pageCalls(webView, "{\"api\":\"com.novelit.finish\"}");
        Screens.waitUntil("the page closed", activity::isFinishing);
    }

    @Test
    public void anSslErrorCancelsTheLoadAndIsReported() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            SdkSetup.startSdk();
            // Robolectric creates the handler so the test can check whether it was cancelled.
            SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
            SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("h5.readit.example", "Unknown CA", "2024-01-01", "2030-01-01"), PAGE);
            // The error goes straight to the installed client, which must cancel the load and send
            // an app.ssl event.
            shadowWebView.getWebViewClient().onReceivedSslError(webView, handler, error);

            assertTrue(shadowOf(handler).wasCancelCalled());
            JSONObject report = SdkSetup.awaitItem(server, "/api/app/event",
                    item -> "app.ssl".equals(item.optJSONObject("details").optString("name")));
            JSONObject extra = report.getJSONObject("details").getJSONObject("extra");
            // The report's message is trust:0 followed by the failing address, and primaryError
            // holds the error code as a string.
            assertEquals("trust:0,url:" + PAGE, extra.getString("message"));
            assertEquals(String.valueOf(SslError.SSL_UNTRUSTED), extra.getString("primaryError"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLoadThatFinishesShowsItsProgressAndKeepsThePage() {
        WebViewClient client = shadowWebView.getWebViewClient();
        WebChromeClient chrome = shadowWebView.getWebChromeClient();

        // Progress 30 reported after the page starts shows the bar at 30.
        client.onPageStarted(webView, PAGE, null);
        chrome.onProgressChanged(webView, 30);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(30, activity.progressBar.getProgress());

        chrome.onProgressChanged(webView, 100);
        client.onPageFinished(webView, PAGE);
        // Finishing hides the bar with INVISIBLE, which keeps its layout space.
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());

        // well past the 8 s load timeout: the finished page stays
        idleFor(Duration.ofSeconds(10));
        // onPageFinished must cancel the timeout that onPageStarted scheduled, or the retry view
        // would show here.
        assertEquals(View.GONE, activity.retryView.getVisibility());
        assertEquals(PAGE, shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void aLoadThatStartsAndNeverFinishesTimesOutToTheRetryView() {
        shadowWebView.getWebViewClient().onPageStarted(webView, PAGE, null);

        // Seven seconds is under the 8 s timeout and nine is over it. On timeout the retry view
        // shows and the web view loads about:blank.
        idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, activity.retryView.getVisibility());

        idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.retryView.getVisibility());
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void aFailedLoadShowsTheRetryViewAndRetryLoadsThePageAgain() {
        WebViewClient client = shadowWebView.getWebViewClient();
        client.onPageStarted(webView, PAGE, null);
        // A host lookup error shows the retry view at once and blanks the web view, without
        // waiting for the timeout.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);

        assertEquals(View.VISIBLE, activity.retryView.getVisibility());
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());

        // Clicking retry hides the view and loads the launch address again.
        activity.retryView.performClick();
        assertEquals(View.GONE, activity.retryView.getVisibility());
        assertEquals(PAGE, shadowWebView.getLastLoadedUrl());
        // the failure ended the load: no timeout follows
        idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, activity.retryView.getVisibility());
    }
}
