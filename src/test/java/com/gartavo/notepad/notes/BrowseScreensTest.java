/*
 * Robolectric tests for the secondary note lists: Favorites, Notifications, Labels, Trash and
 * TrashDetails. Each test seeds the note store through NoteTestSupport, opens a screen with open
 * or start, and reads what it shows with rows, which lays out whichever of the list or grid is
 * visible. Actions go through the screen's own widgets and menu via tap, search and sort, and
 * nextStarted checks which activity a tap launched. idle is called after every action, so the
 * assertions see the screen after it.
 */
package com.gartavo.notepad.notes;

import static com.gartavo.notepad.notes.NoteTestSupport.add;
import static com.gartavo.notepad.notes.NoteTestSupport.addText;
import static com.gartavo.notepad.notes.NoteTestSupport.idle;
import static com.gartavo.notepad.notes.NoteTestSupport.notes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.gartavo.notepad.notes.activities.Favorites;
import com.gartavo.notepad.notes.activities.Notifications;
import com.gartavo.notepad.notes.activities.labels.Labels;
import com.gartavo.notepad.notes.activities.notelist.EditListNote;
import com.gartavo.notepad.notes.activities.notetext.EditTextNote;
import com.gartavo.notepad.notes.activities.notevoice.EditVoiceNote;
import com.gartavo.notepad.notes.activities.trash.Trash;
import com.gartavo.notepad.notes.activities.trash.TrashDetails;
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
public class BrowseScreensTest {

    /**
     * Returns the controller rather than the activity, so a test can drive the lifecycle
     * afterwards, as the trash test does.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return open(screen, null).get();
    }

    private static AbsListView shown(Activity a) {
        AbsListView list = a.findViewById(R.id.mylistview);
        // The grid is taken whenever the list is not VISIBLE, whether it is GONE or INVISIBLE.
        AbsListView view = list.getVisibility() == View.VISIBLE ? list : a.findViewById(R.id.mygridview);
        // An AbsListView creates its row views only during layout, so the view is measured and
        // laid out at 720 by 5000 pixels, tall enough for every seeded row to become a child.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 5000);
        return view;
    }

    /** The note titles, or for the label list the row texts, that the visible list shows. */
    private static List<String> rows(Activity a) {
        AbsListView view = shown(a);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View title = view.getChildAt(i).findViewById(R.id.noteTitle);
            // Label rows have no noteTitle view; in that case the row itself is cast to TextView.
            rows.add(((TextView) (title != null ? title : view.getChildAt(i))).getText().toString());
        }
        return rows;
    }

    private static void tap(Activity a, int position) {
        AbsListView view = shown(a);
        // performItemClick calls the screen's OnItemClickListener with the row, its position and
        // the adapter's id for it.
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
        idle();
    }

    /**
     * With submit false only the query-text-change listener fires, so the filtering tested here
     * has to follow text changes, not a submit.
     */
    private static void search(Activity a, String query) {
        ((SearchView) a.findViewById(R.id.SearchView)).setQuery(query, false);
        idle();
    }

    private static void sort(Activity a, int order) {
        shadowOf(a).clickMenuItem(R.id.sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The option id is a view inside the sort dialog; clicking it has to both apply the order
        // and close the dialog.
        dialog.findViewById(order).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static Intent nextStarted(Activity a, Class<?> screen) {
        // Each call removes the recorded intent it returns, so consecutive calls see consecutive
        // launches.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Job 11: Favorites lists live favourites, searches them, sorts them, opens each type's editor. */
    @Test
    public void favoritesListSearchSortAndOpenTheEditorOfEachType() {
        // Three starred notes of three types, and two that must not show: Delta is not starred and
        // Omega is trashed, and both contain milk so the search checks them too.
        int text = add("Beta", "buy milk", "text", "02/01/2026 10:00:00", "no", "yes", "no");
        int list = add("alpha", "", "list", "15/12/2025 10:00:00", "no", "yes", "no");
        int voice = add("Gamma", "a tune", "voice", "01/02/2025 10:00:00", "no", "yes", "no");
        addText("Delta milk", "not starred", "03/01/2026 10:00:00");
        notes().updateDeleted(add("Omega milk", "", "text", "04/01/2026 10:00:00", "no", "yes", "no"), "yes");

        Favorites a = start(Favorites.class);
        // The dates are day first, so a descending text comparison would put alpha first; Beta
        // first shows they are compared as dates, newest first.
        assertEquals(List.of("Beta", "alpha", "Gamma"), rows(a));

        search(a, "milk");
        assertEquals(List.of("Beta"), rows(a));
        search(a, "");

        sort(a, R.id.alphabet_AZ);
        // A-Z ignores case here: a plain String comparison would put Beta before alpha, because
        // upper-case letters sort first.
        assertEquals(List.of("alpha", "Beta", "Gamma"), rows(a));
        sort(a, R.id.creation_date_new_to_old);
        // Sorting newest first restores the opening order, which the taps below rely on for their
        // positions.
        assertEquals(List.of("Beta", "alpha", "Gamma"), rows(a));

        tap(a, 0);
        Intent edit = nextStarted(a, EditTextNote.class);
        // The editor gets the note id under the id extra; -1 would mean the extra is missing.
        assertEquals(text, edit.getIntExtra("id", -1));
        tap(a, 1);
        assertEquals(list, nextStarted(a, EditListNote.class).getIntExtra("id", -1));
        tap(a, 2);
        assertEquals(voice, nextStarted(a, EditVoiceNote.class).getIntExtra("id", -1));

        // The captured intent is replayed into the editor to check it loads that note's body.
        EditTextNote editor = open(EditTextNote.class, edit).get();
        assertEquals("buy milk", ((TextView) editor.findViewById(R.id.Note_body)).getText().toString());
    }

    /** ViewMode switches a screen to the grid, and the choice is kept for the next screen. */
    @Test
    public void viewModeItemShowsTheGridAndIsKept() {
        add("Starred", "x", "text", "02/01/2026 10:00:00", "no", "yes", "no");
        Favorites a = start(Favorites.class);
        // ViewMode switches this screen from the list, its starting view, to the grid.
        shadowOf(a).clickMenuItem(R.id.ViewMode);
        idle();

        assertEquals(View.GONE, a.findViewById(R.id.mylistview).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mygridview).getVisibility());
        assertEquals(List.of("Starred"), rows(a));
        // The ViewMode preferences hold 1 after switching to the grid; a fresh Favorites reads the
        // same value and opens on the grid.
        assertEquals(1, a.getSharedPreferences("ViewMode", Activity.MODE_PRIVATE).getInt("currentViewMode", 0));
        assertEquals(View.VISIBLE, start(Favorites.class).findViewById(R.id.mygridview).getVisibility());
    }

    /** Job 12: Notifications lists live notes with a reminder, searches them, sorts by reminder date. */
    @Test
    public void notificationsListSearchAndSortByReminderDate() {
        // Three live notes with reminders; a note without one and a trashed one also contain bank,
        // so the search shows both stay out.
        add("Soon", "call bank", "text", "01/01/2025 10:00:00", "02/01/2026 08:00", "no", "no");
        add("Later", "dentist", "text", "02/01/2025 10:00:00", "15/12/2025 09:00", "no", "no");
        add("Earliest", "bank card", "text", "03/01/2025 10:00:00", "01/02/2025 10:00", "no", "no");
        addText("No reminder", "bank", "04/01/2025 10:00:00");
        notes().updateDeleted(add("Trashed", "bank", "text", "05/01/2025 10:00:00", "03/03/2026 10:00", "no", "no"), "yes");

        Notifications a = start(Notifications.class);
        assertEquals(List.of("Earliest", "Later", "Soon"), rows(a));

        search(a, "bank");
        assertEquals(List.of("Soon", "Earliest"), rows(a));
        search(a, "");

        sort(a, R.id.notification_date);
        // The notification-date order puts the latest reminder first, the reverse of the opening
        // order.
        assertEquals(List.of("Soon", "Later", "Earliest"), rows(a));
    }

    /** Job 13: Labels lists the labels, a label lists its live notes, Back returns to the labels. */
    @Test
    public void labelsListTheirNotesAndBackReturnsToTheLabels() {
        // Labels are stored here and listed in insertion order, Work then Home.
        LabelDatabase labels = new LabelDatabase(RuntimeEnvironment.getApplication());
        labels.insertLabel("Work");
        labels.insertLabel("Home");
        // The seventh argument files the note under a label name.
        add("Report", "", "text", "01/12/2025 10:00:00", "no", "no", "Work");
        add("Budget", "", "text", "05/01/2026 10:00:00", "no", "no", "Work");
        add("Garden", "", "text", "02/01/2026 10:00:00", "no", "no", "Home");
        // Old memo is filed under Work but trashed, so the Work list must leave it out.
        notes().updateDeleted(add("Old memo", "", "text", "03/01/2026 10:00:00", "no", "no", "Work"), "yes");

        Labels a = start(Labels.class);
        assertEquals(List.of("Work", "Home"), rows(a));

        tap(a, 0);
        // Within a label the notes come newest created first, Budget before Report, and the screen
        // title becomes the label name.
        assertEquals(List.of("Budget", "Report"), rows(a));
        assertEquals("Work", a.getTitle().toString());

        // Back is sent as a full down and up pair; inside a label it returns to the label list
        // instead of finishing the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(a.isFinishing());
        assertEquals(List.of("Work", "Home"), rows(a));
    }

    /** Job 14: Trash lists trashed notes, searches and sorts them; TrashDetails shows one and restores it. */
    @Test
    public void trashListsSearchesSortsAndRestoresANote() {
        int old = add("Old", "paper", "text", "01/02/2025 10:00:00", "no", "no", "no");
        int list = add("groceries", "", "list", "02/01/2026 10:00:00", "no", "no", "no");
        int mid = add("Mid", "paper too", "text", "15/12/2025 10:00:00", "no", "no", "no");
        // All three go to the trash; the live note added below also contains paper, to check that
        // the trash search leaves it out.
        for (int id : new int[]{old, list, mid}) {
            notes().updateDeleted(id, "yes");
        }
        LabelDatabase items = new LabelDatabase(RuntimeEnvironment.getApplication());
        // Items are stored against the list note's id, which is where TrashDetails reads its body
        // from.
        items.insertItem("eggs", list);
        items.insertItem("rice", list);
        addText("Live paper", "paper", "03/01/2026 10:00:00");

        ActivityController<Trash> trash = open(Trash.class, null);
        Trash a = trash.get();
        // Trashed notes are listed newest created first.
        assertEquals(List.of("groceries", "Mid", "Old"), rows(a));

        search(a, "paper");
        assertEquals(List.of("Old", "Mid"), rows(a));
        search(a, "");

        sort(a, R.id.alphabet_ZA);
        // Z-A ignores case, putting groceries last; a plain String comparison would place it
        // first, since lower-case letters sort after upper-case.
        assertEquals(List.of("Old", "Mid", "groceries"), rows(a));

        // After that sort, position 2 is groceries, the list note.
        tap(a, 2);
        Intent details = nextStarted(a, TrashDetails.class);
        assertEquals(list, details.getIntExtra("id", -1));
        // The trash screen is paused and stopped as if the details screen covered it, so it can be
        // restarted later.
        trash.pause().stop();

        TrashDetails d = open(TrashDetails.class, details).get();
        assertEquals("groceries", ((TextView) d.findViewById(R.id.Note_title)).getText().toString());
        // A trashed list note's body shows each item as a bullet line ending in a newline.
        assertEquals("• eggs\n• rice\n", ((TextView) d.findViewById(R.id.Note_body)).getText().toString());
        d.findViewById(R.id.restore_btn).performClick();
        idle();
        // Restore finishes the details screen; the note then appears among the live notes from
        // getAllNotes.
        assertTrue(d.isFinishing());

        List<String> live = new ArrayList<>();
        for (NoteItem n : notes().getAllNotes()) {
            live.add(n.getTitle());
        }
        assertTrue(live.contains("groceries"));
        // Restarting and resuming the trash screen has to reload its list without the restored
        // note.
        trash.restart().resume();
        idle();
        assertEquals(List.of("Mid", "Old"), rows(a));
    }
}
