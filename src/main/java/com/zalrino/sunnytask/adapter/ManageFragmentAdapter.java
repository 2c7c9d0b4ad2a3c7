/*
 * Binds each ClassTasksInfo to a manage_fragment_item row showing the title, deadline, submit
 * count and a state label. Rows are recycled: a ViewHolder of the four TextViews is stored as the
 * view's tag when a row is first inflated and is read back afterwards. The list lives in the base
 * class's myList and is replaced through setData, which also refreshes the list.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.sunnytask.info.ClassTasksInfo;
import com.zalrino.sunnytask.myview.OnDeleteListioner;
import com.zalrino.sunnytasktea.R;

import java.util.List;

/**
 * 作业管理列表适配器：作业标题、截止时间、提交人数、进行中/已结束
 */
public class ManageFragmentAdapter extends S_ListItemAdapter<ClassTasksInfo> {
    private LayoutInflater mInflater;

    public ManageFragmentAdapter(Context context, List<ClassTasksInfo> list) {
        super(context);
        // The list is kept as given, not copied, so the caller's later changes to it appear after
        // the next refresh.
        this.myList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 侧滑删除由 DelSlideListView 回调，列表行不用这个监听，不保存
     */
    public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
    }

    public void setData(List<ClassTasksInfo> list) {
        setList(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against parent without attaching gives the row the parent's layout
            // parameters, and the ListView attaches the row itself.
            convertView = mInflater.inflate(R.layout.manage_fragment_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.manage_item_title);
            holder.deadline = (TextView) convertView.findViewById(R.id.manage_item_deadline);
            holder.submit = (TextView) convertView.findViewById(R.id.manage_item_submit);
            holder.state = (TextView) convertView.findViewById(R.id.manage_item_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClassTasksInfo bean = myList.get(position);
        holder.title.setText(bean.getTaskTitle());
        // showDate shortens the server time to minutes, so 2015-07-30T12:34:28.403 shows as
        // 2015-07-30 12:34.
        holder.deadline.setText("截止时间：" + showDate(bean.getDeadline()));
        // For example, 12 submitted out of 40 shows as 已提交 12/40.
        holder.submit.setText("已提交 " + bean.getSubmitCount() + "/" + bean.getTotalCount());
        // Both branches set text and color, so a recycled row never keeps the previous row's label
        // or color.
        if (bean.isIng()) {
            holder.state.setText("进行中");
            holder.state.setTextColor(Color.parseColor("#4BD2F3"));
        } else {
            holder.state.setText("已结束");
            holder.state.setTextColor(Color.parseColor("#818181"));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView title;// 作业标题
        TextView deadline;// 截止时间
        TextView submit;// 提交人数
        TextView state;// 进行中/已结束
    }
}
