/*
 * Holds one blank of an M8 answer as strings: the student's value, the correct answer and a type.
 * Each field is null until set, and the accessors do no checking.
 */
package com.zalrino.sunnytask.bean;

/**
 * M8 题：每个空的输入数据
 */
public class S_M8_InputBean {
    private String name;// 学生填的值
    private String realAnswer;// 正确答案
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealAnswer() {
        return realAnswer;
    }

    public void setRealAnswer(String realAnswer) {
        this.realAnswer = realAnswer;
    }

    /**
     * 题目ID：没有地方读取，不保存
     */
    public void setId(String id) {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
