/*
 * Shows a teacher's homework tasks for one subject and one class, and lets the teacher retract a
 * task whose deadline has not yet passed. On view creation it reads the stored subject list and
 * current subject, fills the subject popup, then posts for the teacher's classes. The class
 * response picks a class and triggers a GET for that class's tasks, which are flagged as ongoing
 * by comparing each deadline with the current date and bound to ManageFragmentAdapter. A
 * swipe-delete goes through isCandelete, onDelete, a confirmation dialog and confirmUndoTask, all
 * sharing delPosition, dlg and ClassTasks_list. pushDa queues the same task request through
 * KingSoftHttpManager, whose tag-1 result onComplete feeds into the existing adapter.
 */
package com.zalrino.sunnytask.fragment;

import com.zalrino.sunnytask.config.Config;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.sunnytask.activity.BaseActivity;
import com.zalrino.sunnytask.activity.ManageDetailsActivity;
import com.zalrino.sunnytask.activity.S_MainCallBack;
import com.zalrino.sunnytask.adapter.ManageFragmentAdapter;
import com.zalrino.sunnytask.bean.KingSoftResultBean;
import com.zalrino.sunnytask.bean.SendDataBean;
import com.zalrino.sunnytask.bean.TeacherClassBean;
import com.zalrino.sunnytask.info.ClassInfo;
import com.zalrino.sunnytask.info.ClassTasksInfo;
import com.zalrino.sunnytask.info.SubjectInfo;
import com.zalrino.sunnytask.myview.DelSlideListView;
import com.zalrino.sunnytask.myview.ListViewonSingleTapUpListenner;
import com.zalrino.sunnytask.myview.MyProgressDialog;
import com.zalrino.sunnytask.myview.OnDeleteListioner;
import com.zalrino.sunnytask.myview.PopMenu;
import com.zalrino.sunnytask.myview.PopMenufragmen;
import com.zalrino.sunnytask.utils.KingSoftHttpManager;
import com.zalrino.sunnytask.utils.KingSoftParasJson;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 作业管理表
 */
@SuppressLint("ValidFragment")
public class ManageFragment extends BaseFragment implements OnDeleteListioner, ListViewonSingleTapUpListenner,
        View.OnClickListener, AdapterView.OnItemClickListener {
    private String TAG = "ManageFragment";
    private TextView mTitle;//标题
    private TextView mClassTitle;//班级标题
    private RelativeLayout mClassTitleRlayou;
    private LinearLayout mBack;
    private DelSlideListView listview;//作业列表
    private RelativeLayout No_date;//空页面
    private ImageView no_img;
    private TextView no_tv;
    /**
     * loading is the spinner overlay; no_list_R_layout is the message-plus-retry layout that
     * request failures and the no-class case reveal.
     */
    private RelativeLayout loading, no_list_R_layout;//加载页面
    private TextView tis_load_text;//加载提示
    private Button btn_reload;//点击重试
    private ImageView mImageView;
    private RotateAnimation mRotateAnimation;//加载动画
    private TextView titleRightTextView;
    private Context mContext;//上下文
    private S_MainCallBack callback;
    private ManageFragmentAdapter manageFragmentAdapter;
    private Session session;

    /**
     * Replaced wholesale by the server's class list in getGson; the class popup is rebuilt from it
     * and indexed by popup position.
     */
    private ArrayList<ClassInfo> class_list = new ArrayList<ClassInfo>();
    /**
     * Row positions of the list view index straight into this list, so onItemClick, isCandelete
     * and the dialog's confirm step all depend on it matching what the adapter shows.
     */
    private List<ClassTasksInfo> ClassTasks_list = new ArrayList<ClassTasksInfo>();

    /**
     * Subject used by every class and task request; kept in SharedPreferencesUtil so it survives
     * restarts, and put into the session on onStop.
     */
    private String CurrentSubjectId;
    private PopMenu subjectPopMenu;

    /**
     * Stays null when no subject list is stored, in which case subjectPopMenu is never built and
     * tapping the right title does nothing.
     */
    private ArrayList<SubjectInfo> subjectInfos;
    private ArrayList<String> subjectNames = new ArrayList<String>();

    private PopMenufragmen classPopMenu;

    private RelativeLayout public_actionbar_layout;

    /**
     * Set only by the class popup; the class picked in getGson is held in LastClassID instead.
     */
    private String classID;//班级ID
    /**
     * Class chosen after the class list loads; pushDa sends this id, not the one picked later from
     * the popup.
     */
    private String LastClassID;
    /**
     * Row captured in onDelete and read later by the confirm button and confirmUndoTask, after the
     * dialog and network round trip.
     */
    private int delPosition = 0;
    private MyProgressDialog dialog;
    /**
     * Null means no confirmation dialog is open; onDelete and checkBeforeUndoTask build one only
     * then, and every close path resets it to null.
     */
    private AlertDialog dlg;
    private TextView list_no_tv;
    private StringBuffer sb;
    private Gson gson = new Gson();
    /**
     * Queue client for pushDa; its results arrive in onComplete, keyed by the tag passed to
     * startQueue.
     */
    private KingSoftHttpManager mHttpClient;


    /**
     * Leaves callback unset; the other constructor supplies the S_MainCallBack whose update() the
     * empty-state text calls.
     */
    public ManageFragment() {

    }

    @SuppressLint("ValidFragment")
    public ManageFragment(S_MainCallBack mCallback) {
        this.callback = mCallback;
    }

    /**
     * Views must be bound before initVar and getSubject run, because getSubject writes the right
     * title and shows the loading overlay; getSubject may also replace CurrentSubjectId, so the
     * class request goes out only after it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();

        View view = inflater.inflate(R.layout.fragment_manage, null);

        mTitle = (TextView) view.findViewById(R.id.title_tv);
        mTitle.setText(getString(R.string.manage_title));
        mBack = (LinearLayout) view.findViewById(R.id.back_iv);
        mBack.setVisibility(View.INVISIBLE);

        titleRightTextView = (TextView) view.findViewById(R.id.tv_right);
        titleRightTextView.setOnClickListener(this);

        listview = (DelSlideListView) view.findViewById(R.id.m_list);
        listview.setDeleteListioner(this);
        listview.setSingleTapUpListenner(this);
        listview.setOnItemClickListener(this);
        No_date = (RelativeLayout) view.findViewById(R.id.no_date);
        no_img = (ImageView) view.findViewById(R.id.no_img);
        no_tv = (TextView) view.findViewById(R.id.no_tv);
        no_list_R_layout = (RelativeLayout) view.findViewById(R.id.reload);

        tis_load_text = (TextView) view.findViewById(R.id.tis_load_text);
        btn_reload = (Button) view.findViewById(R.id.btn_reload);
        mImageView = (ImageView) view.findViewById(R.id.img_load);
        loading = (RelativeLayout) view.findViewById(R.id.loading);

        public_actionbar_layout = (RelativeLayout) view.findViewById(R.id.title);

        mClassTitle = (TextView) view.findViewById(R.id.manage_list_title_tv);
        mClassTitleRlayou = (RelativeLayout) view.findViewById(R.id.manage_list_title_layout);

        mClassTitleRlayou.setOnClickListener(this);
        list_no_tv = (TextView) view.findViewById(R.id.list_no_tv);

        // Builds an HTML string so the middle phrase is drawn in a different color by
        // Html.fromHtml; the same TextView later becomes the tap target that calls
        // callback.update().
        sb = new StringBuffer();
        sb.append("您还没有布置过作业，请前往");
        sb.append("<font color=#4BD2F3> 布置作业  \n</font>");
        sb.append("布置作业哦！");
        no_tv.setText(Html.fromHtml(sb.toString()));

        // The completion listener is attached here, before pushDa can ever queue a request.
        mHttpClient = new KingSoftHttpManager(getActivity());
        mHttpClient.setOnQueueCompleteListener(onComplete);

        initVar();

        getSubject();

        getSchooClasslList(CurrentSubjectId);//获取班级列表

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must run before getSubject, which checks CurrentSubjectId against the stored subject list.
     */
    private void initVar() {
        session = com.zalrino.sunnytask.utils.Session.getSession();
        CurrentSubjectId = SharedPreferencesUtil.getCurrentSubjectId();
    }

    // 获取科目列表
    private void getSubject() {
        // The overlay started here is hidden by disMissLoading once the class or task response
        // arrives.
        LoadingForTea();

        Gson gson = new Gson();

        if (SharedPreferencesUtil.getSubjectList() != null) {
            subjectInfos = gson.fromJson(SharedPreferencesUtil.getSubjectList(),
                    new TypeToken<List<SubjectInfo>>() {
                    }.getType());

            subjectNames.clear();
            for (int i = 0; i < subjectInfos.size(); i++) {
                subjectNames.add(subjectInfos.get(i).getSubjectName());
            }

            subjectPopMenu = new PopMenu(getActivity(), subjectNames, getActivity());
            subjectPopMenu.setData2(subjectInfos);

            if (!S_StringUtils.isEmpty(CurrentSubjectId)) {
                for (int i = 0; i < subjectInfos.size(); i++) {
                    if (CurrentSubjectId.equals(subjectInfos.get(i).getSubjectID())) {
                        titleRightTextView.setText(subjectInfos.get(i).getSubjectName());
                        subjectPopMenu.setCurrrentSuject(CurrentSubjectId);
                        break;
                    } else if (i == subjectInfos.size() - 1) {
                        CurrentSubjectId = subjectInfos.get(0).getSubjectID();
                        subjectPopMenu.setCurrrentSuject(CurrentSubjectId);
                        SharedPreferencesUtil.saveCurrentSubjectId(CurrentSubjectId);
                        titleRightTextView.setText(subjectInfos.get(0).getSubjectName());
                    }
                }

            } else {
                CurrentSubjectId = subjectInfos.get(0).getSubjectID();
                subjectPopMenu.setCurrrentSuject(CurrentSubjectId);
                titleRightTextView.setText(subjectInfos.get(0).getSubjectName());
                SharedPreferencesUtil.saveCurrentSubjectId(CurrentSubjectId);
            }

            subjectPopMenu.setPopMenuClickListener4(subjectPopMenuClickListener);
        }
    }

    /**
     * 学科Pop点击事件
     */
    private PopMenu.PopMenuClickListener4 subjectPopMenuClickListener = new PopMenu.PopMenuClickListener4() {

        // Switching subject persists the choice and reloads the class list, which in turn reloads
        // the task list for that subject.
        @Override
        public void onPopMenuClick(SubjectInfo subjectInfo, int position) {
            titleRightTextView.setText(subjectInfo.getSubjectName());
            CurrentSubjectId = subjectInfo.getSubjectID();
            subjectPopMenu.setCurrrentSuject(CurrentSubjectId);
            SharedPreferencesUtil.saveCurrentSubjectId(CurrentSubjectId);

            getSchooClasslList(CurrentSubjectId);

        }
    };

    /**
     * The class popup is rebuilt on every tap from the current class_list, so it reflects the
     * latest oclick flags; any open one is dismissed first so two never stack. Nothing happens
     * while the list is empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.manage_list_title_layout:

                if (class_list.size() > 0) {
                    if (classPopMenu != null) {
                        classPopMenu.dismiss();
                        classPopMenu = null;
                    }

                    classPopMenu = new PopMenufragmen(getActivity(), class_list);

                    classPopMenu.setPopMenuClickListener(classPopMenuClickListener);
                    classPopMenu.showAsDropDown(mClassTitleRlayou);
                }

                break;

            case R.id.tv_right:
                if (subjectPopMenu != null) {
                    subjectPopMenu.showAsDropDown(titleRightTextView);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 条目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(getActivity(), ManageDetailsActivity.class);
        intent.putExtra("title", ClassTasks_list.get(position).getTaskTitle());
        intent.putExtra("taskID", ClassTasks_list.get(position).getTaskID());
        intent.putExtra("className", mClassTitle.getText());
        intent.putExtra("isIng", ClassTasks_list.get(position).isIng());
        intent.putExtra("stuNumber", ClassTasks_list.get(position).getSubmitCount().equals(ClassTasks_list.get(position).getTotalCount()));
        getActivity().startActivity(intent);
    }

    /**
     * Closes the class dropdown so it is not left attached while the fragment is paused; it is
     * rebuilt on the next tap.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (classPopMenu != null) {
            classPopMenu.dismiss();
            classPopMenu = null;
        }
    }

    /**
     * 切换学科并刷新列表
     *
     * @param id
     */
    public void upDataList(String id) {
        Log.e(TAG, "upDataList ==>");

        CurrentSubjectId = id;
        getSchooClasslList(CurrentSubjectId);

        if (subjectInfos != null) {
            for (int i = 0; i < subjectInfos.size(); i++) {
                if (CurrentSubjectId.equals(subjectInfos.get(i).getSubjectID())) {
                    if (titleRightTextView != null)
                        titleRightTextView.setText(subjectInfos.get(i).getSubjectName());

                    if (subjectPopMenu != null)
                        subjectPopMenu.setCurrrentSuject(CurrentSubjectId);

                    SharedPreferencesUtil.saveCurrentSubjectId(CurrentSubjectId);
                    return;
                }
            }
        }

    }

    /**
     * Hides the class title and shows the overlay, then POSTs UserID and SubjectID with a 5-second
     * socket timeout and a 1-second cache expiry. A response goes to getGson; a failure shows the
     * retry layout, whose button repeats this request with whatever subject is current at tap
     * time.
     */
    @SuppressLint("NewApi")
    private void getSchooClasslList(String subjectId) {
        mClassTitleRlayou.setVisibility(View.GONE);
        LoadingForTea();
        String userID = SharedPreferencesUtil.getUserID();

        RequestParams params = new RequestParams();// 创建请求参数
        params.addBodyParameter("UserID", userID);
        params.addBodyParameter("SubjectID", subjectId);

        ELog(TAG, "UserID = " + userID + ";SubjectID : " + subjectId);

        HttpUtils httpUtils = MyHttpUtils.getInstence(getActivity());// 创建请求对象
        httpUtils.configSoTimeout(5000);
        httpUtils.configCurrentHttpCacheExpiry(1000);
        String url = Config.GetClassesByTeaID;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String result = (String) responseInfo.result;
                try {
                    getGson(result);
                } catch (Exception e) {
                    // Hides the overlay only when getGson itself throws; getGson hides it on its
                    // own paths.
                    disMissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                disMissLoading();
                Log.e(TAG, "onFailure :" + s);

                listview.setVisibility(View.GONE);
                no_list_R_layout.setVisibility(View.VISIBLE);
                mClassTitleRlayou.setVisibility(View.GONE);
                tis_load_text.setText("班级列表获取失败，请点击重试");
                btn_reload.setVisibility(View.VISIBLE);
                btn_reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSchooClasslList(CurrentSubjectId);
                        no_list_R_layout.setVisibility(View.GONE);
                        listview.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Expects a JSON object with a boolean Success and a Data string. On success it parses Data
     * into TeacherClassBean, chooses a class, marks it in class_list, shows its name and requests
     * its tasks. An empty result only shows a toast; parse exceptions are caught and printed.
     */
    public void getGson(String result) {

        ELog(TAG, "=========================== " + result);
        if (result != null && result.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.getBoolean("Success")) {
                    disMissLoading();

                    teacherClassBean = (TeacherClassBean) KingSoftParasJson.getObjectByJson(jsonObject.getString("Data"), TeacherClassBean.class);

                    if (teacherClassBean != null) {
                        LastClassID = teacherClassBean.getLastClassID();

                        if (teacherClassBean.getClasses() != null && teacherClassBean.getClasses().size() > 0) {
                            class_list = teacherClassBean.getClasses();

                            // A class id saved in SharedPreferencesUtil overrides the server's
                            // LastClassID only if that class is still in the list. Example:
                            // classes A, B, C with saved B and server C gives B; saved Z gives C;
                            // neither set gives A.
                            if (!S_StringUtils.isEmpty(SharedPreferencesUtil.getSelectClassId())) {
                                for (int i = 0; i < class_list.size(); i++) {
                                    if (SharedPreferencesUtil.getSelectClassId().equals(class_list.get(i).getClassID())) {
                                        LastClassID = SharedPreferencesUtil.getSelectClassId();
                                        break;
                                    }
                                }
                            }

                            // 没有上次选择的班级时默认取第一个
                            if (LastClassID == null || "".equals(LastClassID)) {
                                for (int i = 0; i < class_list.size(); i++) {
                                    LastClassID = class_list.get(i).getClassID();
                                    break;
                                }
                            }

                            // If the chosen id matches no class, nothing is marked and the title
                            // keeps its old text, but tasks are still requested for that id.
                            for (int j = 0; j < class_list.size(); j++) {
                                if (LastClassID.equals(class_list.get(j).getClassID())) {
                                    class_list.get(j).setOclick(true);
                                    mClassTitle.setText(class_list.get(j).getClassName());
                                }
                            }

                            getClassManagelList(LastClassID);

                        } else {
                            listview.setVisibility(View.GONE);
                            no_list_R_layout.setVisibility(View.VISIBLE);
                            tis_load_text.setText("您没有班级信息哦，请联系学校管理员创建班级吧！");
                            btn_reload.setVisibility(View.VISIBLE);
                            mClassTitleRlayou.setVisibility(View.GONE);

                        }
                    } else {
                        listview.setVisibility(View.GONE);
                        no_list_R_layout.setVisibility(View.VISIBLE);
                        tis_load_text.setText("您没有班级信息哦，请联系学校管理员创建班级吧！");
                        btn_reload.setVisibility(View.VISIBLE);
                        mClassTitleRlayou.setVisibility(View.GONE);
                    }

                } else {
                    disMissLoading();
                    listview.setVisibility(View.GONE);
                    no_list_R_layout.setVisibility(View.VISIBLE);
                    tis_load_text.setText("您没有班级信息哦，请联系学校管理员创建班级吧！");
                    btn_reload.setVisibility(View.GONE);
                    mClassTitleRlayou.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast_Util.ToastString(mContext, "网络连接失败");
        }
    }

    /**
     * 获取班级作业列表
     *
     * @param classID
     */
    @SuppressLint("NewApi")
    private void getClassManagelList(String classID) {
        mClassTitleRlayou.setVisibility(View.VISIBLE);
        LoadingForTea();
        String userID = SharedPreferencesUtil.getUserID();

        RequestParams params = new RequestParams();// 创建请求参数
        params.addBodyParameter("UserID", userID);
        params.addBodyParameter("ClassID", classID);
        params.addBodyParameter("SubjectID", CurrentSubjectId);

        HttpUtils httpUtils = new HttpUtils();// 创建请求对象
        String url = Config.NEWGetClassTasks;
        ELog(TAG, "UserID1 : " + userID + ";ClassID = " + classID + "; SubjectID = " + CurrentSubjectId + ";url = " + url);// Log打印
        httpUtils.configTimeout(5000);
        httpUtils.configSoTimeout(5 * 1000);
        httpUtils.configCurrentHttpCacheExpiry(500);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String result = (String) responseInfo.result;
                ELog(TAG, "result end : " + result);// Log打印
                try {
                    getClassManagelListJSON(result);
                } catch (Exception e) {
                    disMissDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                disMissLoading();
                listview.setVisibility(View.GONE);
                no_list_R_layout.setVisibility(View.VISIBLE);
                tis_load_text.setText("获取班级作业列表请求失败，重试");
                btn_reload.setVisibility(View.VISIBLE);
                btn_reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSchooClasslList(CurrentSubjectId);
                        no_list_R_layout.setVisibility(View.GONE);
                        listview.setVisibility(View.GONE);
                    }
                });
                Toast_Util.ToastTisString(mContext, "获取班级作业列表请求失败，重试");
            }
        });
    }

    /**
     * 管理数据解析
     *
     * @param result
     */
    public void getClassManagelListJSON(String result) {

        disMissLoading();
        Log.i(TAG, "=========================== " + result);
        if (result != null && result.length() != 0) {

            try {
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.getBoolean("Success")) {

                    Gson gson = new Gson();
                    ClassTasks_list.clear();
                    // Gson creates a new list object, and a new adapter is built from it below, so
                    // the adapter and ClassTasks_list hold the same instance.
                    ClassTasks_list = gson.fromJson(jsonObject.getString("Data"),
                            new TypeToken<List<ClassTasksInfo>>() {
                            }.getType());

                    if (ClassTasks_list != null && ClassTasks_list.size() != 0) {

                        no_list_R_layout.setVisibility(View.GONE);
                        No_date.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);

                        mClassTitleRlayou.setVisibility(View.VISIBLE);

                        // A task is ongoing when its deadline number is greater than or equal to
                        // now. Example: now 100 and deadline 100 gives ongoing, yet isCandelete
                        // needs deadline > now, so that task cannot be retracted.
                        for (int i = 0; i < ClassTasks_list.size(); i++) {

                            long now = Long.parseLong(Util.getManageDate());

                            long deadline = Long.parseLong(Util.dateConversionString(ClassTasks_list.get(i).getDeadline()));

                            if (deadline >= now) {

                                ClassTasks_list.get(i).setIng(true);

                            } else {

                                ClassTasks_list.get(i).setIng(false);
                            }
                        }

                        manageFragmentAdapter = new ManageFragmentAdapter(mContext,
                                ClassTasks_list);

                        // Routes the adapter's delete action to this fragment's onDelete, as the
                        // list view's listener does.
                        manageFragmentAdapter.setOnDeleteListioner(this);

                        listview.setAdapter(manageFragmentAdapter);
                    } else {
                        // An empty task list shows the empty-state page; tapping its text asks the
                        // host, through callback.update(), to move on.
                        listview.setVisibility(View.GONE);
                        no_list_R_layout.setVisibility(View.GONE);
                        No_date.setVisibility(View.VISIBLE);
                        mClassTitleRlayou.setVisibility(View.VISIBLE);

                        no_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.update();
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }

        } else {
            Toast_Util.ToastString(mContext, "网络连接失败");
        }

    }

    @Override
    public void onSingleTapUp() {

    }

    /**
     * Only tasks whose deadline is strictly after now can be swiped to delete; INVALID_POSITION
     * returns false. Both dates go through the same Util helpers used when the list loads.
     */
    @Override
    public boolean isCandelete(int position) {
        boolean canDelete = false;

        if (position != AdapterView.INVALID_POSITION) {
            long now = Long.parseLong(Util.getManageDate());

            long deadline = Long.parseLong(Util.dateConversionString(ClassTasks_list.get(position).getDeadline()));

            if (deadline > now) {
                canDelete = true;
            } else {
                return false;
            }
        }
        return canDelete;
    }

    /**
     * Shows a blocking progress dialog and records the row, then opens the confirmation dialog if
     * none is open. MyDialog dismisses that progress dialog as its first step.
     */
    @Override
    public void onDelete(int position) {
        Loading();
        delPosition = position;
        if (dlg == null) {
            MyDialog(true, "是否确认撤销？");
        }
    }

    /**
     * Asks the server whether the task can be retracted. On Success the Data text becomes the
     * prompt and confirm is allowed; otherwise the Message text is shown and confirm does nothing.
     * A dialog is opened only if none is already up.
     */
    private void checkBeforeUndoTask(String taskID) {
        RequestParams params = new RequestParams();// 创建请求参数
        params.addBodyParameter("TaskID", taskID);
        HttpUtils httpUtils = new HttpUtils();// 创建请求对象

        ELog(TAG, "获取班级列表：" + taskID + ";/nurl = http://tasks.example/SunnyTask/Api/TeacherTask/CheckBeforeUndoTask");

        httpUtils.send(HttpRequest.HttpMethod.POST,
                Config.CheckBeforeUndoTask, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String result = (String) responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String prompt;
                    boolean success = jsonObject.getBoolean("Success");
                    if (success) {
                        prompt = jsonObject.getString("Data");
                    } else {
                        prompt = jsonObject.getString("Message");
                    }
                    if (dlg == null) {
                        MyDialog(success, prompt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String message) {
                // Only this failure path closes the progress dialog here; on success MyDialog
                // closes it.
                disMissDialog();
                Toast_Util.ToastTisString(mContext, "撤销请求失败，重试");
            }
        });
    }

    /**
     * Sends the task id as a UTF-8 JSON body built from SendDataBean by Gson, with content type
     * application/json. On success the swiped row is removed from the view and ClassTasks_list at
     * delPosition before notifyDataSetChanged; a refused retraction just redraws. A network
     * failure shows a toast only.
     */
    @SuppressLint("NewApi")
    private void confirmUndoTask(String taskID) {
        RequestParams params = new RequestParams();// 创建请求参数

        SendDataBean sendDataBean = new SendDataBean();
        sendDataBean.setTaskID(taskID);

        HttpUtils httpUtils = new HttpUtils();// 创建请求对象
        try {
            StringEntity stringEntity = new StringEntity(gson
                    .toJson(sendDataBean), "UTF-8");

            params.setContentType("application/json");//设置请求格式为json
            params.setBodyEntity(stringEntity);// 设置请求参数
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST,
                Config.NEWConfirmUndoTask, params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String result = (String) responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    boolean success = jsonObject.getBoolean("Success");

                    if (success) {
                        listview.deleteItem();
                        // delPosition must still point at the same task, so the list must not be
                        // reloaded between onDelete and this response.
                        ClassTasks_list.remove(delPosition);
                        manageFragmentAdapter.notifyDataSetChanged();
                        MobclickAgent.onEvent(getActivity(), "teacher_delete_homework");
                        Toast_Util.ToastTisString(mContext, "作业撤销成功");
                    } else {
                        manageFragmentAdapter.notifyDataSetChanged();
                        Toast_Util.ToastTisString(mContext, "作业撤销失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String message) {
                Toast_Util.ToastTisString(mContext, "撤销请求失败，重试");
            }

        });
    }

    /**
     * Closes the progress dialog, then shows an AlertDialog and swaps in a custom layout.
     * setContentView on the window comes after show(), which an AlertDialog needs for the custom
     * content to take effect. Cancelling by back or outside tap clears dlg so a later delete can
     * open a new one.
     */
    private void MyDialog(final boolean canUndo, String prompt_content) {
        disMissDialog();

        dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dlg = null;
            }
        });
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        window.setContentView(R.layout.s_dialog_removebinding);
        TextView textView_tips = (TextView) window
                .findViewById(R.id.textView_tips);
        Button button_confirm = (Button) window
                .findViewById(R.id.button_confirm);
        button_confirm.setText("确定");
        Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
        button_cancel.setText("取消");

        // A null prompt keeps whatever text the layout defines.
        if (prompt_content != null) {
            // 设置提示信息
            textView_tips.setText(prompt_content);
        }
        button_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When undo is not allowed, confirm leaves the dialog open; only cancel or back
                // closes it.
                if (canUndo) {
                    confirmUndoTask(ClassTasks_list.get(delPosition).getTaskID().toString());
                    dlg.dismiss();
                    dlg = null;
                }
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls the list view's deleteItem and clears dlg; ClassTasks_list is left
                // unchanged, so the task stays in the data.
                listview.deleteItem();
                if (dlg != null) {
                    dlg.dismiss();
                    dlg = null;
                }

            }
        });

    }

    /**
     * 加载动画
     */
    @SuppressWarnings("deprecation")
    private void LoadingForTea() {
        loading.setVisibility(View.VISIBLE);
        no_list_R_layout.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
        mRotateAnimation = (RotateAnimation) AnimationUtils
                .loadAnimation(mContext, R.anim.refresh);
        mImageView.setAnimation(mRotateAnimation);
        if (mRotateAnimation != null) {
            mRotateAnimation.start();// 开始加载动画
        }
    }

    /**
     * Makes the list visible whatever state it was in, so callers that need the empty or retry
     * page set those visibilities after calling this.
     */
    private void disMissLoading() {
        loading.setVisibility(View.GONE);
        no_list_R_layout.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);// 设置ListView显示
        if (mRotateAnimation != null) {
            mRotateAnimation.cancel();
        }

    }

    /**
     * At most one progress dialog exists; it cannot be cancelled by the user, so only
     * disMissDialog closes it, and that also resets the field.
     */
    private void Loading() {
        if (dialog == null) {
            dialog = new MyProgressDialog(mContext, "数据加载中。。。");
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    private void disMissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Puts the current subject into the session under the key mManageSubjectId whenever the
     * fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        session.put("mManageSubjectId", CurrentSubjectId);
    }

    /**
     * Holds the last parsed class response; getGson overwrites it on every successful reply.
     */
    private TeacherClassBean teacherClassBean;

    /**
     * 网络请求回调
     */
    KingSoftHttpManager.OnQueueComplete onComplete = new KingSoftHttpManager.OnQueueComplete() {

        @Override
        public void onQueueStart(int tag) {

        }

        @Override
        public void onCompleteSu(KingSoftResultBean result, int tag) {
            if (result != null) {
                if (result.Success) {
                    switch (tag) {
                        case 1:
                            BaseActivity.Elog(TAG, "data END= " + result.Data);
                            ClassTasks_list.clear();
                            ClassTasks_list = KingSoftParasJson.getListByJson(result.Data, ClassTasksInfo.class);
                            if (ClassTasks_list != null
                                    && ClassTasks_list.size() != 0) {

                                no_list_R_layout.setVisibility(View.GONE);
                                No_date.setVisibility(View.GONE);
                                listview.setVisibility(View.VISIBLE);
                                mClassTitleRlayou.setVisibility(View.VISIBLE);

                                // Same deadline rule as the direct load: deadline >= now marks the
                                // task as ongoing.
                                for (int i = 0; i < ClassTasks_list.size(); i++) {
                                    long now = Long.parseLong(Util.getManageDate());

                                    long deadline = Long.parseLong(Util.dateConversionString(ClassTasks_list.get(i).getDeadline()));

                                    if (deadline >= now) {
                                        ClassTasks_list.get(i).setIng(true);
                                    } else {
                                        ClassTasks_list.get(i).setIng(false);
                                    }
                                }

                                manageFragmentAdapter.setData(ClassTasks_list);

                            } else {
                                listview.setVisibility(View.GONE);
                                no_list_R_layout.setVisibility(View.GONE);
                                No_date.setVisibility(View.VISIBLE);
                                mClassTitleRlayou.setVisibility(View.VISIBLE);
                                no_tv.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        callback.update();
                                    }
                                });
                            }
                            break;
                    }
                } else {
                    // A reply with Success false shows the server's Message; a null result shows
                    // the generic data error string.
                    Toast_Util.ToastString(getActivity(), result.Message);
                }
            } else {
                Toast_Util.ToastString(getActivity(), getResources().getString(R.string.getdata_error));
            }
        }

        // Hides the overlay, then shows the retry layout whose button reloads the class list. A
        // null networkResponse means no HTTP response arrived, so the network error string is
        // shown; otherwise the request-failure toast.
        @Override
        public void onCompleteFail(VolleyError volleryError, int tag) {
            disMissLoading();
            listview.setVisibility(View.GONE);

            no_list_R_layout.setVisibility(View.VISIBLE);
            tis_load_text.setText("获取班级作业列表请求失败，重试");
            btn_reload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getSchooClasslList(CurrentSubjectId);
                    no_list_R_layout.setVisibility(View.GONE);
                    listview.setVisibility(View.GONE);
                }
            });

            if (volleryError.networkResponse == null) {
                Toast_Util.ToastString(getActivity(), getResources().getString(R.string.network_error));
            } else {
                Toast_Util.ToastTisString(mContext, "获取班级作业列表请求失败，重试");
            }
        }
    };


    /**
     * 班级点击事件
     */
    private PopMenufragmen.PopMenuClickListener classPopMenuClickListener = new PopMenufragmen.PopMenuClickListener() {
        // Clears oclick on every class before setting the chosen one, so the next popup marks a
        // single class, then loads that class's tasks. The choice is not written to
        // SharedPreferencesUtil here, so getGson's saved selection stays as it was.
        @Override
        public void onPopMenuClick(int position) {
            mClassTitle.setText(class_list.get(position).getClassName());

            classID = class_list.get(position).getClassID();
            for (int i = 0; i < class_list.size(); i++) {
                class_list.get(i).setOclick(false);
            }
            class_list.get(position).setOclick(true);

            getClassManagelList(classID);

        }
    };

    /**
     * 网络请求
     */
    private void pushDa() {
        // Builds the GET URL by appending UserID, LastClassID and CurrentSubjectId as a query
        // string, shows the overlay and queues the request with tag 1, which onComplete handles.
        Map<String, String> mapPost = new HashMap<String, String>();
        String url = null;
        String userID = SharedPreferencesUtil.getUserID();
        mapPost.put("UserID", userID);
        mapPost.put("ClassID", LastClassID);
        mapPost.put("SubjectID", CurrentSubjectId);
        String query = "?UserID=" + userID + "&ClassID=" + LastClassID + "&SubjectID=" + CurrentSubjectId;
        url = Config.NEWGetClassTasks + query;

        mClassTitleRlayou.setVisibility(View.VISIBLE);
        LoadingForTea();
        mHttpClient.startQueue(url, 1);
    }

}
