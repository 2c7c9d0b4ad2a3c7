/*
 * Shows an ordering question: the user taps images to put each image's sort number into a row of
 * answer slots. The code either checks that order against answers built from the images' blank
 * answers or shows it for review. The constructor inflates the layout, and createGridview builds
 * realAnswer and one S_M8_InputBean slot per image, then fills the slots and the result panel by
 * the type mode string. An image tap goes through ImageAdapter to updateAdapter, which fills the
 * selected slot, moves the selection on, and saves through submitAnswer or submitReDone depending
 * on type. A slot tap goes through InputAdapter to updateInputAdapter, which only moves the
 * selection.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.base.QuesBaseHolder;
import com.zalrino.sunnytask.base.S_MyApplication;
import com.zalrino.sunnytask.bean.S_M8_InputBean;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.info.Question;
import com.zalrino.sunnytask.info.QuestionTypes;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.S_MyHttpUtils;
import com.zalrino.sunnytask.utils.S_MyLog;
import com.zalrino.sunnytask.utils.S_NetworkCallBack;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.S_XUtilsNetwork;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the activity's OnViewPagerListioner, so page changes stop audio through onPageChange and
 * onResult reports whether the question is done.
 */
public class QuesType8Holder extends QuesBaseHolder implements View.OnClickListener, OnViewPagerListioner {

    private TextView description_content;
    private PercentLinearLayout description_layout_img;
    private TextView title;
    private ImageView voiceBtn;
    private GridView gvImage, gvInput;
    private ImageAdapter imageAdapter;
    private InputAdapter inputAdapter;
    private PercentRelativeLayout relativeLayout_result;
    private ImageView item_homework_score_type4_succeed;
    private TextView item_homework_score_type4_score_text;

    /**
     * Kept alongside setContext so the inner adapters and network callbacks can inflate views and
     * read color resources.
     */
    private Context context;

    private LayoutInflater inflater;
    private Question question;
    /**
     * Question number as shown to the user, 1-based because the constructor adds one before
     * storing it.
     */
    private int position;
    /**
     * One slot per image. name is the text shown in the slot, realAnswer is the image position
     * expected there, and a type of "1" marks the slot that the next image tap fills.
     */
    private List<S_M8_InputBean> inputList = null;
    private int questionCout;
    /**
     * Mode string that drives every branch below; the values compared are StuDoWork, reDone,
     * Exercise, StuDetails, TeaDetail and hightWrongLook.
     */
    private String type;
    /**
     * IsRight and StuAnswer are written by updateAdapter in StuDoWork mode and read by
     * submitAnswer right after.
     */
    private int IsRight;
    private String StuAnswer = "";
    /**
     * Id of the image whose blank answer names the slot just filled; it is a field, so it keeps
     * its value between taps.
     */
    private String questionId;
    /**
     * Expected image positions in slot order, as text; joined together they form the full correct
     * order used by the reDone and Exercise check.
     */
    private String[] realAnswer;
    /**
     * Gate for image taps. It is cleared when all slots are filled in reDone or Exercise, and set
     * again only if submitReDone fails.
     */
    private boolean canDo = true;
    /**
     * Image questions, one tile each. Their type string "1" or "0" marks the tile drawn with the
     * highlight overlay.
     */
    private List<Question> myList = new ArrayList<>();

    public QuesType8Holder(Context context, Question question, int position, int count, String type, List<Question> list) {
        // Registers this holder with the task detail activity so it receives page-change, result
        // and state callbacks.
        S_TaskDetailActivity.setmViewPagerListioner(this);
        setType(QuestionTypes.M8.toString());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContext(context);
        this.context = context;
        this.question = question;
        // The caller passes a 0-based index; it is stored 1-based for the title text.
        position++;
        this.position = position;
        this.questionCout = count;
        this.type = type;
        this.myList = list;
        initView();
        // Starts the timer after the views are built. DateDiff.getMinutes() from this point gates
        // image taps and gives SpendTime in submitAnswer.
        DateDiff.setStartTime();
    }


    /**
     * Builds the view tree once per holder. Adapters must exist before createGridview runs, since
     * createGridview pushes slots into inputAdapter.
     */
    private void initView() {
        setContainer(inflater.inflate(R.layout.s_item_holder8, null));
        title = (TextView) getContainer().findViewById(R.id.description_view);
        voiceBtn = (ImageView) getContainer().findViewById(R.id.imageButton_voice);

        // With no audio URL the voice button is hidden, and the description image area drops its
        // RIGHT_OF rule and stretches to full width so no gap is left where the button was.
        if (S_StringUtils.isEmpty(question.getMp3Url())) {
            voiceBtn.setVisibility(View.GONE);
            description_layout_img = (PercentLinearLayout) getContainer().findViewById(R.id.description_layout_img);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) description_layout_img.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.RIGHT_OF);
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            description_layout_img.setLayoutParams(layoutParams);
        } else {
            voiceBtn.setVisibility(View.VISIBLE);
        }

        description_content = (TextView) getContainer().findViewById(R.id.description_content);
        description_content.setVisibility(View.VISIBLE);

        S_StringUtils.setTextSHPYFace(description_content, question.getQuestionContent(), question.getQuestionModel());
        // Lets long question text scroll inside its own TextView instead of growing the layout.
        description_content.setMovementMethod(ScrollingMovementMethod.getInstance());

        relativeLayout_result = (PercentRelativeLayout) getContainer().findViewById(R.id.relativeLayout_result);
        item_homework_score_type4_succeed = (ImageView) getContainer().findViewById(R.id.item_homework_score_type4_succeed);
        item_homework_score_type4_score_text = (TextView) getContainer().findViewById(R.id.item_homework_score_type4_score_text);

        gvImage = (GridView) getContainer().findViewById(R.id.m8_gv_image);
        gvInput = (GridView) getContainer().findViewById(R.id.m8_gv_input);
        gvImage.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gvInput.setOverScrollMode(View.OVER_SCROLL_NEVER);

        imageAdapter = new ImageAdapter(context);
        gvImage.setAdapter(imageAdapter);
        inputAdapter = new InputAdapter(context);
        gvInput.setAdapter(inputAdapter);
        // Clears any highlight left on the image questions, so no tile shows the overlay when the
        // grid is first drawn.
        for (int i = 0; i < myList.size(); i++) {
            myList.get(i).setType("0");
        }
        createGridview();

        // For example, position 3 of 10 gives "3、" plus the title plus "(3/10)".
        title.setText(position + "、" + question.getQuestionTitle() + "(" + position + "/" + questionCout + ")");

        imageAdapter.setList(myList);

        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is checked again at click time. The listeners are attached to the shared
                // MediaPlayerUtil instance after playFromIntenet is called for this URL.
                if (!S_StringUtils.isEmpty(question.getMp3Url())) {
                    FrameView.bind(voiceBtn, getContext());
                    MediaPlayerUtil.playFromIntenet(getContext(), question.getMp3Url());
                    MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The button animation starts together with playback, only once the
                            // player is prepared.
                            FrameView.start();
                            mp.start();
                        }
                    });
                    MediaPlayerUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            // Returning false from an Android OnErrorListener makes the player
                            // also call the completion listener, which stops the animation and
                            // resets the icon once more. The error listener removes itself so a
                            // later error is not reported through this holder.
                            mediaPlayer.stop();
                            FrameView.stop();
                            voiceBtn.setBackgroundResource(R.drawable.voice_img3);
                            Toast_Util.ToastString(getContext(), "播放音频URL出错");
                            MediaPlayerUtil.getInstance().setOnErrorListener(null);
                            return false;
                        }
                    });
                    MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            FrameView.stop();
                            voiceBtn.setBackgroundResource(R.drawable.voice_img3);
                        }
                    });

                }
            }
        });
    }

    /**
     * Builds realAnswer and the slots from myList, then fills the slots and the result panel for
     * the current mode. It ends by sizing the input grid.
     */
    private void createGridview() {
        inputList = new ArrayList<>();
        realAnswer = new String[myList.size()];
        for (int i = 0; i < myList.size(); i++) {
            S_M8_InputBean inputBean = new S_M8_InputBean();
            inputBean.setName("");
            inputBean.setRealAnswer("");
            inputBean.setId(myList.get(i).getQuestionID());
            // In StuDetails, TeaDetail and hightWrongLook modes no slot starts selected. In every
            // other mode the first slot is selected, so the first image tap fills slot one.
            if ("StuDetails".equals(type) || "TeaDetail".equals(type) || "hightWrongLook".endsWith(type)) {
                inputBean.setType("0");
            } else {
                if (i == 0) {
                    inputBean.setType("1");
                } else {
                    inputBean.setType("0");
                }
            }
            inputList.add(inputBean);
        }
        // Each Test pairs one blank answer number with the 1-based position of the image that owns
        // it.
        List<Test> list = new ArrayList<>();
        for (int i = 0; i < myList.size(); i++) {
            for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                Test test = new Test();
                if (!isNULL(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                    // A blank answer that isNULL rejects leaves answer at 0, so it sorts first. A
                    // non-numeric answer makes parseInt throw NumberFormatException.
                    test.setAnswer(Integer.parseInt(myList.get(i).getBlankAnswer().get(j).getAnswer()));
                }
                test.setPosition(i + 1);
                list.add(test);
            }
        }
        // Sort by blank answer number, then by image position
        Collections.sort(list, new Comparator<Test>() {
            @Override
            public int compare(Test left, Test right) {
                int diff = left.getAnswer() - right.getAnswer();
                if (diff == 0) {
                    // Equal answer numbers are ordered by position as text, so position 10 comes
                    // before position 2.
                    return (left.getPosition() + "").compareTo(right.getPosition() + "");
                }
                return diff;
            }
        });
        // Example: images 1, 2 and 3 with blank answers "2", "3" and "1" sort to (1,3), (2,1),
        // (3,2), giving realAnswer ["3","1","2"]. Slot k then expects the image whose blank answer
        // is k. The array holds one entry per image, so more blank answers than images would write
        // past its end.
        for (int i = 0; i < list.size(); i++) {
            realAnswer[i] = list.get(i).getPosition() + "";
        }
        S_MyLog.i("排序后realAnswer======="+realAnswer);
        for (int i = 0; i < inputList.size(); i++) {
            if (i < realAnswer.length) {
                inputList.get(i).setRealAnswer(realAnswer[i] + "");
                int imageNumber = Integer.parseInt(realAnswer[i] + "");
                // The slot's id is replaced by the question id of the image expected in that slot,
                // not the image at the same index.
                inputList.get(i).setId(myList.get(imageNumber - 1).getQuestionID());
            }

        }

        // StuDoWork restores earlier answers. A blank answer n names slot n, so index n-1 is
        // filled. A right answer writes the image's own position; a wrong one writes the stored
        // student answer. For example, image 2 marked right with blank answer "3" puts "2" in the
        // third slot.
        if ("StuDoWork".equals(type)) {
            relativeLayout_result.setVisibility(View.GONE);
            for (int i = 0; i < inputList.size(); i++) {
                if (myList.get(i).getStuAnswer() != null) {
                    if (myList.get(i).getStuAnswer().getIsRight() == 1) {
                        for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                            if (!isNULL(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                                inputList.get(Integer.parseInt(myList.get(i).getBlankAnswer().get(j).getAnswer()) - 1).setName((i + 1) + "");
                            }
                        }
                    } else {
                        for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                            if (!isNULL(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                                inputList.get(Integer.parseInt(myList.get(i).getBlankAnswer().get(j).getAnswer()) - 1).setName(myList.get(i).getStuAnswer().getAnswer());
                            }

                        }
                    }
                }
            }
            inputAdapter.setList(inputList);
        }

        // Fresh answering modes start with every slot empty and the result panel hidden until
        // submitReDone reports back.
        if ("reDone".equals(type) || "Exercise".equals(type)) {
            relativeLayout_result.setVisibility(View.GONE);
            inputAdapter.setList(inputList);
        }

        if ("hightWrongLook".equals(type)) {
            item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
            item_homework_score_type4_score_text.setTextColor(Color.rgb(221, 97, 71));

            relativeLayout_result.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            sb.append("<font color=red>" + "错误率: " + "</font>");
            // The error rate comes from the first small question, so this mode needs at least one.
            sb.append("<font color=red>" + question.getSmallQuestions().get(0).getWrongRate() + "% " + "</font>");
            item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
        }

        // Review modes fill the slots the same way StuDoWork does, then show a verdict based on
        // the parent question's stored answer.
        if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
            for (int i = 0; i < inputList.size(); i++) {
                if (myList.get(i).getStuAnswer() != null) {
                    if (myList.get(i).getStuAnswer().getIsRight() == 1) {
                        for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                            if (!isNULL(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                                inputList.get(Integer.parseInt(myList.get(i).getBlankAnswer().get(j).getAnswer()) - 1).setName((i + 1) + "");
                            }
                        }
                    } else {
                        for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                            if (!isNULL(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                                inputList.get(Integer.parseInt(myList.get(i).getBlankAnswer().get(j).getAnswer()) - 1).setName(myList.get(i).getStuAnswer().getAnswer());
                            }
                        }
                    }
                }
            }
            if (question.getStuAnswer() != null) {
                int isRight = question.getStuAnswer().getIsRight();
                // For a wrong answer each expected position is listed, green where the slot
                // already holds it and red where it does not. With realAnswer ["3","1","2"] and
                // slots "3","2","1", the 3 is green and the 1 and 2 are red.
                if (isRight == 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("<font color=#DD6147>" + "正确答案: " + "</font>");
                    for (int i = 0; i < realAnswer.length; i++) {
                        if (!inputList.get(i).getName().equals(realAnswer[i] + "")) {
                            sb.append("<font color=#DD6147>" + realAnswer[i] + " " + "</font>");
                        } else {
                            sb.append("<font color=#64A935>" + realAnswer[i] + " " + "</font>");
                        }
                    }
                    item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
                    item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_red_DD6147));
                    item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
                } else {
                    item_homework_score_type4_score_text.setText("√");
                    item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
                    item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
                }

            } else {

                // With no stored answer the slots are still empty, so any position that does not
                // match its slot is listed in red, with the sad icon.
                StringBuffer sb = new StringBuffer();
                sb.append("<font color=#DD6147>" + "正确答案: " + "</font>");
                for (int i = 0; i < inputList.size(); i++) {
                    if (!inputList.get(i).getName().equals(realAnswer[i] + "")) {
                        sb.append("<font color=#DD6147>" + realAnswer[i] + " " + "</font>");
                    } else {
                        sb.append("<font color=#64A935>" + realAnswer[i] + " " + "</font>");
                    }
                }
                item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
                item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_red_DD6147));
                item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
            }
            relativeLayout_result.setVisibility(View.VISIBLE);
            inputAdapter.setList(inputList);
        }

        // One column per image up to six. For example, 4 images give 4 columns and 9 images give 6
        // columns over two rows.
        gvInput.setNumColumns(myList.size() < 7 ? myList.size() : 6);
    }

    /**
     * Handles a tap on the image at 0-based position carrying sort number sort. It highlights that
     * image, writes the number into the selected slot, and then saves or checks the answer
     * according to type.
     */
    private void updateAdapter(int position, int sort) {
        String expectedAnswer = "";
        // Exactly one image is highlighted afterwards: the one just tapped.
        for (int i = 0; i < myList.size(); i++) {
            if (i == position) {
                myList.get(i).setType("1");
            } else {
                myList.get(i).setType("0");
            }
        }
        imageAdapter.setList(myList);
        int filledSlot = 0;
        // Fill the selected input slot and move the selection to the next one
        for (int i = 0; i < inputList.size(); i++) {
            if ("1".equals(inputList.get(i).getType())) {
                inputList.get(i).setName(sort + "");
                filledSlot = i + 1;
                expectedAnswer = inputList.get(i).getRealAnswer();
                inputList.get(i).setType("0");
                // The selection wraps from the last slot back to the first, so further taps
                // overwrite slots from the start.
                if (i + 1 == inputList.size()) {
                    inputList.get(0).setType("1");
                } else {
                    inputList.get(i + 1).setType("1");
                }
                break;
            }
        }

        // filledSlot is the 1-based number of the slot just filled. This finds the image whose blank
        // answer names that slot. If several images match, the last one wins. If none matches,
        // questionId keeps its earlier value, since it is a field and is never reset here.
        for (int i = 0; i < myList.size(); i++) {
            for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                if ((filledSlot + "").equals(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                    questionId = myList.get(i).getQuestionID();
                }
            }
        }
        S_MyLog.i("realAnswer========="+expectedAnswer);
        S_MyLog.i("sort=============="+sort);
        // In StuDoWork a slot counts as right when the tapped sort number equals the image
        // position expected for it. If no slot was selected, expectedAnswer stays "", so the answer is
        // recorded as wrong with the tapped number. The position passed on is the tapped image's
        // 0-based index, and submitAnswer reads ParentID from that image.
        if ("StuDoWork".equals(type)) {
            // Example: if the selected slot expects "3" and the tapped image's sort is 3, IsRight
            // becomes 1 and StuAnswer "3". A sort of 1 gives IsRight 0 and StuAnswer "1".
            if (expectedAnswer.equals("" + sort)) {
                IsRight = 1;
                StuAnswer = expectedAnswer;
            } else {
                IsRight = 0;
                StuAnswer = sort + "";
            }
            S_MyLog.i("StuAnswer============="+StuAnswer);
            inputAdapter.setList(inputList);
            // A question already marked done is still filled on screen, but nothing is sent.
            if (!question.isDone()) {
                submitAnswer(position);
            }
        }

        // Submission fires once the concatenated slot names are exactly as long as the slot count.
        // That holds when every slot holds one character: three slots "2","1","3" give "213",
        // length 3. After that, canDo stays false and image taps are ignored, unless the save fails.
        if ("reDone".equals(type) || "Exercise".equals(type)) {
            inputAdapter.setList(inputList);
            String inputName = "";
            for (int i = 0; i < inputList.size(); i++) {
                inputName += inputList.get(i).getName();
            }
            if (inputName.length() == inputList.size()) {
                String name = "";
                for (int i = 0; i < inputList.size(); i++) {
                    name += inputList.get(i).getName();
                }
                canDo = false;
                // The joined expected order is compared as one string, for example ["3","1","2"]
                // joined to "312" against the slot names in order.
                if (TextUtils.join("", realAnswer).equals(name)) {
                    submitReDone("1");
                } else {
                    submitReDone("0");
                }

            }
        }
    }

    /**
     * Selects the slot at the given 0-based index and clears the rest, so the next image tap
     * writes into it. It does not change any slot's text.
     */
    private void updateInputAdapter(int position) {
        for (int i = 0; i < inputList.size(); i++) {
            if (i == position) {
                inputList.get(i).setType("1");
            } else {
                inputList.get(i).setType("0");
            }
        }
        inputAdapter.setList(inputList);
    }

    /**
     * Holds one blank answer number together with the 1-based position of the image it belongs to,
     * used only for sorting in createGridview.
     */
    class Test {
        private int answer;
        private int position;

        public int getAnswer() {
            return answer;
        }

        public void setAnswer(int answer) {
            this.answer = answer;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Sends one StuDoWork step. position is the tapped image's 0-based index, and the other values
     * come from the fields updateAdapter has just set.
     */
    private void submitAnswer(final int position) {
        S_MyLog.i("IsRight=========="+IsRight);
        // A TreeMap sends the parameters in key order.
        Map<String, Object> map = new TreeMap<>();
        map.put("StudentID", SharedPreferencesUtil.getUserID());
        map.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
        map.put("ParentID", myList.get(position).getParentID());
        map.put("QuestionID", questionId);
        // Minutes counted since the last DateDiff.setStartTime, which is the constructor or the
        // previous successful save.
        map.put("SpendTime", String.valueOf(DateDiff.getMinutes()));
        map.put("IsRight", IsRight);
        map.put("StuAnswer", StuAnswer);
        map.put("Award", "0");
        map.put("AnswerSystem", "android");

        S_XUtilsNetwork.doPostRequest(Config.SaveStuAnswer, map,
                new S_NetworkCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {

                        S_MyLog.i("保存非跟读题答案success========="+t);
                        // Restarting the timer here makes each saved step report only its own
                        // time.
                        DateDiff.setStartTime();
                    }

                    @Override
                    public void onFailure(String error) {
                        // A failed save is only logged; the step is not retried and the slot keeps
                        // what was written into it.
                        S_MyLog.i("保存非跟读题答案fail========="+error);
                    }
                });
    }

    @Override
    public void onPageChange() {
        // Stops any playing audio and the button animation when the user pages away.
        setRecordButtonState();
        FrameView.stop();
    }

    /**
     * True exactly when the question is marked done.
     */
    @Override
    public boolean onResult() {
        boolean result = true;
        if (!question.isDone()) {
            result = false;
        }
        return result;
    }

    /**
     * Stops the shared media player; it has no effect on any record button here.
     */
    public void setRecordButtonState() {
        MediaPlayerUtil.stop();
    }

    /**
     * Saves the whole order once for reDone and Exercise mode. flag is "1" when every slot matched
     * and "0" otherwise, and the fields go into one JSON string sent as the FormData body
     * parameter.
     */
    private void submitReDone(final String flag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
            jsonObject.put("StudentID", SharedPreferencesUtil.getUserID());
            jsonObject.put("QuestionID", question.getQuestionID());
            jsonObject.put("IsRight", flag);
        } catch (JSONException e) {
            // A failed put is only printed; the request is still sent with whatever fields were
            // added.
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("FormData", jsonObject.toString()));
        S_MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST,
                Config.SaveStuWrongQue, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        S_MyLog.i("保存答案success========="+responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);

                            // The panel changes only when the reply's Success field is the string
                            // "true". Any other reply leaves it hidden, while canDo stays false.
                            String success = jsonObject.optString("Success");
                            if ("true".equals(success)) {
                                if ("1".equals(flag)) {
                                    item_homework_score_type4_score_text.setText("恭喜你,答对了~~");
                                    item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
                                    item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
                                } else {
                                    // The wrong-answer text lists every expected position
                                    // separated by spaces, for example "3 1 2 " for realAnswer
                                    // ["3","1","2"].
                                    String answerText = "";
                                    for (int i = 0; i < realAnswer.length; i++) {
                                        answerText += realAnswer[i] + " ";
                                    }
                                    item_homework_score_type4_score_text.setText("正确答案  : " + answerText);
                                    item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_red_DD6147));
                                    item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
                                }
                                relativeLayout_result.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The timer is restarted after any successful response, including one
                        // whose body fails to parse.
                        DateDiff.setStartTime();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        S_MyLog.i("保存答案fail========="+msg);
                        // Not saved: image taps are taken again, so the answer can be sent again.
                        canDo = true;
                    }
                });
    }

    @Override
    public void onState(boolean isStay) {
        // reduction() runs before the stay flag is stored.
        reduction();
        setStay(isStay);
    }

    /**
     * Draws one tile per image question with its picture, sort number and a highlight overlay, and
     * sends taps to updateAdapter.
     */
    class ImageAdapter extends S_ListItemAdapter<Question> {
        boolean[] booleans = new boolean[question.getSmallQuestions().size()];

        public ImageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.s_m8_gv_image_item, null);
                holder.m8_tv = (TextView) convertView.findViewById(R.id.m8_tv_sort);
                holder.m8_image = (ImageView) convertView.findViewById(R.id.m8_image);
                holder.m8_l1 = (LinearLayout) convertView.findViewById(R.id.m8_l1);
                holder.m8_alpha = (LinearLayout) convertView.findViewById(R.id.m8_alpha);

                // An alpha of 100 out of 255 makes the overlay partly see-through over the image.
                holder.m8_alpha.getBackground().setAlpha(100);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // myList here is the list the adapter holds, the one given to setList, because the
            // field inherited from S_ListItemAdapter hides the outer field of the same name.
            final Question bean = myList.get(position);
            S_MyApplication.imageLoader.displayImage(bean.getImgUrl(), holder.m8_image, S_MyApplication.options, null);
            if (!S_StringUtils.isEmpty(bean.getSort() + "")) {
                holder.m8_tv.setText(bean.getSort() + "");
            }
            // Only tiles whose type is not "0" show the overlay, so updateAdapter's "1" marks the
            // tapped one.
            if ("0".equals(bean.getType())) {
                holder.m8_alpha.setVisibility(View.GONE);
            } else {
                holder.m8_alpha.setVisibility(View.VISIBLE);
            }
            holder.m8_l1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Review modes draw the tiles but ignore taps.
                    if ("StuDetails".equals(type) || "TeaDetail".equals(type) || "hightWrongLook".endsWith(type)) {
                    } else {
                        if (canDo) {
                            int minute = DateDiff.getMinutes();
                            // A tap is acted on only while canDo is set and DateDiff.getMinutes()
                            // returns more than zero.
                            if (minute > 0) {
                                updateAdapter(position, bean.getSort());
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        class Holder {
            private ImageView m8_image;
            private TextView m8_tv;
            private LinearLayout m8_l1;
            private LinearLayout m8_alpha;
        }
    }

    /**
     * Draws one slot per S_M8_InputBean with its text, and an orange or blue border for selected
     * or not.
     */
    class InputAdapter extends S_ListItemAdapter<S_M8_InputBean> {

        public InputAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.s_m8_input_item, null);
                holder.m8_input_tv = (TextView) convertView.findViewById(R.id.m8_input_tv);
                holder.m8_input_ll = (PercentLinearLayout) convertView.findViewById(R.id.m8_input_ll);
                holder.m8_ll = (PercentLinearLayout) convertView.findViewById(R.id.m8_ll);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // myList here is the adapter's own slot list, not the outer image list, as the
            // S_M8_InputBean type of the assignment shows.
            final S_M8_InputBean bean = myList.get(position);
            holder.m8_input_tv.setText(bean.getName());

            // The two checks together cover only "1" and "0"; for any other type the border is
            // left as the recycled view had it.
            if ("1".equals(bean.getType())) {
                holder.m8_input_ll.setBackgroundResource(R.drawable.s_orange_stoke);
            }

            if (bean.getType().equals("0")) {
                holder.m8_input_ll.setBackgroundResource(R.drawable.s_blue_stoke);
            }

            holder.m8_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In review modes slot taps are ignored, so the selection cannot move.
                    if ("StuDetails".equals(type) || "TeaDetail".equals(type) || "hightWrongLook".equals(type)) {

                    } else {
                        updateInputAdapter(position);
                    }
                }
            });
            return convertView;
        }

        class Holder {
            private TextView m8_input_tv;
            private PercentLinearLayout m8_input_ll;
            private PercentLinearLayout m8_ll;
        }
    }
}
