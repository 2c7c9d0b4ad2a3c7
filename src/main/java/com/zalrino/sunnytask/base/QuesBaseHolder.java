package com.zalrino.sunnytask.base;

import android.content.Context;
import android.view.View;

import com.zalrino.sunnytask.myview.FrameView;

/**
 * 所有题型holder的父类：保存上下文、页面视图和停留状态
 */
public abstract class QuesBaseHolder implements View.OnClickListener {
    private Context context;
    private View container;//页面视图，ViewPager中显示的就是它
    private boolean stay = false;//页面停留状态

    public QuesBaseHolder() {
    }

    /**
     * 题型：没有地方读取，不保存
     */
    public void setType(String type) {
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public View getContainer() {
        return container;
    }

    public void setContainer(View container) {
        this.container = container;
    }

    public boolean isStay() {
        return stay;
    }

    public void setStay(boolean stay) {
        this.stay = stay;
    }

    /**
     * 还原：停止正在播放的题目音频动画
     */
    public void reduction() {
        FrameView.stop();
    }

    /**
     * 字符串是否为空
     */
    public boolean isNULL(String str) {
        return str == null || str.trim().length() == 0;
    }

    @Override
    public void onClick(View v) {
    }
}
