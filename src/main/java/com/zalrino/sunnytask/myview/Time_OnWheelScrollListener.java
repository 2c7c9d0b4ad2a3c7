package com.zalrino.sunnytask.myview;

/**
 * 滚轮滚动监听
 */
public interface Time_OnWheelScrollListener {

    /**
     * 滚轮开始滚动（拖动或惯性滑动开始）
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚轮停止滚动，并已对齐到某一项
     */
    void onScrollingFinished(WheelView wheel);
}
