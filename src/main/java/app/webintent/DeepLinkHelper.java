/*
 * Holds one pending deep link in static fields shared by the whole process. The Branch, Facebook
 * and Google report methods fill that slot, as do the save methods, and takePendingBuilder
 * consumes it once. Each report method also sends a "deeplink" event to DataApi with the source
 * name and link. Since there is only one slot, a later save overwrites an earlier one.
 * takePendingBuilder empties the slot before building, so a second call returns null until
 * something is saved again.
 */
package app.webintent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.config.AppConfig;
import app.util.AppLogger;

import analytics.core.DataApi;
import analytics.core.SourceType;

import com.facebook.applinks.AppLinkData;

import java.util.HashMap;

/**
 * 控制 deeplink：待处理项保存、清理、构建，以及来源上报。
 */
public abstract class DeepLinkHelper {

    /**
     * A null or empty URL means nothing is pending; takePendingBuilder returns null in that case.
     */
    public static String pendingUrl;
    public static boolean pendingAutoOpen;
    /**
     * The report methods set 1 for Google, 2 for Facebook and 3 for Branch; savePendingAutoOpen
     * stores 0.
     */
    public static int pendingSource;

    public static void clearPending() {
        pendingUrl = null;
        pendingAutoOpen = false;
        pendingSource = 0;
    }

    /**
     * 取出并清空待处理项，构建可直接使用的 WebIntentRouter.Builder。
     */
    public static WebIntentRouter.Builder takePendingBuilder(Context context) {
        String url = pendingUrl;
        boolean autoOpen = pendingAutoOpen;
        int source = pendingSource;
        // Values are copied to locals and the slot is cleared first, so it is emptied even on the
        // early null return.
        clearPending();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        WebIntentRouter.Builder builder = new WebIntentRouter.Builder(context)
                .setLink(url)
                .setLinkEncoded(autoOpen);
        // The source selects at most one builder flag: 1 novel page, 2 custom page, 3 advert; 0 or
        // any other value sets none.
        switch (source) {
            case 1:
                builder.setNovelPage(true);
                break;
            case 2:
                builder.setCustomPage(true);
                break;
            case 3:
                builder.setAdvert(true);
                break;
            default:
                break;
        }
        return builder;
    }

    public static void savePendingSource(String url, int source) {
        // Source-tagged saves always store autoOpen as true.
        setPending(url, true, source);
    }

    public static void savePendingAutoOpen(String url, boolean autoOpen) {
        // Source 0 means takePendingBuilder sets no page flag for this link.
        setPending(url, autoOpen, 0);
    }

    public static void setPending(String url, boolean autoOpen, int source) {
        pendingUrl = url;
        pendingAutoOpen = autoOpen;
        pendingSource = source;
    }

    public static void reportBranchDeeplink(String deeplink) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("name", "deeplink");
        param.put("source", "branch");
        // A null link is reported as the text "null" rather than left out.
        param.put("link", deeplink != null ? deeplink : "null");

        HashMap<String, Object> extra = null;
        // extra stays null unless the link is non-empty and accepted by AppConfig. Only then is
        // jump=1 sent and the link stored with source 3, so rejected Branch links are reported but
        // never queued.
        if (!TextUtils.isEmpty(deeplink) && AppConfig.getInstance().isValidDeepLink(deeplink)) {
            extra = new HashMap<>(1);
            extra.put("jump", 1);
            savePendingSource(deeplink, 3);
        }

        DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, param, extra);
    }

    public static void reportFacebookDeeplink(AppLinkData builder) {
        // Without a target Uri neither an event is sent nor a link stored.
        if (builder == null || builder.getTargetUri() == null) {
            return;
        }
        String targetUri = builder.getTargetUri().toString();

        HashMap<String, Object> param = new HashMap<>();
        param.put("name", "deeplink");
        param.put("source", "facebook");
        param.put("link", targetUri);

        if (!TextUtils.isEmpty(targetUri)) {
            AppLogger.logDebug("log_facebook", "targetUri--->" + targetUri);
            savePendingSource(targetUri, 2);
        }

        // The raw app link JSON travels with the event.
        DataApi.getDefaultInstance().trackWithJson(SourceType.DEVELOP, param, builder.getAppLinkData());
    }

    public static void reportGoogleDeeplink(SharedPreferences pref, String key) {
        // Reacts only to changes of the "deeplink" key; any other key is ignored.
        if (!"deeplink".equals(key)) {
            return;
        }
        String deeplink = pref.getString(key, null);
        // The timestamp is stored as the raw bits of a double in a long preference, so it is
        // decoded with longBitsToDouble; a missing key gives bits 0, which decode to 0.0.
        Double timestamp = Double.longBitsToDouble(pref.getLong("timestamp", 0L));
        AppLogger.logDebug("DEEPLINK_LISTENER", deeplink);
        AppLogger.logDebug("DEEPLINK_LISTENER", String.valueOf(timestamp));

        HashMap<String, Object> param = new HashMap<>();
        param.put("name", "deeplink");
        param.put("source", "google");
        param.put("link", deeplink == null ? "null" : deeplink);

        HashMap<String, Object> extra = new HashMap<>(1);
        extra.put("timestamp", timestamp.toString());

        // Saved even when deeplink is null; takePendingBuilder then sees an empty URL and returns
        // null.
        savePendingSource(deeplink, 1);
        DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, param, extra);
    }

}
