/*
 * Drives bottom-tab navigation by pairing the i-th RadioButton in a RadioGroup with the i-th
 * Fragment in a list. The constructor adds the starting fragment, checks its button, and only then
 * registers itself as the group's listener. Each later check change finds the checked button's
 * index. It adds that fragment on first use or resumes it otherwise, shows it, hides every other
 * added fragment and records it in currentTab. showTab does the same show/hide switch without
 * adding fragments or changing the radio selection.
 */
package com.zalrino.sunnytask.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 主界面底部Tab切换：RadioGroup中第i个RadioButton对应第i个Fragment，
 * 选中时显示该Fragment（第一次选中时添加），隐藏其余Fragment
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
    private List<Fragment> fragments; // 一个tab页面对应一个Fragment
    private RadioGroup rgs; // 用于切换tab
    private FragmentActivity fragmentActivity; // Fragment所属的Activity
    private int fragmentContentId; // Activity中所要被替换的区域的id
    private int currentTab; // 当前Tab页面索引

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
                              int fragmentContentId, RadioGroup rgs, int initialIndex) {
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        // initialIndex must be a valid position both in the fragment list and among the group's
        // radio buttons, because getRadioButton returns null past the last button.
        this.currentTab = initialIndex;

        // 默认显示第initialIndex页
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        ft.add(fragmentContentId, fragments.get(initialIndex));
        ft.commit();

        // The button is checked before the listener is registered below, so this check does not
        // run onCheckedChanged and the starting fragment is not added a second time.
        getRadioButton(initialIndex).setChecked(true);
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // A checkedId that matches no button, such as -1 when the group is cleared, leaves every
        // fragment as it is.
        for (int i = 0; i < fragments.size(); i++) {
            if (getRadioButton(i).getId() == checkedId) {
                Fragment fragment = fragments.get(i);
                FragmentTransaction ft = obtainFragmentTransaction(i);

                // currentTab still names the previously shown tab here and moves to i only after
                // the transaction is built.
                getCurrentFragment().onPause(); // 暂停当前tab

                // A fragment is added only the first time its tab is chosen; after that it is only
                // shown and hidden, so it stays in the manager with its state.
                if (fragment.isAdded()) {
                    fragment.onResume(); // 启动目标tab的onResume()
                } else {
                    ft.add(fragmentContentId, fragment);
                }
                ft.show(fragment);
                for (int j = 0; j < fragments.size(); j++) {
                    if (j != i && fragments.get(j).isAdded()) {
                        ft.hide(fragments.get(j));
                    }
                }
                currentTab = i; // 更新目标tab为当前tab
                ft.commit();
                return;
            }
        }
    }

    /**
     * 第index个RadioButton（只计RadioGroup中的RadioButton）
     */
    private RadioButton getRadioButton(int index) {
        // Only direct RadioButton children are counted, so other views between them do not shift
        // the index. With children [button, divider, button], index 1 returns the third child.
        int n = 0;
        for (int i = 0; i < rgs.getChildCount(); i++) {
            View child = rgs.getChildAt(i);
            if (child instanceof RadioButton) {
                if (n == index) {
                    return (RadioButton) child;
                }
                n++;
            }
        }
        return null;
    }

    /**
     * 切换tab：显示第idx页，隐藏其余页
     *
     * @param idx
     */
    public void showTab(int idx) {
        FragmentTransaction ft = obtainFragmentTransaction(idx);
        ft.show(fragments.get(idx));
        for (int i = 0; i < fragments.size(); i++) {
            if (i != idx && fragments.get(i).isAdded()) {
                ft.hide(fragments.get(i));
            }
        }
        ft.commit();
        currentTab = idx; // 更新目标tab为当前tab
    }

    /**
     * 获取一个FragmentTransaction
     *
     * @param index
     * @return
     */
    public FragmentTransaction obtainFragmentTransaction(int index) {
        return fragmentActivity.getSupportFragmentManager().beginTransaction();
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }
}
