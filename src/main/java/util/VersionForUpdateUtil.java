package util;

import app.config.AppConfig;

/**
 * Which content tabs (books, videos) the library, history and edit screens show. Books always
 * have their tab, first; videos have theirs unless the account's video home is hidden (the flag
 * the home screen stores from the user info).
 */
public final class VersionForUpdateUtil {

    private VersionForUpdateUtil() {
    }

    public static boolean isBookTabEnabled() {
        return true;
    }

    /** True when the book tab is there, and so sits at page 0. */
    public static boolean hasBookTab() {
        return isBookTabEnabled();
    }

    public static boolean isVideoTabEnabled() {
        // Only a flag of exactly 1 hides the video tab; any other value keeps it.
        return AppConfig.getUserConfig().getVideoHomeHidden() != 1;
    }

    public static int tabCount() {
        // Either 1 or 2, since the book tab is always on.
        return (isBookTabEnabled() ? 1 : 0) + (isVideoTabEnabled() ? 1 : 0);
    }
}
