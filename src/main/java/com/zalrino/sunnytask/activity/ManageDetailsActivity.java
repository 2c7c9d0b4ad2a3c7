/*
 * Homework detail screen with two swipeable tabs backed by a fixed list of two fragments.
 * initVariables reads the task extras and registers this activity in Session. initViews binds the
 * header and tabs, and loadData builds the fragments and the pager. Tab taps and page swipes are
 * kept in sync through selectTab. The class fragment receives the handler. A message with what
 * equal to 1 makes the activity ask that fragment for the class averages and fill the two header
 * fields.
 */
package com.zalrino.sunnytask.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.sunnytask.fragment.ClassFragment;
import com.zalrino.sunnytask.fragment.ErrorAnalysisFragment;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytasktea.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业详情：班级情况（ClassFragment）和错误分析（ErrorAnalysisFragment）两页
 */
public class ManageDetailsActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "ManageDetailsActivity";
    private String title;
    private String taskID;
    private String className;
    private TextView mAvgScore, mAvgTime;
    private TextView mTabClass, mTabError;
    private ViewPager viewPager;
    private ClassFragment classFragment;
    private ErrorAnalysisFragment errorAnalysisFragment;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 班级平均分、平均用时
                classFragment.getString(new ClassFragment.Callback() {
                    @Override
                    public void getString(String avgScore, String AvgSpendTime) {
                        // Both values must be numeric strings, or parseFloat throws on the main
                        // thread. For example, avgScore "87.6" is floored and shown as 87, and
                        // AvgSpendTime "125.9" is cut to 125 before formatting.
                        mAvgScore.setText("" + (int) Math.floor(Float.parseFloat(avgScore)));
                        mAvgTime.setText(QuestionUtil.classFragmentTime((int) Float.parseFloat(AvgSpendTime)));
                    }
                });
            }
        }
    };

    @Override
    protected void initVariables() {
        title = getIntent().getStringExtra("title");
        taskID = getIntent().getStringExtra("taskID");
        // The className extra is required. If it is absent, toString() is called on null and
        // throws, so the screen fails to open.
        className = getIntent().getCharSequenceExtra("className").toString();
        // 两个分页在 setUserVisibleHint 时可能还未attach，从Session取上下文（ClassFragment 和 ErrorAnalysisFragment 各读一个键）
        Session.getSession().put("ManageDetailsActivity", this);
        Session.getSession().put("session", this);
        Elog(TAG, "taskID = " + taskID + ";className = " + className);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_manage_details);
        ((TextView) findViewById(R.id.manage_details_title)).setText(title);
        findViewById(R.id.manage_details_back).setOnClickListener(this);
        mAvgScore = (TextView) findViewById(R.id.manage_details_avg_score);
        mAvgTime = (TextView) findViewById(R.id.manage_details_avg_time);
        mTabClass = (TextView) findViewById(R.id.manage_details_tab_class);
        mTabError = (TextView) findViewById(R.id.manage_details_tab_error);
        mTabClass.setOnClickListener(this);
        mTabError.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.manage_details_pager);
    }

    @Override
    protected void loadData() {
        // 重建时系统恢复的分页没有本页的 handler：去掉它们，由适配器用下面的新分页重建
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            // Without this, FragmentPagerAdapter would find the restored fragments by their tags
            // and reuse them instead of calling getItem. The new fragments built below would then
            // never be shown.
            getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
        }
        classFragment = new ClassFragment(taskID, handler);
        errorAnalysisFragment = new ErrorAnalysisFragment(taskID, className);
        fragments.add(classFragment);
        fragments.add(errorAnalysisFragment);
        viewPager.setAdapter(new DetailsPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected does not fire for the initial page, so the first tab is colored here.
        selectTab(0);
    }

    /**
     * 选中的Tab文字变蓝
     */
    private void selectTab(int position) {
        // The tab whose index matches position gets the first color and the other tab gets the
        // second. Only positions 0 and 1 exist.
        mTabClass.setTextColor(position == 0 ? Color.parseColor("#4BD2F3") : Color.parseColor("#818181"));
        mTabError.setTextColor(position == 1 ? Color.parseColor("#4BD2F3") : Color.parseColor("#818181"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manage_details_back:
                // Closes the screen without the shared exit animation that other screens use.
                finish();
                break;
            case R.id.manage_details_tab_class:
                viewPager.setCurrentItem(0);
                break;
            case R.id.manage_details_tab_error:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private class DetailsPagerAdapter extends FragmentPagerAdapter {

        public DetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance each time, so the adapter only ever shows the two
            // fragments built in loadData.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // 分页在 setUserVisibleHint(true) 时加载数据，要等它的界面创建后再设为当前页
            if (((Fragment) object).getView() != null) {
                super.setPrimaryItem(container, position, object);
            }
        }
    }
}
