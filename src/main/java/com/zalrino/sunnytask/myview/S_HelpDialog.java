/*
 * Shows a dialog with the s_help_dialog layout that closes when its help_ll area is tapped. The
 * layout is set in onCreate, so init's view lookups only work once the dialog has been created,
 * for example on first show. The dashed help area is drawn in a software layer instead of by the
 * hardware renderer.
 */
package com.zalrino.sunnytask.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrino.sunnytasktea.R;

public class S_HelpDialog extends Dialog implements View.OnClickListener {

    private LinearLayout dashLayout;
    private String title;
    private Context context;
    private S_HelpDialog.DialogListener mListener;

    public S_HelpDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 弹出的帮助对话框
     *
     * @param context  上下文
     * @param listener 回调函数
     * @param theme    样式
     * @param title    标题
     */
    public S_HelpDialog(Context context, DialogListener listener,
                        int theme, String title) {
        super(context, theme);
        this.context = context;
        this.mListener = listener;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_help_dialog);
        init();
    }

    public void init() {

        dashLayout = (LinearLayout) findViewById(R.id.help_ll_dash);
        dashLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        findViewById(R.id.help_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // help_ll is the only view given this listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.help_ll:
                this.dismiss();
                break;
        }
    }

    //接口
    public interface DialogListener {
        void getText(int titlePosition, int itemPosition);
    }

}
