/*
 * Holds the data for sending a task as one Serializable object. It carries plain String fields for
 * user, task, class, school and unit identifiers and for per-student values. It also carries two
 * lists: the target classes as SendClassBean pairs and the task's questions as Task objects. Every
 * member is a getter or setter with no checks, so values such as Deadline, TaskCount or StuScore
 * are kept as unparsed text, and any field stays null until set.
 */
package com.zalrino.sunnytask.bean;

import com.zalrino.sunnytask.info.Task;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 发送作业实体类
 */

public class SendDataBean implements Serializable {
    /**
     * None of these fields has a default, so a getter returns null for any field never set, and
     * the caller must format counts and dates as strings itself.
     */
    private String UserID;
    private String TaskTitle;
    private String Deadline;
    private String SubjectID;
    private String ClassID;
    private String TaskCount;
    private String RequireTime;
    private String SchoolID;
    private String UnitID;
    private String TaskID;

    /**
     * These identifiers for a question, its parent and a student's task record, plus the student's
     * score, sit beside the task-level fields with nothing tying the two groups together. Each can
     * be set independently.
     */
    private String ParentID;
    private String QuestionID;
    private String StuTaskID;
    private String StuScore;

    public String getStuScore() {
        return StuScore;
    }

    public void setStuScore(String stuScore) {
        StuScore = stuScore;
    }

    public String getStuTaskID() {
        return StuTaskID;
    }

    public void setStuTaskID(String stuTaskID) {
        StuTaskID = stuTaskID;
    }

    public String getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(String questionID) {
        QuestionID = questionID;
    }

    public String getParentID() {
        return ParentID;
    }

    public void setParentID(String parentID) {
        ParentID = parentID;
    }

    public String getTaskID() {
        return TaskID;
    }

    public void setTaskID(String taskID) {
        TaskID = taskID;
    }

    /**
     * getClasses returns this list itself, not a copy, so adding to the returned list changes the
     * bean.
     */
    private ArrayList<SendClassBean> Classes;
    /**
     * Held and returned by reference, like Classes.
     */
    private ArrayList<Task> TaskQuestions;

    public ArrayList<SendClassBean> getClasses() {
        return Classes;
    }

    public void setClasses(ArrayList<SendClassBean> classes) {
        Classes = classes;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getTaskTitle() {
        return TaskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        TaskTitle = taskTitle;
    }

    public String getDeadline() {
        return Deadline;
    }

    public void setDeadline(String deadline) {
        Deadline = deadline;
    }

    public String getSubjectID() {
        return SubjectID;
    }

    public void setSubjectID(String subjectID) {
        SubjectID = subjectID;
    }

    public String getClassID() {
        return ClassID;
    }

    public void setClassID(String classID) {
        ClassID = classID;
    }

    public String getTaskCount() {
        return TaskCount;
    }

    public void setTaskCount(String taskCount) {
        TaskCount = taskCount;
    }

    public String getRequireTime() {
        return RequireTime;
    }

    public void setRequireTime(String requireTime) {
        RequireTime = requireTime;
    }

    public String getSchoolID() {
        return SchoolID;
    }

    public void setSchoolID(String schoolID) {
        SchoolID = schoolID;
    }

    public String getUnitID() {
        return UnitID;
    }

    public void setUnitID(String unitID) {
        UnitID = unitID;
    }

    /**
     * One target class as a class and grade identifier pair. It is static, so it can be built
     * without an outer bean, and Serializable, so the Classes list can be serialized with the
     * outer bean.
     */
    public static class SendClassBean implements Serializable {
        /**
         * The arguments come class first and grade second, while the fields are declared grade
         * first. Because both are String, swapping them compiles without complaint.
         */
        public SendClassBean(String ClassID, String GradeID) {
            this.ClassID = ClassID;
            this.GradeID = GradeID;
        }

        private String GradeID;
        private String ClassID;

        public String getGradeID() {
            return GradeID;
        }

        public void setGradeID(String gradeID) {
            GradeID = gradeID;
        }

        public String getClassID() {
            return ClassID;
        }

        public void setClassID(String classID) {
            ClassID = classID;
        }

    }

    public ArrayList<Task> getTaskQuestions() {
        return TaskQuestions;
    }

    public void setTaskQuestions(ArrayList<Task> taskQuestions) {
        TaskQuestions = taskQuestions;
    }
}
