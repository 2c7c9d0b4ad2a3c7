/*
 * Checks for a newer app version. Check_APPVersion reads the installed version from the package
 * manager and posts it with the app id to the update URL. checkResult then compares the server's
 * VersionCode with the stored versionCode. Only a strictly larger code opens a dialog that cannot
 * be cancelled, whose 更新 button opens the download URL with ACTION_VIEW. The versionCode read in
 * the first step is the state the asynchronous reply relies on. Request failures and unparsable
 * replies are only logged.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalrino.sunnytask.config.Config;

import org.json.JSONObject;

/**
 * 版本更新检查：向服务器询问最新版本，服务器版本号比本机新时弹框提示更新，
 * 点"更新"用浏览器打开下载地址
 */
public class UpdataVersionDialog {

    private static final String TAG = "UpdataVersionDialog";
    /**
     * Only used to label log lines.
     */
    private String callerTag;// 调用的界面
    private Activity activity;
    /**
     * Set by Check_APPVersion and read when the reply arrives. It stays 0 if the package lookup
     * fails, so any positive server code, such as 5, then counts as newer.
     */
    private int versionCode;
    private String versionName;

    public UpdataVersionDialog(String callerTag, Activity activity, Handler handler) {
        this.callerTag = callerTag;
        this.activity = activity;
    }

    /**
     * 检查版本，只在有新版本时弹框
     *
     * @param isShowTis 不用（调用处都传 false）
     */
    public void Check_APPVersion(boolean isShowTis) {
        try {
            // Flags 0 ask for the basic package info, which is enough for versionCode and
            // versionName.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("AppID", Config.UPDATEVERSIONAPPID);
        params.addBodyParameter("VersionCode", "" + versionCode);
        params.addBodyParameter("VersionName", versionName);
        HttpUtils http = MyHttpUtils.getInstence(activity.getApplicationContext());
        http.send(HttpRequest.HttpMethod.POST, Config.AppUpdateUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                checkResult(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, callerTag + " 检查更新失败 " + msg);
            }
        });
    }

    private void checkResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply with Success false shows nothing. A missing Success key throws
            // JSONException, which the catch below logs.
            if (!jsonObject.getBoolean("Success")) {
                return;
            }
            JSONObject data = jsonObject.getJSONObject("Data");
            // Strictly greater: with local code 12, a server code of 12 shows nothing and 13 shows
            // the dialog.
            if (data.getInt("VersionCode") > versionCode) {
                // A missing VersionName, UpdateContent or DownloadUrl throws before any dialog is
                // built, and the catch only logs it.
                showDialog(data.getString("VersionName"), data.getString("UpdateContent"),
                        data.getString("DownloadUrl"));
            }
        } catch (Exception e) {
            Log.e(TAG, callerTag + " 解析失败 " + e);
        }
    }

    private void showDialog(String newVersionName, String description, final String downloadUrl) {
        // The reply arrives asynchronously, so the activity may already be finishing by the time
        // it does.
        if (activity.isFinishing()) {// 调用界面已关闭（如自动登录已进入主页）
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + newVersionName)
                .setMessage(description)
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
