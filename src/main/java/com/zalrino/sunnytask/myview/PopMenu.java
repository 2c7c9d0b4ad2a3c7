/*
 * Shows a dropdown list of strings in a PopupWindow. One constructor takes the strings directly;
 * the other derives book titles from AllUnitInfo through QuestionUtil and keeps the matching
 * BookInfo list. Both constructors inflate the same layout, put the longest item into wrap_text,
 * and dim the activity window, which is restored to full opacity on dismiss. Callers set the
 * highlighted row and the data lists before showing the popup. On a tap, each registered listener
 * gets the row index, or the edition, book or subject at that index, and the popup closes.
 * PopAdapter renders the rows from the list and highlights the one at selectPosition.
 */
package com.zalrino.sunnytask.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrino.sunnytask.info.AllUnitInfo;
import com.zalrino.sunnytask.info.BookInfo;
import com.zalrino.sunnytask.info.SubjectInfo;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytasktea.R;

import java.util.ArrayList;

/**
 *
 * 自定义的弹出下拉框
 *
 */
public class PopMenu implements AdapterView.OnItemClickListener {
    /**
     * This is the list the adapter reads. The string constructor keeps the caller's list object
     * itself, so addItem and addItems append to that same list.
     */
    private ArrayList<String> itemList;
    private Context context;
    /**
     * Holds the longest item text; it stays null when the list is empty.
     */
    private String popMaxString = null;
    private TextView wrapText;
    private ListView listView;
    private PopupWindow popupWindow;
    private LinearLayout r_content;
    private PopMenuClickListener popMenuClickListener;
    private PopMenuClickListener2 popMenuClickListener2;
    private PopMenuClickListener3 popMenuClickListener3;
    private PopMenuClickListener4 popMenuClickListener4;
    private ArrayList<AllUnitInfo.EditionInfo> EditionList;
    private ArrayList<SubjectInfo> subjectInfos;
    int bgRerouceId = 0;
    /**
     * Index of the highlighted row, also used to scroll the list. It becomes -1 when
     * setCurrentGrade or setCurrentType finds no match, and then no row is highlighted.
     */
    int selectPosition = 0;
    Activity activity;
    ArrayList<BookInfo> bookInfos;

    /**
     * 弹出下拉框的构造方法
     *
     * @param Strings
     */
    public PopMenu(Context context, ArrayList<String> Strings, Activity mactivity) {
        this.context = context;
        activity = mactivity;
        // A null or empty input gives a fresh empty list, and popMaxString stays null.
        if (Strings != null && Strings.size() > 0) {
            if (itemList != null) {
                itemList.clear();
            }
            itemList = Strings;
            int count = Strings.size();
            // Finds the longest string; on a tie the earlier item wins. For ["A","BCD","EFG"] the
            // result is "BCD".
            popMaxString = Strings.get(0);
            for (int i = 0; i < count - 1; i++) {
                if (popMaxString.length() < Strings.get(i + 1).length()) {
                    popMaxString = Strings.get(i + 1);
                }
            }
        } else {
            itemList = new ArrayList<String>(5);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
        r_content = (LinearLayout) view.findViewById(R.id.popup_view_cont);
        wrapText = ((TextView) view.findViewById(R.id.wrap_text));
        wrapText.setText(popMaxString);
        listView = (ListView) view.findViewById(R.id.popup_listView);
        listView.setAdapter(new PopAdapter());
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);
        listView.setSelection(selectPosition);
        // lp is captured so the dismiss listener can set the window's alpha back to 1.0 later.
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.9f;
        activity.getWindow().setAttributes(lp);
        listView.setOnItemClickListener(this);
        listView.setDivider(new ColorDrawable(Color.GRAY));// 可去除
        listView.setDividerHeight(1); // 可去除
        // 设置好参数之后再show
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting a background drawable lets outside touches and the back key close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Each list row here stands for a book. onItemClick uses the same index into bookInfos, so the
     * titles from getBooksString must line up with getAllBooks.
     */
    public PopMenu(Context context, AllUnitInfo allUnitInfo, Activity mactivity) {
        this.context = context;
        activity = mactivity;
        QuestionUtil questionUtil = new QuestionUtil();
        bookInfos = questionUtil.getAllBooks(allUnitInfo);
        // Logs the grade ID of the third book when there are at least three books.
        if (bookInfos != null && bookInfos.size() > 2) {
            Log.e("PopMenu", "grdid==============" + bookInfos.get(2).getGradeID());
        }
        if (bookInfos != null && bookInfos.size() > 0) {
            if (itemList == null) {
                itemList = questionUtil.getBooksString(allUnitInfo);
            } else {
                itemList.clear();
                itemList = questionUtil.getBooksString(allUnitInfo);
            }
            int count = itemList.size();
            popMaxString = itemList.get(0);
            for (int i = 0; i < count - 1; i++) {
                if (popMaxString.length() < itemList.get(i + 1).length()) {
                    popMaxString = itemList.get(i + 1);
                }
            }

        } else {
            itemList = new ArrayList<String>(5);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
        r_content = (LinearLayout) view.findViewById(R.id.popup_view_cont);
        wrapText = ((TextView) view.findViewById(R.id.wrap_text));
        wrapText.setText(popMaxString);
        listView = (ListView) view.findViewById(R.id.popup_listView);
        listView.setAdapter(new PopAdapter());
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);
        listView.setSelection(selectPosition);
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.9f;
        activity.getWindow().setAttributes(lp);
        listView.setOnItemClickListener(this);
        listView.setDivider(new ColorDrawable(Color.GRAY));// 可去除
        listView.setDividerHeight(1); // 可去除
        // 设置好参数之后再show
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The height is fixed at 500 px so a long book list scrolls; the string constructor wraps
        // its content height instead.
        popupWindow.setHeight(500);

    }

    /**
     * 设定当前年级
     *
     * @param currentString
     */
    public void setCurrentGrade(String currentString) {
        // indexOf picks the first equal string; an absent value gives -1.
        selectPosition = itemList.indexOf(currentString);
    }

    /**
     * 设置当前学段
     *
     * @param TypeString
     */
    public void setCurrentType(String TypeString) {
        selectPosition = itemList.indexOf(TypeString);
    }

    /**
     * 设置当前教材版本的位置
     *
     * @param currentString
     */
    public void setCurrentBookEdition(String currentString) {
        // Matches on the edition ID as a string, and the last match wins. setData must be called
        // first. Without a match, the previous position is kept.
        for (int i = 0; i < EditionList.size(); i++) {
            if (currentString.equals(String.valueOf(EditionList.get(i).getEditionID()))) {
                selectPosition = i;
            }
        }
    }

    /**
     * 设置当前年级科目位置
     *
     * @param currentString
     */
    public void setCurrrentSuject(String currentString) {
        // Works the same way for subject IDs. setData2 must be called first.
        for (int i = 0; i < subjectInfos.size(); i++) {
            if (currentString.equals(String.valueOf(subjectInfos.get(i).getSubjectID()))) {
                selectPosition = i;
            }
        }
    }

    public void setPopMenuClickListener(PopMenuClickListener listener) {
        popMenuClickListener = listener;
    }

    public void setPopMenuClickListener2(PopMenuClickListener2 listener2) {
        popMenuClickListener2 = listener2;
    }

    public void setPopMenuClickListener3(PopMenuClickListener3 listener3) {
        popMenuClickListener3 = listener3;
    }

    public void setPopMenuClickListener4(PopMenuClickListener4 listener4) {
        popMenuClickListener4 = listener4;
    }

    /**
     * 弹出下拉框的item实体
     *
     * <p>The method of addItems</p>
     *
     * @param items
     */
    public void addItems(String[] items) {
        // Items are appended to the list the adapter reads.
        for (String s : items)
            itemList.add(s);
    }

    /**
     * <p>The method of addItem</p>
     *
     * @param item
     */
    public void addItem(String item) {
        itemList.add(item);
    }

    public interface PopMenuClickListener {
        void onPopMenuClick(int index);// 按点击的index返回
    }

    public interface PopMenuClickListener2 {
        void onPopMenuClick(int editionID, String editionName);// 按点击的index返回
    }

    public interface PopMenuClickListener3 {
        void onPopMenuClick(BookInfo bookInfo, int position);// 按点击的index返回
    }

    public interface PopMenuClickListener4 {
        void onPopMenuClick(SubjectInfo subjectInfo, int position);// 按点击的index返回
    }

    /**
     * The edition list must line up with the rows, since onItemClick and setCurrentBookEdition
     * index it by row.
     */
    public void setData(ArrayList<AllUnitInfo.EditionInfo> mEditionList) {
        EditionList = mEditionList;
    }

    /**
     * The subject list must likewise line up with the rows for listener 4 and setCurrrentSuject.
     */
    public void setData2(ArrayList<SubjectInfo> mSubjectInfos) {
        subjectInfos = mSubjectInfos;
    }

    /**
     * 以指定view作为参照,弹出PopUpWindow
     *
     * <p>The method of showAsDropLeft</p>
     *
     * @param parent
     */
    public void showAsDropLeft(View parent) {
        // Drops the popup below the anchor at the constructor's 0.9 dim. Focus and outside touch
        // are set after showing, and update() applies them.
        popupWindow.showAsDropDown(parent);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * 以指定view作为参照,弹出PopUpWindow
     * <p>The method of showAsDropDown</p>
     *
     * @param parent
     */
    public void showAsDropDown(View parent) {
        // Places the popup at the anchor's left screen edge, just below its bottom. For example,
        // an anchor at (40,200) with height 60 puts the popup at (40,260). The activity is dimmed
        // further to 0.5, and the dismiss listener later sets alpha back to 1.0.
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] + parent.getHeight());
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.50f;
        activity.getWindow().setAttributes(lp);
        popupWindow.setOutsideTouchable(true);

        // Applies a selectPosition set after construction.
        if (listView != null) {
            listView.setSelection(selectPosition);
        }
        popupWindow.update();
    }

    /**
     * 以指定view作为右边对齐参照点,弹出PopUpWindow
     * <p>The method of showAsDropRight</p>
     *
     * @param parent
     */
    public void showAsDropRight(View parent) {
        // Right-aligns the popup with the anchor. For example, an anchor at x 600 with width 100
        // and content 300 wide gives x = 600 + 100 - 300 = 400.
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // The popup wraps its content, so its width is the content's measured width.
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() - popupWindow.getContentView().getMeasuredWidth(),
                location[1] + parent.getHeight());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setPopWindowBG(int resouceId) {
        // Both constructors set r_content.
        r_content.setBackgroundDrawable(context.getResources().getDrawable(resouceId));
        // update() lets a showing popup pick up the new background.
        popupWindow.update();
    }

    /**
     * Each non-null listener is called in order with the same index, and then the popup closes.
     * Listeners 2 to 4 look up EditionList, bookInfos and subjectInfos at that index, so each list
     * they use needs an entry for every row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

        if (popMenuClickListener != null) {
            popMenuClickListener.onPopMenuClick(index);
        }
        if (popMenuClickListener2 != null) {
            popMenuClickListener2.onPopMenuClick(EditionList.get(index).getEditionID(), EditionList.get(index).getEditionName());
        }
        if (popMenuClickListener3 != null) {
            popMenuClickListener3.onPopMenuClick(bookInfos.get(index), index);
        }
        if (popMenuClickListener4 != null) {
            popMenuClickListener4.onPopMenuClick(subjectInfos.get(index), index);
        }
        dismiss();
    }

    private final class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's TextView is stored in the view's tag, so recycled rows skip findViewById.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the colors, so a recycled row never keeps an old highlight. The
            // selected row gets the bg_title background with white text; the others get white with
            // grey text.
            if (position == selectPosition) {
                holder.groupItem.setBackgroundResource(R.color.bg_title);
                holder.groupItem.setTextColor(Color.rgb(255, 255, 255));
            } else {
                holder.groupItem.setBackgroundResource(R.color.white);
                holder.groupItem.setTextColor(Color.rgb(127, 127, 127));
            }
            holder.groupItem.setText(itemList.get(position));
            return convertView;
        }

        private final class ViewHolder {
            TextView groupItem;
        }
    }

}
