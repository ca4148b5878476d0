/*
 * SQLite helper for a database file separate from the notes, holding label names and checklist
 * entries. Entries point at notes only through note_id, with no link enforced between the two
 * files, so callers move and delete them themselves. A list note's entries are first inserted
 * under id 0, then moved to the real id once the note is saved.
 */
package com.gartavo.notepad.notes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The labels table (id, name) and the checklist items table (id, item, checked, note_id). An item's
 * checked state is "yes" or "no"; items of a list note not saved yet are kept under note id 0.
 */
public class LabelDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "labels.db";
    private static final int DATABASE_VERSION = 1;
    private static final String LABELS = "labels";
    private static final String ITEMS = "items";

    public LabelDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created only on the first open of labels.db.
        db.execSQL("CREATE TABLE " + LABELS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE " + ITEMS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT,"
                + " checked TEXT, note_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * Wraps an id as the single string argument bound to a ? placeholder.
     */
    private static String[] idArgs(long id) {
        return new String[]{String.valueOf(id)};
    }

    // Labels

    public void insertLabel(String name) {
        // The name column is not unique, so inserting an existing name adds a second row and
        // getLabelNames lists it twice.
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().insert(LABELS, null, values);
    }

    /**
     * @return the label names in the order they were created
     */
    public ArrayList<String> getLabelNames() {
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(LABELS, new String[]{"name"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    public int countLabels() {
        // Counts all rows, including labels no note uses.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), LABELS);
    }

    // Checklist items

    /**
     * @return the note's items in the order they were added: column 0 the item id, column 1 its text
     */
    public Cursor getListItems(int noteId) {
        return getReadableDatabase().query(ITEMS, new String[]{"id", "item"}, "note_id = ?",
                idArgs(noteId), null, null, "id");
    }

    /**
     * Adds an unchecked item to the note.
     */
    public void insertItem(String item, int noteId) {
        ContentValues values = new ContentValues();
        values.put("item", item);
        values.put("checked", "no");
        values.put("note_id", noteId);
        getWritableDatabase().insert(ITEMS, null, values);
    }

    /**
     * Moves the items kept under note id 0 to the newly saved note.
     */
    public void assignItemsToNote(long noteId) {
        ContentValues values = new ContentValues();
        values.put("note_id", noteId);
        // Moves every entry under 0, so one unsaved note's entries must be moved before another
        // note's entries are added under 0; pass the id insertNote returned.
        getWritableDatabase().update(ITEMS, values, "note_id = ?", idArgs(0));
    }

    /**
     * @return "yes" if the item is checked, otherwise "no" (also for an unknown id)
     */
    public String getItemState(int id) {
        Cursor cursor = getReadableDatabase().query(ITEMS, new String[]{"checked"}, "id = ?",
                idArgs(id), null, null, null);
        // Compares with yes exactly, so a stored value such as Yes or null also reads as no.
        String state = cursor.moveToFirst() && "yes".equals(cursor.getString(0)) ? "yes" : "no";
        cursor.close();
        return state;
    }

    /**
     * Sets the checked state of the item with this id.
     */
    public void updateItemState(int id, String state) {
        // The state is written as given; callers pass yes or no to keep getItemState's reading
        // valid.
        ContentValues values = new ContentValues();
        values.put("checked", state);
        getWritableDatabase().update(ITEMS, values, "id = ?", idArgs(id));
    }

    public void updateItemTitle(int id, String item) {
        ContentValues values = new ContentValues();
        values.put("item", item);
        getWritableDatabase().update(ITEMS, values, "id = ?", idArgs(id));
    }

    public void deleteItem(int id) {
        // Removes only that entry; an unknown id deletes nothing.
        getWritableDatabase().delete(ITEMS, "id = ?", idArgs(id));
    }
}
