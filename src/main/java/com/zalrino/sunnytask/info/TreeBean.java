/*
 * One row of a tree list, linked to its parent row by pId. Per the field comments, a row carries
 * either unit data or a question, and both are fixed at construction.
 */
package com.zalrino.sunnytask.info;

/**
 * 树形列表的一行数据：单元、题目类型或题目，用父ID连成树
 */
public class TreeBean {
    private String id;
    private String pId;
    private String name;
    private UnitInfoBean unitInfoBean;// 单元行才有
    private AllUnitInfo.QuestionInfo questionInfo;// 题目行才有

    /**
     * Pass null for whichever of unitInfoBean and questionInfo does not apply to the row; the
     * constructor does not check this.
     */
    public TreeBean(String id, String pId, String name, UnitInfoBean unitInfoBean,
                    AllUnitInfo.QuestionInfo questionInfo) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.unitInfoBean = unitInfoBean;
        this.questionInfo = questionInfo;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public UnitInfoBean getUnitInfoBean() {
        return unitInfoBean;
    }

    public AllUnitInfo.QuestionInfo getQuestionInfo() {
        return questionInfo;
    }
}
