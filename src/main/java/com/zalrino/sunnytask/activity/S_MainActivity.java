/*
 * Hosts the teacher's four main tabs as fragments under a RadioGroup, wired up through
 * FragmentTabAdapter. The starting tab depends on a "selectClass" intent extra. ManageFragment
 * gets a callback that jumps to the assign tab. Two back presses close together clear the session
 * and end the process. Activity results are routed to the manage tab or the personal-centre
 * fragment.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zalrino.sunnytask.adapter.FragmentTabAdapter;
import com.zalrino.sunnytask.fragment.AssignFragment;
import com.zalrino.sunnytask.fragment.ManageFragment;
import com.zalrino.sunnytask.fragment.PersonCenterFragment;
import com.zalrino.sunnytask.fragment.SchoolConnectFragment;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytasktea.R;

import java.util.ArrayList;
import java.util.List;

public class S_MainActivity extends FragmentActivity implements View.OnClickListener {
    private String TAG = "MainActivity";
    public List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Indexes match the order of fragments: 0 manage, 1 assign, 2 school-connect, 3 personal
     * centre.
     */
    public RadioButton[] menuTabs = new RadioButton[4];
    private FragmentTabAdapter tabAdapter;
    private ManageFragment manageFragment;// 管理
    private AssignFragment assignFragment;// 布置
    private SchoolConnectFragment schoolConnectFragment;// 家校
    private PersonCenterFragment personCenterFragment;// 我的
    public RadioGroup rgs;
    private int num = 0;
    private boolean isPush = false;

    /**
     * Handed to ManageFragment, which can call it to check tab button 1. That button lines up with
     * assignFragment in the list.
     */
    public S_MainCallBack callback = new S_MainCallBack() {
        @Override
        public void update() {
            //1 是布置
            menuTabs[1].setChecked(true);// 点击跳转布置
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_main);
        initView();
    }

    private void initView() {
        manageFragment = new ManageFragment(callback);
        assignFragment = new AssignFragment();
        schoolConnectFragment = new SchoolConnectFragment();
        personCenterFragment = new PersonCenterFragment();
        fragments.add(manageFragment);
        fragments.add(assignFragment);
        fragments.add(schoolConnectFragment);
        fragments.add(personCenterFragment);
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        menuTabs[0] = (RadioButton) findViewById(R.id.tab_rb_a);
        menuTabs[1] = (RadioButton) findViewById(R.id.tab_rb_b);
        menuTabs[2] = (RadioButton) findViewById(R.id.tab_rb_c);
        menuTabs[3] = (RadioButton) findViewById(R.id.tab_rb_d);

        // num becomes 1 only when the extra equals "selectClass", and otherwise 0. It is passed to
        // the adapter as the starting tab index.
        if (getIntent().getStringExtra("selectClass") != null && getIntent().getStringExtra("selectClass").equals("selectClass")) {
            num = 1;
        } else {
            num = 0;
        }
        Log.e(TAG, "num = " + num);
        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs, num);
    }

    /**
     * 切换到指定Fragment
     *
     * @param page
     */
    public void setFragmentChange(int page) {
        // page must be 0 to 3, or fragments.get throws. The current tab is paused first. The
        // target is resumed if it is already added, or added to tab_content if not, and the
        // transaction is committed last.
        if (fragments != null) {
            Fragment fragment = fragments.get(page);
            FragmentTransaction ft = tabAdapter.obtainFragmentTransaction(page);
            tabAdapter.getCurrentFragment().onPause(); // 暂停当前tab

            if (fragment.isAdded()) {
                fragment.onResume(); // 启动目标tab的onResume()
            } else {
                ft.add(R.id.tab_content, fragment);
            }
            tabAdapter.showTab(page); // 显示目标tab

            ft.commit();
        }
    }


    /**
     * Time of the last back press that showed the exit prompt. Zero makes the first press always
     * show it.
     */
    long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press 2000 ms or more after the prompt only prompts again. Example: prompt at t
            // and a second press at t+1500 exits, but a second press at t+2500 re-prompts and
            // resets exitTime.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // The session is cleared and the logout recorded before the process is killed,
                // because nothing runs after killProcess.
                Session.getSession().cleanUpSession();
                S_StringUtils.loginout("S_MainActivity", false, null, "");
                S_StringUtils.exitApplication();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            // The back press is consumed, so the default back handling never finishes the activity
            // on its own.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause COME");


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult requestCode = " + requestCode + ";resultCode = " + resultCode);
        if (requestCode == 1916) {
            if (data != null) {
                // num defaults to 0 when the extra is missing. With 0, the manage tab is checked
                // and its list is reloaded for the returned subject id.
                int num = data.getIntExtra("num", 0);
                String subjectId = data.getStringExtra("mSubjectId");
                if (num == 0) {
                    menuTabs[0].setChecked(true);

                    if (manageFragment != null) {
                        manageFragment.upDataList(subjectId);
                    }
                }
            }
        } else {

            // All other request codes are forwarded only while the personal-centre fragment is
            // visible. Otherwise they are dropped.
            if (personCenterFragment != null && personCenterFragment.isVisible())
                personCenterFragment.My_ActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


}
