/*
 * Lists the notes the database returns as favorites, in either a list or a grid, and opens the
 * editor that matches a tapped note's type. The loaders and searchNotes each replace the shared
 * notes field, and refreshAdapter must run after them so a new adapter is built from that list and
 * click positions index what is on screen. The layout mode sits in viewMode; onCreate reads it
 * from shared preferences and the menu toggle writes it back. onStart reloads in newest-first
 * order, so that order is shown each time the activity comes back into view.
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

public class Favorites extends AppCompatActivity {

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
     * The rows on screen. Loaders and searchNotes assign a new list instead of clearing this one,
     * so an adapter made earlier was given the old list object until refreshAdapter builds a new
     * one.
     */
    private List<NoteItem> notes;
    /**
     * Set in onCreateOptionsMenu; the ViewMode toggle uses it to swap the icon, and it is null
     * until the menu exists.
     */
    private Menu menu;
    TextView displayMessage;
    NoteDatabase database;
    SearchView searchView;
    String query;

    /**
     * Shows the stub for the current mode, hides the other, then rebuilds the adapter. Both stubs
     * are inflated in onCreate, and after inflation a ViewStub passes setVisibility on to the view
     * it inflated, so the hidden one stays in the layout as GONE.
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

    /**
     * Makes a fresh adapter around the current notes list on each call rather than updating the
     * old one. Only the active mode's view gets it, so the hidden view keeps the adapter it had
     * before.
     */
    private void refreshAdapter() {
        if (viewMode == 0) {
            listAdapter = new NoteListAdapter(this, R.layout.list_item, notes);
            listView.setAdapter(listAdapter);
        } else {
            gridAdapter = new NoteGridAdapter(this, R.layout.grid_item, notes);
            gridView.setAdapter(gridAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        setTitle(R.string.favourites);
        database = new NoteDatabase(this);
        listStub = findViewById(R.id.stub_list);
        gridStub = findViewById(R.id.stub_grid);
        displayMessage = findViewById(R.id.display_msg);
        // Starts hidden; a loader shows it when its query returns no rows.
        displayMessage.setVisibility(View.GONE);

        // inflate the ViewStubs
        listStub.inflate();
        // Both stubs are inflated even though one will be hidden, so listView and gridView below
        // both exist and both can take the click listener; a ViewStub can be inflated only once.
        gridStub.inflate();

        // get references after inflation
        listView = findViewById(R.id.mylistview);
        gridView = findViewById(R.id.mygridview);
        searchView = findViewById(R.id.SearchView);
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("Search In Favourites");
        // Loads all favorites before viewMode is read; the first adapter is built from this list,
        // and onStart, which runs after onCreate, replaces it with the newest-first order.
        loadAllNotes();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing the box, reruns the favorites search and then
                // rebuilds the adapter; the empty-message view is not updated here, so it keeps
                // whatever state the last loader left.
                query = newText;
                searchNotes();
                refreshAdapter();
                return true;
            }
        });
        // Defaults to 0, list, when nothing was saved; it has to be read before
        // updateViewVisibility below, which picks the stub and adapter from it.
        viewMode = getSharedPreferences("ViewMode", MODE_PRIVATE).getInt("currentViewMode", 0);

        // One listener serves both views because it reads the tapped note from notes by position,
        // not from the adapter.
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
            // The icon shows the mode a tap would switch to: the grid icon while in list mode, the
            // list icon while in grid mode.
            this.menu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_grid); // show "Grid"
        } else {
            this.menu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_list); // show "List"
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks below are separate ifs; each id matches at most one, and every path ends in
        // the super call.
        int id = item.getItemId();

        if (id == R.id.sort) {

            // A new title-less dialog is built on each tap of the sort item. Each of its four
            // radio buttons reloads notes in one order, rebuilds the adapter and only then
            // dismisses the dialog.
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sort_popup_box);

            RadioButton creationDate = dialog.findViewById(R.id.creation_date_new_to_old);
            RadioButton notificationDate = dialog.findViewById(R.id.notification_date);
            RadioButton alphabetAZ = dialog.findViewById(R.id.alphabet_AZ);
            RadioButton alphabetZA = dialog.findViewById(R.id.alphabet_ZA);

            creationDate.setOnClickListener(v -> {
                loadNotesNewestFirst();
                refreshAdapter();
                dialog.dismiss();
            });

            notificationDate.setOnClickListener(v -> {
                notes = new ArrayList<>();
                loadNotesByReminder();
                refreshAdapter();
                dialog.dismiss();
            });

            alphabetAZ.setOnClickListener(v -> {
                loadNotesAscending();
                refreshAdapter();
                dialog.dismiss();
            });

            alphabetZA.setOnClickListener(v -> {
                loadNotesDescending();
                refreshAdapter();
                dialog.dismiss();
            });

            dialog.show();
        }
        if (id == R.id.search) {
            // Toggles the search box between VISIBLE and GONE; hiding it leaves the current search
            // result and query as they are.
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
            // active order or search result carries over to the new layout.
            updateViewVisibility();

            // save new state
            SharedPreferences prefs = getSharedPreferences("ViewMode", MODE_PRIVATE);
            // apply saves without blocking; Notifications reads the same file and key in its
            // onCreate, so both screens share one saved mode.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("currentViewMode", viewMode);
            editor.apply();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and again each time the activity returns to view, for example after
        // an editor closes, so any sort or search picked before is replaced by newest-first order.
        loadNotesNewestFirst();
        refreshAdapter();
    }

    public List<NoteItem> searchNotes() {
        notes = new ArrayList<>();
        // How query is matched is left to the database; with no rows, notes stays empty and the
        // empty-message view is not changed.
        Cursor cursor = database.searchFavorites(query);

        while (cursor.moveToNext()) {
            NoteItem note = database.getNoteFromCursor(cursor);
            notes.add(note);
        }
        cursor.close();
        return notes;
    }

    /**
     * Each loader assigns a new list to notes and returns it. On zero rows it makes displayMessage
     * visible and returns an empty list. The sort loaders set it back to GONE when there are rows.
     */
    public List<NoteItem> loadNotesNewestFirst() {
        notes = new ArrayList<>();
        Cursor cursor = database.getFavoritesNewestFirst();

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

    public List<NoteItem> loadNotesByReminder() {
        notes = new ArrayList<>();
        Cursor cursor = database.getFavoritesByNotificationDate();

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

    public List<NoteItem> loadNotesAscending() {
        notes = new ArrayList<>();
        Cursor cursor = database.getFavoritesAtoZ();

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

    public List<NoteItem> loadNotesDescending() {
        notes = new ArrayList<>();
        Cursor cursor = database.getFavoritesZtoA();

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
    public List<NoteItem> loadAllNotes() {
        notes = new ArrayList<>();
        Cursor cursor = database.getAllFavorites();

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
     * notes also get the voice file path, and any other type does nothing. Because position
     * indexes notes directly, notes must be the list the visible adapter was built from.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (notes.get(position).getType().equals("text")) {
                Intent noteIntent = new Intent(Favorites.this, EditTextNote.class);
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
                Intent voiceIntent = new Intent(Favorites.this, EditVoiceNote.class);
                Bundle b = new Bundle();
                b.putInt("id", notes.get(position).getId());
                b.putString("title", notes.get(position).getTitle());
                b.putString("body", notes.get(position).getText());
                b.putString("background", notes.get(position).getBackground());
                b.putString("color", notes.get(position).getColor());
                b.putString("favorites", notes.get(position).getFavorite());
                b.putString("label", notes.get(position).getLabel());
                b.putString("notification", notes.get(position).getNotification());
                // Only the voice branch passes the file path, under the key voicefileName.
                b.putString("voicefileName", notes.get(position).getVoiceFilePath());
                voiceIntent.putExtras(b);

                startActivity(voiceIntent);
            } else if (notes.get(position).getType().equals("list")) {
                Intent noteIntent = new Intent(Favorites.this, EditListNote.class);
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
