/*
 * Runs one read-aloud question. Each sentence's audio is played from its URL, the reading that
 * follows is recorded and scored by the oral evaluation SDK, and the scores are shown per sentence
 * and as an average. Control runs from a play click through play(), the player's completion
 * listener, handler message 17895698 (which opens a timed recording window), a TimerTask countdown
 * that posts progress and then stop, and onStop, which posts message 888. That message plays the
 * next sentence or, once the last sentence has a score, shows the average and uploads it. A type
 * of "1" marks the current sentence in myList and the next replay in myVoiceList, and the static
 * duration is shared by setDuration, the countdown and the cancel button. The type string picks
 * working modes that record and upload, or view-only modes that show stored scores and recordings.
 */
package com.zalrino.sunnytask.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentRelativeLayout;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.base.QuesBaseHolder;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.info.EvaluateResult;
import com.zalrino.sunnytask.info.Question;
import com.zalrino.sunnytask.info.QuestionTypes;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.myview.S_HelpDialog;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.S_M2DateDiff;
import com.zalrino.sunnytask.utils.S_MyHttpUtils;
import com.zalrino.sunnytask.utils.S_MyLog;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.S_VoiceEvaluate;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SDK callback to receive audio chunks and results, the click listener for its own
 * buttons, and OnViewPagerListioner so the task activity can report page changes and ask whether
 * the question is done.
 */
public class QuesType2Holder extends QuesBaseHolder implements
        IOralEvalSDK.ICallback, View.OnClickListener, OnViewPagerListioner {
    private ImageView help;
    private TextView title;
    private TextView count;
    private ListView listView;
    private EvaluateResult parseJsonResult;
    private ImageView m2_iv_score_result;
    private ImageView m2_iv_score_result2;
    private TextView m2_tv_score_state;
    private TextView m2_tv_score_state2;
    private TextView m2_tv_score_result;
    private LinearLayout m2_ll_score_result;
    private PercentRelativeLayout include_recordd;
    private TextView m2_tv_num;
    /**
     * m2_btn_play starts or stops the original sentence audio; m2_progressbtn replaces it during
     * recording, shows the remaining window and cancels the recording when clicked.
     */
    private ProgressButton m2_btn_play;
    private ProgressButton m2_progressbtn;
    private RelativeLayout m2_rl_left;
    private RelativeLayout m2_rl_right;
    private TextView m2_tv_readnum;
    private LinearLayout m2_ll_num;
    private TextView m2_tv_num_state;
    private ImageView m2_iv_myvoice;
    private RelativeLayout m2_rl_result1;
    private RelativeLayout m2_rl_result2;
    private TextView tv_begin;


    private ContentAdapter adapter;
    private S_VoiceEvaluate voiceEvaluate;
    /**
     * Milliseconds left in the recording window. It is static because setDuration is static, so
     * every instance shares one value. The timer thread counts it down, the handler reads it as
     * the progress maximum, and the cancel click zeroes it.
     */
    private static int duration = 0;//用来保存录音长度
    private boolean cancelClicked = false;   //用来停止进度条
    /**
     * Set by the cancel click; the next onStop then discards whatever result it receives and
     * clears the flag again.
     */
    private boolean evaluateCancel = false;  //停止评分
    /**
     * Blocks a second start while audio is loading: the play click clears it, and only the
     * player's onPrepared callback sets it back to true.
     */
    private boolean play = true;
    /**
     * 0 means a click on the my-voice icon starts replaying the recordings, 1 means the click
     * stops them.
     */
    private int myVoiceState = 0;
    /**
     * Becomes 1 once the original audio is prepared, so a play click stops that playback; the stop
     * branch and the cancel click return it to 0.
     */
    private int playState = 0;  //判断播放录音按钮状态

    /**
     * Recordings available for replay, with type "1" marking the next one to play. It stays null
     * until it is built from stored answers or from a successful upload's response.
     */
    private List<MyVoice> myVoiceList = null;

    /**
     * One Timer runs every countdown task this holder creates.
     */
    private Timer timer;
    private Handler handler;
    /**
     * Replaced for each recording by createCountDownTask, because a cancelled TimerTask cannot be
     * scheduled again.
     */
    TimerTask countDownTask;

    /**
     * Count of completed reading rounds. It starts from the number of stored read records and is
     * raised by one after each full pass when no stored answer exists.
     */
    private int finishNum = 0;
    /**
     * Round number sent by submit(). It is taken from the first stored read record and raised by
     * one just before each upload.
     */
    private int Round = 0;
    /**
     * Index of the sentence that just received a score in message 888; the sentence after it
     * becomes the current one.
     */
    private int myPosition = 0;
    /**
     * mp3Url and content hold the current sentence's audio URL and text. play() sets them, and
     * message 17895698 passes them to the evaluator.
     */
    private String mp3Url = "";
    private String content = "";

    private final String TAG = "QuesType2Holder";
    /**
     * The handler and onStop also check for "reDone" and "Exercise", the modes that record and
     * upload through submitReDone instead of submit.
     */
    private String type; //判断查看做作业  ：StuDoWork ;查看其他：TeaDetail,StuDetails,hightWrongLook
    /**
     * Cleared when the last recording in myVoiceList finishes, which ends the chained replay; it
     * is then set back so the next replay can run through again.
     */
    private boolean reDoneMyVoice = true;  //判断我的录音是否播放完毕
    private Context context;
    private LayoutInflater inflater;
    private Question question;
    /**
     * Stored one-based for display; the caller passes a zero-based index.
     */
    private int position;
    /**
     * The sentences of this question. On each Question, type "1" marks the current sentence, and
     * M2Score, M2Time and M2YzsUrl hold the current pass's score, minutes and saved recording
     * path.
     */
    private List<Question> myList;
    /**
     * Total number of questions, shown in the title as the denominator.
     */
    private int questionCout;

    public QuesType2Holder() {
    }

    @SuppressLint("InflateParams")
    public QuesType2Holder(Context context, Question question, int position,
                           int questionCout, String type, List<Question> myList) {
        super();
        // Hands this holder to the activity's static setter so that page-change and result
        // callbacks reach it.
        S_TaskDetailActivity.setmViewPagerListioner(this);//给Acitivity设置接口
        setType(QuestionTypes.M2.toString());
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContext(context);
        this.context = context;
        this.question = question;
        // Example: an index of 2 with five questions gives a title of "3、<title>(3/5)".
        this.position = position + 1;
        this.questionCout = questionCout;
        this.type = type;
        this.myList = myList;
        initView();
        // Starts the clock read by DateDiff.getMinutes() for the question's SpendTime in submit();
        // it is called after the views are built.
        DateDiff.setStartTime();

    }

    /**
     * 初始化界面
     */
    @SuppressLint("InflateParams")
    private void initView() {
        // Inflated without a parent and stored through the base class, so getContainer() returns
        // this root for every lookup below.
        setContainer(inflater.inflate(R.layout.s_holder2, null));

        title = (TextView) getContainer().findViewById(R.id.description_view);
        listView = (ListView) getContainer().findViewById(R.id.m2_lv);

        help = (ImageView) getContainer().findViewById(R.id.imageview_help);
        count = (TextView) getContainer().findViewById(
                R.id.textView_count_title);

        m2_ll_score_result = (LinearLayout) getContainer().findViewById(R.id.m2_ll_score_result);
        m2_iv_score_result = (ImageView) getContainer().findViewById(R.id.m2_iv_score_result3);
        m2_tv_score_result = (TextView) getContainer().findViewById(R.id.m2_tv_score_result);
        m2_tv_score_state = (TextView) getContainer().findViewById(R.id.m2_tv_score_state);
        include_recordd = (PercentRelativeLayout) getContainer().findViewById(R.id.include_recordd);
        tv_begin = (TextView) getContainer().findViewById(R.id.tv_begin);

        m2_tv_num = (TextView) getContainer().findViewById(R.id.m2_tv_num);
        m2_rl_left = (RelativeLayout) getContainer().findViewById(R.id.m2_rl_left);
        m2_btn_play = (ProgressButton) getContainer().findViewById(R.id.m2_btn_play);
        m2_btn_play.setOnClickListener(this);
        m2_progressbtn = (ProgressButton) getContainer().findViewById(R.id.m2_progressbtnn);
        m2_rl_right = (RelativeLayout) getContainer().findViewById(R.id.m2_rl_right);
        m2_tv_readnum = (TextView) getContainer().findViewById(R.id.m2_tv_readnum);
        m2_ll_num = (LinearLayout) getContainer().findViewById(R.id.m2_ll_num);
        m2_tv_num_state = (TextView) getContainer().findViewById(R.id.m2_tv_num_state);
        m2_iv_myvoice = (ImageView) getContainer().findViewById(R.id.m2_iv_myvoice);

        m2_rl_result1 = (RelativeLayout) getContainer().findViewById(R.id.m2_rl_result1);
        m2_rl_result2 = (RelativeLayout) getContainer().findViewById(R.id.m2_rl_result2);
        m2_iv_score_result2 = (ImageView) getContainer().findViewById(R.id.m2_iv_score_result2);
        m2_tv_score_state2 = (TextView) getContainer().findViewById(R.id.m2_tv_score_state2);

        m2_iv_myvoice.setOnClickListener(this);
        m2_progressbtn.setOnClickListener(this);

        // Registers this holder as the evaluator's callback so that audio data, errors and results
        // come back to the methods below.
        voiceEvaluate = new S_VoiceEvaluate(context);
        voiceEvaluate.setCallback(this);
        help.setVisibility(View.VISIBLE);
        help.setOnClickListener(this);

        // Shows the running number, the title and "(n/total)", then the minimum number of rounds
        // the question requires.
        title.setText(position + "、" + question.getQuestionTitle() + "("
                + position + "/" + questionCout + ")");
        count.setText("至少跟读" + question.getRound() + "遍");
        count.setVisibility(View.VISIBLE);
        //给集合设置其他属性
        for (int i = 0; i < myList.size(); i++) {
            myList.get(i).setType("0");
            if (myList.get(i).getStuAnswer() == null) {
                myList.get(i).setM2Score("");
            } else {
                myList.get(i).setM2Score(myList.get(i).getStuAnswer().getStuScore() + "");
            }
            myList.get(i).setM2Time("");
            myList.get(i).setM2YzsUrl("");
        }

        if (!"StuDetails".equals(type) && !"TeaDetail".equals(type) && !"hightWrongLook".endsWith(type)) {
            // Marking the first sentence with type "1" makes it the one play() picks and the
            // adapter highlights in orange.
            myList.get(0).setType("1");
        }


        /**
         * 查看错题时的情况
         */
        if ("hightWrongLook".equals(type)) {
            // Review mode hides the recording controls and shows the wrong rate. The play button
            // stays visible, but onClick ignores it in this mode.
            tv_begin.setVisibility(View.INVISIBLE);
            m2_rl_left.setVisibility(View.GONE);
            m2_rl_right.setVisibility(View.GONE);
            m2_progressbtn.setVisibility(View.GONE);
            m2_btn_play.setVisibility(View.VISIBLE);
            m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_cry);
            m2_tv_score_result.setText("错误率：" + question.getWrongRate() + "%");
            m2_tv_score_state.setVisibility(View.GONE);
            m2_ll_score_result.setVisibility(View.VISIBLE);
        }

        /**
         * 做作业时的情况
         */
        if ("StuDoWork".equals(type)) {
            // No final answer exists, but read records mean earlier rounds were uploaded, so the
            // best round is shown along with how many rounds remain.
            if (question.getStuAnswer() == null) {
                if (question.getReadRecordList() != null) {
                    S_MyLog.i("readrecordList==============" + question.getReadRecordList());
                    List<Integer> roundList = new ArrayList<>();
                    for (int i = 0; i < question.getReadRecordList().size(); i++) {
                        // Math.round gives one whole score per record. Example: records of 55.4
                        // and 72.6 become 55 and 73, so the best is 73, labelled "还不错哦！" with the
                        // smiling image.
                        roundList.add(Math.round(question.getReadRecordList().get(i).getStuScore()));
                    }

                    finishNum = question.getReadRecordList().size();
                    // Later uploads continue from the round number stored on the first record.
                    Round = question.getReadRecordList().get(0).getRound();
                    m2_tv_readnum.setText(finishNum + "");
                    // Remaining rounds are the required rounds minus the records. Example: 3
                    // required and 1 record gives "1" read and "2" left.
                    m2_tv_num.setText((question.getRound() - finishNum) + "");
                    m2_tv_num_state.setText("加油哦！");
                    m2_ll_num.setVisibility(View.VISIBLE);
                    m2_rl_right.setVisibility(View.VISIBLE);
                    m2_rl_left.setVisibility(View.VISIBLE);
                    m2_progressbtn.setVisibility(View.GONE);
                    m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
                    m2_btn_play.setVisibility(View.VISIBLE);
                    tv_begin.setVisibility(View.GONE);
                    m2_tv_score_result.setText(Collections.max(roundList) + "分");
                    m2_tv_score_state.setText(result(Collections.max(roundList)) + "");

                    if (Collections.max(roundList) < 60) {
                        m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_cry);
                    } else {
                        m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_smile);
                    }
                    m2_ll_score_result.setVisibility(View.VISIBLE);

                    // Builds the replay list from each sentence's stored answer URL; a sentence
                    // without a stored answer gets "" and is skipped when it is replayed.
                    myVoiceList = new ArrayList<MyVoice>();
                    for (int i = 0; i < myList.size(); i++) {
                        MyVoice bean = new MyVoice();
                        bean.setType("0");
                        if (myList.get(i) != null && myList.get(i).getStuAnswer() != null) {
                            bean.setUrl(myList.get(i).getStuAnswer().getAnswer());
                        } else {
                            bean.setUrl("");
                        }
                        myVoiceList.add(bean);
                    }
                    // Replay starts from the first recording.
                    myVoiceList.get(0).setType("1");
                }
            } else {
                m2_tv_num_state.setText("完成啦~");
                m2_ll_num.setVisibility(View.GONE);
                m2_tv_readnum.setText("");
                m2_tv_readnum.setBackgroundResource(R.drawable.s_homework_finish_task);
                m2_rl_right.setVisibility(View.VISIBLE);
                m2_rl_left.setVisibility(View.VISIBLE);
                m2_progressbtn.setVisibility(View.GONE);
                m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
                m2_btn_play.setVisibility(View.VISIBLE);
                tv_begin.setVisibility(View.GONE);
                // The stored final score is parsed as a whole number; Math.round leaves the int as
                // it is. Below 60 shows the crying image, and 60 or more shows the smiling one.
                int score = Integer.parseInt(question.getStuAnswer().getStuScore());
                m2_tv_score_result.setText(Math.round(score) + "分");
                m2_tv_score_state.setText(result(score) + "");
                if (score < 60) {
                    m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_cry);
                } else {
                    m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_smile);
                }

                myVoiceList = new ArrayList<MyVoice>();
                for (int i = 0; i < myList.size(); i++) {
                    MyVoice bean = new MyVoice();
                    bean.setType("0");
                    if (myList.get(i) != null && myList.get(i).getStuAnswer() != null) {
                        bean.setUrl(myList.get(i).getStuAnswer().getAnswer());
                    } else {
                        bean.setUrl("");
                    }
                    myVoiceList.add(bean);
                }
                myVoiceList.get(0).setType("1");
                m2_ll_score_result.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 查看他人作业时的情况
         */
        if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
            // Viewing someone else's work mirrors the working-mode display, with one more case for
            // a question that has no records at all.
            if (question.getStuAnswer() == null) {
                if (question.getReadRecordList() != null) {
                    List<Integer> roundList = new ArrayList<>();
                    for (int i = 0; i < question.getReadRecordList().size(); i++) {
                        roundList.add(Math.round(question.getReadRecordList().get(i).getStuScore()));
                    }

                    finishNum = question.getReadRecordList().size();
                    Round = question.getReadRecordList().get(0).getRound();
                    m2_tv_readnum.setText(finishNum + "");
                    m2_tv_num.setText((question.getRound() - finishNum) + "");
                    m2_tv_num_state.setText("加油哦！");
                    m2_ll_num.setVisibility(View.VISIBLE);
                    m2_rl_right.setVisibility(View.VISIBLE);
                    m2_rl_left.setVisibility(View.VISIBLE);
                    m2_progressbtn.setVisibility(View.GONE);
                    m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
                    m2_btn_play.setVisibility(View.VISIBLE);
                    tv_begin.setVisibility(View.GONE);
                    m2_tv_score_result.setText(Collections.max(roundList) + "分");
                    m2_tv_score_state.setText(result(Collections.max(roundList)) + "");

                    if (Collections.max(roundList) < 60) {
                        m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_cry);
                    } else {
                        m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_smile);
                    }
                    m2_ll_score_result.setVisibility(View.VISIBLE);

                    myVoiceList = new ArrayList<MyVoice>();
                    for (int i = 0; i < myList.size(); i++) {
                        MyVoice bean = new MyVoice();
                        bean.setType("0");
                        if (myList.get(i) != null && myList.get(i).getStuAnswer() != null) {
                            bean.setUrl(myList.get(i).getStuAnswer().getAnswer());
                        } else {
                            bean.setUrl("");
                        }
                        myVoiceList.add(bean);
                    }
                    myVoiceList.get(0).setType("1");
                } else {
                    // With neither an answer nor records, the left and right panels are hidden,
                    // and the second result panel reports that the required number of readings was
                    // not reached.
                    finishNum = 0;
                    m2_tv_readnum.setText(finishNum + "");
                    m2_tv_num.setText((question.getRound() - finishNum) + "");
                    m2_tv_num_state.setText("加油哦！");
                    m2_ll_num.setVisibility(View.VISIBLE);
                    m2_rl_right.setVisibility(View.GONE);
                    m2_rl_left.setVisibility(View.GONE);
                    m2_progressbtn.setVisibility(View.GONE);
                    m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
                    m2_btn_play.setVisibility(View.VISIBLE);
                    tv_begin.setVisibility(View.GONE);
                    m2_tv_score_state2.setText("未达到规定次数");
                    m2_iv_score_result2.setBackgroundResource(R.drawable.exercise_result_cry);
                    m2_rl_result1.setVisibility(View.GONE);
                    m2_rl_result2.setVisibility(View.VISIBLE);
                    m2_ll_score_result.setVisibility(View.VISIBLE);
                }
            } else {
                // A stored final answer means the required rounds were met, so the counter is
                // replaced by the finished badge.
                m2_tv_num_state.setText("完成啦~");
                m2_ll_num.setVisibility(View.GONE);
                m2_tv_readnum.setText("");
                m2_tv_readnum.setBackgroundResource(R.drawable.s_homework_finish_task);
                m2_rl_right.setVisibility(View.VISIBLE);
                m2_rl_left.setVisibility(View.VISIBLE);
                m2_progressbtn.setVisibility(View.GONE);
                m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
                m2_btn_play.setVisibility(View.VISIBLE);
                tv_begin.setVisibility(View.GONE);
                int score = Integer.parseInt(question.getStuAnswer().getStuScore());
                m2_tv_score_result.setText(Math.round(score) + "分");
                m2_tv_score_state.setText(result(score) + "");

                if (score < 60) {
                    m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_cry);
                } else {
                    m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_smile);
                }
                m2_ll_score_result.setVisibility(View.VISIBLE);

                myVoiceList = new ArrayList<MyVoice>();
                for (int i = 0; i < myList.size(); i++) {
                    MyVoice bean = new MyVoice();
                    bean.setType("0");
                    if (myList.get(i) != null && myList.get(i).getStuAnswer() != null) {
                        bean.setUrl(myList.get(i).getStuAnswer().getAnswer());
                    } else {
                        bean.setUrl("");
                    }
                    myVoiceList.add(bean);
                }
                myVoiceList.get(0).setType("1");
            }
        }

        // The handler must exist before the timer task or any player or SDK callback posts to it.
        createHandler();

        timer = new Timer();
        // The adapter receives myList itself, so later changes to the sentences' fields appear on
        // the next setList call.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new ContentAdapter(context);
        listView.setAdapter(adapter);
        adapter.setList(myList);
    }

    private void createHandler() {
        // Built with the no-argument constructor, so messages are handled on the thread that built
        // this holder. The timer thread, the SDK callbacks and the player callbacks send their UI
        // changes through it.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 17895698:  //原音播放完毕，开始录音评测
                        // The progress maximum is the full window set by setDuration, and each
                        // progress message then sends the time still left.
                        m2_progressbtn.setMax(duration);
                        tv_begin.setText("录音中..");
                        tv_begin.setVisibility(View.VISIBLE);
                        createCountDownTask();
                        // The task runs every 4 ms and subtracts 3, so the window lasts about four
                        // thirds of duration. Example: a 5000 ms clip gives a duration of 6500,
                        // about 2167 ticks, or roughly 8.7 s of recording.
                        timer.scheduleAtFixedRate(countDownTask, 0, 4);
                        // Only the text after the first colon is evaluated, so "Tom: Hello" sends
                        // " Hello". With no colon, indexOf returns -1 and the whole text is sent.
                        voiceEvaluate.evaluate(content.substring(content.indexOf(":") + 1), mp3Url);
                        break;

                    case 17895700:  //停止评测引擎
                        // cancelClicked is true only after the user cancelled through the progress button.
                        // A countdown that runs out on its own leaves it false, so a score is
                        // still awaited. It is cleared here so the next run starts out
                        // uncancelled.
                        if (cancelClicked) {
                            tv_begin.setText("点击开始");
                        } else {
                            tv_begin.setText("获取分数中...");
                        }
                        cancelClicked = false;
                        voiceEvaluate.stopIOralEvalSDK();
                        break;
                    case 17895734:  //评分过程中进度变换
                        // Shows the remaining milliseconds against the maximum set when recording
                        // began.
                        m2_progressbtn.setProgress(msg.arg1);
                        break;
                    case 888:  //录音结束后合并到集合，发送到服务器
                        // Copies the score (arg1), the recording path (obj) and the minutes since
                        // play() into every sentence flagged "1", then clears the flag. myPosition
                        // ends at the last flagged index.
                        for (int i = 0; i < myList.size(); i++) {
                            if ("1".equals(myList.get(i).getType())) {
                                myPosition = i;
                                myList.get(myPosition).setM2Time(String.valueOf(S_M2DateDiff.getMinutes()));
                                myList.get(myPosition).setM2Score(msg.arg1 + "");
                                myList.get(myPosition).setM2YzsUrl(msg.obj + "");
                                myList.get(myPosition).setType("0");
                            }
                        }
                        // Moves the flag to the next sentence. After the last sentence no flag is
                        // set, and the pass is treated as complete below.
                        if (myPosition + 1 < myList.size()) {
                            myList.get(myPosition + 1).setType("1");
                        }
                        adapter.setList(myList);

                        // The flag is overwritten on each step, so it ends up reflecting only the
                        // last sentence. Sentences are scored in list order, so a score on the
                        // last one means every sentence was read in this pass.
                        boolean haveFinish = false;
                        for (int i = 0; i < myList.size(); i++) {
                            if (S_StringUtils.isEmpty(myList.get(i).getM2Score())) {
                                haveFinish = false;
                            } else {
                                haveFinish = true;
                            }
                        }

                        if (haveFinish) {
                            // Only the recording modes total the scores and upload; in other modes
                            // a finished pass changes nothing here.
                            if ("StuDoWork".equals(type) || "reDone".equals(type) || "Exercise".equals(type)) {
                                int score = 0;
                                for (int i = 0; i < myList.size(); i++) {
                                    // Sums the whole-number scores and averages them with integer
                                    // division. Example: 80, 75 and 90 give 245, and 245 / 3 = 81,
                                    // shown as "81分" and "太棒了".
                                    score += Integer.parseInt(myList.get(i).getM2Score());
                                }
                                // A stored final answer means the required rounds were already
                                // met, so the finished badge is shown without counting this round.
                                if (question.getStuAnswer() != null) {
                                    m2_tv_num_state.setText("完成啦~");
                                    m2_ll_num.setVisibility(View.GONE);
                                    m2_tv_readnum.setText("");
                                    m2_tv_readnum.setBackgroundResource(R.drawable.s_homework_finish_task);
                                } else {
                                    // Example: 3 rounds required and finishNum going from 1 to 2
                                    // shows "2" read with "1" left; the next full pass reaches 3
                                    // and shows the finished badge.
                                    finishNum += 1;
                                    if (question.getRound() - finishNum <= 0) {
                                        m2_tv_num_state.setText("完成啦~");
                                        m2_ll_num.setVisibility(View.GONE);
                                        m2_tv_readnum.setText("");
                                        m2_tv_readnum.setBackgroundResource(R.drawable.s_homework_finish_task);
                                    } else {
                                        m2_tv_readnum.setText(finishNum + "");
                                        m2_tv_num.setText((question.getRound() - finishNum) + "");
                                        m2_tv_num_state.setText("加油哦！");
                                        m2_ll_num.setVisibility(View.VISIBLE);
                                    }
                                }
                                m2_rl_right.setVisibility(View.VISIBLE);
                                m2_rl_left.setVisibility(View.VISIBLE);
                                m2_progressbtn.setVisibility(View.GONE);
                                m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
                                m2_btn_play.setVisibility(View.VISIBLE);
                                tv_begin.setVisibility(View.GONE);
                                m2_tv_score_result.setText(score / myList.size() + "分");
                                m2_tv_score_state.setText(result(score / myList.size()) + "");

                                if (score / myList.size() < 60) {
                                    m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_cry);
                                } else {
                                    m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_smile);
                                }
                                m2_ll_score_result.setVisibility(View.VISIBLE);

                                if ("StuDoWork".equals(type)) {
                                    // Working mode uploads the average and every sentence's result
                                    // as one round.
                                    submit(score / myList.size());
                                }

                                if ("reDone".equals(type) || "Exercise".equals(type)) {
                                    // Redo and exercise modes report only pass or fail, split at
                                    // 60, together with the recording paths.
                                    if (score / myList.size() < 60) {
                                        submitReDone("0");
                                    } else {
                                        submitReDone("1");
                                    }
                                }

                            }
                        } else {
                            // The pass is not finished, so the newly flagged sentence is played at
                            // once, which chains the sentences without further clicks.
                            play();
                        }
                        break;
                }
            }

        };
    }

    /**
     * Cancels any earlier task so two tasks never count the shared duration down together, then
     * builds a fresh task for the new window.
     */
    private void createCountDownTask() {
        if (countDownTask != null) {
            countDownTask.cancel();
        }
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (QuesType2Holder.class) {
                    // Locked on the class, the same lock the cancel click uses when it sets
                    // duration to 0.
                    duration = duration - 3;
                }
                Message msg = new Message();
                msg.what = 17895734;
                msg.arg1 = duration;
                handler.sendMessage(msg);
                // The progress message for the value at or below zero goes out first; then the
                // task cancels itself and posts the stop message exactly once.
                if (duration <= 0) {
                    this.cancel();
                    handler.sendEmptyMessage(17895700);
                }
            }
        };
    }

    @Override
    public void onPageChange() {
        MediaPlayerUtil.stop();
        m2_iv_myvoice.setBackgroundResource(R.drawable.replay_default);
        FrameView.stop();
        if (SharedPreferencesUtil.getM1M2() == false) {
            help();
        }

    }

    @Override
    public boolean onResult() {
        return question.isDone();
    }

    /**
     * 改变按钮停止播放
     */
    public void setRecordButtonState() {
        MediaPlayerUtil.stop();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageview_help:
                // The listener ignores its values, and the dialog cannot be dismissed by back or
                // outside touches, so it closes only through its own controls.
                S_HelpDialog.DialogListener listener = new S_HelpDialog.DialogListener() {
                    @Override
                    public void getText(int country, int region) {
                    }
                };
                Dialog dialog = new S_HelpDialog(getContext(), listener, R.style.auth_dialog, "");
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.m2_btn_play:
                // Recording is possible only outside the view-only modes.
                if (!"StuDetails".equals(type) && !"TeaDetail".equals(type)
                        && !"hightWrongLook".equals(type)) {
                    if (playState == 0) {
                        if (play) {
                            play = false;
                            // Same last-sentence check as message 888. When the previous pass is
                            // complete, every result is cleared and the flag goes back to the
                            // first sentence so a new round starts.
                            boolean haveFinish = false;
                            for (int i = 0; i < myList.size(); i++) {
                                if (S_StringUtils.isEmpty(myList.get(i).getM2Score())) {
                                    haveFinish = false;
                                } else {
                                    haveFinish = true;
                                }
                            }
                            if (haveFinish) {
                                for (int i = 0; i < myList.size(); i++) {
                                    myList.get(i).setType("0");
                                    myList.get(i).setM2Score("");
                                    myList.get(i).setM2Time("");
                                    myList.get(i).setM2YzsUrl("");
                                }
                                myList.get(0).setType("1");
                                tv_begin.setText("播放声音中..");
                                m2_ll_score_result.setVisibility(View.GONE);
                                m2_rl_right.setVisibility(View.GONE);
                                m2_rl_left.setVisibility(View.GONE);
                                tv_begin.setVisibility(View.VISIBLE);
                                m2_btn_play.setBackgroundResource(R.drawable.s_m2_stop_round);
                                m2_btn_play.setVisibility(View.VISIBLE);
                                m2_progressbtn.setVisibility(View.GONE);
                            }
                            // Refreshes the list either way, then plays the flagged sentence.
                            adapter.setList(myList);
                            play();
                        }
                    } else {
                        // A click while the original audio is playing stops it and restores the
                        // start state without recording.
                        tv_begin.setText("点击开始");
                        m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
                        MediaPlayerUtil.stop();
                        playState = 0;
                    }
                }
                break;
            case R.id.m2_progressbtnn:
                if (!"StuDetails".equals(type) && !"TeaDetail".equals(type)
                        && !"hightWrongLook".equals(type)) {
                    // With duration at 0, the countdown's next tick goes to zero or below and
                    // sends the stop message. evaluateCancel makes onStop drop the pending result,
                    // and cancelClicked makes the stop message show "点击开始" instead of the waiting text.
                    synchronized (QuesType2Holder.class) {
                        duration = 0;
                    }
                    evaluateCancel = true;
                    playState = 0;
                    cancelClicked = true;
                    tv_begin.setText("点击开始");
                    m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
                    m2_progressbtn.setVisibility(View.GONE);
                    m2_progressbtn.setProgress(0);
                    m2_btn_play.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.m2_iv_myvoice:
                // myVoiceState toggles between 0, where a click starts playback, and 1, where a
                // click stops it.
                if (myVoiceState == 0) {
                    // In view modes a toast is shown when there is neither a final answer nor any
                    // read record; otherwise the prepared replay list plays.
                    if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
                        if (question.getStuAnswer() == null && question.getReadRecordList() == null) {
                            Toast.makeText(context, "暂无录音", Toast.LENGTH_SHORT).show();
                        } else {
                            m2_iv_myvoice.setBackgroundResource(R.drawable.replay_pressed);
                            playMyVoice();
                        }
                    }
                    if ("StuDoWork".equals(type)) {
                        m2_iv_myvoice.setBackgroundResource(R.drawable.replay_pressed);
                        playMyVoice();
                    }
                    // The state flips to 1 even in modes where neither branch plays, so the next
                    // click only stops the player and resets the icon.
                    myVoiceState = 1;

                } else {
                    MediaPlayerUtil.stop();
                    m2_iv_myvoice.setBackgroundResource(R.drawable.replay_default);
                    myVoiceState = 0;
                }
                break;
        }
    }

    /**
     * 点击播放按钮调用
     */
    private void play() {
        // Starts the per-sentence clock that message 888 stores as M2Time.
        S_M2DateDiff.setStartTime();
        // Takes the first sentence flagged "1". If none is flagged, mp3Url and content keep the
        // values from the previous call.
        for (int i = 0; i < myList.size(); i++) {
            if ("1".equals(myList.get(i).getType())) {
                mp3Url = myList.get(i).getMp3Url();
                content = myList.get(i).getQuestionContent();
                break;
            }
        }
        if (!S_StringUtils.isEmpty(mp3Url)) {
            MediaPlayerUtil.playFromIntenet(getContext(), mp3Url);
            MediaPlayerUtil.getInstance()
                    .setOnPreparedListener(
                            new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // The window length comes from the clip length, and play is
                                    // re-armed only now, after loading succeeds.
                                    playState = 1;
                                    play = true;
                                    setDuration(mp.getDuration());
                                    tv_begin.setText("播放声音中..");
                                    m2_ll_score_result.setVisibility(View.GONE);
                                    m2_rl_right.setVisibility(View.GONE);
                                    m2_rl_left.setVisibility(View.GONE);
                                    tv_begin.setVisibility(View.VISIBLE);
                                    m2_btn_play.setBackgroundResource(R.drawable.s_m2_stop_round);
                                    m2_btn_play.setVisibility(View.VISIBLE);
                                    m2_progressbtn.setVisibility(View.GONE);
                                    // The stop image is shown while the original audio plays,
                                    // which matches playState 1.
                                    mp.start();

                                }
                            });
            MediaPlayerUtil.getInstance().setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When the sentence audio ends, the progress button replaces the play
                            // button and message 17895698 opens the recording window. The listener
                            // then removes itself so it fires once for each play() call.
                            m2_btn_play.setVisibility(View.GONE);
                            m2_progressbtn.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessage(17895698);
                            MediaPlayerUtil.getInstance()
                                    .setOnCompletionListener(null);
                        }
                    });
        } else {
            Toast.makeText(context, "资源未获取", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 评测时间设置
     */
    public static void setDuration(int clipDuration) {
        if (clipDuration <= 3000) {
            duration = 2000;
        } else {
            duration = (int) (clipDuration * 1.3);
        }

    }

    @Override
    public void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] data, int offset,
                            int len) {
        // Every audio chunk from the SDK is passed to the evaluator to be written out while
        // recording.
        voiceEvaluate.startRecord(iOralEvalSDK, data, offset, len);
    }

    @Override
    public void onError(IOralEvalSDK sdk, SDKError err,
                        IOralEvalSDK.OfflineSDKError ofe) {
        Log.e("QuesType2Holder", "onError--->err: " + err.toString());
        // An SDK error stops any playback. An offline-engine error also shows a toast and closes
        // the evaluator's file output.
        setRecordButtonState();

        if (ofe != null) {
            Log.e("QuesType2Holder", "onError--->ofe: " + ofe.toString());
            Toast_Util.ToastString(getContext(), "离线评测出错");
            voiceEvaluate.closeFileOut();
        }
    }

    @Override
    public void onStart(IOralEvalSDK iOralEvalSDK, int i) {

    }

    @Override
    public void onStop(IOralEvalSDK iOralEvalSDK, String json,
                       boolean isSendResOK, String saveFilePath, IOralEvalSDK.EndReason endReason) {
        // The file output is closed on every stop, whether or not the result is used.
        voiceEvaluate.closeFileOut();
        // A null result or a cancelled recording produces no score; the cancel flag is cleared so
        // the next recording counts.
        if (json != null && evaluateCancel == false) {
            parseJsonResult = voiceEvaluate
                    .parseJsonResult(json);
            S_MyLog.i("parseJsonResult=========" + parseJsonResult.toString());
            // Only the first line's score is used, truncated by the cast. Example: 87.6 becomes
            // 87.
            final int score = (int) parseJsonResult.getLines().get(0).getScore();

            // After a result arrives, the SDK is stopped here as well.
            voiceEvaluate.stopIOralEvalSDK();

            Message msg = new Message();
            msg.arg1 = score;
            msg.obj = saveFilePath;
            question.setOnceTimeScore(score);
            // Only the recording modes set message 888. Any other type leaves what at 0, which the
            // handler's switch has no case for, so the score is kept on the question but not
            // shown.
            if (type.equals("StuDoWork")) {
                msg.what = 888;
            } else if (type.equals("Exercise") || type.equals("reDone")) {
                msg.what = 888;
            }
            handler.sendMessage(msg);
        } else {
            evaluateCancel = false;
        }
    }

    @Override
    public void onVolume(IOralEvalSDK iOralEvalSDK, int volume) {
    }

    /**
     * 得出评分结果
     *
     * @param score
     * @return
     */
    private String result(int score) {
        // Maps a score to a label: 0 gives "没有声音~", 1–59 "不要灰心~", 60–79 "还不错哦！", 80–99 "太棒了", 100
        // "完美！", and anything above 100 gives "".
        return score == 0 ? "没有声音~" : (score > 0 && score < 60) ? "不要灰心~"
                : score < 80 ? "还不错哦！" : score < 100 ? "太棒了" : score == 100 ? "完美！" : "";
    }

    /**
     * 上传跟读评测结果
     *
     * @param score
     */
    private void submit(int score) {
        // Raised before the body is built, so the first upload after a stored record with round 2
        // sends round 3.
        Round++;
        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();
        for (int i = 0; i < myList.size(); i++) {
            // One entry per sentence with its ID, recording path, score and minutes. A
            // JSONException skips only that sentence.
            JSONObject object = new JSONObject();
            try {
                object.put("QuestionID", myList.get(i).getQuestionID());
                object.put("StuAnswer", myList.get(i).getM2YzsUrl());
                object.put("StuScore", myList.get(i).getM2Score());
                object.put("SpendTime", myList.get(i).getM2Time());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            json.put("StudentID", SharedPreferencesUtil.getUserID());
            json.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
            json.put("ParentID", "");
            // The question ID is taken from the first sentence's parent ID.
            json.put("QuestionID", myList.get(0).getParentID());
            // Minutes since the constructor or the last successful upload, whichever came later.
            json.put("SpendTime", DateDiff.getMinutes() + "");
            json.put("StuAnswer", "");
            json.put("StuScore", score + "");
            json.put("AnswerSystem", "android");
            json.put("Round", Round);
            json.put("ReadRecordList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // The whole JSON is sent as a single form field named FormData.
        params.addBodyParameter(new BasicNameValuePair("FormData", json
                .toString()));

        S_MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST,
                Config.SaveReadRecord,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        S_MyLog.i("保存跟读题答案success=========" + responseInfo.result);
                        // Restarts the question clock so the next round's SpendTime starts from
                        // this success.
                        DateDiff.setStartTime();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String success = json.optString("Success");
                            // On success, the AudioUrl fields in the returned Data array replace
                            // the replay list, with the first entry flagged, so the my-voice
                            // button plays the uploaded recordings.
                            if (success.equals("true")) {
                                String data = json.optString("Data");
                                myVoiceList = new ArrayList<MyVoice>();
                                JSONArray array = new JSONArray(data);
                                for (int i = 0; i < array.length(); i++) {
                                    MyVoice bean = new MyVoice();
                                    bean.setUrl(array.optJSONObject(i).optString("AudioUrl"));
                                    bean.setType("0");
                                    myVoiceList.add(bean);
                                }
                                myVoiceList.get(0).setType("1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        S_MyLog.i("保存跟读题答案fail=========" + msg);
                        // A failed upload only logs and shows a toast; this round's results are
                        // not sent again.
                        Toast_Util.ToastTisString(context, "网络连接失败");
                    }
                }
        );
    }

    /**
     * 播放过程中再次播放我的录音
     */
    private void playMyVoice() {
        String myMp3Url = "";
        if (myVoiceList != null) {
            for (int i = 0; i < myVoiceList.size(); i++) {
                // Keeps the URL of the last entry flagged "1"; after the replay chain runs, only
                // one entry is flagged at a time.
                if ("1".equals(myVoiceList.get(i).getType())) {
                    myMp3Url = myVoiceList.get(i).getUrl();
                }
            }
            if (!S_StringUtils.isEmpty(myMp3Url)) {
                MediaPlayerUtil.playFromIntenet(getContext(), myMp3Url);
                MediaPlayerUtil.getInstance().setOnPreparedListener(
                        new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                MediaPlayerUtil.getInstance().setOnCompletionListener(
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Clears the flag of the finished entry. If that entry was the
                                // last, the flag wraps to the first entry and reDoneMyVoice is
                                // cleared to end the chain.
                                int thisPosition = 0;
                                for (int i = 0; i < myVoiceList.size(); i++) {
                                    if ("1".equals(myVoiceList.get(i).getType())) {
                                        thisPosition = i;
                                        myVoiceList.get(i).setType("0");
                                        if (thisPosition == myVoiceList.size() - 1) {
                                            myVoiceList.get(0).setType("1");
                                            reDoneMyVoice = false;
                                        }
                                        break;
                                    }
                                }
                                // Otherwise the flag moves on to the next recording.
                                if (thisPosition + 1 < myVoiceList.size()) {
                                    myVoiceList.get(thisPosition + 1).setType("1");
                                }
                                // The listener is removed before the next call installs a new one,
                                // so each clip's completion is handled once.
                                MediaPlayerUtil.getInstance()
                                        .setOnCompletionListener(null);
                                // While the chain is active, playMyVoice is called again for the
                                // newly flagged entry. After the wrap it stops, leaves the first
                                // entry flagged, re-arms reDoneMyVoice, and restores the icon and
                                // state. Example with three recordings: 0, 1 and 2 play, then
                                // everything resets.
                                for (int i = 0; i < myVoiceList.size(); i++) {
                                    if ("1".equals(myVoiceList.get(i).getType())) {
                                        if (i < myVoiceList.size()) {
                                            if (reDoneMyVoice) {
                                                playMyVoice();
                                            } else {
                                                myVoiceList.get(0).setType("1");
                                                reDoneMyVoice = true;
                                                m2_iv_myvoice.setBackgroundResource(R.drawable.replay_default);
                                                myVoiceState = 0;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * 重跟上传跟读评测结果
     *
     * @param isRight
     */
    private void submitReDone(final String isRight) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // Collects the recording path of every sentence from this pass, in list order.
        for (int i = 0; i < myList.size(); i++) {
            array.put(myList.get(i).getM2YzsUrl());
        }

        try {
            json.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
            json.put("StudentID", SharedPreferencesUtil.getUserID());
            json.put("QuestionID", question.getQuestionID());
            // "1" when the pass average was 60 or more, "0" otherwise, as chosen in message 888.
            json.put("IsRight", isRight);
            json.put("UrlList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("FormData", json
                .toString()));

        S_MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST, Config.SaveStuWrongQue,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        S_MyLog.i("保存跟读题答案success=========" + responseInfo.result);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String success = json.optString("Success");
                            if ("true".equals(success)) {
                                String data = json.optString("Data");
                                // The returned Data array holds plain URL strings rather than
                                // objects, and they become the new replay list.
                                myVoiceList = new ArrayList<MyVoice>();
                                JSONArray array = new JSONArray(data);
                                for (int i = 0; i < array.length(); i++) {
                                    MyVoice bean = new MyVoice();
                                    if (array.get(i) != null) {
                                        bean.setUrl(array.get(i) + "");
                                    }
                                    bean.setType("0");
                                    myVoiceList.add(bean);
                                }
                                myVoiceList.get(0).setType("1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // The question clock restarts after any successful response, even one
                        // whose Success field is not "true".
                        DateDiff.setStartTime();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        S_MyLog.i("保存跟读题答案fail=========" + msg);
                        Toast_Util.ToastTisString(context, "网络连接失败");
                    }
                }
        );
    }

    /**
     * 展示帮助界面，首次展示
     */
    private void help() {
        // Stops playback, shows the same help dialog as the help icon, and stores the preference
        // that stops onPageChange from showing it again.
        setRecordButtonState();
        S_HelpDialog.DialogListener listener = new S_HelpDialog.DialogListener() {
            @Override
            public void getText(int country, int region) {
            }
        };
        Dialog dialog = new S_HelpDialog(getContext(), listener, R.style.auth_dialog, "");
        dialog.setCancelable(false);
        dialog.show();
        SharedPreferencesUtil.saveM1M2(true);
    }

    @Override
    public void onState(boolean stay) {

        // Calls the base class's reduction() before passing the stay flag to setStay.
        reduction();

        setStay(stay);

    }

    /**
     * 本地实体类
     */
    class MyVoice {
        private String url = null;
        /**
         * "1" marks the recording playMyVoice plays next; every other entry holds "0".
         */
        private String type = null;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * 内容适配器
     */
    class ContentAdapter extends S_ListItemAdapter<Question> {
        /**
         * getView reads its rows from the outer myList, the same list passed to setList, so the
         * adapter shows the sentence fields as they are at the moment each row is drawn.
         */
        public ContentAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;

            // Rows are recycled: a new row inflates the layout and caches its views in a Holder
            // tag, and a reused row takes them back from the tag.
            if (view == null) {
                holder = new Holder();
                view = View.inflate(context, R.layout.s_m2_item, null);
                holder.m2_tv_content = (TextView) view.findViewById(R.id.m2_tv_content);
                holder.m2_tv_title = (TextView) view.findViewById(R.id.m2_tv_title);
                holder.m2_tv_score = (TextView) view.findViewById(R.id.m2_tv_score);
                holder.m2_ll_score = (LinearLayout) view.findViewById(R.id.m2_ll_score);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            Question bean = myList.get(position);
            // Text without a colon is shown whole with no title. With a colon, the part before it
            // is treated as a speaker name only if its first letter and the letter after its first
            // space are both capitals.
            if (!bean.getQuestionContent().contains(":")) {
                holder.m2_tv_title.setVisibility(View.GONE);
                holder.m2_tv_content.setText(bean.getQuestionContent());

            } else {
                String mNameString = bean.getQuestionContent().substring(0, bean.getQuestionContent().indexOf(":"));
                char firstInitial = mNameString.charAt(0);
                // Example: "Mr Smith: Hi" checks 'M' and 'S' and shows "【Mr Smith】" above " Hi".
                // With no space in the name, indexOf returns -1, so the first letter is checked
                // twice, as in "Tom: Hello".
                char secondInitial = mNameString.charAt(mNameString.indexOf(" ") + 1);
                if (Character.isLowerCase(firstInitial) || Character.isLowerCase(secondInitial)) {
                    holder.m2_tv_title.setVisibility(View.GONE);
                    holder.m2_tv_content.setText(bean.getQuestionContent());
                } else {
                    holder.m2_tv_title.setText("【" + bean.getQuestionContent().substring(0, bean.getQuestionContent().indexOf(":")) + "】");
                    holder.m2_tv_content.setText(bean.getQuestionContent().substring(bean.getQuestionContent().indexOf(":") + 1));
                }
            }


            // The flagged current sentence is drawn in orange, and every other sentence in gray.
            if ("1".equals(bean.getType())) {
                holder.m2_tv_content.setTextColor(context.getResources()
                        .getColor(R.color.s_orange_ff9431));
            } else {
                holder.m2_tv_content.setTextColor(context.getResources()
                        .getColor(R.color.s_gray_5c));
            }

            // A sentence with a score gets a badge, red below 60 and green otherwise; a sentence
            // whose score is "" shows no badge.
            if (!S_StringUtils.isEmpty(bean.getM2Score())) {
                if (Integer.parseInt(bean.getM2Score()) < 60) {
                    holder.m2_ll_score.setBackgroundResource(R.drawable.s_m2_red);
                } else {
                    holder.m2_ll_score.setBackgroundResource(R.drawable.s_m2_green);
                }
                holder.m2_tv_score.setText(bean.getM2Score());
                holder.m2_ll_score.setVisibility(View.VISIBLE);
            } else {
                holder.m2_ll_score.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Caches one row's views so findViewById runs only when the row is first inflated.
         */
        class Holder {
            private TextView m2_tv_title;
            private LinearLayout m2_ll_score;
            private TextView m2_tv_score;
            private TextView m2_tv_content;
        }
    }
}
