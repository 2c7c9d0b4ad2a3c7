/*
 * Shared base class for screens that pair a phone number with an SMS code. A subclass sets its
 * layout, then calls initVerifyViews to bind the phone and code fields and the back and get-code
 * buttons; phone_et and code_et are null until then. checkPhone and checkPhoneAndCode validate
 * input; on failure they show a toast, focus the failing field and return false. sendVerifyCode
 * and each subclass's submit call them before any request. Back from the title bar or the hardware
 * key goes to the subclass's goBack.
 */
package com.zalrino.sunnytask.activity;

import android.view.KeyEvent;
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
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.Verificat;
import com.zalrino.sunnytasktea.R;

/**
 * 手机号 + 短信验证码界面的基类（绑定手机号、忘记密码）：校验手机号和验证码、获取验证码、返回
 */
public abstract class S_VerifyCodeActivity extends BaseActivity {

    protected EditText phone_et;
    protected EditText code_et;

    /**
     * 标题、手机号和验证码输入框，返回按钮和获取验证码按钮
     */
    protected void initVerifyViews(String title, int phoneId, int codeId, int getCodeBtnId) {
        // Looks up views in the current content view, so setContentView must have been called
        // first.
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(title);
        phone_et = (EditText) findViewById(phoneId);
        code_et = (EditText) findViewById(codeId);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        findViewById(getCodeBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    protected boolean checkPhone(String phone) {
        // Length is checked before the format helper, so a 10-digit entry, for example, is
        // rejected at once. A well-formed number then still needs a network connection.
        if (phone.length() != 11 || !Verificat.phoneFormat(phone)) {
            phone_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(), "请输入正确的手机号码");
            return false;
        }
        // Network is checked here rather than before each request, so every caller of checkPhone
        // also gets the offline toast.
        if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            Toast_Util.ToastString(getApplicationContext(), R.string.no_network);
            return false;
        }
        return true;
    }

    /**
     * 校验手机号，并且验证码不为空
     */
    protected boolean checkPhoneAndCode(String phone, String code) {
        if (!checkPhone(phone)) {
            return false;
        }
        // Only emptiness is checked here, and only after the phone passes.
        if (code.length() == 0) {
            code_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(), "请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * 获取验证码
     */
    protected void sendVerifyCode() {
        String phone = phone_et.getText().toString().trim();
        if (!checkPhone(phone)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("AppID", "YOUR_APP_ID");
        // Only the phone is sent, and on success the screen just shows a toast.
        params.addBodyParameter("Phone", phone);
        HttpUtils http = MyHttpUtils.getInstence(getApplicationContext());
        http.send(HttpRequest.HttpMethod.POST, Config.SendVerifyCodeUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (isSuccess(responseInfo.result)) {
                    Toast_Util.ToastString(getApplicationContext(), "验证码已发送");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showFailure(msg);
            }
        });
    }

    /**
     * 返回键和标题栏返回按钮
     */
    protected abstract void goBack();

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key-down so back always goes through goBack instead of the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
