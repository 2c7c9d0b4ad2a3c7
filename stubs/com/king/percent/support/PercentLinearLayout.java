// Stand-in for the percent-support PercentLinearLayout: a plain LinearLayout that inflates from
// XML (percent sizing attributes are not supported; the app's code uses none).
package com.king.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
