/*
 * Static build configuration: a fixed API key, version strings and package checks, plus mutable
 * state, channel and source type that initRelease fills in. Until initRelease runs, state is None,
 * channel is empty and sourceType is 0.
 */
package app.core;

import android.text.TextUtils;

import app.util.StringCodec;

/**
 * Configuration for App
 */
public abstract class AppConfig {

    public static ErrorCode state = ErrorCode.None;
    public static String channel = "";
    public static int sourceType;

    public static String getApiKey() {
        return "dD4kdGGExtNGDLttgMlDkxeaO1xGcMrR";
    }

    public static String getHashSegment() {
        String b64 = StringCodec.decode("MTljZDFmOTUwZGI5NGMxMmJlNmNlZjBkMDIxYTZjN2U5OWRmYzE0ODIwOWRjODU4Nzg4OTMyN2I2NzBiMDIwMGNkOWFkZTUzNWM3NjQ3ZjA4NmIxOWI1M2VjMDQ1NTY0");
        // Needs at least 64 decoded characters and returns the 32-character slice at indices 32 to
        // 63. Null or shorter output gives null.
        if (null != b64 && b64.length() >= 64) {
            return b64.substring(32, 64);
        }
        return null;
    }

    public static String getChannel() {
        return null == channel ? "" : channel;
    }

    public static int getSourceType() {
        return sourceType;
    }

    public static String getVersionName() {
        return "2.7.10";
    }

    public static String getVersion() {
        // Both operands are the same literal, so this always returns getVersionName().
        if (TextUtils.equals("release", "release")) {
            return getVersionName();
        } else {
            return "2.7.10.2";
        }
    }


    /**
     * Both checks compare fixed literals, so the result is always true.
     */
    public static boolean isPackageValid() {
        return !TextUtils.isEmpty("com.mayday.readit") &&
                !TextUtils.equals("com.lincoln.reelnow", "com.mayday.readit");
    }

    /**
     * After this call the state is Normal and sourceType is 4. isGoogleChannel then returns true
     * for the channel value set here.
     */
    public static void initRelease() {
        state = ErrorCode.Normal;
        channel = "google.readit";
        sourceType = 4;
    }

    /**
     * 是否是google play渠道
     */
    public static boolean isGoogleChannel() {
        // Matches the exact store host string or any channel starting with the google. prefix. The
        // null check guards startsWith because channel is a public field that callers can write.
        return "play.google.com".equals(channel) || (null != channel && channel.startsWith("google."));
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isKnownPackage() {
        // The last comparison is between identical literals, so this always returns true.
        return TextUtils.equals("com.mayday.readit", "com.lincoln.reelnow")
                || TextUtils.equals("com.mayday.readit", "com.queen.hiread")
                || TextUtils.equals("com.mayday.readit", "com.queen.hiread")
                || TextUtils.equals("com.mayday.readit", "com.mayday.readit");
    }

    public static boolean isReleaseBuild() {
        return TextUtils.equals("release", "release");
    }

}
