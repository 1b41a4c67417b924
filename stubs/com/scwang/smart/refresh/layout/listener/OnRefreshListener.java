package com.scwang.smart.refresh.layout.listener;

import refresh.RefreshLayout;

/**
 * STAND-IN for Smart Refresh Layout's OnRefreshListener (io.github.scwang90:refresh-layout-kernel; its
 * published AARs are built on the old support library and do not load beside AndroidX). Own code:
 * called by the stand-in SmartRefreshLayout with the layout, as refresh.RefreshLayout.
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
