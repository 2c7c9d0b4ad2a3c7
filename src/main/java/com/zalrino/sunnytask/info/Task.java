/*
 * Holds one question chosen for a task, with its id, round and sort position and an optional
 * title, and defines equality by question id.
 */
package com.zalrino.sunnytask.info;

/**
 * 功能：布置完成后，保存的任务类TaskActivity对应适配器统一使用该这个数据
 */
public class Task {
    private String QuestionTitle;
    private String QuestionID;
    private int Round;
    private int Sort;

    public String getQuestionTitle() {
        return QuestionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        QuestionTitle = questionTitle;
    }

    /**
     * Leaves QuestionTitle null; the four-argument form sets it from name.
     */
    public Task(String QuestionID, int Round, int Sort) {
        this.QuestionID = QuestionID;
        this.Round = Round;
        this.Sort = Sort;
    }

    public Task(String QuestionID, int Round, int Sort, String name) {
        this.QuestionID = QuestionID;
        this.Round = Round;
        this.Sort = Sort;
        this.QuestionTitle = name;
    }

    public String getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(String questionID) {
        QuestionID = questionID;
    }

    public int getRound() {
        return Round;
    }

    public void setRound(int round) {
        Round = round;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    /**
     * Two tasks are equal when their QuestionIDs are equal, whatever their Round, Sort or title,
     * so contains, indexOf and remove on a list of Tasks match by question.
     */
    @Override
    public boolean equals(Object o) {
        Task task = (Task) o;
        return this.QuestionID.equals(task.getQuestionID());
    }
}
