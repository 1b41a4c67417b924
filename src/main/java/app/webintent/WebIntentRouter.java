/*
 * Turns a link string into an Android intent and starts it. A Builder gathers the link plus flags
 * saying where it came from. buildIntent reads the link as a JSON payload (Base64 or plain text),
 * or else as an app-scheme or other non-web URI, and builds the matching intent. tryOpen then uses
 * the busy state, the login state and whether HomeActivity is tracked to choose between that
 * intent, the login screen and the launch screen. When it redirects, it saves the link through
 * DeepLinkHelper. Builder fields such as jumpKey, novelId and isNovelOpened are written while the
 * intent is built, so their getters are only meaningful after buildIntent has run.
 */
package app.webintent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.FileUriExposedException;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.controller.activity.BookListDetailsActivity;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.LibRecommendedActivity;
import com.pelnoren.audiobook.controller.activity.LoginActivity;
import com.pelnoren.audiobook.controller.activity.MainWebActivity;
import com.pelnoren.audiobook.controller.activity.VipActivity;
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity;
import com.pelnoren.audiobook.controller.activity.logo.LogoActivity;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.controller.activity.user.UserFeedbackActivity;
import com.pelnoren.audiobook.controller.activity.video.EpisodePlayActivity;
import com.mayday.readit.R;

import app.util.ApiErrorHandler;
import app.util.ActivityTracker;
import app.util.AppLogger;
import app.util.ToastUtils;

import app.config.AppConfig;
import app.core.IdleTracker;
import app.language.LanguageHelper;
import app.user.PaySource;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WebIntentRouter {
    // Links of the form scheme://host/ addressed to this app (case-insensitive)
    public static final Pattern appLinkPattern = Pattern.compile(String.format(Locale.ENGLISH, "^(%1$s|%2$s)://%3$s/", "gushihui", "novelit", "com.mayday.readit"), 2);
    // Same prefix, followed by either a path or a query
    public static final Pattern appLinkQueryPattern = Pattern.compile(String.format(Locale.ENGLISH, "^(%1$s|%2$s)://%3$s[/?]", "gushihui", "novelit", "com.mayday.readit"), 2);
    /**
     * The Builder whose link, flags and context drive every decision here; the router keeps no
     * state of its own.
     */
    public final Builder config;

    public static Pattern getAppLinkPattern() {
        return appLinkPattern;
    }

    public static Pattern getAppLinkQueryPattern() {
        return appLinkQueryPattern;
    }

    /**
     * Returns the jump key recorded by buildJumpIntent, which is null until a payload with target
     * "app" has been built.
     */
    public String getLinkName() {
        return Builder.jumpKeyOf(this.config);
    }

    /**
     * A null intent counts as not flagged. When the user is logged in, tryOpen reports an intent
     * carrying this extra as handled without starting it.
     */
    public final boolean hasXPartyExtra(Intent intent) {
        return intent != null ? intent.getBooleanExtra("xParty", false) : false;
    }

    /**
     * True only after buildIntent took the app-scheme branch, where the link matched
     * appLinkPattern.
     */
    public boolean isAppLinkFlagged() {
        return Builder.appUriOf(this.config);
    }

    /**
     * True only after a "novelInfo" jump built a book detail intent for a matching language.
     */
    public boolean isBrowserMode() {
        return Builder.novelOpenedOf(this.config);
    }

    /** Whether the link asks to be opened in the outside browser. */
    public boolean isExplorerLink() {
        return this.config.isExplorerLink();
    }

    /**
     * Returns true when the link was handled, false when no intent could be built
     * and null when an intent was built but could not be started.
     */
    public Boolean tryOpen() {
        // If the tracker reports the app as busy, the link is reported as handled without building
        // or starting anything.
        IdleTracker idleTracker = BaseApplication.getDataHub();
        if (idleTracker != null && !idleTracker.isIdle()) {
            return true;
        }
        Boolean result = false;
        // Building the intent here also records jumpKey, novelId and the flags read by the getters
        // above.
        Intent intent = Builder.buildFrom(this.config);
        if (intent != null) {
            // Logged-in users get the built intent. Browser links skip login. Anything else saves
            // the link for later and shows login instead.
            if (AppConfig.getInstance().isLoggedIn()) {
                if (hasXPartyExtra(intent)) {
                    return true;
                }
                if (launchWithHome(intent)) {
                    return true;
                }
            } else if (this.config.isExplorerLink()) {
                if (launchWithHome(intent)) {
                    return true;
                }
            } else {
                // The link is stored together with its encoded flag, so it can be replayed after
                // login.
                DeepLinkHelper.savePendingAutoOpen(Builder.linkOf(this.config), Builder.linkEncodedOf(this.config));
                if (launchWithHome(this.config.loginIntent())) {
                    return true;
                }
            }
            // Reached only when a built intent could not be started, which separates "failed to
            // start" (null) from "nothing to open" (false).
            result = null;
        }
        return result;
    }

    /**
     * Starts the given intent only if HomeActivity is already tracked. Otherwise it saves the link
     * and opens the launch screen, so a cold start goes through the normal entry first.
     */
    public final Boolean launchWithHome(Intent intent) {
        if (!ActivityTracker.hasActivity(HomeActivity.class)) {
            DeepLinkHelper.savePendingAutoOpen(Builder.linkOf(this.config), Builder.linkEncodedOf(this.config));
            return startIntents(this.config.logoIntent(), null);
        }
        return startIntents(intent, null);
    }

    /**
     * Returns false when the episode player is not allowed, when no activity matches, or on any
     * other start failure; returns true once the start call returns. The second intent is
     * optional.
     */
    public final Boolean startIntents(Intent intent, Intent intent2) {
        boolean started;
        try {
            // Guard: an explicit intent targeting EpisodePlayActivity is refused while
            // ApiErrorHandler disallows episode playback.
            if (intent.getComponent() != null && EpisodePlayActivity.class.getName().equals(intent.getComponent().getClassName()) && !ApiErrorHandler.isEpisodePlayAllowed()) {
                return false;
            }
            if (intent2 != null) {
                if (!(Builder.contextOf(this.config) instanceof Activity)) {
                    // Adds FLAG_ACTIVITY_NEW_TASK (0x10000000) to the first intent of the pair
                    // when the context is not an Activity, because starting from a non-Activity
                    // context needs a new task.
                    intent.addFlags(268435456);
                }
                // Both intents are started as one stack, so intent2 ends up on top of intent.
                Builder.contextOf(this.config).startActivities(new Intent[]{intent, intent2});
            } else {
                Builder.contextOf(this.config).startActivity(intent);
            }
            started = true;
        } catch (ActivityNotFoundException unused) {
            started = false;
        } catch (Exception e) {
            started = false;
            if (Build.VERSION.SDK_INT >= 24) {
                boolean isFileUriExposed = e instanceof FileUriExposedException;
                return false;
            }
        }
        return Boolean.valueOf(started);
    }

    public WebIntentRouter(Builder builder) {
        this.config = builder;
    }

    /**
     * Holds the link, its context and its source flags. buildIntent turns them into an intent, and
     * build wraps them in a router that launches it.
     */
    public static class Builder {
        public final Context context;
        /**
         * Source flags. buildJumpIntent checks them in a fixed order (banner, linkEncoded,
         * userNotice, systemNotice, floatWindow, push) to pick the source label and the PaySource.
         */
        public boolean isPushNotice;
        public boolean isUserNotice;
        public boolean isSystemNotice;
        public boolean isNovelPage;
        public boolean isCustomPage;
        public boolean isBanner;
        public boolean isAdvert;
        public boolean isFloatWindow;
        public boolean isLinkEncoded;
        public boolean isHandled;
        /**
         * Written by buildIntent, not by a setter.
         */
        public boolean isAppUri;
        public boolean isNovelOpened;
        /**
         * Passed on to book detail only for float-window links, and only when greater than zero.
         */
        public int recommendId;
        public String jumpKey;
        /**
         * Cached result of isExplorerLink; null means it has not been computed yet.
         */
        public Boolean isExplorerCache;
        public String link;
        /**
         * Book id taken from a "novelInfo" or "novelReadingPage" payload; stays null for other
         * links.
         */
        public String novelId;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Static accessors used by the outer router class to read Builder state.
         */
        public static boolean novelOpenedOf(Builder builder) {
            return builder.isNovelOpened;
        }

        public static boolean appUriOf(Builder builder) {
            return builder.isAppUri;
        }

        public static String jumpKeyOf(Builder builder) {
            return builder.jumpKey;
        }

        public static Intent buildFrom(Builder builder) {
            return builder.buildIntent();
        }

        public static String linkOf(Builder builder) {
            return builder.link;
        }

        public static boolean linkEncodedOf(Builder builder) {
            return builder.isLinkEncoded;
        }

        public static Context contextOf(Builder builder) {
            return builder.context;
        }

        public Builder setLinkEncoded(boolean linkEncoded) {
            this.isLinkEncoded = linkEncoded;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setAdvert(boolean advert) {
            this.isAdvert = advert;
            return this;
        }

        public Builder setCustomPage(boolean customPage) {
            this.isCustomPage = customPage;
            return this;
        }

        public Builder setBanner(boolean banner) {
            this.isBanner = banner;
            return this;
        }

        public Builder setNovelPage(boolean novelPage) {
            this.isNovelPage = novelPage;
            return this;
        }

        public Builder setFloatWindow(boolean floatWindow) {
            this.isFloatWindow = floatWindow;
            return this;
        }

        public Builder setUserNotice(boolean notice) {
            this.isUserNotice = notice;
            return this;
        }

        public Builder setSystemNotice(boolean notice) {
            this.isSystemNotice = notice;
            return this;
        }

        public Builder setPushNotice(boolean notice) {
            this.isPushNotice = notice;
            return this;
        }

        public Builder setRecommendId(int id) {
            this.recommendId = id;
            return this;
        }

        /**
         * The router shares this Builder, so later setter calls are seen by the router too.
         */
        public WebIntentRouter build() {
            return new WebIntentRouter(this);
        }

        /**
         * Tries three readings in order: a JSON payload, an app-scheme link, then any non-http(s)
         * URI. A plain http or https link without a payload falls through every branch and returns
         * null.
         */
        public final Intent buildIntent() {
            Intent intent = null;
            JSONObject payload = parseJsonPayload();
            if (payload != null) {
                String url = payload.optString("url");
                String target = payload.optString("target");
                // A payload without "target" yields no intent, even if "url" is set.
                if (TextUtils.isEmpty(target)) {
                    return null;
                }
                Uri uri = null;
                if (!TextUtils.isEmpty(url)) {
                    try {
                        uri = Uri.parse(url);
                    } catch (Exception unused) {
                    }
                }
                if ("app".equalsIgnoreCase(target)) {
                    // For "app" targets the "url" field holds the jump key, not an address.
                    return buildJumpIntent(url, payload);
                }
                // A "webview" target whose url has no scheme returns null. Any target other than
                // "app", "webview" or "explorer" leaves the intent null.
                if (uri != null) {
                    if ("webview".equalsIgnoreCase(target)) {
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            return null;
                        }
                        intent = new Intent(this.context, MainWebActivity.class);
                        intent.putExtra("url", url);
                        if (this.isBanner) {
                            intent.putExtra("isBanner", true);
                        }
                        // Adds FLAG_ACTIVITY_NEW_TASK for app-prefixed links or when the context
                        // is not an Activity.
                        if (this.isLinkEncoded || !(this.context instanceof Activity)) {
                            intent.addFlags(268435456);
                        }
                    } else if ("explorer".equalsIgnoreCase(target)) {
                        return buildBrowserIntent(this.context, uri);
                    }
                }
            } else if (isAppSchemeLink()) {
                // Recorded so isAppLinkFlagged reports that the link was sent back to the system
                // as a VIEW intent on the app's own scheme.
                this.isAppUri = true;
                Uri uri = null;
                try {
                    uri = Uri.parse(this.link);
                } catch (Exception unused) {
                }
                if (uri == null) {
                    return null;
                }
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addFlags(268435456);
                intent.setData(uri);
            } else if (!URLUtil.isNetworkUrl(this.link)) {
                Uri uri = null;
                try {
                    uri = Uri.parse(this.link);
                } catch (Exception unused) {
                }
                // Local asset pages under /android_asset/p/ are not handed to other apps
                if (uri == null || TextUtils.isEmpty(uri.getScheme()) || (TextUtils.equals(uri.getScheme(), "file") && !TextUtils.isEmpty(uri.getPath()) && uri.getPath().startsWith("/android_asset/p/"))) {
                    return null;
                }
                // Only a Play Store style intent: link gets a parsed intent; every other URI
                // becomes a plain VIEW intent with the DEFAULT category.
                Intent parsedIntent = parseIntentLink(uri);
                if (parsedIntent == null) {
                    intent = new Intent("android.intent.action.VIEW", uri);
                } else {
                    intent = parsedIntent;
                }
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addFlags(268435456);
            }
            return intent;
        }

        /**
         * Parses an intent: link whose "link" parameter points to a Play Store page.
         */
        public final Intent parseIntentLink(Uri uri) {
            if (uri == null) {
                return null;
            }
            try {
                // Opaque URIs throw on query lookup; the catch below turns that into null.
                String queryParameter = uri.getQueryParameter("link");
                if (TextUtils.equals(uri.getScheme(), "intent") && URLUtil.isNetworkUrl(queryParameter) && queryParameter.startsWith("https://play.google.com/store/apps/details?id=")) {
                    // The whole link string is parsed, not just the Uri. Before API 22 the older
                    // parser is used.
                    Intent parsed = Build.VERSION.SDK_INT >= 22 ? Intent.parseUri(this.link, Intent.URI_INTENT_SCHEME) : Intent.getIntentOld(this.link);
                    if (parsed != null) {
                        parsed.addCategory("android.intent.category.BROWSABLE");
                        // Clearing the component and selector means the parsed intent can only be
                        // resolved through its action, data and categories, never aimed at a named
                        // class.
                        parsed.setComponent(null);
                        parsed.setSelector(null);
                    }
                    return parsed;
                }
                return null;
            } catch (Exception unused) {
                return null;
            }
        }

        public final boolean isAppSchemeLink() {
            return this.isLinkEncoded && !TextUtils.isEmpty(this.link) ? WebIntentRouter.getAppLinkPattern().matcher(this.link).find() : false;
        }

        /**
         * Maps a jump key from the payload to a screen intent and records jumpKey, novelId and
         * isNovelOpened along the way. An empty key or a null payload returns null.
         */
        public final Intent buildJumpIntent(String jumpKey, JSONObject jsonObject) {
            if (TextUtils.isEmpty(jumpKey) || jsonObject == null) {
                return null;
            }
            Intent intent = null;
            try {
                // Reset on every call; no branch below sets it again.
                this.isHandled = false;
                PaySource paySource = PaySource.UNKNOW;
                String source;
                if (this.isBanner) {
                    source = "banner";
                    paySource = PaySource.BANNER;
                } else if (this.isLinkEncoded) {
                    source = "webpage";
                } else if (this.isUserNotice) {
                    source = "userNotice";
                    paySource = PaySource.USER_NOTICE;
                } else if (this.isSystemNotice) {
                    source = "systemNotice";
                    paySource = PaySource.SYS_NOTICE;
                } else if (this.isFloatWindow) {
                    source = "floatWindow";
                    paySource = PaySource.FLOATING;
                } else if (this.isPushNotice) {
                    source = "pushNotice";
                    paySource = PaySource.PUSH;
                } else {
                    source = "";
                }
                this.jumpKey = jumpKey;
                if ("novelInfo".equalsIgnoreCase(jumpKey)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        int type = data.optInt("type");
                        // Defaults to "en" when missing. A language that does not match the
                        // current Chinese variant sends the user to the home screen instead of the
                        // book.
                        String language = data.optString("language", "en");
                        if (!LanguageHelper.getInstance().isSameChineseVariant(language)) {
                            intent = new Intent(this.context, HomeActivity.class);
                        } else {
                            String sourceName = jsonObject.optString("source");
                            // Only for unknown sources does the payload's own "source" name win.
                            // Every other case records the PaySource from the flags.
                            if (paySource == PaySource.UNKNOW && !TextUtils.isEmpty(sourceName)) {
                                AppConfig.getInstance().setPaySourceName(sourceName);
                            } else {
                                AppConfig.getInstance().setPaySource(paySource, "");
                            }
                            intent = new Intent(this.context, BookDetailKtActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP (0x04000000), so an existing book detail
                            // screen and anything above it are reused instead of stacked.
                            intent.addFlags(67108864);
                            String bookId = data.optString("nId");
                            if (!TextUtils.isEmpty(bookId)) {
                                intent.putExtra("book_id", bookId);
                                this.novelId = bookId;
                            }
                            intent.putExtra("source", source);
                            intent.putExtra("type", type);
                            if (this.isFloatWindow && this.recommendId > 0) {
                                intent.putExtra("recommendId", this.recommendId);
                            }
                            this.isNovelOpened = true;
                        }
                    }
                } else {
                    this.isNovelOpened = false;
                    if ("paymentCoin".equalsIgnoreCase(jumpKey)) {
                        intent = GoldenRechargeActivity.createIntent(this.context, jsonObject.optString("source"), null);
                    } else if ("vipPage".equalsIgnoreCase(jumpKey)) {
                        intent = VipActivity.createIntent(this.context, source, jsonObject.optString("source"), null);
                    } else if ("recommend".equalsIgnoreCase(jumpKey)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        intent = new Intent(this.context, BookListDetailsActivity.class);
                        if (data != null) {
                            int recommendListId = data.optInt("rId");
                            String title = data.optString("title");
                            int category = data.optInt("category");
                            intent.putExtra(BookListDetailsActivity.recommendIdKey, recommendListId);
                            intent.putExtra(BookListDetailsActivity.titleNameKey, title);
                            // The category is stored as text. Example: category 3 is passed as
                            // "3", and a missing category becomes "0".
                            intent.putExtra("category", String.valueOf(category));
                        }
                    } else if ("feedback".equalsIgnoreCase(jumpKey)) {
                        intent = new Intent(this.context, UserFeedbackActivity.class);
                    } else if ("novelReadingPage".equalsIgnoreCase(jumpKey)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            if (paySource != null) {
                                AppConfig.getInstance().setPaySource(paySource, "");
                            }
                            intent = new Intent(this.context, ReadActivity.class);
                            String readNovelId = data.optString("nId");
                            if (!TextUtils.isEmpty(readNovelId)) {
                                intent.putExtra("novel_id", readNovelId);
                                this.novelId = readNovelId;
                            }
                        }
                    } else if ("onlyLaunchApp".equalsIgnoreCase(jumpKey)) {
                        intent = new Intent(this.context, HomeActivity.class);
                    } else if ("rewardPage".equalsIgnoreCase(jumpKey)) {
                        intent = new Intent(this.context, HomeActivity.class);
                        intent.putExtra("intent_jump_page", 2);
                    } else if ("rankPage".equalsIgnoreCase(jumpKey)) {
                        intent = new Intent(this.context, HomeActivity.class);
                        intent.putExtra("intent_jump_page", 1);
                    } else if ("bookshelfDailyRecommendPage".equalsIgnoreCase(jumpKey)) {
                        intent = new Intent(this.context, LibRecommendedActivity.class);
                        JSONObject data = jsonObject.optJSONObject("data");
                        // A missing data object gives book id 0.
                        intent.putExtra("recommendNovelId", data != null ? data.optInt("nId") : 0);
                    } else if ("videoPlayPage".equalsIgnoreCase(jumpKey)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String videoSource = jsonObject.optString("source");
                        // A missing data object gives video id -1; startIntents may still refuse
                        // the player later.
                        int videoId = data != null ? data.optInt("vId") : -1;
                        intent = EpisodePlayActivity.createIntent(this.context, videoId, videoSource, null);
                    } else if (Looper.getMainLooper() == Looper.myLooper()) {
                        ToastUtils.showToast(R.string.hyperlink_not_supported);
                    }
                }
            } catch (Exception e) {
                // The error is only logged. Whatever intent was assigned before the failure,
                // possibly null, is still returned below.
                AppLogger.logDebug("WebIntent", "----超链参数缺失");
            }
            // FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity, so any jump
            // intent can start from a service or application context.
            if (intent != null && !(this.context instanceof Activity)) {
                intent.addFlags(268435456);
            }
            return intent;
        }

        /**
         * Reads the link payload as JSON, either Base64-encoded or plain.
         */
        public JSONObject parseJsonPayload() {
            JSONObject jsonObject = null;
            String payload;
            if (this.isLinkEncoded) {
                payload = null;
                if (!TextUtils.isEmpty(this.link)) {
                    Matcher matcher = WebIntentRouter.getAppLinkQueryPattern().matcher(this.link);
                    if (matcher.find()) {
                        payload = matcher.replaceFirst("");
                    }
                }
            } else {
                payload = this.link;
            }
            if (!TextUtils.isEmpty(payload)) {
                String decoded = null;
                try {
                    // Flag 0 is Base64.DEFAULT.
                    decoded = new String(Base64.decode(payload, 0));
                } catch (IllegalArgumentException unused) {
                    // Not Base64; the raw text is parsed below
                } finally {
                    // The decoded text is tried first. If it is empty or not JSON, the raw payload
                    // is parsed as JSON instead.
                    if (!TextUtils.isEmpty(decoded)) {
                        jsonObject = JsonUtils.parseJsonObject(decoded);
                    }
                    if (jsonObject == null) {
                        jsonObject = JsonUtils.parseJsonObject(payload);
                    }
                }
            }
            return jsonObject;
        }

        public String getLink() {
            return this.link;
        }

        public String getNovelId() {
            // Returns "" instead of null, so callers can use it as a string without a check.
            return this.novelId == null ? "" : this.novelId;
        }

        /**
         * True only for payloads with target "explorer" and an http(s) url. The result is cached
         * on first call and not reset by setLink, so call this only after the link is final.
         */
        public boolean isExplorerLink() {
            if (this.isExplorerCache == null) {
                this.isExplorerCache = false;
                JSONObject payload = parseJsonPayload();
                if (payload != null) {
                    String url = payload.optString("url");
                    if ("explorer".equalsIgnoreCase(payload.optString("target")) && URLUtil.isNetworkUrl(url)) {
                        this.isExplorerCache = true;
                    }
                }
            }
            return this.isExplorerCache;
        }

        /**
         * Builds a VIEW intent for the uri; below API 31 it prefers a single resolved
         * activity or the first browser-like one among the first ten matches.
         */
        public static Intent buildBrowserIntent(Context context, Uri uri) {
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setData(uri);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addCategory("android.intent.category.BROWSABLE");
            if (Build.VERSION.SDK_INT < 31) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
                    // When nothing matches with the DEFAULT and BROWSABLE categories, the query is
                    // retried as a bare VIEW intent.
                    if (CollectionUtils.isEmpty(resolveInfos)) {
                        Intent plainIntent = new Intent("android.intent.action.VIEW", uri);
                        plainIntent.setData(uri);
                        resolveInfos = packageManager.queryIntentActivities(plainIntent, 0);
                    }
                    Intent launchIntent = null;
                    if (resolveInfos != null) {
                        // With exactly one match, that activity becomes the explicit target, built
                        // on top of its package's launch intent. If the package has no launch
                        // intent, the generic intent is kept.
                        if (resolveInfos.size() == 1) {
                            ResolveInfo resolveInfo = resolveInfos.get(0);
                            if (resolveInfo != null) {
                                ActivityInfo activityInfo = resolveInfo.activityInfo;
                                if (activityInfo != null) {
                                    String name = activityInfo.name;
                                    String packageName = activityInfo.packageName;
                                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(packageName)) {
                                        launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                                        if (launchIntent != null) {
                                            ComponentName componentName = new ComponentName(packageName, name);
                                            launchIntent.setAction("android.intent.action.VIEW");
                                            launchIntent.addCategory("android.intent.category.BROWSABLE");
                                            launchIntent.setComponent(componentName);
                                            launchIntent.setData(uri);
                                        }
                                    }
                                }
                            }
                        } else {
                            // With several matches, at most the first ten are checked. Example:
                            // with 15 matches, entries 10 to 14 are never looked at.
                            int count = Math.min(resolveInfos.size(), 10);
                            for (int i = 0; i < count; i++) {
                                ResolveInfo resolveInfo = resolveInfos.get(i);
                                if (resolveInfo != null) {
                                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                                    if (activityInfo != null && !TextUtils.isEmpty(activityInfo.name)) {
                                        String name = activityInfo.name;
                                        String packageName = activityInfo.packageName;
                                        // The first Chrome package or activity name containing
                                        // "Browser"/"browser" that also has a launch intent wins;
                                        // others are skipped.
                                        if (TextUtils.equals(packageName, "com.android.chrome") || name.contains("Browser") || name.contains("browser")) {
                                            launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                                            if (launchIntent != null) {
                                                ComponentName componentName = new ComponentName(packageName, name);
                                                launchIntent.setAction("android.intent.action.VIEW");
                                                launchIntent.addCategory("android.intent.category.BROWSABLE");
                                                launchIntent.setComponent(componentName);
                                                launchIntent.setData(uri);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (launchIntent != null) {
                        intent = launchIntent;
                    }
                }
            }
            if ((intent.getFlags() & 268435456) == 0) {
                intent.addFlags(268435456);
            }
            return intent;
        }

        /**
         * Opens the launch screen. It adds a new task only when the context is not an Activity;
         * launchWithHome uses it when HomeActivity is not running.
         */
        public Intent logoIntent() {
            Intent intent = new Intent(this.context, LogoActivity.class);
            if (!(this.context instanceof Activity)) {
                intent.addFlags(268435456);
            }
            return intent;
        }

        /**
         * Opens the login screen, always in a new task; tryOpen uses it for logged-out users whose
         * link is not a browser link.
         */
        public Intent loginIntent() {
            Intent intent = new Intent(this.context, LoginActivity.class);
            intent.addFlags(268435456);
            return intent;
        }
    }
}
