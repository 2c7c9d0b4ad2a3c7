package com.zalrino.sunnytask.myview;

/**
 * DelSlideListView 的侧滑删除监听
 */
public interface OnDeleteListioner {

    /**
     * 该行是否可以侧滑删除；position 为 ListView 中的位置（可能为 -1）
     */
    boolean isCandelete(int position);

    /**
     * 该行已滑开，请求删除
     */
    void onDelete(int position);
}
