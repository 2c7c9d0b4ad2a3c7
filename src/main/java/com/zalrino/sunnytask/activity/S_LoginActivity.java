/*
 * Runs the teacher account login screen: it skips straight ahead when stored preferences show a
 * completed earlier login, and otherwise shows an account and password form whose button is
 * enabled only while both fields hold text. A tap checks connectivity, validates the input, picks
 * the name or phone endpoint from the account's shape and posts the form with xUtils. The JSON
 * reply is checked for Success, its Data is parsed into a UserBean and saved through
 * SharedPreferencesUtil, and success or parse results are routed through mHandler by message code
 * to an error toast or to the main or profile-completion screen. A single progress dialog field is
 * shown while the request runs and is dismissed on error or when the activity is destroyed.
 */
package com.zalrino.sunnytask.activity;

import com.zalrino.sunnytask.config.Config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.UpdataVersionDialog;
import com.zalrino.sunnytask.utils.Verificat;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class S_LoginActivity extends BaseActivity {
	private EditText login_account_et;// 登录账号编辑框
	/**
	 * Set by validate() to Config.LoginByName or Config.LoginByPhone; null until the first input
	 * passes validation.
	 */
	private String loginUrlString;// 判断ID/手机号执行不同的访问路径
	private EditText password_et;// 登录密码
	private Button btn_login;// 登录按钮
	private Button login_l1;// 真实信息登录
	/**
	 * Loading replaces this dialog, disMissDialog hides it but keeps the reference, and onDestroy
	 * dismisses and clears it.
	 */
	private MyProgressDialog dialog = null;

	private UserBean userInfo;// 用户信息实体类

	private static final String TAG = "LoginActivity";

	/**
	 * Codes: -1 shows an error toast built from the bundle's "error" key, 1 leaves for the main or
	 * profile-completion screen, 2 leaves for the main screen with a toast, and 3 only hides the
	 * dialog. Codes 2 and 3 are not sent from this class; the same handler is handed to
	 * UpdataVersionDialog in loadData.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				disMissDialog();
				// When the catch in getLoginGson sends -1 it sets no "error" key, so this reads
				// null.
				String error = msg.getData().getString("error");
				Toast toast = Toast.makeText(getApplicationContext(),
						QuestionUtil.textHandle(getApplicationContext(), error),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			// Case 1 does not hide the dialog itself; finish() leads to onDestroy, which dismisses
			// it.
			case 1:
				MobclickAgent.onEvent(getApplicationContext(),
						"teacher_account_login");
				SharedPreferencesUtil.saveLoginType("userLogin");
				// Decided from the phone number already saved in preferences, so the login path
				// must save user data before this message is handled.
				if (userPerfert()) {
					Log.e(TAG, "登录成功=");
					startActivity(new Intent(S_LoginActivity.this,
							S_MainActivity.class));
					S_LoginActivity.this.finish();
					CheckActivityIn();
				} else {
					/**
					 * 进入填写基本信息页
					 */
					Intent intent = new Intent(S_LoginActivity.this,
							S_CompleteUserInfoActivity.class);
					intent.putExtra("tag", "CompleteUserInfo");
					startActivity(intent);
					S_LoginActivity.this.finish();
					CheckActivityIn();
				}
				break;
			case 2:
				Toast_Util.ToastString(getApplicationContext(), R.string.login_ok);
				Intent intent = new Intent(S_LoginActivity.this,
						S_MainActivity.class);
				startActivity(intent);
				S_LoginActivity.this.finish();
				CheckActivityIn();
				disMissDialog();
				break;
			case 3:
				disMissDialog();
			default:
				break;
			}
		}

		/**
		 * 判断用户信息是否完整（为空）
		 * 
		 * @return true为完整，false为不完整
		 */
		private boolean userPerfert() {
			// Only the stored phone counts: a saved user with an ID and a name but an empty phone
			// yields false.
			boolean perfect = true;
			String telPhone = SharedPreferencesUtil
					.getTelPhone();
			if (S_StringUtils.isEmpty(telPhone)) {
				perfect = false;
			}
			return perfect;
		}
	};

	@Override
	protected void initVariables() {
		// Only prints the device info JSON, or null when getDeviceInfo failed.
		System.out.println(getDeviceInfo(S_LoginActivity.this));
	}

	@SuppressLint("NewApi")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_login);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("账号登录");
		// 隐藏返回键
		LinearLayout back=(LinearLayout) findViewById(R.id.back_iv);
		back.setVisibility(View.INVISIBLE);
		// The form is shown when this extra equals "outlog", when IsOutLogin() is false, or when
		// the stored user ID, true name or phone is missing. A successful login sets IsOutLogin to
		// true, so only a completed earlier login with all three values reaches the else branch.
		// The extra is also passed on to S_LoginTruthActivity.
		String tagString = getIntent().getStringExtra("outlog");

		/**
		 * 未退出帐号而再次访问LoginActivity时直接跳转至MainActivity
		 */
		if ((tagString != null && tagString.equals("outlog")) || !SharedPreferencesUtil.IsOutLogin()
				|| SharedPreferencesUtil.getUserID() == null
				|| SharedPreferencesUtil.getTrueName() == null
				|| SharedPreferencesUtil.getUserID().equals("")
				|| SharedPreferencesUtil.getTrueName().equals("")
				|| "".equals(SharedPreferencesUtil.getTelPhone())) {
			btn_login = (Button) findViewById(R.id.btn_login);
			try {
				// Starts disabled; the text watchers turn it on once both fields hold text.
				btn_login.setEnabled(false);
			} catch (Exception e) {
				MobclickAgent.reportError(this.getApplicationContext(), e);
			}
			// Must run before login_l1 gets its listener below, or that field is still null at
			// that point.
			initView();
			login_account_et = (EditText) findViewById(R.id.et_account);
			// 监听账号输入框的变化
			login_account_et.addTextChangedListener(userTextWatcher);
			password_et = (EditText) findViewById(R.id.et_password);
			// 监听密码输入框的变化
			password_et.addTextChangedListener(psdTextWatcher);
			// The watchers are attached above, before this prefill, so setText fires them and
			// enables the button when both stored values are non-empty.
			if (SharedPreferencesUtil.getUserName() != null) {
				login_account_et.setText(SharedPreferencesUtil.getUserName());
				password_et.setText(SharedPreferencesUtil.getPassWord());
			}
		
			// 找回密码
			findViewById(R.id.forget_psd).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(S_LoginActivity.this,
									S_PwdForgetVerifyTelActivity.class);
							startActivity(intent);
							S_LoginActivity.this.finish();
							CheckActivityIn();
						}
					});
			btn_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "try to login");
					// The order matters: first the network check, then validate(), which also sets
					// the loginUrlString that login() relies on.
					if (NetWorkHelper.IsHaveInternet(getApplicationContext())) {
						if (validate()) {
							login(login_account_et.getText().toString(),
									password_et.getText().toString());
						}
					} else {
						Toast_Util.ToastString(getApplicationContext(), R.string.no_network);
					}
				}
			});
			login_l1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), 
							S_LoginTruthActivity.class);
					intent.putExtra("outlog", tagString);
					startActivity(intent);
					S_LoginActivity.this.finish();
					CheckActivityIn();
				}
			});
		} else {
			// 在用户信息完整的情况下，保持自动登录
			Message msg = new Message();
			// Auto-login path: no request is sent, and case 1 works from the values already
			// stored.
			msg.what = 1;
			mHandler.sendMessage(msg);

		}
	}

	@Override
	protected void loadData() {
		updataVersionDialog = new UpdataVersionDialog(
				"S_LoginActivity", this, mHandler);
		updataVersionDialog.Check_APPVersion(false);
	}

	// 密码输入框监听事件
	TextWatcher psdTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the latest password text so that either watcher can check both fields.
			psdEditTemString = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both watchers apply the same rule: the button is blue and enabled only while both
			// fields are non-empty. Whitespace counts as text here, though validate() trims it
			// later.
			if ((psdEditTemString != null && nameEditTemString != null)
					&& (psdEditTemString.length() > 0 && nameEditTemString
							.length() > 0)) {
				btn_login
						.setBackgroundResource(R.drawable.selector_bg_btn_corner_blue);
				btn_login.setEnabled(true);
			} else {
				btn_login
						.setBackgroundResource(R.drawable.selector_bg_btn_corner_gray);
				btn_login.setEnabled(false);
			}
		}
	};
	
	// 用户名输入框监听事件
	TextWatcher userTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			nameEditTemString = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if ((psdEditTemString != null && nameEditTemString != null)
					&& (psdEditTemString.length() > 0 && nameEditTemString
							.length() > 0)) {
				btn_login
						.setBackgroundResource(R.drawable.selector_bg_btn_corner_blue);
				btn_login.setEnabled(true);
			} else {
				btn_login
						.setBackgroundResource(R.drawable.selector_bg_btn_corner_gray);
				btn_login.setEnabled(false);
			}
		}
	};

	/**
	 * The latest contents of the two fields as seen by the watchers; null until a field first
	 * changes.
	 */
	private CharSequence psdEditTemString;
	private CharSequence nameEditTemString;

	/**
	 * 替换真实姓名登录
	 */
	private void initView() {
		login_l1= (Button) findViewById(R.id.login_l1);
		
	}

	private void login(String userName, String userPsd) {

		// The request uses the trimmed field text, while the untrimmed userPsd argument is what
		// getLoginGson later saves.
		String name = login_account_et.getText().toString().trim();
		String password = password_et.getText().toString().trim();
		Loading();
		RequestParams params = new RequestParams();// 建立参数适配器
		params.addBodyParameter("AppID", "YOUR_APP_ID");
		// loginUrlString decides both the endpoint and the parameter key: UserName for the name
		// endpoint, Phone for the phone endpoint.
		if (Config.LoginByName.equals(loginUrlString))// ID访问路径
		{
			params.addBodyParameter("UserName", name);
		} else if (Config.LoginByPhone.equals(loginUrlString))// 手机号访问路径
		{
			params.addBodyParameter("Phone", name);
		}

		params.addBodyParameter("Password", password);
		HttpUtils http = MyHttpUtils.getInstence(getApplicationContext());
		http.send(HttpRequest.HttpMethod.POST, loginUrlString, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						getLoginGson(responseInfo.result, userPsd);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						disMissDialog();
						// A timeout is recognised by the exception text inside msg; every other
						// failure gets the generic toast.
						if (msg.contains("java.net.SocketTimeoutException")) {
							Toast_Util.ToastTisString(getApplicationContext(),
									"网络连接超时");
						} else {
							Toast_Util.ToastTisString(getApplicationContext(),
									"网络连接失败");
						}
					}
				});
	}

	/*
	 * 解析登录
	 */
	public void getLoginGson(String result, String psd) {

		// When Success is false or the reply cannot be parsed, getresLogin has already queued code
		// -1, so nothing more happens here.
		if (getresLogin(result)) {
			try {

				JSONObject jsonObject = new JSONObject(result);
				Gson gson = new Gson();
				userInfo = gson.fromJson(jsonObject.getString("Data"),
						UserBean.class);
				// Message 1 is only queued on mHandler's looper, so when this runs on that thread
				// the saves below finish before userPerfert reads the stored phone. It is sent
				// even when UserID is null, and in that case nothing is saved.
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
				if (userInfo.getUserID() != null) {
					// 保存登录的用户信息
					SharedPreferencesUtil.saveUserDataToPreferences(userInfo
							.getTelPhone(), userInfo.getUserID(), userInfo
							.getUserName(), psd, userInfo.getUserRoles(),
							userInfo.getTrueName(), userInfo.getAvatarUrl(),
							userInfo.getSchoolID(), userInfo.getStage(),
							userInfo.getEditionID(), userInfo.getAward(),
							userInfo.getSecurityPhone(), userInfo.getSource(),
							userInfo.getLastLoginDate(), userInfo.getToken()

					);

					// The subject list is saved as JSON only when it has at least one entry.
					if (userInfo.getSubjectList() != null
							&& userInfo.getSubjectList().size() > 0) {
						SharedPreferencesUtil.saveSubjectList(gson
								.toJson(userInfo.getSubjectList()));
					}
					// Setting this flag to true is what lets initViews skip the form on the next
					// launch.
					SharedPreferencesUtil.saveIsOutLogin(true);

				}

			} catch (Exception e) {
				// Any parsing or saving error ends as code -1, whose handler hides the dialog.
				Message msg = new Message();
				msg.what = -1;
				mHandler.sendMessage(msg);
			}
		}
	}

	// 解析登录返回成功否
	private boolean getresLogin(String str) {
		boolean resLogin = false;
		try {
			JSONObject jsonObject = new JSONObject(str);
			// getBoolean throws when "Success" is missing or not boolean-like, and that leads into
			// the catch below.
			if (jsonObject.getBoolean("Success")) {
				resLogin = true;

			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("error",
						jsonObject.getString("Message"));
				mHandler.sendMessage(msg);

			}

		} catch (Exception e) {
			// The dialog is dismissed here and again by the -1 handler; disMissDialog checks
			// isShowing, so the second call does nothing.
			disMissDialog();
			Message msg = new Message();
			msg.what = -1;
			msg.getData().putString("error", "登录失败");
			mHandler.sendMessage(msg);

		}

		return resLogin;
	}

	/*
	 * 校验账号和密码输入，并按账号类型选择登录路径
	 */
	private Boolean validate() {
		// Example: password "12345" (5 characters) is rejected. With "123456" the account chooses
		// LoginByPhone only if phoneFormat accepts it and it is exactly 11 characters long;
		// otherwise it chooses LoginByName.
		Boolean isValidate = true;
		String login_account = login_account_et.getText().toString().trim();
		String password = password_et.getText().toString().trim();
		if (!login_account.equals("") && login_account.length() != 0) {
			if (password.equals("") || password.length() == 0) {
				password_et.setFocusable(true);
				password_et.requestFocus();
				Toast_Util.ToastString(getApplicationContext(), R.string.input_password);
				isValidate = false;
			} else {
				if (password.length() < 6) {
					password_et.setFocusable(true);
					password_et.requestFocus();
					Toast_Util.ToastString(getApplicationContext(), R.string.password_length);
					isValidate = false;
				} else {
					if (Verificat.phoneFormat(login_account)) {
						if (login_account.length() != 11) {
							loginUrlString = Config.LoginByName;
						} else {
							loginUrlString = Config.LoginByPhone;
						}
					} else {
						loginUrlString = Config.LoginByName;
					}
				}
			}
		} else {
			isValidate = false;
			login_account_et.setFocusable(true);
			login_account_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(), R.string.input_username);
		}
		return isValidate;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void Loading() {
		// Dismisses any earlier dialog first so that repeated logins do not leave one behind;
		// setCancelable(false) stops the back key from closing it while the request runs.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new MyProgressDialog(this, "登录中...");
		dialog.show();
		dialog.setCancelable(false);

	}

	private void disMissDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	private UpdataVersionDialog updataVersionDialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10,000 ms shows the toast and is recorded; a second press at
			// 11,500 ms (1,500 later) exits, while one at 12,500 ms shows the toast again and
			// restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Session.getSession().cleanUpSession();
				S_StringUtils.loginout("S_LoginActivity", false, null, "");
				S_StringUtils.exitApplication();
				finish();
			}
			// Both back branches consume the event, so the default back handling never runs for
			// this key.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	* 获取设备信息
	*/
	public static String getDeviceInfo(Context context) {
		// Any exception, such as a missing system service or a denied permission, makes the method
		// return null.
		try{
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
			.getSystemService(Context.TELEPHONY_SERVICE);
			// Fallback order: the telephony device ID, then the Wi-Fi MAC, then ANDROID_ID, each
			// used only when the one before it is empty.
			String device_id = tm.getDeviceId();
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
			.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if( TextUtils.isEmpty(device_id) ){
			device_id = mac;
			}
			if( TextUtils.isEmpty(device_id) ){
			device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
			}
				json.put("device_id", device_id);
			return json.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;

}
}
