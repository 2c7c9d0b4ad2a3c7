/*
 * Callback that DelSlideListView runs on a release that never became a move.
 */
package com.zalrino.sunnytask.myview;

/**
 * DelSlideListView 的单击（抬起）监听
 */
public interface ListViewonSingleTapUpListenner {

    void onSingleTapUp();
}
