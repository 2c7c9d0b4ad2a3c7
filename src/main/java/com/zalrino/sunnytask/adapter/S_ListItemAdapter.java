package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：保存数据集合，子类只需实现getView
 */
public abstract class S_ListItemAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> myList;

    public S_ListItemAdapter(Context context) {
        this.mContext = context;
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
        return myList == null ? 0 : myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList == null ? null : myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
