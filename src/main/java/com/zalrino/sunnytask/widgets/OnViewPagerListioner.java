package com.zalrino.sunnytask.widgets;

/**
 * 题目页面与ViewPager之间的接口，每个题目holder实现它
 */
public interface OnViewPagerListioner {

    /**
     * 翻页到本页面时调用
     */
    void onPageChange();

    /**
     * 本题是否已完成
     */
    boolean onResult();

    /**
     * 页面停留状态改变，false表示离开页面
     */
    void onState(boolean stay);
}
