/*
 * Holds one list entry's id, items text, checked value and owning note id, all set once by the
 * constructor.
 */
package com.gartavo.notepad.notes.model;

public class ListItem {
    private int id;
    private String items;
    private String checked;
    private int note_id;

    public ListItem(int id, String items, String checked, int note_id) {
        this.id = id;
        this.items = items;
        this.checked = checked;
        this.note_id = note_id;
    }
}
