/*
 * Holds three independent strings (section, timeDate, room), each read and replaced through its
 * own getter and setter, with no checks or links between them.
 */
package com.brivinia.classschedulequota;

public class CardListChild {

    /**
     * Each field stays null until its setter runs, and every setter stores whatever it gets, null
     * included.
     */
    private String section;
    private String timeDate;
    private String room;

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
}
