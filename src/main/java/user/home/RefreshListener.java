/*
 * Single callback with no arguments, for a refresh action.
 */
package user.home;

public interface RefreshListener {
    void onRefresh();
}
