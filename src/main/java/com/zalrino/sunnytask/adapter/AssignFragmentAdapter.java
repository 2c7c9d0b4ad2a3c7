/*
 * Shows the teacher's classes in a grid, highlighting each class whose isOclick flag is set. The
 * constructor wires the caller's Next button to a listener that gathers the flagged classes and
 * starts AssignWorkActivity for a result, passing the date held in the grid's tag along with time,
 * term, subject ID and the selected classes. MyDialog separately builds a two-button confirm
 * dialog from a custom layout.
 */
package com.zalrino.sunnytask.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrino.sunnytask.activity.AssignWorkActivity;
import com.zalrino.sunnytask.info.ClassInfo;
import com.zalrino.sunnytasktea.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 布置作业界面
 *
 */
public class AssignFragmentAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ClassInfo> mItemList;
    /**
     * Holder shared across getView calls. It only refers to the current row for the duration of a
     * single call.
     */
    private Holder mHolder;
    private String mSubjectId;//科目ID
    private AlertDialog dlg;
    private Button mNextBtn;
    private GridView contentView;
    private Handler mHandler;
    private Activity activity;
    private String mSysTime, mCurrentTerm;


    /**
     * 构造方法
     *
     * @param context    上下文环境
     * @param mNextBtn   下一步按钮
     * @param subjectId  科目ID
     * @param sysTime    时间
     */
    public AssignFragmentAdapter(Activity activity, Context context, List<ClassInfo> class_list, String sysTime, String currentTerm,
                                 String subjectId, Button mNextBtn, GridView gridView, Handler mHandler) {
        this.mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItemList = class_list;
        this.mCurrentTerm = currentTerm;
        this.mNextBtn = mNextBtn;
        this.contentView = gridView;
        this.mHandler = mHandler;
        this.mSysTime = sysTime;
        this.mSubjectId = subjectId;
        // mNextOnClickListener is a field initializer, and field initializers run before the
        // constructor body, so it is already non-null when registered here.
        this.mNextBtn.setOnClickListener(mNextOnClickListener);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHolder = new Holder();
            convertView = mInflater.inflate(
                    R.layout.assign_center_item, null);
            mHolder.className = (TextView) convertView
                    .findViewById(R.id.assign_item_icon);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        mHolder.className.setText(mItemList.get(position).getClassName());
        // The background is chosen from the flag on every bind, so after a flag changes a
        // notifyDataSetChanged call redraws the highlight, including on recycled views.
        if (mItemList.get(position).isOclick) {
            mHolder.className
                    .setBackgroundResource(R.drawable.s_shape_no_corner_select);
        } else {
            mHolder.className
                    .setBackgroundResource(R.drawable.shape_no_corner);
        }
        return convertView;
    }

    private static class Holder {
        TextView className;
    }

    /**
     * 下一步点击事件
     */
    View.OnClickListener mNextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            List<ClassInfo> select_list = new ArrayList<ClassInfo>();
            // Collects flagged classes in grid order. For example, with four classes where the
            // second and fourth are flagged, the list holds those two in that order.
            for (int j = 0; j < mItemList.size(); j++) {
                if (mItemList.get(j).isOclick == true) {
                    select_list.add(mItemList.get(j));
                }
            }
            // With nothing flagged, the tap does nothing.
            if (select_list.size() != 0) {
                Intent intent = new Intent(mContext, AssignWorkActivity.class);
                // The date comes from the grid view's tag, which has to be set before Next is
                // tapped.
                intent.putExtra("mDate", contentView.getTag().toString());
                intent.putExtra("mSysTime", mSysTime);
                intent.putExtra("mCurrentTerm", mCurrentTerm);
                intent.putExtra("mSubjectId", mSubjectId);
                // The list is an ArrayList, which is Serializable, so the cast holds. Its
                // ClassInfo elements are written out along with it.
                intent.putExtra("list", (Serializable) select_list);
                // Request code 1916 lets the hosting activity's onActivityResult recognise the
                // result of this screen.
                activity.startActivityForResult(intent, 1916);
            }
        }
    };
    /**
     * 弹框
     *
     * @param tag            未使用
     * @param prompt_content dialog的内容
     * @param bt1            需要设置弹框第一个button的点击事件
     * @param bt2            第二个button的点击事件
     */
    public void MyDialog(String tag, String prompt_content,
                         View.OnClickListener bt1, View.OnClickListener bt2) {
        // The dialog is shown first and only then has its window content replaced with the custom
        // layout. The three views are therefore looked up in that window, not in a builder layout.
        dlg = new AlertDialog.Builder(mContext).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.s_dialog_removebinding);
        TextView textView_tips = (TextView) window
                .findViewById(R.id.textView_tips);
        Button button_confirm = (Button) window
                .findViewById(R.id.button_confirm);
        Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
        // A null prompt leaves the layout's own tip text in place.
        if (prompt_content != null) {
            textView_tips.setText(prompt_content);
        }
        button_confirm.setOnClickListener(bt1);
        button_cancel.setOnClickListener(bt2);

    }

}
