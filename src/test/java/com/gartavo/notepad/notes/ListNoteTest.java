/*
 * Robolectric tests for list notes. Items live in LabelDatabase and are read back with itemsOf, or
 * by cursor position with itemId, from getListItems, while rows lays out the screen's listview to
 * inspect checkboxes and strike-through. addItem and the rename and delete dialogs drive the
 * screen as a user would, and each assertion then checks the rows, the stored items, or both.
 */
package com.gartavo.notepad.notes;

import static com.gartavo.notepad.notes.NoteTestSupport.add;
import static com.gartavo.notepad.notes.NoteTestSupport.idle;
import static com.gartavo.notepad.notes.NoteTestSupport.notes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavo.notepad.notes.activities.notelist.AddListNote;
import com.gartavo.notepad.notes.activities.notelist.EditListNote;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.model.NoteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListNoteTest {

    private static LabelDatabase items() {
        // A fresh LabelDatabase is made on every call rather than kept in a field.
        return new LabelDatabase(RuntimeEnvironment.getApplication());
    }

    private static List<String> itemsOf(int noteId) {
        List<String> texts = new ArrayList<>();
        try (Cursor c = items().getListItems(noteId)) {
            while (c.moveToNext()) {
                // Column 1 of the cursor is the item text; itemId reads the id from column 0.
                texts.add(c.getString(1));
            }
        }
        return texts;
    }

    private static List<View> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.listview);
        // The width is fixed and the height left open; the list's own onMeasure decides how tall
        // it is, and the layout at that height decides how many rows become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static TextView text(View row) {
        return row.findViewById(R.id.textview);
    }

    private static boolean struck(View row) {
        // Strike-through is one bit of the TextView's paint flags, so it is tested with a mask.
        return (text(row).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    private static void addItem(Activity activity, String item) {
        activity.findViewById(R.id.add_item).performClick();
        // The add button opens a dialog with a text field and an OK button; the latest dialog is
        // that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_label_text)).setText(item);
        dialog.findViewById(R.id.add_label_ok).performClick();
        idle();
    }

    private static EditListNote edit(int id) {
        EditListNote activity = Robolectric.buildActivity(EditListNote.class,
                new Intent(RuntimeEnvironment.getApplication(), EditListNote.class).putExtra("id", id)).setup().get();
        idle();
        return activity;
    }

    private static int itemId(int noteId, int index) {
        try (Cursor c = items().getListItems(noteId)) {
            // The index follows the cursor's row order, which in these tests is the order the
            // items were inserted.
            c.moveToPosition(index);
            return c.getInt(0);
        }
    }

    /** Job 3: a new list note's items are added (also after a first save), checked, renamed and deleted, then kept with the note. */
    @Test
    public void addListNote() {
        ActivityController<AddListNote> controller = Robolectric.buildActivity(AddListNote.class).setup();
        AddListNote activity = controller.get();
        idle();
        addItem(activity, "Milk");
        addItem(activity, "Eggs");
        addItem(activity, "Tea");
        // Items of an unsaved note are stored under note id 0.
        assertEquals(List.of("Milk", "Eggs", "Tea"), itemsOf(0));

        ((CheckBox) rows(activity).get(0).findViewById(R.id.CheckBox)).performClick();
        assertTrue(struck(rows(activity).get(0)));
        // The tick is stored at once as yes against that item's id.
        assertEquals("yes", items().getItemState(itemId(0, 0)));

        rows(activity).get(1).findViewById(R.id.update_icon).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.update_text)).setText("Bread");
        // Eggs is renamed Bread; the middle row has to show the new text once the dialog closes.
        rename.findViewById(R.id.update_label_ok).performClick();
        idle();
        assertEquals("Bread", text(rows(activity).get(1)).getText().toString());

        // Deleting asks for confirmation; the positive button removes Tea, leaving two rows.
        rows(activity).get(2).findViewById(R.id.delete_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, rows(activity).size());

        ((EditText) activity.findViewById(R.id.Note_title)).setText("Shop");
        // The pause and resume come before Ink is added, so the last item is added after the
        // screen has gone through a pause.
        controller.pause().resume();
        addItem(activity, "Ink");
        assertEquals(3, rows(activity).size());
        NoteTestSupport.pickReminder(activity);
        // Destroying the screen leaves the note stored; get(0) below is the only note, since each
        // test starts with an empty store.
        controller.pause().stop().destroy();

        NoteItem saved = notes().getAllNotes().get(0);
        assertEquals("Shop", saved.getTitle());
        assertEquals("17/05/2030 09:05", saved.getNotification());
        assertEquals("list", saved.getType());
        assertEquals(List.of("Milk", "Bread", "Ink"), itemsOf(saved.getId()));
        // After saving, the items sit under the note's own id and none remain under 0: Milk, Bread
        // and Ink, with Tea gone.
        assertEquals(List.of(), itemsOf(0));
    }

    /** Job 6: an item added to a saved list note is kept under it, a reminder is stored, and share sends the title on screen and one bullet line per item. */
    @Test
    public void editListNote() {
        // The body is a single space, and the returned id is used directly for the items.
        int id = add("Shop", " ", "list", "01/02/2026 10:00:00", "no", "no", "no");
        items().insertItem("Milk", id);
        EditListNote activity = edit(id);
        addItem(activity, "Eggs");
        // Unlike a new note, an existing note's items go straight under its id.
        assertEquals(List.of("Milk", "Eggs"), itemsOf(id));
        assertEquals(2, rows(activity).size());
        NoteTestSupport.pickReminder(activity);
        // The reminder is stored right away, without a pause or save step.
        assertEquals("17/05/2030 09:05", notes().getNote(id).getNotification());

        ((EditText) activity.findViewById(R.id.Note_title)).setText("Shopping");
        // The title was changed only on screen; share has to use this text, not the stored Shop.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Each piece is followed by a space and a newline: the title first, then one bullet line
        // per item in stored order.
        assertEquals("Shopping \n\u2022 Milk \n\u2022 Eggs \n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Rule of LabelAdapter: a checked item shows struck through with its box ticked, an unchecked
     * one plain; ticking an item stores its state, and no other note's item of the same name.
     */
    @Test
    public void checkedItemsShowStruckThrough() {
        int id = add("Shop", " ", "list", "01/02/2026 10:00:00", "no", "no", "no");
        items().insertItem("Milk", id);
        items().insertItem("Eggs", id);
        // Eggs is ticked in storage before the screen opens, to check the screen reads the stored
        // state.
        items().updateItemState(itemId(id, 1), "yes");
        int other = add("Deli", " ", "list", "01/02/2026 10:00:00", "no", "no", "no");
        // Another note has an item with the same text, Milk, to check that ticking updates by
        // item, not by text.
        items().insertItem("Milk", other);

        List<View> rows = rows(edit(id));
        assertFalse(struck(rows.get(0)));
        assertFalse(((CheckBox) rows.get(0).findViewById(R.id.CheckBox)).isChecked());
        assertTrue(struck(rows.get(1)));
        assertTrue(((CheckBox) rows.get(1).findViewById(R.id.CheckBox)).isChecked());

        rows.get(0).findViewById(R.id.CheckBox).performClick();
        assertEquals("yes", items().getItemState(itemId(id, 0)));
        // Only this note's Milk changes; the other note's stays no.
        assertEquals("no", items().getItemState(itemId(other, 0)));
    }
}
