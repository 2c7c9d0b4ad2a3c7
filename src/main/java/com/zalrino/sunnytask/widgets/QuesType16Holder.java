/*
 * Builds one matching-question page with a grid of picture items from the supplied list and a grid
 * of input slots, one slot per item, where the student places item numbers. Tapping a slot selects
 * it. Tapping a picture writes that picture's sort into the selected slot and moves the selection
 * to the next slot, wrapping to the first. The type string decides what follows: StuDoWork posts
 * every placement, reDone grades once all slots are filled and posts the result, Exercise grades
 * on the device, and the detail types only show stored answers with a result panel. Both adapters
 * read the shared myList and inputList, whose type fields ("1" selected, "0" not) drive
 * highlighting, so each change to them is followed by a setList call that redraws the grid. The
 * constructor must set every field before initView runs, because building the views reads
 * question, position, type and the list.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.base.QuesBaseHolder;
import com.zalrino.sunnytask.base.S_MyApplication;
import com.zalrino.sunnytask.bean.S_M16_InputBean;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.info.Question;
import com.zalrino.sunnytask.info.QuestionTypes;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.S_MyHttpUtils;
import com.zalrino.sunnytask.utils.S_MyLog;
import com.zalrino.sunnytask.utils.S_NetworkCallBack;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.S_XUtilsNetwork;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QuesType16Holder extends QuesBaseHolder implements View.OnClickListener, OnViewPagerListioner {

    private TextView title;
    private LayoutInflater inflater;
    private Context context;
    private int position;
    private int questionCout;

    private String type;

    private GridView m16_gv_input;
    private InputAdapter inputAdapter;
    private GridView m16_gv_image;
    private ImageAdapter imageAdapter;
    private PercentRelativeLayout relativeLayout_result;//做完题
    private ImageView item_homework_score_type4_succeed;
    private TextView item_homework_score_type4_score_text;

    /**
     * Gates picture taps. It is set false when reDone or Exercise grading starts, and set back to
     * true only when the reDone submission fails.
     */
    private boolean reDone = true;
    /**
     * Grade and answer of the most recent placement, sent by submitAnswer. IsRight is 1 when the
     * tapped sort equals the slot's real answer, else 0.
     */
    private int IsRight;
    private String StuAnswer = "";
    /**
     * One bean per item, built in createGridview. Its type marks the selected slot, sort holds the
     * placed number and realAnswer the expected one.
     */
    private List<S_M16_InputBean> inputList = null;
    /**
     * Picture items. ImageAdapter shows this same list, InputAdapter reads it, and the answer
     * lookups use it; its type field marks the highlighted picture.
     */
    private List<Question> myList = new ArrayList<Question>();
    private Question question;
    /**
     * Question id of the last placement. updateAdapter sets it from a blank-answer match, and
     * submitAnswer then overwrites it with the filled slot's id.
     */
    private String questionId;

    public QuesType16Holder(Context context, Question question, int position, int count, String type, List<Question> list) {
        // Registers this holder with the activity as its view pager listener before any view is
        // built, so onPageChange and onResult calls arrive here.
        S_TaskDetailActivity.setmViewPagerListioner(this);

        setType(QuestionTypes.M16.toString());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContext(context);
        this.context = context;
        this.question = question;
        // Stored 1-based for display, so an index of 0 shows as item 1.
        this.position = position + 1;
        this.questionCout = count;
        this.type = type;

        myList = list;
        initView();
        // Starts the timer that DateDiff.getMinutes later reads, both for the tap gate and for
        // SpendTime.
        DateDiff.setStartTime();
    }

    /**
     * Inflates the page, fills the title and question text, and binds both grids. It must run
     * before createGridview, because that method fills the adapters created here.
     */
    private void initView() {
        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // here.
        setContainer(inflater.inflate(R.layout.s_holder16, null));

        title = (TextView) getContainer().findViewById(R.id.description_view);

        relativeLayout_result = (PercentRelativeLayout) getContainer().findViewById(R.id.relativeLayout_result);
        item_homework_score_type4_succeed = (ImageView) getContainer().findViewById(R.id.item_homework_score_type4_succeed);
        item_homework_score_type4_score_text = (TextView) getContainer().findViewById(R.id.item_homework_score_type4_score_text);

        m16_gv_image = (GridView) getContainer().findViewById(R.id.m16_gv_image);
        m16_gv_input = (GridView) getContainer().findViewById(R.id.m16_gv_input);

        // A constructor index of 0 with a count of 5 reads "1、<title>(1/5)".
        title.setText(position + "、" + question.getQuestionTitle() + "(" + position + "/" + questionCout + ")");

        // Clears every picture highlight so the page opens with none selected.
        for (int i = 0; i < myList.size(); i++) {
            myList.get(i).setType("0");
        }


        TextView questionContentTextView = (TextView) getContainer().findViewById(R.id.question_content);
        S_StringUtils.setTextSHPYFace(questionContentTextView, question.getQuestionContent(), question.getQuestionModel());
        // Lets long question text scroll inside its own view.
        questionContentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        m16_gv_image.setOverScrollMode(View.OVER_SCROLL_NEVER);
        m16_gv_input.setOverScrollMode(View.OVER_SCROLL_NEVER);

        imageAdapter = new ImageAdapter(context);

        m16_gv_image.setAdapter(imageAdapter);
        imageAdapter.setList(myList);

        // Long item texts switch the input grid to a single column
        for (int i = 0; i < myList.size(); i++) {
            // Markup tags are stripped before counting, so "<py>abc</py>" counts as 3 characters.
            // A single item above 20 characters is enough to switch.
            if (myList.get(i).getQuestionContent().replaceAll("<py>", "").replaceAll("</py>", "").replaceAll("<fs>", "").replaceAll("</fs>", "").length() > 20) {
                m16_gv_input.setNumColumns(1);
                break;
            }
        }
        // Created after the column count is set, because InputAdapter picks its row layout from
        // getNumColumns.
        inputAdapter = new InputAdapter(context);
        m16_gv_input.setAdapter(inputAdapter);


        createGridview();

    }

    /**
     * Builds one slot bean per item and attaches each item's expected answer, then fills and shows
     * the slots by type. The result panel is hidden for StuDoWork, reDone and Exercise and shown
     * for the detail types and hightWrongLook.
     */
    private void createGridview() {
        inputList = new ArrayList<S_M16_InputBean>();
        for (int i = 0; i < myList.size(); i++) {
            S_M16_InputBean bean = new S_M16_InputBean();
            bean.setSort("");
            bean.setRealAnswer("");

            bean.setContent(myList.get(i).getQuestionContent());
            bean.setQuestionId(myList.get(i).getQuestionID());
            // The two detail types, and hightWrongLook (matched through endsWith), start with no
            // selected slot, so picture taps cannot fill anything. Every other type selects slot
            // 0, so the first tap fills it.
            if ("StuDetails".equals(type) || "TeaDetail".equals(type) || "hightWrongLook".endsWith(type)) {
                bean.setType("0");
            } else {
                if (i == 0) {
                    bean.setType("1");
                } else {
                    bean.setType("0");
                }
            }
            inputList.add(bean);
        }
        // Each slot keeps only the last blank answer of its item: answers ["1", "3"] leave
        // realAnswer "3", and an item with no blank answers keeps "".
        for (int i = 0; i < myList.size(); i++) {
            for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                S_MyLog.i("real============" + myList.get(i).getBlankAnswer().get(j).getAnswer());
                inputList.get(i).setRealAnswer(myList.get(i).getBlankAnswer().get(j).getAnswer());
            }
        }
        // StuDoWork prefills each slot from the answer already saved for its item, so a resumed
        // task shows earlier placements.
        if ("StuDoWork".equals(type)) {
            relativeLayout_result.setVisibility(View.GONE);
            for (int i = 0; i < inputList.size(); i++) {
                if (myList.get(i).getStuAnswer() != null) {
                    inputList.get(i).setSort(myList.get(i).getStuAnswer().getAnswer());
                }
            }
            inputAdapter.setList(inputList);

        }
        // Shows only the wrong rate with the sad icon; a rate of 35 gives "错误率：35%". No correct
        // answers are listed.
        if ("hightWrongLook".equals(type)) {
            inputAdapter.setList(inputList);
            relativeLayout_result.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            sb.append("<font color=#DD6147>错误率：" + question.getWrongRate() + "%</font>");
            item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
            item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
        }
        if ("reDone".equals(type) || "Exercise".equals(type)) {
            relativeLayout_result.setVisibility(View.GONE);
            inputAdapter.setList(inputList);
        }
        // Detail types copy each item's saved answer into its slot, then build the result panel
        // from the whole question's saved grade.
        if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
            for (int i = 0; i < inputList.size(); i++) {
                if (myList.get(i).getStuAnswer() != null) {
                    inputList.get(i).setSort(myList.get(i).getStuAnswer().getAnswer());
                }
                relativeLayout_result.setVisibility(View.VISIBLE);

            }
            if (question.getStuAnswer() != null) {
                // An isRight of 0 lists every blank answer after the "正确答案" label, green where it
                // equals the student's sort in that slot and red where it doesn't. Any other value
                // shows a green tick.
                int isRight = question.getStuAnswer().getIsRight();
                if (isRight == 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("<font color=#DD6147>正确答案: </font>");
                    for (int i = 0; i < inputList.size(); i++) {
                        for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                            if (inputList.get(i).getSort().equals(myList.get(i).getBlankAnswer().get(j).getAnswer() + "")) {
                                // For the S16 model a non-empty answer goes through
                                // Integer.valueOf and then QuestionUtil.getABCDEFG, so it must be
                                // numeric. The isEmpty check keeps empty strings away from
                                // Integer.valueOf.
                                if (question.getQuestionModel().equals("S16") && !S_StringUtils.isEmpty(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                                    sb.append("<font color=#64A935>" + QuestionUtil.getABCDEFG(Integer.valueOf(myList.get(i).getBlankAnswer().get(j).getAnswer())) + " </font>");
                                } else {
                                    sb.append("<font color=#64A935>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
                                }
                            } else {
                                if (question.getQuestionModel().equals("S16") && !S_StringUtils.isEmpty(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                                    sb.append("<font color=#DD6147>" + QuestionUtil.getABCDEFG(Integer.valueOf(myList.get(i).getBlankAnswer().get(j).getAnswer())) + " </font>");
                                } else {
                                    sb.append("<font color=#DD6147>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
                                }
                            }
                        }
                    }
                    item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
                    item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
                } else {
                    item_homework_score_type4_score_text.setText("√");
                    item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
                    item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
                }
            } else {
                // With no saved grade the same listing is built, but both branches use the red
                // colour, so matching answers are not marked out.
                StringBuffer sb = new StringBuffer();
                sb.append("<font color=#DD6147>正确答案: </font>");
                for (int i = 0; i < inputList.size(); i++) {
                    for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                        if (inputList.get(i).getSort().equals(myList.get(i).getBlankAnswer().get(j).getAnswer() + "")) {
                            if (question.getQuestionModel().equals("S16") && !S_StringUtils.isEmpty(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                                sb.append("<font color=#DD6147>" + QuestionUtil.getABCDEFG(Integer.valueOf(myList.get(i).getBlankAnswer().get(j).getAnswer())) + " </font>");
                            } else {
                                sb.append("<font color=#DD6147>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
                            }
                        } else {
                            if (question.getQuestionModel().equals("S16") && !S_StringUtils.isEmpty(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                                sb.append("<font color=#DD6147>" + QuestionUtil.getABCDEFG(Integer.valueOf(myList.get(i).getBlankAnswer().get(j).getAnswer())) + " </font>");
                            } else {
                                sb.append("<font color=#DD6147>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
                            }
                        }
                    }
                }
                item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
                item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
            }
            // Set again after the loop, so the panel shows even when inputList is empty and the
            // loop never ran.
            relativeLayout_result.setVisibility(View.VISIBLE);
            inputAdapter.setList(inputList);
        }
    }

    @Override
    public void onPageChange() {
        // Stops any playing audio when the user pages away.
        setRecordButtonState();
    }

    @Override
    public boolean onResult() {
        boolean done = true;
        if (!question.isDone()) {
            done = false;
        }
        return done;
    }

    public void setRecordButtonState() {
        MediaPlayerUtil.stop();
    }

    @Override
    public void onState(boolean stay) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Cached views of one picture cell, stored as the cell's tag so recycled cells skip the
     * findViewById lookups.
     */
    class Holder {

        private LinearLayout m16_alpha;
        private ImageView m16_image;
        private TextView m16_tv_sort;
        private PercentLinearLayout m16_ll;
    }

    /**
     * Draws one cell per item. getView reads the holder's myList directly, so each redraw reflects
     * that list's current contents.
     */
    class ImageAdapter extends S_ListItemAdapter<Question> {

        public ImageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();

                convertView = View.inflate(context, R.layout.s_m16_image_item, null);
                holder.m16_tv_sort = (TextView) convertView.findViewById(R.id.m16_tv_sort);
                holder.m16_image = (ImageView) convertView.findViewById(R.id.m16_image);
                holder.m16_ll = (PercentLinearLayout) convertView.findViewById(R.id.m16_ll);
                holder.m16_alpha = (LinearLayout) convertView.findViewById(R.id.m16_alpha);

                // Sets the overlay background to alpha 100 out of 255, a partly see-through layer
                // over the picture.
                holder.m16_alpha.getBackground().setAlpha(100);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final Question bean = myList.get(position);
            // Only items with a non-empty url are loaded through the shared image loader.
            if (!S_StringUtils.isEmpty(bean.getImgUrl()))
                S_MyApplication.imageLoader.displayImage(bean.getImgUrl(), holder.m16_image, S_MyApplication.options, null);
            // S16 shows the sort through QuestionUtil.getABCDEFG after a char cast; other models
            // show the number itself.
            if (question.getQuestionModel().equals("S16")) {
                holder.m16_tv_sort.setText(QuestionUtil.getABCDEFG((char) bean.getSort()) + "");
            } else {
                holder.m16_tv_sort.setText(bean.getSort() + "");
            }
            holder.m16_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap does nothing in the two detail types, after grading has cleared
                    // reDone, or while DateDiff.getMinutes() is not above zero.
                    if (!("StuDetails".equals(type) || "TeaDetail".equals(type))) {
                        if (reDone) {
                            if ((DateDiff.getMinutes()) > 0) {
                                updateAdapter(position, bean.getSort());
                            }
                        }
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Draws one row per slot. The bean type picks the colours, and a row click selects that slot.
     */
    class InputAdapter extends S_ListItemAdapter<S_M16_InputBean> {

        public InputAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                // A single column, set in initView for long texts, gets the wide row layout.
                if (m16_gv_input.getNumColumns() == 1) {
                    convertView = View.inflate(context, R.layout.s_m16_input_item_2, null);
                } else {
                    convertView = View.inflate(context, R.layout.s_m16_input_item, null);
                }
                holder.m16_input_sort = (TextView) convertView.findViewById(R.id.m16_input_sort);
                holder.m16_input_content = (TextView) convertView.findViewById(R.id.m16_input_content);
                holder.m16_input_sort_ll = (LinearLayout) convertView.findViewById(R.id.m16_input_sort_ll);
                holder.m16_input_item_ll = (PercentLinearLayout) convertView.findViewById(R.id.m16_input_item_ll);

                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }
            final S_M16_InputBean bean = myList.get(position);
            if (question.getQuestionModel().equals("S16") && !S_StringUtils.isEmpty(bean.getSort())) {
                holder.m16_input_sort.setText(QuestionUtil.getABCDEFG(Integer.valueOf(bean.getSort()))+"");
            } else {
                holder.m16_input_sort.setText(bean.getSort() + "");
            }
            // Added before the text is set so that this change is seen too. Text of more than 4
            // lines becomes scrollable inside the row.
            holder.m16_input_content.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.m16_input_content.getLineCount() > 4) {
                        holder.m16_input_content.setMovementMethod(ScrollingMovementMethod.getInstance());
                    }
                }
            });
            S_StringUtils.setTextSHPYFace(holder.m16_input_content, bean.getContent(), question.getQuestionModel());
            // Type "0" draws the idle blue stroke with white text; the selected slot ("1") is
            // drawn orange.
            if ("0".equals(bean.getType())) {
                holder.m16_input_sort_ll.setBackgroundResource(R.drawable.s_blue_stoke);
                holder.m16_input_content.setTextColor(context.getResources().getColor(R.color.s_white));
            } else {
                holder.m16_input_sort_ll.setBackgroundResource(R.drawable.s_orange_stoke);
                holder.m16_input_content.setTextColor(context.getResources().getColor(R.color.s_orange_ff9431));
            }
            holder.m16_input_item_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!("StuDetails".equals(type) || "TeaDetail".equals(type))) {
                        // Selecting a slot only moves the highlight; the next picture tap decides
                        // what goes into it.
                        updateInputAdapter(position);
                    }
                }
            });
            return convertView;
        }

        class Holder {
            private TextView m16_input_sort;
            private TextView m16_input_content;
            private LinearLayout m16_input_sort_ll;
            private PercentLinearLayout m16_input_item_ll;
        }
    }

    /**
     * Handles an image tap. It highlights the tapped image, writes its sort into the selected slot
     * and moves the selection on. The slot after the last one wraps to the first: with 3 slots,
     * filling index 2 selects index 0. If no slot is selected, nothing is filled,
     * expectedAnswer stays "" and filledIndex stays 0.
     */
    private void updateAdapter(int position, int sort) {

        // Highlights only the tapped picture, then redraws the picture grid.
        for (int i = 0; i < myList.size(); i++) {
            if (i == position) {
                myList.get(i).setType("1");
            } else {
                myList.get(i).setType("0");
            }
        }
        imageAdapter.setList(myList);

        String expectedAnswer = "";
        int filledSlot = 0;
        int filledIndex = 0;
        // Fill the active input slot and move the selection to the next one
        for (int i = 0; i < inputList.size(); i++) {
            if ("1".equals(inputList.get(i).getType())) {
                filledIndex = i;
                inputList.get(i).setSort(sort + "");
                // filledSlot is the 1-based number of the slot just filled.
                filledSlot = i + 1;
                expectedAnswer = inputList.get(i).getRealAnswer();
                inputList.get(i).setType("0");
                if ((i + 1) == inputList.size()) {
                    inputList.get(0).setType("1");
                } else {
                    inputList.get(i + 1).setType("1");
                }
                break;
            }
        }
        // Finds the item whose blank answer equals the filled slot's number, so filling slot 2
        // picks the item whose answer is "2".
        for (int i = 0; i < myList.size(); i++) {
            for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                if ((filledSlot + "").equals(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                    questionId = myList.get(i).getQuestionID();
                }
            }
        }
        // StuDoWork grades the single placement by string equality: realAnswer "3" and a tap on
        // sort 3 give IsRight 1. Either way StuAnswer is the tapped sort.
        if ("StuDoWork".equals(type)) {

            if (expectedAnswer.equals(sort + "")) {
                IsRight = 1;
                StuAnswer = sort + "";
            } else {
                IsRight = 0;
                StuAnswer = sort + "";
            }
            // The question counts as done once every slot has a non-empty sort. It is never set
            // back to not done here.
            boolean hasEmptySlot = false;
            for (int i = 0; i < inputList.size(); i++) {
                if (S_StringUtils.isEmpty(inputList.get(i).getSort())) {
                    hasEmptySlot = true;
                }
            }
            if (!hasEmptySlot) {
                question.setDone(true);
            }
            // Posted on every tap, even when no slot was selected; in that case slot 0's question
            // id is sent.
            submitAnswer(position, filledIndex);
            inputAdapter.setList(inputList);
        }
        if ("reDone".equals(type)) {
            inputAdapter.setList(inputList);
            String str = "";
            // Completion is tested by length. With one-character sorts, 3 slots holding "2", "",
            // "1" join to "21", length 2, so nothing is graded yet.
            for (int i = 0; i < inputList.size(); i++) {
                str += inputList.get(i).getSort();
            }
            if (str.length() == inputList.size()) {
                relativeLayout_result.setVisibility(View.VISIBLE);

                String sorts = "";
                for (int i = 0; i < inputList.size(); i++) {
                    sorts += inputList.get(i).getSort();
                }
                String realAnswers = "";
                for (int i = 0; i < inputList.size(); i++) {
                    realAnswers += inputList.get(i).getRealAnswer();
                }
                // Locks picture taps before posting, so taps made while the request is pending
                // send nothing more.
                reDone = false;
                // Grades the whole set at once: joined real answers "213" against joined sorts
                // "213" posts "1", and any mismatch posts "0".
                if (realAnswers.equals(sorts)) {
                    submitReDone("1");
                } else {
                    submitReDone("0");

                }
            }

        }
        // Exercise grades the same way but only on the device. Nothing is posted, and taps stay
        // locked for the life of this holder.
        if ("Exercise".equals(type)) {
            inputAdapter.setList(inputList);
            String str = "";
            for (int i = 0; i < inputList.size(); i++) {
                str += inputList.get(i).getSort();
            }
            if (str.length() == inputList.size()) {
                relativeLayout_result.setVisibility(View.VISIBLE);

                String sorts = "";
                for (int i = 0; i < inputList.size(); i++) {
                    sorts += inputList.get(i).getSort();
                }
                String realAnswers = "";
                for (int i = 0; i < inputList.size(); i++) {
                    realAnswers += inputList.get(i).getRealAnswer();
                }
                reDone = false;
                if (realAnswers.equals(sorts)) {
                    item_homework_score_type4_score_text.setText("恭喜你,答对了~");
                    item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
                    item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
                } else {
                    // The wrong-answer listing shows raw answer numbers with no S16 letter
                    // mapping, green where a slot matches and red elsewhere.
                    StringBuffer sb = new StringBuffer();
                    sb.append("<font color=#DD6147>正确答案: </font>");
                    for (int i = 0; i < inputList.size(); i++) {
                        for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                            if (inputList.get(i).getSort().equals(myList.get(i).getBlankAnswer().get(j).getAnswer() + "")) {

                                sb.append("<font color=#64A935>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
                            } else {
                                sb.append("<font color=#DD6147>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
                            }
                        }
                    }
                    item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));

                    item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);

                }
            }
        }
    }

    /**
     * Runs when a slot row is tapped in any type other than the two detail types.
     */
    private void updateInputAdapter(int position) {

        // Leaves exactly one slot selected, the tapped one, and redraws the slot grid.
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
     * Posts a single StuDoWork placement, using the IsRight and StuAnswer just computed by
     * updateAdapter.
     */
    private void submitAnswer(int position, int filledIndex) {
        // A TreeMap, so the parameters are handed over in key order.
        Map<String, Object> map = new TreeMap<String, Object>();

        map.put("StudentID", SharedPreferencesUtil.getUserID());

        map.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
        S_MyLog.i("id========" + SharedPreferencesUtil.getStuTaskID());
        // ParentID comes from the tapped picture's item, and QuestionID from the slot that was
        // filled.
        map.put("ParentID", myList.get(position).getParentID());
        questionId = inputList.get(filledIndex).getQuestionId();
        map.put("QuestionID", inputList.get(filledIndex).getQuestionId());
        // Minutes since the timer last started. onSuccess restarts it, so each save reports the
        // time since the previous successful save.
        map.put("SpendTime", String.valueOf(DateDiff.getMinutes()));
        map.put("IsRight", IsRight);
        map.put("StuAnswer", StuAnswer);
        map.put("Award", "0");
        map.put("AnswerSystem", "android");
        S_XUtilsNetwork.doPostRequest(Config.SaveStuAnswer, map, new S_NetworkCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                Log.e("TAG", "提交成功");
                DateDiff.setStartTime();
            }

            @Override
            public void onFailure(String error) {
                // A failed save is only logged; the placement stays on screen and is not sent
                // again.
                Log.e("TAG", "提交失败");
            }
        });
    }

    /**
     * Posts the overall grade of a reDone attempt to the wrong-question service, then fills the
     * result panel once the server replies.
     */
    private void submitReDone(final String isRight) {
        // A JSONException here is only printed, and whatever fields were already added are still
        // sent.
        JSONObject json = new JSONObject();
        try {
            json.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
            json.put("StudentID", SharedPreferencesUtil.getUserID());
            json.put("QuestionID", question.getQuestionID());
            json.put("IsRight", isRight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // The whole JSON goes out as one form field named FormData rather than as separate
        // parameters.
        params.addBodyParameter(new BasicNameValuePair("FormData", json.toString()));
        S_MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST, Config.SaveStuWrongQue, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                S_MyLog.i("保存答案success=========" + responseInfo.result);
                try {
                    // If the reply is not valid JSON, the catch skips filling the panel, so it
                    // keeps its earlier content, but the timer is still restarted below.
                    JSONObject jobj = new JSONObject(responseInfo.result);
                    jobj.optString("Success");

                    // The result panel is filled only after the server replies. On failure taps are
                    // unlocked again (see onFailure), so the next tap sends the answer again.
                    if ("1".equals(isRight)) {
                        item_homework_score_type4_score_text.setText("恭喜你,答对了~");
                        item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
                        item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
                    } else {
                        StringBuffer sb = new StringBuffer();
                        sb.append("<font color=#DD6147>正确答案: </font>");
                        for (int i = 0; i < inputList.size(); i++) {
                            for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                                if (inputList.get(i).getSort().equals(myList.get(i).getBlankAnswer().get(j).getAnswer() + "")) {
                                    sb.append("<font color=#64A935>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
                                } else {
                                    sb.append("<font color=#DD6147>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
                                }
                            }
                        }
                        item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));

                        item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
                    }
                    relativeLayout_result.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DateDiff.setStartTime();
            }

            @Override
            public void onFailure(HttpException e, String error) {
                S_MyLog.i("保存答案fail=========" + error);
                reDone = true;
            }
        });
    }
}
