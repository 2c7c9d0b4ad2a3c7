/*
 * Base for list adapters that keep their rows in myList. getCount, getItem and getItemId come from
 * here, subclasses supply getView, and showDate shortens server timestamps for display.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：保存数据集合，子类只需实现getView
 */
public abstract class S_ListItemAdapter<T> extends BaseAdapter {
    protected List<T> myList;

    public S_ListItemAdapter(Context context) {
    }

    /**
     * 设置数据并刷新列表
     */
    public void setList(List<T> list) {
        this.myList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, while getItem still needs a non-null list.
        return myList == null ? 0 : myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 服务器时间（如 2015-07-30T12:34:28.403）显示到分钟
     */
    protected static String showDate(String date) {
        // date must not be null. The example becomes 2015-07-30 12:34; strings of 16 characters or
        // fewer come back with only T replaced.
        date = date.replace("T", " ");
        return date.length() > 16 ? date.substring(0, 16) : date;
    }
}
