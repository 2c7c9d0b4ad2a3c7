/*
 * Shows the signed-in user's stage, user name, real name, password and phone, all read from
 * SharedPreferences. The values are reloaded in onResume, so changes made in the password or phone
 * screens it opens appear on return. It also offers a back action.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class S_UserManageActivity extends BaseActivity {
	@ViewInject(R.id.user_stage)
	TextView user_stage;
	@ViewInject(R.id.user_name_tv)
	TextView user_name;
	@ViewInject(R.id.user_true_name_tv)
	TextView user_true_name;
	@ViewInject(R.id.user_psd_tv)
	TextView user_psd;
	@ViewInject(R.id.user_phone_tv)
	TextView user_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {
		// The preferences must be initialized before loadData reads any stored value.
		SharedPreferencesUtil.initPreferences(getApplicationContext());
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_user_manage);
		ViewUtils.inject(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("账号管理");

	}

	@Override
	protected void loadData() {
		user_name.setText(SharedPreferencesUtil.getUserName());
		user_true_name.setText(SharedPreferencesUtil.getTrueName());
		user_stage.setText(SharedPreferencesUtil.getUserStage());
		user_psd.setText(SharedPreferencesUtil.getPassWord());
		user_phone.setText(SharedPreferencesUtil.getTelPhone());

	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	@OnClick(R.id.user_info_back)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.user_psd_layout)
	private void userPsd(View v) {
		Intent intent = new Intent(S_UserManageActivity.this,
				S_ResetPsdActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.user_phone_layout)
	private void intoSetTel(View v) {
		Intent intent = new Intent(S_UserManageActivity.this,
				S_CompleteUserInfoActivity.class);
		// Passes the extra "tag" with the value "reSetTel" to the opened screen.
		intent.putExtra("tag", "reSetTel");
		startActivity(intent);
	}
}
