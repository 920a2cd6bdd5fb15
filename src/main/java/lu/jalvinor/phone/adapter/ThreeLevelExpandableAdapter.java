/*
 * Flattens three levels into the two levels that ExpandableListView knows. Groups stay as the
 * first level, and each child view is a vertical LinearLayout that stacks one second-level view
 * above all of its third-level views. Subclasses supply the counts, views and data for each level.
 * getChildView calls getSecondLevleView once, then getThreeLevleView once for each index below
 * getThreeLevelCount.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

/**
 * 三级的 ExpandableListView 适配器：一级是分组，二级是分组的子项，
 * 每个二级子项下面接着排出它的三级项。子类给出各级的 View 和数据。
 */
public abstract class ThreeLevelExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;

    public ThreeLevelExpandableAdapter(Context context, AdapterView.OnItemClickListener listener) {
        this.context = context;
    }

    public abstract int getThreeLevelCount(int firstLevelPosition, int secondLevelPosition);

    public abstract View getSecondLevleView(int firstLevelPosition, int secondLevelPosition, boolean isExpanded,
            View convertView, ViewGroup parent);

    public abstract View getThreeLevleView(int firstLevelPosition, int secondLevelPosition, int threeLevelPosition,
            View convertView, ViewGroup parent);

    public abstract Object getGrandChild(int groupPosition, int childPosition, int grandChildPosition);

    /**
     * 二级项和它的三级项竖排在一起作为一个子项
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // A new container is built on every call and convertView is never used, so the subclass
        // always receives null as its convertView.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // isExpanded is always passed as true, so the second-level view is drawn as open, and its
        // third-level items are always listed beneath it.
        layout.addView(getSecondLevleView(groupPosition, childPosition, true, null, layout));
        // The count is requested again on every pass of the loop. A count of 0 leaves only the
        // second-level view in the block.
        for (int i = 0; i < getThreeLevelCount(groupPosition, childPosition); i++) {
            layout.addView(getThreeLevleView(groupPosition, childPosition, i, null, layout));
        }
        return layout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child, meaning each whole second-level block, is selectable, so child clicks reach
        // the list.
        return true;
    }
}
