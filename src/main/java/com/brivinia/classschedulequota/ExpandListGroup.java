package com.brivinia.classschedulequota;

import java.util.ArrayList;

/** A course heading with its sections, one group of the class quota list. */
public class ExpandListGroup {

	private String name;
	private ArrayList<ExpandListChild> items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ExpandListChild> getItems() {
		return items;
	}

	public void setItems(ArrayList<ExpandListChild> items) {
		this.items = items;
	}

}
