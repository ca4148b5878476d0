/*
 * Read-only view of one trashed note built entirely from intent extras, except list entries, which
 * are read from the items table by note id. Restoring clears the note's trash flag and closes the
 * screen, so the note leaves the trash.
 */
package com.gartavo.notepad.notes.activities.trash;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;

import org.wordpress.passcodelock.AppLockManager;

/**
 * Shows a trashed note, from the extras Trash passes, read-only in its own colours, and restores
 * it to the live notes on request.
 */
public class TrashDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash_details);
        setTitle(R.string.trash);

        Bundle extras = getIntent().getExtras();
        // The id drives both the list lookup and the restore; a missing id reads as 0.
        final int id = extras.getInt("id");
        // The colour strings must be in a form Color.parseColor accepts, such as #RRGGBB; the same
        // text colour is used for title and body.
        int textColor = Color.parseColor(extras.getString("color"));

        LinearLayout parentLayout = findViewById(R.id.Parant_Layout);
        TextView titleView = findViewById(R.id.Note_title);
        TextView bodyView = findViewById(R.id.Note_body);

        parentLayout.setBackgroundColor(Color.parseColor(extras.getString("background")));
        titleView.setTextColor(textColor);
        bodyView.setTextColor(textColor);
        titleView.setText(extras.getString("title"));

        // A list note keeps its entries in the items table, one "• entry" line each.
        if ("list".equals(extras.getString("type"))) {
            Cursor items = new LabelDatabase(this).getListItems(id);
            while (items.moveToNext()) {
                // Column 1 is the entry text, as getListItems orders its columns; append adds each
                // line after the previous one.
                bodyView.append("• " + items.getString(1) + "\n");
            }
            items.close();
        } else {
            bodyView.setText(extras.getString("body"));
        }

        findViewById(R.id.restore_btn).setOnClickListener(view -> {
            // Only the trash flag changes; the note keeps all its other columns.
            new NoteDatabase(this).restoreNote(id);
            Toast.makeText(this, "Note restored", Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppLockManager.getInstance().isAppLockFeatureEnabled())
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();
    }
}
