/*
 * Lists students in the given order as a ranking, showing for each one a rank badge, name, task
 * status, time spent and score. Rows are recycled through a ViewHolder. The time and score strings
 * are parsed as floats, and the raw text is shown when parsing fails. A delete flag is stored and
 * exposed through setDelete/isDelete for callers.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.sunnytask.info.ClassDetailsInfo;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytasktea.R;

import java.util.List;

/**
 * 班级列表适配器
 */
public class ClassListFragmentAdapter extends BaseAdapter {
    private Context mContext;
    private List<ClassDetailsInfo> mItemList;
    private LayoutInflater mInflater;
    private boolean delete = false;

    public ClassListFragmentAdapter(Context context, List<ClassDetailsInfo> classDetailsInfo_list) {
        this.mContext = context;
        this.mItemList = classDetailsInfo_list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isDelete() {
        return this.delete;
    }

    @Override
    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // With no list, a boxed 0 is returned instead of an item.
        return mItemList == null ? 0 : mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.class_fragment_item, null);
            viewHolder.top = (TextView) convertView
                    .findViewById(R.id.manage_d_list_top);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.manage_d_list_name);
            viewHolder.typeTextview = (TextView) convertView.findViewById(R.id.manage_d_list_type);
            viewHolder.typeImg = (ImageView) convertView.findViewById(R.id.manage_d_list_type_img);
            viewHolder.scoreImg = (ImageView) convertView.findViewById(R.id.img_sorce);
            viewHolder.date = (TextView) convertView.findViewById(R.id.manage_d_list_time);
            viewHolder.results = (TextView) convertView
                    .findViewById(R.id.manage_d_list_results);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rank is simply position + 1. The adapter does not sort, so the list's order is the
        // ranking.
        int rank = position + 1;
        // The default badge is set first so that a recycled top-three row reverts. Position 0 then
        // shows "1" on the class_list_1_point badge.
        viewHolder.top.setBackgroundResource(R.drawable.class_list_4_point);
        viewHolder.top.setText(String.valueOf(rank));
        switch (rank) {
            case 1:
                viewHolder.top.setBackgroundResource(R.drawable.class_list_1_point);
                break;
            case 2:
                viewHolder.top.setBackgroundResource(R.drawable.class_list_2_point);
                break;
            case 3:
                viewHolder.top.setBackgroundResource(R.drawable.class_list_3_point);
                break;
        }


        ClassDetailsInfo bean = mItemList.get(position);
        if (bean != null) {
            viewHolder.name.setText(bean.getTrueName());
            String tvStatus = "未完成";
            // State 4 shows "补交", state 2 shows "已完成", and any other value shows "未完成".
            if (bean.getStuTaskState() == 4) {
                tvStatus = "补交";
            } else if (bean.getStuTaskState() == 2) {
                tvStatus = "已完成";
            }
            viewHolder.typeTextview.setVisibility(View.VISIBLE);
            viewHolder.typeTextview.setText(tvStatus);
            viewHolder.typeImg.setVisibility(View.GONE);

            try {
                // Spend time is parsed as a float and truncated before formatting, so "75.8" is
                // passed as 75. A null or non-numeric value throws, and the catch shows the raw
                // string.
                viewHolder.date.setText("" + QuestionUtil
                        .classFragmentTime((int) Float.parseFloat(bean.getSpendTime())));
            } catch (Exception e) {
                viewHolder.date.setText("" + bean.getSpendTime());
            }

            try {
                // The score is floored, and -1 shows the no-score image instead of a number.
                // "86.7" displays as 86, while "-0.5" also floors to -1 and shows the image.
                if ((int) Math.floor(Float.parseFloat(bean.getStuScore())) == -1) {
                    viewHolder.results.setVisibility(View.GONE);
                    viewHolder.scoreImg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.scoreImg.setVisibility(View.GONE);
                    viewHolder.results.setVisibility(View.VISIBLE);
                    viewHolder.results.setText("" + (int) Math.floor(Float.parseFloat(bean.getStuScore())));
                }

            } catch (Exception e) {
                // On a parse failure the raw text shows, and the no-score image of a recycled row
                // is hidden.
                viewHolder.scoreImg.setVisibility(View.GONE);
                viewHolder.results.setVisibility(View.VISIBLE);
                viewHolder.results.setText("" + bean.getStuScore());
                e.printStackTrace();
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView top;
        public ImageView typeImg;
        public TextView name;
        public TextView typeTextview;
        public TextView date;
        /**
         * Although private, this field is still reachable from the enclosing adapter, because it
         * is a nested class.
         */
        private TextView results;
        public ImageView scoreImg;
    }
}
