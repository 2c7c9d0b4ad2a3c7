/*
 * Logs a student in by real name and password under a school picked on an earlier screen. onResume
 * reads the school and its id from the intent extras. The login button checks the network and then
 * validate(), and login() posts the credentials through the shared HttpUtils. getresLogin() checks
 * the server's Success flag, and getLoginGson() turns the Data object into a UserBean and saves it
 * to preferences. Every outcome goes to mHandler as a message code. The handler closes the
 * progress dialog and opens either the main screen or the profile-completion screen. Two text
 * watchers recolour the login button while the fields change.
 */
package com.zalrino.sunnytask.activity;

import com.zalrino.sunnytask.config.Config;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalrino.sunnytask.info.UserBean;
import com.zalrino.sunnytask.myview.MyProgressDialog;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class S_LoginTruthActivityDetails extends BaseActivity {

    private static final String TAG = "LoginTruthActivityDetails";
    private String city;
    private String distract;
    private String school;
    private String province;
    private TextView mTitle;
    private LinearLayout back_iv;
    private Button btn_login;
    private EditText login_account_et;
    private EditText password_et;
    private TextView school_tv;
    private MyProgressDialog dialog;
    /**
     * Filled by getLoginGson just before message 1 is sent. The handler's userPerfert() reads it,
     * so it must be set before that message is handled.
     */
    private UserBean userInfo;
    /**
     * Taken from the "id" extra in onResume and sent as SchoolID. It is overwritten on every
     * resume that carries extras, so it can become null.
     */
    private String schoolID;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread. Message codes are: 1 = parsed login, -1 = failure with an "error" string in the
     * data bundle, 3 = network failure after the toast has already been shown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The login type is saved before either screen is opened. The target screen
                    // depends only on whether the parsed user has a security phone.
                    SharedPreferencesUtil.saveLoginType("trueNameLogin");
                    Log.e("登录成功", "登录成功=");

                    //检查完善信息是否完整
                    if (userPerfert()) {
                        startActivity(new Intent(S_LoginTruthActivityDetails.this, S_MainActivity.class));
                    } else {
                        Intent intent = new Intent(S_LoginTruthActivityDetails.this, S_CompleteUserInfoActivity.class);
                        intent.putExtra("tag", "CompleteUserInfo");
                        startActivity(intent);
                    }
                    // The dialog is dismissed before finish() so it does not outlive the
                    // activity's window.
                    disMissDialog();
                    finish();
                    break;
                case 2:
                    SharedPreferencesUtil.saveLoginType("trueNameLogin");
                    //检查完善信息是否完整
                    if (userPerfert()) {
                        Intent intent = new Intent(getApplicationContext(), S_MainActivity.class);
                        startActivity(intent);
                        disMissDialog();
                    } else {
                        Intent intent = new Intent(S_LoginTruthActivityDetails.this, S_CompleteUserInfoActivity.class);
                        intent.putExtra("tag", "CompleteUserInfo");
                        startActivity(intent);
                    }
                    finish();
                    MobclickAgent.onEvent(getApplicationContext(), "student_truename_login");
                    break;
                case -1:
                    disMissDialog();
                    // The text comes from the message bundle: either the server's Message field or
                    // a fixed login-failed string. It is shown only after passing through
                    // QuestionUtil.textHandle.
                    String error = msg.getData().getString("error");
                    Toast toast = Toast.makeText(getApplicationContext(), QuestionUtil.textHandle(getApplicationContext(), error), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    MobclickAgent.onEvent(getApplicationContext(), "student_truename_login");
                    break;
                // onFailure sends this code and shows its own toast, so only the dialog needs
                // closing here.
                case 3:
                    disMissDialog();
                    break;
                default:
                    break;
            }
        }

        // True only for a security phone that is both non-null and non-empty. It requires userInfo
        // to have been parsed already.
        private boolean userPerfert() {
            return userInfo.getSecurityPhone() != null && !userInfo.getSecurityPhone().equals("");
        }
    };

    @Override
    protected void initVariables() {

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_login_truth_details);
        mTitle = (TextView) findViewById(R.id.title_tv);
        mTitle.setText(getResources().getString(R.string.loging_truth_title));
        back_iv = (LinearLayout) findViewById(R.id.back_iv);
        login_account_et = (EditText) findViewById(R.id.et_account);
        password_et = (EditText) findViewById(R.id.et_password);
        // Both watchers write into psdEditTemString and nameEditTemString, which drive the login
        // button's background.
        password_et.addTextChangedListener(psdTextWatcher);
        login_account_et.addTextChangedListener(userTextWatcher);
        school_tv = (TextView) findViewById(R.id.login_d_school_tv);
        btn_login = (Button) findViewById(R.id.btn_login);
        //点击跳转到忘记密码
        findViewById(R.id.forget_psd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(S_LoginTruthActivityDetails.this, S_PwdForgetVerifyTelActivity.class);
                startActivity(i);
            }
        });

        /**
         * 登录界面，点击登录
         */
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("MainActivity", "try to login");
                //判断网络是否畅通
                if (NetWorkHelper.IsHaveInternet(S_LoginTruthActivityDetails.this.getApplicationContext())) {
                    if (validate()) {

                        login(login_account_et.getText().toString(), password_et.getText().toString());
                    }
                } else {
                    Toast_Util.ToastString(getApplicationContext(), R.string.no_network);

                }
            }
        });

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read again on every resume. The school label changes only for a non-empty
        // school name, while schoolID is always replaced.
        if (getIntent().getExtras() != null) {

            province = getIntent().getExtras().getString("p");
            city = getIntent().getExtras().getString("c");
            distract = getIntent().getExtras().getString("d");
            school = getIntent().getExtras().getString("s");
            if (school != null && !school.equals("")) {
                school_tv.setText(school);
            }
            schoolID = getIntent().getExtras().getString("id");
        }
    }

    @Override
    protected void loadData() {


    }

    /**
     * 登录
     */

    private void login(String userName, final String userPsd) {

        // Account and password are read straight from the fields. userPsd is passed on to
        // getLoginGson only so it can be stored in preferences.
        Log.i("MainActivity", "login in start!");
        String trueName = login_account_et.getText().toString();
        String password = password_et.getText().toString();
        Log.i("MainActivity", "获取了账号密码");
        // The dialog is shown before the request is sent. Loading() creates one only when none is
        // held, so repeated taps do not stack dialogs.
        Loading();
        RequestParams params = new RequestParams();
        params.addBodyParameter("AppID", "YOUR_APP_ID");
        params.addBodyParameter("SchoolID", schoolID);
        params.addBodyParameter("TrueName", trueName);
        params.addBodyParameter("Password", password);
        Log.i("MainActivity", "获取请求体");

        HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
        Log.i("MainActivity", "获取HttpUtils对象");
        // onSuccess means only that the HTTP call completed. Whether the login itself succeeded is
        // decided from the body's Success field.
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.LoginByTrueName, params, new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> responseInfo) {
                getLoginGson(responseInfo.result, userPsd);
            }

            @Override
            public void onFailure(HttpException error, String message) {
                Log.e(TAG, "onFailure:失败");
                // Message 3 just closes the dialog. The toast is chosen here: only a message
                // exactly equal to the timeout exception name counts as a timeout, and any other
                // failure is shown as a wrong name or password.
                mHandler.sendEmptyMessage(3);
                if (message.equals("java.net.SocketTimeoutException")) {
                    Toast_Util.ToastTisString(getApplicationContext(), "网络连接超时");
                } else {
                    Toast_Util.ToastTisString(getApplicationContext(), "姓名或密码错误");
                }
            }
        });
    }

    // -------解析gson-----

    public void getLoginGson(String result, String psd) {
        // Nothing happens here when getresLogin returns false, because it has already posted
        // message -1.
        if (getresLogin(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Gson gson = new Gson();
                // getString returns the Data value as JSON text, and Gson maps that text onto
                // UserBean fields.
                userInfo = gson.fromJson(jsonObject.getString("Data"), UserBean.class);
                Log.e(TAG, "getUserRoles==" + userInfo.getUserRoles());
                // The user is saved to preferences only when UserID is present, but message 1 is
                // sent either way.
                if (userInfo.getUserID() != null) {
                    SharedPreferencesUtil.saveUserDataToPreferences(userInfo.getTelPhone(), userInfo.getUserID(), userInfo.getUserName(),
                            psd, userInfo.getUserRoles(), userInfo.getTrueName(), userInfo.getAvatarUrl(), userInfo.getSchoolID(), userInfo.getStage(), userInfo.getEditionID(), userInfo.getAward(), userInfo.getSecurityPhone(), userInfo.getSource(), userInfo.getLastLoginDate(), userInfo.getToken());
                    // The subject list is saved as a JSON array, and only when it is present and
                    // non-empty.
                    if (userInfo.getSubjectList() != null && userInfo.getSubjectList().size() > 0) {
                        SharedPreferencesUtil.saveSubjectList(gson.toJson(userInfo.getSubjectList()));
                    }
                    SharedPreferencesUtil.saveIsOutLogin(true);
                }
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "ssssssssssssssssssss=" + e);
                Message msg = new Message();
                msg.what = -1;
                msg.getData().putString("error", "登录失败");
                mHandler.sendMessage(msg);
            }

        }
    }

    /**
     * Returns the body's Success flag. For {"Success":false,"Message":"x"} it posts -1 carrying
     * "x" and returns false. Malformed JSON or a missing Success key closes the dialog, posts the
     * generic error and also returns false.
     */
    private boolean getresLogin(String result) {
        boolean success = false;
        try {

            JSONObject jsonObject = new JSONObject(result);
            success = jsonObject.getBoolean("Success");
            if (!success) {
                Message msg = new Message();
                msg.what = -1;
                msg.getData().putString("error", jsonObject.getString("Message"));
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            disMissDialog();
            Message msg = new Message();
            msg.what = -1;
            msg.getData().putString("error", "登录失败");
            mHandler.sendMessage(msg);
        }

        return success;

    }

    /**
     * 验证
     *
     * @return
     */
    private Boolean validate() {
        // The checks run in order and only the first failure is reported, with focus moved to that
        // field. Example: a filled account with password "12345" fails the length check (5 < 6),
        // shows the password-length toast and returns false.
        boolean valid = true;
        String login_account = login_account_et.getText().toString();
        String password = password_et.getText().toString();


        if (login_account.equals("") || login_account.length() == 0) {
            login_account_et.setFocusable(true);
            login_account_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(), R.string.login_truth_input_username);
            valid = false;

        } else if (password.equals("") || password.length() == 0) {
            password_et.setFocusable(true);
            password_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(), R.string.input_password);
            valid = false;
        } else if (password.length() < 6) {
            password_et.setFocusable(true);
            password_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(), R.string.password_length);
            valid = false;
        }
        return valid;
    }

    /**
     * The dialog cannot be cancelled, so it stays until disMissDialog runs on one of the handler's
     * outcomes.
     */
    private void Loading() {
        if (dialog == null) {
            dialog = new MyProgressDialog(S_LoginTruthActivityDetails.this, "登录中...");
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    /**
     * Clearing the reference lets the next Loading() call create a fresh dialog.
     */
    private void disMissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    //绑定监听 --- 登录输入框判断 控制登录按钮的状态 --- 密码框输入字符变化监听
    TextWatcher psdTextWatcher = new TextWatcher() {
        // Stores the latest password text. afterTextChanged then checks both stored values.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            psdEditTemString = s;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {
            /**
             * 监听 输入登录框的输入情况，状态改变 btm_login
             *
             */
            if (psdEditTemString != null && nameEditTemString != null && psdEditTemString.length() > 0 && nameEditTemString.length() > 0) {
                // Blue when both fields hold text and grey otherwise. This watcher uses the
                // btn_blue/btn_gray pair.
                btn_login.setBackgroundResource(R.drawable.btn_blue);
            } else {
                btn_login.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };

    /**
     * Latest text of each field as seen by its watcher. Each stays null until that field is first
     * edited, which counts as empty.
     */
    private CharSequence psdEditTemString;
    private CharSequence nameEditTemString;

    //绑定监听 --- 用户账号输入  判断输入登录按钮的状态
    TextWatcher userTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the latest account text for the shared check on both fields.
            nameEditTemString = s;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {
            /**
             * 监听 输入登录框的输入情况，状态改变 btm_login
             *
             */
            if (psdEditTemString != null && nameEditTemString != null && psdEditTemString.length() > 0 && nameEditTemString.length() > 0) {
                // The account watcher applies the corner selector pair, so the drawable shown
                // depends on which field changed last.
                btn_login.setBackgroundResource(R.drawable.selector_bg_btn_corner_blue);
            } else {
                btn_login.setBackgroundResource(R.drawable.selector_bg_btn_corner_gray);
            }
        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }
}
