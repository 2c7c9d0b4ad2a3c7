/*
 * Phone-binding screen built on the verification-code base class. The tag extra picks the title,
 * what happens after success and what back does. Submitting validates the phone and code and posts
 * them with the saved user id. On a successful reply the phone is stored under both saved phone
 * keys. Any tag other than reSetTel, including null, is handled as the post-login binding case.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;


/**
 * 绑定手机号：登录后账号没有手机号时（tag = "CompleteUserInfo"），
 * 或从账号管理修改手机号时（tag = "reSetTel"）
 */
public class S_CompleteUserInfoActivity extends S_VerifyCodeActivity {

    private String tag;

    @Override
    protected void initVariables() {
        // Read before initViews, which uses it to choose the title.
        tag = getIntent().getStringExtra("tag");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_complete_user_info);
        initVerifyViews("reSetTel".equals(tag) ? "修改手机号" : "绑定手机号",
                R.id.complete_phone_et, R.id.complete_code_et, R.id.complete_get_code_btn);
        findViewById(R.id.complete_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
    }

    /**
     * 校验验证码并绑定手机号
     */
    private void bindPhone() {
        final String phone = phone_et.getText().toString().trim();
        String code = code_et.getText().toString().trim();
        // checkPhoneAndCode already shows its own toast and focuses the bad field, so this only
        // needs to stop.
        if (!checkPhoneAndCode(phone, code)) {
            return;
        }
        // The user id comes from saved preferences, so a logged-in user is expected here.
        RequestParams params = new RequestParams();
        params.addBodyParameter("AppID", "YOUR_APP_ID");
        params.addBodyParameter("UserID", SharedPreferencesUtil.getUserID());
        params.addBodyParameter("Phone", phone);
        params.addBodyParameter("VerifyCode", code);
        HttpUtils http = MyHttpUtils.getInstence(getApplicationContext());
        // phone is final so this callback can store exactly the number that was submitted.
        http.send(HttpRequest.HttpMethod.POST, Config.VerifyAndBindUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (isSuccess(responseInfo.result)) {
                    SharedPreferencesUtil.saveTelPhone(phone);
                    SharedPreferencesUtil.saveSecurityPhone(phone);
                    Toast_Util.ToastString(getApplicationContext(), "手机号绑定成功");
                    // A phone change returns RESULT_OK to the screen that opened this one. A
                    // first-time binding continues to the main screen instead.
                    if ("reSetTel".equals(tag)) {
                        setResult(RESULT_OK);
                        finish();
                        CheckActivityOut();
                    } else {
                        startActivity(new Intent(S_CompleteUserInfoActivity.this, S_MainActivity.class));
                        finish();
                        CheckActivityIn();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showFailure(msg);
            }
        });
    }

    /**
     * 修改手机号时回到账号管理；登录后绑定时登录页已关闭，回到账号登录
     */
    @Override
    protected void goBack() {
        // Only the binding case reopens the login screen, passing the outlog extra. Both cases
        // then close this screen with the exit animation.
        if (!"reSetTel".equals(tag)) {
            Intent intent = new Intent(S_CompleteUserInfoActivity.this, S_LoginActivity.class);
            intent.putExtra("outlog", "outlog");
            startActivity(intent);
        }
        finish();
        CheckActivityOut();
    }
}
