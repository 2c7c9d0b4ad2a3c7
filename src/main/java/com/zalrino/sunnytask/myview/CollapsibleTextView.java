/*
 * A text view that acts as its own click listener, switching on each click between three
 * ellipsized lines and an unlimited number of lines.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可折叠的文字：默认只显示前几行（末尾省略），点击展开全文，再点击收起
 */
public class CollapsibleTextView extends TextView implements View.OnClickListener {

    /** 折叠时显示的行数 */
    private static final int COLLAPSED_LINES = 3;
    /**
     * Starts true to match the three-line limit set in the constructor; onClick flips it first and
     * then applies the matching limit.
     */
    private boolean collapsed = true;

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        // Integer.MAX_VALUE in effect removes the line limit.
        setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
    }
}
