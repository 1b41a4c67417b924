/*
 * The contract for a view that takes part in a pull-to-refresh layout, such as a footer. It
 * reports its style, view and horizontal-drag support. It receives the RefreshKernel in
 * onInitialized, then drag, scroll, release and animation callbacks. onFinish returns how long to
 * wait after loading ends.
 */
package refresh;

import android.view.View;

import app.state.ViewMode;

import listener.StateListener;

/**
 * 刷新组件基础接口
 */
public interface RefreshComponent extends StateListener {
    /** 获取样式 */
    ViewMode getSpinnerStyle();

    /** 获取视图 */
    View getView();

    /** 支持水平拖动 */
    boolean isSupportHorizontalDrag();

    /** 主要的颜色数组 */
    void setPrimaryColors(int... colors);

    /** 在刚开始初始化的时候被调用 */
    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    /** 在手指拖动的时候被反复调用 */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** 释放动画开始时被调用 */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** 拖动释放时被调用 */
    void onDragReleased(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /**
     * Receives a percent, an offset and a velocity; unlike onMoving it gets no height or
     * drag-limit values.
     */
    void onScroll(float percent, int offset, int velocity);

    /** 加载结束后需要延迟的时长 */
    int onFinish(RefreshLayout refreshLayout, boolean success);
}
