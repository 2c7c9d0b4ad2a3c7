/*
 * Binds each SchoolMessagesInfo to a school_connect_item row with the title, the sender, the
 * creation time cut to minutes and a CollapsibleTextView for the body. Rows are recycled through a
 * ViewHolder kept in the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.sunnytask.info.SchoolMessagesInfo;
import com.zalrino.sunnytask.myview.CollapsibleTextView;
import com.zalrino.sunnytasktea.R;

import java.util.List;

/**
 * 学校通知列表适配器：标题、发送人、时间、可折叠的通知内容
 */
public class SchoolConnectFragmentAdapter extends S_ListItemAdapter<SchoolMessagesInfo> {
    private LayoutInflater mInflater;

    public SchoolConnectFragmentAdapter(Context context, List<SchoolMessagesInfo> list, Handler handler) {
        super(context);
        // The list is kept as given and read by position in getView.
        this.myList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.school_connect_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.school_item_title);
            holder.name = (TextView) convertView.findViewById(R.id.school_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.school_item_time);
            holder.content = (CollapsibleTextView) convertView.findViewById(R.id.school_item_content);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its holder, so every field is set again below to overwrite the
            // previous message.
            holder = (ViewHolder) convertView.getTag();
        }
        SchoolMessagesInfo bean = myList.get(position);
        holder.title.setText(bean.getTitle());
        holder.name.setText(bean.getSenderName());
        // showDate cuts the server time to minutes, for example 2015-07-30 12:34.
        holder.time.setText(showDate(bean.getCreateDate()));
        holder.content.setText(bean.getContent());
        return convertView;
    }

    private class ViewHolder {
        TextView title;// 标题
        TextView name;// 发送人
        TextView time;// 发送时间
        CollapsibleTextView content;// 通知内容
    }
}
