/*
 * Shows one homework task as a swipeable pager of questions and lets a student submit their
 * answers. loadData posts the task id to an endpoint chosen by the "type" extra, parses the JSON
 * reply with Gson and sorts the questions. It then sends message 17895732 to the handler, which
 * builds the JazzyViewPager. Each question page registers an OnViewPagerListioner in a static
 * list; the page listener uses that list to notify the page being shown, and the completeness
 * check asks every entry whether it is answered. The shared Session holds this activity and is
 * cleared whenever the screen is left.
 */
package com.zalrino.sunnytask.activity;

import com.zalrino.sunnytask.config.Config;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.percent.support.PercentRelativeLayout;
import com.zalrino.jazzyviewpager.JazzyViewPager;
import com.zalrino.sunnytask.adapter.QuestionPageAdapter;
import com.zalrino.sunnytask.info.Question;
import com.zalrino.sunnytask.myview.MyProgressDialog;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.OnViewPagerListioner;
import com.zalrino.sunnytask.widgets.QueTypeY20Holder;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class S_TaskDetailActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout backImageView;
	private Button submitBtn;
	private Handler handler;
	private Session session;//数据容器
	private JazzyViewPager viewPager;
	private TextView tv_wait;
	ArrayList<View> views = new ArrayList<View>();
	private String id;
	private ArrayList<Question> questionList = new ArrayList<Question>();
	/**
	 * Stays null until a fetch succeeds; loadData uses null to decide whether a request is still
	 * needed.
	 */
	ArrayList<Question> SortquestionList;
	private String StuTaskID;
	private String url;
	private final String TAG = "ErrorDetailActivity";
	/**
	 * Static, so this field and the list below outlive the activity; onDestroy empties them so a
	 * later screen starts with no listeners.
	 */
	private static OnViewPagerListioner mViewPagerListioner ;
	public static ArrayList<OnViewPagerListioner> viewPagerListionerList = new ArrayList<OnViewPagerListioner>();
	private Gson gson = new Gson();
	private String type;
	@ViewInject(R.id.loading)
	RelativeLayout loading;
	@ViewInject(R.id.img_load)
	ImageView mImageView;
	private RotateAnimation mRotateAnimation;
	@ViewInject(R.id.reload)
	PercentRelativeLayout relaod;
	@ViewInject(R.id.tis_load_text)
	RelativeLayout tis_load_text;
	private MyProgressDialog dialog ;
	int firstScrolledPage = -1;

	@Override
	protected void initVariables() {
		// 获取参数
		Bundle bundle = getIntent().getExtras();
		// StuTaskID and type are set only when the extras carry "id"; loadData, the handler and
		// the page listener all branch on type afterwards.
		if (bundle != null && bundle.containsKey("id")) {
			StuTaskID = bundle.getString("id");
			type = bundle.getString("type");
			Log.e(TAG,"StuTaskID==============="+StuTaskID);
			SharedPreferencesUtil.initPreferences(getApplicationContext());
			SharedPreferencesUtil.saveStuTaskID(StuTaskID);
			
			//统计
			if(type.equals("hightWrongLook")){
				MobclickAgent.onEvent(getApplicationContext(),"teacher_check_wrong");
			}
		}
		session = Session.getSession();// 数据容器
		// Registered so other components holding the Session can reach this activity.
		session.put("S_TaskDetailActivity",this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_work_detail);
		ViewUtils.inject(this);
		backImageView = (RelativeLayout) findViewById(R.id.item_homework_public_layout_backimg);
		submitBtn = (Button) findViewById(R.id.item_homework_public_resultbtn);
		submitBtn.setVisibility(View.INVISIBLE);
		backImageView.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		createHandler();
	}
	private void createHandler(){
		// Runs on the main thread, so the network callback and the question pages can post UI work
		// here.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 17895732:
					Elog(TAG,"1111111");
					// A one-question task never triggers onPageSelected, because page 0 is already
					// current when the pager is built. The submit button is therefore shown here,
					// for example when the size is 1, so size-1 == 0.
					if (SortquestionList.size()-1 == 0) {
						if (type.equals("StuDoWork")) {
							handler.sendEmptyMessage(1118484);
						}
					}
					initJazzyPager(JazzyViewPager.TransitionEffect.Standard);
					disMissLoading();
					break;
					case 17895697:
						Toast_Util.ToastString(getApplicationContext(),"提交作业成功");
						finish();
						session.cleanUpSession();
						MediaPlayerUtil.stop();
						break;
				case 17895698:
					finish();
					session.cleanUpSession();
					MediaPlayerUtil.stop();
					Toast_Util.ToastTisString(getApplicationContext(),"作业已经提交过了，请查看");
					break;
					case 1118484:
						// 提交作业按钮显示
						submitBtn.setVisibility(View.VISIBLE);
						break;
				case 1118485:
					finish();
					MediaPlayerUtil.stop();
					break;

				default:
					break;
				}
				// Returning false lets Handler.handleMessage run after this callback as well.
				return false;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 照片作业：把拍照或选图的结果交给等待它的holder
		QueTypeY20Holder y20Holder = (QueTypeY20Holder) session.get("QueTypeY20Holder");
		if (y20Holder != null) {
			y20Holder.postImage(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onPause() {
		// Stops any question audio so it does not keep playing while the screen is hidden.
		MediaPlayerUtil.stop();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		try {
			// Clears the static listener state so the next instance does not notify pages from
			// this destroyed one.
			viewPagerListionerList.clear();
			mViewPagerListioner = null;
			if(SortquestionList != null){
				SortquestionList.clear();
				SortquestionList = null;
			}
			
			if(viewPager!=null){
				viewPager.removeAllViews();
				viewPager = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	public OnViewPagerListioner getmViewPagerListioner() {
		return mViewPagerListioner;
	}

	/**
	 * Each question page calls this as it registers. Position in the list is later treated as the
	 * page index by onPageSelected, so pages must register in page order. Every call re-notifies
	 * entry 0, so the first page is activated even though the pager never reports selecting it.
	 */
	public static void setmViewPagerListioner(
			OnViewPagerListioner viewPagerListioner) {
		viewPagerListionerList.add(viewPagerListioner);
		MediaPlayerUtil.stop();
		try {
			if(viewPagerListionerList.size()>=1){
				mViewPagerListioner = viewPagerListionerList.get(0);
				mViewPagerListioner.onPageChange();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置ViewPager的样式
	 */
	private void initJazzyPager(final JazzyViewPager.TransitionEffect effect) {
		Elog(TAG,"initJazzyPager");
		viewPager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		try {
			// Replaces the pager's private scroller through reflection with a FixedSpeedScroller,
			// so page changes animate in 200 ms. Any failure is swallowed and the default scroller
			// stays in place.
			Field mScroller = JazzyViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator interpolator = new AccelerateInterpolator();
			JazzyViewPager.FixedSpeedScroller scroller = viewPager.new FixedSpeedScroller(viewPager.getContext(), interpolator);
			mScroller.set(viewPager, scroller);
			scroller.setmDuration(200);
		} catch (Exception e) {
		}
		viewPager.setTransitionEffect(effect);
		viewPager.setFadeEnabled(true);
		// The adapter receives the handler so question views can post messages such as showing the
		// submit button.
		viewPager.setAdapter(new QuestionPageAdapter(this, handler,
				SortquestionList,0,type));
		viewPager.setCurrentItem(0);
		viewPager.setSlideCallback(new JazzyViewPager.SlideCallback() {
			@Override
			public void callback(int position, float positionOffset) {
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Log.e(TAG, "viewPager现在滑向--->"+position);
				//提交作业按钮显示
				if (position == SortquestionList.size()-1) {
					if (type.equals("StuDoWork")) {
						handler.sendEmptyMessage(1118484);
					}
				}
				MediaPlayerUtil.stop();

				    try {
				    	// If fewer listeners are registered than pages, get throws, and the catch
				    	// leaves the previous listener active.
				    	mViewPagerListioner = viewPagerListionerList.get(position);
					    mViewPagerListioner.onPageChange();
				    	firstScrolledPage = -1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// Remembers only the first position reported after a selection, for logging;
				// onPageSelected resets it to -1.
				if(firstScrolledPage == -1){
					Log.e(TAG, "viewPager当前页--->"+position);
					firstScrolledPage = position;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	/**
	 * 重新加载
	 * @param v
	 */
	@OnClick(R.id.reload)
	private void relaod(View v){
		loadData();
	}
	@Override
	protected void loadData() {
		if(!NetWorkHelper.IsHaveInternet(getApplicationContext())){
			relaod.setVisibility(View.VISIBLE);
			return;
		}
		// Once questions are loaded, later calls, including the reload button, send no new
		// request.
		if(SortquestionList == null)
		{
			relaod.setVisibility(View.INVISIBLE);
			LoadingForTea();
			// The 30000 ms timeout applies to every type except TeaDetail, which lowers it to 5000
			// ms below.
			HttpUtils httpUtils = new HttpUtils(30000);
			RequestParams params = new RequestParams();
			// hightWrongLook sends the id as TaskID; every other type sends it as StuTaskID.
			if(type.equals("hightWrongLook"))
			{
				params.addBodyParameter("TaskID", StuTaskID);
			}
			else
			{
				params.addBodyParameter("StuTaskID", StuTaskID);	
			}
			String url = null;
			HttpRequest.HttpMethod httpMethod = HttpRequest.HttpMethod.POST;
			
			Elog(TAG, "type = " + type);
			// The endpoint is chosen from type, and every type uses POST except TeaDetail, which
			// switches to GET.
			if(type.equals("StuDoWork") || type.equals("StuDetails"))
			{
				url = Config.GetStuTaskDetails;
			}
			else if(type.equals("hightWrongLook"))
			{
				url = Config.GetWrongQuestions;
			}
			else if(type.equals("reDone") || type.equals("Exercise"))
			{
				url = Config.GetStuWrongQuestions;
			}
			else if(type.equals("TeaDetail"))
			{
				httpMethod = HttpRequest.HttpMethod.GET;
				
				httpUtils.configTimeout(5000);
				httpUtils.configSoTimeout(5000);
				httpUtils.configCurrentHttpCacheExpiry(500);
				
				url = Config.NEWGetStuTaskDetails;
			}
			httpUtils.send(httpMethod, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String s) {
					// Timeouts and other failures are handled the same way: hide the spinner and
					// offer reload.
					if(s.contains("SocketTimeoutException")){
						disMissLoading();
						relaod.setVisibility(View.VISIBLE);
					}
					else{
						disMissLoading();
						relaod.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					disMissLoading();
					Log.e(TAG, response.result);
					try {
						JSONObject jsonObject = new JSONObject(response.result);
						boolean success = jsonObject.getBoolean("Success");
						if (success) {
							String data = jsonObject.getString("Data");
							// The Gson result replaces the list, so clearing first only affects
							// the old instance.
							questionList.clear();
							questionList = gson.fromJson(
									data,
									new TypeToken<List<Question>>() {
									}.getType());
							QuestionUtil util = new QuestionUtil();
							SortquestionList = util
									.SortQuestion(questionList);
							// Building the pager is handed to the handler instead of being done
							// inside the callback.
							handler.sendEmptyMessage(17895732);

						} else {
							// When Success is false the server's Message is shown, and the reload
							// button stays hidden.
							Toast_Util.ToastString(S_TaskDetailActivity.this,
									jsonObject.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Elog(TAG, "解析失败");
						relaod.setVisibility(View.VISIBLE);
					}

				}

			});
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.item_homework_public_resultbtn:
			MediaPlayerUtil.stop();
			// The dialog wording depends on whether every registered page reports itself answered.
			if (isComlpleed()) {
				MyDialog("你的作业已经全部做完，你确定要提交吗？");
			}else {
				MyDialog("你的作业还未完成,你确定要提交作业吗？");
			}
			break;
		case R.id.item_homework_public_layout_backimg:
			MediaPlayerUtil.stop();
			session.cleanUpSession();/* 清空数据容器 */
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * Returns true only if every listener's onResult is true, so an empty list counts as complete.
	 * If an exception occurs, the result reflects only the pages checked before it.
	 */
	public boolean isComlpleed() {
		boolean completed = true;// 判断是否完成
		try {
			for (int i = 0; i < viewPagerListionerList.size(); i++) {
				boolean done = viewPagerListionerList.get(i).onResult();
				if(!done){
					completed = false;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return completed;
	}
	public void MyDialog(String prompt_content) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// show() runs before setContentView on the window, so the custom layout replaces the
		// default AlertDialog content.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.s_dialog_removebinding);
		TextView textView_tips = (TextView) window
				.findViewById(R.id.textView_tips);
		Button button_confirm = (Button) window
				.findViewById(R.id.button_confirm);
		Button button_cancel = (Button) window.findViewById(R.id.button_cancel);

		if (prompt_content != null) {
			textView_tips.setText(prompt_content);
		}
		button_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Submission is started and the screen finishes at once; the handler passed in is
				// this activity's.
				QuestionUtil.SubmitStuAnswer(
						getApplicationContext(),handler);
				session.cleanUpSession();
				dlg.dismiss();
				finish();
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		});

	}
	/**
	 * 开启loading
	 */
	private void LoadingForTea() {
		loading.setVisibility(View.VISIBLE);
		// The animation is loaded and attached only on the first call; later calls just restart
		// it.
		if (mRotateAnimation == null) {
			mImageView = (ImageView) findViewById(R.id.img_load);
			mRotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.refresh);
			mImageView.setAnimation(mRotateAnimation);
		}
		if (mRotateAnimation != null) {
			mRotateAnimation.start();
		}
	}

	/**
	 * 停止loading
	 */
	private void disMissLoading() {
		loading.setVisibility(View.INVISIBLE);
		if (mRotateAnimation != null) {
			mRotateAnimation.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back clears the Session before finishing, like the back button in the title bar, and
			// returning true consumes the key.
			session.cleanUpSession();/* 清空数据容器 */
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
