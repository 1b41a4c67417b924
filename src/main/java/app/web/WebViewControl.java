/*
 * Adds to WebViewHost the controls for injecting and running scripts, scrolling, zoom, loading
 * state and visible size, plus a listener for navigation events.
 */
package app.web;

import listener.ClickListener;
import app.webrefresh.WebNavigationEvent;

public interface WebViewControl extends WebViewHost {

    void injectScript(String script, ClickListener callback);

    void setNavigationListener(WebNavigationEvent listener);

    void scrollTo(int x, int y);

    int getScrollPosition();

    void setScrollEnabled(boolean enabled);

    int getVisibleWidth();

    int getVisibleHeight();

    void setLoading(boolean isLoading);

    void runScript(String script);

    void setZoomEnabled(boolean enabled);

}
