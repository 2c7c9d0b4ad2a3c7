/*
 * Turns question lists from the server into display order, builds task titles and book or edition
 * labels from unit data, formats durations and option letters, finds media locally or by encoded
 * URL, and posts student answers and task submissions over HTTP. SortQuestion is the entry point
 * for ordering. It calls SortParent, links each child question to its parent, then hands both
 * lists to SortChildQuestion, which uses isBigQuestion and SortChildQuesInParrent to nest or
 * flatten children and split 100 points among them. That share is what SaveStuAnswer and
 * submitBlankAnswer later send as StuScore. The only shared mutable state is the static
 * lastClickTime used by isFastDoubleClick; the HTTP helpers read user and task IDs from
 * SharedPreferencesUtil when called, and report results later through callbacks.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.info.AllUnitInfo;
import com.zalrino.sunnytask.info.BookInfo;
import com.zalrino.sunnytask.info.Question;
import com.zalrino.sunnytask.info.QuestionTypes;
import com.zalrino.sunnytask.info.Task;
import com.zalrino.sunnytasktea.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods keep no state between calls, so a new instance can be used for each call; only
 * isFastDoubleClick touches shared static state.
 */
public class QuestionUtil {
    /**
     * Tag for most log calls here; the answer-saving callbacks log under the question model
     * instead.
     */
    private static final String TAG = "AssignWorkActivity";
    /**
     * 限制的最大值
     */
    private static final int MAX_MARK = 9;
    /**
     * 限制的最小值
     */
    private static final int MIN_MARK = 1;
    /**
     * 最后一次点击按钮的时间
     */
    private static long lastClickTime;


    /***
     * 过滤同一单元里的题目类型，并排序
     * @param questionInfos
     * @return
     */
    public ArrayList<String> filterTypeBySelectionAndSort(ArrayList<AllUnitInfo.QuestionInfo> questionInfos) {
        // Collects each distinct section name once, in the order it first appears; nothing is
        // sorted, so sections [B, A, B] give [B, A]. A null input returns an empty list.
        ArrayList<String> questionType = new ArrayList();
        if (questionInfos != null) {
            for (int i = 0; i < questionInfos.size(); i++) {
                // The first entry is added without a check because the result is still empty;
                // later entries go through isNewSection.
                if (i == 0) {
                    questionType.add(questionInfos.get(i).getSection());
                } else {
                    if (isNewSection(questionType, questionInfos.get(i).getSection())) {
                        questionType.add(questionInfos.get(i).getSection());
                    }
                }
            }
        }

        return questionType;
    }

    /**
     * Linear search with equals over the sections gathered so far; true means the section is
     * absent and should be appended.
     */
    private boolean isNewSection(ArrayList<String> questionType, String section) {
        boolean isNew=true;
        for (int i = 0; i < questionType.size(); i++) {
            if (questionType.get(i).equals(section)) {
                isNew = false;
                break;
            } 
        }
         return   isNew;
    }


    /***
     * 根据题目类型显示同一单元的题目
     * @param
     * @return
     */
    public ArrayList<AllUnitInfo.QuestionInfo> filterQueByUnitAndSelectionAndSort(int munitID, ArrayList<AllUnitInfo.QuestionInfo> questionList
            , String TypeName) {
        // Question unit IDs are compared as strings, so the numeric ID is converted once; e.g. 12
        // matches only a getUnitID() of "12".
        String unitID = String.valueOf(munitID);
        ArrayList<AllUnitInfo.QuestionInfo> quetionTemList = new ArrayList<>();
        for (int i = 0; i < questionList.size(); i++) {
            // Both unit and section must match; the kept questions stay in input order.
            if (questionList.get(i).getUnitID().equals(unitID) && questionList.get(i).getSection().equals(TypeName)) {
                quetionTemList.add(questionList.get(i));
            }
        }

        return quetionTemList;
    }


    private ArrayList<AllUnitInfo.QuestionInfo> SortQuesBySort(ArrayList<AllUnitInfo.QuestionInfo> quetionTemList) {
        ArrayList<AllUnitInfo.QuestionInfo> quetionForSort = new ArrayList<AllUnitInfo.QuestionInfo>();
        for (int i = 0; i < quetionTemList.size(); i++) {
            for (int j = i + 1; j < quetionTemList.size() - 1; j++) {

                AllUnitInfo.QuestionInfo sortByMin;
                if (quetionTemList.get(i).getSort() < quetionTemList.get(j).getSort()) {
                    sortByMin = quetionTemList.get(i);
                } else {
                    i=j;
                    sortByMin=quetionTemList.get(j);
                }
                quetionTemList.add(sortByMin);
            }
        }
        return quetionForSort;
    }

    /**
     * 设置题目分数范围限制
     * @param mEt
     */
    public static void setRegion(final EditText mEt) {
        // Clamps the mark field after every edit: typing 0 yields 1 and typing 25 yields 9, using
        // MIN_MARK and MAX_MARK.
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text is left alone so the field can be cleared while typing; any other
                // text must parse as an int, since Integer.parseInt throws NumberFormatException
                // otherwise.
                if (s.toString() != null && !s.toString().equals("")) {
                    int markVal = Integer.parseInt(s.toString());
                    if (markVal < MIN_MARK) {
                        // setText fires afterTextChanged again, but the clamped value is inside
                        // the range, so the second pass changes nothing and the chain ends.
                        mEt.setText(String.valueOf(MIN_MARK));
                    } else if (markVal > MAX_MARK) {
                        mEt.setText(String.valueOf(MAX_MARK));
                    }
                }

            }
        });
    }

    /***
     * 获取单元关键字
     * @param unitList
     * @param unitID
     * @return
     */
    public String findUnitKeyByUnitId(ArrayList<AllUnitInfo.UnitInfo> unitList, String unitID) {
        // Stays null when no unit matches; the first unit whose numeric ID, as text, equals unitID
        // supplies the keyword.
        String keyWord = null;
        //根据ID查找单元关键字
        for (int i = 0; i < unitList.size(); i++) {
            if (String.valueOf(unitList.get(i).getUnitID()).equals(unitID)) {
                keyWord = unitList.get(i).getKeyWord();
                break;
            }
        }

        return keyWord;
    }

    /***
     * 拼接任务名
     * @param
     * @return
     */

    public String appendAllSelectUnit(String currentTime, ArrayList<String> selectUnitStrings) {

        Date date = null;
        //格式化日期
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // SimpleDateFormat.parse reads from the start and ignores trailing text, so a value
            // with a time after the date still parses; formatting again with the same pattern
            // keeps only the date part.
            date = simpleDateFormat2.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = simpleDateFormat.format(date);
        Log.e(TAG, "截取到的日期是："+dateString);
        // Result is the bracketed date followed by the labels joined with commas, e.g. labels U1
        // and U2 give "[date]U1,U2".
        StringBuilder sb = new StringBuilder();
        sb.append("[" + dateString + "]");
        for (int i = 0; i < selectUnitStrings.size(); i++) {

            sb.append(selectUnitStrings.get(i));
            sb.append(",");
        }
        //去除拼接后末尾的逗号
        if (selectUnitStrings.size() > 0) {
            // Every label adds a trailing comma, so the last character is dropped; with no labels
            // nothing is dropped and the title is just the bracketed date.
            sb.delete(sb.length() - 1, sb.length());
        }
        Log.e(TAG, "拼接的单元字符串" + sb.toString());
        return sb.toString();
    }


    /**
     * 拼接得到任务的命名
     *
     *
     * @param questionInfos
     * @return
     */

    public String appTaskTitle(String subjectID, String currentTime, ArrayList<AllUnitInfo.UnitInfo> unitList, ArrayList<AllUnitInfo.QuestionInfo> questionInfos) {
        // Distinct unit IDs of the assigned questions, in the order first seen.
        ArrayList<String> allUnitIDs = new ArrayList<>();
        ArrayList<String> unitArrayList = new ArrayList();
        //遍历布置的题目获取所有不重复的单元ID
        for (int i = 0; i < questionInfos.size(); i++) {

            if (!allUnitIDs.contains(questionInfos.get(i).getUnitID())) {
                allUnitIDs.add(questionInfos.get(i).getUnitID());
            }
        }

        //根据以选择的科目ID,抽出正确的单元名字或关键字来组合

        for (int j = 0; j < unitList.size(); j++) {

            // The outer loop walks unitList, so labels come out in unitList order, not in question
            // order.
            for (int k = 0; k < allUnitIDs.size(); k++) {

                if (String.valueOf(unitList.get(j).getUnitID()).equals(allUnitIDs.get(k))) {

                    // Subject "3" uses the unit keyword, subjects "1" and "2" use the unit name,
                    // and any other subject adds no label. A label already present is skipped, so
                    // two units with the same keyword appear once.
                    if (subjectID.equals("3") && !unitArrayList.contains(unitList.get(j).getKeyWord())) {
                        unitArrayList.add(unitList.get(j).getKeyWord());
                    } else if (subjectID.equals("1") && !unitArrayList.contains(unitList.get(j).getUnitName()) || subjectID.equals("2") && !unitArrayList.contains(unitList.get(j).getUnitName())) {
                        unitArrayList.add(unitList.get(j).getUnitName());
                    }
                }

            }

        }

        //将获取到的单元名，加入到任务的命名中
        return appendAllSelectUnit(currentTime, unitArrayList);
    }

    /**
     * 计算题目总时长（分钟）
     *
     * @param questionInfos
     * @return
     */
    public int SUMTime(ArrayList<AllUnitInfo.QuestionInfo> questionInfos) {
        // Adds up per-question times, then converts the total to whole minutes, rounding up.
        int SumTime = 0;

        for (int i = 0; i < questionInfos.size(); i++) {

            // Models M1 and M2 count their time once per repetition: 3 repetitions of 40 add 120.
            // Every other model adds its time once.
            if (questionInfos.get(i).getQuestionModel().equals("M1") || questionInfos.get(i).getQuestionModel().equals("M2")) {
                int questionTime = questionInfos.get(i).getQuestionTime();
                SumTime += questionInfos.get(i).getQuesTimes() * questionTime;
            } else {
                SumTime += questionInfos.get(i).getQuestionTime();
            }
        }
        int SumMinute;
        // A remainder rounds up: a total of 125 is 2 with remainder 5, so 3 minutes; 120 gives
        // exactly 2; 0 gives 0.
        if ((SumTime % 60) != 0) {

            SumMinute = (SumTime / 60) + 1;
        } else {
            SumMinute = SumTime / 60;
        }
        return SumMinute;
    }



    /**
     * 对服务器给回的数据进行排序
     *
     * @param questionList
     * @return
     */

    public ArrayList<Question> SortQuestion(ArrayList<Question> questionList) {

        // Working lists for top-level questions, child questions, and the children whose parent
        // was found.
        ArrayList<Question> temParentquestionInfos = new ArrayList<>();
        ArrayList<Question> temChildquestionInfos = new ArrayList<>();
        ArrayList<Question> realquestionInfos = new ArrayList<>();
        //区分大题与子题
        for (int i = 0; i < questionList.size(); i++) {
            // A null or empty ParentID marks a top-level question; anything else is a child.
            if (questionList.get(i).getParentID() == null || questionList.get(i).getParentID().equals("")) {
                temParentquestionInfos.add(questionList.get(i));
            } else {
                temChildquestionInfos.add(questionList.get(i));
            }
        }
        //对大题进行排序
        ArrayList<Question> SortParentquestionInfos = SortParent(temParentquestionInfos);
        // Each child copies its parent's title and TaskQueSort. A child whose ParentID matches no
        // top-level question is dropped, and one matching several parents with the same ID is
        // added once per match.
        for (int i = 0; i < temChildquestionInfos.size(); i++) {

            for (int j = 0; j < SortParentquestionInfos.size(); j++) {
                if (temChildquestionInfos.get(i).getParentID().equals(SortParentquestionInfos.get(j).getQuestionID())) {
                    temChildquestionInfos.get(i).setParentName(SortParentquestionInfos.get(j).getQuestionTitle());
                    temChildquestionInfos.get(i).setTaskQueSort(SortParentquestionInfos.get(j).getTaskQueSort());
                    realquestionInfos.add(temChildquestionInfos.get(i));
                }
            }
        }
        // Children are still in input order here; SortChildQuestion groups them by parent in
        // sorted parent order.
        return SortChildQuestion(SortParentquestionInfos, realquestionInfos);
    }

    /***
     * 将子题目与父类匹配
     * @param sortParentquestionInfos
     * @param realquestionInfos
     * @return
     */
    private ArrayList<Question> SortChildQuestion(ArrayList<Question> sortParentquestionInfos, ArrayList<Question> realquestionInfos) {
        //最终遍历的结果列表
        ArrayList<Question> SortquestionInfos = new ArrayList<>();

        //按大题顺序组织题目
        for (int i = 0; i < sortParentquestionInfos.size(); i++) {

            //将ParrentID相同的Child归类
            ArrayList<Question> ChildForParentQues = new ArrayList<>();

            //区分大小题
            if (isBigQuestion(sortParentquestionInfos.get(i).getQuestionModel())) {
                // Big-question parent: its children are gathered, sorted and scored, then stored
                // inside the parent, and only the parent enters the result, even with an empty
                // child list.
                for (int j = 0; j < realquestionInfos.size(); j++) {
                    if (sortParentquestionInfos.get(i).getQuestionID().equals(realquestionInfos.get(j).getParentID())) {
                        ChildForParentQues.add(realquestionInfos.get(j));
                    }
                }

                //子题排序
                ArrayList<Question> SortChildList = SortChildQuesInParrent(ChildForParentQues);
                //获取到小题数据再赋值给大题
                sortParentquestionInfos.get(i).setSmallQuestions(SortChildList);
                //添加到最终排序
                SortquestionInfos.add(sortParentquestionInfos.get(i));
            } else {
                // Any other parent is not added itself; its children are added flat in its place,
                // in input order, so a parent of this kind with no children contributes nothing.
                for (int j = 0; j < realquestionInfos.size(); j++) {
                    if (sortParentquestionInfos.get(i).getQuestionID().equals(realquestionInfos.get(j).getParentID())) {


                        if (sortParentquestionInfos.get(i).getQuestionID().equals(realquestionInfos.get(j).getParentID())) {

                            // For models S12, S13, S15 and S23 the parent's trimmed content is put
                            // before the child's content with an HTML line break, or becomes the
                            // child's content when it is empty; other models keep their own
                            // content.
                            if ("S12".equals(realquestionInfos.get(j).getQuestionModel())
                                    || "S13".equals(realquestionInfos.get(j).getQuestionModel())
                                    || "S15".equals(realquestionInfos.get(j).getQuestionModel())
                                    || "S23".equals(realquestionInfos.get(j).getQuestionModel())) {

                                if (S_StringUtils.isEmpty(realquestionInfos.get(j).getQuestionContent())) {
                                    realquestionInfos.get(j).setQuestionContent(sortParentquestionInfos.get(i).getQuestionContent());
                                } else {
                                    realquestionInfos.get(j).setQuestionContent(sortParentquestionInfos.get(i).getQuestionContent().trim() + "<br/>" + realquestionInfos.get(j).getQuestionContent());
                                }

                            }
                        }
                        // The Question objects are changed in place, so sorting the same objects
                        // again puts the parent content in front once more.
                        SortquestionInfos.add(realquestionInfos.get(j));
                    }
                }
            }
        }

        return SortquestionInfos;
    }

    /**
     * 判断是否为大题
     *
     * @param questionModel
     * @return
     */
    private boolean isBigQuestion(String questionModel) {

        // Linear search through QuestionTypes.getBigQuestion(); a model not in that array gives
        // false.
        String[] bigQuestion = QuestionTypes.getBigQuestion();
        boolean isBig = false;
        for (int i = 0; i < bigQuestion.length; i++) {
            if (bigQuestion[i].equals(questionModel)) {
                isBig = true;
                break;
            }
        }
        return isBig;
    }

    /**
     * 大题对应子题的排序
     *
     * @param childForParentQues
     */
    private ArrayList<Question> SortChildQuesInParrent(ArrayList<Question> childForParentQues) {
        // Exchange sort by getSort ascending, in place: whenever a later child has a smaller sort
        // than position i they swap, so after each inner pass position i holds the smallest
        // remaining value.
        int TempMin;
        int i = 0;

        //交换排序
        for (i = 0; i < childForParentQues.size() - 1; i++) {
            //对题目排序
            for (int j = i + 1; j < childForParentQues.size(); j++) {
                if (childForParentQues.get(i).getSort() > childForParentQues.get(j).getSort()) {
                    TempMin = j;
                    if (TempMin != i) {
                        Question temQuestion = childForParentQues.get(i);
                        childForParentQues.set(i, childForParentQues.get(TempMin));
                        childForParentQues.set(TempMin, temQuestion);
                    }
                }
            }
        }

        //计算小题分值
        int count = childForParentQues.size();
        
        // Splits 100 points by cumulative integer shares so the parts always add to 100: with 3
        // children, i=0 gives 33-0=33, i=1 gives 66-33=33, i=2 gives 100-66=34. An empty list
        // skips the loop, so count 0 is never divided by.
        for (i = 0; i < childForParentQues.size(); i++) {
            childForParentQues.get(i).setSmallScore(100 * (i + 1) / count - 100 * i / count);
        }
        return childForParentQues;
    }

    /**
     * 大题排序
     *
     * @param temParentquestionInfos
     * @return
     */
    private ArrayList<Question> SortParent(ArrayList<Question> temParentquestionInfos) {
        // Selection sort by getTaskQueSort ascending, done in place; the same list object is
        // returned.
        int min_index;
        for (int k = 0; k < temParentquestionInfos.size() - 1; k++) {
            int i;
            min_index = k;
            for (i = k + 1; i < temParentquestionInfos.size(); i++)
                if (temParentquestionInfos.get(i).getTaskQueSort() < temParentquestionInfos.get(min_index).getTaskQueSort()) {
                    min_index = i;
                }
            // Swaps only when a smaller TaskQueSort was found further on.
            if (min_index != k) {
                Question TemParentQuestion = temParentquestionInfos.get(k);
                temParentquestionInfos.set(k, temParentquestionInfos.get(min_index));
                temParentquestionInfos.set(min_index, TemParentQuestion);
            }

        }
        return temParentquestionInfos;
    }

    /**
     * 根据ID查找试题列表的试题
     *
     * @param questionInfo
     * @param questionInfos
     * @return
     */

    public AllUnitInfo.QuestionInfo findQuesFromList(AllUnitInfo.QuestionInfo questionInfo, ArrayList<AllUnitInfo.QuestionInfo> questionInfos) {
        // Returns the first entry with the same question ID, or null when none matches.
        AllUnitInfo.QuestionInfo question = null;

        for (int i = 0; i < questionInfos.size(); i++) {

            if (questionInfo.getQuestionID().equals(questionInfos.get(i).getQuestionID())) {

                question = questionInfos.get(i);
                break;
            }
        }
        return question;
    }

    /**
     * 查找选择题的正确答案Sort
     *
     * @param selectList
     * @return
     */

    public static int getCorrectSelectSort(List<Question.SelectList> selectList) {
        // Defaults to 1 when the list is null or no option has IsAnswer equal to 1; otherwise the
        // first marked option's sort is returned.
        int sort = 1;
        if (selectList != null) {
            for (int i = 0; i < selectList.size(); i++) {
                if (1 == selectList.get(i).getIsAnswer()) {
                    sort = selectList.get(i).getSort();
                    break;
                }
            }
        }

        return sort;
    }


    /***
     *,返回选择题的ABC
     * @param sort
     */
    public static String getABCDEFG(int sort) {

        // Shifts the 1-based sort into uppercase ASCII: 1 becomes 65, which is 'A', and 3 becomes
        // 67, which is 'C'.
        int firstPosition = sort;
        firstPosition += 64;
        //将1转为A
        return "" + (char) firstPosition;
    }

    /***
     * 播放媒体文件，优先使用本地文件
     * @param
     * @return
     */
    public static void selectMediaSource(Context context, String unitId, String url) {
        // The local path comes from the file name at the end of url, so a stored copy is found
        // only under that same name.
        String path = cutUrlString(unitId, url);
        File file = new File(path);
        //本地文件存在则播放本地文件，否则播放编码后的网络地址
        if (file.exists()) {
            MediaPlayerUtil.playFromSdCard(context, path);
        } else {
            // No local copy, so the remote URL is played after encodeUrl has percent-encoded it.
            MediaPlayerUtil.playFromIntenet(context, encodeUrl(url));
        }
    }

    /***
     * 截取的URL，返回的是mp3文件夹的固定URl
     * @param unitId
     * @param url
     * @return
     */
    public static String cutUrlString(String unitId, String url) {


        String cutString = "";
        if (url == null || url == "") {
            // A null or empty URL leaves cutString empty, so the result is just the external
            // storage path.
            cutString = "";


        } else {
            Log.e(TAG, "url: " + url);
            //将“//”转为一个/
            cutString = url.replace("//", "/").trim();
            Log.e(TAG, "url: " + url);
            // String.split drops trailing empty strings, so a URL ending in "/" still yields its
            // last non-empty segment.
            String[] parts = cutString.split("/");
            Log.e(TAG, "parts: " + parts.toString());
            //截取到文件名字
            cutString = parts[parts.length - 1].trim();
            // Names containing .mp3 go under the unit's MP3 folder and names containing .jpg under
            // its image folder, both below Config.MAIN_FOLDER_URL; any other name is appended to
            // the storage path as it is.
            if (cutString.contains(".mp3")) {
                cutString = Config.MAIN_FOLDER_URL + unitId + Config.MP3_FOLDER + cutString;
            } else if (cutString.contains(".jpg")) {
                cutString = Config.MAIN_FOLDER_URL + unitId + Config.IMG_FOLDER + cutString;
            }
        }
        Log.e(TAG, "cutString: " + cutString);
        //返回拼接好的URL
        return Environment.getExternalStorageDirectory() + cutString.trim();
    }

    /***
     *
     * @param url
     * @return
     */
    public static String encodeUrl(String url) {
        String urlStr = null;
        // URLEncoder does form encoding, so a literal '+' becomes %2B first and is not hit by the
        // '+' to %20 step. Characters other than ':' and '/' stay encoded, e.g. "a b?x" becomes
        // "a%20b%3Fx".
        try {
            //将特殊字符'空格'得到的"+"号替换为"%20"
            urlStr = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20");
            //将所有的“：”和“/”编码后的字符换回来
            urlStr = urlStr.replaceAll("%3A", ":").replaceAll("%2F", "/");
            Log.e(TAG, "url: " + url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null only if the charset name is rejected, in which case the stack trace is printed.
        return urlStr;
    }

    /***
     * 对选择题列表进行排序
     * @param list
     * @return
     */
    public ArrayList<Question.SelectList> sortSelectList(List<Question.SelectList> list) {
        // Selection sort of options by getSort ascending, in place; e.g. sorts 3, 1, 2 end up as
        // 1, 2, 3.
        int TempMin;
        int i = 0;

        //选择排序
        for (i = 0; i < list.size() - 1; i++) {
            TempMin = i;
            //对题目排序
            for (int j = i + 1; j < list.size(); j++) {
                if (list.get(TempMin).getSort() > list.get(j).getSort()) {
                    TempMin = j;
                }
            }
            if (TempMin != i) {
                Question.SelectList selectList = list.get(i);
                list.set(i, list.get(TempMin));
                list.set(TempMin, selectList);
            }
        }
        // The same list object is cast and returned, so callers must pass an ArrayList or the cast
        // throws ClassCastException.
        return (ArrayList<Question.SelectList>) list;
    }

    /***
     * 播放或录音前的判断
     * @param context
     * @param handler
     * @param mPages
     * @param mPosition
     * @param isFinish
     */
    public static void getAppUploadAudioUrl(final Context context, final Handler handler, final List<Question>
            mPages, final int mPosition, final int isFinish) {
        new RequestParams();

        //M1题型时根据完成状态读取对应的录音地址
        if (mPages.get(mPosition).getQuestionModel().trim().equals(QuestionTypes.M1.toString())) {
            mPages.get(mPosition).getQuestionID();
            if (isFinish == 1) {
                mPages.get(mPosition).getHighScoreUrl();
            } else {
                mPages.get(mPosition).getCurrScoreUrl();
            }
        }
    }

    /****
     * //判断分数对应的颜色
     * @param score
     */
    public static void scoreSetTextColor(Context context,TextView result,float score) {
        // Scores of 60 and above get the right-answer colour; anything lower, e.g. 59.5, gets the
        // wrong-answer colour.
        if(score>=60){
            result.setTextColor(context.getResources().getColor(R.color.homework_score_textsize_right));
        }else {
            result.setTextColor(context.getResources().getColor(R.color.homework_score_textsize_wrong));
        }
    }

    /**
     * 判断是否为快速点击(防止在时间可外快速点击)
     *
     * @return
     */
    public static boolean isFastDoubleClick(long time) {
        // Milliseconds, the same unit as time.
        long currentTime = System.currentTimeMillis();
        boolean isFast;
        // Measured from the last accepted click only: with time 500, calls at 300 and 600 ms after
        // an accepted one give fast, then not fast, because a rejected call does not move
        // lastClickTime.
        if (currentTime - lastClickTime < time) {
            isFast = true;
            Log.e(TAG, "连续点击按钮间隔时间太短");
        } else {
            // Only accepted clicks update the shared timestamp; as it starts at 0, the first call
            // in the process is always accepted.
            lastClickTime = currentTime;
            isFast = false;
        }
        return isFast;
    }

    public static void SaveStuAnswer(final Context context, final Question smallQuestion, int sort, final int right, final BaseAdapter baseAdapter) {
        // Posts one answered child question; user and task IDs are read from SharedPreferencesUtil
        // at call time.
        HttpUtils httpUtils = MyHttpUtils.getInstence(context);
        RequestParams params = new RequestParams();
        params.addBodyParameter("StudentID", SharedPreferencesUtil.getUserID());
        params.addBodyParameter("StuTaskID", SharedPreferencesUtil.getStuTaskID());
        params.addBodyParameter("ParentID", smallQuestion.getParentID());
        params.addBodyParameter("QuestionID", smallQuestion.getQuestionID());
        int answerTime = DateDiff.getMinutes();
        // Spend time is sent in whole minutes and never below 1, so an answer within the first
        // minute still reports 1.
        if(answerTime == 0 ){
            answerTime =1;
        }
        params.addBodyParameter("SpendTime", String.valueOf(answerTime));
        params.addBodyParameter("IsRight", String.valueOf(right));
        // StuAnswer carries the chosen option's sort number, and StuScore the share set by
        // SortChildQuesInParrent.
        params.addBodyParameter("StuAnswer", String.valueOf(sort));
        params.addBodyParameter("StuScore", String.valueOf(smallQuestion.getSmallScore()));
        params.addBodyParameter("Award", String.valueOf(smallQuestion.getAward()));
        params.addBodyParameter("AnswerSystem", "android");
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.SaveStuAnswer, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the question is only logged and stays unfinished.
                Log.e(smallQuestion.getQuestionModel().toString(), "保存作业失败");

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(smallQuestion.getQuestionModel().toString(), "保存作业" + responseInfo.result);
                Log.e(smallQuestion.getQuestionModel().toString(), "保存作业成功");
                // Success here means the HTTP call completed; the body is logged but not parsed,
                // then the question is marked finished and the adapter redrawn so lists show the
                // new state.
                smallQuestion.setFinish(true);
                baseAdapter.notifyDataSetChanged();
            }
        });
    }


    public static void SavaReDoAnswer(final Context context, String QuestionId, final int isRight) {
        // Reports the result of a redone wrong question; the outcome is only logged and nothing is
        // updated.
        HttpUtils httpUtils = MyHttpUtils.getInstence(context);
        RequestParams params = new RequestParams();
        params.addBodyParameter("StuTaskID", SharedPreferencesUtil.getStuTaskID());
        params.addBodyParameter("QuestionID", QuestionId);
        params.addBodyParameter("IsRight", String.valueOf(isRight));

        httpUtils.send(HttpRequest.HttpMethod.POST, Config.SaveStuWrongQue, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {

                Log.e(TAG, "错题重做提交失败:" + msg);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "提交信息" + responseInfo.result);
                try {


                    // Expects a JSON body with a boolean Success and a Message; a body without
                    // them ends in the JSONException branch.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("Success")) {

                        Log.e(TAG, "错题重做提交成功" + jsonObject.get("Message"));

                    } else {
                        Log.e(TAG, "错题重做提交失败" + jsonObject.get("Message"));
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "错题重做提交异常");
                }

            }
        });
    }

    public static void SubmitStuAnswer(final Context context, final Handler handler) {

        // Submits the whole student task and reports the outcome only through handler messages.
        HttpUtils httpUtils = MyHttpUtils.getInstence(context);
        RequestParams params = new RequestParams();
        params.addBodyParameter("StudentID", SharedPreferencesUtil.getUserID());
        params.addBodyParameter("StuTaskID", SharedPreferencesUtil.getStuTaskID());
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.SubmitTask, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {

                Log.e(TAG, "提交作业失败");
                // 17895698 is sent on every failure path (HTTP failure, Success false or
                // unreadable JSON) and 17895697 only when Success is true, so the handler must
                // handle both codes.
                handler.sendEmptyMessage(17895698);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "提交作业成功" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("Success")) {

                        handler.sendEmptyMessage(17895697);
                    } else {
                        handler.sendEmptyMessage(17895698);
                    }

                } catch (JSONException e) {
                    handler.sendEmptyMessage(17895698);
                    e.printStackTrace();
                }

            }
        });


    }


    /**
     * 转换作答时长的时间显示，精确到分钟
     *
     * @param useTime
     * @return
     */
    public static String transfationTime(int useTime) {

        // Rounds up to whole minutes: 125 gives "3分钟", 120 gives "2分钟", 45 gives "1分钟" and 0 gives
        // "0分钟".
        StringBuilder sb = new StringBuilder();
        String minute = null;
        // Values under 60 take the second branch, which only tells zero apart from a partial
        // minute.
        if ((useTime / 60) != 0) {

            if ((useTime % 60) == 0) {
                sb.append((useTime / 60) + "分钟");
            } else {
                sb.append((useTime / 60 + 1) + "分钟");
            }
            minute = sb.toString();
        } else {
            if ((useTime % 60) == 0) {
                sb.append("0分钟");
                minute = sb.toString();
            } else if ((useTime % 60) != 0) {
                sb.append("1分钟");
                minute = sb.toString();
            }
        }
        return minute;
    }

    /**
     * 转换作答时长的时间显示，精确到小时或分钟
     *
     * @param useTime
     * @return
     */
    public static String classFragmentTime(int useTime) {

        // Uses the largest unit that fits and rounds up: 3700 gives "2时", 3600 gives "1时", 61
        // gives "2min", 59 gives "1min" and 0 gives "0min".
        StringBuilder sb = new StringBuilder();
        String minute = null;
        if ((useTime / 3600) != 0) {
            // Dividing by a double before Math.ceil lets a partial hour round up; integer division
            // alone would cut it off.
            sb.append((int) Math.ceil(useTime / 3600.0) + "时");
            minute = sb.toString();
        } else if (((useTime / 60) != 0)) {
            sb.append((int) Math.ceil(useTime / 60.0) + "min");
            minute = sb.toString();
        } else if ((useTime) > 0) {
            sb.append("1" + "min");
            minute = sb.toString();
        } else {
            sb.append("0" + "min");
            minute = sb.toString();
        }
        return minute;
    }

    /**
     * 原样返回文本
     *
     * @param questionPasterName
     * @return
     */
    public static String textHandle(String questionPasterName) {
        return questionPasterName;
    }

    /**
     * 将所有年级与册数组合，得到全部书本信息
     *
     * @param allUnitInfo
     * @return
     */
    public ArrayList<BookInfo> getAllBooks(AllUnitInfo allUnitInfo) {

        // Grade and volume entries are copied into new inner instances made with allUnitInfo.new
        // before they are combined.
        ArrayList<AllUnitInfo.GradeInfo> gradeInfos = allUnitInfo.getGradeList();
        ArrayList<AllUnitInfo.BookReelInfo> bookReelInfos = allUnitInfo.getBookReelList();
        ArrayList<AllUnitInfo.BookReelInfo> temBookReelInfos = new ArrayList();
        ArrayList<AllUnitInfo.GradeInfo> temGradeInfos = new ArrayList();
        ArrayList<BookInfo> books = new ArrayList();

        for (int i = 0; i < bookReelInfos.size(); i++) {
            AllUnitInfo.BookReelInfo bookReelInfo = allUnitInfo.new BookReelInfo(bookReelInfos.get(i).getBookReelID(),
                    bookReelInfos.get(i).getBookReelName());
            temBookReelInfos.add(bookReelInfo);

        }

        for (int i = 0; i < gradeInfos.size(); i++) {
            AllUnitInfo.GradeInfo gradeInfo = allUnitInfo.new GradeInfo(gradeInfos.get(i).getGradeID(),
                    gradeInfos.get(i).getGradeName());
            temGradeInfos.add(gradeInfo);

        }


        // Cross product, grade first: 2 grades and 2 volumes give G1V1, G1V2, G2V1, G2V2; an empty
        // list on either side gives no books.
        for (int i = 0; i < temGradeInfos.size(); i++) {
            for (int j = 0; j < temBookReelInfos.size(); j++) {
                books.add(new BookInfo(temGradeInfos.get(i).getGradeID(), temGradeInfos.get(i).getGradeName(),
                        temBookReelInfos.get(j).getBookReelID(), temBookReelInfos.get(j).getBookReelName()));
            }
        }
        return books;

    }


    /**
     * 获取册数信息
     *
     * @param allUnitInfo
     * @return
     */

    public ArrayList<String> getBooksString(AllUnitInfo allUnitInfo) {
        ArrayList<String> booksString = new ArrayList<>();
        ArrayList<BookInfo> bookInfos = getAllBooks(allUnitInfo);
        for (int i = 0; i < bookInfos.size(); i++) {
            // Grade name directly followed by volume name with no separator; order matches
            // getAllBooks, so index i names the same book in both lists.
            booksString.add(bookInfos.get(i).getGradeName() + bookInfos.get(i).getBookReelName());
        }
        return booksString;
    }

    /**
     * 返回完整的册数名，年级名+册数名
     *
     * @param allUnitInfo
     * @return
     */

    public String appendBookNameByGradeIdAndbookReelID(String GradeId, String ReelID, AllUnitInfo allUnitInfo) {

        String gradeNameString = null;
        String bookReelNameString = null;
        ArrayList<AllUnitInfo.GradeInfo> gradeInfos = allUnitInfo.getGradeList();
        ArrayList<AllUnitInfo.BookReelInfo> bookReelInfos = allUnitInfo.getBookReelList();

        // There is no break, so the last matching grade wins; volumes below work the same way.
        for (int i = 0; i < gradeInfos.size(); i++) {
            if (GradeId.equals(gradeInfos.get(i).getGradeID())) {
                gradeNameString = gradeInfos.get(i).getGradeName();
            }

        }
        for (int i = 0; i < bookReelInfos.size(); i++) {
            if (ReelID.equals(String.valueOf(bookReelInfos.get(i).getBookReelID()))) {
                bookReelNameString = bookReelInfos.get(i).getBookReelName();
            }
        }
        // An unmatched part stays null, and string concatenation turns it into the text "null" in
        // the result.
        return gradeNameString + bookReelNameString;
    }

    /**
     * 返回版本信息
     *
     * @param EditionID
     * @return
     */

    public String findEditionName(String EditionID, AllUnitInfo allUnitInfo) {

        // Returns the first edition whose ID, as text, equals EditionID; a null or empty list, or
        // no match, gives null.
        ArrayList<AllUnitInfo.EditionInfo> editionInfos = allUnitInfo.getEditionList();
        if (editionInfos != null && editionInfos.size() > 0) {
            for (int i = 0; i < editionInfos.size(); i++) {
                if (String.valueOf(editionInfos.get(i).getEditionID()).equals(EditionID)) {

                    return editionInfos.get(i).getEditionName();
                }
            }
        }
        return null;
    }

    /***
     * 按列表顺序重新编号任务
     */
    public ArrayList<Task> SortTasks(List<Task> tasks_list){

        // Copies each task with its question ID and round and uses its list index as the new
        // number, so numbering starts at 0 and follows list order; the input tasks are not
        // changed.
        ArrayList<Task> tasks = new ArrayList<>();
        for (int i = 0 ;i<tasks_list.size();i++){
            tasks.add(new Task(tasks_list.get(i).getQuestionID(),tasks_list.get(i).getRound(),i));
        }
        return tasks;
    }


    public static CharSequence textHandle(final Context context,String text) {
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Each img source must be a decimal drawable resource ID; Integer.parseInt throws
                // for any other source.
                int id = Integer.parseInt(source);

                Drawable d = context.getResources().getDrawable(id);
                // Html needs bounds to draw the image, so the drawable is sized to its intrinsic
                // width and height.
                d.setBounds(0, 0, d.getIntrinsicWidth(),d.getIntrinsicHeight());
                return d;
            }
        };
        // No tag handler is passed, so tags that Html does not know are ignored.
        return Html.fromHtml(text,imageGetter,null);

    }

    public static void submitBlankAnswer(Context context, Question smallQuestion, String StuBlankAnswer, int right) {
        //判断当前有无网络 ，必须有网络才能提交，无网络提示用户读取网络
        if(!NetWorkHelper.IsHaveInternet(context)){
            // Without a network connection nothing is sent and only a toast is shown; the question
            // stays unfinished.
            Toast_Util.ToastTisString(context,"当前没有网络无法保持作业记录，请连接网络后再重试");
        }else {
            // Same fields and endpoint as SaveStuAnswer, except that StuAnswer carries the typed
            // text instead of an option number.
            HttpUtils httpUtils = MyHttpUtils.getInstence(context);
            RequestParams params = new RequestParams();
            params.addBodyParameter("StudentID", SharedPreferencesUtil.getUserID());
            params.addBodyParameter("StuTaskID", SharedPreferencesUtil.getStuTaskID());
            params.addBodyParameter("ParentID", smallQuestion.getParentID());
            params.addBodyParameter("QuestionID", smallQuestion.getQuestionID());
            int answerTime = DateDiff.getMinutes();
            if (answerTime == 0) {
                answerTime = 1;
            }
            params.addBodyParameter("SpendTime", String.valueOf(answerTime));
            params.addBodyParameter("IsRight", String.valueOf(right));
            params.addBodyParameter("StuAnswer", StuBlankAnswer);
            params.addBodyParameter("StuScore", String.valueOf(smallQuestion.getSmallScore()));
            params.addBodyParameter("Award", String.valueOf(smallQuestion.getAward()));
            params.addBodyParameter("AnswerSystem", "android");
            httpUtils.send(HttpRequest.HttpMethod.POST, Config.SaveStuAnswer, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e(smallQuestion.getQuestionModel().toString(), "保存作业失败");

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e(smallQuestion.getQuestionModel().toString(), "保存作业" + responseInfo.result);
                    Log.e(smallQuestion.getQuestionModel().toString(), "保存作业成功");
                    // Marks the question finished, but no adapter is refreshed here, unlike
                    // SaveStuAnswer.
                    smallQuestion.setFinish(true);
                }
            });
        }


    }
}
