/*
 * Robolectric tests for MainActivity: the note grid, drawer counters, search, the sort dialog,
 * view mode, deletion with undo, the rating dialog, the drawer's share and store links, the Pro
 * upgrade and the speed dial. Each test seeds notes through NoteTestSupport, starts a fresh
 * activity and reads titles from the laid-out RecyclerView, or counts from the drawer items'
 * action views. Sort order and view mode persist between activities within a test, so starting a
 * second MainActivity checks what was stored. Launches are checked through Robolectric's record of
 * started activities, not by opening the targets.
 */
package com.gartavo.notepad.notes;

import static com.gartavo.notepad.notes.NoteTestSupport.addText;
import static com.gartavo.notepad.notes.NoteTestSupport.idle;
import static com.gartavo.notepad.notes.NoteTestSupport.notes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartavo.notepad.notes.activities.notelist.AddListNote;
import com.gartavo.notepad.notes.activities.notetext.AddTextNote;
import com.gartavo.notepad.notes.activities.notevoice.AddVoiceNote;
import com.gartavo.notepad.notes.activities.settings.SettingsActivity;
import com.gartavo.notepad.notes.model.NoteItem;
import com.gartavo.notepad.notes.utils.AppPreferences;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity start() {
        // setup() brings the activity to resumed, and idle is then called so the checks see the
        // screen after its queued work.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static List<String> titles(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The RecyclerView creates row views only in layout, so it is measured and laid out at 720
        // by 5000 pixels, enough room for every seeded row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.noteTitle)).getText().toString());
        }
        return titles;
    }

    private static String counter(MainActivity activity, int itemId) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Each drawer item's action view is the TextView holding its count.
        return ((TextView) MenuItemCompat.getActionView(drawer.getMenu().findItem(itemId))).getText().toString();
    }

    /**
     * Unlike the search helper in the other test class, this one does not idle, so the filtered
     * list is read straight after the query changes.
     */
    private static void search(MainActivity activity, String query) {
        ((SearchView) activity.findViewById(R.id.SearchView)).setQuery(query, false);
    }

    private static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search for the first view of the type, the starting view included; null if
        // there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view has the text; FIND_VIEWS_WITH_TEXT matches text that contains it,
        // ignoring case.
        return found.get(0);
    }

    private static int span(MainActivity activity) {
        // The list mode also uses a GridLayoutManager, so the two modes are told apart by the span
        // count.
        return ((GridLayoutManager) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getLayoutManager()).getSpanCount();
    }

    private static int storedViewMode(MainActivity activity) {
        // The default of -1 shows whether a value was ever stored.
        return activity.getSharedPreferences("ViewMode", Context.MODE_PRIVATE).getInt("currentViewMode", -1);
    }

    /** Gives the rating dialog this many stars, presses Rate and returns what that opened. */
    private static Intent rate(MainActivity activity, int stars) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The RatingBar sits inside a container in the dialog's view, so it is found by walking
        // the decor view.
        find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Whatever Rate launched, the store page or the e-mail, is the next recorded started
        // activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> createdDates(List<NoteItem> items) {
        List<String> dates = new ArrayList<>();
        for (NoteItem item : items) dates.add(item.getCreationDate());
        return dates;
    }

    @Test
    public void emptyMessageShowsOnlyWhileThereAreNoNotes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.display_msg).getVisibility());
        assertEquals(0, titles(activity).size());
        assertEquals("0", counter(activity, R.id.all));
        // The label counter reads 4 with no notes at all, and the next test finds the same with
        // one labelled note, so it is not a count of notes.
        assertEquals("4", counter(activity, R.id.label));

        addText("First", "note", "01/02/2026 10:00:00");
        // The full stop and restart cycle makes the screen reload after a note was added behind
        // it.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.display_msg).getVisibility());
        assertEquals(List.of("First"), titles(activity));
        assertEquals("1", counter(activity, R.id.all));
    }

    @Test
    public void listsTheNotesAndCountsThemInTheDrawer() {
        addText("Older", "first", "01/02/2026 10:00:00");
        addText("Newer", "second", "03/02/2026 10:00:00");
        NoteTestSupport.add("Starred", "third", "text", "02/02/2026 10:00:00", "05/03/2026 09:30", "yes", "Work");
        int trashed = addText("Gone", "fourth", "04/02/2026 10:00:00");
        // The trashed note is left out of the list and the all counter but counted under trash.
        notes().updateDeleted(trashed, "yes");

        MainActivity activity = start();

        assertEquals(View.GONE, activity.findViewById(R.id.display_msg).getVisibility());
        // Newest created first; Starred, with its reminder, favourite flag and label, adds one to
        // each of those counters.
        assertEquals(List.of("Newer", "Starred", "Older"), titles(activity));
        assertEquals("3", counter(activity, R.id.all));
        assertEquals("1", counter(activity, R.id.favoris));
        assertEquals("1", counter(activity, R.id.notifications));
        assertEquals("4", counter(activity, R.id.label));
        assertEquals("1", counter(activity, R.id.trash));
    }

    /** Job 8: the search item shows the search bar; a query lists the notes that have it, newest first. */
    @Test
    public void searchListsTheNotesWhoseTitleOrTextContainsTheQuery() {
        addText("Shopping", "buy milk", "10/01/2026 10:00:00");
        addText("Milk run", "tomorrow", "11/01/2026 10:00:00");
        addText("Trip", "passport", "12/01/2026 10:00:00");
        MainActivity activity = start();
        SearchView searchView = activity.findViewById(R.id.SearchView);

        shadowOf(activity).clickMenuItem(R.id.search);
        assertEquals(View.VISIBLE, searchView.getVisibility());
        search(activity, "milk");
        // Milk matches Shopping in its text and Milk run in its title, whatever the case, newest
        // first.
        assertEquals(List.of("Milk run", "Shopping"), titles(activity));

        shadowOf(activity).clickMenuItem(R.id.search);
        // A second click hides the bar, and the full list of three comes back.
        assertEquals(View.GONE, searchView.getVisibility());
        assertEquals(3, titles(activity).size());
    }

    /** Search rule: any case, only title and text of live notes. */
    @Test
    public void searchMatchesTitleAndTextOnly() {
        addText("Sale", "half price", "01/01/2026 10:00:00");
        // The last argument files this note under a label named Milk; search must not look at
        // labels, nor at the trashed Old milk.
        NoteTestSupport.add("Work", "call Ann", "text", "03/01/2026 10:00:00", "no", "no", "Milk");
        notes().updateDeleted(addText("Old milk", "gone", "04/01/2026 10:00:00"), "yes");
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.search);

        search(activity, "SALE");
        assertEquals(List.of("Sale"), titles(activity));
        search(activity, "milk");
        assertEquals(List.of(), titles(activity));
    }

    /** Job 9: each of the sort dialog's five orders (by real dates or title) lists the notes; the choice is kept. */
    @Test
    public void sortDialogOrdersTheNotes() {
        NoteTestSupport.add("Banana", "b", "text", "09/01/2026 10:00:00", "no", "no", "no");
        NoteTestSupport.add("apple", "a", "text", "05/01/2026 10:00:00", "09/01/2027 08:00", "no", "no");
        NoteTestSupport.add("cherry", "c", "text", "10/12/2025 10:00:00", "10/12/2026 08:00", "no", "no");
        MainActivity activity = start();
        // Each round opens the dialog, picks one order and checks the dialog closed and the list
        // was reordered.
        int[] orders = {R.id.creation_date_old_to_new, R.id.creation_date_new_to_old, R.id.notification_date,
                R.id.alphabet_AZ, R.id.alphabet_ZA};
        // By creation cherry is oldest and Banana newest; by reminder apple's is later than
        // cherry's and Banana has none, so it comes last; the title orders ignore case.
        List<List<String>> expected = List.of(List.of("cherry", "apple", "Banana"),
                List.of("Banana", "apple", "cherry"), List.of("apple", "cherry", "Banana"),
                List.of("apple", "Banana", "cherry"), List.of("cherry", "Banana", "apple"));

        for (int i = 0; i < orders.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.sort);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(orders[i]).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertEquals(expected.get(i), titles(activity));
        }
        // A new activity shows Z-A, the last choice, so the order is stored and read back on
        // start.
        assertEquals(expected.get(4), titles(start()));
    }

    /** Job 9: the view-mode item switches between grid (two columns) and list (one) and stores the choice. */
    @Test
    public void viewModeSwitchesGridAndList() {
        addText("One", "1", "01/01/2026 10:00:00");
        MainActivity activity = start();
        // The grid with two columns is the default; clicking ViewMode gives one column and stores
        // 0.
        assertEquals(2, span(activity));

        shadowOf(activity).clickMenuItem(R.id.ViewMode);
        assertEquals(1, span(activity));
        assertEquals(0, storedViewMode(activity));
        // A new activity reads the stored 0 and starts in the list.
        MainActivity again = start();
        assertEquals(1, span(again));

        shadowOf(again).clickMenuItem(R.id.ViewMode);
        assertEquals(2, span(again));
        // Going back to the grid stores 1.
        assertEquals(1, storedViewMode(again));
    }

    /** Job 10: long-pressed notes are deleted from the action mode, and the Snackbar's undo brings back that deletion's notes. */
    @Test
    public void deletesTheSelectedNotesAndUndoRestoresThem() {
        addText("Older", "1", "10/12/2025 10:00:00");
        addText("Middle", "2", "05/01/2026 10:00:00");
        addText("Newer", "3", "09/01/2026 10:00:00");
        addText("Gone", "4", "01/12/2025 10:00:00");
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Lays out the rows so they exist to be long-pressed; the order is Newer, Middle, Older,
        // Gone.
        titles(activity);
        // The first deletion removes Gone, the oldest, so only the second deletion's snackbar is
        // checked below.
        list.getChildAt(3).performLongClick();
        activity.actionMode.getMenu().performIdentifierAction(R.id.item_delete, 0);
        idle();

        // Rows 0 and 2 are now Newer and Older; the action mode title counts the selected notes.
        list.getChildAt(0).performLongClick();
        list.getChildAt(2).performLongClick();
        assertEquals("2", activity.actionMode.getTitle().toString());
        activity.actionMode.getMenu().performIdentifierAction(R.id.item_delete, 0);
        idle();

        assertNull(activity.actionMode);
        assertEquals(List.of("Middle"), titles(activity));
        assertEquals("1", counter(activity, R.id.all));
        assertEquals("3", counter(activity, R.id.trash));
        // A plain click on the remaining row opens it, passing its title as an extra.
        list.getChildAt(0).performClick();
        assertEquals("Middle", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));

        View root = activity.getWindow().getDecorView();
        assertEquals("2 items deleted!", ((TextView) root.findViewById(R.id.snackbar_text)).getText().toString());
        // Undo restores only Newer and Older; Gone, removed by the earlier deletion, stays in the
        // trash, so the trash counter reads 1.
        root.findViewById(R.id.snackbar_action).performClick();
        idle();

        assertEquals(List.of("Newer", "Middle", "Older"), titles(activity));
        assertEquals("3", counter(activity, R.id.all));
        assertEquals("1", counter(activity, R.id.trash));
    }

    /** Job 21: the rating dialog comes after the usage count; 4-5 stars open the store, fewer the feedback e-mail. */
    @Test
    public void ratingDialogAfterTheUsageCount() {
        // With the count stored as 4 the first start shows no dialog; the second start shows it
        // and sets the count back to 0.
        MyApp.instance.preferences.edit().putInt("__appusagecount__", 4).commit();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MainActivity activity = start();
        assertEquals(0, MyApp.instance.preferences.getInt("__appusagecount__", -1));
        // Five stars open the store page through the market scheme and mark the app as rated.
        assertEquals("market://details?id=com.gartavo.notepad.notes", rate(activity, 5).getDataString());
        assertTrue(AppPreferences.isAppRated());

        // The rated flag is cleared and the count set to 5 for a second round, where a single
        // start shows the dialog.
        AppPreferences.setAppRated(false);
        MyApp.instance.preferences.edit().putInt("__appusagecount__", 5).commit();
        activity = start();
        // Three stars lead to the feedback e-mail instead of the store.
        Intent mail = rate(activity, 3);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:developer@example.com", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Job 22: the drawer shares the app's store link and opens Diaro's page (in the browser without a store app). */
    @Test
    public void drawerSharesTheAppAndOpensDiaro() {
        MainActivity activity = start();
        // performIdentifierAction runs the drawer's selection handler as a tap on the item would.
        drawer(activity).performIdentifierAction(R.id.share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.gartavo.notepad.notes",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities on, starting an intent that nothing resolves throws, so the market
        // link fails as on a device without a store app and the web fallback is used.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.pixelcrater.Diaro"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        drawer(activity).performIdentifierAction(R.id.diary, 0);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /** Job 18 (drawer): Upgrade to Pro opens Settings, whose delayed purchase flow ends unpaid. */
    @Test
    public void upgradeProFromTheDrawerEndsUnpaid() {
        MainActivity activity = start();
        drawer(activity).performIdentifierAction(R.id.upgrade_pro, 0);
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), upgrade.getComponent().getClassName());
        // The drawer opens Settings with upgrade_pro set, and the same intent is then used to
        // start Settings.
        assertTrue(upgrade.getBooleanExtra("upgrade_pro", false));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, upgrade).setup().get();
        idle();
        // After setup and idle no Pro access has been granted, and the fragment found by its tag
        // still offers removing ads.
        assertFalse(AppPreferences.hasProAccess());
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentByTag("settings-fragment");
        assertEquals("Remove ads", fragment.findPreference("pref_key_remove_ads").getTitle().toString());
    }

    /** The speed dial's items open the editors for a text, a list and a voice note. */
    @Test
    public void speedDialOpensTheEditors() {
        MainActivity activity = start();
        View speedDial = activity.findViewById(R.id.fabspeedDial);
        int[] items = {R.string.add_text, R.string.add_list, R.string.add_voice};
        Class<?>[] editors = {AddTextNote.class, AddListNote.class, AddVoiceNote.class};
        for (int i = 0; i < items.length; i++) {
            // The main button is pressed in every round before an item is chosen by its label.
            find(speedDial, FloatingActionButton.class).performClick();
            withText(speedDial, activity.getString(items[i])).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(editors[i].getName(), started.getComponent().getClassName());
        }
    }

    /** NoteDateComparator rule: real dates both ways; an unparseable date falls back to text order, after the dates. */
    @Test
    public void noteDateComparatorOrdersByRealDates() {
        List<NoteItem> items = new ArrayList<>();
        for (String created : new String[]{"someday", "10/12/2025 10:00:00", "09/01/2026 10:00:00"}) {
            // Only the creation date differs between the three notes; it is the eighth constructor
            // argument.
            items.add(new NoteItem(0, "", "", "#FFFFFF", "#000000", "no", "no", created, "no", "text", "no", "no"));
        }
        items.sort(new MainActivity.NoteDateComparator(true));
        // True sorts newest first and false oldest first, and in both the unparseable someday
        // comes last.
        assertEquals(List.of("09/01/2026 10:00:00", "10/12/2025 10:00:00", "someday"), createdDates(items));
        items.sort(new MainActivity.NoteDateComparator(false));
        assertEquals(List.of("10/12/2025 10:00:00", "09/01/2026 10:00:00", "someday"), createdDates(items));
    }
}
