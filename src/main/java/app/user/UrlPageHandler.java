/*
 * Loads the page named by the intent's url extra, using an empty string when the intent is null,
 * and supplies shared request parameters for it.
 */
package app.user;

import android.content.Context;
import android.content.Intent;

import app.cache.AppCacheManager;
import app.webpay.BaseWebPage;

import java.util.Map;

public class UrlPageHandler extends BaseWebPage {

    public Map paramCache;

    @Override
    public void handleIntent(Intent intent, Context context) {
        String url = intent != null ? intent.getStringExtra("url") : "";
        loadUrl(url);
    }

    @Override
    public Map parseParams(String url) {
        // The url argument is ignored; the common params are fetched once and the same map is
        // returned on later calls.
        if (paramCache == null) {
            paramCache = AppCacheManager.getInstance().getCommonParams();
        }
        return paramCache;
    }
}
