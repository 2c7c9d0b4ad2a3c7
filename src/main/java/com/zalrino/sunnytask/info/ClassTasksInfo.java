/*
 * One homework task in a class's task list, read through getters; only the ing flag can be
 * changed, and it is worked out on the client.
 */
package com.zalrino.sunnytask.info;

/**
 * 班级作业列表（GetClassTasks 的 Data 数组元素）
 */
public class ClassTasksInfo {
    private String TaskID;
    private String TaskTitle;
    private String Deadline;// 截止时间
    /**
     * Both counts arrive as text, so any arithmetic on them, such as a submitted-out-of-total
     * ratio, needs parsing first.
     */
    private String SubmitCount;// 已提交人数
    private String TotalCount;// 班级总人数
    private boolean ing;// 是否未到截止时间（本地）

    public String getTaskID() {
        return TaskID;
    }

    public String getTaskTitle() {
        return TaskTitle;
    }

    public String getDeadline() {
        return Deadline;
    }

    public String getSubmitCount() {
        return SubmitCount;
    }

    public String getTotalCount() {
        return TotalCount;
    }

    public boolean isIng() {
        return ing;
    }

    public void setIng(boolean ing) {
        this.ing = ing;
    }
}
