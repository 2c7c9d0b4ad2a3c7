/*
 * Shows the current user's school notices in a list and switches between four views: a loading
 * spinner, the list, an empty-notice layout and a reload layout. Every resume, and every tap on
 * the reload button, calls post, which shows the spinner and POSTs the stored UserID. The response
 * text goes to getGson, which hides the spinner and picks the view to show from the JSON. The
 * header's right area opens SendMessageActivity, and onResume fetches the list again on return.
 * mHandler is handed to the list adapter; a message with what 1 makes it show a long toast.
 */
package com.zalrino.sunnytask.fragment;

import com.zalrino.sunnytask.config.Config;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.sunnytask.activity.SendMessageActivity;
import com.zalrino.sunnytask.adapter.SchoolConnectFragmentAdapter;
import com.zalrino.sunnytask.info.SchoolMessagesInfo;
import com.zalrino.sunnytask.myview.CollapsibleTextView;
import com.zalrino.sunnytask.myview.MyProgressDialog;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能：学校通知的Fragment
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SchoolConnectFragment extends BaseFragment implements View.OnClickListener {
    private TextView tis_load_text, mTitle;
    private Button btn_reload;
    private ListView listview;
    private RelativeLayout loading;
    /**
     * no_list_R_layout is shown when the server returns no notices, and reload when the request or
     * the parse fails; loading covers the time in between.
     */
    private RelativeLayout no_list_R_layout, reload;
    private LinearLayout mBack;
    private LinearLayout right_ll;
    private ImageView mImageView, right_iv;
    /**
     * Loaded on first use by LoadingForTea, then reused for every later load; disMissLoading
     * cancels it.
     */
    private RotateAnimation mRotateAnimation;
    private Context mContext;
    /**
     * getGson replaces this list with each successful parse rather than adding to it, and the
     * parsed value may be null, which getGson checks for.
     */
    private List<SchoolMessagesInfo> SchoolMessagesInfo_list = new ArrayList<>();//学校通知集合
    private SchoolConnectFragmentAdapter schoolConnectFragmentAdapter;
    private MyProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mContext is set here, before any request runs, because the toast in getGson and the
        // animation loading both use it later.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_school_connect, null);
        mTitle = (TextView) view.findViewById(R.id.title_tv);
        mTitle.setText(getString(R.string.school_title));

        mBack = (LinearLayout) view.findViewById(R.id.back_iv);
        mBack.setVisibility(View.INVISIBLE);

        right_ll = (LinearLayout) view.findViewById(R.id.right_ll);
        right_ll.setVisibility(View.VISIBLE);


        no_list_R_layout = (RelativeLayout) view.findViewById(R.id.s_c_no_layout);
        // Three views share this fragment as their click listener, and onClick tells them apart by
        // id.
        no_list_R_layout.setOnClickListener(this);
        reload = (RelativeLayout) view.findViewById(R.id.reload);
        tis_load_text = (TextView) view.findViewById(R.id.tis_load_text);
        btn_reload = (Button) view.findViewById(R.id.btn_reload);
        btn_reload.setOnClickListener(this);
        mImageView = (ImageView) view.findViewById(R.id.img_load);
        loading = (RelativeLayout) view.findViewById(R.id.loading);

        right_ll.setOnClickListener(this);
        listview = (ListView) view.findViewById(R.id.s_c_list);
        CollapsibleTextView collapsibleTextView = new CollapsibleTextView(mContext, null);

        return view;
    }

    /**
     * 调用Post方法为了Resume的时候去服务器进行刷新数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from SendMessageActivity, so the list
        // is fetched again each time the page comes back.
        post();
    }

    /**
     * 请求服务器获取学校通知的Json数据
     */
    @SuppressLint("NewApi")
    private void post() {

        // Shows the spinner and hides the list and the empty layout before the request is sent;
        // the reload layout is left as it was.
        LoadingForTea();
        // The user id comes from shared preferences and is sent as the form field "UserID" in the
        // POST body.
        String userID = SharedPreferencesUtil.getUserID();
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID", userID);
        HttpUtils httpUtils = MyHttpUtils.getInstence(getActivity());
        String url = Config.GetSchoolMessages;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The callback type is Object, so the body is cast to String; anything thrown out
                // of getGson is only printed, and the views stay as they were last set.
                String result = (String) responseInfo.result;
                try {
                    getGson(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure ends the spinner and then replaces the list with the reload
                // layout, whose button calls post again.
                disMissLoading();
                no_list_R_layout.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);

            }

        });

    }

    /**
     * 返回网络请求称功返回的String格式的Json进行相应的解析
     *
     * @param result 返回网络请求称功返回的String格式的Json
     */
    public void getGson(String result) {
        // Runs first and leaves the list visible. An empty body only toasts. "Success" false or a
        // JSON error shows the reload layout and hides the list, as a failed request does.
        disMissLoading();
        Log.i("Fragment_Assign", "=========================== " + result);
        if (result == null || result.length() == 0) {
            Toast_Util.ToastString(mContext, "网络连接失败");

        } else {
            try {
                // A body such as {"Success":true,"Data":[...]} takes the list path; a missing
                // "Success" key throws and lands in the catch below.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("Success")) {
                    Gson gson = new Gson();
                    // "Data" is read as a string and parsed as a JSON array of SchoolMessagesInfo,
                    // which replaces the field.
                    SchoolMessagesInfo_list = gson.fromJson(jsonObject.getString("Data"), new TypeToken<List<SchoolMessagesInfo>>() {
                    }.getType());
                    // A null or empty "Data" shows the empty layout and hides the list.
                    if (SchoolMessagesInfo_list == null || SchoolMessagesInfo_list.size() == 0) {
                        no_list_R_layout.setVisibility(View.VISIBLE);//没有学校通知，显示没有学校通知
                        reload.setVisibility(View.GONE);
                        listview.setVisibility(View.GONE);
                    } else {
                        //有数据。加载适配器,
                        schoolConnectFragmentAdapter = new SchoolConnectFragmentAdapter(getActivity(), SchoolMessagesInfo_list, mHandler);
                        // A new adapter is built on every successful load, so the list shows only
                        // the latest response, and the adapter receives mHandler.
                        listview.setAdapter(schoolConnectFragmentAdapter);
                        no_list_R_layout.setVisibility(View.GONE);
                        reload.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The empty layout was already hidden by disMissLoading, so only the reload
                    // layout and the list change here.
                    reload.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                reload.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                //点击重新加载，请求网络连接
                post();
                // post has already shown the spinner; these lines also hide the reload layout,
                // which post does not touch, so only the spinner stays visible while the request
                // runs.
                no_list_R_layout.setVisibility(View.GONE);
                reload.setVisibility(View.GONE);
                listview.setVisibility(View.GONE);
                break;
            case R.id.s_c_no_layout:
                //学校没有通知布局消失
                no_list_R_layout.setVisibility(View.GONE);
                break;

            case R.id.right_ll:
                // The new activity is started from the host activity; when the user comes back,
                // onResume loads the notices again.
                Intent intent = new Intent(getActivity(), SendMessageActivity.class);
                getActivity().startActivity(intent);

                break;
        }
    }

    /**
     * 加载即显示网络状态的方法
     */
    private void LoadingForTea() {
        loading.setVisibility(View.VISIBLE);
        no_list_R_layout.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
        // The animation is loaded once and attached to the current image view on every call.
        if (mRotateAnimation == null) {
            mRotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.refresh);
        }
        if (mRotateAnimation != null) {
            // setAnimation attaches the rotation to the image and start runs it until
            // disMissLoading cancels it.
            mImageView.setAnimation(mRotateAnimation);
            mRotateAnimation.start();
        }
    }

    /**
     * 请求服务器结束后关闭即显示网络状态的方法
     */
    private void disMissLoading() {
        // Makes the list visible on every call, before the result is known; getGson and the
        // failure path then set the final views.
        loading.setVisibility(View.GONE);
        no_list_R_layout.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        if (mRotateAnimation != null) {
            mRotateAnimation.cancel();
        }

    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the fragment. Only what 1 is handled, by a long toast through the application
     * context; other codes do nothing.
     */
    protected Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    Toast_Util.ToastStringLong(getActivity().getApplicationContext(), "暂时没有任何消息！");
                    break;
            }
        }
    };


}
