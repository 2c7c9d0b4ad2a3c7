/*
 * A node of a tree-shaped list. The parent link decides the node's level, whether it is a root and
 * whether it is visible; the children list decides whether it is a leaf. Level is found by walking
 * parent links up to the root, so a child of a child of a root has level 2. setParent and
 * getChildren are separate, so callers must link both sides themselves. Collapsing a node
 * collapses its whole subtree, while expanding affects only the node itself.
 */
package com.zalrino.sunnytask.tree;

import com.zalrino.sunnytask.info.AllUnitInfo;
import com.zalrino.sunnytask.info.UnitInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的节点：单元（第0级）、题目类型（第1级）、题目（第1级或第2级）
 */
public class Node {
    private String id;
    /**
     * 根节点的pId为null
     */
    private String pId;
    private String name;
    private UnitInfoBean unitInfoBean;
    private AllUnitInfo.QuestionInfo questionInfo;
    /**
     * 展开/收起图标（drawable id）
     */
    private int icon;
    private boolean isExpand = false;
    /**
     * Null for a root; isRoot, isParentExpand and getLevel read this link, not pId.
     */
    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UnitInfoBean getUnitInfoBean() {
        return unitInfoBean;
    }

    public void setUnitInfoBean(UnitInfoBean unitInfoBean) {
        this.unitInfoBean = unitInfoBean;
    }

    public AllUnitInfo.QuestionInfo getQuestionInfo() {
        return questionInfo;
    }

    public void setQuestionInfo(AllUnitInfo.QuestionInfo questionInfo) {
        this.questionInfo = questionInfo;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * Returns the live list, so adding to it attaches a child; the child's parent still has to be
     * set separately.
     */
    public List<Node> getChildren() {
        return children;
    }

    /**
     * 是否为根节点
     */
    public boolean isRoot() {
        return parent == null;
    }

    /**
     * 父节点是否展开（根节点视为展开）
     */
    public boolean isParentExpand() {
        // Only the direct parent is checked. This is enough when nodes are collapsed through
        // setExpand(false), which also clears the flag on every descendant.
        if (parent == null) {
            return true;
        }
        return parent.isExpand();
    }

    /**
     * 是否为叶子节点
     */
    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * 层级：根节点为0
     */
    public int getLevel() {
        // Recursive, so the cost grows with the node's depth.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * 收起时同时收起所有子节点
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // Expanding does not reopen the children, so after a collapse they come back collapsed.
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(false);
            }
        }
    }
}
