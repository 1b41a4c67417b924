/*
 * Web activity base whose subclasses supply extra request headers as a raw Map.
 */
package app.web;

import java.util.Map;

import app.webview.BaseWebActivity;

public abstract class HeaderAwareWebHost extends BaseWebActivity {
    public abstract Map getExtraHeaders();
}
