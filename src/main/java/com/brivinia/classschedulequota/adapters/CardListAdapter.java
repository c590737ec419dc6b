/*
 * Shows a list of CardListChild entries as cards: each row uses card_layout and fills its section,
 * time-and-date and room text views from the entry at that position. The list given to the
 * three-argument constructor is both handed to ArrayAdapter and kept in group, so getView reads
 * rows straight from that same list.
 */
package com.brivinia.classschedulequota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivinia.classschedulequota.CardListChild;
import com.brivinia.classschedulequota.R;

import java.util.ArrayList;

public class CardListAdapter extends ArrayAdapter<CardListChild> {
    private ArrayList<CardListChild> group;

    public CardListAdapter(Context context, int textViewResourceId) {
	super(context, textViewResourceId);
    }

    public CardListAdapter(Context context, int resource,
	    ArrayList<CardListChild> group) {
	super(context, resource, group);
	this.group = group;
    }

    /**
     * Returns the entry at childPosition from the kept list, and getView casts it back to
     * CardListChild.
     */
    public Object getChild(int childPosition) {
	return group.get(childPosition);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
	CardListChild child = (CardListChild) getChild(position);
	// A recycled row already holds card_layout, so only a fresh row is inflated, while the three
	// text views are looked up on every call.
	if (convertView == null) {
	    LayoutInflater inflater = LayoutInflater.from(this.getContext());
	    convertView = inflater.inflate(R.layout.card_layout, null);
	}
	TextView sectionName = (TextView) convertView
		.findViewById(R.id.section_name);
	TextView timeDate = (TextView) convertView.findViewById(R.id.time_date);
	TextView room = (TextView) convertView.findViewById(R.id.room);
	sectionName.setText(child.getSection().toString());
	timeDate.setText(child.getTimeDate().toString());
	room.setText(child.getRoom().toString());
	return convertView;
    }

}
