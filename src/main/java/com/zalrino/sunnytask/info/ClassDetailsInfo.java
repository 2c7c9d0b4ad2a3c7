/*
 * Holds one task record, as found in the ClassTasks array of the sample above, in private fields
 * that each have a getter and a setter, with no other logic. The field names match the JSON keys
 * letter for letter, which a parser that binds by name needs in order to fill them. Most values
 * are kept as strings even where the sample sends numbers or booleans, so callers parse them
 * themselves; StuTaskState alone is an int.
 */
package com.zalrino.sunnytask.info;

/**
 * 功能：查看任务接口中data部分的信息
 * * {"Success":true,"Message":"获取成功！","Data":{"ClassTasks":[{"TaskID":"829","TaskTitle":"测试2",
 * "ClassID":31,"TeacherID":1,"CreateDate":"2015-07-29T13:33:23.093","Deadline":"2015-07-30T12:34:28.403",
 * "TaskState":0,"IsTransfer":false,"StuTaskID":"239","StudentID":0,"TrueName":null,"DoDate":null,"SubmitDate":null,
 * "SpendTime":0,"StuScore":7,"Award":1},{"TaskID":"828","TaskTitle":"测试1","ClassID":31,"TeacherID":1,"CreateDate":
 * "2015-07-29T12:20:13.11","Deadline":"2015-07-30T12:34:28.403","TaskState":0,"IsTransfer":false,"StuTaskID":"240",
 * "StudentID":0,"TrueName":null,"DoDate":null,"SubmitDate":null,"SpendTime":0,"StuScore":0,"Award":0}],
 * "StudentTasks":[]},"Code":"ED0000"}
 */
public class ClassDetailsInfo {
    private String TaskID, TaskTitle;//保存到,作业ID,作业标题,
    /**
     * Sent as a bare number in the sample, for example 31, yet stored as text; compare it as a
     * string or parse it first.
     */
    private String ClassID;//班级ID
    private String TeacherID;//老师ID
    private String CreateDate;//老师发布作业的时间
    private String Deadline;//提交截止时间
    /**
     * The sample sends the number 0 here, and it is held as a String like the other numeric
     * fields.
     */
    private String TaskState;//暂时不知道干啥用的，传递过来是个0

    /**
     * The sample sends the JSON boolean false into this String field, so readers get text, not a
     * boolean.
     */
    private String IsTransfer; //暂时不知道干啥用的,学校通知
    private String StuTaskID;//学生作业ID
    private String StudentID; //学生ID，
    /**
     * The sample has StudentID 0 and TrueName null, so a null result from the getter is normal.
     */
    private String TrueName;//学生名字
    private String DoDate; // 学生做作业的时间
    private String SubmitDate;//提交时间
    private String SpendTime; //花费的时间
    /**
     * In the first sample task StuScore is 7 and Award is 1; the second task has 0 for both.
     */
    private String StuScore;//学生的成绩
    private String Award; //给予的奖励
    /**
     * Semester, StuTaskState, AvgScore and AvgSpendTime are absent from the sample, so for such a
     * response they stay null, or 0 for the int.
     */
    private String Semester;//暂时不知道干啥用的
    private int StuTaskState;// 任务状态
    private String AvgScore;//平均成绩
    private String AvgSpendTime;//平均用时

    /**
     * Returns 0 when no value was set, because the field is a primitive int.
     */
    public int getStuTaskState() {
        return StuTaskState;
    }

    public void setStuTaskState(int stuTaskState) {
        StuTaskState = stuTaskState;
    }

    /**
     * Returns null when no value was set, as every String getter here does.
     */
    public String getAvgScore() {
        return AvgScore;
    }

    public void setAvgScore(String avgScore) {
        AvgScore = avgScore;
    }

    public String getAvgSpendTime() {
        return AvgSpendTime;
    }

    public void setAvgSpendTime(String avgSpendTime) {
        AvgSpendTime = avgSpendTime;
    }

    public String getTaskID() {
        return TaskID;
    }

    public void setTaskID(String taskID) {
        TaskID = taskID;
    }

    public String getTaskTitle() {
        return TaskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        TaskTitle = taskTitle;
    }

    public String getClassID() {
        return ClassID;
    }

    public void setClassID(String classID) {
        ClassID = classID;
    }

    public String getTeacherID() {
        return TeacherID;
    }

    public void setTeacherID(String teacherID) {
        TeacherID = teacherID;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getDeadline() {
        return Deadline;
    }

    public void setDeadline(String deadline) {
        Deadline = deadline;
    }

    public String getTaskState() {
        return TaskState;
    }

    public void setTaskState(String taskState) {
        TaskState = taskState;
    }

    public String getIsTransfer() {
        return IsTransfer;
    }

    public void setIsTransfer(String isTransfer) {
        IsTransfer = isTransfer;
    }

    public String getStuTaskID() {
        return StuTaskID;
    }

    public void setStuTaskID(String stuTaskID) {
        StuTaskID = stuTaskID;
    }

    public String getStudentID() {
        return StudentID;
    }

    public void setStudentID(String studentID) {
        StudentID = studentID;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

    public String getDoDate() {
        return DoDate;
    }

    public void setDoDate(String doDate) {
        DoDate = doDate;
    }

    public String getSubmitDate() {
        return SubmitDate;
    }

    public void setSubmitDate(String submitDate) {
        SubmitDate = submitDate;
    }

    public String getSpendTime() {
        return SpendTime;
    }

    public void setSpendTime(String spendTime) {
        SpendTime = spendTime;
    }

    public String getStuScore() {
        return StuScore;
    }

    public void setStuScore(String stuScore) {
        StuScore = stuScore;
    }

    public String getAward() {
        return Award;
    }

    public void setAward(String award) {
        Award = award;
    }

    public String getSemester() {
        return Semester;
    }

    public void setSemester(String semester) {
        Semester = semester;
    }
}
