/*
 * A subject's ID and name, read only through getters.
 */
package com.zalrino.sunnytask.info;

/**
 * 科目信息
 */
public class SubjectInfo {
    private String SubjectID;
    private String SubjectName;

    public String getSubjectID() {
        return SubjectID;
    }

    public String getSubjectName() {
        return SubjectName;
    }
}
