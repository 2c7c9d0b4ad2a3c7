/*
 * Shows each student's result for one task in a list and reports the class's average score and
 * average time to the host. Loading starts from onResume and from becoming visible. loadDate uses
 * isGet so that only one request is sent until onPause clears the flag. post shows a progress
 * dialog, sends a GET with the task ID and the stored token, and passes the response text to
 * getGson. getGson parses the JSON, stores the averages, signals the host Handler with message 1,
 * and binds a new adapter over the student list once the view exists.
 */
package com.zalrino.sunnytask.fragment;

import com.zalrino.sunnytask.config.Config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.ClassListFragmentAdapter;
import com.zalrino.sunnytask.base.ZalriNoBaseFragment;
import com.zalrino.sunnytask.info.ClassDetailsInfo;
import com.zalrino.sunnytask.myview.MyProgressDialog;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级fragment
 * 
 *
 */
@SuppressLint("ValidFragment")
public class ClassFragment extends ZalriNoBaseFragment implements
		AdapterView.OnItemClickListener {
	// 班级界面ListView
	private ListView listView;
	private String TAG = "ClassFragment";
	private ClassListFragmentAdapter classListFragmentAdapter;
	private Context mContext;
	/**
	 * The two-argument constructor sets this, but onCreateView reads it again from the arguments
	 * Bundle, so the value still arrives when the fragment is recreated through the empty
	 * constructor.
	 */
	private String mTaskID;
	private List<ClassDetailsInfo> classDetailsInfo_list = new ArrayList<ClassDetailsInfo>();
	private Gson gson = new Gson();
	/**
	 * Set before a request starts and cleared in onPause, so onResume and a visibility change in
	 * the same session send only one request.
	 */
	private boolean isGet;
	/**
	 * Receives an empty message 1 once the averages are parsed. It is null after the empty
	 * constructor, and then no message is sent.
	 */
	private Handler mHandler;
	/**
	 * Raw strings from the response; both stay null until the first successful parse, and
	 * getString passes them on unchanged.
	 */
	String AvgScore, AvgSpendTime;
	/**
	 * Set once the list view exists; getGson binds an adapter only when this is true, because
	 * listView is null before inflation.
	 */
	private boolean isCreate;
	private MyProgressDialog dialog;
	/**
	 * Set on any successful HTTP response, whether or not the parse succeeds.
	 */
	private boolean init;

	public ClassFragment() {
	}

	public ClassFragment(String TaskID, Handler mHandler) {

		this.mTaskID = TaskID;
		this.mHandler = mHandler;
		Bundle args = new Bundle();
		args.putString("TaskID", TaskID);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MobclickAgent.onEvent(getActivity(), "teacher_class_detail");
		mContext = getActivity();
		mTaskID = getArguments().getString("TaskID");
		View view = inflater.inflate(R.layout.class_fragment, null);
		listView = (ListView) view.findViewById(R.id.class_list);
		listView.setOnItemClickListener(this);
		isCreate = true;
		return view;
	}

	public void onResume() {
		super.onResume();
		loadDate();
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This hint can arrive before onCreateView has set mContext, so a context is taken from
		// the Session store for later toasts.
		if (mContext == null) {
			mContext = (Context) Session.getSession().get(
					"ManageDetailsActivity");
		}
		if (isVisibleToUser) {
			loadDate();
		}
	}

	/**
	 * 加载班级数据（未加载过时）
	 */
	public void loadDate() {
		// Skips the request when the task ID is the empty string or when a request has already
		// started since the last onPause.
		if (!"".equals(mTaskID) && !isGet) {
			isGet = true;
			post(mTaskID);
		}

	}

	/**
	 * 获取平均分和平均时间（回调接口）
	 * 
	 * @param callback
	 */
	public void getString(Callback callback) {
		// Runs the callback synchronously with whatever averages are stored now. Calling it after
		// the Handler's message 1 gives the parsed values.
		callback.getString(AvgScore, AvgSpendTime);
	}

	/**
	 * 回调接口
	 */
	public interface Callback {
		/**
		 * @param avgScore
		 *            平均分
		 * @param AvgSpendTime
		 *            平均时间
		 */
		public void getString(String avgScore, String AvgSpendTime);
	}

	/**
	 * ListView的点击事件 item点击 进入当前学生的答题情况,及题目详情
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the list that the current adapter was built from, so a tapped row maps
		// to the same entry.
		ClassDetailsInfo classDetailsInfo = classDetailsInfo_list.get(position);
		if (null != classDetailsInfo) {
			// Only states 2 and 4 open the student's task detail, passing the student task ID and
			// type "TeaDetail". Any other state shows a toast saying the student has not
			// submitted.
			if (classDetailsInfo.getStuTaskState() == 2
					|| classDetailsInfo.getStuTaskState() == 4) {
				Intent intent = new Intent(getActivity(),
						S_TaskDetailActivity.class);
				intent.putExtra("id",
						classDetailsInfo_list.get(position).getStuTaskID());
				intent.putExtra("type", "TeaDetail");
				getActivity().startActivity(intent);
			} else {
				Toast_Util.ToastString(mContext, "该学生没有提交");
			}
		}
	}

	@SuppressLint("NewApi")
	private void post(String TaskID) {
		// The dialog is not cancelable, so it stays open until disMissDialog runs in a response
		// path.
		Loading("数据加载中。。。");
		RequestParams params = new RequestParams();
		params.addBodyParameter("TaskID", TaskID);
		params.addBodyParameter("token", SharedPreferencesUtil.getToken());
		HttpUtils httpUtils = MyHttpUtils.getInstence(getActivity());

		httpUtils.send(HttpRequest.HttpMethod.GET, Config.NEWGetTaskDetails,
				params, new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						init = true;
						String result = (String) responseInfo.result;
						try {

							getGson(result);

						} catch (Exception e) {
							e.printStackTrace(); // 输出异常信息
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// isGet stays true after a failure, so no new request is sent until
						// onPause resets it.
						disMissDialog();
						Toast_Util.ToastString(mContext, "请求数据失败");
					}
				});
	}

	public void getGson(String result) {
		// Dismissing first closes the dialog on every path, including empty responses.
		disMissDialog();
		Log.e(TAG, "=========================== " + result);
		if (result != null && result.length() != 0) {
			JSONArray jaArray;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Expects
				// {"Success":..,"Data":{"AvgScore":..,"AvgSpendTime":..,"StuTaskList":[..]}}. Data
				// is read as a string and reparsed, and a missing key throws into the
				// parse-failure toast below.
				boolean success = jsonObject.getBoolean("Success");
				jaArray = new JSONArray();
				if (success) {
					JSONObject jsonData = new JSONObject(jsonObject
							.getString("Data"));
					classDetailsInfo_list.clear();
					AvgScore = jsonData.getString("AvgScore");
					AvgSpendTime = jsonData.getString("AvgSpendTime");
					// The host is signalled before the student list is parsed, so the averages are
					// already stored when message 1 arrives.
					if (mHandler != null) {
						mHandler.sendEmptyMessage(1);
					}
					// A JSON null or non-array StuTaskList makes getJSONArray throw, which ends in
					// the parse-failure toast.
					jaArray = jsonData.getJSONArray("StuTaskList");

					if (null != jsonData.getString("StuTaskList")
							&& null != jaArray
							&& !jsonData.getString("StuTaskList").equals(
									"null")) {
						// 班级学生集合
						classDetailsInfo_list = gson.fromJson(
								jsonData.getString("StuTaskList"),
								new TypeToken<List<ClassDetailsInfo>>() {
								}.getType());

						// 是空
						if (null == classDetailsInfo_list
								|| 0 == classDetailsInfo_list.size()) {

						} else {
							// 不是空的已经创建
							if (isCreate) {
								// A fresh adapter is built on each successful load and wraps the
								// list just parsed. An empty list sets no adapter.
								classListFragmentAdapter = new ClassListFragmentAdapter(
										mContext, classDetailsInfo_list);
								listView.setAdapter(classListFragmentAdapter);
							}
						}

					}
				}
			} catch (Exception e) {
				disMissDialog();
				Toast_Util.ToastTisString(mContext, "解析失败，请返回重试");
			}
		} else {

			Toast_Util.ToastString(mContext, "网络连接失败");
		}

	}

	/**
	 * 
	 * loading
	 */
	private void Loading(String msg) {
		dialog = new MyProgressDialog(getActivity(), msg);
		dialog.show();
		dialog.setCancelable(false);

	}

	private void disMissDialog() {
		if (null != dialog) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public void onPause() {
		// Clearing the guard lets the next onResume or visibility change load again.
		isGet = false;
		super.onPause();
	}
}
