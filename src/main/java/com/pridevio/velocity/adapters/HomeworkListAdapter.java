/*
 * Backs an expandable list where each group row shows one Section's heading and expanding it
 * reveals a single child row holding a nested list of every item in that Section. Group and child
 * rows are both looked up by position in the groups list, which is held as passed, so that list
 * and this adapter must stay in step.
 */
package com.pridevio.velocity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pridevio.velocity.ExpandableHeightListView;
import com.pridevio.velocity.R;
import com.pridevio.velocity.activities.AssignmentAdapter;
import com.pridevio.velocity.model.Section;

import java.util.ArrayList;

/**
 * Homework grouped by date: each group shows a Section's heading and has one child, a list of
 * the Section's items bound by AssignmentAdapter.
 */
public class HomeworkListAdapter extends BaseExpandableListAdapter {

    /**
     * Created once from the constructor's context and reused to inflate every group and child row.
     */
    private LayoutInflater inflater;

    ArrayList<Section> groups;
    Context context;

    public HomeworkListAdapter(final Context context, final ArrayList<Section> groups) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    /**
     * Returns the group's whole item list whatever childPosition is, because each group has
     * exactly one child that stands for all of its items.
     */
    public Object getChild(final int groupPosition, final int childPosition) {
        return groups.get(groupPosition).getItems();
    }

    /**
     * Ids are positions; with hasStableIds true they stay valid only while the order of groups
     * does not change.
     */
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    /**
     * Inflates a fresh layout on every call instead of reusing convertView, then gives the nested
     * list a new AssignmentAdapter over the group's items.
     */
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        convertView = inflater.inflate(R.layout.timetable_child_main_list, parent, false);
        ExpandableHeightListView listView = (ExpandableHeightListView) convertView.findViewById(R.id.listt);
        listView.setAdapter(new AssignmentAdapter(context, groups.get(groupPosition).getItems()));
        return convertView;
    }

    public int getChildrenCount(final int groupPosition) {
        // One child per group: the nested list carries the items, so a Section with no items still
        // expands to one row.
        return 1;
    }

    public Object getGroup(final int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        convertView = inflater.inflate(R.layout.timtable_listitem, parent, false);
        TextView tvName = (TextView) convertView.findViewById(R.id.textViewName1);
        tvName.setText(groups.get(groupPosition).getHeading());
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }
}
