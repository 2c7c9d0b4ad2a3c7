/*
 * Declares one method, update(), that implementers of this callback must provide.
 */
package com.zalrino.sunnytask.activity;

/**
 * 主界面回调：切换到布置作业页
 */
public interface S_MainCallBack {
    public void update();
}
