/*
 * Shows the saved teacher name, account and phone number, and offers account management and
 * logout. The three TextViews are filled from SharedPreferencesUtil when the view is created, and
 * again when My_ActivityResult gets the account-management request code. Logout clears the
 * session, signs out, opens the login screen and finishes the host activity.
 */
package com.zalrino.sunnytask.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.sunnytask.activity.S_LoginActivity;
import com.zalrino.sunnytask.activity.S_UserManageActivity;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytasktea.R;

/**
 * 我的：显示当前老师的信息，进入账号管理，退出登录
 */
public class PersonCenterFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "PersonCenterFragment";
    /**
     * It is passed to the activity's startActivityForResult, so the result reaches the activity
     * rather than this fragment.
     */
    private static final int USER_MANAGE = 1917;// 账号管理请求码
    private TextView mTrueName;// 真实姓名
    private TextView mUserName;// 账号
    private TextView mPhone;// 手机号

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_center, null);
        mTrueName = (TextView) view.findViewById(R.id.person_true_name);
        mUserName = (TextView) view.findViewById(R.id.person_user_name);
        mPhone = (TextView) view.findViewById(R.id.person_phone);
        RelativeLayout userManage = (RelativeLayout) view.findViewById(R.id.person_user_manage);
        userManage.setOnClickListener(this);
        Button logout = (Button) view.findViewById(R.id.person_logout);
        logout.setOnClickListener(this);
        // The values come from local preferences, not the server, so they show whatever was last
        // saved.
        showUserInfo();
        return view;
    }

    /**
     * 显示保存的用户信息
     */
    private void showUserInfo() {
        mTrueName.setText(SharedPreferencesUtil.getTrueName());
        mUserName.setText(SharedPreferencesUtil.getUserName());
        mPhone.setText(SharedPreferencesUtil.getTelPhone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_user_manage:
                // 结果由S_MainActivity.onActivityResult转给My_ActivityResult
                getActivity().startActivityForResult(new Intent(getActivity(), S_UserManageActivity.class), USER_MANAGE);
                break;
            case R.id.person_logout:
                ELog(TAG, "退出登录");
                Session.getSession().cleanUpSession();
                // 通知服务器注销，并清除本地登录状态（不再自动登录）
                S_StringUtils.loginout("PersonCenterFragment", true, null, "");
                // finish() below closes the host activity, so Back from the login screen does not
                // return here.
                Intent intent = new Intent(getActivity(), S_LoginActivity.class);
                intent.putExtra("outlog", "outlog");
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }

    /**
     * 从账号管理返回后刷新显示的信息
     */
    public void My_ActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, a cancel included, triggers a refresh, and data is not read.
        if (requestCode == USER_MANAGE) {
            showUserInfo();
        }
    }
}
