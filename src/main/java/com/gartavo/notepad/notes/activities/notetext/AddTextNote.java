/*
 * Lets the user write a new text note, styled and tagged through option-menu dialogs, and saves it
 * to the note store whenever the screen pauses. Setup reads the stored colour and font-size
 * settings, and later choices from the colour, label and reminder dialogs go into the shared
 * noteFields array and the matching views. The date and time pickers fill the reminder dialog's
 * fields and reminder_calendar, and confirming writes the reminder string. saveNote inserts a row
 * the first time and remembers its id in noteId, so each later pause updates that row and re-arms
 * the alarm when a reminder is set. Print and dictation read or edit the same unsaved state.
 */
package com.gartavo.notepad.notes.activities.notetext;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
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

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.activities.base.NoteBaseActivity;
import com.gartavo.notepad.notes.export.PdfExport;
import com.gartavo.notepad.notes.model.NoteItem;
import com.gartavo.notepad.notes.ui.TextColorPopupDialog;
import com.gartavo.notepad.notes.ui.BackgroundColorPopupDialog;
import com.gartavo.notepad.notes.utils.Logger;
import com.gartavo.notepad.notes.utils.NotificationHelper;
import com.gartavo.notepad.notes.utils.AppPreferences;
import com.gartavo.notepad.notes.utils.AppUtils;
import com.gartavo.notepad.notes.utils.SpeechUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.wordpress.passcodelock.AppLockManager;

public class AddTextNote extends NoteBaseActivity {

    RelativeLayout parentLayout;
    LinearLayout labelLayout,notificationLayout;
    View h_line;
    TextView creationDatetime,notification,text_label;
    EditText Note_title, Note_body, in_date, in_time;
    ImageView btn_date, btn_time;
    Button DateTime_ok;
    Spinner spinner;
    ArrayAdapter<String> dataAdapter;
    ArrayList<String> categories;
    /**
     * Slot 0 is the background colour, 1 the text colour, 2 the label name, 3 the reminder as
     * "dd/MM/yyyy HH:mm", and 4 the full creation timestamp; "no" in slots 2 and 3 means none is
     * set.
     */
    String noteFields [] = new String[5];
    /**
     * Only reminder_calendar is initialised here; calendar stays null until the reminder dialog
     * opens, and reminder_calendar keeps the picked date and time for the alarm.
     */
    Calendar calendar, reminder_calendar = Calendar.getInstance();
    /**
     * -1 means no row has been inserted yet; saveNote replaces it with the id the insert returns.
     */
    long noteId = -1;

    @Override
    public void onBackPressed() {

        // The interstitial is shown only to users without pro access, and only once it has
        // finished loading.
        super.onBackPressed();
        if (!AppPreferences.hasProAccess()){
            if (interstitialAd != null && interstitialAd.isLoaded())
            {
                interstitialAd.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text_note);
        creationDatetime = findViewById(R.id.creationDatetime);
        parentLayout = findViewById(R.id.Parant_Layout);
        Note_title = findViewById(R.id.Note_title);
        Note_body = findViewById(R.id.Note_body);
        h_line = findViewById(R.id.h_line);
        labelLayout = findViewById(R.id.LL1);
        notificationLayout = findViewById(R.id.LL2);
        text_label = findViewById(R.id.label);
        notification = findViewById(R.id.notification);

        // The divider and the label and reminder rows stay hidden until a label or reminder is
        // confirmed.
        h_line.setVisibility(View.INVISIBLE);
        labelLayout.setVisibility(View.INVISIBLE);
        notificationLayout.setVisibility(View.INVISIBLE);

        Date date = new Date();
        // The full pattern with seconds is what gets stored in slot 4, while the minute-level
        // pattern is only shown on screen.
        SimpleDateFormat dateformat_full = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SimpleDateFormat dateformat_short = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String creationDateFull = dateformat_full.format(date);
        String creationDateShort = dateformat_short.format(date);

        creationDatetime.setText("Created : " + creationDateShort);
        // Missing settings fall back to white background, black text and medium size;
        // Color.parseColor below throws IllegalArgumentException if a stored colour string is
        // malformed.
        SharedPreferences preference = getSharedPreferences("Settings", 0);
        String preferred_background = preference.getString("Background", "#FFFFFF");
        String preferred_textcolor = preference.getString("TextColor", "#000000");
        String preferred_textsize = preference.getString("FontSize", "medium");

        noteFields[0] = preferred_background;
        noteFields[1] = preferred_textcolor;
        noteFields[2] = "no";
        noteFields[3] = "no";
        noteFields[4] = creationDateFull;

        parentLayout.setBackgroundColor(Color.parseColor(noteFields[0]));
        Note_title.setTextColor(Color.parseColor(noteFields[1]));
        Note_body.setTextColor(Color.parseColor(noteFields[1]));
        creationDatetime.setTextColor(Color.parseColor(noteFields[1]));

        // Sizes map to 15, 18 and 22 sp; any other stored value leaves the sizes from the layout
        // untouched.
        if (preferred_textsize.equals("small")) {
            Note_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            Note_body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        if (preferred_textsize.equals("medium")) {
            Note_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            Note_body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        if (preferred_textsize.equals("large")) {
            Note_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            Note_body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.note_add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        int id = item.getItemId();
        // Each menu id is tested separately; the colour dialogs call back into applyBackground or
        // applyTextColor, which update both the views and noteFields.
        if(id==R.id.backgroundColor)
        {
            BackgroundColorPopupDialog pop = new BackgroundColorPopupDialog(AddTextNote.this);
            pop.setOnColorSelectedListener(this::applyBackground);
            pop.show();
        }

        if(id==R.id.textColor)
        {
            TextColorPopupDialog pop = new TextColorPopupDialog(AddTextNote.this);
            pop.setOnColorSelectedListener(this::applyTextColor);
            pop.show();
        }

        if(id==R.id.label)
        {
            final Dialog dialog = new Dialog(AddTextNote.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.label_popup_box);
            // The spinner field is reassigned from each new dialog, and reloadLabels and
            // confirmLabel rely on it pointing at the open one.
            spinner = dialog.findViewById(R.id.spinner);
            Button label_ok = dialog.findViewById(R.id.Label_ok);
            ImageView label_add = dialog.findViewById(R.id.label_add_btn);
            final EditText label_text = dialog.findViewById(R.id.label_text);

            reloadLabels();
            label_add.setOnClickListener(v -> addLabel(label_text, v));

            label_ok.setOnClickListener(v -> confirmLabel(dialog, v));
            dialog.show();
        }

        if(id==R.id.notification)
        {
            final Dialog dialog = new Dialog(AddTextNote.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.notification_popup_box);
            btn_date = dialog.findViewById(R.id.btn_date);
            btn_time = dialog.findViewById(R.id.btn_time);
            in_date = dialog.findViewById(R.id.in_date);
            in_time = dialog.findViewById(R.id.in_time);
            // Reset to the current time each time the dialog opens, so the pickers start at now
            // unless a date was already picked in this dialog.
            calendar = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> onDatePicked(dialog, view, year, month, day);

            btn_date.setOnClickListener(view -> showDatePicker(date, view));
            btn_time.setOnClickListener(v -> showTimePicker(v));

           dialog.show();
        }

        if (id==R.id.print){
            // Builds the export item from the on-screen text and current noteFields, so printing
            // works before the note has ever been saved.
            NoteItem ni = new NoteItem();
            ni.setTitle(Note_title.getText().toString());
            ni.setText(Note_body.getText().toString());
            ni.setBackground(noteFields[0]);
            ni.setColor(noteFields[1]);
            ni.setCreationDate(noteFields[4]);
            ni.setLabel(noteFields[2]);
            ni.setNotification(noteFields[3]);
            ni.setType("text");

            ArrayList<NoteItem> list = new ArrayList<>();
            list.add(ni);
           PdfExport.export(AddTextNote.this, list);
            return true;
        }

        if (id == R.id.item_dictate_txt) {
            // The recognised text comes back later through onActivityResult.
            SpeechUtils.startSpeechInput(AddTextNote.this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void confirmNotificationTime(Dialog dialog, View v) {
        // Date and time are joined with one space, e.g. "dd/MM/yyyy" plus "HH:mm" gives the same
        // shape as the short creation format.
        if (!TextUtils.isEmpty(in_date.getText().toString()) && !TextUtils.isEmpty(in_time.getText().toString())) {
            // This needs both fields to be filled. If either one is empty, the reminder is cleared
            // and its row is hidden.
            noteFields[3] = in_date.getText().toString() + " " + in_time.getText().toString();

            dialog.dismiss();

            h_line.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.VISIBLE);
            notification.setText(noteFields[3]);
            dialog.dismiss();
        } else {
            noteFields[3] = "no";
            h_line.setVisibility(View.INVISIBLE);
            notificationLayout.setVisibility(View.INVISIBLE);
            dialog.dismiss();
        }
    }

    private void onDatePicked(Dialog dialog, DatePicker view, int year, int month, int dayOfMonth) {
        // calendar drives the date picker's starting day, while reminder_calendar collects date
        // and time for the alarm that saveNote schedules.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        reminder_calendar.set(Calendar.YEAR, year);
        reminder_calendar.set(Calendar.MONTH, month);
        reminder_calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        in_date.setText(sdf.format(calendar.getTime()));
        // The dialog's OK button is wired here, so confirming is handled only after a date has
        // been picked.
        DateTime_ok = dialog.findViewById(R.id.DateTime_ok);
        DateTime_ok.setOnClickListener(v -> confirmNotificationTime(dialog, v));
    }

    private void showDatePicker(DatePickerDialog.OnDateSetListener date, View v) {
        // The picker opens on calendar's date, which is today or the date picked earlier in this
        // dialog.
        new DatePickerDialog(AddTextNote.this, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH)).show();
    }

    private void onTimePicked(TimePicker timePicker, int hour, int minute) {
        // %02d pads to two digits, so hour 9 and minute 5 become "09:05"; seconds are zeroed so
        // the alarm fires at the start of the chosen minute.
        in_time.setText(String.format("%02d:%02d", hour, minute));
        reminder_calendar.set(Calendar.HOUR_OF_DAY, hour);
        reminder_calendar.set(Calendar.MINUTE, minute);
        reminder_calendar.set(Calendar.SECOND, 0);
    }

    private void showTimePicker(View v) {
        // The time picker starts at calendar's hour and minute and uses the 24-hour format that
        // matches the HH pattern.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog.OnTimeSetListener timeListener = (timePicker, hour1, minute1) -> onTimePicked(timePicker, hour1, minute1);
        TimePickerDialog timePickerDialog = new TimePickerDialog(AddTextNote.this, timeListener, hour, minute, true);
        timePickerDialog.show();
    }

    private void applyBackground(String color) {
        // The colour is parsed before it is stored, so a string that fails to parse leaves
        // noteFields[0] unchanged.
        parentLayout.setBackgroundColor(Color.parseColor(color));
        noteFields[0] = color;
    }

    private void applyTextColor(String color) {
        int c = 0;
        c = Color.parseColor(color);
        Note_title.setTextColor(c);
        Note_body.setTextColor(c);
        creationDatetime.setTextColor(c);
        noteFields[1] = color;
    }

    private void addLabel(EditText labelInput, View v) {
        // A new label is stored, the input is cleared, and the spinner is rebuilt so the label can
        // be chosen at once.
        if (!TextUtils.isEmpty(labelInput.getText().toString())) {

            LabelStore.insertLabel(labelInput.getText().toString());
            Toast.makeText(AddTextNote.this,  labelInput.getText().toString() + " Label Created", Toast.LENGTH_SHORT).show();
            labelInput.setText("");
            reloadLabels();
        } else {
            labelInput.setError("this field can't be empty");
        }
    }

    private void confirmLabel(Dialog dialog, View v) {
        // A null selection means the spinner has no labels; the dialog stays open and
        // noteFields[2] keeps its value.
        if (spinner.getSelectedItem() == null) {
            labelLayout.setVisibility(View.INVISIBLE);
        } else {
            noteFields[2] = spinner.getSelectedItem().toString();
            Toast.makeText(AddTextNote.this, "Add to Label : " + spinner.getSelectedItem().toString(),Toast.LENGTH_SHORT).show();

            dialog.dismiss();

            h_line.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            text_label.setText(spinner.getSelectedItem().toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from another activity such as the speech recogniser re-triggers the passcode
        // check when app lock is enabled.
        if (AppLockManager.getInstance().isAppLockFeatureEnabled()) {
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();
        }

        // 47: speech-to-text request
        if (requestCode == SpeechUtils.SPEECH_REQUEST_CODE && resultCode ==  RESULT_OK) {

            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                // The first result is the recogniser's best match; the trailing space keeps the
                // next dictation apart, so "buy milk" goes in as "buy milk ".
                String newText = results.get(0) + " ";

                // Text goes into the title only when it has focus, otherwise into the body at its
                // cursor.
                if (Note_title.isFocused()) {
                    int cursorPos = Note_title.getSelectionStart();
                    Note_title.getText().insert(cursorPos, newText);
                } else {
                    int cursorPos = Note_body.getSelectionStart();
                    Note_body.getText().insert(cursorPos, newText);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause means leaving the screen by any route stores the current state.
        saveNote();
    }

    public void reloadLabels()
    {
        // Rebuilds the adapter from the label store each call; the spinner must already be set by
        // the label dialog.
        categories= LabelStore.getLabelNames();
        dataAdapter = new ArrayAdapter<String>(AddTextNote.this,android.R.layout.simple_spinner_item, categories);
        dataAdapter.notifyDataSetChanged();
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    /* Inserts the note on the first save and updates it on later saves.
    * */
    public void saveNote() {

        String noteTitle = Note_title.getText().toString();
        String noteBody = Note_body.getText().toString();

        // With both fields empty nothing is saved and noteId stays -1, so an untouched note never
        // creates a row.
        if (TextUtils.isEmpty(noteTitle) && TextUtils.isEmpty(noteBody)){
            return;
        }

        // At most one field can be empty here; it is set to a single space in the view itself, so
        // the saved value matches what is shown.
        if (TextUtils.isEmpty(Note_title.getText().toString())){
            Note_title.setText(" ");
        }
        if (TextUtils.isEmpty(Note_body.getText().toString())){
            Note_body.setText(" ");
        }

        if (noteId == -1){
            long insertedRowId = NoteStore.insertNote(Note_title.getText().toString(),
                    Note_body.getText().toString(),noteFields[0].toString(),
                    noteFields[1].toString(),noteFields[3].toString(),"no",
                    noteFields[4].toString(),"no",
                    "text",noteFields[2].toString(),
                    "no");
            noteId = insertedRowId;
            // A failed insert returns -1 into noteId, so the next pause tries to insert again
            // rather than update.
            if (insertedRowId != -1)
            {
                AppUtils.showShortToast(R.string.note_created);

                // The alarm is set on every save that has a reminder, at the picked date and time.
                if (!noteFields[3].equals("no"))
                    NotificationHelper.scheduleAlarm(reminder_calendar.getTimeInMillis());

            }else {
                AppUtils.showShortToast("Error!");
            }
        }
        else{
            Logger.logError("updatedRowCount");
            // Writes the same columns as the insert to the row found by noteId, so every later
            // change overwrites that one row.
            NoteStore.updateNote(
                    noteId,
                    Note_title.getText().toString(),
                    Note_body.getText().toString(),noteFields[0].toString(),
                    noteFields[1].toString(),noteFields[3].toString(),
                    "no",noteFields[4].toString(),
                    "no","text",noteFields[2].toString(),
                    "no");
            AppUtils.showShortToast(R.string.note_updated);
            if (!noteFields[3].equals("no"))
                NotificationHelper.scheduleAlarm(reminder_calendar.getTimeInMillis());
        }
    }
}
