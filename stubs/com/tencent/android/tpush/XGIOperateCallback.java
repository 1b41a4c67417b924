package com.tencent.android.tpush;

/**
 * Stands for Tencent TPNS push's operation callback (the SDK is not served by a registry).
 */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
