/*
 * Turns a flat list of rows into a tree and shows it as an indented ListView. convertData2Node
 * reads each row's fields by name through reflection and links children to parents by pId.
 * getSortedNodes lays the tree out in pre-order from its roots and expands the first levels, and
 * filterVisibleNode keeps the nodes to show. A click on a row without questionInfo toggles
 * expansion, which recomputes the icons and the visible list; a click on a row with questionInfo
 * goes to the listener. mAllNodes and mNodes are the state every method reads, and setData can
 * swap in saved lists.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zalrino.sunnytask.info.AllUnitInfo;
import com.zalrino.sunnytask.info.UnitInfoBean;
import com.zalrino.sunnytask.tree.Node;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 树形ListView适配器基类：把数据行（用 id / pId 连成树，字段按名读取）转成节点，
 * 只显示父节点已展开的节点；点击目录行展开/收起，点击题目行交给 OnTreeNodeClickListener
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
    /**
     * 所有节点（按树的先序排列）
     */
    protected List<Node> mAllNodes;
    /**
     * 当前显示的节点
     */
    protected List<Node> mNodes;
    protected LayoutInflater mInflater;
    /**
     * May stay null, in which case question-row clicks are ignored.
     */
    private OnTreeNodeClickListener onTreeNodeClickListener;

    /**
     * 题目行的点击回调
     */
    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
                               int defaultExpandLevel, String editionID)
            throws IllegalArgumentException, IllegalAccessException {
        mInflater = LayoutInflater.from(context);
        // The node lists are built before the click listener is attached, so any click finds
        // mNodes filled.
        setNodes(datas, defaultExpandLevel);

        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the visible list, not mAllNodes.
                Node node = mNodes.get(position);
                if (node.getQuestionInfo() != null) {
                    if (onTreeNodeClickListener != null) {
                        onTreeNodeClickListener.onClick(node, position);
                    }
                } else {
                    expandOrCollapse(position);
                }
            }
        });
    }

    /**
     * 重新设置数据（切换年级/教材后）
     */
    public void setInitData(List<T> datas, int defaultExpandLevel, String editionID)
            throws IllegalArgumentException, IllegalAccessException {
        // Rebuilds both node lists from fresh rows; the item click listener set in the constructor
        // stays in place.
        setNodes(datas, defaultExpandLevel);
        notifyDataSetChanged();
    }

    /**
     * 恢复保存过的节点（切回已加载过的教材）
     */
    public void setData(List<Node> visibleNodes, List<Node> allNodes, String editionID) {
        // The lists are used as given, not rebuilt, so they must come from getVisibleNodes and
        // getAllNodess for the visible list to agree with the expand flags.
        mNodes = visibleNodes;
        mAllNodes = allNodes;
        notifyDataSetChanged();
    }

    public List<Node> getAllNodess() {
        return mAllNodes;
    }

    public List<Node> getVisibleNodes() {
        return mNodes;
    }

    private void setNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mAllNodes = getSortedNodes(datas, defaultExpandLevel);
        mNodes = filterVisibleNode(mAllNodes);
    }

    /**
     * 展开或收起目录行
     */
    public void expandOrCollapse(int position) {
        Node node = mNodes.get(position);
        if (!node.isLeaf()) {
            // Leaf rows are ignored. Only this node's flag changes; icons are recomputed for all
            // nodes and the visible list is refiltered from mAllNodes, whose pre-order keeps
            // children right after their parent.
            node.setExpand(!node.isExpand());
            setIcons(mAllNodes);
            mNodes = filterVisibleNode(mAllNodes);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent, node.getId());
        // 按层级缩进
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView,
                                        ViewGroup parent, String converViewTag);

    /**
     * 数据行转成节点，连成树后按先序排列
     */
    private List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = convertData2Node(datas);
        List<Node> result = new ArrayList<Node>();
        // Roots are walked in their order in datas, and each subtree is listed in full before the
        // next root.
        for (Node node : nodes) {
            if (node.isRoot()) {
                addNode(result, node, defaultExpandLevel, 1);
            }
        }
        setIcons(result);
        return result;
    }

    private void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
        result.add(node);
        // With defaultExpandLevel 1, roots (currentLevel 1) are expanded and their children (level
        // 2) keep their existing flag; 0 expands nothing. This step only sets the flag and never
        // clears it.
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, currentLevel + 1);
        }
    }

    /**
     * 按字段名（id、pId、name、unitInfoBean、questionInfo）读取每行数据，
     * 再按 pId 找到父节点；题目行没有子节点，只在单元行和题型行中找父节点
     */
    private List<Node> convertData2Node(List<T> datas)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        HashMap<String, Node> parents = new HashMap<String, Node>();
        for (T t : datas) {
            Node node = new Node();
            // Only fields declared on the row's own class are read, not inherited ones. Fields
            // named id, pId or name must be Strings, or the cast throws ClassCastException.
            for (Field f : t.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                String name = f.getName();
                if ("id".equals(name)) {
                    node.setId((String) f.get(t));
                } else if ("pId".equals(name)) {
                    node.setpId((String) f.get(t));
                } else if ("name".equals(name)) {
                    node.setName((String) f.get(t));
                } else if ("unitInfoBean".equals(name)) {
                    node.setUnitInfoBean((UnitInfoBean) f.get(t));
                } else if ("questionInfo".equals(name)) {
                    node.setQuestionInfo((AllUnitInfo.QuestionInfo) f.get(t));
                }
            }
            nodes.add(node);
            if (node.getQuestionInfo() == null) {
                // Only rows without questionInfo can be parents. Rows sharing an id overwrite each
                // other here, so the last one wins.
                parents.put(node.getId(), node);
            }
        }
        for (Node node : nodes) {
            // A row whose pId is null or matches no parent gets no parent and joins no child list.
            Node parent = node.getpId() == null ? null : parents.get(node.getpId());
            if (parent != null) {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        return nodes;
    }

    /**
     * 目录行：展开显示向上箭头，收起显示向下箭头；没有子节点的行没有图标
     */
    private void setIcons(List<Node> nodes) {
        for (Node node : nodes) {
            if (node.isLeaf()) {
                node.setIcon(0);
            } else if (node.isExpand()) {
                node.setIcon(android.R.drawable.arrow_up_float);
            } else {
                node.setIcon(android.R.drawable.arrow_down_float);
            }
        }
    }

    /**
     * 父节点已展开的节点（和根节点）可见
     */
    private List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isParentExpand()) {
                result.add(node);
            }
        }
        return result;
    }
}
