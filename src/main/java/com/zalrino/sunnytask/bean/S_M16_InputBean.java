/*
 * Holds one item of an M16 answer as plain strings: the number the student entered, the correct
 * answer, the item's content, the question id and a type. The accessors only read and write the
 * fields, with no checks, and every field is null until it is set.
 */
package com.zalrino.sunnytask.bean;

/**
 * M16 题：每一项的输入数据
 */
public class S_M16_InputBean {
    private String sort;// 学生填的序号
    private String realAnswer;// 正确答案
    private String content;// 该项的内容
    private String questionId;
    private String type;

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getRealAnswer() {
        return realAnswer;
    }

    public void setRealAnswer(String realAnswer) {
        this.realAnswer = realAnswer;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
