/*
 * Handles the catalog request that BookClassifyDetailActivity.onRefresh makes when it has no
 * filter yet. On success it sets state 4, stores the catalog and loads page zero, so later
 * refreshes skip the catalog request. On failure it stops the refresh and sets state 2 only when
 * the active adapter is empty.
 */
package com.pelnoren.audiobook.controller.activity;

import app.user.ClassifyCatalog;
import app.user.NovelApi;
import app.core.AppConfig;
import refresh.RefreshLayout;

public class ClassifyFilterCallback implements NovelApi.ClassifyCallback {

    public final BookClassifyDetailActivity activity;
    public final RefreshLayout refreshLayout;

    @Override
    public void onError(int errno, String errstr) {
        refreshLayout.finishRefresh();
        int c = (AppConfig.isKnownPackage() ? BookClassifyDetailActivity.getAdapter(activity) : BookClassifyDetailActivity.getLegacyAdapter(activity)).getItemCount();
        if (c == 0) {
            BookClassifyDetailActivity.getStateFrameView(activity).setState(2);
        }
    }

    @Override
    public void onLoaded(ClassifyCatalog data) {
        BookClassifyDetailActivity.getStateFrame(activity).setState(4);
        // The catalog is stored before the reload, which also enables the filter button.
        BookClassifyDetailActivity.setFilter(activity, data);
        BookClassifyDetailActivity.triggerReload(activity);
    }
    public ClassifyFilterCallback(BookClassifyDetailActivity activity, RefreshLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }
}
