/*
 * Builds and shows dialogs through one static AlertDialog slot. One dialog lets the user pick how
 * many times a question is set, starting from the question's current count. The other shows a help
 * panel sized from the screen. Each create method does nothing while the slot holds a dialog that
 * is still showing, so only one dialog from this class is visible at a time. The count dialog
 * sends its result to the caller's Handler as a Message, then closes through dimissDialog, which
 * also empties the slot for the next call.
 */
package com.zalrino.sunnytask.myview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalrino.sunnytask.info.AllUnitInfo;
import com.zalrino.sunnytask.tree.Node;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 自定义dialog
 * 
 */
public class CustomDialog {

	public static final String TAG = "CustomDialog";

	/** 显示对话框 */
	public static AlertDialog dialog = null;

	@SuppressLint("NewApi")
	public static void createArrangeCountDialog(final Context context, final Handler handler, final int position,
			final AllUnitInfo.QuestionInfo question, final Node node) {
		// A new dialog is built when the slot is empty or its dialog is no longer showing; a
		// second call while one is up is ignored.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new AlertDialog.Builder(context, R.style.tip_dialog).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			// Cancelling toggles the soft keyboard, which hides it if it is open. This covers the
			// back key, an outside touch, and dimissDialog, because dimissDialog calls cancel().
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					// 这里给它设置了弹出和隐藏黑科技,效果是:有输入法时隐藏掉,没有输入法时弹出来
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			// On show, the same toggle brings the keyboard up for the count field.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					// 这里给它设置了弹出和隐藏黑科技,效果是:有输入法时隐藏掉,没有输入法时弹出来
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				}
			});
			// The dialog is shown before its window flags and content are set, because AlertDialog
			// installs its own layout when first shown. The setContentView call at the end then
			// replaces that layout with the custom view. Clearing the two flags lets the EditText
			// receive keyboard input.
			dialog.show();

			// 清除FLAG_NOT_FOCUSABLE和FLAG_ALT_FOCUSABLE_IM
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			// 显示软键盘
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_times, null);
			final TextView title = (TextView) view.findViewById(R.id.textView_title);
			final ImageButton reduce = (ImageButton) view.findViewById(R.id.imagebutton_reduce);
			final EditText times = (EditText) view.findViewById(R.id.editText_times);
			if (question.getQuestionTitle() != null) {
				title.setText(question.getQuestionTitle());
			}
			times.setText(String.valueOf(question.getQuesTimes()));
			// The cursor goes to the end of the text; for example, a count of 12 gives the text
			// "12" and selection 2.
			times.setSelection(String.valueOf(question.getQuesTimes()).length());
			QuestionUtil.setRegion(times);
			times.setInputType(InputType.TYPE_CLASS_NUMBER);
			final ImageButton add = (ImageButton) view.findViewById(R.id.imagebutton_add);
			final Button confirm = (Button) view.findViewById(R.id.button_confirm);
			final Button cancel = (Button) view.findViewById(R.id.button_cancel);
			// The minus button lowers the count by one but not below 1: 4 becomes 3, and 1 stays
			// 1. An empty field is left untouched.
			reduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String arrangeCount = times.getText().toString().trim();
					if (!arrangeCount.equals("")) {
						int count = Integer.parseInt(arrangeCount);
						if (count > 1) {
							count = count - 1;
						}
						times.setText(count + "");
						times.setSelection((count + "").length());
					}
				}
			});
			// The plus button raises the count by one up to 9: 8 becomes 9, and 9 stays 9. A
			// larger number typed by hand, such as 12, is written back unchanged.
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String arrangeCount = times.getText().toString().trim();
					if (!arrangeCount.equals("")) {
						int count = Integer.parseInt(arrangeCount);
						if (count < 9) {
							count = count + 1;
						}
						times.setText(count + "");
						times.setSelection((count + "").length());
					}
				}
			});
			// On confirm, empty text shows a toast and keeps the dialog open. Otherwise the
			// question is marked selected and handed to the handler with the parsed count. The
			// dialog is then closed and an analytics event is logged.
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String arrangeCount = times.getText().toString().trim();
					if (arrangeCount.equals("")) {
						Toast_Util.ToastString(context, "为空");
					} else {
						int count = Integer.parseInt(arrangeCount);
						// The receiver reads the question from obj and the chosen count from arg2.
						Message msg = new Message();
						msg.what = 17895712;
						question.setSelect(true);
						msg.obj = question;
						msg.arg2 = count;
						handler.sendMessage(msg);
						// Closing through dimissDialog clears the static slot so the next create
						// call builds a fresh dialog.
						CustomDialog.dimissDialog();
						MobclickAgent.onEvent(context, "teacher_read_number");
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					CustomDialog.dimissDialog();
				}
			});
			dialog.setContentView(view);
		}
	}
	/**
	 * The context is cast to Activity to read the display size, so it must be an Activity.
	 */
	@SuppressLint("NewApi")
	public static void createSpeakTaskHelpDialog(final Context context) {
		if (dialog == null || !dialog.isShowing()) {
			dialog = new AlertDialog.Builder(context, R.style.tip_dialog).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();
			//设置宽高
			DisplayMetrics metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			int height = metric.heightPixels;
			int longSide = 0;
			// Both dimensions come from the longer screen side, so the size is the same in
			// portrait and landscape. For example, a 1080x1920 screen gives 1632 wide and 792 high
			// (1920*0.413 = 792.96, truncated).
			if (width > height) {
				longSide = width;
			} else {
				longSide = height;
			}
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.width = (int) (longSide*0.85);
			layoutParams.height = (int) (longSide*0.413);
			dialog.getWindow().setAttributes(layoutParams);

			View view = LayoutInflater.from(context).inflate(R.layout.s_dialog_homework_help, null);
			final Button confirm = (Button) view.findViewById(R.id.button_confirm);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This dismisses without clearing the slot. The create guard still lets a
					// later call build a new dialog, because the held one is no longer showing.
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
		}
	}

	/**
	 * 取消对话框显示
	 *
	 */
	public static void dimissDialog() {
		// Only a showing dialog is closed. cancel() fires the cancel listener before dismiss(),
		// and nulling the slot lets the next create call start over.
		if (null != dialog && dialog.isShowing()) {
			dialog.cancel();
			dialog.dismiss();
			dialog = null;
		}
	}

}
