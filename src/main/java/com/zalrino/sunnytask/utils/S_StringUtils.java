/*
 * Static helpers for question text and session actions. setTextSHPYFace chooses a typeface by
 * question model and turns the app's inline tags into HTML that Html.fromHtml renders.
 * addImageFragment opens a full-screen image dialog on the Activity stored in Session. loginout
 * posts a logout request and only logs the result. exitApplication finishes every task that
 * belongs to the app.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrino.sunnytask.base.S_MyApplication;
import com.zalrino.sunnytask.config.Config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串、题目文字显示、退出登录等公用方法
 */
public class S_StringUtils {
    private static final String TAG = "S_StringUtils";
    /**
     * 分数：&lt;fs&gt;分子/分母&lt;/fs&gt;
     */
    private static final Pattern FRACTION = Pattern.compile("<fs>(.*?)/(.*?)</fs>");

    /**
     * null、"" 和 "null" 都算空
     */
    public static boolean isEmpty(String str) {
        // The literal text "null" also counts as empty.
        return str == null || str.length() == 0 || "null".equals(str);
    }

    /**
     * 按题型设置题目文字的字体，text 不为 null 时显示 text。
     * text 里的 &lt;py&gt;拼音&lt;/py&gt; 用拼音字体，&lt;fs&gt;a/b&lt;/fs&gt; 显示成分数，
     * &lt;br/&gt;、\n、/n 换行。
     */
    public static void setTextSHPYFace(TextView textView, String text, String questionModel) {
        textView.setTypeface(getFace(questionModel));
        // With null text only the typeface changes, and the existing text stays.
        if (text != null) {
            textView.setText(Html.fromHtml(toHtml(text)));
        }
    }

    /**
     * 拼音那一行的字体（调用处 text 都为 null，只设字体）
     */
    public static void setTextPYFace(TextView textView, String text, String questionModel) {
        // text and questionModel are ignored; only the typeface is set.
        textView.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * 语文（Y）题用衬线字体，其他题型用默认字体
     */
    private static Typeface getFace(String questionModel) {
        // questionModel must not be null, because startsWith is called on it directly.
        if (questionModel.startsWith("Y")) {
            return Typeface.SERIF;
        }
        return Typeface.DEFAULT;
    }

    private static String toHtml(String text) {
        Matcher matcher = FRACTION.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement makes a $ or \ in the captured text copy literally instead of being
            // read as a group reference; "<fs>1/2</fs>" becomes "<sup>1</sup>&frasl;<sub>2</sub>".
            matcher.appendReplacement(sb, Matcher.quoteReplacement(
                    "<sup>" + matcher.group(1) + "</sup>&frasl;<sub>" + matcher.group(2) + "</sub>"));
        }
        matcher.appendTail(sb);
        // Unmatched fs tags are dropped, py tags become a sans-serif font, and three newline
        // spellings become <br/>: a backslash followed by n, "/n" and a real newline.
        return sb.toString()
                .replace("<fs>", "").replace("</fs>", "")
                .replace("<py>", "<font face=\"sans-serif\">").replace("</py>", "</font>")
                .replace("\\n", "<br/>").replace("/n", "<br/>").replace("\n", "<br/>");
    }

    /**
     * 全屏查看图片（当前的作业详情界面上），点击关闭
     */
    public static void addImageFragment(String url) {
        // The Activity must already be stored in Session under this key; the dialog is attached to
        // that Activity's window.
        Activity activity = (Activity) Session.getSession().get("S_TaskDetailActivity");
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // ImageLoader loads the image asynchronously, so the dialog can show before the image
        // appears.
        ImageLoader.getInstance().displayImage(url, imageView);
        dialog.show();
    }

    /**
     * 退出登录：通知服务器注销当前账号，成功否只记日志
     *
     * @param from     调用的界面（日志用）
     * @param isClear  是否同时清除本地登录状态（清除后下次启动不再自动登录）
     * @param handler  不用（调用处都传 null）
     * @param tips     不用（调用处都传 ""）
     */
    public static void loginout(final String from, boolean isClear, Handler handler, String tips) {
        RequestParams params = new RequestParams();
        // The user ID is read before anything is cleared; isClear only stores false with
        // saveIsOutLogin and does not touch the saved user ID.
        params.addBodyParameter("UserID", SharedPreferencesUtil.getUserID());
        if (isClear) {
            SharedPreferencesUtil.saveIsOutLogin(false);
        }
        // Uses a new HttpUtils for each call, not the shared one from MyHttpUtils; both callbacks
        // only write to the log.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Config.ExtiUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                boolean success = false;
                try {
                    // If the body is not JSON or has no boolean Success field, success stays
                    // false.
                    success = new JSONObject(responseInfo.result).getBoolean("Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, from + " 退出登录：" + success);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i(TAG, from + " 退出登录失败：" + msg);
            }
        });
    }

    /**
     * 退出程序：关闭本应用的所有界面
     */
    public static void exitApplication() {
        Context context = S_MyApplication.getContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists this app's tasks; finishAndRemoveTask finishes each task's activities
        // and removes the task from recents.
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }
}
