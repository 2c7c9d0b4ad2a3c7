/*
 * Models a question from homework details or from the wrong-question list. A big question carries
 * its sub-questions in SmallQuestions, and a sub-question names its big question through ParentID.
 * Server fields such as options, correct answers, the student's answer and the per-pass
 * follow-read records are read through getters. The client-side fields are changed through setters
 * while a task is worked through. setParentName and setOnceTimeScore accept a value and discard
 * it.
 */
package com.zalrino.sunnytask.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目（作业详情、错题列表的 Data 数组元素）
 * Field names are the JSON keys. SmallQuestions, SmallScore, Finish, Done, Type,
 * M2Score, M2Time and M2YzsUrl are filled on the client.
 */
public class Question {
    private String QuestionID;
    private String ParentID;// 为空表示大题
    private String QuestionTitle;
    private String QuestionContent;
    private String QuestionModel;// 题型
    private int TaskQueSort;// 大题在作业中的顺序
    private int Sort;// 小题在大题中的顺序
    private String Mp3Url;
    private String ImgUrl;
    private int Round;// M2 至少跟读遍数
    /**
     * Kept as text, so any numeric use of the rate has to parse it first.
     */
    private String WrongRate;// 错误率
    private String SecondContent;// 拼音
    private String Award;
    private String HighScoreUrl;
    private String CurrScoreUrl;
    private List<SelectList> SelectList;// 选项
    private List<BlankAnswer> BlankAnswer;// 正确答案
    private StuAnswer StuAnswer;// 学生的答案
    private List<ReadRecordList> ReadRecordList;// M2 每遍跟读的成绩

    /**
     * Declared as a List, but its setter accepts only an ArrayList; it stays null until
     * setSmallQuestions is called.
     */
    private List<Question> SmallQuestions;// 大题的小题
    private float SmallScore;// 小题分值
    private boolean Finish;
    private boolean Done;
    private String Type;
    /**
     * The three M2 values are stored as text, and this class does no conversion on them.
     */
    private String M2Score;
    private String M2Time;
    private String M2YzsUrl;

    public String getQuestionID() {
        return QuestionID;
    }

    public String getParentID() {
        return ParentID;
    }

    public String getQuestionTitle() {
        return QuestionTitle;
    }

    public String getQuestionContent() {
        return QuestionContent;
    }

    /**
     * QuestionContent and TaskQueSort are the only server fields with setters, so content can be
     * rewritten on the client after loading.
     */
    public void setQuestionContent(String questionContent) {
        QuestionContent = questionContent;
    }

    public String getQuestionModel() {
        return QuestionModel;
    }

    public int getTaskQueSort() {
        return TaskQueSort;
    }

    /**
     * Overwrites the server's order value, so any later sorting by getTaskQueSort follows the new
     * value.
     */
    public void setTaskQueSort(int taskQueSort) {
        TaskQueSort = taskQueSort;
    }

    public int getSort() {
        return Sort;
    }

    public String getMp3Url() {
        return Mp3Url;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public int getRound() {
        return Round;
    }

    public String getWrongRate() {
        return WrongRate;
    }

    public String getSecondContent() {
        return SecondContent;
    }

    public String getAward() {
        return Award;
    }

    public String getHighScoreUrl() {
        return HighScoreUrl;
    }

    public String getCurrScoreUrl() {
        return CurrScoreUrl;
    }

    public List<SelectList> getSelectList() {
        return SelectList;
    }

    public List<BlankAnswer> getBlankAnswer() {
        return BlankAnswer;
    }

    public StuAnswer getStuAnswer() {
        return StuAnswer;
    }

    public List<ReadRecordList> getReadRecordList() {
        return ReadRecordList;
    }

    /**
     * 大题标题：没有地方读取，不保存
     */
    public void setParentName(String parentName) {
    }

    public List<Question> getSmallQuestions() {
        return SmallQuestions;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getSmallQuestions.
     */
    public void setSmallQuestions(ArrayList<Question> smallQuestions) {
        SmallQuestions = smallQuestions;
    }

    public float getSmallScore() {
        return SmallScore;
    }

    public void setSmallScore(float smallScore) {
        SmallScore = smallScore;
    }

    public boolean isFinish() {
        return Finish;
    }

    public void setFinish(boolean finish) {
        Finish = finish;
    }

    public boolean isDone() {
        return Done;
    }

    public void setDone(boolean done) {
        Done = done;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getM2Score() {
        return M2Score;
    }

    public void setM2Score(String m2Score) {
        M2Score = m2Score;
    }

    public String getM2Time() {
        return M2Time;
    }

    public void setM2Time(String m2Time) {
        M2Time = m2Time;
    }

    public String getM2YzsUrl() {
        return M2YzsUrl;
    }

    public void setM2YzsUrl(String m2YzsUrl) {
        M2YzsUrl = m2YzsUrl;
    }

    /**
     * 一遍跟读的得分：没有地方读取，不保存
     */
    public void setOnceTimeScore(int onceTimeScore) {
    }

    /**
     * 选项
     */
    public static class SelectList {
        private int Sort;// 选项序号，从1开始
        private int IsAnswer;// 1 表示正确选项
        private String SelectItem;
        private String ImgUrl;

        public int getSort() {
            return Sort;
        }

        public int getIsAnswer() {
            return IsAnswer;
        }

        public String getSelectItem() {
            return SelectItem;
        }

        public String getImgUrl() {
            return ImgUrl;
        }
    }

    /**
     * 正确答案
     */
    public static class BlankAnswer {
        private String Answer;

        public String getAnswer() {
            return Answer;
        }
    }

    /**
     * 学生的答案
     */
    public static class StuAnswer {
        private String Answer;
        /**
         * Kept as a String, so the unscored mark is the text "-1"; checks must either compare text
         * or parse the value first.
         */
        private String StuScore;// -1 表示未评分
        /**
         * An int flag like SelectList.IsAnswer, not a boolean.
         */
        private int IsRight;

        public String getAnswer() {
            return Answer;
        }

        public String getStuScore() {
            return StuScore;
        }

        public int getIsRight() {
            return IsRight;
        }
    }

    /**
     * M2 每遍跟读的成绩
     */
    public static class ReadRecordList {
        /**
         * A float here, while StuAnswer.StuScore is a String, so the two scores need different
         * handling.
         */
        private float StuScore;
        /**
         * The follow-read pass this record belongs to; it can be compared with Question.getRound,
         * the minimum number of passes.
         */
        private int Round;

        public float getStuScore() {
            return StuScore;
        }

        public int getRound() {
            return Round;
        }
    }
}
