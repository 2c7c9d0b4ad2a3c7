/*
 * Holds a class list together with context values that come with it: the last class ID, the server
 * time, the week and the current term. Every value is stored exactly as given, dates and counts
 * stay strings, and nothing has a default.
 */
package com.zalrino.sunnytask.bean;

import com.zalrino.sunnytask.info.ClassInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取老师班级实体类
 */
public class TeacherClassBean implements Serializable {
    /**
     * The list is returned and replaced by reference; the bean keeps no copy of it.
     */
    private ArrayList<ClassInfo> Classes;

    public ArrayList<ClassInfo> getClasses() {
        return Classes;
    }

    public void setClasses(ArrayList<ClassInfo> classes) {
        Classes = classes;
    }

    private String LastClassID;

    public String getLastClassID() {
        return LastClassID;
    }

    public void setLastClassID(String lastClassID) {
        LastClassID = lastClassID;
    }

    private String SysTime;// [DateTime] 服务器当前实际时间

    public String getSysTime() {
        return SysTime;
    }

    public void setSysTime(String sysTime) {
        SysTime = sysTime;
    }

    private String Weekday;// [string] 今天是第几周

    public String getWeekday() {
        return Weekday;
    }

    public void setWeekday(String weekday) {
        Weekday = weekday;
    }

    private String CurrentTerm;// [string] 当前学期

    public String getCurrentTerm() {
        return CurrentTerm;
    }

    public void setCurrentTerm(String currentTerm) {
        CurrentTerm = currentTerm;
    }
}
