package guide;

import app.config.AppConfig;

/**
 * Whether the reader's page-mode guide was skipped by the user; kept in the device-wide settings
 * so that a skip lasts across launches.
 */
public final class GuideState {
    static final String KEY_GUIDE_SKIPPED = "read_guide_skipped";

    private GuideState() {
    }

    public static boolean isSkipped() {
        // A missing key reads as false, so the guide counts as not skipped until the key is
        // written.
        return AppConfig.getSettings().getBoolean(KEY_GUIDE_SKIPPED, false);
    }
}
