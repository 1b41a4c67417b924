package userhome;

/**
 * What the home screen does for its user tab: open the reward tab from the reminder, show or hide
 * the review dot, and a notice that no home tab is visible.
 */
public interface UserHomeCallback {
    void onRewardRemindClick();

    void onReviewVisible(boolean visible);

    /**
     * Takes no arguments: only the case of no visible tab is reported.
     */
    void onHomeTabsVisibleNone();
}
