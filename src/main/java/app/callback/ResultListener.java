package app.callback;

import app.user.VideoSection;

/**
 * Callback that hands a chosen video item and its ids back to the caller.
 */
public interface ResultListener {
    /**
     * 结果回调
     *
     * @param resultId 结果id
     * @param source   返回给上层的数据源
     * @param sourceid 数据源id
     */
    public void onResult(int resultId, VideoSection.VideoItem source, int sourceid);
}
