/*
 * One school notice, read only through getters. CreateDate stays as the server's text, so any date
 * sorting or formatting must parse it first.
 */
package com.zalrino.sunnytask.info;

/**
 * 学校通知（GetSchoolMessages 的 Data 数组元素）
 */
public class SchoolMessagesInfo {
    private String Title;// 标题
    private String Content;// 通知内容
    private String SenderName;// 发送人
    private String CreateDate;// 发送时间

    public String getTitle() {
        return Title;
    }

    public String getContent() {
        return Content;
    }

    public String getSenderName() {
        return SenderName;
    }

    public String getCreateDate() {
        return CreateDate;
    }
}
