package com.scwang.smart.refresh.layout.listener;

/**
 * STAND-IN for Smart Refresh Layout's OnRefreshLoadMoreListener (see OnRefreshListener): one
 * listener for both pulls.
 */
public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
