/*
 * Shows a list of classes in a PopupWindow placed just below a given view, and dims the host
 * Activity's window while the popup is open. The constructor builds the list and sizes it from the
 * longest class name. It also installs a dismiss listener that restores the window alpha.
 * showAsDropDown positions the popup, dims the window and scrolls to the first class whose
 * isOclick is set. Tapping a row reports its position to the registered PopMenuClickListener and
 * then dismisses the popup, which undoes the dimming.
 */
package com.zalrino.sunnytask.myview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrino.sunnytask.info.ClassInfo;
import com.zalrino.sunnytasktea.R;

import java.util.ArrayList;

/**
 *
 * 班级选择的弹出下拉框（作业管理）
 *
 */
public class PopMenufragmen implements AdapterView.OnItemClickListener {
    /**
     * Kept by reference, not copied, so the adapter and showAsDropDown read whatever the caller's
     * list holds at the time they run.
     */
    private ArrayList<ClassInfo> classList;
    private Activity activity;
    private ListView listView;
    private PopupWindow popupWindow;
    private PopMenuClickListener popMenuClickListener;

    /**
     * 弹出下拉框的构造方法
     *
     * @param mactivity
     * @param classInfos 班级列表，isOclick 为 true 的班级高亮显示
     */
    public PopMenufragmen(Activity mactivity, ArrayList<ClassInfo> classInfos) {
        activity = mactivity;
        classList = classInfos;

        // 最长的班级名用来撑开下拉框的宽度
        String popMaxString = null;
        // Only a strictly longer name replaces the current one, so the first of several equally
        // long names wins; "Class 1" and "Class 2" are both 7 characters, so "Class 1" stays. With
        // an empty list popMaxString stays null.
        for (int i = 0; i < classList.size(); i++) {
            String name = classList.get(i).getClassName();
            if (popMaxString == null || name.length() > popMaxString.length()) {
                popMaxString = name;
            }
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.popmenu, null);
        TextView wrapText = (TextView) view.findViewById(R.id.wrap_text);
        wrapText.setText(popMaxString);
        listView = (ListView) view.findViewById(R.id.popup_listView);
        listView.setAdapter(new PopAdapter());
        // Makes the list able to take focus inside the popup window.
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);
        listView.setOnItemClickListener(this);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);

        // WRAP_CONTENT in both directions means the popup's size comes from measuring the inflated
        // layout.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with the focusable and outside-touchable flags set in
        // showAsDropDown, lets outside touches and the back key dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The listener runs on every kind of dismissal (row tap, outside touch, back key or
        // dismiss()), so the alpha is restored on each path.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复窗口亮度
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    public void setPopMenuClickListener(PopMenuClickListener listener) {
        popMenuClickListener = listener;
    }

    public interface PopMenuClickListener {
        void onPopMenuClick(int position);// 按点击的班级位置返回
    }

    /**
     * 以指定view作为参照,在其下方弹出PopUpWindow
     *
     * @param parent
     */
    public void showAsDropDown(View parent) {
        // Fills location with the screen x and y of the anchor's top-left corner.
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // With NO_GRAVITY, x and y are offsets from the top-left, so adding the anchor's height
        // puts the popup's top edge at the anchor's bottom edge; for an anchor at (40, 200) that
        // is 60 pixels high, the popup opens at (40, 260).
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] + parent.getHeight());
        // These flags are set after the popup is already showing, so the update() at the end of
        // the method is what applies them to the open window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Halves the opacity of the whole Activity window; the dismiss listener sets it back to
        // 1.0.
        lp.alpha = 0.50f;
        activity.getWindow().setAttributes(lp);

        // Scrolls so that the first highlighted class is at the top of the list; if no class has
        // isOclick set, the list keeps its current position.
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).isOclick) {
                listView.setSelection(i);
                break;
            }
        }
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is an index into classList, because the adapter maps rows to list entries
        // one to one.
        popMenuClickListener.onPopMenuClick(position);
        dismiss();
    }

    /**
     * Provides one row per ClassInfo and uses the row's position as its id.
     */
    private final class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when no recycled view is offered; the holder is
            // cached in the view's tag so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.pomenu_item, null);
                holder = new ViewHolder();
                holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the background and the text colour, because a recycled view still
            // carries the colours of the row it showed before.
            if (classList.get(position).isOclick) {
                holder.groupItem.setBackgroundResource(R.color.bg_title);
                holder.groupItem.setTextColor(Color.rgb(255, 255, 255));
            } else {
                holder.groupItem.setBackgroundResource(R.color.white);
                holder.groupItem.setTextColor(Color.rgb(127, 127, 127));
            }
            holder.groupItem.setText(classList.get(position).getClassName());
            return convertView;
        }

        private final class ViewHolder {
            TextView groupItem;
        }
    }

}
