/*
 * Renders a tree of units (level 0), headings (level 1) and questions (level 2) on top of
 * TreeListViewAdapter, and keeps question selection and per-unit selected counts in step. Tapping
 * a question flips its isSelect flag, adjusts its unit's NumSelected and posts code 17895719 to
 * the internal mHandler. mHandler forwards the question to the outer handler as 17895718 when it
 * is now selected or 17895720 when it is not, then refreshes the list. For M1/M2 questions, the
 * repeat-count label opens CustomDialog with mHandler, and a 17895712 message carrying the count
 * in arg2 marks the question selected. unitNodes is shared state, filled while unit rows are drawn
 * and read on question taps.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.sunnytask.info.AllUnitInfo;
import com.zalrino.sunnytask.myview.CustomDialog;
import com.zalrino.sunnytask.tree.Node;
import com.zalrino.sunnytasktea.R;

import java.util.HashMap;
import java.util.List;

/**
 * 布置作业整合界面适配器
 *
 */
public class AssignWorkAdapter<T> extends TreeListViewAdapter<T> {
    private String TAG = "AssignWorkAdapter";
    private Handler mHandler, handler;
    private Context context;
    private ListView tree;
    HashMap<String, View> viewsByTag = new HashMap<String, View>();
    /**
     * Unit ID to unit node map, filled as level-0 rows are bound. Question taps use it to find the
     * node whose selected count changes.
     */
    public HashMap<String, Node> unitNodes = new HashMap<String, Node>();

    public AssignWorkAdapter(ListView mTree, Context context, List<T> datas,
                             int defaultExpandLevel, Handler handler, String mEditionID)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel, mEditionID);
        this.context = context;
        this.handler = handler;
        // Created after super() returns. The no-argument Handler constructor binds to the
        // constructing thread's Looper, so the adapter must be built on a thread that has one.
        createHandler();
    }

    private void createHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A fresh Message goes to the outer handler rather than forwarding msg, which is
                // still being dispatched here.
                Message message = new Message();
                switch (msg.what) {
                    // Sets the repeat count from arg2, forces the question selected and reports it
                    // upstream as selected.
                    case 17895712:
                        AllUnitInfo.QuestionInfo questionInfo = (AllUnitInfo.QuestionInfo) msg.obj;
                        questionInfo.setQuesTimes(msg.arg2);
                        questionInfo.setSelect(true);
                        message.what = 17895718;
                        message.obj = questionInfo;
                        handler.sendMessage(message);
                        updateList();
                        break;
                    // The tree click listener has already flipped the flag, so the new state
                    // decides the code: selected becomes 17895718, deselected becomes 17895720.
                    case 17895719:
                        AllUnitInfo.QuestionInfo toggledInfo = (AllUnitInfo.QuestionInfo) msg.obj;
                        Message toggleMessage = new Message();
                        if (toggledInfo.isSelect()) {
                            toggleMessage.what = 17895718;
                        } else {
                            toggleMessage.what = 17895720;
                        }
                        toggleMessage.obj = toggledInfo;
                        handler.sendMessage(toggleMessage);
                        updateList();
                        break;
                    // Forces the question deselected and reports it upstream with the same code.
                    case 17895720:
                        AllUnitInfo.QuestionInfo clearedInfo = (AllUnitInfo.QuestionInfo) msg.obj;
                        clearedInfo.setSelect(false);
                        Message clearMessage = new Message();
                        clearMessage.what = 17895720;
                        clearMessage.obj = clearedInfo;
                        handler.sendMessage(clearMessage);
                        updateList();
                        break;

                    default:
                        break;
                }
            }

        };
    }

    /**
     * 更新Listview数据
     */
    public void updateList() {
        // Both calls make the attached ListView rebind its rows. The second also marks the current
        // data as no longer valid.
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    private class ViewHolder {
        TextView tilename;// Item名
        RelativeLayout itemLayout;//Item布局
        ImageView expandIco;
        TextView numText;//选取Item的数量
        ImageView icoSeclect;//Item选取图标
        TextView questionName;
        TextView questionTimes;
    }

    @Override
    public View getConvertView(Node node, final int position, View convertView,
                               ViewGroup parent, final String converViewTag) {

        final ViewHolder holder;
        // 复用Item布局
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, parent, false);
            holder = new ViewHolder();
            holder.expandIco = (ImageView) convertView
                    .findViewById(R.id.id_item_icon);
            holder.tilename = (TextView) convertView
                    .findViewById(R.id.title_name);
            holder.numText = (TextView) convertView
                    .findViewById(R.id.num_selected);
            holder.icoSeclect = (ImageView) convertView
                    .findViewById(R.id.ico_seclect);
            holder.questionName = (TextView) convertView
                    .findViewById(R.id.question_name);
            holder.questionTimes = (TextView) convertView
                    .findViewById(R.id.question_times);
            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.item);
            convertView.setTag(holder);
            viewsByTag.put(converViewTag, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each row's count label is tagged with its current position, which changes as views are
        // recycled.
        holder.questionTimes.setTag(position);
        // Levels 0 and 1 take the expand icon from the node, while level 2 goes straight to
        // question rendering. A node at any other level only gets its icon set here.
        if (node.getLevel() != 2) {
            holder.expandIco.setVisibility(View.VISIBLE);
            holder.expandIco.setImageResource(node.getIcon());

            if (node.getLevel() == 1) {// 标题目录
                holder.itemLayout.setBackgroundResource(R.color.white);
                holder.icoSeclect.setVisibility(View.INVISIBLE);
                holder.questionName.setVisibility(View.INVISIBLE);
                holder.questionTimes.setVisibility(View.INVISIBLE);
                holder.tilename.setVisibility(View.VISIBLE);
                holder.tilename.setTextColor(Color.GRAY);
                // A level-1 node that carries question info is drawn as a question row instead of
                // a heading.
                if (node.getQuestionInfo() == null) {
                    holder.tilename.setText(node.getName());
                } else {
                    assignHome(holder, node, position);
                }
                holder.numText.setVisibility(View.GONE);

            } else if (node.getLevel() == 0) {// 单元目录
                // Registers the unit for question taps. A question's unit is only found once that
                // unit's own row has been bound at least once.
                unitNodes.put(node.getUnitInfoBean().getUnitId(), node);
                holder.itemLayout.setBackgroundResource(R.color.bg_assign_unit);
                holder.icoSeclect.setVisibility(View.INVISIBLE);
                holder.questionName.setVisibility(View.INVISIBLE);
                holder.questionTimes.setVisibility(View.INVISIBLE);
                holder.tilename.setVisibility(View.VISIBLE);
                holder.tilename.setTextColor(Color.WHITE);
                holder.tilename.setText(node.getUnitInfoBean().getUnitName());
                // With NumSelected 3, the label reads "已选3题". With 0, the label is hidden.
                if (node.getUnitInfoBean().getNumSelected() != 0) {
                    holder.numText.setVisibility(View.VISIBLE);
                    holder.numText.setText("已选"
                            + node.getUnitInfoBean().getNumSelected() + "题");
                } else {
                    holder.numText.setVisibility(View.GONE);
                }

            }

        } else if (node.getLevel() == 2) {// 题目
            assignHome(holder, node, position);
        }
        return convertView;
    }

    // 抽取了布置作业展开后的Item的image资源设置相关代码
    private void assignHome(final ViewHolder holder, final Node mNode, final int position) {
        // Installs a new tree click listener each time a question row is bound. The listener works
        // only from the node it is given, not from mNode, so which row installed it makes no
        // difference.
        setOnTreeNodeClickListener(new OnTreeNodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                Log.e("AssignWorkActivity", "点击了");
                Message msg = new Message();
                // Example: a selected question whose unit has NumSelected 3 becomes deselected,
                // the unit drops to 2, and mHandler then forwards 17895720. The reverse tap brings
                // the count back to 3 and forwards 17895718.
                if (node.getQuestionInfo().isSelect()) {
                    node.getQuestionInfo().setSelect(false);
                    Node unitNode = unitNodes.get(node.getQuestionInfo().getUnitID());
                    unitNode.getUnitInfoBean().setNumSelected(
                            unitNode.getUnitInfoBean().getNumSelected() - 1);
                } else {
                    node.getQuestionInfo().setSelect(true);
                    Node unitNode = unitNodes.get(node.getQuestionInfo().getUnitID());
                    unitNode.getUnitInfoBean().setNumSelected(
                            unitNode.getUnitInfoBean().getNumSelected() + 1);
                }
                msg.obj = node.getQuestionInfo();
                msg.what = 17895719;
                mHandler.sendMessage(msg);
            }
        });

        holder.itemLayout.setBackgroundResource(R.color.white);
        holder.icoSeclect.setVisibility(View.VISIBLE);
        holder.numText.setVisibility(View.GONE);
        holder.questionName.setVisibility(View.VISIBLE);
        holder.tilename.setVisibility(View.INVISIBLE);
        holder.questionName.setText(mNode.getName());
        // This title overwrites the node name set just above, so the title is what shows.
        holder.questionName.setText(mNode.getQuestionInfo()
                .getQuestionTitle());


        // Only models M1 and M2 show the expand icon and the repeat-count label. Every other model
        // hides both.
        if (mNode.getQuestionInfo().getQuestionModel()
                .equals("M1")
                || mNode.getQuestionInfo().getQuestionModel()
                .equals("M2")) {
            holder.expandIco.setVisibility(View.VISIBLE);
            holder.expandIco.setImageResource(mNode.getIcon());
            holder.questionTimes.setVisibility(View.VISIBLE);
            // An unset count of 0 becomes 1, so a fresh question reads "跟读1次".
            if (mNode.getQuestionInfo().getQuesTimes() == 0) {
                mNode.getQuestionInfo().setQuesTimes(1);
            }
            holder.questionTimes.setText("跟读"
                    + mNode.getQuestionInfo().getQuesTimes() + "次");
            holder.questionTimes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Node unitNode = unitNodes.get(mNode.getQuestionInfo().getUnitID());
                    // The count dialog opens only for a selected question. It receives mHandler,
                    // so the chosen count comes back through the 17895712 case.
                    if (mNode.getQuestionInfo().isSelect()) {
                        CustomDialog.createArrangeCountDialog(context, mHandler, position,
                                mNode.getQuestionInfo(), unitNode);
                    }
                }
            });

        } else {
            holder.expandIco.setVisibility(View.INVISIBLE);
            holder.questionTimes.setVisibility(View.INVISIBLE);
        }
        // Selected rows use the blue colour and icons, and unselected rows use grey. The expand
        // icon image is swapped even when that icon is invisible.
        if (mNode.getQuestionInfo().isSelect()) {
            holder.icoSeclect.setBackgroundResource(R.drawable.selected_question);
            holder.questionName.setTextColor(Color.parseColor("#4BD2F3"));
            holder.questionTimes.setTextColor(Color.parseColor("#4BD2F3"));
            holder.expandIco.setImageResource(R.drawable.push_blue);
        } else {
            holder.icoSeclect
                    .setBackgroundResource(R.drawable.unselected_question);
            holder.questionName.setTextColor(Color.parseColor("#818181"));
            holder.questionTimes.setTextColor(Color.parseColor("#818181"));
            holder.expandIco.setImageResource(R.drawable.push_black);
        }
    }

}
