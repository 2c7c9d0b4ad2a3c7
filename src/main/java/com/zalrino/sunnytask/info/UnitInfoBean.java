/*
 * Unit node data: the name and ID are fixed at construction, and only the selected count can
 * change.
 */
package com.zalrino.sunnytask.info;

/**
 * 单元节点数据：单元名、单元ID、该单元已选题数
 */
public class UnitInfoBean {
    private String unitName;
    private String unitId;
    private int numSelected;

    public UnitInfoBean(String unitName, String unitId, int numSelected) {
        this.unitName = unitName;
        this.unitId = unitId;
        this.numSelected = numSelected;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUnitId() {
        return unitId;
    }

    public int getNumSelected() {
        return numSelected;
    }

    /**
     * Stores the count with no range check, so callers must keep it in step with the unit's
     * selected questions.
     */
    public void setNumSelected(int numSelected) {
        this.numSelected = numSelected;
    }
}
