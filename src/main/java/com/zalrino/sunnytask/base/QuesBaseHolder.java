/*
 * Base class for the question-page holders. It stores the context, the page view that the pager
 * shows and a stay flag that starts false, and it provides shared helpers. StuSorce fills the
 * teacher-result area inside that page view, so setContext and setContainer must be called before
 * it. onClick does nothing unless a subclass overrides it.
 */
package com.zalrino.sunnytask.base;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytasktea.R;

/**
 * 所有题型holder的父类：保存上下文、页面视图和停留状态
 */
public abstract class QuesBaseHolder implements View.OnClickListener {
    private Context context;
    private View container;//页面视图，ViewPager中显示的就是它
    private boolean stay = false;//页面停留状态

    public QuesBaseHolder() {
    }

    /**
     * 题型：没有地方读取，不保存
     */
    public void setType(String type) {
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public View getContainer() {
        return container;
    }

    public void setContainer(View container) {
        this.container = container;
    }

    public boolean isStay() {
        return stay;
    }

    public void setStay(boolean stay) {
        this.stay = stay;
    }

    /**
     * 还原：停止正在播放的题目音频动画
     */
    public void reduction() {
        FrameView.stop();
    }

    /**
     * 老师做出评价后显示的分数和评语（拍照/背诵题共用的结果区 s_include_tea_result）
     */
    protected void StuSorce(int score) {
        // Every view is looked up in the container, so its layout must include rl_sorce, sorce,
        // imageView_expression and textView_encourage.
        getContainer().findViewById(R.id.rl_sorce).setVisibility(View.VISIBLE);
        ((TextView) getContainer().findViewById(R.id.sorce)).setText(score + "");
        ImageView imageView_expression = (ImageView) getContainer().findViewById(R.id.imageView_expression);
        TextView textView_encourage = (TextView) getContainer().findViewById(R.id.textView_encourage);
        textView_encourage.setTextColor(Color.rgb(141, 191, 122));
        // Score bands: [0,60) cry face, [60,80), [80,100), and exactly 100 for full marks. Any
        // other value shows the number but leaves the face and text unchanged.
        if (score >= 0 && score < 60) {
            imageView_expression.setBackgroundResource(R.drawable.exercise_result_cry);
            textView_encourage.setText(getContext().getResources().getString(R.string.below_sixty));
        } else if (score >= 60 && score < 80) {
            imageView_expression.setBackgroundResource(R.drawable.exercise_result_smile);
            textView_encourage.setText(getContext().getResources().getString(R.string.sixty_to_eighty));
        } else if (score >= 80 && score < 100) {
            imageView_expression.setBackgroundResource(R.drawable.exercise_result_smile);
            textView_encourage.setText(getContext().getResources().getString(R.string.more_than_eighty));
        } else if (score == 100) {
            imageView_expression.setBackgroundResource(R.drawable.exercise_result_smile);
            textView_encourage.setText(getContext().getResources().getString(R.string.full_marks));
        }
    }

    /**
     * 字符串是否为空
     */
    public boolean isNULL(String str) {
        // Strings of only whitespace count as empty here, so three spaces return true, unlike
        // BaseFragment.isNull.
        return str == null || str.trim().length() == 0;
    }

    @Override
    public void onClick(View v) {
    }
}
