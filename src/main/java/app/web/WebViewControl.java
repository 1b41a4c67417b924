package app.web;

import listener.ClickListener;
import app.webrefresh.WebNavigationEvent;

/**
 * Adds script injection, scrolling, sizing, loading, title and zoom control to the web host.
 */
public interface WebViewControl extends WebViewHost {

    void injectScript(String script, ClickListener callback);

    void setNavigationListener(WebNavigationEvent listener);

    void scrollTo(int x, int y);

    int getScrollPosition();

    void setScrollEnabled(boolean enabled);

    int getVisibleWidth();

    int getVisibleHeight();

    void setLoading(boolean isLoading);

    void setTitle(String title);

    void setZoomEnabled(boolean enabled);

    /**
     * Shares the text through the target's app, or through the system chooser when the target
     * is SYSTEM or its app is not installed.
     */
    default void share(share.ShareTarget target, String text) {
        Object tag = getTag();
        if (!(tag instanceof android.content.Context) || target == null) {
            return;
        }
        android.content.Context context = (android.content.Context) tag;
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text == null ? "" : text);
        if (target.packageName != null) {
            intent.setPackage(target.packageName);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setPackage(null);
            }
        }
        android.content.Intent chooser = intent.getPackage() == null ? android.content.Intent.createChooser(intent, null) : intent;
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
