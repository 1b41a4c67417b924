package app.state;

/**
 * States of a pull-to-refresh layout: at rest, pulled down toward a refresh, pulled up toward
 * loading more, refreshing, loading more.
 */
public enum RefreshState {
    /**
     * At rest: nothing is pulled and nothing is running.
     */
    None,
    PullDownToRefresh,
    PullUpToLoad,
    Refreshing,
    Loading
}
