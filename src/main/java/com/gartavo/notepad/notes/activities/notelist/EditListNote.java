/*
 * Edits one checklist note, picked by the "id" intent extra: it shows the note's title and the
 * note's items, which are read from LabelDatabase by note id, and applies the stored background
 * and text colours. The options menu changes the background, label, favourite and reminder,
 * soft-deletes the note, shares it as text or exports it to PDF; most of these writes find the row
 * by the note's title and text, while the title itself is saved by id in onPause. The menu must be
 * created before any handler that changes its icons. While resumed, a task polls the
 * "ControleAction" preferences every 100 ms and rebuilds the item list when another screen sets
 * its delete or update flag.
 */
package com.gartavo.notepad.notes.activities.notelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.gartavo.notepad.notes.export.PdfExport;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.model.Labels;
import com.gartavo.notepad.notes.model.NoteItem;
import com.gartavo.notepad.notes.ui.BackgroundColorPopupDialog;
import com.gartavo.notepad.notes.utils.NonScrollListView;
import com.gartavo.notepad.notes.utils.Logger;
import com.gartavo.notepad.notes.utils.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.wordpress.passcodelock.AppLockManager;

public class EditListNote extends AppCompatActivity {

    /**
     * Preferences named "ControleAction"; the polling task reads and resets their
     * "UserClickDelete" and "UserClickUpdate" flags through prefsEditor.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    LabelDatabase labelDb;
    NoteDatabase noteDb;
    /**
     * Row read once in onCreate; the note* string fields below are copies of its values taken at
     * that point.
     */
    NoteItem note;


    /**
     * Gets its date from the date picker and its hour and minute from the time picker; until both
     * have run, the other fields keep the time this activity was created, and its millis schedule
     * the alarm.
     */
    Calendar reminderCalendar = Calendar.getInstance();

    private Handler handler = new Handler();

    EditText titleEdit;
    NonScrollListView itemListView;
    RelativeLayout addItemLayout;

    /**
     * These three flags follow the menu icons: onCreateOptionsMenu sets them from the stored
     * values, and each toggle in onOptionsItemSelected flips them.
     */
    boolean isFavorite = false;
    boolean hasNotification = false;
    boolean hasLabel = false;


    private Menu optionsMenu;
    /**
     * Items of this note as loaded by loadLabels; the list adapter, share and print all read this
     * list.
     */
    private List<Labels> labels;
    private LabelAdapter itemAdapter;

    RelativeLayout parentLayout;

    Spinner labelSpinner;
    LinearLayout labelLayout;
    LinearLayout notificationLayout;
    TextView labelText;
    TextView notificationText;
    View dividerLine;
    TextView creationDateText;
    /**
     * Title as last written to the database; saveNote updates it, so the title-keyed updates keep
     * matching the row.
     */
    String noteTitle;
    String noteText;
    String noteLabel;
    String noteFavorite;
    String noteBackground;
    String noteColor;
    /**
     * Like noteLabel and noteFavorite, this holds "no" when the note has none; anything else is
     * shown as is.
     */
    String noteNotification;
    int noteId;
    ArrayList<String> labelNames;
    ArrayAdapter<String> labelAdapter;

    ImageView dateButton;
    ImageView timeButton;
    EditText dateEdit;
    EditText timeEdit;
    Button dateTimeOkButton;
    /**
     * Created fresh each time the reminder dialog opens, so the pickers start at the current date
     * and time.
     */
    Calendar pickerCalendar;

    /**
     * The dialog's OK button passes the typed text to addItemToNote, which saves the item and
     * closes the dialog.
     */
    private void showAddItemDialog(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_items_popup);
        final Button addButton = dialog.findViewById(R.id.add_label_ok);
        final EditText itemEdit = dialog.findViewById(R.id.new_label_text);
        addButton.setOnClickListener(okBtn -> addItemToNote(itemEdit, dialog, okBtn));

        dialog.show();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot read, so the popup
     * must supply a value it accepts, such as "#RRGGBB".
     */
    private void applyBackgroundColor(String color) {
        parentLayout.setBackgroundColor(Color.parseColor(color));
        // The row is matched by the title and text last saved, not by noteId. saveNote keeps
        // noteTitle up to date.
        noteDb.updateBackground(noteTitle, noteText, color);
    }

    /**
     * Only a zero-length field is rejected; a name of just spaces is still inserted. After an
     * insert the spinner is reloaded, so the new label can be picked at once in the open dialog.
     */
    private void createLabel(final EditText labelEdit, View addClicked) {
        if (!TextUtils.isEmpty(labelEdit.getText().toString())) {
            labelDb.insertLabel(labelEdit.getText().toString());
            Toast.makeText(EditListNote.this, labelEdit.getText().toString() + " Label Created", Toast.LENGTH_SHORT).show();
            labelEdit.setText("");
            reloadLabelSpinner();
        } else {
            labelEdit.setError("this field can't be empty");
        }
    }

    /**
     * A null selection means the spinner has no labels; the row is hidden and the dialog stays
     * open.
     */
    private void assignLabel(Dialog dialog, View okClicked) {
        if (labelSpinner.getSelectedItem() == null) {
            labelLayout.setVisibility(View.INVISIBLE);
        } else {
            // Label, notification and favourite updates are keyed on noteTitle and noteText as
            // last saved, the same as the background update.
            noteDb.updateLabel(noteTitle, noteText, labelSpinner.getSelectedItem().toString());
            Toast.makeText(EditListNote.this, "Add to Label : " + labelSpinner.getSelectedItem().toString(), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            dividerLine.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            labelText.setText(labelSpinner.getSelectedItem().toString());
            optionsMenu.findItem(R.id.label).setIcon(R.drawable.ic_turned_in);
            hasLabel = true;
        }
    }

    /**
     * Both fields must hold text, and the OK button is wired only after a date is picked. The
     * stored value is the shown text, "dd/MM/yyyy HH:mm", which onCreateOptionsMenu later displays
     * unchanged; if either field is empty the dialog closes and nothing is saved.
     */
    private void saveNotification(Dialog dialog, View okClicked) {
        if (!TextUtils.isEmpty(dateEdit.getText().toString()) && !TextUtils.isEmpty(timeEdit.getText().toString())) {
            dividerLine.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.VISIBLE);
            notificationText.setText(dateEdit.getText().toString() + " " + timeEdit.getText().toString());
            noteDb.updateNotification(noteTitle, noteText, notificationText.getText().toString());
            NotificationHelper.scheduleAlarm(reminderCalendar.getTimeInMillis());
            dialog.dismiss();
            optionsMenu.findItem(R.id.notification).setIcon(R.drawable.ic_alarm_off);
            Toast.makeText(EditListNote.this, "Notification added!", Toast.LENGTH_SHORT).show();
            hasNotification = true;
        } else {
            dividerLine.setVisibility(View.INVISIBLE);
            notificationLayout.setVisibility(View.INVISIBLE);
            dialog.dismiss();
        }
    }

    /**
     * DatePicker months run from 0, as Calendar.MONTH does, so they pass through unchanged.
     * pickerCalendar keeps the pick so the date picker reopens on it; reminderCalendar carries it
     * to the alarm.
     */
    private void onReminderDateSet(Dialog dialog, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        pickerCalendar.set(Calendar.YEAR, year);
        pickerCalendar.set(Calendar.MONTH, monthOfYear);
        pickerCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        reminderCalendar.set(Calendar.YEAR, year);
        reminderCalendar.set(Calendar.MONTH, monthOfYear);
        reminderCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // The views and the OK listener are bound here, after a date is picked, so pressing OK
        // earlier does nothing.
        dateEdit = dialog.findViewById(R.id.in_date);
        timeEdit = dialog.findViewById(R.id.in_time);
        dateEdit.setText(sdf.format(pickerCalendar.getTime()));

        dateTimeOkButton = dialog.findViewById(R.id.DateTime_ok);
        dateTimeOkButton.setOnClickListener(okClkBtn -> saveNotification(dialog, okClkBtn));
    }

    /**
     * Opens on pickerCalendar's date: today on the first tap, then the last date picked in this
     * dialog.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener dateSet, View dateBtnClicked) {
        int year = pickerCalendar.get(Calendar.YEAR);
        int month = pickerCalendar.get(Calendar.MONTH);
        int day = pickerCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dp = new DatePickerDialog(this, dateSet, year, month, day);
        dp.show();
    }

    /**
     * Pads to two digits: hour 9 and minute 5 give "09:05". Seconds are zeroed so the alarm falls
     * on the start of the chosen minute.
     */
    private void onReminderTimeSet(TimePicker view, int hourOfDay, int minute) {
        timeEdit.setText(String.format("%02d:%02d", hourOfDay, minute));

        reminderCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        reminderCalendar.set(Calendar.MINUTE, minute);
        reminderCalendar.set(Calendar.SECOND, 0);
    }

    /**
     * Opens in 24-hour mode at pickerCalendar's hour and minute; picking a time changes only
     * reminderCalendar, so the picker reopens at the time the dialog was opened.
     */
    private void showTimePicker(View timeBtnClicked) {
        int hour = pickerCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = pickerCalendar.get(Calendar.MINUTE);

        TimePickerDialog tp = new TimePickerDialog(EditListNote.this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                onReminderTimeSet(view, hourOfDay, minute);
            }
        }, hour, minute, true);
        tp.show();
    }

    /**
     * Queries the items again and builds a new adapter rather than changing the old one, so the
     * list always matches the database.
     */
    private void refreshItemList() {
        loadLabels();
        itemAdapter = new LabelAdapter(this, R.layout.add_item_list, labels);
        itemListView.setAdapter(itemAdapter);
    }

    /**
     * Only "Delete" changes anything; cancel just closes the dialog.
     */
    private AlertDialog createDeleteDialog() {
        return new AlertDialog.Builder(EditListNote.this)
                .setTitle("Delete Confirmation")
                .setMessage("Do you want to Delete this Note ?")
                .setIcon(R.drawable.ic_trash)
                .setPositiveButton("Delete", (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * A soft delete: the row is flagged "yes" by noteId and kept, then the editor closes. onPause
     * still runs during finish and saves the title.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        noteDb.updateDeleted(noteId, "yes");
        Toast.makeText(EditListNote.this, "Note deleted!", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        finish();
    }

    /**
     * The text is saved without an empty check, so a blank item can be added; it is tied to this
     * note by noteId.
     */
    private void addItemToNote(final EditText itemEdit, Dialog dialog, View okBtn) {
        labelDb.insertItem(itemEdit.getText().toString(), noteId);
        refreshItemList();
        dialog.dismiss();
    }

    // Reloads the item list whenever the delete/update flags are set, then clears them
    private Runnable pollPrefsTask = new Runnable() {
        // The task posts itself again only at the end of the try block, so an exception stops the
        // polling until the next onResume.
        public void run() {
            try {
                String deleteClickedPrefs = prefs.getString("UserClickDelete", "no");
                String updateClickedPrefs = prefs.getString("UserClickUpdate", "no");

                if (deleteClickedPrefs.equals("yes") || updateClickedPrefs.equals("yes")) {
                    refreshItemList();
                    // Each flag is reset with a synchronous commit before the next poll, so a
                    // single flag set causes one refresh.
                    prefsEditor.putString("UserClickDelete", "no");
                    prefsEditor.commit();
                    prefsEditor.putString("UserClickUpdate", "no");
                    prefsEditor.commit();
                }
                handler.postDelayed(this, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_list_note);

        labelDb = new LabelDatabase(this);
        noteDb = new NoteDatabase(this);

        // The launching intent must carry extras with an int "id"; getInt gives 0 if the key is
        // missing.
        noteId = getIntent().getExtras().getInt("id");

        note = noteDb.getNote(noteId);
        note.print();
        noteTitle = note.getTitle();
        noteText = note.getText();
        noteBackground = note.getBackground();
        noteColor = note.getColor();
        noteFavorite = note.getFavorite();
        noteLabel = note.getLabel();
        noteNotification = note.getNotification();

        // These preferences are how other screens tell this one that items changed; see
        // pollPrefsTask.
        prefs = getSharedPreferences("ControleAction", Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        titleEdit = findViewById(R.id.Note_title);
        itemListView = findViewById(R.id.listview);
        addItemLayout = findViewById(R.id.add_item);
        parentLayout = findViewById(R.id.Parant_Layout);
        labelLayout = findViewById(R.id.LL1);
        notificationLayout = findViewById(R.id.LL2);
        labelText = findViewById(R.id.label);
        notificationText = findViewById(R.id.notification);
        dividerLine = findViewById(R.id.h_line);
        creationDateText = findViewById(R.id.creationDatetime);

        // Only "small", "medium" and "large" change the title size; any other value leaves the
        // size set by the layout.
        SharedPreferences settings = getSharedPreferences("Settings", Activity.MODE_PRIVATE);
        String fontSize = settings.getString("FontSize", "medium");

        if (fontSize.equals("small")) {
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        if (fontSize.equals("medium")) {
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        if (fontSize.equals("large")) {
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }

        addItemLayout.setOnClickListener(addClicked -> showAddItemDialog(addClicked));

        titleEdit.setText(noteTitle);
        // Loads labels before the menu exists, so share and print always have a list to read.
        refreshItemList();
        creationDateText.setText(note.getCreationDateDisplay());

        // The stored colour strings must be ones Color.parseColor accepts, or onCreate throws.
        parentLayout.setBackgroundColor(Color.parseColor(noteBackground));
        titleEdit.setTextColor(Color.parseColor(noteColor));
        creationDateText.setTextColor(Color.parseColor(noteColor));

    }

    /**
     * Keeps the menu so later handlers can swap icons. The stored favourite, label and
     * notification values pick each icon and set the matching flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.note_edit_menu, menu);
        if (noteFavorite.equals("yes")) {
            optionsMenu.findItem(R.id.star).setIcon(R.drawable.ic_star_yellow);
            isFavorite = true;
        } else {
            optionsMenu.findItem(R.id.star).setIcon(R.drawable.ic_star_border_white);
            isFavorite = false;
        }

        if (!noteLabel.equals("no")) {
            dividerLine.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            labelText.setText(noteLabel);
            optionsMenu.findItem(R.id.label).setIcon(R.drawable.ic_turned_in);
            hasLabel = true;
        } else {
            dividerLine.setVisibility(View.INVISIBLE);
            labelLayout.setVisibility(View.INVISIBLE);
            labelText.setText(noteLabel);
            optionsMenu.findItem(R.id.label).setIcon(R.drawable.ic_label_white);
            hasLabel = false;
        }
        if (!noteNotification.equals("no")) {
            dividerLine.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.VISIBLE);
            notificationText.setText(noteNotification);
            optionsMenu.findItem(R.id.notification).setIcon(R.drawable.ic_alarm_off);
            hasNotification = true;
        } else {
            dividerLine.setVisibility(View.INVISIBLE);
            notificationLayout.setVisibility(View.INVISIBLE);
            notificationText.setText(noteNotification);
            optionsMenu.findItem(R.id.notification).setIcon(R.drawable.ic_set_notification_white);
            hasNotification = false;
        }

        return true;
    }

    /**
     * The checks are separate ifs; only print returns true, and every other item also reaches the
     * superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Background color menu item clicked
        if (id == R.id.backgroundColor) {
            BackgroundColorPopupDialog colorPopup = new BackgroundColorPopupDialog(EditListNote.this);
            colorPopup.setOnColorSelectedListener(selectedColor -> applyBackgroundColor(selectedColor));
            colorPopup.show(); //showing appropriate popup
        }
        //Add label menu item clicked
        if (id == R.id.label) {
            // With no label set this opens the chooser dialog; with a label set the same item
            // removes it by writing "no".
            if (!hasLabel) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.label_popup_box);
                labelSpinner = dialog.findViewById(R.id.spinner);
                final Button okBtn = dialog.findViewById(R.id.Label_ok);
                final ImageView addLabelBtn = dialog.findViewById(R.id.label_add_btn);
                final EditText labelEdit = dialog.findViewById(R.id.label_text);

                // Must run after labelSpinner is bound to this dialog's spinner, because
                // reloadLabelSpinner sets its adapter.
                reloadLabelSpinner();
                addLabelBtn.setOnClickListener(addClicked -> createLabel(labelEdit, addClicked)); //'+' button clicked
                okBtn.setOnClickListener(okClicked -> assignLabel(dialog, okClicked)); //'ok' button clicked

                dialog.show();
            } else {
                noteDb.updateLabel(noteTitle, noteText, "no");
                dividerLine.setVisibility(View.INVISIBLE);
                labelLayout.setVisibility(View.INVISIBLE);
                optionsMenu.findItem(R.id.label).setIcon(R.drawable.ic_label_white);
                hasLabel = false;
                Toast.makeText(EditListNote.this, "Note Removed from label", Toast.LENGTH_SHORT).show();
            }
        }
        //Star menu item clicked
        if (id == R.id.star) {
            // Toggles between "yes" and "no" in the database and keeps the star icon and
            // isFavorite in step.
            if (!isFavorite) {
                noteDb.updateFavorite(noteTitle, noteText, "yes");
                Toast.makeText(EditListNote.this, "Added to Favourites", Toast.LENGTH_SHORT).show();
                optionsMenu.findItem(R.id.star).setIcon(R.drawable.ic_star_yellow);
                isFavorite = true;
            } else {
                noteDb.updateFavorite(noteTitle, noteText, "no");
                Toast.makeText(EditListNote.this, "Note Removed from Favourites", Toast.LENGTH_SHORT).show();
                optionsMenu.findItem(R.id.star).setIcon(R.drawable.ic_star_border_white);
                isFavorite = false;
            }
        }
        //notification menu item clicked
        if (id == R.id.notification) {
            // With no reminder set this opens the date and time dialog; otherwise it writes "no"
            // and hides the reminder row.
            if (!hasNotification) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.notification_popup_box);

                dateButton = dialog.findViewById(R.id.btn_date);
                timeButton = dialog.findViewById(R.id.btn_time);
                // timeEdit is bound now so onReminderTimeSet can write to it even if the time is
                // picked before the date.
                timeEdit = dialog.findViewById(R.id.in_time);

                pickerCalendar = Calendar.getInstance();

                // The listener keeps this dialog so onReminderDateSet can find the dialog's fields
                // and OK button.
                final DatePickerDialog.OnDateSetListener onDatePickerSetListener = (view, selectedYear, selectedMonth, selectedDay) -> onReminderDateSet(dialog, view, selectedYear, selectedMonth, selectedDay);

                dateButton.setOnClickListener(datePickerClicked -> showDatePicker(onDatePickerSetListener, datePickerClicked));

                timeButton.setOnClickListener(timePickerClicked -> showTimePicker(timePickerClicked));

                dialog.show();
            } else {
                noteDb.updateNotification(noteTitle, noteText, "no");
                dividerLine.setVisibility(View.INVISIBLE);
                notificationLayout.setVisibility(View.INVISIBLE);
                optionsMenu.findItem(R.id.notification).setIcon(R.drawable.ic_set_notification_white);
                Toast.makeText(this, "Notification Removed", Toast.LENGTH_SHORT).show();
                hasNotification = false;
            }
        }
        //Delete menu item clicked
        if (id == R.id.delete) {
            createDeleteDialog().show();
        }

        //Share menu item clicked
        if (id == R.id.share) {
            // Sends plain text: the current title, then one line per item, each with a bullet in
            // front, for example "Shopping \n• milk \n• eggs \n".
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String title = titleEdit.getText().toString();
            StringBuilder itemSb = new StringBuilder();
            for (int i = 0; i < labels.size(); i++) {
                itemSb.append("\u2022 ");
                itemSb.append(labels.get(i).getTitle());
                itemSb.append(" \n");
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, title + " \n" + itemSb);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        }
        // Builds an HTML list of the items, striking through each one whose state in LabelDatabase
        // is "yes". The list replaces the text of a freshly read copy of the note, which is
        // exported as a single-entry list.
        if (id == R.id.print) {

            ArrayList<NoteItem> exportData = new ArrayList<>();
            NoteItem exportNote = noteDb.getNote(noteId);

            StringBuilder noteSb = new StringBuilder();
            noteSb.append("<ul id=\"myUL\">");
            for (int i = 0; i < labels.size(); i++) {
                Labels label = labels.get(i);
                noteSb.append("<li>");
                if (labelDb.getItemState(label.getID()).equals("yes")) {
                    noteSb.append("<s>");
                    noteSb.append(label.getTitle());
                    noteSb.append("</s>");
                } else {
                    noteSb.append(label.getTitle());
                }
                noteSb.append("</li>");
                noteSb.append("\n");
            }
            noteSb.append("</ul>");
            Logger.logError(noteSb.toString());
            exportNote.setText(noteSb.toString());
            exportData.add(exportNote);
            PdfExport.export(this, exportData);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling is stopped before the save so no refresh runs while the activity is paused.
        handler.removeCallbacks(pollPrefsTask);
        saveNote();
        if (TextUtils.isEmpty(titleEdit.getText().toString())) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the passcode on each resume when the app lock is on.
        if (AppLockManager.getInstance().isAppLockFeatureEnabled()) {
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();
        }
        try {
            // The first poll runs 100 ms after resume; from then on the task posts itself again.
            handler.postDelayed(pollPrefsTask, 100);
        } catch (Exception e) {
        }
    }

    /**
     * Works only while the label dialog is open, since labelSpinner comes from that dialog.
     */
    public void reloadLabelSpinner() {
        labelNames = labelDb.getLabelNames();
        labelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labelNames);
        labelAdapter.notifyDataSetChanged();
        labelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        labelSpinner.setAdapter(labelAdapter);
    }

    /**
     * Writes the edited title by noteId, along with noteText as loaded, then updates noteTitle.
     * For example, after renaming "Groceries" to "Shopping", later label or favourite updates look
     * up the row by "Shopping".
     */
    public void saveNote() {
        final String newTitle = titleEdit.getText().toString();
        noteDb.updateNote(newTitle, noteText, noteId);
        noteTitle = newTitle;
    }


    /**
     * Column 0 of each row is the item id and column 1 its title. The cursor is closed before
     * returning, and the result also replaces the labels field.
     */
    public List<Labels> loadLabels() {
        labels = new ArrayList<>();
        Cursor data = labelDb.getListItems(noteId);
        if (data.getCount() == 0) {
        } else {
            while (data.moveToNext()) {
                Labels listItem = new Labels(data.getInt(0), data.getString(1));
                labels.add(listItem);
            }
        }
        data.close();
        return labels;
    }
}
