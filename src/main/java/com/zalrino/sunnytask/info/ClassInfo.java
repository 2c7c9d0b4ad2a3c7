/*
 * Describes one class as read from the server, plus a selection flag kept on the client. It is
 * Serializable, and every field is a String or a boolean.
 */
package com.zalrino.sunnytask.info;

import java.io.Serializable;

/**
 * 班级信息
 */
public class ClassInfo implements Serializable {
    private String ClassID;
    private String ClassName;
    private String GradeID;// 年级编号
    private String SchoolID;
    /**
     * A String, so the check described in this comment is a text comparison with "0", not a
     * numeric one.
     */
    private String IsEmpty;// "0" 表示班级里有学生
    /**
     * 是否选中（本地）
     */
    public boolean isOclick;

    public String getClassID() {
        return ClassID;
    }

    public String getClassName() {
        return ClassName;
    }

    public String getGradeID() {
        return GradeID;
    }

    public String getSchoolID() {
        return SchoolID;
    }

    public String getIsEmpty() {
        return IsEmpty;
    }

    /**
     * Writes the public isOclick field, which callers can also set directly; there is no getter,
     * so reads go to the field itself.
     */
    public void setOclick(boolean oclick) {
        isOclick = oclick;
    }
}
