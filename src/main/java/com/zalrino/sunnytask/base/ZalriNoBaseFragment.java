/*
 * Common parent type for pager-hosted fragments; it adds nothing beyond Fragment itself.
 */
package com.zalrino.sunnytask.base;

import android.support.v4.app.Fragment;

/**
 * ViewPager分页Fragment的基类（ClassFragment、ErrorAnalysisFragment），
 * 子类在 setUserVisibleHint(true) 时加载数据
 */
public abstract class ZalriNoBaseFragment extends Fragment {

    public ZalriNoBaseFragment() {
    }
}
