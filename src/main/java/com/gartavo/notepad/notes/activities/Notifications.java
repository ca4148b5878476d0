/*
 * Lists the notes the database returns for the notifications screen, in a list or a grid, and
 * opens the editor that matches a tapped note's type. The sort dialog's buttons call private apply
 * methods that reload the shared notes field and then call refreshAdapter, which builds a new
 * adapter from that list so click positions match the screen. The layout mode is read from the
 * same shared preferences file and key as Favorites and written back on each toggle. onStart
 * reloads in creation-date order, so that order is shown each time the activity returns to view.
 */
package com.gartavo.notepad.notes.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.activities.notelist.EditListNote;
import com.gartavo.notepad.notes.activities.notetext.EditTextNote;
import com.gartavo.notepad.notes.activities.notevoice.EditVoiceNote;
import com.gartavo.notepad.notes.adapter.NoteGridAdapter;
import com.gartavo.notepad.notes.adapter.NoteListAdapter;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.model.NoteItem;

import java.util.ArrayList;
import java.util.List;

public class Notifications extends AppCompatActivity {

    /**
     * Layout mode: 0 means list and anything else means grid; this class only ever assigns 0 or 1.
     */
    private int viewMode = 0;
    private ViewStub listStub;
    private ViewStub gridStub;
    private ListView listView;
    private GridView gridView;
    private NoteListAdapter listAdapter;
    private NoteGridAdapter gridAdapter;
    /**
     * The rows on screen. Every loader and searchNotes assigns a new list here, so refreshAdapter
     * must follow before the views show it or before clicks index it.
     */
    private List<NoteItem> notes;
    private Menu menu;
    TextView displayMessage;
    NoteDatabase database;
    SearchView searchView;
    String query;

    /**
     * Bound to the notification-date radio button; it reloads in that order, rebuilds the adapter,
     * and dismisses the dialog only after the list is refreshed. The other apply methods follow
     * the same three steps with their own loader.
     */
    private void applyNotificationDateSort(Dialog dialog, View v) {
        notes = new ArrayList<>();
        loadNotificationDateNotes();
        refreshAdapter();
        dialog.dismiss();
    }

    private void applyAlphabetAscSort(Dialog dialog, View v) {
        loadAlphabetAscNotes();
        refreshAdapter();
        dialog.dismiss();
    }

    private void applyAlphabetDescSort(Dialog dialog, View v) {
        loadAlphabetDescNotes();
        refreshAdapter();
        dialog.dismiss();
    }

    /**
     * Builds a fresh adapter around the current notes for the active view only, so the hidden view
     * keeps its older adapter. setTextFilterEnabled turns on the view's type-to-filter behaviour,
     * which works through the adapter's filter when the adapter is Filterable.
     */
    private void refreshAdapter() {
        if (viewMode == 0) {
            listAdapter = new NoteListAdapter(this, R.layout.list_item, notes);
            listView.setAdapter(listAdapter);
            listView.setTextFilterEnabled(true);
        } else {
            gridAdapter = new NoteGridAdapter(this, R.layout.grid_item, notes);
            gridView.setAdapter(gridAdapter);
            gridView.setTextFilterEnabled(true);
        }
    }

    /**
     * Shows the stub for the current mode, hides the other, then rebuilds the adapter. After
     * inflation, ViewStub passes setVisibility on to the view it inflated, so the hidden one stays
     * in the layout as GONE.
     */
    private void updateViewVisibility() {
        if (viewMode == 0) {
            listStub.setVisibility(View.VISIBLE);
            gridStub.setVisibility(View.GONE);
        } else {
            listStub.setVisibility(View.GONE);
            gridStub.setVisibility(View.VISIBLE);
        }
        refreshAdapter();
    }

    private void applyCreationDateSort(Dialog dialog, View v) {
        loadCreationDateNotes();

        refreshAdapter();
        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setTitle(R.string.notifications);
        database = new NoteDatabase(this);
        listStub = findViewById(R.id.stub_list);
        gridStub = findViewById(R.id.stub_grid);
        displayMessage = findViewById(R.id.display_msg);
        displayMessage.setVisibility(View.GONE);

        // inflate the ViewStubs
        listStub.inflate();
        // Both stubs are inflated even though one will be hidden, so both views below exist and
        // both can take the click listener; a ViewStub can be inflated only once.
        gridStub.inflate();

        // get references after inflation
        listView = findViewById(R.id.mylistview);
        gridView = findViewById(R.id.mygridview);
        searchView = findViewById(R.id.SearchView);
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("Search In Notifications");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing the box, reruns the search and rebuilds the
                // adapter; displayMessage is not touched, so it keeps the state the last loader
                // left.
                query = newText;
                searchNotes();
                refreshAdapter();
                return true;
            }
        });
        // Fills notes with all notification notes for the first adapter; onStart, which runs after
        // onCreate, replaces them with the creation-date order.
        loadDefaultNotes();
        // Defaults to 0, list, when nothing was saved; it must be read before updateViewVisibility
        // below, which picks the stub and adapter from it.
        viewMode = getSharedPreferences("ViewMode", MODE_PRIVATE).getInt("currentViewMode", 0);

        // One listener serves both views because it reads the tapped note from notes by position.
        listView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemClickListener(itemClickListener);
        updateViewVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.home_menu, menu);

        // update ViewMode icon based on current view
        if (viewMode == 0) {
            // The icon shows the mode a tap would switch to: grid while in list mode, list while
            // in grid mode.
            this.menu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_grid); // show "Grid"
        } else {
            this.menu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_list); // show "List"
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.sort) {

            // A new title-less dialog is built on each tap of the sort item; each lambda passes
            // this dialog to its handler so the handler can dismiss it.
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sort_popup_box);

            RadioButton creationDate = dialog.findViewById(R.id.creation_date_new_to_old);
            RadioButton notificationDate = dialog.findViewById(R.id.notification_date);
            RadioButton alphabetAZ = dialog.findViewById(R.id.alphabet_AZ);
            RadioButton alphabetZA = dialog.findViewById(R.id.alphabet_ZA);

            creationDate.setOnClickListener(v -> applyCreationDateSort(dialog, v));

            notificationDate.setOnClickListener(v -> applyNotificationDateSort(dialog, v));

            alphabetAZ.setOnClickListener(v -> applyAlphabetAscSort(dialog, v));

            alphabetZA.setOnClickListener(v -> applyAlphabetDescSort(dialog, v));

            dialog.show();
        }
        if (id == R.id.search) {
            // Toggles the search box between VISIBLE and GONE; hiding it keeps the current search
            // result and query.
            if (searchView.getVisibility() == View.VISIBLE) {
                searchView.setVisibility(View.GONE); // hide if visible
            } else {
                searchView.setVisibility(View.VISIBLE);// show if hidden
            }

        }

        if (id == R.id.ViewMode) {
            // Flips 0 to 1 and any other value to 0, and sets the icon to the mode the next tap
            // would choose.
            if (viewMode == 0) {
                viewMode = 1; // grid
                menu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_list);
            } else {
                viewMode = 0; // list
                menu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_grid);
            }
            // Swaps the shown stub and rebuilds that view's adapter from the current notes, so the
            // active order or search result carries over.
            updateViewVisibility();

            // save new state
            SharedPreferences prefs = getSharedPreferences("ViewMode", MODE_PRIVATE);
            // apply saves without blocking; Favorites reads this same file and key, so both
            // screens share one saved mode.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("currentViewMode", viewMode);
            editor.apply();
        }
        // Each of the separate ifs above matches at most one id, and every item still reaches the
        // base class handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and each time the activity returns to view, such as after an editor
        // closes, so any earlier sort or search is replaced by creation-date order.
        loadCreationDateNotes();
        refreshAdapter();
    }

    public List<NoteItem> searchNotes() {
        notes = new ArrayList<>();
        // How query is matched is left to the database; with no rows, notes stays empty and
        // displayMessage is not changed.
        Cursor cursor = database.searchNotifications(query);

        while (cursor.moveToNext()) {
            NoteItem note = database.getNoteFromCursor(cursor);
            notes.add(note);
        }
        cursor.close();
        return notes;
    }

    /**
     * Each loader assigns a new list to notes and returns it. On zero rows it shows displayMessage
     * and returns an empty list. The sort loaders hide the message again when there are rows.
     */
    public List<NoteItem> loadCreationDateNotes() {
        notes = new ArrayList<>();  // clear before loading new data
        Cursor cursor = database.getNotificationsNewestFirst();

        if (cursor.getCount() == 0) {
            displayMessage.setVisibility(View.VISIBLE);
        } else {
            displayMessage.setVisibility(View.GONE);
            // getNoteFromCursor reads the row under the cursor, so it is called only after
            // moveToNext has moved onto a row.
            while (cursor.moveToNext()) {
                NoteItem note = database.getNoteFromCursor(cursor);
                notes.add(note);
            }
        }
        cursor.close();
        return notes;
    }

    public List<NoteItem> loadNotificationDateNotes() {
        notes = new ArrayList<>();
        Cursor cursor = database.getNotificationsByNotificationDate();

        if (cursor.getCount() == 0) {
            displayMessage.setVisibility(View.VISIBLE);
        } else {
            displayMessage.setVisibility(View.GONE);
            while (cursor.moveToNext()) {
                NoteItem note = database.getNoteFromCursor(cursor);
                notes.add(note);
            }
        }
        cursor.close();
        return notes;
    }

    public List<NoteItem> loadAlphabetAscNotes() {
        notes = new ArrayList<>();
        Cursor cursor = database.getNotificationsAtoZ();
        if (cursor.getCount() == 0) {
            displayMessage.setVisibility(View.VISIBLE);
        } else {
            displayMessage.setVisibility(View.GONE);
            while (cursor.moveToNext()) {
                NoteItem note = database.getNoteFromCursor(cursor);
                notes.add(note);
            }
        }
        cursor.close();
        return notes;
    }

    public List<NoteItem> loadAlphabetDescNotes() {
        notes = new ArrayList<>();
        Cursor cursor = database.getNotificationsZtoA();

        if (cursor.getCount() == 0) {
            displayMessage.setVisibility(View.VISIBLE);
        } else {
            displayMessage.setVisibility(View.GONE);
            while (cursor.moveToNext()) {
                NoteItem note = database.getNoteFromCursor(cursor);
                notes.add(note);
            }
        }
        cursor.close();
        return notes;
    }

    /**
     * Unlike the sort loaders, this one never sets displayMessage to GONE, so with rows it leaves
     * the message as it was; onCreate uses it for the first load.
     */
    public List<NoteItem> loadDefaultNotes() {
        notes = new ArrayList<>();
        Cursor cursor = database.getAllNotifications();
        if (cursor.getCount() == 0) {
            displayMessage.setVisibility(View.VISIBLE);
        } else {
            while (cursor.moveToNext()) {
                NoteItem note = database.getNoteFromCursor(cursor);
                notes.add(note);
            }
        }
        cursor.close();
        return notes;
    }

    /**
     * Picks the editor from the note's type string: text and list notes get the same extras, voice
     * notes also get the voice file path, and any other type does nothing. Position indexes notes
     * directly, so notes must be the list the visible adapter was built from.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (notes.get(position).getType().equals("text")) {
                Intent noteIntent = new Intent(Notifications.this, EditTextNote.class);
                Bundle b = new Bundle();
                b.putInt("id", notes.get(position).getId());
                b.putString("title", notes.get(position).getTitle());
                b.putString("body", notes.get(position).getText());
                b.putString("background", notes.get(position).getBackground());
                b.putString("color", notes.get(position).getColor());
                b.putString("favorites", notes.get(position).getFavorite());
                b.putString("label", notes.get(position).getLabel());
                b.putString("notification", notes.get(position).getNotification());
                noteIntent.putExtras(b);

                startActivity(noteIntent);
            } else if (notes.get(position).getType().equals("voice")) {
                Intent voiceIntent = new Intent(Notifications.this, EditVoiceNote.class);
                Bundle b = new Bundle();
                b.putInt("id", notes.get(position).getId());
                b.putString("title", notes.get(position).getTitle());
                b.putString("body", notes.get(position).getText());
                b.putString("background", notes.get(position).getBackground());
                b.putString("color", notes.get(position).getColor());
                b.putString("favorites", notes.get(position).getFavorite());
                b.putString("label", notes.get(position).getLabel());
                b.putString("notification", notes.get(position).getNotification());
                // Only the voice branch passes the file path, here under the key voicefilename.
                b.putString("voicefilename", notes.get(position).getVoiceFilePath());
                voiceIntent.putExtras(b);

                startActivity(voiceIntent);
            } else if (notes.get(position).getType().equals("list")) {
                Intent noteIntent = new Intent(Notifications.this, EditListNote.class);
                Bundle b = new Bundle();
                b.putInt("id", notes.get(position).getId());
                b.putString("title", notes.get(position).getTitle());
                b.putString("body", notes.get(position).getText());
                b.putString("background", notes.get(position).getBackground());
                b.putString("color", notes.get(position).getColor());
                b.putString("favorites", notes.get(position).getFavorite());
                b.putString("label", notes.get(position).getLabel());
                b.putString("notification", notes.get(position).getNotification());
                noteIntent.putExtras(b);

                startActivity(noteIntent);
            }
        }
    };
}
