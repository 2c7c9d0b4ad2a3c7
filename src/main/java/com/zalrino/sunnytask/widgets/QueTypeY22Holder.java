/*
 * Shows one recite-aloud question as a pager page and runs the recording and answer workflow for
 * it. The sub-question text is laid out as a ListView whose rows each hold a GridView of character
 * cells, with optional pinyin above each cell and punctuation glued to neighbouring cells. Integer
 * tags on the record and play views act as state machines that onClick, onState and the helper
 * state methods read and rewrite. Each recording segment is a numbered .amr file per question;
 * pausing merges the latest two into a higher-numbered file, and in StuDoWork mode the newest file
 * is uploaded and its returned URL is passed through a Handler message to a save-answer POST. The
 * mode string passed in decides which controls react, what the result panel shows and whether a
 * teacher score can be posted.
 */
package com.zalrino.sunnytask.widgets;

import android.annotation.SuppressLint;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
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
 * 题型Y21
 */
@SuppressLint("NewApi")
public class QueTypeY22Holder extends QuesBaseHolder implements OnViewPagerListioner, View.OnClickListener {

	public Animation animation;
	Typeface typeface;
	private Question smallQuestion;
	private TextView title;
	private BorderImageView picture;
	private LayoutInflater inflater;
	private Context context;
	private Question question;
	private ImageView record;
	private Handler mHandler;
	public EditText input_edt;
	private TextView finish;
	private ImageView play;
	private TextView tv_record;
	private ImageView imageButton_voice;
	/**
	 * True from the moment question audio is requested until it completes, fails or is tapped off;
	 * set before preparation ends, so a second tap while loading stops it.
	 */
	private boolean mContentMp3Playing;
	/**
	 * URL of the student's uploaded recording: loaded from the stored answer in logic(), replaced
	 * after every successful upload in commitRecord, and streamed when play is in tag state 2 or
	 * record in tag state 3.
	 */
	private String mp3UrlString;
	/**
	 * Set to "*" only when the question title contains an asterisk, otherwise left null; the row
	 * adapter uses it to pick the song layout.
	 */
	private String contentType;
	private LinearLayout y22_content_ll;
	private TextView tv_sorce;
	private Session session;
	Activity activity = null;
	private TextView textView_encourage;
	private Button setsorce;
	private RelativeLayout rl_sorce;
	private ImageView imageView_expression;
	private RelativeLayout relativeLayout_result;
	private ListView contentListView;
	private int questionCout;
	private int position;
	private String type;
	private final String musicString;

	/**
	 * Registers this holder as the activity's static page listener, then builds views.
	 * initialize() must run before logic() because logic writes into the views initialize looks
	 * up. The stored position is shifted to 1-based, so page index 0 of 5 shows a title ending
	 * "(1/5)".
	 */
	public QueTypeY22Holder(Context context, Question question, int position, int questionCout, String type) {
		musicString = ".amr";
		S_TaskDetailActivity.setmViewPagerListioner(this);
		this.setType(QuestionTypes.Y21.toString());
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setContext(context);
		this.context = context;
		this.question = question;
		this.smallQuestion = question;
		this.position = position + 1;
		this.questionCout = questionCout;
		this.type = type;
		initialize();
		logic();
	}

	private ContentListViewAdapater contentListViewAdapater;
	/**
	 * Number of the newest recording segment, 0 when nothing is recorded. Segment files are named
	 * "<recordNum>.amr" in the question's record folder; the count rises once per recording start
	 * and once per merge.
	 */
	private int recordNum;


	/**
	 * 初始化
	 */
	private void initialize() {
		setContainer(inflater.inflate(R.layout.item_homework_typey21, null));
		title = (TextView) getContainer().findViewById(R.id.description_view);
		picture = (BorderImageView) getContainer().findViewById(R.id.imageView_pic);
		picture.setOnClickListener(this);
		imageButton_voice = (ImageView) getContainer().findViewById(R.id.imageButton_voice);
		// INVISIBLE rather than GONE keeps the icon's space in the layout; the click listener
		// below is still attached.
		if (S_StringUtils.isEmpty(smallQuestion.getMp3Url())) {
			imageButton_voice.setVisibility(View.INVISIBLE);
		}
		imageButton_voice.setOnClickListener(this);
		picture.setImageDrawable(context.getResources().getDrawable(R.drawable.recite));
		record = (ImageView) getContainer().findViewById(R.id.record);
		// In hightWrongLook mode the record button gets no listener, so it only displays.
		if (!type.equals("hightWrongLook")) {
			record.setOnClickListener(this);
		}
		// Record tag states: 0 ready to record, 1 recording, 2 answer uploaded (next tap resets
		// recordNum and starts over), 3 ready to play the stored answer, 4 playing the stored
		// answer.
		record.setTag(0);
		tv_record = (TextView) getContainer().findViewById(R.id.tv_record);
		finish = (TextView) getContainer().findViewById(R.id.finish);
		setsorce = (Button) getContainer().findViewById(R.id.setsorce);
		y22_content_ll = (LinearLayout) getContainer().findViewById(R.id.y22_content_ll);
		contentListView = (ListView) getContainer().findViewById(R.id.y22_lv);
		// Compiled once here and reused by every row bind to strip punctuation from pinyin; rows
		// are only built after logic() sets the adapter, so the pattern is ready by then.
		pattern = Pattern.compile(regEx);
		finish.setOnClickListener(this);
		setsorce.setOnClickListener(this);
		play = (ImageView) getContainer().findViewById(R.id.play);
		play.setOnClickListener(this);
		// Play tag states: 0 local merged recording ready, 1 playing, 2 uploaded answer URL ready
		// to stream.
		play.setTag(0);
		relativeLayout_result = (RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result);
		rl_sorce = (RelativeLayout) getContainer().findViewById(R.id.rl_sorce);
		tv_sorce = (TextView) getContainer().findViewById(R.id.sorce);
		imageView_expression = (ImageView) getContainer().findViewById(R.id.imageView_expression);
		textView_encourage = (TextView) getContainer().findViewById(R.id.textView_encourage);
		session = Session.getSession();
		// The activity is read from the shared Session and owns the score and progress dialogs;
		// this holder is then stored in the Session under its question ID.
		activity = (Activity) session.get("S_TaskDetailActivity");
		session.put(question.getQuestionID(), this);
		createHandler();
	}

	

	/**
	 * The Handler uses the looper of the thread that builds the holder; the callback returns
	 * false, so the Handler's own handleMessage also runs afterwards.
	 */
	private void createHandler() {
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// 录音保存的URL
				case 17895715:
					saveRecordUrl((Bundle) msg.obj);
					break;

				default:
					break;
				}
				return false;
			}

			// Only StuDoWork and reDone modes save anything; every other mode drops the message.
			// mp3UrlString already holds the new URL, since commitRecord assigns it before
			// posting.
			private void saveRecordUrl(final Bundle bundle) {
				if (type.equals("StuDoWork")) {
					if (!NetWorkHelper.IsHaveInternet(context)) {
						Toast_Util.ToastTisString(context, "当前没有网络无法保持作业记录，请连接网络后再重试");
					} else {
						HttpUtils httpUtils = MyHttpUtils.getInstence(context);
						RequestParams params = new RequestParams();
						params.addBodyParameter("StudentID", SharedPreferencesUtil.getUserID());
						params.addBodyParameter("StuTaskID", SharedPreferencesUtil.getStuTaskID());
						params.addBodyParameter("ParentID", smallQuestion.getParentID());
						params.addBodyParameter("QuestionID", smallQuestion.getQuestionID());
						// Minutes since DateDiff.setStartTime() in logic(); zero is raised to 1,
						// so an answer given within the first minute reports SpendTime "1".
						int answerTime = DateDiff.getMinutes();
						if (answerTime == 0) {
							answerTime = 1;
						}
						params.addBodyParameter("SpendTime", String.valueOf(answerTime));
						params.addBodyParameter("IsRight", "1");
						params.addBodyParameter("StuAnswer", mp3UrlString);
						// A StuScore of -1 is what logic() later treats as an answered but
						// ungraded item, shown with the smile panel in detail modes.
						params.addBodyParameter("StuScore", "-1");
						params.addBodyParameter("Award", String.valueOf(smallQuestion.getAward()));
						params.addBodyParameter("AnswerSystem", "android");
						httpUtils.send(HttpRequest.HttpMethod.POST, Config.SaveStuAnswer,
								params, new RequestCallBack<String>() {
									@Override
									public void onFailure(HttpException arg0, String arg1) {
										Log.e(smallQuestion.getQuestionModel().toString(), "保存作业失败");
										// An empty commitString marks the silent upload started
										// from RecordMergen; only the visible upload from the
										// finish button changes the on-screen state.
										if (!S_StringUtils.isEmpty(bundle.get("commitString").toString())) {
											tv_record.setText("点击完成重新上传");
										}
									}

									@Override
									public void onSuccess(ResponseInfo<String> response) {
										Log.e(smallQuestion.getQuestionModel().toString(), "保存作业" + response.result);
										Log.e(smallQuestion.getQuestionModel().toString(), "保存作业成功");
										smallQuestion.setFinish(true);
										if (!S_StringUtils.isEmpty(bundle.get("commitString").toString())) {
											finish.setVisibility(View.INVISIBLE);
											tv_record.setVisibility(View.INVISIBLE);
											relativeLayout_result.setVisibility(View.VISIBLE);
											imageView_expression.setImageResource(R.drawable.exercise_result_smile);
											textView_encourage.setText(context.getResources().getString(R.string.more_than_eighty));
											textView_encourage.setTextColor(Color.rgb(141, 191, 122));
											// Tag 2 makes the next record tap reset recordNum to
											// 0, so a new attempt starts from segment 1.
											record.setTag(2);
										}
									}
								});
					}
				} else if (type.equals("reDone")) {
					if (!NetWorkHelper.IsHaveInternet(context)) {
						Toast_Util.ToastTisString(context, "当前没有网络无法保持作业记录，请连接网络后再重试");
					}
					HttpUtils httpUtils = MyHttpUtils.getInstence(context);
					RequestParams params = new RequestParams();
					// The reDone body is one form field, "FormData", holding the whole JSON object
					// as a string.
					JSONObject jsonObject = new JSONObject();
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
					httpUtils.send(HttpRequest.HttpMethod.POST, Config.SaveStuWrongQue,
							params, new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException arg0, String msg) {
									Log.e("SavaReDoAnswer", "错题重做提交失败:" + msg);
									tv_record.setText("点击完成重新上传");
								}

								@Override
								public void onSuccess(ResponseInfo<String> response) {
									Log.e("SubmitStuAnswer", "提交信息" + response.result);
									try {
										JSONObject jsonObject = new JSONObject(response.result);
										// Success is read from the "Success" boolean in the reply
										// body, not from the HTTP status; a body that is not JSON
										// or lacks the key lands in the JSONException branch.
										if (jsonObject.getBoolean("Success")) {
											Log.e("SavaReDoAnswer", "错题重做提交成功" + jsonObject.get("Message"));
											tv_record.setText("上传成功");
											smallQuestion.setFinish(true);
										} else {
											Log.e("SavaReDoAnswer", "错题重做提交失败" + jsonObject.get("Message"));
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

	
	private Pattern pattern;
	/**
	 * Characters removed from the pinyin line before it is split on spaces, so pinyin tokens line
	 * up with character cells whose punctuation is glued on rather than kept as separate cells.
	 */
	private String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; // 要去掉的字符串
	/**
	 * Marks appended to the preceding cell. "}" is in both lists, but this list is checked first,
	 * so "}" is always handled as closing.
	 */
	ArrayList<String> closingMarks = new ArrayList<String>(Arrays.asList(",", "?", "}", "”", "，", "。", ".", ">", "!", "]",
			"\\", ")", "）", "`", "@", "#", "$", "%", "^", "&", "！", "？", "……", "…", ":", "：", ";", "；"));
	/**
	 * Marks held and prefixed to the next ordinary character's cell.
	 */
	ArrayList<String> openingMarks = new ArrayList<String>(Arrays
			.asList("<", "“", "}", "[", "(", "（", "*"));
	/**
	 * 1 when all sub-questions from index 1 on have equal content length, 2 otherwise; computed
	 * only for "*" titles.
	 */
	private int songType = 1;
	private int article = 1;
	/**
	 * One more than the number of "*" characters in the row being bound; recomputed per row and
	 * used to split a song row into columns.
	 */
	private int praghNum = 1;

	@SuppressLint("NewApi")
	private void logic() {
		// Starts the timer whose minutes become SpendTime when the answer is saved.
		DateDiff.setStartTime();
		if (smallQuestion.getQuestionTitle().contains("*")) {
			contentType = "*";
			ArrayList<Question> questions = (ArrayList<Question>) smallQuestion.getSmallQuestions();
			// Index 0 is skipped and each later neighbour pair is compared; lengths [4, 7, 7, 5]
			// compare 7/7, then 7/5, and set songType 2. With fewer than three sub-questions the
			// loop never runs and the value stays 1.
			for (int i = 1; i < questions.size() - 1; i++) {
				if (questions.get(i).getQuestionContent().length() != questions.get(i + 1).getQuestionContent().length()) {
					songType = 2;
					break;
				}
			}
		} else {
			ArrayList<Question> questions = (ArrayList<Question>) smallQuestion.getSmallQuestions();
			for (int i = 1; i < questions.size() - 1; i++) {
				if (questions.get(i).getQuestionContent().length() != questions.get(i + 1).getQuestionContent().length()) {
					article = 2;
					break;
				}
			}
		}
		// contentType is only ever null or "*", so this is the non-song case; in the song case the
		// first title character is cut, turning "*Title" into "Title".
		if (S_StringUtils.isEmpty(contentType) || !"*".equals(contentType)) {
			title.setText(position + "、" + question.getQuestionTitle() + "(" + position + "/" + questionCout + ")");
		} else {
			title.setText(position + "、" + question.getQuestionTitle().substring(1) + "(" + position + "/" + questionCout + ")");
		}
		if (smallQuestion.getStuAnswer() != null) {
			mp3UrlString = smallQuestion.getStuAnswer().getAnswer();
		}
		// With a stored answer in StuDoWork, the play button opens in tag state 2 to stream the
		// uploaded recording.
		if (type.equals("StuDoWork") && !S_StringUtils.isEmpty(mp3UrlString)) {
			play.setImageResource(R.drawable.s_btnplay_play);
			play.setVisibility(View.VISIBLE);
			play.setTag(2);
		}
		contentListViewAdapater = new ContentListViewAdapater(context);
		contentListViewAdapater.setList(question.getSmallQuestions());
		contentListView.setAdapter(contentListViewAdapater);
		if (smallQuestion.getStuAnswer() != null) {
			mp3UrlString = smallQuestion.getStuAnswer().getAnswer();
		}
		if (type.equals("StuDoWork") && !S_StringUtils.isEmpty(mp3UrlString)) {
			play.setImageResource(R.drawable.s_btnplay_play);
			play.setVisibility(View.VISIBLE);
			play.setTag(2);
		}
		// A stored answer in StuDoWork shows the result panel and marks the question finished, so
		// onResult returns true without a new recording.
		if (type.equals("StuDoWork") || type.equals("reDone") || type.equals("Exercise")) {
			if (type.equals("StuDoWork") && !S_StringUtils.isEmpty(mp3UrlString)) {
				imageView_expression.setImageResource(R.drawable.exercise_result_smile);
				relativeLayout_result.setVisibility(View.VISIBLE);
				tv_record.setVisibility(View.GONE);
				smallQuestion.setFinish(true);
			} else {
				relativeLayout_result.setVisibility(View.GONE);
				tv_record.setVisibility(View.VISIBLE);
			}
		}
		if (type.equals("hightWrongLook")) {
			relativeLayout_result.setVisibility(View.VISIBLE);
			tv_record.setVisibility(View.GONE);
			textView_encourage.setTextColor(Color.rgb(225, 144, 131));
			imageView_expression.setBackgroundResource(R.drawable.exercise_result_cry);
			textView_encourage.setText("错误率：" + smallQuestion.getWrongRate() + "%");
		}
		// Detail modes turn the record button into a player for the stored answer (tag 3). A
		// missing answer shows "unfinished"; otherwise StuScore must be a decimal integer string,
		// since Integer.parseInt throws on anything else, and -1 selects the smile panel instead
		// of a numeric score.
		if (type.equals("TeaDetail") || type.equals("StuDetails")) {
			record.setImageResource(R.drawable.s_btnplay_play);
			record.setTag(3);
			tv_record.setVisibility(View.GONE);
			relativeLayout_result.setVisibility(View.VISIBLE);
			if (type.equals("TeaDetail") && smallQuestion.getStuAnswer() != null)
				setsorce.setVisibility(View.VISIBLE);
			if (smallQuestion.getStuAnswer() == null) {
				rl_sorce.setVisibility(View.GONE);
				imageView_expression.setImageResource(R.drawable.exercise_result_cry);
				textView_encourage.setText(context.getResources().getString(R.string.unfinished));
				textView_encourage.setTextColor(Color.rgb(225, 144, 131));
			} else if (smallQuestion.getStuAnswer() != null
					&& Integer.parseInt(smallQuestion.getStuAnswer().getStuScore()) != -1) {
				StuSorce(Integer.parseInt(smallQuestion.getStuAnswer().getStuScore()));
			} else if (smallQuestion.getStuAnswer() != null
					&& Integer.parseInt(smallQuestion.getStuAnswer().getStuScore()) == -1) {
				imageView_expression.setImageResource(R.drawable.exercise_result_smile);
				textView_encourage.setText(context.getResources().getString(R.string.more_than_eighty));
				textView_encourage.setTextColor(Color.rgb(141, 191, 122));
			}
		}
	}

	/**
	 * Posts the score as a Gson JSON body with StuTaskID, QuestionID, ParentID and StuScore,
	 * behind a blocking progress dialog that both callbacks dismiss; only a reply with "Success"
	 * true passes the score on to StuSorce.
	 */
	private void setSorce(final int score) {
		Loading("");
		RequestParams params = new RequestParams();
		SendDataBean bean = new SendDataBean();
		bean.setStuTaskID(SharedPreferencesUtil.getStuTaskID());
		bean.setQuestionID(question.getQuestionID());
		bean.setParentID(smallQuestion.getParentID());
		bean.setStuScore(score + "");
		try {
			StringEntity stringEntity = new StringEntity(new Gson().toJson(bean), "UTF-8");
			params.setContentType("application/json");
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST,
				Config.NEWCorrectQuestion, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						disMissDialog();
						// Only this exact message text counts as a timeout; any other failure
						// shows the generic connection message.
						if (msg.equals("java.net.SocketTimeoutException"))
							Toast_Util.ToastTisString(context, "网络连接超时");
						else
							Toast_Util.ToastTisString(context, "网络连接失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						disMissDialog();
						try {
							JSONObject jsonObject = new JSONObject(response.result);
							if (jsonObject.getBoolean("Success")) {
								StuSorce(score);
							} else {
								Toast_Util.ToastString(context, jsonObject.get("Message").toString());
							}
						} catch (JSONException e) {
							Toast_Util.ToastString(context, "网络不好，重新提交一次");
						}

					}
				});
	}

	@Override
	public void onPageChange() {
		
	}

	@Override
	public boolean onResult() {
		return question.isFinish();
	}

	/**
	 * reduction() runs first on every call. When called with false, playback stops; detail modes
	 * reset the record button to tag 3, while recording modes reset the play button and merge any
	 * recording still in progress.
	 */
	@Override
	public void onState(boolean isStay) {
		reduction();
		setStay(isStay);
		if (!isStay) {
			MediaPlayerUtil.stop();
			if (type.equals("TeaDetail") || type.equals("StuDetails")) {
				record.setImageResource(R.drawable.s_btnplay_play);
				record.setTag(3);
			} else if (type.equals("Exercise") || type.equals("StuDoWork") || type.equals("reDone")) {
				setPlayBtnToStop();
				saveRecord();
			}
		}
	}
	
	/**
	 * 切张保存录音
	 */
	public void saveRecord(){
		if (recordNum > 0 && (Integer) record.getTag() == 1) {
			try {
				if ((Integer) record.getTag() == 1) {
					RecordMergen();
				}
			} catch (Exception e) {
				setRecordPause();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap first pauses any recording, merging it, then toggles the question's own audio.
		// Listeners go on the shared player instance after playFromIntenet starts preparing, and
		// the frame animation starts only once preparation completes.
		case R.id.imageButton_voice:
			PauseRecordState();
			FrameView.bind(imageButton_voice, getContext());
			if (mContentMp3Playing == false) {
				MediaPlayerUtil.playFromIntenet(getContext(), smallQuestion.getMp3Url());
				MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						if (!isStay()) {
							FrameView.start();
							mp.start();
						} else {
							mp.stop();
						}

					}
				});
				MediaPlayerUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.stop();
						FrameView.stop();
						imageButton_voice.setBackgroundResource(R.drawable.voice_img3);
						mContentMp3Playing = false;
						return false;
					}
				});
				MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						FrameView.stop();
						imageButton_voice.setBackgroundResource(R.drawable.voice_img3);
						mContentMp3Playing = false;
					}
				});
				mContentMp3Playing = true;
			} else if (mContentMp3Playing == true) {
				MediaPlayerUtil.stop();
				FrameView.stop();
				mContentMp3Playing = false;
			}
			break;
		case R.id.setsorce:
			// The button stays disabled while the dialog is open; both dialog buttons re-enable
			// it, and the dialog is not cancelable, so the back key cannot leave it disabled.
			setsorce.setEnabled(false);
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.show();
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Stretches the dialog to the full display width.
			lp.width = display.getWidth();
			dialog.getWindow().setAttributes(lp);
			window.setContentView(R.layout.s_dialog_tea_setscore);
			final EditText setSorceEdt = (EditText) window.findViewById(R.id.edt_setsorce);
			setSorceEdt.requestFocus();
			Button confirmBtn = (Button) window.findViewById(R.id.button_confirm);
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setsorce.setEnabled(true);
					dialog.dismiss();
					// Empty input is ignored. The [0-9]* pattern accepts digits only, so "-5" and
					// "8.5" get the whole-number message, "150" passes it but fails the 0–100
					// check, and "085" posts 85. The range check runs on a Double first, so a long
					// input like "99999999999" is rejected before Integer.valueOf could overflow.
					if (!S_StringUtils.isEmpty(setSorceEdt.getText().toString())) {
						if (!isNumeric(setSorceEdt.getText().toString())) {
							Toast_Util.ToastString(context, "请输入整数分数");
						} else {
							if (Double.valueOf(setSorceEdt.getText().toString()) < 0
									|| 100 < Double.valueOf(setSorceEdt.getText().toString()))
								Toast_Util.ToastString(context, "请输入0-100的分数");
							else {
								setSorce(Integer.valueOf(setSorceEdt.getText().toString()));
							}
						}

					}
				}

				private boolean isNumeric(String str) {
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher mMatcher = pattern.matcher(str);
					return mMatcher.matches();
				}
			});
			Button cancelBtn = (Button) window.findViewById(R.id.button_cancel);
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setsorce.setEnabled(true);
					dialog.dismiss();
				}
			});
			break;
		case R.id.record:
			// Dispatches on the record tag states listed where the tag is first set.
			switch ((Integer) record.getTag()) {
			case 0:
				RecordingState();
				break;
			case 1:
				PauseRecordState();
				break;
			case 2:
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
		// A recording in progress is paused and merged first. In StuDoWork that merge already
		// starts a silent upload of the same newest file, and the call below then uploads it again
		// with a progress dialog.
		case R.id.finish:
			MediaPlayerUtil.stop();
			reduction();
			// 确认当前在录音状态
			if ((Integer) record.getTag() == 1) {
				PauseRecordState();
			}
			// 作业模式，提交录音
			if (type.equals("StuDoWork")) {
				commitRecord("正在上传录音");
			} else {// 其他模式，直接显示结果
				relativeLayout_result.setVisibility(View.VISIBLE);
				imageView_expression.setImageResource(R.drawable.exercise_result_smile);
				textView_encourage.setText(context.getResources().getString(R.string.more_than_eighty));
				textView_encourage.setTextColor(Color.rgb(141, 191, 122));
			}
			break;
		// Playback stops before the tag is read, so a tap in state 1 acts as stop. State 1 falls
		// back to 0 when local segments exist, otherwise to 2. State 0 plays the newest local
		// segment file, state 2 streams the uploaded URL.
		case R.id.play:
			MediaPlayerUtil.stop();
			reduction();
			if ((Integer) play.getTag() == 0) {
				play.setImageResource(R.drawable.replay_pressed);
				play.setTag(1);
				MediaPlayerUtil.playFromSdCard(context, FileUtils.getRecordFilePathString(smallQuestion.getQuestionID(),
						String.valueOf(recordNum) + ".amr"));
				MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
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
				MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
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
	 * Stops playback of the stored answer and returns the record button to tag 3.
	 */
	private void recodBtnStopState() {
		MediaPlayerUtil.stop();
		reduction();
		record.setImageResource(R.drawable.s_btnplay_play);
		record.setTag(3);
	}

	/**
	 * With no stored URL nothing plays and the tag stays 3; otherwise the answer streams, the tag
	 * becomes 4, and completion restores tag 3.
	 */
	private void recordBtnPlayingState() {
		MediaPlayerUtil.stop();
		reduction();
		if (S_StringUtils.isEmpty(mp3UrlString))
			;
		else {
			record.setImageResource(R.drawable.replay_pressed);
			MediaPlayerUtil.playFromIntenet(context, mp3UrlString);
			MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					record.setImageResource(R.drawable.s_btnplay_play);
					record.setTag(3);
				}
			});
			record.setTag(4);
		}

	}

	/**
	 * Detail modes just reset the record button. In other modes an active recording is stopped,
	 * merged and followed by the play button reset; otherwise an active local playback is stopped.
	 */
	private void PauseRecordState() {
		if (type.equals("TeaDetail") || type.equals("StuDetails")) {
			record.setImageResource(R.drawable.s_btnplay_play);
			record.setTag(3);
		} else {
			// 如果在录音
			if ((Integer) record.getTag() == 1) {
				setRecordPause();
				RecordMergen();
				setPlayBtnToStop();
			} else if ((Integer) play.getTag() == 1) {
				setPlayBtnToStop();
			}
		}
	}

	

	/**
	 * 提交语音文件
	 * 
	 * @param commitString
	 *            是否在提交对话框显示提示信息
	 */
	private void commitRecord(final String commitString) {
		// An empty message uploads without a progress dialog, as the merge path does.
		if (!S_StringUtils.isEmpty(commitString))
			Loading(commitString);
		HttpUtils httpUtils = MyHttpUtils.getInstence(context);
		RequestParams params = new RequestParams();
		// Uploads the newest segment "<recordNum>.amr" as the multipart field "File"; after a
		// merge this file holds the whole recording.
		params.addBodyParameter("File", new File(FileUtils.getRecordFilePathString(smallQuestion.getQuestionID(),
				String.valueOf(recordNum) + ".amr")));
		httpUtils.send(HttpRequest.HttpMethod.POST, Config.HeadImageUploadUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							if (json.getBoolean("Success")) {
								disMissDialog();
								// The "Data" field of the reply is taken as the stored file URL;
								// it is saved to mp3UrlString before the message is posted, and
								// the Bundle carries commitString so the handler knows whether
								// this was the visible upload.
								String recordUrl = json.getString("Data");
								Message msg = Message.obtain();
								msg.what = 17895715;
								mp3UrlString = recordUrl;
								Bundle bundle = new Bundle();
								bundle.putString("url", recordUrl);
								bundle.putString("commitString", commitString);
								msg.obj = bundle;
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
					public void onFailure(HttpException e, String msg) {
						disMissDialog();
						if (msg.equals("java.net.SocketTimeoutException"))
							Toast_Util.ToastTisString(context, "网络连接超时");
						else
							Toast_Util.ToastTisString(context, "网络连接失败");
					}
				});
	}

	/**
	 * The one progress dialog used by Loading and disMissDialog; dismissing is a no-op when none
	 * is showing.
	 */
	private MyProgressDialog dialog;

	private void Loading(String message) {
		dialog = new MyProgressDialog(activity, message);
		dialog.show();
		dialog.setCancelable(false);

	}

	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 暂停录音
	 */
	public void setRecordPause() {
		// While recording, the picture replaces the text list; pausing shows the text again.
		picture.setVisibility(View.INVISIBLE);
		y22_content_ll.setVisibility(View.VISIBLE);
		tv_record.setText("录音暂停");
		record.setImageResource(R.drawable.s_record_exercise);
		// The finish button appears only once at least one segment exists.
		if (recordNum != 0) {
			finish.setVisibility(View.VISIBLE);
		}
		record.setTag(0);
		try {
			MediaPlayerUtil.stopRecord();
		} catch (Exception e) {
			// If stopping the recorder fails, the count steps back so the failed segment is not
			// treated as the newest file.
			recordNum--;
		}
	}

	/**
	 * 录音合并
	 */
	private void RecordMergen() {
		setRecordPause();
		// Trace: the first take leaves recordNum 1 and no merge. The second take records 2.amr,
		// then 1.amr and 2.amr merge into 3.amr and recordNum becomes 3. A third take records
		// 4.amr and merges 3+4 into 5.amr. The newest file therefore always holds everything
		// recorded so far.
		int frontNum = recordNum - 1;
		// Taps on the record button are blocked for the span of the merge call and the upload
		// request.
		record.setClickable(false);
		// 第一次录音
		if (recordNum == 1 || recordNum == 0) {
			setRecordPause();
		} else {
			MediaPlayerUtil.MerRecord(
					FileUtils.getRecordFilePathString(smallQuestion.getQuestionID(), String.valueOf(frontNum) + ".amr"),
					FileUtils.getRecordFilePathString(smallQuestion.getQuestionID(), String.valueOf(recordNum) + ".amr"),
					FileUtils.getRecordFilePathString(smallQuestion.getQuestionID(),
							String.valueOf(++recordNum) + ".amr"));
		}
		if (type.equals("StuDoWork")) {
			commitRecord("");
		}
		record.setClickable(true);
	}

	/**
	 * 设置录音播放按钮为停止状态
	 */
	private void setPlayBtnToStop() {
		MediaPlayerUtil.stop();
		reduction();
		if (recordNum > 0) {
			play.setImageResource(R.drawable.s_btnplay_play);
			play.setVisibility(View.VISIBLE);
			play.setTag(0);
		} else if (!S_StringUtils.isEmpty(mp3UrlString) && !type.equals("TeaDetail") && !type.equals("StuDetails")) {
			play.setImageResource(R.drawable.s_btnplay_play);
			play.setVisibility(View.VISIBLE);
			play.setTag(2);
		} else if (type.equals("TeaDetail") || type.equals("StuDetails")) {
			record.setImageResource(R.drawable.s_btnplay_play);
			record.setTag(3);
		}
	}

	/**
	 * 设置录音按钮为录音状态
	 */
	private void RecordingState() {
		MediaPlayerUtil.stop();
		reduction();
		// recordNum is raised before the file is named, so each take gets a fresh number; after a
		// merge that left 3, the new take is 4.amr.
		MediaPlayerUtil.record(FileUtils.getRecordFilePathString(smallQuestion.getQuestionID(),
				String.valueOf(++recordNum) + ".amr"));
		picture.setVisibility(View.VISIBLE);
		y22_content_ll.setVisibility(View.INVISIBLE);
		record.setImageResource(R.drawable.replay_pressed);
		play.setVisibility(View.GONE);
		finish.setVisibility(View.VISIBLE);
		relativeLayout_result.setVisibility(View.INVISIBLE);
		tv_record.setVisibility(View.VISIBLE);
		tv_record.setText("录音中...");
		record.setTag(1);
	}

	/**
	 * Binds one row per sub-question; row 0 is handled as a heading, centred and sized to its own
	 * cell count.
	 */
	class ContentListViewAdapater extends S_ListItemAdapter<Question> {
		/**
		 * Both fields are rewritten on every bind; mPosition must be set before
		 * SectionContentAdater is built in the same getView call, because its rowPosition
		 * initializer copies it.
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
			String secondContentString = myList.get(position).getSecondContent();
			if (!S_StringUtils.isEmpty(secondContentString)) {
				// Runs of spaces collapse to one so the split below finds one token per gap.
				secondContentString = myList.get(position).getSecondContent().replaceAll(" +", " ");
			}

			String chinesString = myList.get(position).getQuestionContent();
			ArrayList<String> chineseList = new ArrayList<String>();
			if (!S_StringUtils.isEmpty(secondContentString)) {
				int empyPosition = 0;
				int TemPosition = 0;
				// Takes one pinyin token per character of the content, stopping early at the last
				// token. Trace for "chuang qian ming" over a three-character row: i=0 cuts at
				// index 6 to give "chuang"; i=1 keeps "qian ming" and gives "qian"; i=2 keeps
				// "ming", finds no space, adds it and breaks.
				secondContentString = pattern.matcher(secondContentString).replaceAll("");
				for (int i = 0; i < chinesString.length(); i++) {
					if (i == 0) {
						secondContentString = secondContentString.substring(empyPosition);
					} else {
						secondContentString = secondContentString.substring(empyPosition + 1);
					}
					empyPosition = secondContentString.indexOf(" ");
					if (empyPosition < 0) {
						pinyinList.add(secondContentString);
						break;
					} else {
						pinyinList.add(secondContentString.substring(TemPosition, empyPosition));
					}
				}
			}
			// The first pattern matches a literal backslash followed by n, the second a literal
			// "/n"; both become <br/>. Full-width commas then become ASCII commas, which
			// closingMarks also contains.
			chinesString = chinesString.replaceAll("\\\\n", "<br/>");
			chinesString = chinesString.replaceAll("\\/n", "<br/>");
			chinesString = chinesString.replaceAll(" +", " ");
			chinesString = chinesString.replaceAll("，", ",");
			chinesString = chinesString.trim();
			// Non-song rows after the first are indented. With pinyin, two space cells are added
			// and two blank pinyin entries are inserted at the front so the tokens still line up;
			// without pinyin the row is one text cell, so four spaces are used.
			if (S_StringUtils.isEmpty(contentType) && position != 0) {
				StringBuilder sb = new StringBuilder();
				if (pinyinList.size() != 0 && position != 0) {
					sb.append("  ");
					pinyinList.add(0, " ");
					pinyinList.add(0, " ");
				} else if (pinyinList.size() == 0 && position != 0) {
					sb.append("    ");
				}
				sb.append(chinesString);
				chinesString = sb.toString();
			}
			// For equal-length songs, each "*" marks a line break within the row; "A*B" gives
			// praghNum 2.
			if (!S_StringUtils.isEmpty(contentType) && songType == 1) {
				praghNum = 1;
				for (int i = 0; i < chinesString.length(); i++) {
					String temString = chinesString.substring(i, i + 1);
					if ("*".equals(temString)) {
						praghNum++;
					}
				}
			}
			// Splits the text into cells: an ordinary character starts a cell or completes a
			// pending opening-mark cell, closing marks join the previous cell, and consecutive
			// opening marks stack. Trace for "“你好,”他": cells "“你", "好,”", "他". Each cell holds at
			// most one ordinary character, and a space counts as one.
			for (int i = 0; i < chinesString.length(); i++) {
				String temString = chinesString.substring(i, i + 1);
				if (closingMarks.contains(temString)) {
					StringBuilder sb = new StringBuilder();
					if (chineseList.size() != 0) {
						sb.append(chineseList.get(chineseList.size() - 1));
					}
					sb.append(temString);
					if (chineseList.size() != 0) {
						chineseList.set(chineseList.size() - 1, sb.toString());
					} else {
						chineseList.add(sb.toString());
					}
				} else if (openingMarks.contains(temString)) {
					StringBuilder sb = new StringBuilder();
					if (chineseList.size() != 0 && openingMarks.contains(chineseList.get(chineseList.size() - 1))) {
						sb.append(chineseList.get(chineseList.size() - 1));
						sb.append(temString);
						chineseList.set(chineseList.size() - 1, sb.toString());
					} else {
						chineseList.add(temString);
					}
				} else {
					if (chineseList.size() != 0 && openingMarks.contains(chineseList.get(chineseList.size() - 1))) {
						String s = chineseList.get(chineseList.size() - 1);
						chineseList.set(chineseList.size() - 1, s + temString);
						continue;
					}
					chineseList.add(temString);
				}
			}
			// Column counts decide how many cells sit on each grid line. For equal-length songs
			// the width is content width/10 × cells / praghNum + 250; with width 1000, 10 cells
			// and praghNum 2 this gives 750 and 5 columns, one half-line per grid row. getWidth()
			// returns 0 before layout, which leaves only the constant part. Other songs and other
			// rows with pinyin use full width and 7 columns.
			if (!S_StringUtils.isEmpty(contentType) && "*".equals(contentType)) {
				if (songType == 1) {
					LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams) sHolder.y22_gv.getLayoutParams();
					paramss.width = (y22_content_ll.getWidth() / 10 * chineseList.size()) / praghNum + 250;
					sHolder.y22_gv.setLayoutParams(paramss);
					if (pinyinList.size() == 0) {
						sHolder.y22_gv.setNumColumns(1);
					} else {
						sHolder.y22_gv.setNumColumns(chineseList.size() / praghNum);
					}
				} else {
					LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams) sHolder.y22_gv.getLayoutParams();
					paramss.width = LinearLayout.LayoutParams.MATCH_PARENT;
					sHolder.y22_gv.setLayoutParams(paramss);
					if (pinyinList.size() == 0) {
						sHolder.y22_gv.setNumColumns(1);
					} else {
						sHolder.y22_gv.setNumColumns(7);
					}
				}
			} else {
				if (position != 0 && pinyinList.size() == 0) {
					LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams) sHolder.y22_gv.getLayoutParams();
					paramss.width = LinearLayout.LayoutParams.MATCH_PARENT;
					sHolder.y22_gv.setLayoutParams(paramss);
					sHolder.y22_gv.setNumColumns(1);
				} else {
					LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams) sHolder.y22_gv.getLayoutParams();
					paramss.width = LinearLayout.LayoutParams.MATCH_PARENT;
					sHolder.y22_gv.setLayoutParams(paramss);
					sHolder.y22_gv.setNumColumns(7);
				}
			}
			// Row 0 overrides the above: width is content width/10 × cells + 100, with one column
			// per cell, or a single column without pinyin.
			if (position == 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sHolder.y22_gv.getLayoutParams();
				params.width = (y22_content_ll.getWidth() / 10 * chineseList.size() + 100);
				sHolder.y22_gv.setLayoutParams(params);
				if (pinyinList.size() == 0) {
					sHolder.y22_gv.setNumColumns(1);
				} else {
					sHolder.y22_gv.setNumColumns(chineseList.size());
				}
			}
			// A fresh cell adapter is built on every bind, so recycled rows never keep stale cell
			// lists.
			SectionContentAdater sectionContentAdater = new SectionContentAdater(chineseList, pinyinList, sHolder.y22_gv);
			sHolder.y22_gv.setAdapter(sectionContentAdater);

			return convertView;
		}

		class sectionHolder {
			private GridView y22_gv;

		}

		/**
		 * Supplies the cells of one row; without pinyin the row collapses to one cell showing the
		 * joined text.
		 */
		class SectionContentAdater extends BaseAdapter {
			private ArrayList<String> chineseList;
			private ArrayList<String> pinyinList;
			GridView y22_gv;
			int frontempyPosition = 0;
			int lastEmpyPosition = 0;
			int rowPosition = mPosition;

			public SectionContentAdater(ArrayList<String> chineseList, ArrayList<String> pinyinList, GridView y22_gv) {
				this.chineseList = chineseList;
				this.pinyinList = pinyinList;
				this.y22_gv = y22_gv;
			}

			@Override
			public int getCount() {
				return pinyinList.size() == 0 ? 1 : chineseList.size();
			}

			@Override
			public Object getItem(int postion) {
				return pinyinList.size() == 0 ? chineseList : chineseList.get(postion);
			}

			@Override
			public long getItemId(int postion) {
				return postion;
			}

			@Override
			public View getView(final int postion, View converView, ViewGroup parent) {
				TextHolder textHolder;
				if (converView == null) {
					converView = inflater.inflate(R.layout.item_y22_lv_section, null);
					textHolder = new TextHolder();
					textHolder.chinesTextView = (TextView) converView.findViewById(R.id.text_chines);
					textHolder.pinyinTextView = (TextView) converView.findViewById(R.id.text_pingyin);
					textHolder.frontPdtTextView = (TextView) converView.findViewById(R.id.tv_frontpdt);
					textHolder.LastPdtTextView = (TextView) converView.findViewById(R.id.tv_lastpdt);
					textHolder.rl_content = (RelativeLayout) converView.findViewById(R.id.rl_content);
					S_StringUtils.setTextSHPYFace(textHolder.chinesTextView, null, question.getQuestionModel());
					S_StringUtils.setTextPYFace(textHolder.pinyinTextView, null, question.getQuestionModel());
					converView.setTag(textHolder);
				} else {
					textHolder = (TextHolder) converView.getTag();
				}
				if (pinyinList.size() == 0) {
					StringBuffer sb = new StringBuffer();
					for (String s : chineseList) {
						sb.append(s);
					}
					S_StringUtils.setTextSHPYFace(textHolder.chinesTextView, sb.toString(), question.getQuestionModel());
					if (rowPosition == 0) {
						textHolder.chinesTextView.setGravity(Gravity.CENTER);
					} else {
						// Gravity flags are distinct bits, so adding them equals OR-ing them.
						textHolder.chinesTextView.setGravity(Gravity.TOP + Gravity.LEFT);
					}
					textHolder.pinyinTextView.setVisibility(View.GONE);
				} else {
					String chineString = chineseList.get(postion);
					StringBuilder frontPdt = new StringBuilder();
					final StringBuilder lastPdt = new StringBuilder();
					// Splits a cell into the marks shown before the character, the character
					// itself and the marks shown after it.
					for (int i = 0; i < chineString.length(); i++) {
						String temString = chineString.substring(i, i + 1);
						if (closingMarks.contains(temString)) {
							lastPdt.append(temString);
							continue;
						} else if (openingMarks.contains(temString)) {
							frontPdt.append(temString);
						} else {
							textHolder.chinesTextView.setText(temString);
						}
					}
					if (lastPdt.length() != 0) {
						textHolder.LastPdtTextView.setText(lastPdt.toString());
						textHolder.LastPdtTextView.setVisibility(View.VISIBLE);
						// With two or more trailing marks, the cell is widened after layout by 3
						// px per mark unless its width is already explicit; MATCH_PARENT and
						// WRAP_CONTENT are negative, so a width of 0 or more means it was already
						// set. A 60 px cell ending in two marks becomes 66 px.
						if (lastPdt.length() > 1) {
							textHolder.LastPdtTextView.getViewTreeObserver()
									.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

										@Override
										public void onGlobalLayout() {
											y22_gv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
											View currentView = y22_gv.getChildAt(postion);
											if (currentView.getLayoutParams().width >= 0) {
												return;
											}
											int width = currentView.getWidth() + lastPdt.length() * 3;
											AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
													AbsListView.LayoutParams.WRAP_CONTENT);
											currentView.setLayoutParams(params);
										}
									});
						}
					} else {
						textHolder.LastPdtTextView.setVisibility(View.INVISIBLE);
					}
					if (frontPdt.length() != 0) {
						// In equal-length song rows a lone "*" prefix shows as empty text while
						// the view stays visible, keeping its space.
						if (!S_StringUtils.isEmpty(contentType) && songType == 1 && "*".equals(frontPdt.toString())) {
							textHolder.frontPdtTextView.setText("");
						} else
							textHolder.frontPdtTextView.setText(frontPdt.toString());
						textHolder.frontPdtTextView.setVisibility(View.VISIBLE);
					} else {
						textHolder.frontPdtTextView.setVisibility(View.INVISIBLE);
					}
					// Pinyin is matched by cell index; cells past the end of the pinyin list get
					// no pinyin set here.
					if (pinyinList.size() != 0 && postion < pinyinList.size()) {
						textHolder.pinyinTextView.setText(pinyinList.get(postion));
					}
				}
				return converView;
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
