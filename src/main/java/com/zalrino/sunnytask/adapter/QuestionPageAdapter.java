/*
 * Builds one ViewPager page per question and picks the holder class from the trimmed question
 * model code. Questions whose model has no holder are first removed from the passed list, so the
 * page numbers and page count given to each holder refer only to the kept questions. All holders
 * are created up front in page order. Each page's view is its holder's container: it is added to
 * the pager on instantiate, removed on destroy, and the same view object serves as the page key.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalrino.sunnytask.base.QuesBaseHolder;
import com.zalrino.sunnytask.info.Question;
import com.zalrino.sunnytask.widgets.QueTypeY20Holder;
import com.zalrino.sunnytask.widgets.QueTypeY21Holder;
import com.zalrino.sunnytask.widgets.QueTypeY22Holder;
import com.zalrino.sunnytask.widgets.QuesType12Holder;
import com.zalrino.sunnytask.widgets.QuesType15or4Holder;
import com.zalrino.sunnytask.widgets.QuesType16Holder;
import com.zalrino.sunnytask.widgets.QuesType2Holder;
import com.zalrino.sunnytask.widgets.QuesType8Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目页面适配器：每道题一页，页面是处理该题型的holder的视图。
 * holder在构造时按页面顺序向S_TaskDetailActivity注册，所以这里一次按顺序全部创建。
 */
public class QuestionPageAdapter extends PagerAdapter {
    private List<QuesBaseHolder> holders = new ArrayList<QuesBaseHolder>();

    /**
     * @param isSubmitWork 1表示页面显示提交作业按钮
     * @param type         StuDoWork, StuDetails, reDone, Exercise, TeaDetail, hightWrongLook
     */
    public QuestionPageAdapter(Context context, Handler handler, ArrayList<Question> questions,
                               int isSubmitWork, String type) {
        // 没有对应holder的题型不显示，从列表中去掉，页码和最后一页的判断都按剩下的题算
        for (int i = questions.size() - 1; i >= 0; i--) {
            // The pattern must match the whole trimmed model, so S15 or Y21 are kept and M3 or S8
            // are dropped. Every code it accepts has a branch below, so each kept question gets a
            // holder.
            if (!model(questions.get(i)).matches("M[12]|[MSY](4|15|12|14)|M8|[MS]16|Y2[012]")) {
                // Walking backwards means removing index i never shifts the questions still to be
                // checked. The removal changes the caller's list itself.
                questions.remove(i);
            }
        }
        // count is taken after filtering, so with five kept questions the holders receive page
        // indexes 0 to 4 and a total of 5.
        int count = questions.size();
        for (int i = 0; i < count; i++) {
            Question question = questions.get(i);
            QuesBaseHolder holder = null;
            String model = model(question);
            if (model.equals("M1") || model.equals("M2")) {
                holder = new QuesType2Holder(context, question, i, count, type, question.getSmallQuestions());
            } else if (model.equals("M4") || model.equals("S4") || model.equals("Y4")
                    || model.equals("M15") || model.equals("S15") || model.equals("Y15")) {
                // Only the 4/15 and 12/14 holders receive the handler and the submit-button flag,
                // turned into a boolean here from isSubmitWork == 1.
                holder = new QuesType15or4Holder(context, question, i, count, type, isSubmitWork == 1, handler);
            } else if (model.equals("M12") || model.equals("S12") || model.equals("Y12")
                    || model.equals("M14") || model.equals("S14") || model.equals("Y14")) {
                holder = new QuesType12Holder(context, question, i, count, type, isSubmitWork == 1, handler);
            } else if (model.equals("M8")) {
                holder = new QuesType8Holder(context, question, i, count, type, question.getSmallQuestions());
            } else if (model.equals("M16") || model.equals("S16")) {
                holder = new QuesType16Holder(context, question, i, count, type, question.getSmallQuestions());
            } else if (model.equals("Y20")) {
                holder = new QueTypeY20Holder(context, question, i, count, type);
            } else if (model.equals("Y21")) {
                holder = new QueTypeY21Holder(context, question, i, count, type);
            } else if (model.equals("Y22")) {
                holder = new QueTypeY22Holder(context, question, i, count, type);
            }
            holders.add(holder);
        }
    }

    private static String model(Question question) {
        return question.getQuestionModel().trim();
    }

    @Override
    public int getCount() {
        return holders.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the views themselves, matching what instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = holders.get(position).getContainer();
        // The holder keeps its view after destroyItem removes it, so revisiting a page re-adds the
        // same view object with its earlier state.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
