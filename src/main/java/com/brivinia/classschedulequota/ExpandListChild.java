/*
 * Holds the text of one class section row: section, time and date, room, instructor, and the
 * quota, enrolled, available and waitlist figures, each stored as a String with a plain getter and
 * setter.
 */
package com.brivinia.classschedulequota;

public class ExpandListChild {
	
	private String section;
	private String timeDate;
	private String room;
	private String instructor;
	/**
	 * The counts from here down are strings, so they are kept exactly as given and are not parsed
	 * or checked here.
	 */
	private String quota;
	private String enroll;
	private String avail;
	private	String wait;
	
	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getTimeDate() {
		return timeDate;
	}

	public void setTimeDate(String timeDate) {
		this.timeDate = timeDate;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getInstructor() {
		return instructor;
	}

	public void setInstructor(String instructor) {
		this.instructor = instructor;
	}

	public String getQuota() {
		return quota;
	}

	public void setQuota(String quota) {
		this.quota = quota;
	}

	public String getEnroll() {
		return enroll;
	}

	public void setEnroll(String enroll) {
		this.enroll = enroll;
	}

	public String getAvail() {
		return avail;
	}

	public void setAvail(String avail) {
		this.avail = avail;
	}

	public String getWait() {
		return wait;
	}

	public void setWait(String wait) {
		this.wait = wait;
	}

}
