/*
 * Shows, for one task, how often the class answered each knowledge point wrongly, as a histogram
 * plus a summary sentence, with a button leading to the high-error question view. Becoming visible
 * calls loadDate, which resets the chart to five empty bars and calls post. post sends a GET with
 * the task ID, current subject ID and token, then passes the response text to getGson. getGson
 * parses Data into knowldgeInfo entries; if the list is non-empty it sets dataIsGet and calls
 * showAnalysis once the view exists. Otherwise onCreateView draws the stored data itself.
 * showAnalysis sets hasHighRate, which decides what the button does.
 */
package com.zalrino.sunnytask.fragment;

import com.zalrino.sunnytask.config.Config;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.base.ZalriNoBaseFragment;
import com.zalrino.sunnytask.myview.HistogramView;
import com.zalrino.sunnytask.myview.MyProgressDialog;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ErrorAnalysisFragment extends ZalriNoBaseFragment {

	private HistogramView histogramView;
	/**
	 * Parallel arrays with one slot per knowledge point, handed together to the histogram. Five
	 * zeros with empty names serve as placeholder bars before data arrives.
	 */
	private int[] wrongRates;
	private String[] knowledgeNames;
	AlertDialog dlg;
	private MyProgressDialog dialog;
	/**
	 * Set once the histogram and text views are found; loadDate and getGson draw only when this is
	 * true.
	 */
	boolean isCreate;
	private String TAG = "ErrorAnalysisFragment";
	private List<knowldgeInfo> knowldgeInfo_list = new ArrayList<knowldgeInfo>();
	private Context mContext;
	private String className = "";
	private TextView textView_date;
	private String taskID;
	/**
	 * Set by showAnalysis when any point's rate is 50 or more, and stays true once set.
	 */
	boolean hasHighRate = false;
	/**
	 * True after a response with a non-empty list, so a view created later can draw
	 * knowldgeInfo_list without a new request.
	 */
	boolean dataIsGet;
	/**
	 * Set on any successful HTTP response; once true, onCreateView no longer draws the placeholder
	 * bars.
	 */
	boolean isInit; 
	public ErrorAnalysisFragment() {

	}

	public ErrorAnalysisFragment(String taskID, String className) {
		this.taskID = taskID;
		this.className = className;
		Bundle args = new Bundle();
		args.putString("TaskID", taskID);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MobclickAgent.onEvent(getActivity(), "teacher_wrong_analyze");
		mContext = getActivity();
		taskID = getArguments().getString("TaskID");
		View view = inflater.inflate(R.layout.error_analysis_fragment, null);
		// 进入详细
		view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With at least one high-rate point, the button opens the task detail in the
				// high-error view. Otherwise it becomes unclickable and restyled for the rest of
				// this view's life, and a cancelable dialog with a fixed layout appears.
				if (hasHighRate) {

					Intent wrongIntent = new Intent(getActivity(), S_TaskDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", "hightWrongLook");
					bundle.putString("id", taskID);
					wrongIntent.putExtras(bundle);
					startActivity(wrongIntent);

				} else {
					v.setClickable(false);
					v.setBackgroundResource(R.drawable.login_next);
					dlg = new AlertDialog.Builder(getActivity()).create();
					dlg.setCancelable(true);
					dlg.setCanceledOnTouchOutside(true);
					dlg.show();
					// The layout is set after show() because the dialog builds its own content
					// when first shown, which would replace a layout set earlier.
					dlg.getWindow().setContentView(R.layout.s_dialog_error_anlysis_fragment);

				}

			}
		});
		ViewUtils.inject(getActivity());
		histogramView = (HistogramView) view.findViewById(R.id.histogram);
		textView_date = (TextView) view.findViewById(R.id.textView_date);
		isCreate = true;
		// If data arrived before the view existed, it is drawn now. Otherwise placeholder bars are
		// shown unless a response has already come back.
		if (dataIsGet) {
			showAnalysis();
		} else {
			if (!isInit) {
				wrongRates = new int[] { 0, 0, 0, 0, 0 };
				knowledgeNames = new String[] { "", "", "", "", "" };
				histogramView.setProgress(wrongRates, knowledgeNames);
			}
		}
		return view;
	}

	public void onResume() {
		super.onResume();
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (mContext == null) {
				// The hint can arrive before onCreateView, so a context is taken from the Session
				// store for the loading dialog and toasts.
				mContext = (Context) Session.getSession().get("session");
			}
			// There is no guard flag, so each time the fragment becomes visible the chart is reset
			// and a new request is sent.
			loadDate();
		}
	}

	private void loadDate() {
		// Old bars are cleared to placeholders while the new request runs.
		wrongRates = new int[] { 0, 0, 0, 0, 0 };
		knowledgeNames = new String[] { "", "", "", "", "" };
		if (isCreate) {
			histogramView.setProgress(wrongRates, knowledgeNames);
		}
		post();
	}

	@SuppressLint("NewApi")
	private void post() {

		// Loading creates a dialog only when none is held, and disMissDialog nulls the field, so
		// overlapping requests share one dialog.
		Loading("数据加载中。。。");
		RequestParams params = new RequestParams();
		params.addBodyParameter("TaskID", taskID);

		params.addBodyParameter("SubjectID", SharedPreferencesUtil.getCurrentSubjectId());
		params.addBodyParameter("token", SharedPreferencesUtil.getToken());
		HttpUtils httpUtils = MyHttpUtils.getInstence(getActivity());
		Log.e(TAG, "TaskID = " + taskID);
		httpUtils.send(HttpRequest.HttpMethod.GET, Config.NEWGetWrongAnalysis, params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				isInit = true;
				try {
					String result = (String) responseInfo.result;
					getGson(result);

				} catch (Exception e) {
					e.printStackTrace(); // 输出异常信息
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				disMissDialog();
				Toast_Util.ToastString(mContext, "请求数据失败");
			}
		});
	}

	/**
	 * 
	 * 解析
	 * 
	 * @param result
	 */

	public void getGson(String result) {
		disMissDialog();
		Log.i(TAG, "=========================== " + result);
		if (result != null && result.length() != 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Expects
				// {"Success":..,"Message":..,"Data":[{"WrongRate":"35","KnowldgeName":..,"KnowledgeID":..}]}.
				// When Success is false, Message is shown as a toast.
				if (jsonObject.getBoolean("Success")) {
					Gson gson = new Gson();
					knowldgeInfo_list.clear();
					// 知识点集合
					knowldgeInfo_list = gson.fromJson(jsonObject.getString("Data"),
							new TypeToken<List<knowldgeInfo>>() {
							}.getType());
					// An empty or null Data list leaves dataIsGet unchanged and the chart at the
					// placeholders drawn by loadDate.
					if (knowldgeInfo_list != null && knowldgeInfo_list.size() != 0) {
						dataIsGet = true;
					}
					// 是空
					if (null == knowldgeInfo_list || 0 == knowldgeInfo_list.size()) {
					} else {
						// 不是空的已经创建
						if (isCreate) {
							showAnalysis();
						}
					}
				} else {
					Toast_Util.ToastString(getActivity(), jsonObject.get("Message").toString());
				}
			} catch (Exception e) {
				// This also catches exceptions from showAnalysis when it is called from getGson,
				// such as a WrongRate that is not a whole number.
				Toast_Util.ToastTisString(getActivity(), "解析失败，请返回重试");
			}
		} else {
			Toast_Util.ToastString(mContext, "网络连接失败");
		}

	}

	/**
	 * 按错误率给出本次作业的分析文字，并画出各知识点的错误率
	 */
	private void showAnalysis() {
		// Rates of 20 or less count as low, 21 to 49 as mid, and 50 or more as high. The summary
		// names the high-rate points if any exist, else the mid ones, else it gives a good-result
		// sentence. For example, rates 10, 35 and 60 for A, B and C give one high point, so only C
		// is named, hasHighRate becomes true, and the bars read 10, 35, 60.
		boolean hasLowRate = false;
		int highRateCount = 0, midRateCount = 0;
		wrongRates = new int[knowldgeInfo_list.size()];
		knowledgeNames = new String[knowldgeInfo_list.size()];
		StringBuffer sb = new StringBuffer();
		StringBuffer midRateNames = new StringBuffer();
		StringBuffer highRateNames = new StringBuffer();
		sb.append("亲爱的老师，您好！该班级");
		for (int i = 0; i < knowldgeInfo_list.size(); i++) {
			// WrongRate is text, and Integer.parseInt throws on null, decimals or a percent sign.
			wrongRates[i] = Integer.parseInt(knowldgeInfo_list.get(i).WrongRate);// 知识点对应的错误率
			knowledgeNames[i] = knowldgeInfo_list.get(i).KnowldgeName;
			if (wrongRates[i] <= 20) {
				hasLowRate = true;
			} else if (wrongRates[i] > 20 && wrongRates[i] < 50) {
				midRateCount++;
				midRateNames.append(knowldgeInfo_list.get(i).KnowldgeName + ",");
			} else if (wrongRates[i] >= 50) {
				highRateCount++;
				highRateNames.append(knowldgeInfo_list.get(i).KnowldgeName + ",");
			}
		}
		if (highRateCount >= 1) {
			hasHighRate = true;
			// A count of at least one means at least one name and its comma were appended, so the
			// trailing comma can be dropped.
			highRateNames.deleteCharAt(highRateNames.length() - 1);
			sb.append("本次作业的错误点主要集中在" + highRateNames.toString() + "项。");
		} else if (midRateCount >= 1) {
			midRateNames.deleteCharAt(midRateNames.length() - 1);
			sb.append("本次作业的错误点主要集中在" + midRateNames.toString() + "项。");
		} else if (hasLowRate) {
			sb.append("本次作业表现良好，错误率占比均不高。");
		}

		textView_date.setText(sb);
		histogramView.setProgress(wrongRates, knowledgeNames);
	}

	private void Dialog() {
		disMissDialog();
		dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.show();
		dlg.getWindow().setContentView(R.layout.s_dialog_error_anlysis_fragment);
	}

	/**
	 * 
	 * loading
	 */
	private void Loading(String msg) {
		// The dialog uses mContext, which may come from the Session store when the hint arrived
		// before onCreateView.
		if (null == dialog) {
			dialog = new MyProgressDialog(mContext, msg);
			dialog.show();
			dialog.setCancelable(false);

		}

	}

	private void disMissDialog() {
		if (null != dialog) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				// Only a dialog that is showing gets cleared. A dialog closed some other way stays
				// in the field, and Loading then shows no new one.
				dialog = null;
			}
		}
	}

	/**
	 * Gson target for one Data entry. The private field names are the JSON keys, spelling
	 * included, so renaming them stops those values from being filled. WrongRate stays text until
	 * showAnalysis parses it.
	 */
	public class knowldgeInfo {
		public String getKnowledgeID() {
			return KnowledgeID;
		}

		public void setKnowledgeID(String knowledgeID) {
			KnowledgeID = knowledgeID;
		}

		/*
		 * 错误率
		 */
		private String WrongRate;
		/**
		 * 知识点名字
		 */
		private String KnowldgeName;
		private String KnowledgeID;

		public String getKnowldgeName() {
			return KnowldgeName;
		}

		public void setKnowldgeName(String knowldgeName) {
			KnowldgeName = knowldgeName;
		}

		public String getWrongRate() {
			return WrongRate;
		}

		public void setWrongRate(String wrongRate) {
			WrongRate = wrongRate;
		}

	}

}
