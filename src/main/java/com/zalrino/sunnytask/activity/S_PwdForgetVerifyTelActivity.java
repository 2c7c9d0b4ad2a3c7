/*
 * Password reset by SMS code, built on the shared phone-and-code base class. Submitting checks the
 * phone, the code and a new password of at least six characters, then posts all three. On success
 * the user is sent to a fresh login screen. What back does depends on whether another screen sits
 * below this one in the task.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
 * 忘记密码：手机号获取验证码，输入验证码和新密码重置密码
 */
public class S_PwdForgetVerifyTelActivity extends S_VerifyCodeActivity {

    private EditText psd_et;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_pwd_forget_verify_tel);
        initVerifyViews("找回密码", R.id.forget_phone_et, R.id.forget_code_et, R.id.forget_get_code_btn);
        psd_et = (EditText) findViewById(R.id.forget_psd_et);
        findViewById(R.id.forget_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    /**
     * 用验证码重置密码
     */
    private void resetPassword() {
        final String phone = phone_et.getText().toString().trim();
        String code = code_et.getText().toString().trim();
        final String password = psd_et.getText().toString().trim();
        // The phone and code are checked first, so a bad password is only reported once those
        // pass.
        if (!checkPhoneAndCode(phone, code)) {
            return;
        }
        // Length is counted after trimming, so "  abc12 " counts as 5 and is rejected.
        if (password.length() < 6) {
            psd_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(), "密码长度不能少于6位");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("AppID", "YOUR_APP_ID");
        params.addBodyParameter("Phone", phone);
        params.addBodyParameter("VerifyCode", code);
        params.addBodyParameter("NewPassword", password);
        HttpUtils http = MyHttpUtils.getInstence(getApplicationContext());
        http.send(HttpRequest.HttpMethod.POST, Config.ResetPassword, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (isSuccess(responseInfo.result)) {
                    // 保存的是这个手机号的账号时，登录页自动填上新密码
                    if (phone.equals(SharedPreferencesUtil.getTelPhone())) {
                        SharedPreferencesUtil.savaPsd(password);
                    }
                    Toast_Util.ToastString(getApplicationContext(), "密码重置成功，请重新登录");
                    Intent intent = new Intent(S_PwdForgetVerifyTelActivity.this, S_LoginActivity.class);
                    intent.putExtra("outlog", "outlog");
                    // CLEAR_TASK together with NEW_TASK removes every screen in the task. The
                    // login screen opens as the only one, and back cannot return to this flow.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    CheckActivityIn();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showFailure(msg);
            }
        });
    }

    /**
     * 从账号登录进来时登录页已关闭，返回时重新打开；从真实信息登录进来时直接返回
     */
    @Override
    protected void goBack() {
        // isTaskRoot is true when no screen sits below this one. In that case, finishing alone
        // would leave the app.
        if (isTaskRoot()) {
            Intent intent = new Intent(S_PwdForgetVerifyTelActivity.this, S_LoginActivity.class);
            intent.putExtra("outlog", "outlog");
            startActivity(intent);
        }
        finish();
        CheckActivityOut();
    }
}
