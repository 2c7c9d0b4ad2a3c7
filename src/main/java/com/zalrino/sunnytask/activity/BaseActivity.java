/*
 * Base class for the app's screens. onCreate hides the title bar and then calls the three abstract
 * setup hooks in a fixed order, so the views exist before loadData runs. It also offers shared
 * helpers for transition animations and for turning a server JSON reply or a request failure
 * message into a toast.
 */
package com.zalrino.sunnytask.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

import com.zalrino.sunnytask.utils.Toast_Util;

import org.json.JSONObject;

/**
 * Activity基类：按 initVariables → initViews → loadData 的顺序初始化界面
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which subclasses call inside initViews. Requesting a
        // window feature after the content has been set throws.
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

    // 解析返回成功否，失败时提示服务器的 Message
    protected boolean isSuccess(String result) {
        try {
            // Returns true only for a reply whose Success field is true. If Success is false, the
            // server's Message is shown. Unparsable JSON or a missing key shows a generic toast
            // instead. In both of these cases the method returns false.
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getBoolean("Success")) {
                return true;
            }
            Toast_Util.ToastString(getApplicationContext(), jsonObject.getString("Message"));
        } catch (Exception e) {
            Elog(getClass().getSimpleName(), "解析失败 " + e);
            Toast_Util.ToastString(getApplicationContext(), "操作失败");
        }
        return false;
    }

    // 请求失败（超时或连不上）的提示
    protected void showFailure(String msg) {
        // Matches on the exception class name inside the failure text, so msg must not be null.
        if (msg.contains("java.net.SocketTimeoutException")) {
            Toast_Util.ToastTisString(getApplicationContext(), "网络连接超时");
        } else {
            Toast_Util.ToastTisString(getApplicationContext(), "网络连接失败");
        }
    }
}
