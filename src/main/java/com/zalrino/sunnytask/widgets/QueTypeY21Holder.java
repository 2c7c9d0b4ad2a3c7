/*
 * Shows one reading-aloud question: a numbered title, optional question audio, and a list of text
 * rows, each split into character cells and paired with space-separated syllables from the row's
 * second content. The student records in segments, and the segments are merged so the newest file
 * holds the whole take. In "StuDoWork" each take is uploaded by commitRecord, whose result is
 * posted to mHandler so that saveRecordUrl can save the answer. "TeaDetail" and "StuDetails"
 * instead play the saved answer, and a teacher can post a score with setSorce. The record and play
 * buttons keep their state in view tags, and that state is shared with recordNum and mp3UrlString.
 * The constructor must run initialize before logic, because logic writes into the views that
 * initialize looks up.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.base.QuesBaseHolder;
import com.zalrino.sunnytask.bean.SendDataBean;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.info.Question;
import com.zalrino.sunnytask.info.QuestionTypes;
import com.zalrino.sunnytask.myview.BorderImageView;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.myview.MyProgressDialog;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.FileUtils;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.S_StringUtils;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor registers this object with S_TaskDetailActivity, which then calls onState,
 * onResult and onPageChange.
 */
public class QueTypeY21Holder extends QuesBaseHolder implements OnViewPagerListioner ,View.OnClickListener{

	private LayoutInflater inflater;
	private Context context;
	private Question question;
	private Question smallQuestion;
	/**
	 * One-based: the constructor adds 1 to the index it receives, and the title prints this
	 * number.
	 */
	private int position;
	private int questionCout;
	private String type;
	private TextView title;
	private ContentListViewAdapater contentListViewAdapater;
	private BorderImageView picture;
	private TextView textView_encourage;
	/**
	 * Tag of play: 0 means the local merged recording can be played, 1 means playing, 2 means the
	 * uploaded recording at mp3UrlString can be played.
	 */
	private ImageView play;
	/**
	 * Tag of record: 0 is ready to record, 1 is recording, 2 is answer saved (the next click
	 * starts a new take from recordNum 0), 3 is detail mode ready to play the saved answer, 4 is
	 * detail mode playing.
	 */
	private ImageView record;
	private TextView finish;
	private Button setsorce;
	private TextView tv_record,tv_sorce;
	/**
	 * Filled from the stored StuAnswer in logic or from the upload result in commitRecord;
	 * saveRecordUrl sends this field, not the bundle's "url".
	 */
	private String mp3UrlString;
	/**
	 * Number of the newest segment file, named recordNum + ".amr" under the question's record
	 * path; 0 means nothing has been recorded in this take.
	 */
	private int recordNum;
	/**
	 * Set to "*" in logic when the title contains "*", otherwise left null; the row adapter
	 * switches its layout on it.
	 */
	private String contentType;

	private ImageView imageView_expression;
	private Handler mHandler;
	private RelativeLayout relativeLayout_result,rl_sorce;
	private ListView contentListView;
	private LinearLayout y22_content_ll;
	/**
	 * Toggled by the voice button so that a second click stops the question audio.
	 */
	private boolean mContentMp3Playing;
	/**
	 * Compiled from regEx in initialize and used only to strip these marks from the syllable
	 * string of a row.
	 */
	private Pattern pattern;
	private ImageView imageButton_voice;
	public Animation animation;
	public EditText input_edt;
	Typeface typeface;
	private MyProgressDialog dialog;
	private Session session;
	Activity activity=null;
	
	private String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
	/**
	 * Marks that join the cell before them. "}" is in both lists, but every check tests
	 * closingMarks first, so "}" always behaves as a closing mark.
	 */
	ArrayList<String> closingMarks = new ArrayList<String>(Arrays.asList(",","?","}","”","，","。",".",">","!","]","\\",")","）","`","@","#","$","%","^","&","！","？","……","…",":","：",";","；"));
	/**
	 * Marks that gather into a cell of their own, which the next character then joins.
	 */
	ArrayList<String> openingMarks = new ArrayList<String>(Arrays.asList("<","“","}","[","(","*","（"));
	/**
	 * 1 when every row from index 1 on has the same content length as the next row, 2 otherwise;
	 * only read when contentType is "*".
	 */
	private int songType=1;
	/**
	 * Number of "*"-separated lines in a row, 1 plus the count of "*"; recomputed for each row in
	 * getView.
	 */
	private int praghNum =1;
	private final String musicString =".amr";
	/**
	 * The what code that routes a finished upload to saveRecordUrl.
	 */
	private static final int SAVEURL = 17895715;

	/**
	 * question and smallQuestion are set to the same object, so setFinish on smallQuestion is what
	 * onResult later reads from question.
	 */
	public QueTypeY21Holder(Context context, Question question, int position,
			int count, String type) {
		S_TaskDetailActivity.setmViewPagerListioner(this);
		this.setType(QuestionTypes.Y22.toString());
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setContext(context);
		this.context = context;
		this.question = question;
		this.smallQuestion = question;
		this.position = position + 1;
		this.questionCout = count;
		this.type = type;
		initialize();
		logic();
	}

	private void initialize() {
		this.setContainer(inflater.inflate(R.layout.item_homework_typey21, null));
		title = (TextView) getContainer().findViewById(R.id.description_view);
		picture = (BorderImageView) getContainer().findViewById(R.id.imageView_pic);
		picture.setOnClickListener(this);
		imageButton_voice = (ImageView)getContainer().findViewById(R.id.imageButton_voice);
		// INVISIBLE keeps the button's space in the layout while hiding it when the question has
		// no audio URL.
		if (S_StringUtils.isEmpty(smallQuestion.getMp3Url())) {
			imageButton_voice.setVisibility(View.INVISIBLE);
		}
		imageButton_voice.setOnClickListener(this);
		picture.setImageDrawable(context.getResources().getDrawable(
				R.drawable.recite));
		record = (ImageView) getContainer().findViewById(R.id.record);
		// "hightWrongLook" is view-only, so record gets no click listener there.
		if(!type.equals("hightWrongLook")){
			record.setOnClickListener(this);
		}
		record.setTag(0);
		tv_record = (TextView) getContainer().findViewById(R.id.tv_record);
		finish = (TextView) getContainer().findViewById(R.id.finish);
		setsorce = (Button) getContainer().findViewById(R.id.setsorce);
		y22_content_ll = (LinearLayout) getContainer().findViewById(R.id.y22_content_ll);
		contentListView = (ListView) getContainer().findViewById(R.id.y22_lv);
		pattern= Pattern.compile(regEx);
		finish.setOnClickListener(this);
		setsorce.setOnClickListener(this);
		play = (ImageView) getContainer().findViewById(R.id.play);

		// play stays hidden until logic or setPlayBtnToStop finds a recording to play.
		play.setVisibility(View.GONE);
		play.setOnClickListener(this);
		play.setTag(0);
		relativeLayout_result = (RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result);
		rl_sorce = (RelativeLayout) getContainer().findViewById(R.id.rl_sorce);
		tv_sorce = (TextView) getContainer().findViewById(R.id.sorce);
		imageView_expression = (ImageView) getContainer().findViewById(
				R.id.imageView_expression);
		textView_encourage = (TextView) getContainer().findViewById(
				R.id.textView_encourage);
		session=Session.getSession();
		// The activity is taken from Session and used as the owner of the progress and score
		// dialogs; the holder itself is stored in Session under its question ID.
		activity=(Activity) session.get("S_TaskDetailActivity");
		session.put(question.getQuestionID(), this);
		createHandler();
	}


	/**
	 * 通过Handler拿到上传后的录音地址，并提交到服务器
	 */
	private void createHandler() {
		// new Handler(Callback) binds to the looper of the thread that creates it, so
		// saveRecordUrl runs on that thread and not on the HTTP callback thread.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SAVEURL:
					saveRecordUrl((Bundle) msg.obj);
					break;

				default:
					break;
				}
				return false;

			}


			// The bundle's "commitString" tells the two callers apart: non-empty for the finish
			// button, empty for the silent upload after a merge. Only the first updates the result
			// views.
			private void saveRecordUrl(final Bundle bundle) {
				if(type.equals("StuDoWork")){
					if (!NetWorkHelper.IsHaveInternet(context)) {
						Toast_Util.ToastTisString(context, "当前没有网络无法保持作业记录，请连接网络后再重试");

					} else {
					HttpUtils httpUtils = MyHttpUtils.getInstence(context);
					RequestParams params = new RequestParams();
					params.addBodyParameter("StudentID", SharedPreferencesUtil.getUserID());
					params.addBodyParameter("StuTaskID", SharedPreferencesUtil.getStuTaskID());
					params.addBodyParameter("ParentID", smallQuestion.getParentID());
					params.addBodyParameter("QuestionID", smallQuestion.getQuestionID());
					// Minutes since DateDiff.setStartTime in logic; a result of 0 is raised to 1,
					// so a 20-second answer is saved as 1 minute.
					int answerTime= DateDiff.getMinutes();
					if(answerTime==0){
						answerTime=1;
					}
					params.addBodyParameter("SpendTime", String.valueOf(answerTime));
					params.addBodyParameter("IsRight", "1");
					params.addBodyParameter("StuAnswer", mp3UrlString);
					// "-1" is the value logic reads as "not yet scored" in the detail modes.
					params.addBodyParameter("StuScore", "-1");
					params.addBodyParameter("Award", String.valueOf(smallQuestion.getAward()));
					params.addBodyParameter("AnswerSystem", "android");

					httpUtils.send(HttpRequest.HttpMethod.POST, Config.SaveStuAnswer, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {

							Log.e(smallQuestion.getQuestionModel().toString(), "保存作业失败");
							if(!S_StringUtils.isEmpty(bundle.get("commitString").toString())){
								tv_record.setText("点击完成重新上传");
							}

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							Log.e(smallQuestion.getQuestionModel().toString(), "保存作业"+responseInfo.result);
							Log.e(smallQuestion.getQuestionModel().toString(), "保存作业成功");
							// Because smallQuestion is question, onResult returns true from now
							// on.
							smallQuestion.setFinish(true);
							if(!S_StringUtils.isEmpty(bundle.get("commitString").toString())){//判断这个操作，是不是提交按钮引发的，而不是录音合成引发的
								tv_record.setVisibility(View.INVISIBLE);
								finish.setVisibility(View.INVISIBLE);
								relativeLayout_result.setVisibility(View.VISIBLE);
								imageView_expression.setImageResource(R.drawable.exercise_result_smile);
								textView_encourage.setText(context.getResources().getString(R.string.more_than_eighty));
								textView_encourage.setTextColor(Color.rgb(141,191,122));
								// Tag 2 makes the next record click reset recordNum and start a
								// new take.
								record.setTag(2);
							}

						}
					});
					}
				}else if(type.equals("reDone")){
					// Without network this branch only shows a toast; the request below is sent
					// anyway.
					if (!NetWorkHelper.IsHaveInternet(context)) {
						Toast_Util.ToastTisString(context, "当前没有网络无法保持作业记录，请连接网络后再重试");

					}
					HttpUtils httpUtils = MyHttpUtils.getInstence(context);
					final RequestParams params = new RequestParams();
					// The whole payload is one form field, FormData, holding this JSON; UrlList is
					// an array with a single null element.
					JSONObject jsonObject=new JSONObject();
					try {
						jsonObject.put("StudentID", SharedPreferencesUtil.getUserID());
						jsonObject.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
						jsonObject.put("QuestionID", smallQuestion.getQuestionID());
						jsonObject.put("IsRight", "1");
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(null);
						jsonObject.put("UrlList", jsonArray);
						params.addBodyParameter(new BasicNameValuePair("FormData", jsonObject.toString()));
					} catch (JSONException e) {
						Log.e("SavaReDoAnswer", "错题重做解析出错");
					}

					httpUtils.send(HttpRequest.HttpMethod.POST, Config.SaveStuWrongQue, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String msg) {

							Log.e("SavaReDoAnswer", "错题重做提交失败:"+msg);
							tv_record.setText("点击完成重新上传");

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							Log.e("SubmitStuAnswer", "提交信息" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								if(jsonObject.getBoolean("Success")){
									Log.e("SavaReDoAnswer", "错题重做提交成功"+jsonObject.get("Message"));
									tv_record.setText("上传成功");
								}else {
									Log.e("SavaReDoAnswer", "错题重做提交失败"+jsonObject.get("Message"));
									tv_record.setText("重新拍照上传答案");
								}
							} catch (JSONException e) {
								Log.e("SavaReDoAnswer", "错题重做提交异常");
								tv_record.setText("点击完成重新上传");
							}
						}

					});
				}

			}

		});

	}

	private void logic() {
		// Starts the clock that saveRecordUrl reads as SpendTime.
		DateDiff.setStartTime();
		if(smallQuestion.getQuestionTitle().contains("*")){//是否是绕口令
			contentType="*";//给一个标志位
			ArrayList<Question> questions=(ArrayList<Question>) smallQuestion.getSmallQuestions();
			// Compares each row from index 1 with the next one; row 0 is skipped because the
			// adapter lays it out as a centered heading. Lengths [4,7,7,7] keep songType 1, and
			// [4,7,9] set it to 2. With two rows or fewer no comparison runs.
			for(int i = 1;i<questions.size()-1;i++){//判断绕口令是单句还是多句
				if(questions.get(i).getQuestionContent().length()!=questions.get(i+1).getQuestionContent().length()){
					songType=2;
					break;
				}
			}
		}
		if(!S_StringUtils.isEmpty(contentType)){
			if("*".equals(contentType)){
				// substring(1) drops the title's first character; for position 2 of 5 and title
				// "*读一读" the text is "2、读一读(2/5)".
				title.setText(position + "、" + question.getQuestionTitle().substring(1)+"("+position+"/"+questionCout+")");
			}else {
				title.setText(position + "、" + question.getQuestionTitle()+"("+position+"/"+questionCout+")");
			}
		}else {
			title.setText(position + "、" + question.getQuestionTitle()+"("+position+"/"+questionCout+")");
		}

		if(smallQuestion.getStuAnswer()!=null){//有作业记录就取出录音地址
			mp3UrlString=smallQuestion.getStuAnswer().getAnswer();
		}

		if (type.equals("StuDoWork")&&!S_StringUtils.isEmpty(mp3UrlString)) {
			play.setImageResource(R.drawable.s_btnplay_play);
			play.setVisibility(View.VISIBLE);
			play.setTag(2);
		}

		contentListViewAdapater = new ContentListViewAdapater(context);
		contentListViewAdapater.setList(question.getSmallQuestions());
		contentListView.setAdapter(contentListViewAdapater);


		if(smallQuestion.getStuAnswer()!=null){//有作业记录就取出录音地址
			mp3UrlString=smallQuestion.getStuAnswer().getAnswer();
		}

		if (type.equals("StuDoWork")&&!S_StringUtils.isEmpty(mp3UrlString)) {
			play.setImageResource(R.drawable.s_btnplay_play);
			play.setVisibility(View.VISIBLE);
			play.setTag(2);
		}

		if (type.equals("StuDoWork")||type.equals("reDone")||type.equals("Exercise")) {
			// In "StuDoWork" a stored recording URL means the question counts as finished;
			// "reDone" and "Exercise" always start unfinished.
			if(type.equals("StuDoWork")&&!S_StringUtils.isEmpty(mp3UrlString)){//做作业的话，有录音地址说明完成了录音，没有就没完成
				imageView_expression.setImageResource(R.drawable.exercise_result_smile);
				relativeLayout_result.setVisibility(View.VISIBLE);
				tv_record.setVisibility(View.GONE);
				smallQuestion.setFinish(true);
			} else {
				//重新做的话，木有操作，网络请求成功后设置状态
				relativeLayout_result.setVisibility(View.GONE);
				tv_record.setVisibility(View.VISIBLE);
			}

		}
		if(type.equals("hightWrongLook")){
			relativeLayout_result.setVisibility(View.VISIBLE);
			tv_record.setVisibility(View.GONE);
			textView_encourage.setTextColor(Color.rgb(225,144,131));
			imageView_expression.setBackgroundResource(R.drawable.exercise_result_cry);
			// Shows the stored wrong rate as a percentage, for example "错误率：35%".
			textView_encourage.setText("错误率："+smallQuestion.getWrongRate()+"%");
		}
		// The detail modes reuse record as a play button for the saved answer, starting at tag 3.
		if(type.equals("TeaDetail")||type.equals("StuDetails")){

			record.setImageResource(R.drawable.s_btnplay_play);
			record.setTag(3);
			tv_record.setVisibility(View.GONE);
			relativeLayout_result.setVisibility(View.VISIBLE);
			if(type.equals("TeaDetail")&&smallQuestion.getStuAnswer()!=null){
				setsorce.setVisibility(View.VISIBLE);
			}

			// Three cases: no answer means unfinished; a score other than -1 is shown through
			// StuSorce; -1 means the answer was saved but not scored yet, and it is shown as done.
			if(smallQuestion.getStuAnswer()==null){//没有作业详情，显示未完成
				rl_sorce.setVisibility(View.GONE);
				imageView_expression.setImageResource(R.drawable.exercise_result_cry);
				textView_encourage.setText(context.getResources().getString(R.string.unfinished));
				textView_encourage.setTextColor(Color.rgb(225,144,131));
			}else if(smallQuestion.getStuAnswer()!=null&&!isNULL(smallQuestion.getStuAnswer().getStuScore())&&(Integer.parseInt(smallQuestion.getStuAnswer().getStuScore())!=-1)){

				StuSorce(Integer.parseInt(smallQuestion.getStuAnswer().getStuScore()));

			}else if(smallQuestion.getStuAnswer()!=null&&!isNULL(smallQuestion.getStuAnswer().getStuScore())&&(Integer.parseInt(smallQuestion.getStuAnswer().getStuScore())==-1)){//没有评过分
				//显示完成状态
				imageView_expression.setImageResource(R.drawable.exercise_result_smile);
				textView_encourage.setText(context.getResources().getString(R.string.more_than_eighty));
				textView_encourage.setTextColor(Color.rgb(141, 191, 122));
			}
		}

	}

	/**
	 * 老师评分
	 */
	private void setSorce(final int score) {
		// The progress dialog is dismissed in both callbacks.
		Loading("");
		RequestParams params = new RequestParams();
		SendDataBean data = new SendDataBean();// 添加请求参数
		data.setStuTaskID(SharedPreferencesUtil.getStuTaskID());
		data.setQuestionID(question.getQuestionID());
		data.setParentID(smallQuestion.getParentID());
		data.setStuScore(score + "");
		StringEntity bodyEntity;
		try {
			// The body is the SendDataBean as JSON in UTF-8; if encoding fails the stack trace is
			// printed and the send below still runs.
			bodyEntity = new StringEntity(new Gson().toJson(data), "UTF-8");
			params.setContentType("application/json");
			params.setBodyEntity(bodyEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST,
				Config.NEWCorrectQuestion, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						disMissDialog();

						try {
							JSONObject json = new JSONObject(info.result);
							if (json.getBoolean("Success")) {
								// The score is shown only after the server reports Success, so a
								// rejected score leaves the view as it was.
								StuSorce(score);
							} else {
								Toast_Util.ToastString(context, json.get("Message")
										.toString());
							}
						} catch (JSONException e) {
							Toast_Util.ToastString(context, "网络不好，重新提交一次");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						disMissDialog();
						// The failure message is compared with the exception class name to choose
						// between the timeout toast and the general one.
						if(msg.equals("java.net.SocketTimeoutException")){
							Toast_Util.ToastTisString(context, "网络连接超时");
						}else{
							Toast_Util.ToastTisString(context, "网络连接失败");
						}

					}
				});
	}

	/**
	 * 页面暂定后 停止正在播放的音乐
	 */
	@Override
	public void onState(boolean isStays) {
		reduction();
		setStay(isStays);
		// With false, any audio is stopped and the buttons are reset: detail modes get the play
		// state back, and the answering modes also merge an active recording through saveRecord.
		if (!isStays) {
			MediaPlayerUtil.stop();
			if (type.equals("TeaDetail")||type.equals("StuDetails")) {
				record.setImageResource(R.drawable.s_btnplay_play);
				record.setTag(3);
			}else if(type.equals("Exercise") || type.equals("StuDoWork") ||type.equals("reDone")){
				setPlayBtnToStop();
				saveRecord();//页面暂停保存录音文件
			}

		}

	}

	// 返回本题是否已完成
	@Override
	public boolean onResult() {
		// question is the same object as smallQuestion, so this reflects setFinish calls made in
		// saveRecordUrl and logic.
		return question.isFinish();
	}

	@Override
	public void onPageChange() {

	}

	//页面暂停时保存录音
	public void saveRecord(){
		//只有正在录音时才合并保存
		if(recordNum>0&&(Integer)record.getTag()==1){
			RecordMergen();
		}
	}

	/**
	 * 点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_voice: // 上面题目音频
			// Stops and merges any recording in progress before the question audio starts.
			PauseRecordState();
			FrameView.bind(imageButton_voice, getContext());
			if(!mContentMp3Playing){
				MediaPlayerUtil.playFromIntenet(getContext(), smallQuestion.getMp3Url());
				MediaPlayerUtil.getInstance().setOnPreparedListener(
						new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								// Preparation is asynchronous, so isStay() is checked again when
								// it finishes; if set, the player is stopped instead of started.
								if (!isStay()) {
									FrameView.start();
									mp.start();
								} else {
									mp.stop();
								}

							}
						});
				MediaPlayerUtil.getInstance().setOnErrorListener(
						new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								mp.stop();
								FrameView.stop();
								imageButton_voice.setBackgroundResource(R.drawable.voice_img3);
								mContentMp3Playing = false;
								return false;
							}
						});
				MediaPlayerUtil.getInstance().setOnCompletionListener(
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								FrameView.stop();
								imageButton_voice.setBackgroundResource(R.drawable.voice_img3);
								mContentMp3Playing = false;
							}
						});
				// Set right away, before preparation ends, so a second click takes the stop
				// branch.
				mContentMp3Playing = true;
			}else{
				MediaPlayerUtil.stop();
				FrameView.stop();
				mContentMp3Playing = false;
			}
			break;
		case R.id.setsorce: // 老师评价
			// Disabled until confirm or cancel turns it back on, which blocks a second dialog.
			setsorce.setEnabled(false);
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.show();
			final Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Stretches the dialog to the full display width.
			lp.width = display.getWidth(); // 设置宽度
			dialog.getWindow().setAttributes(lp);
			//设置布局
			window.setContentView(R.layout.s_dialog_tea_setscore);


			final EditText setSorceEdt = (EditText) window.findViewById(R.id.edt_setsorce);
			setSorceEdt.requestFocus();
			Button button_confirm = (Button) window.findViewById(R.id.button_confirm);
			button_confirm
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setsorce.setEnabled(true);
							dialog.dismiss();
							// An empty field only closes the dialog; no request is made.
							if (!S_StringUtils.isEmpty(setSorceEdt.getText().toString())) {
								if(!isNumeric(setSorceEdt.getText().toString())){
									Toast_Util.ToastString(context, "请输入整数分数");
								}
								else if (0 <= Double.valueOf(setSorceEdt.getText().toString()) && 100 >= Double.valueOf(setSorceEdt.getText().toString())) {
									setSorce(Integer.valueOf(setSorceEdt.getText().toString()));
								} else {
									Toast_Util.ToastString(context, "请输入0-100的分数");
								}
							}
						}

						private boolean isNumeric(String string) {
							// Digits only: "-5" and "8.5" fail and get the whole-number toast. The
							// empty string also matches, but it is excluded by the emptiness check
							// before this.
							Pattern pattern = Pattern.compile("[0-9]*");
							Matcher mMatcher = pattern.matcher(string);
							return mMatcher.matches();
						}
					});
			Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setsorce.setEnabled(true);
					dialog.dismiss();
				}
			});
			break;
		case R.id.record: // 录音
			switch ((Integer) record.getTag()) {
			case 0:
				RecordingState();
				break;
			case 1:
				PauseRecordState();
				break;
			case 2:
				// Tag 2 is reached after a successful save; recordNum goes back to 0, so the new
				// take starts again at 1.amr.
				recordNum = 0;
				RecordingState();
				break;
			case 3:
				recordBtnPlayingState();
				break;
			case 4:
				recodBtnStopState();
				break;
			default:
				break;
			}
			break;
		case R.id.finish: // 完成录音
			MediaPlayerUtil.stop();
			reduction();
			// An active recording is paused first; this merges it and, in "StuDoWork", already
			// uploads it once silently.
			if ((Integer) record.getTag() == 1) {
				PauseRecordState();
			}
			if(type.equals("StuDoWork")){
				// This upload has a non-empty message, so the handler also switches on the result
				// views after the answer is saved.
				commitRecord("正在上传录音");
			}else{
				// The other modes show the finished state locally, with no upload.
				relativeLayout_result.setVisibility(View.VISIBLE);
				imageView_expression.setImageResource(R.drawable.exercise_result_smile);
				textView_encourage.setText(context.getResources().getString(R.string.more_than_eighty));
				textView_encourage.setTextColor(Color.rgb(141, 191, 122));

			}
			break;
		case R.id.play: // 播放录音
			MediaPlayerUtil.stop();
			reduction();
			if ((Integer) play.getTag() == 0) {//播放本地录音
				play.setImageResource(R.drawable.replay_pressed);
				play.setTag(1);
				// After a merge, recordNum names the merged file, so the whole take plays.
				MediaPlayerUtil.playFromSdCard(context,
						FileUtils.getRecordFilePathString(smallQuestion.getQuestionID(),
								recordNum+".amr"));
				MediaPlayerUtil.getInstance().setOnCompletionListener(
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								play.setImageResource(R.drawable.s_btnplay_play);
								play.setTag(0);
							}
						});
			} else if ((Integer) play.getTag() == 1) {
				play.setImageResource(R.drawable.s_btnplay_play);
				if (recordNum > 0) {
					play.setTag(0);
				} else {
					play.setTag(2);
				}
			} else if ((Integer) play.getTag() == 2) {
				play.setImageResource(R.drawable.replay_pressed);
				play.setTag(1);
				MediaPlayerUtil.playFromIntenet(context, mp3UrlString);
				MediaPlayerUtil.getInstance().setOnCompletionListener(
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								play.setImageResource(R.drawable.s_btnplay_play);
								play.setTag(2);
							}
						});

			}
			break;
			default:
				break;
		}

	}

	/**
	 * Detail-mode stop: tag 4 goes back to 3.
	 */
	private void recodBtnStopState() {
		MediaPlayerUtil.stop();
		reduction();
		record.setImageResource(R.drawable.s_btnplay_play);
		record.setTag(3);
	}

	private void recordBtnPlayingState() {
		MediaPlayerUtil.stop();
		reduction();
		// With no saved URL nothing changes and the tag stays 3.
		if (!S_StringUtils.isEmpty(mp3UrlString)) {
			record.setImageResource(R.drawable.replay_pressed);
			MediaPlayerUtil.playFromIntenet(context, mp3UrlString);
			MediaPlayerUtil.getInstance().setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							record.setImageResource(R.drawable.s_btnplay_play);
							record.setTag(3);
						}
					});
			// Tag 4 is set after starting playback; the completion listener puts it back to 3.
			record.setTag(4);
		}
	}

	/**
	 * 暂停录音
	 */
	private void PauseRecordState() {
		// Detail modes only reset the play state. A running recording is paused, merged and
		// offered for playback. Otherwise only local playback (play tag 1) is stopped.
		if (type.equals("TeaDetail")||type.equals("StuDetails")) {
			record.setImageResource(R.drawable.s_btnplay_play);
			record.setTag(3);
		} else if ((Integer) record.getTag() == 1) {
			setRecordPause();
			RecordMergen();
			setPlayBtnToStop();
		} else if ((Integer) play.getTag() == 1) {
			setPlayBtnToStop();
		}

	}




	// 上传录音
	private void commitRecord(final String commitString) {
		// An empty message means a silent background upload after a merge, with no progress
		// dialog.
		if (!S_StringUtils.isEmpty(commitString)) {
			Loading(commitString);
		}
		HttpUtils httpUtils = MyHttpUtils.getInstence(context);
		RequestParams params = new RequestParams();
		// Uploads the newest segment file, which after a merge holds the whole take.
		params.addBodyParameter("File",
				new File(FileUtils.getRecordFilePathString(smallQuestion.getQuestionID(),
						recordNum+".amr")));
		httpUtils.send(HttpRequest.HttpMethod.POST, Config.HeadImageUploadUrl, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if (json.getBoolean("Success")) {
						disMissDialog();
						String recordUrl = json.getString("Data");
						Message msg = Message.obtain();
						msg.what = SAVEURL;
						// Assigned before the message is sent because saveRecordUrl reads this
						// field.
						mp3UrlString = recordUrl;
						Bundle bundle=new Bundle();
						bundle.putString("url", recordUrl);
						bundle.putString("commitString", commitString);
						msg.obj=bundle;
						// The upload result is handed to mHandler, which runs saveRecordUrl on the
						// looper it was created on.
						mHandler.sendMessage(msg);

					} else {
						disMissDialog();
						Toast_Util.ToastString(context, json.getString("Message"));
					}
				} catch (JSONException e) {
					disMissDialog();
					Toast_Util.ToastTisString(context, "上传录音文件失败");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				disMissDialog();
				if(msg.equals("java.net.SocketTimeoutException")){
					Toast_Util.ToastTisString(context, "网络连接超时");
				}else{
					Toast_Util.ToastTisString(context, "网络连接失败");
				}

			}
		});
	}

	private void Loading(String message) {
		// Every call replaces the field with a new dialog, so disMissDialog reaches only the most
		// recent one.
		dialog = new MyProgressDialog(activity, message);
		dialog.show();
		dialog.setCancelable(false);

	}

	/*
	 * 销毁dialog
	 */
	private void disMissDialog() {
		// dialog is null until Loading has run once.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

		}

	}


	public void setRecordPause() {
		tv_record.setText("录音暂停");
		record.setImageResource(R.drawable.s_record_exercise);
		finish.setVisibility(View.VISIBLE);
		record.setTag(0);
		// If stopping fails, the decrement undoes the ++recordNum from RecordingState, so the
		// failed segment number is used again.
		try {
			MediaPlayerUtil.stopRecord();
		} catch (Exception e) {
			recordNum--;
		}

	}

	/**
	 * Joins the previous and current segments into a new file and moves recordNum to it. With
	 * recordNum 2, 1.amr and 2.amr are merged into 3.amr and recordNum becomes 3; the next take
	 * writes 4.amr, and the next merge makes 5.amr. With 0 or 1 segments there is nothing to
	 * merge.
	 */
	private void RecordMergen() {
		setRecordPause();
		final int frontNum = recordNum -1;
		// record is unclickable while merging and uploading, so a new take cannot start in
		// between.
		record.setClickable(false);
		if(recordNum==1||recordNum==0){
			setRecordPause();
		}else {
			MediaPlayerUtil.MerRecord(FileUtils.getRecordFilePathString(smallQuestion.getQuestionID(),
					frontNum+".amr"),FileUtils.getRecordFilePathString(smallQuestion.getQuestionID(),
							recordNum+".amr"), FileUtils.getRecordFilePathString(smallQuestion.getQuestionID(),
									(++recordNum) + ".amr"));
		}
		if(type.equals("StuDoWork")){
			// An empty message makes the upload silent and keeps the handler from changing the
			// result views.
			commitRecord("");
		}
		record.setClickable(true);

	}

	private void setPlayBtnToStop() {
		MediaPlayerUtil.stop();
		reduction();
		// Local segments come first (tag 0). With none, detail modes reset the record button and a
		// blank URL shows nothing; otherwise the uploaded recording is offered (tag 2).
		if (recordNum > 0) {
			play.setImageResource(R.drawable.s_btnplay_play);
			play.setVisibility(View.VISIBLE);
			play.setTag(0);
		} else if (S_StringUtils.isEmpty(mp3UrlString) || type.equals("TeaDetail") ||type.equals("StuDetails")) {
			if ( type.equals("TeaDetail") ||type.equals("StuDetails")) {
				record.setImageResource(R.drawable.s_btnplay_play);
				record.setTag(3);
			}
		} else {
			play.setImageResource(R.drawable.s_btnplay_play);
			play.setVisibility(View.VISIBLE);
			play.setTag(2);
		}

	}

	/**
	 * 开始录音
	 */
	private void RecordingState() {
		MediaPlayerUtil.stop();
		reduction();
		// Pre-increment, so the first segment of a take is 1.amr and recordNum always names the
		// file being written.
		MediaPlayerUtil.record(FileUtils.getRecordFilePathString(smallQuestion.getQuestionID(),
				(++recordNum) + ".amr"));
		record.setImageResource(R.drawable.replay_pressed);
		play.setVisibility(View.GONE);
		finish.setVisibility(View.VISIBLE);
		relativeLayout_result.setVisibility(View.INVISIBLE);
		tv_record.setVisibility(View.VISIBLE);
		tv_record.setText("录音中...");
		record.setTag(1);
	}

	/**
	 * 内容列表适配器
	 */
	class ContentListViewAdapater extends
	S_ListItemAdapter<Question> {
		/**
		 * Both fields are rewritten on every getView; SectionContentAdater copies mPosition when
		 * it is built, so it must be created after mPosition is assigned.
		 */
		private sectionHolder sHolder;
		private int mPosition;
		private boolean positionTagBoolean;

		public ContentListViewAdapater(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_y22_lv, null);
				sHolder = new sectionHolder();
				sHolder.y22_gv = (GridView) convertView.findViewById(R.id.y22_gv);
				convertView.setTag(sHolder);
			} else {
				sHolder = (sectionHolder) convertView.getTag();
			}

			mPosition = position;
			ArrayList<String> pinyinList = new ArrayList<String>();
			String secondContentString=myList.get(position).getSecondContent();

			if(!S_StringUtils.isEmpty(secondContentString)){
				secondContentString=myList.get(position).getSecondContent();
			}
			// Trimmed before the syllable loop, whose bound is this text's length.
			String chinesString = myList.get(position).getQuestionContent().trim();//把首尾空格去除

			ArrayList<String> chineseList = new ArrayList<String>();
			if(!S_StringUtils.isEmpty(secondContentString)){
				int empyPosition=0;
				int TemPosition=0;
				Matcher m = pattern.matcher(secondContentString);
				// Strips the regEx marks from the syllables so that only words and spaces remain.
				secondContentString = m.replaceAll("");

				// Takes one space-separated word per character of the text. For "你好" and "ni hao
				// ma", i=0 adds "ni", i=1 adds "hao", and the loop ends, so "ma" is dropped. When
				// no space is left the rest is added and the loop stops. TemPosition stays 0
				// because each pass cuts the string after the last space.
				for (int i = 0; i < chinesString.length(); i++) {
					if(i==0){
						secondContentString = secondContentString.substring(empyPosition);
					}else {
						secondContentString = secondContentString.substring(empyPosition+1);//从第一个空格后重新截取
					}
					empyPosition=secondContentString.indexOf(" ");
					if(empyPosition<0){
						pinyinList.add(secondContentString);
						break;
					}
					pinyinList.add(secondContentString.substring(TemPosition, empyPosition));
				}
			}

			// 内容
			chinesString = chinesString.replaceAll("\\\\n", "<br/>");
			chinesString = chinesString.replaceAll("\\/n", "<br/>");
			//将多个连着的空格合并为一个
			chinesString=chinesString.replaceAll(" +", " ");
			chinesString=chinesString.replaceAll("，", ",").trim();//半角全角统一掉.并且有可能还有空格，去掉
			// Rows after the first, outside the "*" layout, get an indent.
			if(S_StringUtils.isEmpty(contentType) && position!=0){
				StringBuilder sb = new StringBuilder();
				if(pinyinList.size()!=0 &&position!=0){
					// Two space cells plus two " " syllables keep the lists aligned, since a space
					// is neither an opening nor a closing mark and becomes a cell of its own.
					sb.append("  ");
					pinyinList.add(0," ");
					pinyinList.add(0," ");
				}else if(pinyinList.size()==0 && position!=0){
					// Without syllables the row is shown as one text cell, so four spaces act as
					// the indent.
					sb.append("    ");
				}
				sb.append(chinesString);
				chinesString=sb.toString();
			}
			// In a single-line "*" layout, praghNum counts the lines of this row: "*床前*明月" gives
			// 3.
			if(!S_StringUtils.isEmpty(contentType) && songType==1){
				praghNum=1;
				for(int i = 0; i< chinesString.length(); i++ ){
					String temString = chinesString.substring(i, i+1);
					if("*".equals(temString)){
						praghNum++;
					}
				}
			}

			// Splits the text into display cells. Closing marks (closingMarks) join the cell
			// before them. Opening marks (openingMarks) gather into a cell of their own, and the
			// next character joins that cell. Example: “你好。” gives two cells, "“你" and "好。”",
			// which matches two pinyin syllables.
			for (int i = 0; i < chinesString.length(); i++) {
				String temString = chinesString.substring(i, i + 1);
				// Closing marks are tested first, which is why "}" is treated as a closing mark
				// even though it is also in openingMarks.
				if(closingMarks.contains(temString)){
					StringBuilder sb = new StringBuilder();
					if(chineseList.size()!=0 ){
						sb.append(chineseList.get(chineseList.size()-1));
						sb.append(temString);
						chineseList.set(chineseList.size()-1,sb.toString());
					}else {
						chineseList.add(temString);
					}
				}else if(openingMarks.contains(temString)){
					StringBuilder sb = new StringBuilder();
					if(chineseList.size()!=0 &&openingMarks.contains(chineseList.get(chineseList.size()-1))){
						sb.append(chineseList.get(chineseList.size()-1));
						sb.append(temString);
						chineseList.set(chineseList.size()-1,sb.toString());
					}else {
						chineseList.add(temString);
					}
				}else {
					if(chineseList.size()!=0 &&openingMarks.contains(chineseList.get(chineseList.size()-1))){
						String s = chineseList.get(chineseList.size()-1);
						chineseList.set(chineseList.size()-1, s+temString);
					}else {
						chineseList.add(temString);
					}
				}
				
			}

			if(!S_StringUtils.isEmpty(contentType) && "*".equals(contentType)){
				if(songType==1){
					LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams) sHolder.y22_gv.getLayoutParams();
					// Integer arithmetic. With a container 1000 wide, 21 cells and praghNum 3:
					// 1000/10=100, times 21 is 2100, divided by 3 is 700, plus 250 gives 950.
					// Columns are 21/3=7, so each "*"-line fills one grid row. Before layout
					// getWidth() returns 0, and the width is then just 250.
					paramss.width = y22_content_ll.getWidth()/10*chineseList.size()/praghNum+250;
					sHolder.y22_gv.setLayoutParams(paramss);
					if(pinyinList.size()==0){
						sHolder.y22_gv.setNumColumns(1);
					}else {
						sHolder.y22_gv.setNumColumns((chineseList.size()/praghNum));
					}
				}else {
					LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams) sHolder.y22_gv.getLayoutParams();
					paramss.width = LinearLayout.LayoutParams.MATCH_PARENT;
					sHolder.y22_gv.setLayoutParams(paramss);
					if(pinyinList.size()==0){
						sHolder.y22_gv.setNumColumns(1);
					}else {
						sHolder.y22_gv.setNumColumns(7);
					}

				}
			}else {
				// A later row without syllables is one full-width text cell; every other row gets
				// 7 columns.
				if(position!=0 && pinyinList.size()==0){
					LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams) sHolder.y22_gv.getLayoutParams();
					paramss.width = LinearLayout.LayoutParams.MATCH_PARENT;
					sHolder.y22_gv.setLayoutParams(paramss);
					sHolder.y22_gv.setNumColumns(1);
				}else{
					LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams) sHolder.y22_gv.getLayoutParams();
					paramss.width = LinearLayout.LayoutParams.MATCH_PARENT;
					sHolder.y22_gv.setLayoutParams(paramss);
					sHolder.y22_gv.setNumColumns(7);
				}
			}


			// Row 0 always overrides the settings above: one line with as many columns as cells.
			// With width 1000 and 5 cells the width is 100*5+100=600.
			if(position==0){
				LinearLayout.LayoutParams params =(LinearLayout.LayoutParams)sHolder.y22_gv.getLayoutParams();
				params.width = y22_content_ll.getWidth()/10*chineseList.size() +100;
				sHolder.y22_gv.setLayoutParams(params);
				if(pinyinList.size()==0){
					sHolder.y22_gv.setNumColumns(1);
				}else {
					sHolder.y22_gv.setNumColumns(chineseList.size());
				}
			}

			SectionContentAdater sectionContentAdater =  new SectionContentAdater(chineseList,pinyinList,sHolder.y22_gv);
			sHolder.y22_gv.setAdapter(sectionContentAdater);

			return convertView;
		}


		class sectionHolder{
			private GridView y22_gv;

		}

		/**
		 * Fills one row's grid. With no syllables it shows a single cell holding the whole text;
		 * otherwise it shows one cell per character, with its marks and its syllable.
		 */
		class SectionContentAdater extends BaseAdapter{
			private ArrayList<String> chineseList ;
			private ArrayList<String> pinyinList;
			int frontempyPosition=0;
			int lastEmpyPosition=0;
			GridView y22_gv;
			/**
			 * Copies the outer mPosition when the adapter is built, which is the index of the row
			 * being bound.
			 */
			int rowPosition = mPosition;
			public SectionContentAdater(ArrayList<String> chineseList, ArrayList<String> pinyinList,GridView y22_gv){
				this.chineseList=chineseList;
				this.pinyinList=pinyinList;
				this.y22_gv=y22_gv;
			}


			@Override
			public int getCount() {
				// One cell for a plain text row, otherwise one per character cell.
				return pinyinList.size()==0?1:chineseList.size();
			}

			@Override
			public Object getItem(int postion) {
				// Without syllables the single item is the whole cell list.
				return pinyinList.size()==0?chineseList:chineseList.get(postion);
			}

			@Override
			public long getItemId(int postion) {
				return postion;
			}

			@Override
			public View getView(int postion, View convericon, ViewGroup parent) {
				TextHolder textHolder = null;
				if(convericon==null){
					convericon = inflater.inflate(R.layout.item_y22_lv_section, null);
					textHolder = new TextHolder();

					textHolder.chinesTextView=(TextView)convericon.findViewById(R.id.text_chines);
					textHolder.pinyinTextView=(TextView)convericon.findViewById(R.id.text_pingyin);
					textHolder.frontPdtTextView=(TextView)convericon.findViewById(R.id.tv_frontpdt);
					textHolder.LastPdtTextView=(TextView)convericon.findViewById(R.id.tv_lastpdt);
					textHolder.rl_content=(RelativeLayout)convericon.findViewById(R.id.rl_content);
					// Typefaces are applied once, when the cell view is inflated, with null text.
					S_StringUtils.setTextSHPYFace(textHolder.chinesTextView, null,question.getQuestionModel());
					S_StringUtils.setTextPYFace(textHolder.pinyinTextView, null,question.getQuestionModel());
					convericon.setTag(textHolder);
				}else{
					textHolder = (TextHolder) convericon.getTag();
				}

				// Joins all cells back into one string; row 0 is centered and the others are
				// aligned top-left.
				if(pinyinList.size()==0){
					StringBuffer sb= new StringBuffer();
					for (String temString : chineseList) {
						sb.append(temString);
					}
					S_StringUtils.setTextSHPYFace(textHolder.chinesTextView, sb.toString(),question.getQuestionModel());
					if(rowPosition==0){
						textHolder.chinesTextView.setGravity(Gravity.CENTER);
					}else {
						textHolder.chinesTextView.setGravity(Gravity.LEFT|Gravity.TOP);
					}

					textHolder.pinyinTextView.setVisibility(View.GONE);

				}else {
					// Splits a cell into opening marks, closing marks and its plain character.
					// "好。”" shows "好" with "。”" after it. If a cell holds several plain
					// characters, setText keeps only the last.
					String chineString = chineseList.get(postion);
					StringBuilder frontPdt= new StringBuilder();
					StringBuilder lastPdt= new StringBuilder();
					for (int i = 0; i < chineString.length(); i++) {
						String temString=chineString.substring(i, i+1);
						if(closingMarks.contains(temString)){
							lastPdt.append(temString);
						}else if(openingMarks.contains(temString)){
							frontPdt.append(temString);
						}else {
							textHolder.chinesTextView.setText(temString);
						}
					}

					if(lastPdt.length()!=0){
						textHolder.LastPdtTextView.setText(lastPdt.toString());
						textHolder.LastPdtTextView.setVisibility(View.VISIBLE);
					}else {
						textHolder.LastPdtTextView.setVisibility(View.INVISIBLE);
					}
					if(frontPdt.length()!=0){
						// In the single-line "*" layout the "*" line marker is blanked but keeps
						// its place.
						if(!S_StringUtils.isEmpty(contentType) && songType==1 && "*".equals(frontPdt.toString())){
							textHolder.frontPdtTextView.setText("");
						}else {
							textHolder.frontPdtTextView.setText(frontPdt.toString());
						}
						
						textHolder.frontPdtTextView.setVisibility(View.VISIBLE);
					}else {
						textHolder.frontPdtTextView.setVisibility(View.INVISIBLE);
					}
					// The syllable list can be shorter than the cell list (see the loop above), so
					// cells past its end get no syllable set.
					if(pinyinList.size()!=0 && postion < pinyinList.size()){
						textHolder.pinyinTextView.setText(pinyinList.get(postion));
					}

				}
				return convericon;
			}
			private class TextHolder {
				private TextView chinesTextView;
				private TextView pinyinTextView;
				private TextView frontPdtTextView;
				private TextView LastPdtTextView;
				private RelativeLayout rl_content;
			}
		}
	}
}
