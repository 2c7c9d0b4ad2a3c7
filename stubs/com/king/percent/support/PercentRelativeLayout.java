// Stand-in for the percent-support PercentRelativeLayout: a plain RelativeLayout that inflates from
// XML (percent sizing attributes are not supported; the app's code uses none).
package com.king.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
