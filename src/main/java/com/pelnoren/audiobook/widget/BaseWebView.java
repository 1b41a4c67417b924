/*
 * WebView wrapper that guards platform calls which can throw. Lifecycle calls go first through
 * reflection and then directly, URL loads drop null pointer errors, and over-scroll setup drops
 * any failure. It also removes three named JavaScript interfaces and builds a user agent string
 * tagged with the app's name and version.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import app.core.AppConfig;
import app.util.AppLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }


    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 移除会导致 安全隐患的 接口
     */
    public final void removeSearchBoxInterfaces() {
        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception e) {
        }
        try {
            removeJavascriptInterface("accessibility");
        } catch (Exception e) {
        }
        try {
            removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
        }
    }

    public final void destroyWebView() {
        // Looks up the public destroy method by name and invokes it on this view. A successful
        // call returns, so the direct call below runs only after one of the caught failures.
        try {
            final Class<?> aClass = Class.forName("android.webkit.WebView");
            final Method method = aClass.getMethod("destroy", new Class[]{});
            method.invoke(this, new Object[]{});
            return;
        } catch (IllegalArgumentException e) {
            AppLogger.logDebug("WebView", e);
        } catch (IllegalAccessException e) {
            AppLogger.logDebug("WebView", e);
        } catch (InvocationTargetException e) {
            AppLogger.logDebug("WebView", e);
        } catch (NoSuchMethodException e) {
            AppLogger.logDebug("WebView", e);
        } catch (ClassNotFoundException e) {
            AppLogger.logDebug("WebView", e);
        }
        // Fallback path. An InvocationTargetException means destroy itself threw, so in that case
        // destroy is called a second time here.
        try {
            this.destroy();
        } catch (Exception e) {
            AppLogger.logDebug("WebView", e);
        }
    }

    public final void pauseWebView() {
        // Same reflective-then-direct pattern as destroyWebView, applied to onPause.
        try {
            final Class<?> aClass = Class.forName("android.webkit.WebView");
            final Method method = aClass.getMethod("onPause", new Class[]{});
            method.invoke(this, new Object[]{});
            return;
        } catch (IllegalArgumentException e) {
            AppLogger.logDebug("WebView", e);
        } catch (IllegalAccessException e) {
            AppLogger.logDebug("WebView", e);
        } catch (InvocationTargetException e) {
            AppLogger.logDebug("WebView", e);
        } catch (NoSuchMethodException e) {
            AppLogger.logDebug("WebView", e);
        } catch (ClassNotFoundException e) {
            AppLogger.logDebug("WebView", e);
        }
        try {
            this.onPause();
        } catch (Exception e) {
            AppLogger.logDebug("WebView", e);
        }
    }

    public final void resumeWebView() {
        // Same pattern again for onResume, with the direct call as the fallback.
        try {
            final Class<?> aClass = Class.forName("android.webkit.WebView");
            final Method method = aClass.getMethod("onResume", new Class[]{});
            method.invoke(this, new Object[]{});
            return;
        } catch (IllegalArgumentException e) {
            AppLogger.logDebug("WebView", e);
        } catch (IllegalAccessException e) {
            AppLogger.logDebug("WebView", e);
        } catch (InvocationTargetException e) {
            AppLogger.logDebug("WebView", e);
        } catch (NoSuchMethodException e) {
            AppLogger.logDebug("WebView", e);
        } catch (ClassNotFoundException e) {
            AppLogger.logDebug("WebView", e);
        }
        try {
            this.onResume();
        } catch (Exception e) {
            AppLogger.logDebug("WebView", e);
        }
    }

    public final String buildUserAgent(String defUserAgent) {
        // A null or empty default gives just name/version(webview). Otherwise the token is
        // appended after a space, as the default followed by name/version(webview). The name
        // depends on whether AppConfig recognizes the package.
        if (TextUtils.isEmpty(defUserAgent)) {
            // Locale.ENGLISH keeps the formatted text the same under every device locale.
            return String.format(Locale.ENGLISH, "%s/%s(webview)", AppConfig.isKnownPackage() ? "Novellers" : "WhaleBook", AppConfig.getVersionName());
        } else {
            return String.format(Locale.ENGLISH, "%s %s/%s(webview)", defUserAgent, AppConfig.isKnownPackage() ? "Novellers" : "WhaleBook", AppConfig.getVersionName());
        }
    }


    @Override
    public void loadUrl(String url) {
        // A NullPointerException from the platform load is dropped, so the caller sees a normal
        // return.
        try {
            super.loadUrl(url);
        } catch (NullPointerException e) {

        }
    }


    @Override
    public void loadUrl(String url, Map extraHeader) {
        try {
            super.loadUrl(url, extraHeader);
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Catches every Throwable from the superclass, so the view keeps going when no system
        // WebView can be loaded. The stack trace text is compared against the known messages for
        // that case.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable throwable) {
            final String stackTraceString = Log.getStackTraceString(throwable);
            if (stackTraceString.contains("android.content.pm.PackageManager$NameNotFoundException")
                    || stackTraceString.contains("java.lang.RuntimeException: Cannot load WebView")
                    || stackTraceString.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
                // do nothing, system WebView not supported.
            }
        }
    }
}
