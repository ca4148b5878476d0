/*
 * Holds one row's id and text, set in the constructor and read through getters; there are no
 * setters.
 */
package com.gartavo.notepad.notes.model;

/**
 * A label or a checklist item: its row id and its text.
 */
public class Labels {
    private int id;
    private String title;

    public Labels(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
