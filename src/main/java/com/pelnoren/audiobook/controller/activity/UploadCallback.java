/*
 * Carries the record ids and sending HomeActivity for the event upload that uploadPlayRecords
 * starts; onReported receives the result but does nothing with it.
 */
package com.pelnoren.audiobook.controller.activity;

import app.user.NovelApi;

import java.util.List;

/**
 * 播放记录上报结果回调，结果不做处理
 */
public class UploadCallback implements NovelApi.EventCallback {
    public final List records;
    public final HomeActivity homeActivity;

    public UploadCallback(HomeActivity activity, List list) {
        records = list;
        homeActivity = activity;
    }

    @Override
    public void onReported(String error) {
    }
}
