/*
 * Builds a new voice note: it records microphone audio to a file, plays it back with a seek bar,
 * and takes a background and text color, a label, a reminder and dictated text. The note's state
 * lives in three fields that saveNote writes to NoteDatabase: noteValues, audioFilePath and
 * noteId. Each onPause first stops playback, then saves. The first save inserts a row and keeps
 * its id, and later saves update that row. The record, stop, play, pause and delete buttons swap
 * between the recording panel and the playback panel, and deleting a recording returns the screen
 * to the recording panel.
 */
package com.gartavo.notepad.notes.activities.notevoice;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.ui.TextColorPopupDialog;
import com.gartavo.notepad.notes.ui.BackgroundColorPopupDialog;
import com.gartavo.notepad.notes.utils.MediaPaths;
import com.gartavo.notepad.notes.utils.NotificationHelper;
import com.gartavo.notepad.notes.utils.SpeechUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.wordpress.passcodelock.AppLockManager;

public class AddVoiceNote extends AppCompatActivity {

    /**
     * Opened in onCreate. It supplies the spinner's label names and stores labels created from the
     * label dialog.
     */
    LabelDatabase labelStore;
    NoteDatabase noteStore;

    // 0 for Background , 1 for Text , 2 for Label , 3 for Date ,
    // 4 for Creation Date;

    private String[] noteValues = new String[5];

    /**
     * Non-null only between startRecording and stopRecording, which nulls it. onDestroy relies on
     * this to tell whether a recording is still running.
     */
    MediaRecorder mediaRecorder;
    /**
     * A new player is built on each play and set to null by stopPlayback. progressUpdater reads
     * it, so the updater must be removed before the player is released.
     */
    MediaPlayer mediaPlayer;

    ImageView recordButton, stopButton, playButton, pauseButton, deleteButton, dateButton, timeButton;

    SeekBar seekBar;
    Chronometer recordingTimer;
    TextView clickToStartText, creationDateText, currentTimeText, totalTimeText, labelText, notificationText;
    EditText titleEdit, bodyEdit, reminderDateEdit, reminderTimeEdit;

    Button dateTimeOkButton;

    RelativeLayout parentLayout, voiceContent, playContent;

    /**
     * Each new note starts without a recording. It stays "no" until startRecording sets it, and
     * that value is what gets saved.
     */
    private String audioFilePath = "no";

    /**
     * Static, so every instance of this screen shares it. startPlayback sets the seek bar's
     * maximum to the clip length only while it is 0.
     */
    public static int maxSet;
    /**
     * Milliseconds as reported by MediaPlayer. They are kept as doubles and cast to long for the
     * time text and to int for the seek bar.
     */
    private double playbackPosition = 0.0;
    private double duration = 0.0;

    /**
     * Made with the no-argument constructor during field setup, so it posts to the main thread's
     * looper. That lets progressUpdater change views directly.
     */
    private Handler progressHandler = new Handler();
    /**
     * Starts at the moment the activity was created. setReminderDate and setReminderTime overwrite
     * only the date, hour, minute and second fields the user picks.
     */
    Calendar alarmCalendar = Calendar.getInstance();

    /**
     * -1 means no row has been inserted yet. saveNote switches from insert to update once the
     * database returns a different id.
     */
    private long noteId = -1;

    ArrayList<String> labels;
    Spinner labelSpinner;
    ArrayAdapter<String> labelAdapter;
    View divider;
    LinearLayout labelLayout, reminderLayout;

    /**
     * Reset to the current moment each time the reminder dialog opens. The date and time pickers
     * start from it.
     */
    Calendar reminderCalendar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the speech recognizer resumes the activity, so the passcode check runs
        // here as well as in onResume.
        if (AppLockManager.getInstance().isAppLockFeatureEnabled())
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();

        if (requestCode == SpeechUtils.SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            // Only the first, best-ranked result is used. A trailing space is added so the next
            // dictation doesn't run into it.
            List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                String newTxt = matches.get(0) + " ";
                // The text goes in at the cursor of the title if it has focus, and otherwise into
                // the body, even when neither field is focused.
                if (titleEdit.isFocused()) {
                    int cursorPos = titleEdit.getSelectionStart();
                    titleEdit.getText().insert(cursorPos, newTxt);
                } else {
                    int cursorPos = bodyEdit.getSelectionStart();
                    bodyEdit.getText().insert(cursorPos, newTxt);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_voice_note);

        labelStore = new LabelDatabase(this);
        noteStore = new NoteDatabase(this);

        creationDateText = findViewById(R.id.creationDatetime);
        parentLayout = findViewById(R.id.Parant_Layout);
        titleEdit = findViewById(R.id.Note_title);
        bodyEdit = findViewById(R.id.Note_body);
        voiceContent = findViewById(R.id.Voice_Content);
        playContent = findViewById(R.id.Play_Content);

        recordButton = findViewById(R.id.record_btn);
        stopButton = findViewById(R.id.record_stop);
        playButton = findViewById(R.id.play_btn);
        pauseButton = findViewById(R.id.pause_btn);
        deleteButton = findViewById(R.id.delete_record);
        recordingTimer = findViewById(R.id.recording_timer);
        currentTimeText = findViewById(R.id.current_time);
        totalTimeText = findViewById(R.id.Totale_time);
        clickToStartText = findViewById(R.id.clickToStart);
        seekBar = findViewById(R.id.SeekBar);
        divider = findViewById(R.id.h_line);

        labelLayout = findViewById(R.id.LL1);
        reminderLayout = findViewById(R.id.LL2);

        labelText = findViewById(R.id.label);
        notificationText = findViewById(R.id.notification);

        divider.setVisibility(View.INVISIBLE);
        labelLayout.setVisibility(View.INVISIBLE);
        reminderLayout.setVisibility(View.INVISIBLE);

        //Get Calendar Date
        Date currentDate = new Date();
        // The creation time is stored with seconds ("dd/MM/yyyy HH:mm:ss") in noteValues[4] but
        // shown to minutes only. Both strings come from the same Date so they match.
        SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String creationFormat = formatDate.format(currentDate);
        String creationTextFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(currentDate);

        creationDateText.setText("Created : " + creationTextFormat);

        SharedPreferences prefs = getSharedPreferences(
                "Settings", MODE_PRIVATE);

        // The defaults apply when the Settings preferences have no value. Color.parseColor throws
        // IllegalArgumentException on a string it can't parse, so stored colors must be in a form
        // it accepts.
        String noteBackground = prefs.getString("Background", "#FFFFFF");
        String noteTextColor = prefs.getString("TextColor", "#000000");
        String noteFontSize = prefs.getString("FontSize", "medium");

        noteValues[0] = noteBackground;
        noteValues[1] = noteTextColor;
        // "no" marks label and reminder as unset. applyLabel, applyReminder and the alarm check in
        // saveNote all test against or write this same marker.
        noteValues[2] = "no";
        noteValues[3] = "no";
        noteValues[4] = creationFormat;

        parentLayout.setBackgroundColor(Color.parseColor(noteValues[0]));
        titleEdit.setTextColor(Color.parseColor(noteValues[1]));
        bodyEdit.setTextColor(Color.parseColor(noteValues[1]));
        creationDateText.setTextColor(Color.parseColor(noteValues[1]));

        // The checks are independent ifs. Any value other than small, medium or large leaves the
        // text sizes from the layout.
        if (noteFontSize.equals("small")) {
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        if (noteFontSize.equals("medium")) {
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        if (noteFontSize.equals("large")) {
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }

        recordButton.setOnClickListener((v) -> onRecordClick(v));
        stopButton.setOnClickListener((v) -> onStopRecordClick(v));
        playButton.setOnClickListener((v) -> onPlayClick(v));
        pauseButton.setOnClickListener((v) -> onPauseClick(v));
        deleteButton.setOnClickListener((v) -> confirmDelete(v));

    }

    /**
     * Repeats every 100 ms by posting itself again, until stopPlayback removes it. The time is
     * split into whole minutes and remaining seconds. For example, 75,000 ms gives 1 minute and 75
     * − 60 = 15 seconds, shown as "01 : 15". Each part is zero-padded only when below 10.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            playbackPosition = mediaPlayer.getCurrentPosition();
            long minutes = TimeUnit.MILLISECONDS.toMinutes((long) playbackPosition);
            long seconds = TimeUnit.MILLISECONDS.toSeconds((long) playbackPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) playbackPosition));
            if (seconds < 10) {
                if (minutes < 10) {
                    currentTimeText.setText("0" + minutes + " : 0" + seconds );
                } else {
                    currentTimeText.setText(minutes + " : 0" + seconds );
                }
            } else {
                if (minutes < 10) {
                    currentTimeText.setText("0" + minutes + " : " + seconds );
                } else {
                    currentTimeText.setText(minutes + " : " + seconds );
                }
            }
            // The seek bar's maximum is the clip duration in milliseconds, so the raw position can
            // be used as progress.
            seekBar.setProgress((int) playbackPosition);
            progressHandler.postDelayed(this, 100);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu checks are separate ifs with no returns, except dictation. So the color, label
        // and reminder items also reach the call to super at the end.
        if (id == R.id.backgroundColor) {
            BackgroundColorPopupDialog popup = new BackgroundColorPopupDialog(this);
            popup.setOnColorSelectedListener(color -> setBackgroundColor(color));
            popup.show();
        }

        if (id == R.id.textColor) {

            TextColorPopupDialog popup = new TextColorPopupDialog(this);
            popup.setOnColorSelectedListener(color -> setTextColor(color));
            popup.show();

        }

        if (id == R.id.label) {

            // A new dialog is built on each selection. labelSpinner is taken from it, and
            // loadLabels needs that spinner, so it runs only after the spinner is assigned.
            Dialog labelDialog = new Dialog(this);
            labelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            labelDialog.setContentView(R.layout.label_popup_box);

            labelSpinner = labelDialog.findViewById(R.id.spinner);
            Button ok = labelDialog.findViewById(R.id.Label_ok);
            ImageView addLabel = labelDialog.findViewById(R.id.label_add_btn);
            // This local EditText hides the labelText field, which is the TextView in the label
            // row. The addLabel lambda gets the local one, while applyLabel writes to the field.
            EditText labelText = labelDialog.findViewById(R.id.label_text);

            loadLabels();

            addLabel.setOnClickListener((v) -> addLabel(labelText, v));
            ok.setOnClickListener((v) -> applyLabel(labelDialog, v));

            labelDialog.show();

        }

        if (id == R.id.notification) {

            Dialog timeDialog = new Dialog(this);
            timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timeDialog.setContentView(R.layout.notification_popup_box);

            dateButton = timeDialog.findViewById(R.id.btn_date);
            timeButton = timeDialog.findViewById(R.id.btn_time);
            reminderTimeEdit = timeDialog.findViewById(R.id.in_time);

            // A fresh calendar per dialog, so both pickers open at the current date and time. The
            // picked date stays for later openings of the date picker within the same dialog.
            reminderCalendar = Calendar.getInstance();

            // The dialog's OK button gets its click listener only inside setReminderDate. So a
            // date must be picked before OK applies the reminder.
            DatePickerDialog.OnDateSetListener dateListener = (view, year, monthOfYear, dayOfMonth) -> setReminderDate(timeDialog, view, year, monthOfYear, dayOfMonth);

            dateButton.setOnClickListener((v) -> showDatePicker(dateListener, v));
            timeButton.setOnClickListener((v) -> showTimePicker(v));

            timeDialog.show();
        }
        if (id == R.id.item_dictate_txt) {
            // The recognized text comes back through onActivityResult with
            // SpeechUtils.SPEECH_REQUEST_CODE.
            SpeechUtils.startSpeechInput(AddVoiceNote.this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Playback stops before saving so that the player and the progress updater are released
        // whenever the screen leaves the foreground. Each pause saves again, which updates the row
        // inserted by the first pause.
        stopPlayback();
        saveNote();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(menu != null){
            // note_add_menu has a print entry, and it is hidden on this screen. findItem is used
            // without a null check, so the menu resource must contain that id.
            MenuItem menuItem = menu.findItem(R.id.print);
            menuItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppLockManager.getInstance().isAppLockFeatureEnabled())
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();
    }

    /** A recording still running when the screen closes is stopped, so the microphone is freed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null view is passed because onStopRecordClick ignores its argument. Its try/catch
        // absorbs a stop that throws.
        if (mediaRecorder != null)
            onStopRecordClick(null);
    }

    private void setReminderDate(Dialog timeDialog, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        reminderCalendar.set(Calendar.YEAR, year);
        reminderCalendar.set(Calendar.MONTH, monthOfYear);
        reminderCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // alarmCalendar holds the reminder time. saveNote passes it to
        // NotificationHelper.scheduleAlarm once a reminder is set.
        alarmCalendar.set(Calendar.YEAR, year);
        alarmCalendar.set(Calendar.MONTH, monthOfYear);
        alarmCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // The date and time fields are looked up again from the same dialog, so these references
        // point to its current views.
        reminderDateEdit = timeDialog.findViewById(R.id.in_date);
        reminderTimeEdit = timeDialog.findViewById(R.id.in_time);

        // Shown as dd/MM/yyyy with Locale.US digits. applyReminder joins this text with the time
        // text to make the reminder string stored in noteValues[3].
        reminderDateEdit.setText(sdf.format(reminderCalendar.getTime()));

        dateTimeOkButton = timeDialog.findViewById(R.id.DateTime_ok);
        dateTimeOkButton.setOnClickListener((v) -> applyReminder(timeDialog, v));
    }

    private void showDatePicker(DatePickerDialog.OnDateSetListener listener, View v) {
        new DatePickerDialog(AddVoiceNote.this,
                listener,
                reminderCalendar.get(Calendar.YEAR),
                reminderCalendar.get(Calendar.MONTH),
                reminderCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void setReminderTime(TimePicker view, int hourOfDay, int minute) {
        // Zero-padded to two digits, so 9 and 5 show as "09:05". This keeps the saved reminder
        // text in a fixed HH:mm form.
        reminderTimeEdit.setText(String.format("%02d:%02d", hourOfDay, minute));

        alarmCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        alarmCalendar.set(Calendar.MINUTE, minute);
        // Seconds are cleared so the alarm fires at the start of the chosen minute.
        alarmCalendar.set(Calendar.SECOND, 00);
    }

    private void showTimePicker(View v) {
        // reminderCalendar is never given a time by the time picker, so this always opens at the
        // hour and minute when the dialog was opened.
        int hour = reminderCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = reminderCalendar.get(Calendar.MINUTE);

        // The last argument selects a 24-hour clock, which matches the HH form written by
        // setReminderTime.
        new TimePickerDialog(this, (view, hourOfDay, selectedMinute) -> setReminderTime(view, hourOfDay, selectedMinute),
                hour, minute, true).show();
    }

    private void setBackgroundColor(String color) {
        // The color is parsed before it is stored. If parsing throws, noteValues[0] keeps the
        // previous color.
        parentLayout.setBackgroundColor(Color.parseColor(color));
        noteValues[0] = color;
    }

    private void setTextColor(String color) {

        // Parsed once and applied to title, body and creation date, so all three always share the
        // color stored in noteValues[1].
        int tColor = Color.parseColor(color);
        titleEdit.setTextColor(tColor);
        bodyEdit.setTextColor(tColor);
        creationDateText.setTextColor(tColor);

        noteValues[1] = color;

    }

    private void addLabel(EditText editText, View v) {

        if (!TextUtils.isEmpty(editText.getText().toString())) {

            // After the insert, loadLabels rebuilds the spinner's adapter from the database so the
            // new name can be chosen at once. The field is cleared for the next entry.
            labelStore.insertLabel(editText.getText().toString());
            Toast.makeText(AddVoiceNote.this, editText.getText().toString() + " Label Created", Toast.LENGTH_SHORT).show();
            editText.setText("");
            loadLabels();

        } else {
            editText.setError("this field can't be empty");
        }
    }

    private void applyLabel(Dialog dialog, View view) {

        // The selection is null when the spinner has no labels. The label row is then hidden and
        // the dialog stays open.
        if (labelSpinner.getSelectedItem() == null) {
            labelLayout.setVisibility(View.INVISIBLE);

        } else {
            // Only the label's name is kept. saveNote passes it as the note's label text.
            noteValues[2] = labelSpinner.getSelectedItem().toString();
            Toast.makeText(AddVoiceNote.this, "Add to Label : " + labelSpinner.getSelectedItem().toString(), Toast.LENGTH_SHORT).show();
            dialog.dismiss();

            divider.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            labelText.setText(labelSpinner.getSelectedItem().toString());
        }
    }

    private void applyReminder(Dialog dialog, View view) {

        // A reminder needs both a date and a time. Otherwise the reminder is cleared and the row
        // is hidden.
        if (!TextUtils.isEmpty(reminderDateEdit.getText().toString()) && !TextUtils.isEmpty(reminderTimeEdit.getText().toString())) {

            // The reminder is stored as "dd/MM/yyyy HH:mm" text, and the same text is shown in the
            // reminder row. The alarm time itself comes from alarmCalendar.
            noteValues[3] = reminderDateEdit.getText().toString() + " " + reminderTimeEdit.getText().toString();
            dialog.dismiss();

            divider.setVisibility(View.VISIBLE);
            reminderLayout.setVisibility(View.VISIBLE);
            notificationText.setText(noteValues[3]);
            dialog.dismiss();
        } else {
            noteValues[3] = "no";
            divider.setVisibility(View.INVISIBLE);
            reminderLayout.setVisibility(View.INVISIBLE);
            dialog.dismiss();
        }
    }

    public void loadLabels() {

        // Called when the label dialog opens and again after each new label. Each call replaces
        // the adapter with a new one over the current list of names.
        labels = labelStore.getLabelNames();
        labelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        labelAdapter.notifyDataSetChanged();

        // Specify the layout to use when the list of choices appears
        labelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        labelSpinner.setAdapter(labelAdapter);
    }

    // Save note to database
    public void saveNote() {

        // An empty title or body is replaced by a single space. The space is written into the
        // visible field, not only into the saved value.
        if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            titleEdit.setText(" ");
        }
        if (TextUtils.isEmpty(bodyEdit.getText().toString())) {
            bodyEdit.setText(" ");
        }

        if (noteId == -1) {

            // The arguments go by position in the same order as updateNote. The reminder text is
            // noteValues[3], the label is noteValues[2], and the audio file is audioFilePath,
            // which can still be "no".
            noteId = noteStore.insertNote(titleEdit.getText().toString(), bodyEdit.getText().toString(), noteValues[0].toString(), noteValues[1].toString(), noteValues[3].toString(), "no", noteValues[4].toString(), "no", "voice", noteValues[2].toString(), audioFilePath);

            // If the insert returns -1, noteId stays -1. The next pause then tries an insert again
            // instead of an update.
            if (noteId != -1) {
                Toast.makeText(AddVoiceNote.this, titleEdit.getText().toString() + " Note Created", Toast.LENGTH_LONG).show();
                // With a reminder set, the alarm is scheduled on the insert and again on each
                // update.
                if (!noteValues[3].equals("no"))
                    NotificationHelper.scheduleAlarm(alarmCalendar.getTimeInMillis());
            } else {
                Toast.makeText(AddVoiceNote.this, "Note not Created !", Toast.LENGTH_LONG).show();
            }
        } else {

            // Every save after a successful insert lands here, including saves with no changes, so
            // the update toast and alarm scheduling repeat on each pause.
            noteStore.updateNote(noteId, titleEdit.getText().toString(), bodyEdit.getText().toString(), noteValues[0].toString(), noteValues[1].toString(), noteValues[3].toString(), "no", noteValues[4].toString(), "no", "voice", noteValues[2].toString(), audioFilePath);
            Toast.makeText(AddVoiceNote.this, " Note updated!", Toast.LENGTH_LONG).show();
            if (!noteValues[3].equals("no"))
                NotificationHelper.scheduleAlarm(alarmCalendar.getTimeInMillis());
        }
    }

    private void onRecordClick(View v) {
        try {
            // Check permissions
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.RECORD_AUDIO};
                ActivityCompat.requestPermissions(this, permissions, 100);
            } else {
                startRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onStopRecordClick(View v) {

        try {
            // Exceptions from stopping, such as MediaRecorder.stop failing on a very short
            // recording, are caught and printed here so the tap can't crash the screen.
            stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPlayClick(View v) {
        startPlayback();
    }

    private void onPauseClick(View v) {
        stopPlayback();
    }

    private void startRecording() {

        recordButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        //get current date and time
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy_HH_mm_ss");
        // The file name is the current time down to the second. Two recordings started in the same
        // second get the same path.
        String audioFileName = format.format(new Date());

        //create base file director
        audioFilePath = MediaPaths.getAudioDirectory(AddVoiceNote.this) + "/" + audioFileName + ".3gp";
        File dir = new File(MediaPaths.getAudioDirectory(AddVoiceNote.this));

        if (!dir.exists()) {
            // The audio directory is created on first use so that the recorder's output file can
            // be opened.
            dir.mkdirs();
        }

        clickToStartText.setVisibility(View.INVISIBLE);
        recordingTimer.setVisibility(View.VISIBLE);
        // Setting the base to the current elapsed time makes the timer count from zero for this
        // recording.
        recordingTimer.setBase(SystemClock.elapsedRealtime());
        recordingTimer.start();

        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: source, output format, output file and encoder, then
        // prepare and start. Setting the encoder before the format is not allowed.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(audioFilePath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e("AudioRecordTest", "prepare() failed");
        }

        mediaRecorder.start();
    }

    private void startPlayback() {

        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        // A new player is made on each play, so playback always starts from the beginning.
        // stopPlayback releases it.
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The completion listener releases the player when the clip ends and puts the play
            // button back.
            mediaPlayer.setOnCompletionListener((MediaPlayer mp) -> onPlaybackComplete(mp));
        } catch (IOException e) {
            Log.e("AudioRecordTest", "prepare() failed");
        }

        // The duration in milliseconds drives both the seek bar's range and the total-time text.
        duration = mediaPlayer.getDuration();
        playbackPosition = mediaPlayer.getCurrentPosition();
        seekBar.setProgress((int) playbackPosition);

        if (maxSet == 0) {
            seekBar.setMax((int) duration);
        }

        seekBar.setProgress((int) playbackPosition);

        // Split the same way as in progressUpdater. For example, 125,000 ms gives 2 minutes and
        // 125 − 120 = 5 seconds, shown as "02 : 05".
        long minutes = TimeUnit.MILLISECONDS.toMinutes((long) duration);
        long seconds = TimeUnit.MILLISECONDS.toSeconds((long) duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration));
        if (seconds < 10) {
            if (minutes < 10) {
                totalTimeText.setText("0" + minutes + " : 0" + seconds );
            } else {
                totalTimeText.setText(minutes + " : 0" + seconds );
            }
        } else {
            if (minutes < 10) {
                totalTimeText.setText("0" + minutes + " : " + seconds );
            } else {
                totalTimeText.setText(minutes + " : " + seconds );
            }
        }

        try {
            // The first progress update runs 100 ms after play starts. progressUpdater then keeps
            // posting itself.
            progressHandler.postDelayed(progressUpdater, 100);
        } catch (Exception e) {

        }
    }

    private void stopRecording() {
        // Stopping a recording switches to the playback panel. The recording panel comes back only
        // after deleteRecording.
        voiceContent.setVisibility(View.INVISIBLE);
        playContent.setVisibility(View.VISIBLE);

        // stop, then release, then null, released even when stop fails. The recorder is rebuilt on
        // the next startRecording.
        try {
            mediaRecorder.stop();
        } finally {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // If stop throws, the exception leaves this method before this line, so the timer keeps
        // running on screen.
        recordingTimer.stop();

    }

    private void stopPlayback() {
        try {

            // Callbacks are removed before the player is released, because progressUpdater reads
            // mediaPlayer. When no player exists, release throws and the catch prints it, so the
            // button and time resets after it don't run.
            progressHandler.removeCallbacks(progressUpdater);
            mediaPlayer.release();
            mediaPlayer = null;
            pauseButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            seekBar.setProgress(0);
            // Resets the position display to zero, matching a new player that starts from the
            // beginning on the next play.
            currentTimeText.setText("00 : 00");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDelete(View v) {

        // Only the positive button deletes. The negative button has no listener and just closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Are You Sure ?")
                .setMessage("Delete this Recording ?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> deleteRecording(dialog, which)).create().show();

    }

    private void deleteRecording(DialogInterface dialogInterface, int which) {
        File file = new File(audioFilePath);

        // A missing file leaves the screen unchanged. Once the file is deleted, audioFilePath is
        // "no" again, so a note saved without a new recording has no file.
        if (file.exists()) {
            // Playback stops first so the player releases the file before it is deleted.
            stopPlayback();
            boolean deleted = file.delete();

            if (deleted) {
                audioFilePath = "no";
                playContent.setVisibility(View.INVISIBLE);
                voiceContent.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.INVISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                recordingTimer.setVisibility(View.INVISIBLE);
                clickToStartText.setVisibility(View.VISIBLE);
            } else {
                // On a failed delete, audioFilePath and the playback panel are left as they were,
                // so the note still points to the file.
                Toast.makeText(AddVoiceNote.this, "Can't delete this file !", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onPlaybackComplete(MediaPlayer mp) {
        // When the clip ends, the player is released, and the next play builds a new one that
        // starts from zero.
        stopPlayback();
        pauseButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

}
