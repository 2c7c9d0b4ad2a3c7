/*
 * Change-password screen for a logged-in user. It checks the three fields locally, then posts the
 * old and new passwords with the saved user id. On a successful reply the new password is saved
 * locally and the screen closes with RESULT_OK. The back button closes it without setting a
 * result, so the caller sees RESULT_CANCELED.
 */
package com.zalrino.sunnytask.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;

/**
 * 修改密码：原密码 + 新密码
 */
public class S_ResetPsdActivity extends BaseActivity {

    private EditText old_psd_et;
    private EditText new_psd_et;
    private EditText confirm_psd_et;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_reset_psd);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("修改密码");
        old_psd_et = (EditText) findViewById(R.id.reset_old_psd_et);
        new_psd_et = (EditText) findViewById(R.id.reset_new_psd_et);
        confirm_psd_et = (EditText) findViewById(R.id.reset_confirm_psd_et);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CheckActivityOut();
            }
        });
        findViewById(R.id.reset_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });
    }

    /**
     * There is nothing to load; the screen only takes input until submit.
     */
    @Override
    protected void loadData() {

    }

    /**
     * Checks run in a fixed order, stop at the first failure and focus that field: old password
     * present, new password at least six characters, confirmation equal, then network.
     */
    private void modifyPassword() {
        String oldPsd = old_psd_et.getText().toString().trim();
        // final so the success callback saves exactly the value that was sent.
        final String newPsd = new_psd_et.getText().toString().trim();
        String confirmPsd = confirm_psd_et.getText().toString().trim();
        if (oldPsd.length() == 0) {
            old_psd_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(), "请输入原密码");
            return;
        }
        // Uses the trimmed length, so "abc12" (5 characters) fails while "abc123" passes.
        if (newPsd.length() < 6) {
            new_psd_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(), "密码长度不能少于6位");
            return;
        }
        // Both fields are compared after trimming, so a trailing space typed in only one of them
        // still matches.
        if (!newPsd.equals(confirmPsd)) {
            confirm_psd_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(), "两次输入的新密码不一致");
            return;
        }
        if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            Toast_Util.ToastString(getApplicationContext(), R.string.no_network);
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("AppID", "YOUR_APP_ID");
        // The user id comes from saved preferences, so this screen expects a logged-in user.
        params.addBodyParameter("UserID", SharedPreferencesUtil.getUserID());
        params.addBodyParameter("OldPassword", oldPsd);
        params.addBodyParameter("NewPassword", newPsd);
        HttpUtils http = MyHttpUtils.getInstence(getApplicationContext());
        http.send(HttpRequest.HttpMethod.POST, Config.ResetPsdUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (isSuccess(responseInfo.result)) {
                    // Updates the stored password only after the server accepts the change, so a
                    // failed request leaves it as it was.
                    SharedPreferencesUtil.savaPsd(newPsd);
                    Toast_Util.ToastString(getApplicationContext(), "密码修改成功");
                    setResult(RESULT_OK);
                    finish();
                    CheckActivityOut();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showFailure(msg);
            }
        });
    }
}
