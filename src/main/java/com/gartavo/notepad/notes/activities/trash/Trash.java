/*
 * Shows notes from the database in a list or a grid, lets the user re-sort or search them, and
 * opens a tapped note in TrashDetails. Every loader and searchNotes replaces the shared notes
 * field with a fresh list read from a NoteDatabase cursor, and each caller then runs
 * updateAdapter, which binds a new adapter over that list to whichever view viewMode selects. The
 * view mode is read from and written to SharedPreferences, so it survives restarts. onCreate fills
 * notes once, but onStart runs right after it and again on each return to this screen, reloading
 * in creation-date order.
 */
package com.gartavo.notepad.notes.activities.trash;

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
import com.gartavo.notepad.notes.adapter.NoteGridAdapter;
import com.gartavo.notepad.notes.adapter.NoteListAdapter;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.model.NoteItem;

import java.util.ArrayList;
import java.util.List;

import org.wordpress.passcodelock.AppLockManager;

public class Trash extends AppCompatActivity {

    /**
     * Both views exist at the same time once both stubs are inflated; only one is shown, chosen by
     * viewMode.
     */
    private ListView listView;
    private GridView gridView;


    /**
     * The stubs are kept after inflation because updateViewMode switches visibility through them.
     */
    private ViewStub listStub;
    private ViewStub gridStub;

    /**
     * Shown when a loader's query returns no rows.
     */
    TextView displayMessage;

    /**
     * Captured in onCreateOptionsMenu so the view-mode icon can be swapped when the item is
     * tapped.
     */
    private Menu menu;

    /**
     * 0 means list and any other value means grid; the menu toggle only ever produces 0 or 1.
     */
    private int viewMode = 0;

    /**
     * Shared by the loaders, the adapters and the click listener; each load replaces the list
     * rather than clearing it.
     */
    private List<NoteItem> notes;
    NoteDatabase noteDatabase;

    private NoteListAdapter listAdapter;
    private NoteGridAdapter gridAdapter;

    SearchView searchView;
    /**
     * Latest text typed into the search field, passed to the database query on each change.
     */
    String searchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the stub, message, list, grid and search view ids looked up
        // below.
        setContentView(R.layout.activity_favourites);

        noteDatabase = new NoteDatabase(this);

        listStub = findViewById(R.id.stub_list);
        gridStub = findViewById(R.id.stub_grid);

        displayMessage = findViewById(R.id.display_msg);
        displayMessage.setVisibility(View.GONE);

        this.setTitle(R.string.trash);

        // Both stubs are inflated up front so both listView and gridView can be found next; after
        // inflation, setVisibility on a stub is applied to its inflated layout.
        listStub.inflate();
        gridStub.inflate();

        listView = findViewById(R.id.mylistview);
        gridView = findViewById(R.id.mygridview);

        // Search View //

        searchView = findViewById(R.id.SearchView);

        // Not iconified, so whenever the field is made visible it appears expanded with its submit
        // button.
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("Search In Trash");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; results already follow
                // every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke runs a new database search and rebinds the adapter, so the shown
                // list always matches the current text.
                searchQuery = newText;
                searchNotes();
                updateAdapter();
                return true;
            }
        });

        // End //

        loadAllNotes();

        SharedPreferences sharedPref = getSharedPreferences("ViewMode", MODE_PRIVATE);
        // Defaults to 0, the list view, when no mode has been saved yet.
        viewMode = sharedPref.getInt("currentViewMode", 0);

        // One listener serves both views because both index into the same notes list.
        listView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemClickListener(itemClickListener);

        // Runs after viewMode is read so the saved mode's view is shown and bound to the notes
        // just loaded.
        updateViewMode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.home_menu, menu);

        // The icon shows the mode a tap would switch to, so list mode shows the grid icon.
        if (viewMode == 0) {
            this.menu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_grid);
        } else {
            this.menu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_list);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The three item checks are separate ifs, and every path still reaches
        // super.onOptionsItemSelected.
        if (id == R.id.sort) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sort_popup_box);

            RadioButton creationDate = dialog.findViewById(R.id.creation_date_new_to_old);
            RadioButton notificationDate = dialog.findViewById(R.id.notification_date);
            RadioButton alphabetAZ = dialog.findViewById(R.id.alphabet_AZ);
            RadioButton alphabetZA = dialog.findViewById(R.id.alphabet_ZA);

            // Each choice reloads, rebinds and dismisses; the choice is not stored, so onStart
            // goes back to creation-date order.
            creationDate.setOnClickListener(view -> onCreationDateSortClicked(dialog, view));
            notificationDate.setOnClickListener(view -> onNotificationSortClicked(dialog, view));
            alphabetAZ.setOnClickListener(view -> onAlphabetAZClicked(dialog, view));
            alphabetZA.setOnClickListener(view -> onAlphabetZAClicked(dialog, view));

            dialog.show();

        }

        if (id == R.id.search) {

            // Hiding the field keeps the last query and its results on screen until another load
            // runs.
            if (searchView.getVisibility() == View.VISIBLE) {
                searchView.setVisibility(View.GONE);
            } else {
                searchView.setVisibility(View.VISIBLE);
            }
        }

        if (id == R.id.ViewMode) {
            // For example, from list mode 0 the tap sets 1, shows the list icon, and rebinds the
            // grid.
            if (viewMode == 0) {
                viewMode = 1;
                this.menu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_list);
            } else {
                viewMode = 0;
                this.menu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_grid);
            }
            // The view is rebound before the mode is saved; commit writes synchronously and its
            // result is ignored.
            updateViewMode();
            SharedPreferences pref = getSharedPreferences("ViewMode", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("currentViewMode", viewMode);
            editor.commit();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked every time the activity comes to the front, including returns from TrashDetails.
        if (AppLockManager.getInstance().isAppLockFeatureEnabled())
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on every return from TrashDetails, so any search or chosen sort
        // is replaced by creation-date order.
        loadNotesByCreationDate();
        updateAdapter();
    }

    /**
     * Leaves displayMessage as the last loader set it, so an empty search result shows an empty
     * list without changing the message.
     */
    public List<NoteItem> searchNotes() {
        notes = new ArrayList<NoteItem>();

        Cursor cursor = noteDatabase.searchNotes(searchQuery);

        // A new cursor sits before its first row, so moveToNext visits each row exactly once.
        while (cursor.moveToNext()) {
            NoteItem note = noteDatabase.getNoteFromCursor(cursor);
            notes.add(note);
        }
        // Closed only after every row has been copied into a NoteItem, so the returned list does
        // not depend on the cursor.
        cursor.close();

        return notes;
    }

    /**
     * The four sort loaders share one pattern and differ only in the NoteDatabase query they call.
     */
    public List<NoteItem> loadNotesByCreationDate() {
        notes = new ArrayList<NoteItem>();

        Cursor cursor = noteDatabase.getNotesByCreationDate();

        // An empty result makes the message visible; the sort loaders hide it again when rows come.
        if(cursor.getCount() == 0) {
            displayMessage.setVisibility(View.VISIBLE);
        } else {
            displayMessage.setVisibility(View.GONE);
            while (cursor.moveToNext()) {
                NoteItem note = noteDatabase.getNoteFromCursor(cursor);
                notes.add(note);
            }
        }
        cursor.close();

        return notes;
    }

    public List<NoteItem> loadNotesByNotificationDate() {
        notes = new ArrayList<NoteItem>();

        // Orders by notification date through the query for deleted notes.
        Cursor cursor = noteDatabase.getDeletedNotesByNotificationDate();

        if(cursor.getCount() == 0) {
            displayMessage.setVisibility(View.VISIBLE);
        } else {
            displayMessage.setVisibility(View.GONE);
            while (cursor.moveToNext()) {
                NoteItem note = noteDatabase.getNoteFromCursor(cursor);
                notes.add(note);
            }
        }
        cursor.close();

        return notes;
    }

    public List<NoteItem> loadNotesAlphabeticalAZ() {
        notes = new ArrayList<NoteItem>();

        Cursor cursor = noteDatabase.getNotesAlphabeticalAZ();

        if(cursor.getCount() == 0) {
            displayMessage.setVisibility(View.VISIBLE);
        } else {
            displayMessage.setVisibility(View.GONE);
            while (cursor.moveToNext()) {
                NoteItem note = noteDatabase.getNoteFromCursor(cursor);
                notes.add(note);
            }
        }
        cursor.close();

        return notes;
    }

    public List<NoteItem> loadNotesAlphabeticalZA() {
        notes = new ArrayList<NoteItem>();

        Cursor cursor = noteDatabase.getNotesAlphabeticalZA();

        if(cursor.getCount() == 0) {
            displayMessage.setVisibility(View.VISIBLE);
        } else {
            displayMessage.setVisibility(View.GONE);
            while (cursor.moveToNext()) {
                NoteItem note = noteDatabase.getNoteFromCursor(cursor);
                notes.add(note);
            }
        }
        cursor.close();

        return notes;
    }

    /**
     * The message starts GONE from onCreate; unlike the sort loaders, this loader only ever sets
     * it to VISIBLE.
     */
    public List<NoteItem> loadAllNotes() {
        notes = new ArrayList<NoteItem>();

        Cursor cursor = noteDatabase.getAllDeletedNotes();

        if(cursor.getCount() == 0) {
            displayMessage.setVisibility(View.VISIBLE);
        } else {
            while(cursor.moveToNext()) {
                NoteItem note = noteDatabase.getNoteFromCursor(cursor);
                notes.add(note);
            }
        }
        cursor.close();

        return notes;
    }

    /**
     * The position is used directly on `notes`, which holds only because each load is followed by
     * updateAdapter over the same list.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // Open Text Details //

            if(notes.get(position).getType().equals("text")) {
                // All three branches open the same TrashDetails screen with the same bundle keys,
                // with the note text passed under body.
                Intent intent = new Intent(Trash.this, TrashDetails.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", notes.get(position).getId() );
                bundle.putString("title", notes.get(position).getTitle() );
                bundle.putString("body", notes.get(position).getText() );
                bundle.putString("type", notes.get(position).getType() );
                bundle.putString("background", notes.get(position).getBackground() );
                bundle.putString("color", notes.get(position).getColor() );
                bundle.putString("favorites", notes.get(position).getFavorite() );
                bundle.putString("label", notes.get(position).getLabel() );
                bundle.putString("notification", notes.get(position).getNotification() );
                intent.putExtras(bundle);
                startActivity(intent);

            } else if(notes.get(position).getType().equals("voice")) {
                // Open Voice Details //
                Intent intent = new Intent(Trash.this, TrashDetails.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", notes.get(position).getId() );
                bundle.putString("title", notes.get(position).getTitle() );
                bundle.putString("type", notes.get(position).getType() );
                bundle.putString("body", notes.get(position).getText() );
                bundle.putString("background", notes.get(position).getBackground() );
                bundle.putString("color", notes.get(position).getColor() );
                bundle.putString("favorites", notes.get(position).getFavorite() );
                bundle.putString("label", notes.get(position).getLabel() );
                bundle.putString("notification", notes.get(position).getNotification() );
                // Only voice notes also carry the path of their recording.
                bundle.putString("voicefilename", notes.get(position).getVoiceFilePath() );
                intent.putExtras(bundle);
                startActivity(intent);

            } else if(notes.get(position).getType().equals("list")) {
                // Open List Details //
                Intent intent = new Intent(Trash.this, TrashDetails.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", notes.get(position).getId() );
                bundle.putString("title", notes.get(position).getTitle() );
                bundle.putString("body", notes.get(position).getText() );
                bundle.putString("type", notes.get(position).getType() );
                bundle.putString("background", notes.get(position).getBackground() );
                bundle.putString("color", notes.get(position).getColor() );
                bundle.putString("favorites", notes.get(position).getFavorite() );
                bundle.putString("label", notes.get(position).getLabel() );
                bundle.putString("notification", notes.get(position).getNotification() );
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    private void onAlphabetZAClicked(Dialog dialog, View view) {
        loadNotesAlphabeticalZA();
        updateAdapter();
        dialog.dismiss();
    }

    private void onAlphabetAZClicked(Dialog dialog, View view) {
        loadNotesAlphabeticalAZ();
        updateAdapter();
        dialog.dismiss();
    }

    private void onCreationDateSortClicked(Dialog dialog, View view) {
        loadNotesByCreationDate();
        updateAdapter();
        dialog.dismiss();
    }

    private void onNotificationSortClicked(Dialog dialog, View view) {
        // The loader below replaces notes again with its own new list.
        notes = new ArrayList<>();
        loadNotesByNotificationDate();
        updateAdapter();
        dialog.dismiss();
    }

    /**
     * A new adapter is made on each call and bound only to the view for the current mode; the
     * hidden view keeps its older adapter until updateViewMode switches back and rebinds.
     */
    private void updateAdapter() {
        if (viewMode == 0) {
            listAdapter = new NoteListAdapter(this, R.layout.list_item, notes);
            listView.setAdapter(listAdapter);
            // Text filtering is switched on for each newly bound list adapter, and for the grid in
            // the other branch.
            listView.setTextFilterEnabled(true);


        } else {
            gridAdapter = new NoteGridAdapter(this, R.layout.grid_item, notes);
            gridView.setAdapter(gridAdapter);
            gridView.setTextFilterEnabled(true);
        }
    }

    /**
     * Visibility goes through the inflated stubs, then updateAdapter binds the newly shown view,
     * since it may still hold an older list.
     */
    private void updateViewMode() {
        if (viewMode == 0) {
            listStub.setVisibility(View.VISIBLE);
            gridStub.setVisibility(View.GONE);
        } else {
            listStub.setVisibility(View.GONE);
            gridStub.setVisibility(View.VISIBLE);
        }
        updateAdapter();
    }
}
