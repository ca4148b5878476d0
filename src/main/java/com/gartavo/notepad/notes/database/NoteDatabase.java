/*
 * SQLite helper for the notes table, with one query method per screen and sort order. Each query
 * combines a fixed WHERE clause and its argument array (live, trashed, favourite or with a
 * notification) with an ORDER BY expression, and returns an open Cursor that the caller reads with
 * getNoteFromCursor and must close. Writes go through noteValues, updateById and updateByContent.
 * Dates are stored as day-first text, so date sorts rebuild a sortable key in SQL instead of
 * comparing the stored text.
 */
package com.gartavo.notepad.notes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartavo.notepad.notes.model.NoteItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The notes table. Every notes Cursor returned here holds all columns in NoteItem's constructor
 * order, so column 1 is the title, 2 the text and 5 the notification date. Flags are "yes"/"no",
 * label and notification are "no" when unset, and live notes are those whose trash flag is "no".
 */
public class NoteDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "notes.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "notes";

    /**
     * Each selection is paired with the argument array below it; the ? marks are filled in order,
     * so the two must change together. DELETED has the same text as LIVE and differs only in its
     * argument.
     */
    private static final String LIVE = "trash = ?";
    private static final String[] LIVE_ARGS = {"no"};
    private static final String DELETED = "trash = ?";
    private static final String[] DELETED_ARGS = {"yes"};
    private static final String FAVORITES = "trash = ? AND favorite = ?";
    private static final String[] FAVORITES_ARGS = {"no", "yes"};
    /**
     * A notification counts as set when the column holds anything but no.
     */
    private static final String NOTIFICATIONS = "trash = ? AND notification_dt != ?";
    private static final String[] NOTIFICATIONS_ARGS = {"no", "no"};

    /**
     * Creation date newest first, using the sortable key from dateKey.
     */
    private static final String NEWEST_FIRST = dateKey("creation_dt") + " DESC";
    /**
     * The year is compared first on its own: "no" has none, so notes without a notification come
     * last.
     */
    private static final String NOTIFICATION_NEWEST_FIRST = "substr(notification_dt, 7, 4) DESC, "
            + dateKey("notification_dt") + " DESC";
    /**
     * NOCASE ignores ASCII case, so apple sorts before Banana.
     */
    private static final String A_TO_Z = "title COLLATE NOCASE ASC";
    private static final String Z_TO_A = "title COLLATE NOCASE DESC";
    /** Title or text contains the query: two arguments, see matchingArgs. */
    private static final String MATCHING = " AND (title LIKE ? OR text LIKE ?)";

    public NoteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " text TEXT, background TEXT, color TEXT, notification_dt TEXT, trash TEXT,"
                + " creation_dt TEXT, favorite TEXT, type TEXT, label TEXT, voice_file TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * Rebuilds a "dd/MM/yyyy HH:mm(:ss)" column as "yyyyMMddHHmm(ss)", which sorts by date.
     */
    private static String dateKey(String column) {
        // SQLite's substr counts from 1. The key joins year (7 to 10), month (4 to 5), day (1 to
        // 2), hour (12 to 13), minute (15 to 16) and seconds (18 to 19); a value without seconds
        // gives an empty last piece, so its key has 12 digits rather than 14, and the text no
        // gives an empty key.
        return "substr(" + column + ", 7, 4) || substr(" + column + ", 4, 2) || substr(" + column
                + ", 1, 2) || substr(" + column + ", 12, 2) || substr(" + column + ", 15, 2) || substr("
                + column + ", 18, 2)";
    }

    /**
     * A null column list selects every column in table order, which getNoteFromCursor's indexes
     * rely on.
     */
    private Cursor select(String selection, String[] selectionArgs, String orderBy) {
        return getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Notes of the given set whose title or text contains the query.
     */
    private Cursor selectMatching(String selection, String[] selectionArgs, String query) {
        // No ORDER BY, so rows come in whatever order SQLite returns them.
        return select(selection + MATCHING, matchingArgs(selectionArgs, query), null);
    }

    /**
     * The set's arguments followed by the two of MATCHING.
     */
    private static String[] matchingArgs(String[] selectionArgs, String query) {
        // For LIVE_ARGS and the query milk the result is {no, %milk%, %milk%}; the % on both sides
        // lets LIKE match the query anywhere, a % or _ inside the query also acts as a LIKE
        // wildcard, and LIKE ignores ASCII case.
        String[] args = Arrays.copyOf(selectionArgs, selectionArgs.length + 2);
        args[args.length - 2] = "%" + query + "%";
        args[args.length - 1] = "%" + query + "%";
        return args;
    }

    private int count(String selection, String[] selectionArgs) {
        // queryNumEntries returns a long, narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, selection, selectionArgs);
    }

    private ContentValues noteValues(String title, String text, String background, String color,
                                     String notification, String trash, String creation,
                                     String favorite, String type, String label, String voiceFile) {
        // Sets every column but id, so an update built from this overwrites all stored fields,
        // including trash and creation_dt.
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("text", text);
        values.put("background", background);
        values.put("color", color);
        values.put("notification_dt", notification);
        values.put("trash", trash);
        values.put("creation_dt", creation);
        values.put("favorite", favorite);
        values.put("type", type);
        values.put("label", label);
        values.put("voice_file", voiceFile);
        return values;
    }

    private void updateById(long id, ContentValues values) {
        // An id with no row updates nothing and raises no error.
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Sets one column of the notes whose title and text are the given ones.
     */
    private void updateByContent(String title, String text, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Every row whose title and text both match changes, trashed ones included; two notes with
        // identical content are always updated together.
        getWritableDatabase().update(TABLE, values, "title = ? AND text = ?", new String[]{title, text});
    }

    /**
     * @return the new row id, or -1 on error
     */
    public long insertNote(String title, String text, String background, String color,
                           String notification, String trash, String creation, String favorite,
                           String type, String label, String voiceFile) {
        return getWritableDatabase().insert(TABLE, null, noteValues(title, text, background, color,
                notification, trash, creation, favorite, type, label, voiceFile));
    }

    public void updateNote(long id, String title, String text, String background, String color,
                           String notification, String trash, String creation, String favorite,
                           String type, String label, String voiceFile) {
        updateById(id, noteValues(title, text, background, color, notification, trash, creation,
                favorite, type, label, voiceFile));
    }

    /**
     * Changes only title and text, leaving flags, colours and dates as stored.
     */
    public void updateNote(String title, String text, int id) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("text", text);
        updateById(id, values);
    }

    /**
     * @return the note with this id, or null if there is none
     */
    public NoteItem getNote(int id) {
        Cursor cursor = select("id = ?", new String[]{String.valueOf(id)}, null);
        NoteItem note = cursor.moveToFirst() ? getNoteFromCursor(cursor) : null;
        cursor.close();
        return note;
    }

    /**
     * Reads the row the cursor is on.
     */
    public NoteItem getNoteFromCursor(Cursor cursor) {
        // Indexes follow the CREATE TABLE order: 0 id, 1 title, 2 text, 3 background, 4 color, 5
        // notification_dt, 6 trash, 7 creation_dt, 8 favorite, 9 type, 10 label, 11 voice_file.
        // The cursor must already be on a row and carry all twelve columns.
        return new NoteItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
                cursor.getString(11));
    }

    public void updateLabel(String title, String text, String label) {
        updateByContent(title, text, "label", label);
    }

    public void updateNotification(String title, String text, String notification) {
        updateByContent(title, text, "notification_dt", notification);
    }

    public void updateBackground(String title, String text, String background) {
        updateByContent(title, text, "background", background);
    }

    public void updateFavorite(String title, String text, String favorite) {
        updateByContent(title, text, "favorite", favorite);
    }

    /**
     * Sets the trash flag: "yes" moves the note to the trash.
     */
    public void updateDeleted(int id, String trash) {
        // Any text other than no also keeps the note out of every live query, since they all
        // require trash to be no.
        ContentValues values = new ContentValues();
        values.put("trash", trash);
        updateById(id, values);
    }

    public void restoreNote(int id) {
        // Brings the note back into the live, favourite and notification sets; only the trash
        // column is touched.
        updateDeleted(id, "no");
    }

    public int countDeleted() {
        return count(DELETED, DELETED_ARGS);
    }

    // Live notes (main screen)

    public List<NoteItem> getAllNotes() {
        List<NoteItem> notes = new ArrayList<>();
        // Unlike the Cursor methods, this drains and closes its cursor itself, so callers get a
        // plain list in SQLite's order.
        Cursor cursor = getAllNotesCursor();
        while (cursor.moveToNext()) {
            notes.add(getNoteFromCursor(cursor));
        }
        cursor.close();
        return notes;
    }

    public Cursor getAllNotesCursor() {
        return select(LIVE, LIVE_ARGS, null);
    }

    public Cursor getNotesByNotificationDate() {
        return select(LIVE, LIVE_ARGS, NOTIFICATION_NEWEST_FIRST);
    }

    public Cursor getNotesAlphabetAz() {
        return select(LIVE, LIVE_ARGS, A_TO_Z);
    }

    public Cursor getNotesAlphabetZa() {
        return select(LIVE, LIVE_ARGS, Z_TO_A);
    }

    /**
     * Live notes whose title or text contains the query, ordered by the given " ORDER BY ..." text
     * (empty for no order).
     */
    public Cursor search(String query, String orderBySql) {
        // orderBySql is appended right after the closing bracket of MATCHING, so it must begin
        // with a space, as in " ORDER BY title". The arguments are no, then the query twice,
        // filling the three ? marks in order.
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE " + LIVE + MATCHING
                + orderBySql, matchingArgs(LIVE_ARGS, query));
    }

    /**
     * Live notes carrying this label, newest first.
     */
    public Cursor getNotesByLabel(String label) {
        // The label must match exactly; since unset labels are stored as no, passing no returns
        // the unlabelled notes.
        return select(LIVE + " AND label = ?", new String[]{LIVE_ARGS[0], label}, NEWEST_FIRST);
    }

    public int countAllNotes() {
        return count(LIVE, LIVE_ARGS);
    }

    public int countFavorites() {
        return count(FAVORITES, FAVORITES_ARGS);
    }

    public int countNotifications() {
        return count(NOTIFICATIONS, NOTIFICATIONS_ARGS);
    }

    // Live favourites

    public Cursor getAllFavorites() {
        // The favourite and notification groups mirror the live queries: the same orders applied
        // to a narrower selection.
        return select(FAVORITES, FAVORITES_ARGS, null);
    }

    public Cursor getFavoritesNewestFirst() {
        return select(FAVORITES, FAVORITES_ARGS, NEWEST_FIRST);
    }

    public Cursor getFavoritesByNotificationDate() {
        return select(FAVORITES, FAVORITES_ARGS, NOTIFICATION_NEWEST_FIRST);
    }

    public Cursor getFavoritesAtoZ() {
        return select(FAVORITES, FAVORITES_ARGS, A_TO_Z);
    }

    public Cursor getFavoritesZtoA() {
        return select(FAVORITES, FAVORITES_ARGS, Z_TO_A);
    }

    public Cursor searchFavorites(String query) {
        // Unordered, unlike search, which takes an order.
        return selectMatching(FAVORITES, FAVORITES_ARGS, query);
    }

    // Live notes with a notification set

    public Cursor getAllNotifications() {
        return select(NOTIFICATIONS, NOTIFICATIONS_ARGS, null);
    }

    public Cursor getNotificationsNewestFirst() {
        return select(NOTIFICATIONS, NOTIFICATIONS_ARGS, NEWEST_FIRST);
    }

    public Cursor getNotificationsByNotificationDate() {
        return select(NOTIFICATIONS, NOTIFICATIONS_ARGS, NOTIFICATION_NEWEST_FIRST);
    }

    public Cursor getNotificationsAtoZ() {
        return select(NOTIFICATIONS, NOTIFICATIONS_ARGS, A_TO_Z);
    }

    public Cursor getNotificationsZtoA() {
        return select(NOTIFICATIONS, NOTIFICATIONS_ARGS, Z_TO_A);
    }

    public Cursor searchNotifications(String query) {
        return selectMatching(NOTIFICATIONS, NOTIFICATIONS_ARGS, query);
    }

    // Trashed notes (Trash screen)

    public Cursor getAllDeletedNotes() {
        // Every method in this group reads only rows whose trash flag is yes, whatever its name
        // says.
        return select(DELETED, DELETED_ARGS, null);
    }

    public Cursor getNotesByCreationDate() {
        // Newest created first among trashed notes.
        return select(DELETED, DELETED_ARGS, NEWEST_FIRST);
    }

    public Cursor getDeletedNotesByNotificationDate() {
        return select(DELETED, DELETED_ARGS, NOTIFICATION_NEWEST_FIRST);
    }

    public Cursor getNotesAlphabeticalAZ() {
        return select(DELETED, DELETED_ARGS, A_TO_Z);
    }

    public Cursor getNotesAlphabeticalZA() {
        return select(DELETED, DELETED_ARGS, Z_TO_A);
    }

    public Cursor searchNotes(String query) {
        // Searches within the trash only, unordered.
        return selectMatching(DELETED, DELETED_ARGS, query);
    }
}
