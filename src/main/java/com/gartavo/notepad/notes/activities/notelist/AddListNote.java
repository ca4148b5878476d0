/*
 * Runs a screen for creating a checklist note with a title, a list of items, an optional label and
 * reminder, and background and text colours. The noteValues array carries the note's settings
 * between the dialogs and saveNote: slot 0 is the background colour, 1 the text colour, 2 the
 * label ("no" when none), 3 the reminder text ("no" when none) and 4 the creation timestamp. Items
 * are written through LabelDatabase, and loadItems and refreshItemList read them back into the
 * list. While the screen is resumed, a Runnable polls SharedPreferences every 100 ms for delete or
 * update flags and reloads the list when either is set. The first onPause inserts the note, and
 * every later pause updates that same row.
 */
package com.gartavo.notepad.notes.activities.notelist;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.adapter.LabelAdapter;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.model.Labels;
import com.gartavo.notepad.notes.ui.BackgroundColorPopupDialog;
import com.gartavo.notepad.notes.ui.TextColorPopupDialog;
import com.gartavo.notepad.notes.utils.NonScrollListView;
import com.gartavo.notepad.notes.utils.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.wordpress.passcodelock.AppLockManager;

public class AddListNote extends AppCompatActivity {
    TextView creationDateText;
    RelativeLayout parentLayout;
    EditText titleEdit, dateEdit, timeEdit;
    ImageView dateButton, timeButton;
    Button dateTimeOkButton;
    /**
     * Replaced by a new Calendar each time the reminder dialog opens, so it is null until then.
     * The date and time pickers read it to choose their starting values.
     */
    Calendar pickerCalendar;
    Spinner labelSpinner;
    ArrayList<String> labelNames;
    ArrayAdapter<String> labelAdapter;
    View separatorLine;
    LinearLayout labelRow, notificationRow;
    TextView labelText, notificationText;
    NonScrollListView itemsList;
    RelativeLayout addItemLayout;

    LabelDatabase labelDb;
    NoteDatabase noteDb;

    private LabelAdapter itemAdapter;
    private List<Labels> labels;

    private String[] noteValues = new String[5];

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    private Handler handler = new Handler();
    /**
     * Holds the reminder instant passed to scheduleAlarm. Its date fields come from
     * onReminderDateSet and its time fields from onReminderTimeSet. It starts at the current time,
     * so any field the user never picks keeps that value.
     */
    Calendar reminderCalendar = Calendar.getInstance();

    // keep track of saved note id
    private long noteId = -1;

    // Poll for preferences changes
    private Runnable prefsPoller = new Runnable() {
        @Override
        public void run() {
            try {
                // Flags are "yes"/"no" strings in the "ControleAction" preferences, and a missing
                // key reads as "no".
                String clickDelete = prefs.getString("UserClickDelete", "no");
                String clickUpdate = prefs.getString("UserClickUpdate", "no");

                if (clickDelete.equals("yes") || clickUpdate.equals("yes")) {
                    // refresh list & reset flags
                    refreshItemList();
                    // Both flags go back to "no" after the refresh so the next poll does not
                    // reload the list again. Each commit writes synchronously.
                    prefsEditor.putString("UserClickDelete", "no");
                    prefsEditor.commit();
                    prefsEditor.putString("UserClickUpdate", "no");
                    prefsEditor.commit();
                }

                // check again after 100 ms
                handler.postDelayed(this, 100);
            } catch (Exception e) {
                // An exception skips the postDelayed call above, so no further poll is scheduled
                // until onResume posts the runnable again.
                e.printStackTrace();
            }
        }
    };

    /* -------------------- Helper Methods -------------------- */

    // --- Background & Text Color ---
    private void applyBackground(String color) {
        // The hex string is kept in noteValues[0] so saveNote stores the same colour that is
        // shown.
        parentLayout.setBackgroundColor(Color.parseColor(color));
        noteValues[0] = color;
    }

    private void applyTextColor(String color) {
        // One parsed colour is applied to both the title and the creation-date text, and the
        // string is kept in noteValues[1] for saveNote.
        int textColor = Color.parseColor(color);
        titleEdit.setTextColor(textColor);
        creationDateText.setTextColor(textColor);
        noteValues[1] = color;
    }

    private void addLabel(EditText labelInput, View v) {
        // Empty input only sets an error on the field and inserts nothing. Otherwise the label is
        // stored, the field is cleared and the spinner is reloaded so the new name can be picked
        // at once.
        if (!TextUtils.isEmpty(labelInput.getText().toString())) {
            labelDb.insertLabel(labelInput.getText().toString());
            Toast.makeText(this, labelInput.getText().toString() + " Label Created", Toast.LENGTH_SHORT).show();
            labelInput.setText("");
            reloadLabelSpinner();
        } else {
            labelInput.setError("this field can't be empty");
        }
    }

    private void selectLabel(Dialog dialog, View v) {
        // With no labels in the spinner, getSelectedItem returns null. The label row is hidden,
        // the dialog stays open and noteValues[2] keeps its previous value.
        if (labelSpinner.getSelectedItem() == null) {
            labelRow.setVisibility(View.INVISIBLE);
        } else {
            noteValues[2] = labelSpinner.getSelectedItem().toString();
            Toast.makeText(this, "Add to Label : " + labelSpinner.getSelectedItem().toString(), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            separatorLine.setVisibility(View.VISIBLE);
            labelRow.setVisibility(View.VISIBLE);
            labelText.setText(labelSpinner.getSelectedItem().toString());
        }
    }

    private void confirmReminder(Dialog dialog, View v) {
        // A reminder needs both a date and a time. If either is missing the reminder is cleared
        // and the rows are hidden.
        if (!TextUtils.isEmpty(dateEdit.getText().toString()) &&
                !TextUtils.isEmpty(timeEdit.getText().toString())) {
            // The date text ("dd/MM/yyyy") and time text ("HH:mm") are joined with one space. This
            // text is what gets saved and displayed, while the alarm uses reminderCalendar.
            noteValues[3] = dateEdit.getText().toString() + " " + timeEdit.getText().toString();
            dialog.dismiss();
            separatorLine.setVisibility(View.VISIBLE);
            notificationRow.setVisibility(View.VISIBLE);
            notificationText.setText(noteValues[3]);
            dialog.dismiss();
        } else {
            // Resetting the slot to "no" makes saveNote skip scheduling an alarm.
            noteValues[3] = "no";
            separatorLine.setVisibility(View.INVISIBLE);
            notificationRow.setVisibility(View.INVISIBLE);
            dialog.dismiss();
        }
    }

    // --- Date Picker Methods ---
    private void onReminderDateSet(Dialog dialog, DatePicker view, int year, int month, int dayOfMonth) {
        // The month arrives zero-based from DatePicker and goes straight into Calendar.MONTH.
        // pickerCalendar seeds the next picker, and reminderCalendar feeds the alarm.
        pickerCalendar.set(Calendar.YEAR, year);
        pickerCalendar.set(Calendar.MONTH, month);
        pickerCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        reminderCalendar.set(Calendar.YEAR, year);
        reminderCalendar.set(Calendar.MONTH, month);
        reminderCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // The fields are looked up again in this dialog because they are shared across dialog
        // instances.
        dateEdit = dialog.findViewById(R.id.in_date);
        timeEdit = dialog.findViewById(R.id.in_time);
        dateEdit.setText(sdfDate.format(pickerCalendar.getTime()));

        dateTimeOkButton = dialog.findViewById(R.id.DateTime_ok);
        // The OK button gets its listener only here, so confirmReminder can run only after a date
        // has been picked at least once in this dialog.
        dateTimeOkButton.setOnClickListener(v -> confirmReminder(dialog, v));
    }

    private void showDatePicker(DatePickerDialog.OnDateSetListener listener, View v) {
        // The picker opens on pickerCalendar's date: today the first time, and the last picked
        // date after that.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener,
                pickerCalendar.get(Calendar.YEAR),
                pickerCalendar.get(Calendar.MONTH),
                pickerCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    // --- Time Picker Methods ---
    private void onReminderTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The time is zero-padded in 24-hour form. For example, hour 9 and minute 5 give "09:05".
        timeEdit.setText(String.format("%02d:%02d", hourOfDay, minute));
        reminderCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        reminderCalendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed so the alarm falls on the start of the minute. MILLISECOND is left
        // unchanged.
        reminderCalendar.set(Calendar.SECOND, 0);
    }

    // --- Item List Methods ---
    private void refreshItemList() {
        // loadItems replaces the labels field, and a new adapter is built over that fresh list
        // each time instead of updating the old one.
        loadItems();
        itemAdapter = new LabelAdapter(this, R.layout.add_item_list, labels);
        itemsList.setAdapter(itemAdapter);
    }

    private void addItem(EditText itemInput, Dialog dialog, View v) {
        // Note id 0 marks items not yet tied to a note. saveNote moves them to the real id after
        // the first insert, and later items go under that id.
        labelDb.insertItem(itemInput.getText().toString(), (int) Math.max(noteId, 0));
        // The list is reloaded so the new item appears before the popup closes.
        refreshItemList();
        dialog.dismiss();
    }

    private void showAddItemDialog(View v) {
        // A new dialog is built on every tap, and the listener captures this dialog's own
        // EditText.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_items_popup);
        Button addItemButton = dialog.findViewById(R.id.add_label_ok);
        EditText itemInput = dialog.findViewById(R.id.new_label_text);
        addItemButton.setOnClickListener(view -> addItem(itemInput, dialog, view));
        dialog.show();
    }

    // --- Convenience wrappers ---
    private void showTimePicker(View v) {
        // onReminderDateSet changes only date fields, so the clock opens at the time the reminder
        // dialog was opened.
        int hour = pickerCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = pickerCalendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                (view, hourOfDay, minuteVal) -> onReminderTimeSet(view, hourOfDay, minuteVal),
                hour, minute, true);
        timePickerDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_list_note);

        // Initialize databases and SharedPreferences
        labelDb = new LabelDatabase(this);
        noteDb = new NoteDatabase(this);
        // The same preferences file is read by prefsPoller, which needs prefs and prefsEditor set
        // before onResume posts it.
        prefs = getSharedPreferences("ControleAction", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // UI references
        creationDateText  = findViewById(R.id.creationDatetime);
        parentLayout      = findViewById(R.id.Parant_Layout);
        titleEdit         = findViewById(R.id.Note_title);
        separatorLine     = findViewById(R.id.h_line);
        labelRow          = findViewById(R.id.LL1);
        notificationRow   = findViewById(R.id.LL2);
        labelText         = findViewById(R.id.label);
        notificationText  = findViewById(R.id.notification);
        itemsList         = findViewById(R.id.listview);
        addItemLayout     = findViewById(R.id.add_item);

        // Hide optional rows initially
        separatorLine.setVisibility(View.INVISIBLE);
        labelRow.setVisibility(View.INVISIBLE);
        notificationRow.setVisibility(View.INVISIBLE);

        // Add-item button
        addItemLayout.setOnClickListener(v -> showAddItemDialog(v));

        // Creation date
        Date currentDate = new Date();
        // currentDatetime includes seconds and becomes noteValues[4]. displayDate drops the
        // seconds and is only shown. Both formatters use the default locale.
        String currentDatetime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentDate);
        String displayDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(currentDate);
        creationDateText.setText("Created : " + displayDate);

        // Load default preferences
        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
        // When the Settings file lacks a key, the defaults are a white background, black text and
        // medium size.
        String defaultBackground = settings.getString("Background", "#FFFFFF");
        String defaultTextColor  = settings.getString("TextColor", "#000000");
        String defaultFontSize   = settings.getString("FontSize", "medium");

        noteValues[0] = defaultBackground;
        noteValues[1] = defaultTextColor;
        noteValues[2] = "no";
        noteValues[3] = "no";
        noteValues[4] = currentDatetime;

        parentLayout.setBackgroundColor(Color.parseColor(noteValues[0]));
        titleEdit.setTextColor(Color.parseColor(noteValues[1]));
        creationDateText.setTextColor(Color.parseColor(noteValues[1]));
        // Any FontSize value other than these three leaves the title at the layout's own size.
        if (defaultFontSize.equals("small"))   titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (defaultFontSize.equals("medium"))  titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        if (defaultFontSize.equals("large"))   titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        // Load checklist items
        refreshItemList();
    }

    /* -------------------- Option Menu Methods -------------------- */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();
        // The checks are independent ifs, but each id matches at most one of them. Every path
        // returns super's result.
        if (id == R.id.backgroundColor) {
            BackgroundColorPopupDialog backgroundColorPopupDialog = new BackgroundColorPopupDialog(this);
            backgroundColorPopupDialog.setOnColorSelectedListener(c -> applyBackground(c));
            backgroundColorPopupDialog.show();
        }

        if (id == R.id.textColor) {
            TextColorPopupDialog textColorPopupDialog = new TextColorPopupDialog(this);
            textColorPopupDialog.setOnColorSelectedListener(c -> applyTextColor(c));
            textColorPopupDialog.show();
        }

        if (id == R.id.label) {
            Dialog labelDialog = new Dialog(this);
            labelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            labelDialog.setContentView(R.layout.label_popup_box);

            // The labelSpinner field is replaced each time this dialog opens, so
            // reloadLabelSpinner and selectLabel act on the newest dialog's spinner.
            labelSpinner = labelDialog.findViewById(R.id.spinner);
            Button okButton = labelDialog.findViewById(R.id.Label_ok);
            ImageView addLabelButton = labelDialog.findViewById(R.id.label_add_btn);
            EditText labelInput = labelDialog.findViewById(R.id.label_text);
            reloadLabelSpinner();

            addLabelButton.setOnClickListener(v -> addLabel(labelInput, v));
            okButton.setOnClickListener(v -> selectLabel(labelDialog, v));

            labelDialog.show();
        }

        if (id == R.id.notification) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.notification_popup_box);

            dateButton = dialog.findViewById(R.id.btn_date);
            timeButton = dialog.findViewById(R.id.btn_time);
            // timeEdit is bound here so onReminderTimeSet writes into this dialog even before a
            // date is picked. dateEdit is bound only in onReminderDateSet.
            timeEdit = dialog.findViewById(R.id.in_time);
            // A fresh Calendar on every open makes both pickers start from the current moment.
            pickerCalendar = Calendar.getInstance();

            DatePickerDialog.OnDateSetListener reminderDate = (view, year, monthOfYear, dayOfMonth) -> {
                onReminderDateSet(dialog, view, year, monthOfYear, dayOfMonth);
            };

            dateButton.setOnClickListener(v -> showDatePicker(reminderDate, v));
            timeButton.setOnClickListener(v -> showTimePicker(v));

            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops before saving and is restarted by onResume. Because saving happens on
        // every pause, leaving the screen or switching apps both persist the note.
        handler.removeCallbacks(prefsPoller);
        saveNote();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem printMenu = menu.findItem(R.id.print);
            // Hides the print entry on this screen. The code relies on the inflated menu
            // containing R.id.print.
            printMenu.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The passcode check runs on every resume while the lock feature is enabled.
        if (AppLockManager.getInstance().isAppLockFeatureEnabled())
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();
        // The first poll runs 100 ms after resume, and the runnable keeps reposting itself from
        // then on.
        try { handler.postDelayed(prefsPoller, 100); } catch (Exception e) {}
    }

    public void reloadLabelSpinner() {
        // Requires labelSpinner to be set, which happens only when the label dialog opens. A new
        // list and adapter replace the old ones on each call.
        labelNames = labelDb.getLabelNames();
        labelAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labelNames);
        labelAdapter.notifyDataSetChanged();
        labelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        labelSpinner.setAdapter(labelAdapter);
    }

    // Saving new notes and updating existing ones
    public void saveNote(){

            // noteId stays -1 until an insert succeeds. A failed insert (id -1) leaves it at -1,
            // so the next pause tries to insert again. Content is a single space, and the type is
            // "list".
            if(noteId == -1) {
                // Save new Note (Title and Content)
                long id = noteDb.insertNote(titleEdit.getText().toString(), " ", noteValues[0].toString(), noteValues[1].toString(), noteValues[3].toString(), "no", noteValues[4].toString(), "no", "list", noteValues[2].toString(), "no");
                if (id != -1) {
                    noteId = id;
                    Toast.makeText(this, titleEdit.getText().toString() + " Note Created!", Toast.LENGTH_LONG).show();
                    // The reminder alarm is scheduled only when noteValues[3] holds a date-time,
                    // using reminderCalendar's millis.
                    labelDb.assignItemsToNote(noteId);
                    // Schedule the reminder, if one was picked
                    if (!noteValues[3].equals("no"))
                        NotificationHelper.scheduleAlarm(reminderCalendar.getTimeInMillis());
                } else
                    Toast.makeText(this, "Note not Created !", Toast.LENGTH_LONG).show();
            } else {
                // Writes the current values over the saved row with the same argument order as the
                // insert. noteValues[4] is never changed after onCreate, so the creation timestamp
                // stays the same.
                noteDb.updateNote(noteId,titleEdit.getText().toString()," ",noteValues[0].toString(),noteValues[1].toString(),noteValues[3].toString(),"no",noteValues[4].toString(),"no","list",noteValues[2].toString(),"no");
                Toast.makeText(this, " Note updated!", Toast.LENGTH_LONG).show();
                // While a reminder is set, the alarm is scheduled again on every pause that
                // reaches this branch.
                if (!noteValues[3].equals("no"))
                    NotificationHelper.scheduleAlarm(reminderCalendar.getTimeInMillis());
            }
    }

    public List<Labels> loadItems() {
        labels = new ArrayList<Labels>();
        // Before the first save, noteId -1 maps to 0, so items added to the unsaved note are
        // found. After the save the real id is used.
        Cursor cursor = labelDb.getListItems((int) Math.max(noteId, 0));
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                // Column 0 is read as the item's int id and column 1 as its text.
                labels.add(new Labels(cursor.getInt(0), cursor.getString(1)));
            }
        }
        // The cursor is closed once read, and the labels field is replaced by the new list and
        // returned.
        cursor.close();
        return labels;
    }
}
