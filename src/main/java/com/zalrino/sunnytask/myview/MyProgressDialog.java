/*
 * Builds its whole view in code: a white rounded panel with a spinner and a message side by side,
 * shown in a window whose own background is made transparent. Touching outside does not close it,
 * and the constructor leaves back-key cancelling at the Dialog default.
 */
package com.zalrino.sunnytask.myview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带提示文字的等待框
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 16dp is used for the padding, half of it for the corner radius, and all of it for the
        // gap between spinner and text; at density 3.0 that is 48px and a 24px radius.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(padding / 2f);
        layout.setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        setContentView(layout);
        // A transparent window background lets the panel's rounded corners show instead of the
        // dialog's default frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }
}
