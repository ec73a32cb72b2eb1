/*
 * Shows a list of categories as expandable groups, where each group header displays the category
 * label and each group has exactly one child row. That child row holds a nested
 * ExpandableHeightListView, which is filled by a TimetableAdapter built from the category's
 * entries, so all of a category's entries appear inside a single child. The category list is kept
 * by reference, so a caller that changes it must call notifyDataSetChanged afterwards. Both group
 * and child views are inflated fresh on every call, and the recycled view passed in is ignored.
 */
package com.pridevio.velocity.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pridevio.velocity.ExpandableHeightListView;
import com.pridevio.velocity.R;
import com.pridevio.velocity.activities.TimetableAdapter;
import com.pridevio.velocity.model.Category;

import java.util.ArrayList;

public class ExpandableTimetableAdapter extends BaseExpandableListAdapter {

    /**
     * Created once from the constructor's context and reused by both view methods.
     */
    private LayoutInflater inflater;

    /**
     * Shared with the caller, not copied. isEmpty tolerates null, but getGroupCount and the view
     * methods index this list directly.
     */
    ArrayList<Category> groups;
    Context context;

    public ExpandableTimetableAdapter(final Context context, final ArrayList<Category> groups) {
        this.context = context;
        inflater  = LayoutInflater.from(context);

        this.groups = groups;

    }

    public boolean areAllItemsEnabled() {
        return true;
    } // Dropped down list items are selectable, not greyed out.


    public boolean isEmpty() {
        return ((groups == null) || groups.isEmpty());
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the group's whole entries list no matter which child position is asked for, because
     * each group has exactly one child.
     */
    public Object getChild(final int groupPosition, final int childPosition) {
        return groups.get(groupPosition).getEntries();
    }

    /**
     * Always 0 in practice, since getChildrenCount reports a single child per group.
     */
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    /**
     * Builds a new TimetableAdapter over the group's entries on every call, so the nested list
     * always reflects the current entries list.
     */
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        final ArrayList childData = groups.get(groupPosition).getEntries();
        Log.e("childchild",childData.size()+"    "+groupPosition);
        convertView = inflater.inflate(R.layout.timetable_child_main_list, parent, false);
        ExpandableHeightListView lessonList = (ExpandableHeightListView) convertView.findViewById(R.id.listt);
        TimetableAdapter adapter = new TimetableAdapter(context,childData);
        lessonList.setAdapter(adapter);
        return convertView;
    }

    /**
     * Fixed at one, so a category with five entries still has one child row, and that row shows
     * all five in its nested list.
     */
    public int getChildrenCount(final int groupPosition) {
        return 1;
    }

    public Object getGroup(final int groupPosition) {

        Log.i("Parent", groupPosition + "=  getGroup ");

        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    /**
     * The label lookup is wrapped in try/catch, so if the label view is missing the header is
     * still returned, just without text.
     */
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final Category group = groups.get(groupPosition);
        convertView = inflater.inflate(R.layout.timtable_listitem, parent, false);
        try {
            TextView tvName = (TextView) convertView.findViewById(R.id.textViewName1);
            tvName.setText(group.getLabel());
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

}
