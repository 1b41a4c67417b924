package core;

import app.core.AppContext;

/**
 * Formats an API path: the "{}" placeholder ("/v3/{}/novel/detail") is filled with the app's
 * package name, and surrounding blanks are dropped.
 */
public final class UrlFormatter {
    private UrlFormatter() {
    }

    public static String format(String url) {
        if (url == null) {
            return "";
        }
        String result = url.trim();
        if (result.contains("{}")) {
            android.content.Context context = AppContext.getContext();
            String pkg = context != null ? context.getPackageName() : "";
            result = result.replace("{}", pkg);
        }
        return result;
    }
}
