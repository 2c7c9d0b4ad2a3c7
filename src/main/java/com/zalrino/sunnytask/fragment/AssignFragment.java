/*
 * Lets a teacher choose a subject, a deadline and one or more classes from a single grade before
 * going on to publish an assignment. onCreateView binds the views, restores the stored subject and
 * sets the default deadline to tomorrow at 23:59. It then posts UserID and SubjectID to
 * Config.GetClassesByTeaID, and getGson turns the reply into class_list and hands it to
 * AssignFragmentAdapter. Taps on the grid flip each ClassInfo.isOclick flag and write the chosen
 * grade and class to SharedPreferencesUtil, and message 3 on mHandler then recolours next_btn. The
 * wheel popup edits the deadline, which is kept as text in tvDate and copied into the grid's tag.
 */
package com.zalrino.sunnytask.fragment;

import com.zalrino.sunnytask.config.Config;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.sunnytask.adapter.AssignFragmentAdapter;
import com.zalrino.sunnytask.adapter.Time_NumericWheelAdapter;
import com.zalrino.sunnytask.info.ClassInfo;
import com.zalrino.sunnytask.info.SubjectInfo;
import com.zalrino.sunnytask.myview.PopMenu;
import com.zalrino.sunnytask.myview.Time_OnWheelScrollListener;
import com.zalrino.sunnytask.myview.WheelView;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.Util;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns the class grid, the subject menu and the deadline picker; class_list, the
 * isOclick flags on its items and the selected grade id in preferences together form the selection
 * state.
 */
@SuppressLint("NewApi")
public class AssignFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "AssignFragment";
    private TextView mTitle;
    private LinearLayout mBack;
    private TextView titleRightTextView;
    private GridView mContentView;
    private RelativeLayout date_layout;
    private Context context;

    private TextView tvDate;
    private TextView weekday;
    private Button next_btn;
    /**
     * Replaced outright by getGson on every successful load, and shared with the grid click
     * handler, mHandler and the adapter built in getGson.
     */
    private List<ClassInfo> class_list = new ArrayList<ClassInfo>();
    private String tady_date = "";
    private LayoutInflater inflater = null;
    private RelativeLayout rlayoutDate;

    /**
     * Holds the most recent date picker layout inflated by showDatePicker; onCreateView uses its
     * own local view instead.
     */
    View view = null;
    boolean isMonthSetted = false;
    boolean isDaySetted = false;

    private PopupWindow popupWindow;

    private PopMenu subjectPopMenu;
    private RelativeLayout reload;
    private TextView tis_load_text;
    private Button btn_reload;
    private ImageView mImageView;
    private RelativeLayout assign_layout;

    private RelativeLayout loading;
    private RelativeLayout no_list_R_layout;
    private ArrayList<SubjectInfo> subjectInfos;
    private String CurrentSubjectId;
    private TextView no_date;
    private ArrayList<String> subjectNames = new ArrayList<String>();
    private Gson gson = new Gson();
    private AssignFragmentAdapter assignFragmentAdapter;
    /**
     * Subject id of the last loadClasses call, compared with the next one to tell when the subject
     * has changed.
     */
    private String beforeSubjectId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "-1" is the marker for no grade selected, so each new fragment starts with no grade
        // chosen.
        SharedPreferencesUtil.saveSelectgradeid("-1");
    }

    @Override
    public View onCreateView(LayoutInflater minflater,
                             ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.fragment_assign, null);

        mTitle = (TextView) view.findViewById(R.id.title_tv);
        mTitle.setText(getString(R.string.school_class_title));
        mBack = (LinearLayout) view.findViewById(R.id.back_iv);
        mBack.setVisibility(View.INVISIBLE);
        titleRightTextView = (TextView) view.findViewById(R.id.tv_right);
        titleRightTextView.setOnClickListener(this);

        date_layout = (RelativeLayout) view.findViewById(R.id.prid);
        tvDate = (TextView) view.findViewById(R.id.date_tv);
        weekday = (TextView) view.findViewById(R.id.weekday);
        no_date = (TextView) view.findViewById(R.id.no_date);
        next_btn = (Button) view.findViewById(R.id.publish_tv);

        rlayoutDate = (RelativeLayout) view
                .findViewById(R.id.datalayout);
        assign_layout = (RelativeLayout) view.findViewById(R.id.assign_layout);
        no_list_R_layout = (RelativeLayout) view.findViewById(R.id.reload);
        tis_load_text = (TextView) view.findViewById(R.id.tis_load_text);
        btn_reload = (Button) view.findViewById(R.id.btn_reload);
        mImageView = (ImageView) view.findViewById(R.id.img_load);
        loading = (RelativeLayout) view.findViewById(R.id.loading);
        mContentView = (GridView) view.findViewById(R.id.class_gv);
        mContentView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        rlayoutDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // Order matters: initVar reads the stored subject id, getSubject may replace it with the
        // first subject's id, and only then does loadClasses send it to the server.
        initVar();
        getSubject();
        getOnCreateDay();

        loadClasses(CurrentSubjectId);

        mContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                ELog(TAG, "class_list -> " + gson.toJson(class_list));

                // Only classes whose IsEmpty is "0" can be picked; any other value shows a toast
                // saying the class has no students.
                if (class_list.get(position).getIsEmpty().equals("0")) {

                    // A dialog is needed only when a grade is already selected ("-1" means none)
                    // and the tapped class belongs to a different grade, because classes from two
                    // grades cannot be selected together.
                    if (!SharedPreferencesUtil.getSelectgradeid().equals(SharedPreferencesUtil.getMap(class_list.get(position).getGradeID()))
                            && !SharedPreferencesUtil.getSelectgradeid().equals("-1")) {

                        String prompt = "当前已选择" + SharedPreferencesUtil.getSelectgradeid() + "年级，选择" + SharedPreferencesUtil.getMap("" + class_list.get(position).getGradeID()) + "年级则放弃" + SharedPreferencesUtil.getSelectgradeid() + "年级班级!";
                        MyDialog("isSelectGradeID", prompt, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Confirming drops every earlier selection, so afterwards only the
                                // tapped class is marked.
                                for (int i = 0; i < class_list.size(); i++) {
                                    class_list.get(i).isOclick = false;
                                }
                                class_list.get(position).isOclick = true;
                                if (dlg != null) {
                                    dlg.dismiss();
                                }

                                for (int j = 0; j < class_list.size(); j++) {
                                    if (class_list.get(j).isOclick) {
                                        ILog(TAG, "第" + j + "条" + "GradeID = " + class_list.get(j).getGradeID() + "classID=" + class_list.get(j).getClassID());
                                    }
                                }
                                SharedPreferencesUtil.saveSelectgradeid(class_list.get(position).getGradeID());
                                mHandler.sendEmptyMessage(3);

                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (dlg != null) {
                                    dlg.dismiss();
                                }
                            }
                        });

                    } else {

                        // Same-grade tap toggles the class. When the deselected class is the one
                        // stored as the selected class id, the stored id moves to the class just
                        // before it if that one is marked, otherwise it is cleared to "".
                        if (class_list.get(position).isOclick) {

                            class_list.get(position).isOclick = false;
                            if (class_list.get(position).getClassID().equals(SharedPreferencesUtil.getSelectClassId())) {
                                if ((position - 1) >= 0 && class_list.get(position - 1).isOclick) {
                                    SharedPreferencesUtil.saveSelectClassId(class_list.get(position - 1).getClassID());
                                } else {
                                    SharedPreferencesUtil.saveSelectClassId("");
                                }

                            }
                        } else {

                            class_list.get(position).isOclick = true;
                            SharedPreferencesUtil.saveSelectClassId(class_list.get(position).getClassID());
                        }
                        // The tapped class's grade is stored even on deselect; message 3 resets it
                        // to "-1" once nothing is marked.
                        SharedPreferencesUtil.saveSelectgradeid(class_list.get(position).getGradeID());
                        mHandler.sendEmptyMessage(3);
                    }
                    for (int j = 0; j < class_list.size(); j++) {
                        if (class_list.get(j).isOclick) {
                            ILog(TAG, "第" + j + "条" + "GradeID = " + class_list.get(j).getGradeID() + "classID=" + class_list.get(j).getClassID());
                        }
                    }
                } else {
                    Toast_Util.ToastStringLong(getActivity(), "当前班级没有学生");
                }

            }
        });

        return view;
    }

    /**
     * Shows the custom two-button dialog in dlg. The window content is replaced after show(), so
     * the s_dialog_removebinding layout takes the place of the default dialog body. Callers
     * dismiss dlg from their own listeners.
     */
    public void MyDialog(String tag, String prompt_content,
                         View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        dlg = new android.app.AlertDialog.Builder(getActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.s_dialog_removebinding);

        TextView textView_tips = (TextView) window.findViewById(R.id.textView_tips);
        Button button_confirm = (Button) window.findViewById(R.id.button_confirm);
        Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
        if (prompt_content != null)
            textView_tips.setText(prompt_content);
        button_confirm.setOnClickListener(confirmListener);
        button_cancel.setOnClickListener(cancelListener);
    }

    private void initVar() {
        session = Session.getSession();
        CurrentSubjectId = SharedPreferencesUtil.getCurrentSubjectId();
    }

    /**
     * Rebuilds the subject menu from the JSON list cached in preferences and settles
     * CurrentSubjectId. With no cached list it returns early, leaving subjectPopMenu null and the
     * loading spinner running until loadClasses finishes.
     */
    private void getSubject() {
        LoadingForTea();
        Gson gson = new Gson();
        if (SharedPreferencesUtil.getSubjectList() != null) {
            subjectInfos = gson.fromJson(
                    SharedPreferencesUtil.getSubjectList(),
                    new TypeToken<List<SubjectInfo>>() {
                    }.getType());
        } else {
            return;
        }
        // Cleared first so repeated calls don't append duplicate names.
        subjectNames.clear();
        for (int i = 0; i < subjectInfos.size(); i++) {
            subjectNames.add(subjectInfos.get(i).getSubjectName());
        }
        subjectPopMenu = new PopMenu(getActivity(), subjectNames, getActivity());
        subjectPopMenu.setData2(subjectInfos);
        if (!S_StringUtils.isEmpty(CurrentSubjectId)) {
            for (int i = 0; i < subjectInfos.size(); i++) {
                if (CurrentSubjectId.equals(subjectInfos.get(i).getSubjectID())) {
                    titleRightTextView.setText(subjectInfos.get(i)
                            .getSubjectName());
                    subjectPopMenu.setCurrrentSuject(CurrentSubjectId);
                    break;
                }
                // Reached only when the stored id matched none of the subjects: on the last pass
                // the first subject is chosen and saved instead.
                if (i == (subjectInfos.size() - 1)) {
                    CurrentSubjectId = subjectInfos.get(0).getSubjectID();
                    subjectPopMenu.setCurrrentSuject(CurrentSubjectId);
                    SharedPreferencesUtil.saveCurrentSubjectId(CurrentSubjectId);
                    titleRightTextView.setText(subjectInfos.get(0)
                            .getSubjectName());
                }
            }
        } else {
            // With no stored subject id, the first subject becomes current and is saved.
            CurrentSubjectId = subjectInfos.get(0).getSubjectID();
            titleRightTextView.setText(subjectInfos.get(0).getSubjectName());
            SharedPreferencesUtil.saveCurrentSubjectId(CurrentSubjectId);
        }
        subjectPopMenu.setPopMenuClickListener4(subjectPopMenuClickListener);
    }

    /**
     * Sets calendar to tomorrow and shows it with the HH:MM default, giving a deadline string such
     * as "yyyy-MM-dd 23:59". Month and day are zero-padded, so a month of 3 becomes "03" while 11
     * stays "11".
     */
    private void getOnCreateDay() {
        calendar = Calendar.getInstance(Locale.CHINA);
        int newday = calendar.get(Calendar.DATE);

        // Calendar is lenient by default, so adding one to the last day of a month rolls over to
        // the 1st of the next month. showDatePicker later reads this same calendar to get the base
        // year for its year wheel.
        calendar.set(Calendar.DATE, newday + 1);
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);

        String deadline = new StringBuilder().append(y).append("-").append((m < 10) ? "0" + m : m).append("-").append((d < 10) ? "0" + d : d).append(" ")
                .append((HH < 10) ? "0" + HH : "" + HH).append(":").append((MM < 10) ? "0" + MM : "" + MM).toString();
        tvDate.setText(deadline);
        getNewDateTime();
    }

    /**
     * Runs UI updates on the main thread. 1 sets the weekday text from a resource id in arg1, 2
     * shows a network error, 3 refreshes the grid and the publish button, and 4 clears the grade
     * selection.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    weekday.setText(msg.arg1);
                    break;
                // Case 2 has no break, so after the toast it also runs the case 3 refresh.
                case 2:
                    Toast_Util.ToastStringLong(getActivity(), "网络异常");
                case 3:
                    assignFragmentAdapter.notifyDataSetChanged();
                    // next_btn's tag records whether any class is marked: 0 with a gray
                    // background, 1 with a blue one. The cast below relies on the tag always being
                    // an Integer set here.
                    next_btn.setBackgroundResource(R.drawable.btn_gray);
                    next_btn.setTag(0);
                    for (int j = 0; j < class_list.size(); j++) {
                        if (class_list.get(j).isOclick) {
                            next_btn.setBackgroundResource(R.drawable.btn_blue);
                            next_btn.setTag(1);
                        }

                    }
                    // With nothing marked, the grade selection goes back to "-1", so the next tap
                    // can pick any grade without a dialog.
                    if ((Integer) next_btn.getTag() == 0) {
                        SharedPreferencesUtil.saveSelectgradeid("-1");
                    }
                    break;
                case 4:
                    SharedPreferencesUtil.saveSelectgradeid("-1");
                    next_btn.setBackgroundResource(R.drawable.btn_gray);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Starts the spinner and fetches the teacher's classes for subjectId. Switching to a different
     * subject than the last call sends message 4, which drops the old grade selection. The reply
     * goes to getGson; on failure a retry panel is shown.
     */
    private void loadClasses(String subjectId) {
        LoadingForTea();
        if (isNull(beforeSubjectId)) {
            beforeSubjectId = subjectId;
        } else if (!subjectId.equals(beforeSubjectId)) {
            beforeSubjectId = subjectId;
            mHandler.sendEmptyMessage(4);
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID",
                SharedPreferencesUtil.getUserID());
        params.addBodyParameter("SubjectID", subjectId);
        HttpUtils httpUtils = MyHttpUtils.getInstence(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.POST,
                Config.GetClassesByTeaID, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {

                        ILog(TAG, " " + responseInfo);

                        String result = responseInfo.result;
                        ILog(TAG, " " + result);
                        try {
                            getGson(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Log.i("Fragment_Assign", " Failure");
                        disMissLoading();
                        no_list_R_layout.setVisibility(View.VISIBLE);
                        assign_layout.setVisibility(View.GONE);
                        tis_load_text.setText("获取班级作业列表请求失败，重试");
                        btn_reload.setVisibility(View.VISIBLE);
                        btn_reload.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The retry uses CurrentSubjectId as it is at click time, which
                                // may differ from the subjectId of the failed call.
                                loadClasses(CurrentSubjectId);
                                no_list_R_layout.setVisibility(View.GONE);
                            }
                        });
                    }
                });
    }

    /**
     * Parses a reply of the form {Success, Data}, where Data is itself a JSON string holding
     * SysTime, CurrentTerm and a Classes array. The spinner is hidden before any check, so every
     * path, including parse errors, which are only printed, stops the loading animation.
     */
    public void getGson(String result) {
        String sysTime;//系统当前时间
        String CurrentTerm;
        disMissLoading();
        Log.i("Fragment_Assign", "=========================== " + result);
        if (result == null || result.length() == 0) {
            Toast_Util.ToastString(getActivity(), "网络连接失败");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jaArray = new JSONArray();
            if (jsonObject.getBoolean("Success")) {
                JSONObject jsonData = new JSONObject(jsonObject.getString("Data"));
                Gson gson = new Gson();
                // The list is cleared before parsing, so a reply whose Classes is missing or
                // "null" leaves the grid's old adapter pointing at an emptied list.
                class_list.clear();
                sysTime = jsonData.getString("SysTime");
                CurrentTerm = jsonData.getString("CurrentTerm");
                jaArray = jsonData.getJSONArray("Classes");
                if (jsonData.getString("Classes") != null && jaArray != null && !jsonData.getString("Classes").equals("null")) {
                    class_list = gson.fromJson(
                            jsonData.getString("Classes"),
                            new TypeToken<List<ClassInfo>>() {
                            }.getType());
                    // An empty Classes array shows the "no class information" panel with no retry
                    // button.
                    if(class_list == null || class_list.size() == 0 )
                    {
                        no_list_R_layout.setVisibility(View.VISIBLE);
                        assign_layout.setVisibility(View.GONE);
                        tis_load_text.setText("您目前没有班级信息");
                        btn_reload.setVisibility(View.GONE);
                        return;
                    }
                    for (int i = 0; i < class_list.size(); i++) {
                        Log.i("Fragment_Assign", "+++" + class_list.get(i).getClassID() + "\n" + class_list.get(i).getClassName() + "\n" + class_list.get(i).getGradeID() + "\n" + class_list.get(i).getSchoolID() + "\n" + class_list.get(i).getIsEmpty());
                    }
                    // A new adapter is built for each load and given sysTime, CurrentTerm, the
                    // current subject, next_btn, the grid and mHandler, so it works on the new
                    // class_list.
                    assignFragmentAdapter = new AssignFragmentAdapter(getActivity(), getActivity(),class_list, sysTime, CurrentTerm, CurrentSubjectId, next_btn,mContentView,mHandler);
                    mContentView.setAdapter(assignFragmentAdapter);
                    no_list_R_layout.setVisibility(View.GONE);
                    assign_layout.setVisibility(View.VISIBLE);
                }

            } else {
                assign_layout.setVisibility(View.GONE);
                no_list_R_layout.setVisibility(View.VISIBLE);
                tis_load_text.setText("您没有班级信息哦，请联系学校管理员创建班级吧！");
                btn_reload.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    Calendar calendar;
    private WheelView year;
    private WheelView month;
    private WheelView day;
    private WheelView hour;
    private WheelView minute;
    private WheelView time;

    /**
     * norYear is the base year of the year wheel, whose item index is the year minus norYear.
     * curYear of 0 means the picker has not been opened yet.
     */
    int norYear;
    int curYear = 0;
    int curMonth;
    int curDate;

    /**
     * Hour and minute of the deadline, 23:59 until the user confirms another time in the picker.
     */
    int HH = 23;
    int MM = 59;
    private AlertDialog dlg;

    /**
     * Builds a fresh wheel popup under date_layout each time it is called, replacing any popup
     * already showing. The wheels start at the last accepted deadline, or at tomorrow on first
     * use. For example, if curYear is norYear + 1, the year wheel starts at index 1.
     */
    private View showDatePicker() {

        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        norYear = y;
        if (curYear == 0) {
            curMonth = m;
            curDate = d;
            curYear = y;
        }

        view = inflater.inflate(R.layout.wheel_date_picker, null);

        year = (WheelView) view.findViewById(R.id.year);
        // The year wheel covers norYear through norYear + 10, so a deadline can be at most ten
        // years past the base year.
        Time_NumericWheelAdapter yearAdapter = new Time_NumericWheelAdapter(context, norYear, norYear + 10);
        yearAdapter.setLabel("年");
        year.setViewAdapter(yearAdapter);
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);

        month = (WheelView) view.findViewById(R.id.month);
        Time_NumericWheelAdapter monthAdapter = new Time_NumericWheelAdapter(context, 1, 12, "%02d");
        monthAdapter.setLabel("月");
        month.setViewAdapter(monthAdapter);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        day = (WheelView) view.findViewById(R.id.day);
        // The day wheel needs a month-sized adapter before its current item is set below.
        initDay(norYear, curMonth);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);

        hour = (WheelView) view.findViewById(R.id.min);
        Time_NumericWheelAdapter hourAdapter = new Time_NumericWheelAdapter(context, 0, 23, "%02d");
        hourAdapter.setLabel("时");
        hour.setViewAdapter(hourAdapter);
        hour.setCyclic(true);
        hour.addScrollingListener(scrollListener);

        minute = (WheelView) view.findViewById(R.id.sec);
        Time_NumericWheelAdapter minuteAdapter = new Time_NumericWheelAdapter(context, 0, 59, "%02d");
        minuteAdapter.setLabel("分");
        minute.setViewAdapter(minuteAdapter);
        minute.setCyclic(true);
        minute.addScrollingListener(scrollListener);


        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);
        hour.setVisibleItems(7);
        minute.setVisibleItems(7);

        year.setCurrentItem(curYear - norYear);
        month.setCurrentItem(curMonth - 1);
        // Wheels are zero-based, so day 5 is item 4 and month 3 is item 2; hour and minute indices
        // equal their values because both wheels start at 0.
        day.setCurrentItem(curDate - 1);
        hour.setCurrentItem(HH);
        minute.setCurrentItem(MM);

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        // Width is set to match date_layout so the popup lines up with the date row it drops
        // below.
        popupWindow = new PopupWindow(view, date_layout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(date_layout, 0, 0);

        return view;
    }

    /**
     * Updates the days wheel. Sets max days according to month and year
     */
    Time_OnWheelScrollListener scrollListener = new Time_OnWheelScrollListener() {
        // Only logs the date the wheels show when a scroll begins.
        @Override
        public void onScrollingStarted(WheelView wheel) {
            String date = new StringBuilder().append(year.getCurrentItem() + norYear).append("-").append((month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1)).append("-").
                    append((day.getCurrentItem() + 1) < 10 ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1)).toString();
            Log.i("new____________________", "" + date);
        }

        // Rebuilds the day wheel for the selected month, formats the new deadline and accepts it
        // only if it is not earlier than the limit computed below.
        @Override
        public void onScrollingFinished(WheelView wheel) {
            int n_year = year.getCurrentItem();
            int n_month = month.getCurrentItem() + 1;
            int hh = hour.getCurrentItem();
            int mm = minute.getCurrentItem();

            initDay(n_year + norYear, n_month);

            String date;
            String deadline;
            int daysInMonth = getDay(n_year + norYear, n_month);
            // If the selected day does not exist in the new month, day 01 is used instead. For
            // example, with day 31 selected and the month changed to 4, getDay gives 30, 31 > 30,
            // so the deadline uses "-04-01".
            if (daysInMonth >= (day.getCurrentItem() + 1)) {
                date = new StringBuilder().append(year.getCurrentItem() + norYear).append("-").append((month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1)).append("-").
                        append((day.getCurrentItem() + 1) < 10 ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1)).toString();
                deadline = new StringBuilder().append(year.getCurrentItem() + norYear).append("-").append((month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1)).append("-").
                        append((day.getCurrentItem() + 1) < 10 ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1)).append(" ")
                        .append((hh < 10) ? "0" + hh : "" + hh).append(":").append((mm < 10) ? "0" + mm : "" + mm).toString();
            } else {
                date = new StringBuilder().append(year.getCurrentItem() + norYear).append("-").append((month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1)).append("-").
                        append("01").toString();
                deadline = new StringBuilder().append(year.getCurrentItem() + norYear).append("-").append((month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1)).append("-").
                        append("01").append(" ")
                        .append((hh < 10) ? "0" + hh : "" + hh).append(":").append((mm < 10) ? "0" + mm : "" + mm).toString();
            }


            // Both values are parsed from strings returned by Util and compared as longs. The
            // toast below states the rule: the deadline must be at least three hours after now.
            long earliest = Long.parseLong(Util.addDateMinut(3));
            long chosen = Long.parseLong(Util.getCurrentChuoLong(deadline));
            if (chosen >= earliest) {
                MobclickAgent.onEvent(getActivity(), "teacher_modify_deadline");
                tvDate.setText("" + deadline);
                weekday.setText(Util.getWeekOfDate("" + date));
                getNewDateTime();

                // Only an accepted deadline is stored in curYear, curMonth, curDate, HH and MM, so
                // reopening the picker starts from it. A rejected scroll leaves tvDate and these
                // fields unchanged.
                curYear = year.getCurrentItem() + norYear;
                curMonth = month.getCurrentItem() + 1;
                curDate = day.getCurrentItem() + 1;

                HH = hh;
                MM = mm;
            } else {
                Toast_Util.ToastString(getActivity(), "选择作业截止时间至少应大于当前时间三小时");
            }
        }
    };

    /**
     * Derives the weekday label from tvDate's text. The same text is stored as the grid's tag, so
     * code holding mContentView, which is passed to the adapter, can read the chosen deadline.
     */
    public void getNewDateTime() {
        weekday.setText("" + Util.getWeekOfDate(tvDate.getText().toString()));

        String date = tvDate.getText().toString();
        mContentView.setTag(date);

    }

    /**
     * 获取某年某月的天数
     */
    private int getDay(int year, int month) {
        // A year counts as leap whenever it is divisible by 4. February then gets 29 days,
        // otherwise 28. Months 4, 6, 9 and 11 get 30, and any value outside 1 to 12 also falls to
        // the default of 30.
        int day = 30;
        boolean isLeapYear = false;
        switch (year % 4) {
            case 0:
                isLeapYear = true;
                break;
            default:
                isLeapYear = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:

                day = isLeapYear ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    /**
     * Formats only the hour and minute of d1 as "HH:mm" on a 24-hour clock, using the default
     * locale.
     */
    public static String getTime(Date d1) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(d1);

    }

    /**
     * Initializes day wheel
     */
    private void initDay(int year, int month) {
        // The range runs from 1 to the month's length, so the highest index on the day wheel is
        // one less than the number of days.
        Time_NumericWheelAdapter numericWheelAdapter = new Time_NumericWheelAdapter(context, 1, getDay(year, month), "%02d");
        numericWheelAdapter.setLabel("日");
        day.setViewAdapter(numericWheelAdapter);
    }

    private RotateAnimation mRotateAnimation;
    private Session session;

    /**
     * 等待圈开始转动
     */
    private void LoadingForTea() {
        loading.setVisibility(View.VISIBLE);
        // The rotation is loaded once and reused on later calls. The second check also covers a
        // failed load.
        if (mRotateAnimation == null) {
            mRotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.refresh);
        }
        if (mRotateAnimation != null) {
            mImageView.setAnimation(mRotateAnimation);
            mRotateAnimation.start();
        }
    }

    /**
     * 等待圈取消转动
     */
    private void disMissLoading() {
        // Called from getGson and onFailure to end the spinner that LoadingForTea started.
        loading.setVisibility(View.GONE);
        if (mRotateAnimation != null)
            mRotateAnimation.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // subjectPopMenu stays null when getSubject found no cached subject list, so the
                // menu is shown only once it has been built.
                if (subjectPopMenu != null) {
                    subjectPopMenu.showAsDropDown(titleRightTextView);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Choosing a subject updates the title, saves it as current and reloads the classes. Because
     * the id changes, loadClasses also clears the grade selection through message 4.
     */
    private PopMenu.PopMenuClickListener4 subjectPopMenuClickListener = new PopMenu.PopMenuClickListener4() {

        @Override
        public void onPopMenuClick(SubjectInfo subjectInfo, int position) {
            titleRightTextView.setText(subjectInfo.getSubjectName());
            CurrentSubjectId = subjectInfo.getSubjectID();
            subjectPopMenu.setCurrrentSuject(subjectInfo.getSubjectID());
            SharedPreferencesUtil.saveCurrentSubjectId(CurrentSubjectId);
            loadClasses(CurrentSubjectId);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }
}
