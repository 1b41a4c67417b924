package share;

/**
 * Where a web page asks to share to, by the channel code it sends; SYSTEM leaves the choice to
 * the user. packageName is the app that receives the share (null for the system chooser).
 */
public enum ShareTarget {
    SYSTEM(0, null),
    FACEBOOK(1, "com.facebook.katana"),
    WHATSAPP(2, "com.whatsapp"),
    MESSENGER(3, "com.facebook.orca"),
    TWITTER(4, "com.twitter.android"),
    LINE(5, "jp.naver.line.android"),
    TELEGRAM(6, "org.telegram.messenger");

    public final int code;
    public final String packageName;

    ShareTarget(int code, String packageName) {
        this.code = code;
        this.packageName = packageName;
    }

    /** The target of that code, or null for a code no target has. */
    public static ShareTarget fromCode(int code) {
        // Codes are unique, so the first match is the only one.
        for (ShareTarget target : values()) {
            if (target.code == code) {
                return target;
            }
        }
        // Callers must handle null; an unknown code never maps to SYSTEM.
        return null;
    }
}
