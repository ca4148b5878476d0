/*
 * Two-level browser on one list view: first the label names from LabelDatabase, then, after a tap,
 * the live notes carrying that label, newest first. The label field decides which level is shown
 * and how a tap's position is read, so showLabels and showNotes always reset it together with the
 * adapter. A tapped note opens the editor matching its type with its fields as extras; returning
 * from that editor reloads the note list, and Back steps up to the labels before leaving the
 * screen.
 */
package com.gartavo.notepad.notes.activities.labels;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.activities.notelist.EditListNote;
import com.gartavo.notepad.notes.activities.notetext.EditTextNote;
import com.gartavo.notepad.notes.activities.notevoice.EditVoiceNote;
import com.gartavo.notepad.notes.adapter.NoteListAdapter;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.model.NoteItem;

import java.util.ArrayList;
import java.util.List;

import org.wordpress.passcodelock.AppLockManager;

/**
 * Lists the labels; tapping one lists the live notes that carry it, and Back returns to the
 * labels.
 */
public class Labels extends AppCompatActivity {

    private ListView listView;
    private TextView displayMessage;
    private NoteDatabase noteDatabase;
    private LabelDatabase labelDatabase;

    private List<String> labelNames;
    /**
     * The label whose notes are shown, or null while the label list is shown.
     */
    private String label;
    private List<NoteItem> notes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);

        noteDatabase = new NoteDatabase(this);
        labelDatabase = new LabelDatabase(this);

        ((ViewStub) findViewById(R.id.stub_list)).inflate();
        // These lookups come after the stub's inflate call because views in the stub's layout join
        // the view tree only from then on.
        listView = findViewById(R.id.mylistview);
        displayMessage = findViewById(R.id.display_msg);
        findViewById(R.id.SearchView).setVisibility(View.GONE);

        // The listener is set once; showLabels and showNotes only swap adapters, so it serves both
        // levels.
        listView.setOnItemClickListener(itemClickListener);
        showLabels();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from an editor: the note may have changed its label or gone to the trash.
        if (label != null) {
            showNotes(label);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppLockManager.getInstance().isAppLockFeatureEnabled())
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only from the label level.
        if (label != null) {
            showLabels();
        } else {
            super.onBackPressed();
        }
    }

    private void showLabels() {
        // Cleared first so the click listener reads positions as indexes into labelNames.
        label = null;
        setTitle(R.string.labels);
        labelNames = labelDatabase.getLabelNames();
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labelNames));
        // The message view shows only when there is nothing to list, here when no label exists
        // yet.
        displayMessage.setVisibility(labelNames.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showNotes(String label) {
        this.label = label;
        setTitle(label);
        notes = new ArrayList<>();
        // Rows come newest first by creation date; the cursor is drained into notes and closed
        // before the adapter is built, so the adapter holds only NoteItem objects.
        Cursor cursor = noteDatabase.getNotesByLabel(label);
        while (cursor.moveToNext()) {
            notes.add(noteDatabase.getNoteFromCursor(cursor));
        }
        cursor.close();
        listView.setAdapter(new NoteListAdapter(this, R.layout.list_item, notes));
        displayMessage.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A label opens its notes; a note opens the editor of its type with the extras Favorites
     * passes.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions match whichever list the current adapter was built from, because label,
            // labelNames and notes change together.
            if (label == null) {
                showNotes(labelNames.get(position));
                return;
            }

            // The note is taken from the list as it was loaded, not re-read from the database.
            NoteItem note = notes.get(position);
            Class<?> editor;
            if (note.getType().equals("text")) {
                editor = EditTextNote.class;
            } else if (note.getType().equals("voice")) {
                editor = EditVoiceNote.class;
            } else if (note.getType().equals("list")) {
                editor = EditListNote.class;
            } else {
                // A type other than text, voice or list opens nothing.
                return;
            }

            Bundle b = new Bundle();
            b.putInt("id", note.getId());
            b.putString("title", note.getTitle());
            b.putString("body", note.getText());
            b.putString("background", note.getBackground());
            b.putString("color", note.getColor());
            b.putString("favorites", note.getFavorite());
            b.putString("label", note.getLabel());
            b.putString("notification", note.getNotification());
            if (note.getType().equals("voice")) {
                // Only voice notes carry the recording path, under the key "voicefileName".
                b.putString("voicefileName", note.getVoiceFilePath());
            }
            // Each tap starts a new editor; when it finishes, onRestart reloads this label's
            // notes.
            Intent intent = new Intent(Labels.this, editor);
            intent.putExtras(b);
            startActivity(intent);
        }
    };
}
