/*
 * Edits one stored note, chosen by the integer "id" extra of the launching intent, and lets the
 * user label, star, remind, recolor, share, export, dictate into and soft-delete it. The
 * database's text, background, color, favorite, label and notification values seed the screen and
 * the menu, where the string "no" means a label or notification is unset. Title and body edits are
 * written by id on every pause, and only when they changed. Label, favorite, background and
 * notification updates are keyed by the last saved title and text instead, so saveNote must keep
 * those two fields in step with the database. Dialog views such as dateEdit, timeEdit and
 * labelSpinner are reassigned each time their dialog opens, and the handlers read whichever dialog
 * opened last.
 */
package com.gartavo.notepad.notes.activities.notetext;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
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
import com.gartavo.notepad.notes.export.PdfExport;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.model.NoteItem;
import com.gartavo.notepad.notes.ui.BackgroundColorPopupDialog;
import com.gartavo.notepad.notes.utils.AppPreferences;
import com.gartavo.notepad.notes.utils.AppUtils;
import com.gartavo.notepad.notes.utils.Logger;
import com.gartavo.notepad.notes.utils.NotificationHelper;
import com.gartavo.notepad.notes.utils.SpeechUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.wordpress.passcodelock.AppLockManager;

public class EditTextNote extends AppCompatActivity {

    /**
     * Label names from labelStore, replaced on each refreshLabels call, backing the spinner in the
     * label dialog.
     */
    ArrayList<String> labels;
    ArrayAdapter<String> labelAdapter;
    /**
     * Created anew each time the reminder dialog opens; it seeds the initial values of both
     * pickers, and date picks are written back into it.
     */
    Calendar pickerCalendar;
    NoteItem currentNote;
    RelativeLayout parentLayout;
    TextView labelText;
    TextView notificationText;
    TextView creationDateView;
    EditText titleEdit;
    EditText bodyEdit;
    EditText dateEdit;
    EditText timeEdit;
    ImageView dateButton;
    ImageView timeButton;
    Button okButton;
    Spinner labelSpinner;
    View divider;
    /**
     * title and text hold the values last written to the database; the other strings are read once
     * in onCreate and are not changed by later toggles, which update the database and the boolean
     * flags instead.
     */
    String title;
    String text;
    String label;
    String favorite;
    String background;
    String color;
    String notification;
    /**
     * These flags are set from the loaded strings in onCreateOptionsMenu and decide whether a menu
     * tap adds or removes the feature.
     */
    boolean starred = false;
    boolean notificationSet = false;
    boolean labelSet = false;
    /**
     * Collects the picked date and time; its millisecond value is what saveNotification passes to
     * the alarm scheduler.
     */
    Calendar reminderCalendar = Calendar.getInstance();
    LinearLayout labelLayout;
    LinearLayout notificationLayout;
    /**
     * Kept from onCreateOptionsMenu so dialog handlers can swap icons later; attachLabel and
     * saveNotification assume the menu already exists.
     */
    private Menu menu;
    NoteDatabase noteDatabase;
    LabelDatabase labelStore;
    private int noteId = 0;
    private AdView adView;

    /**
     * Method for attaching label to the Note
     */
    private void attachLabel(Dialog dialog, View view) {
        // With no labels there is no selection, and the dialog stays open.
        if (labelSpinner.getSelectedItem() == null) return;
        // The label comes from the spinner's current selection, and the note is matched by the
        // title and text last saved.
        noteDatabase.updateLabel(title, text, labelSpinner.getSelectedItem().toString());
        Toast.makeText(EditTextNote.this, "Add to Label : " + labelSpinner.getSelectedItem().toString(), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        // The divider is shared by the label row and the notification row, so either one can show
        // it.
        divider.setVisibility(View.VISIBLE);
        labelLayout.setVisibility(View.VISIBLE);
        labelText.setText(labelSpinner.getSelectedItem().toString());
        // Switching the icon and flag makes the next label tap remove the label instead of opening
        // the dialog.
        menu.findItem(R.id.label).setIcon(R.drawable.ic_turned_in);
        labelSet = true;
    }

    /**
     * called when a date is picked in the date picker
     *
     * @param view
     * @param year
     * @param month
     * @param day
     */
    private void updateDate(DatePicker view, int year, int month, int day) {
        // Writing the pick back into pickerCalendar makes a reopened date picker start from the
        // last chosen day. The month is zero-based in both DatePicker and Calendar, so month 0 is
        // formatted as "01".
        pickerCalendar.set(Calendar.YEAR, year);
        pickerCalendar.set(Calendar.MONTH, month);
        pickerCalendar.set(Calendar.DATE, day);
        reminderCalendar.set(Calendar.YEAR, year);
        reminderCalendar.set(Calendar.MONTH, month);
        reminderCalendar.set(Calendar.DATE, day);
        // Locale.US gives ASCII digits, so the text matches the pattern that
        // showNotificationDialog parses back.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dateEdit.setText(dateFormat.format(pickerCalendar.getTime()));
    }

    /**
     * Event handler associate with "Set Date" field of Notifications Dialog box
     *
     * @param datePickerListener
     * @param view
     */
    private void showDatePicker(OnDateSetListener datePickerListener, View view) {
        new DatePickerDialog(this,
                datePickerListener,
                pickerCalendar.get(Calendar.YEAR),
                pickerCalendar.get(Calendar.MONTH),
                pickerCalendar.get(Calendar.DATE)).show();
    }

    /**
     * update time field and also set reminderCalendar
     *
     * @param view
     * @param hourOfDay
     * @param minute
     */
    private void updateTime(TimePicker view, int hourOfDay, int minute) {
        // Zero padding keeps the 24-hour HH:mm shape, for example hour 9 and minute 5 become
        // "09:05".
        timeEdit.setText(String.format("%02d:%02d", hourOfDay, minute));
        reminderCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        reminderCalendar.set(Calendar.MINUTE, minute);
        // Zeroing the seconds makes the alarm time fall on the start of the chosen minute.
        reminderCalendar.set(Calendar.SECOND, 0);
    }

    /**
     * Event handler associate with "Set Time" field of Notifications Dialog box
     *
     * @param view
     */
    private void showTimePicker(View view) {
        // Reads the current time, or the stored reminder time when one was parsed. Time picks
        // update only reminderCalendar, not this calendar.
        int hour = pickerCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = pickerCalendar.get(Calendar.MINUTE);
        // The final true selects the 24-hour picker, matching the HH:mm text.
        new TimePickerDialog(this,
                (view1, hourOfDay, minute1) -> updateTime(view1, hourOfDay, minute1)
                , hour, minute
                , true).show();
    }

    /**
     * Method for saving alarm to Database, parent Dialog box is closed
     */
    private void saveNotification(Dialog dialog, View view) {
        // Saving needs text in both fields; either one empty takes the else branch.
        if (!TextUtils.isEmpty(dateEdit.getText().toString()) && !TextUtils.isEmpty(timeEdit.getText().toString())) {
            divider.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.VISIBLE);
            // The stored string is the date and time joined by one space, the same dd/MM/yyyy
            // HH:mm shape that showNotificationDialog parses.
            notificationText.setText(dateEdit.getText().toString() + " " + timeEdit.getText().toString());
            noteDatabase.updateNotification(title, text, notificationText.getText().toString());
            // The alarm is scheduled only once OK stores the notification.
            NotificationHelper.scheduleAlarm(reminderCalendar.getTimeInMillis());
            dialog.dismiss();
            menu.findItem(R.id.notification).setIcon(R.drawable.ic_alarm_off);
            Toast.makeText(EditTextNote.this, "Notification added!", Toast.LENGTH_SHORT).show();
            notificationSet = true;
        } else {
            // Closes without writing anything; the database value and notificationSet are left as
            // they were.
            divider.setVisibility(View.INVISIBLE);
            notificationLayout.setVisibility(View.INVISIBLE);
            dialog.dismiss();
        }
    }

    /**
     * Deletion runs only from the positive button; cancel just closes the dialog.
     */
    private AlertDialog createDeleteDialog() {
        return new AlertDialog.Builder(EditTextNote.this).setTitle("Delete Confirmation")
                .setMessage("Do you want to Delete this Note ?")
                .setIcon(R.drawable.ic_trash)
                .setPositiveButton(R.string.delete, (dialogInterface, i) -> deleteNote(dialogInterface, i))
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .create();
    }

    private void deleteNote(DialogInterface dialogInterface, int i) {
        // The note is marked deleted by id rather than removed. finish then leads to onPause, so
        // saveNote still runs for any pending edits.
        noteDatabase.updateDeleted(noteId, "yes");
        Toast.makeText(EditTextNote.this, "Note deleted!", Toast.LENGTH_SHORT).show();
        dialogInterface.dismiss();
        finish();
    }

    /**
     * A tap on the reminder row opens the dialog even when a reminder is set, prefilled from the
     * notification string loaded at start.
     */
    private void onNotificationClick(View view) {
        showNotificationDialog();
    }

    private void changeBackgroundColor(String backgroundColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read; the
        // database row is matched by the last saved title and text.
        parentLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        noteDatabase.updateBackground(title, text, backgroundColor);
    }

    /**
     * Handler for Create Label add button
     */
    private void createLabel(EditText labelInput, View view) {
        // Blank input only shows an error on the field, and the dialog stays open.
        if (!TextUtils.isEmpty(labelInput.getText().toString())) {
            labelStore.insertLabel(labelInput.getText().toString());
            Toast.makeText(EditTextNote.this, labelInput.getText().toString() + " Label Created", Toast.LENGTH_SHORT).show();
            labelInput.setText("");
            // Reloading the adapter makes the new label selectable at once without reopening the
            // dialog.
            refreshLabels();
        } else {
            labelInput.setError("this field can't be empty");
        }
    }

    /**
     * Writes the title and body only when either differs from the values last saved, then keeps
     * what it wrote in those fields.
     */
    public void saveNote() {

        String updatedTitle = titleEdit.getText().toString();
        String updatedText = bodyEdit.getText().toString();

        // compareTo returning 0 means equal strings; the write is skipped only when both title and
        // body are unchanged.
        if (title.compareTo(updatedTitle) == 0 && text.compareTo(updatedText) == 0) {
            Logger.logError("nothing to update!");
        } else {
            // The text is saved by noteId, while the label, favorite, background and notification
            // updates pass the title and text last saved.
            noteDatabase.updateNote(updatedTitle, updatedText, noteId);
            title = updatedTitle;
            text = updatedText;
            AppUtils.showShortToast(R.string.note_updated);
        }
    }

    /**
     * Method for showing Notification Dialog
     */
    public void showNotificationDialog() {
        // A new dialog is built on every call, and the fields below now point at its views.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notification_popup_box);
        dateButton = dialog.findViewById(R.id.btn_date);
        timeButton = dialog.findViewById(R.id.btn_time);
        dateEdit = dialog.findViewById(R.id.in_date);
        timeEdit = dialog.findViewById(R.id.in_time);
        // With no stored reminder, both pickers open at the current date and time.
        pickerCalendar = Calendar.getInstance();

        // first check if notification is already set or not
        if (!notification.equals("no")) {
            Logger.logError(notification);
            // This pattern matches the text saveNotification writes. A value that does not parse
            // leaves both fields empty and both calendars at the current time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            try {
                Date date = sdf.parse(notification);
                String dateText = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
                String timeText = new SimpleDateFormat("HH:mm", Locale.US).format(date);
                dateEdit.setText(dateText);
                timeEdit.setText(timeText);
                // Both calendars get the stored moment, so pressing OK without re-picking
                // schedules that same time again.
                pickerCalendar.setTime(date);
                reminderCalendar.setTime(date);

            } catch (ParseException e) {
            }
        }

        // The picker callbacks route to updateDate and updateTime, which fill the text fields and
        // reminderCalendar.
        OnDateSetListener date = (view, year, month, day) -> updateDate(view, year, month, day);
        dateButton.setOnClickListener(view -> showDatePicker(date, view));
        timeButton.setOnClickListener(view -> showTimePicker(view));
        okButton = dialog.findViewById(R.id.DateTime_ok);
        okButton.setOnClickListener(view -> saveNotification(dialog, view));
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from another activity, such as speech input, asks for the passcode again when
        // the lock is enabled.
        if (AppLockManager.getInstance().isAppLockFeatureEnabled()) {
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();
        }


        // Only a successful result for the speech request code is handled; other results are
        // ignored.
        if (requestCode == SpeechUtils.SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                // The first entry is the recognizer's best match, and the trailing space keeps it
                // apart from text typed after it.
                String spokenText = results.get(0) + " ";
                // LinkMovementMethod leaves a field without a cursor (-1) until it is tapped.
                if (titleEdit.isFocused()) {
                    // Example: a selection start of -1 becomes 0, so the spoken text goes at the
                    // front. The body receives the text whenever the title is not focused.
                    int cursorPosition = Math.max(titleEdit.getSelectionStart(), 0);
                    titleEdit.getText().insert(cursorPosition, spokenText);
                } else {
                    int cursorPosition = Math.max(bodyEdit.getSelectionStart(), 0);
                    bodyEdit.getText().insert(cursorPosition, spokenText);
                }

            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text_note);

        adView = findViewById(R.id.adView);
        // Pro users get the ad view hidden; everyone else gets an ad request loaded into it.
        if (AppPreferences.hasProAccess()) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();

            adView.loadAd(adRequest);
        }

        noteDatabase = new NoteDatabase(this);

        labelStore = new LabelDatabase(this);
        // expecting note id as parameter, fetch note object corresponding to that id
        noteId = getIntent().getExtras().getInt("id");
        currentNote = noteDatabase.getNote(noteId);
        currentNote.print();

        // get all values of note parameter
        title = currentNote.getTitle();
        text = currentNote.getText();
        background = currentNote.getBackground();
        color = currentNote.getColor();
        favorite = currentNote.getFavorite();
        label = currentNote.getLabel();
        // The label and notification values use "no" as the unset marker that onCreateOptionsMenu
        // and showNotificationDialog test.
        notification = currentNote.getNotification();

        parentLayout = findViewById(R.id.Parant_Layout);
        titleEdit = findViewById(R.id.Note_title);
        bodyEdit = findViewById(R.id.Note_body);
        labelLayout = findViewById(R.id.LL1);
        notificationLayout = findViewById(R.id.LL2);
        labelText = findViewById(R.id.label);
        notificationText = findViewById(R.id.notification);
        divider = findViewById(R.id.h_line);
        creationDateView = findViewById(R.id.creationDatetime);

        titleEdit.setText(title);
        bodyEdit.setText(text);
        titleEdit.setAutoLinkMask(Linkify.WEB_URLS);
        // LinkMovementMethod makes the web links that Linkify finds tappable inside the editable
        // fields.
        titleEdit.setMovementMethod(LinkMovementMethod.getInstance());

        bodyEdit.setAutoLinkMask(Linkify.WEB_URLS);
        bodyEdit.setMovementMethod(LinkMovementMethod.getInstance());

        creationDateView.setText(currentNote.getCreationDateDisplay());

        // Stored colors go through Color.parseColor, which throws on a string it cannot read.
        parentLayout.setBackgroundColor(Color.parseColor(background));

        titleEdit.setTextColor(Color.parseColor(color));
        bodyEdit.setTextColor(Color.parseColor(color));
        creationDateView.setTextColor(Color.parseColor(color));
        notificationText.setOnClickListener(view -> onNotificationClick(view));

        SharedPreferences pref = getSharedPreferences("Settings", 0); // 0 - for private mode
        // The size defaults to "medium" (18 sp); "small" is 15 sp and "large" is 22 sp, and any
        // other value keeps the layout's own size.
        String size = pref.getString("FontSize", "medium");

        if (size.equals("small")) {
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        if (size.equals("medium")) {
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        if (size.equals("large")) {
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept in a field for the later icon swaps in attachLabel and saveNotification.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.note_edit_menu, menu);

        // depending on note parameters, set menu items
        // to label, notification and favorite buttons
        if (favorite.equals("yes")) {
            menu.findItem(R.id.star).setIcon(R.drawable.ic_star_yellow);
            starred = true;
        } else {
            menu.findItem(R.id.star).setIcon(R.drawable.ic_star_border_white);
            starred = false;
        }

        // The notification block below sets the divider again, so its final visibility follows the
        // notification: a note with a label and no reminder ends with the divider INVISIBLE.
        if (!label.equals("no")) {
            divider.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            labelText.setText(label);
            menu.findItem(R.id.label).setIcon(R.drawable.ic_turned_in);
            labelSet = true;
        } else {
            divider.setVisibility(View.INVISIBLE);
            labelLayout.setVisibility(View.INVISIBLE);
            labelText.setText(label);
            menu.findItem(R.id.label).setIcon(R.drawable.ic_label_white);
            labelSet = false;
        }

        if (!notification.equals("no")) {
            divider.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.VISIBLE);
            notificationText.setText(notification);
            menu.findItem(R.id.notification).setIcon(R.drawable.ic_alarm_off);
            notificationSet = true;
        } else {
            divider.setVisibility(View.INVISIBLE);
            notificationLayout.setVisibility(View.INVISIBLE);
            notificationText.setText(notification);
            menu.findItem(R.id.notification).setIcon(R.drawable.ic_set_notification_white);
            notificationSet = false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // These are separate if statements, not else-if, but each tap carries a single id, so only
        // one branch runs.
        if (id == R.id.backgroundColor) {
            BackgroundColorPopupDialog backgroundColorPopupDialog = new BackgroundColorPopupDialog(this);
            backgroundColorPopupDialog.setOnColorSelectedListener(color -> changeBackgroundColor(color));
            backgroundColorPopupDialog.show();
        }
        if (id == R.id.label) {
            // With no label the picker dialog opens; with a label set, the same item clears it.
            if (!labelSet) {
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.label_popup_box);
                labelSpinner = dialog.findViewById(R.id.spinner);
                Button okbtn = dialog.findViewById(R.id.Label_ok);
                ImageView createLabelBtn = dialog.findViewById(R.id.label_add_btn);
                EditText labelInput = dialog.findViewById(R.id.label_text);
                // This must run after labelSpinner is assigned, because refreshLabels sets the
                // adapter on that spinner.
                refreshLabels();

                createLabelBtn.setOnClickListener(view -> createLabel(labelInput, view));

                okbtn.setOnClickListener(view -> attachLabel(dialog, view));
                dialog.show();
            } else {
                // Clearing writes the "no" marker that onCreateOptionsMenu reads as unset.
                noteDatabase.updateLabel(title, text, "no");
                divider.setVisibility(View.INVISIBLE);
                labelLayout.setVisibility(View.INVISIBLE);
                menu.findItem(R.id.label).setIcon(R.drawable.ic_label_white);
                labelSet = false;
                Toast.makeText(EditTextNote.this, "Note Removed from label", Toast.LENGTH_SHORT).show();
            }
        }

        if (id == R.id.star) {
            if (!starred) {
                // The favorite flag is keyed by the last saved title and text, like the label and
                // background updates.
                noteDatabase.updateFavorite(title, text, "yes");
                Toast.makeText(EditTextNote.this, "Added to Favourites", Toast.LENGTH_SHORT).show();
                menu.findItem(R.id.star).setIcon(R.drawable.ic_star_yellow);
                starred = true;
            } else {
                noteDatabase.updateFavorite(title, text, "no");
                Toast.makeText(EditTextNote.this, "Note Removed from Favourites", Toast.LENGTH_SHORT).show();
                menu.findItem(R.id.star).setIcon(R.drawable.ic_star_border_white);
                starred = false;
            }
        }
        if (id == R.id.notification) {
            if (!notificationSet) {
                showNotificationDialog();
            } else {
                // Clearing stores "no" and cancels the scheduled alarm through NotificationHelper.
                noteDatabase.updateNotification(title, text, "no");
                divider.setVisibility(View.INVISIBLE);
                notificationLayout.setVisibility(View.INVISIBLE);
                menu.findItem(R.id.notification).setIcon(R.drawable.ic_set_notification_white);
                Toast.makeText(EditTextNote.this, "Notification Removed", Toast.LENGTH_SHORT).show();
                notificationSet = false;
                NotificationHelper.cancelAlarm();
            }
        }
        if (id == R.id.delete) {
            createDeleteDialog().show();
        }
        if (id == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Shares the title and text as they stand on screen, edits included.
            sendIntent.putExtra(Intent.EXTRA_TEXT, titleEdit.getText().toString() + " \n" + bodyEdit.getText().toString());
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        }

        // The export reads the note again from the database by id, so it holds the values last
        // written there, not unsaved text on screen.
        if (id == R.id.print) {
            ArrayList<NoteItem> toExport = new ArrayList<>();
            NoteItem note = noteDatabase.getNote(noteId);
            toExport.add(note);
            PdfExport.export(this, toExport);
            // Print and dictate return true at once; every other id, handled or not, also reaches
            // the superclass call.
            return true;
        } else if (id == R.id.item_dictate_txt) {
            // The recognized text comes back through onActivityResult.
            SpeechUtils.startSpeechInput(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when share, speech input or the PDF export opens another
        // screen, and after finish.
        saveNote();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume asks for the passcode when the app lock feature is on.
        if (AppLockManager.getInstance().isAppLockFeatureEnabled()) {
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();

        }
    }

    public void refreshLabels() {
        // A new adapter is built from the store on every call, replacing whatever the spinner
        // showed before.
        labels = labelStore.getLabelNames();
        labelAdapter = new ArrayAdapter<>(EditTextNote.this, android.R.layout.simple_spinner_item, labels);
        labelAdapter.notifyDataSetChanged();
        labelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        labelSpinner.setAdapter(labelAdapter);
    }

}
