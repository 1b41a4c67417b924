/*
 * Lifecycle hooks for automatic page tracking: a page starting, its view being created, its hidden
 * or user-visible state changing, and the page stopping.
 */
package party.analytics.android.sdk.autotrack;

import android.os.Bundle;
import android.view.View;

public interface AutoTrackCallbacks {

    void onPageStart(Object page, Helper.Callback callback);

    void onHiddenChanged(Object page, boolean hidden, Helper.Callback callback);

    void onViewCreated(Object page, View view, Bundle args);

    void onUserVisibilityChanged(Object page, boolean visible, Helper.Callback callback);

    void onPageStop(Object page);

}
