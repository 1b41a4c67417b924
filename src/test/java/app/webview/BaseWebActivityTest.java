package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnoren.audiobook.controller.activity.MainWebActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's web page screen (MainWebActivity: the view, BaseWebActivity's WebPageAction as its
 * presenter, BaseWebPage's UrlPageHandler as its model), opened with a page address as the app's
 * link router opens it. The page's load events come through the clients the presenter installs
 * on the web view, as WebView would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {

    private static final String PAGE = "https://h5.readit.example/events/summer.html?from=banner";

    private ActivityController<MainWebActivity> controller;
    private MainWebActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainWebActivity.class);
        intent.putExtra("url", PAGE);
        controller = Robolectric.buildActivity(MainWebActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.webView;
        shadowWebView = shadowOf(webView);
        // the presenter handed the launch address to the web view and installed its clients
        assertEquals(PAGE, shadowWebView.getLastLoadedUrl());
        assertSame(((BaseWebActivity) activity.presenter).webViewClient, shadowWebView.getWebViewClient());
        assertEquals(View.GONE, activity.retryView.getVisibility());
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void aLoadThatFinishesShowsItsProgressAndKeepsThePage() {
        WebViewClient client = shadowWebView.getWebViewClient();
        WebChromeClient chrome = shadowWebView.getWebChromeClient();

        client.onPageStarted(webView, PAGE, null);
        chrome.onProgressChanged(webView, 30);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(30, activity.progressBar.getProgress());

        chrome.onProgressChanged(webView, 100);
        client.onPageFinished(webView, PAGE);
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());

        // well past the 8 s load timeout: the finished page stays
        idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, activity.retryView.getVisibility());
        assertEquals(PAGE, shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void aLoadThatStartsAndNeverFinishesTimesOutToTheRetryView() {
        shadowWebView.getWebViewClient().onPageStarted(webView, PAGE, null);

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
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);

        assertEquals(View.VISIBLE, activity.retryView.getVisibility());
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());

        activity.retryView.performClick();
        assertEquals(View.GONE, activity.retryView.getVisibility());
        assertEquals(PAGE, shadowWebView.getLastLoadedUrl());
        // the failure ended the load: no timeout follows
        idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, activity.retryView.getVisibility());
    }
}
