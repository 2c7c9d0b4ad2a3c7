package com.zalrino.sunnytask.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

/**
 * Activity基类：按 initVariables → initViews → loadData 的顺序初始化界面
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initVariables();
        initViews(savedInstanceState);
        loadData();
    }

    /**
     * 初始化变量（Intent参数等）
     */
    protected abstract void initVariables();

    /**
     * 初始化界面
     */
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * 加载数据
     */
    protected abstract void loadData();

    public static void Elog(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * 进入新界面的切换动画
     */
    public void CheckActivityIn() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 返回（关闭界面）的切换动画
     */
    public void CheckActivityOut() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
