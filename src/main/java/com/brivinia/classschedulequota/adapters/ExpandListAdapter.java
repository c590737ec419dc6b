/*
 * Presents a list of ExpandListGroup objects as an expandable list. Each group's name is its
 * heading, and its ExpandListChild items are the rows beneath it. Rows are built from the
 * platform's simple list layouts, reusing a recycled view when one is given. Group and child ids
 * are just their positions.
 */
package com.brivinia.classschedulequota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brivinia.classschedulequota.ExpandListChild;
import com.brivinia.classschedulequota.ExpandListGroup;

import java.util.ArrayList;

/** Course headings as groups, each with its sections as children. */
public class ExpandListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<ExpandListGroup> groups;

    public ExpandListAdapter(Context context, ArrayList<ExpandListGroup> groups) {
	this.context = context;
	this.groups = groups;
    }

    /**
     * Looks the child up directly by position; a position out of range throws from ArrayList.get.
     */
    public Object getChild(int groupPosition, int childPosition) {
	return groups.get(groupPosition).getItems().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
	return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition,
	    boolean isLastChild, View view, ViewGroup parent) {
	ExpandListChild child = (ExpandListChild) getChild(groupPosition,
		childPosition);
	// Each child's eight fields go into one text block, e.g. "L1 (1501)\nTime: ...\nRoom:
	// ...\nInstructor: ...\nQuota: 90  Enrol: 88  Avail: 2  Wait: 4".
	view = inflate(view, android.R.layout.simple_list_item_1, parent);
	((TextView) view.findViewById(android.R.id.text1)).setText(child
		.getSection()
		+ "\nTime: " + child.getTimeDate()
		+ "\nRoom: " + child.getRoom()
		+ "\nInstructor: " + child.getInstructor()
		+ "\nQuota: " + child.getQuota()
		+ "  Enrol: " + child.getEnroll()
		+ "  Avail: " + child.getAvail()
		+ "  Wait: " + child.getWait());
	return view;
    }

    public int getChildrenCount(int groupPosition) {
	// A group whose item list is null makes this throw, so every group needs a list, even an empty
	// one.
	return groups.get(groupPosition).getItems().size();
    }

    public Object getGroup(int groupPosition) {
	return groups.get(groupPosition);
    }

    public int getGroupCount() {
	return groups.size();
    }

    public long getGroupId(int groupPosition) {
	return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View view,
	    ViewGroup parent) {
	view = inflate(view, android.R.layout.simple_expandable_list_item_1,
		parent);
	((TextView) view.findViewById(android.R.id.text1)).setText(groups.get(
		groupPosition).getName());
	return view;
    }

    public boolean hasStableIds() {
	return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
	return true;
    }

    /**
     * A recycled view is returned as it is; only a null view is inflated, without attaching it to
     * the parent.
     */
    private View inflate(View view, int layout, ViewGroup parent) {
	if (view == null)
	    view = LayoutInflater.from(context).inflate(layout, parent, false);
	return view;
    }
}
