/*
 * Shows and edits one stored voice note, chosen by the int "id" extra of the starting intent.
 * onCreate loads the row from NoteDatabase, fills the title and body fields, applies the stored
 * colours and the saved font size, and prepares a MediaPlayer from the note's audio file path. The
 * play and pause buttons drive playback, and a Handler-posted runnable moves the seek bar and time
 * text until the clip completes or the activity pauses. The options menu toggles label, favourite
 * and reminder, changes the background, soft-deletes, shares, exports a PDF or starts dictation,
 * and most of its database updates find the row by the title and text last saved. onPause saves
 * the fields and releases the player, and onResume prepares a new one when it was released.
 */
package com.gartavo.notepad.notes.activities.notevoice;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.export.PdfExport;
import com.gartavo.notepad.notes.model.NoteItem;
import com.gartavo.notepad.notes.ui.BackgroundColorPopupDialog;
import com.gartavo.notepad.notes.utils.NotificationHelper;
import com.gartavo.notepad.notes.utils.SpeechUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.wordpress.passcodelock.AppLockManager;

public class EditVoiceNote extends AppCompatActivity {

    //VoiceNote
    RelativeLayout playContent;
    ImageView playButton, pauseButton;
    TextView currentTimeText, totalTimeText;
    SeekBar seekBar;
    MediaPlayer mediaPlayer;
    File voiceFile;
    String voiceFilePath;
    /**
     * Public and static, so one value is shared by all instances. It stays 0 in the code here, so
     * every playVoice sets the seek bar maximum to the clip duration.
     */
    public static int seekBarMaxSet = 0;
    /**
     * Player positions in milliseconds, kept as doubles and cast to long or int when they are
     * formatted or shown.
     */
    private double currentPosition = 0.0;
    private double totalDuration = 0.0;
    /**
     * Built with the no-argument constructor on the thread that creates the activity, so posted
     * runnables run on the UI thread's looper and may touch views.
     */
    private Handler handler = new Handler();

    //Note Content
    EditText titleEdit, bodyEdit, dateInput, timeInput;
    /**
     * title and text also serve as the key the database update methods use to find the row, so
     * they must match what is stored; saveNote refreshes both. For label and notification, "no"
     * means none.
     */
    String title, text, background, color, favorite, label, notification;
    TextView dateTimeText;
    NoteDatabase noteDatabase;
    /**
     * These flags mirror the menu icons and decide whether the label, star and reminder items add
     * or remove.
     */
    boolean starred = false, notificationSet = false, labelSet = false;
    NoteItem note;
    ImageView dateButton, timeButton;
    /**
     * Created fresh each time the reminder dialog opens, so the pickers start at the current
     * moment.
     */
    Calendar reminderCalendar;
    RelativeLayout parentLayout;

    //Label Spinner
    LabelDatabase labelManager;
    Spinner labelSpinner;
    ArrayList<String> labels;
    ArrayAdapter<String> labelAdapter;


    Button dateTimeOkButton ;


    private Menu menu;

    int noteId;
    LinearLayout labelLayout, notificationLayout;
    TextView labelText, notificationText, creationDateText;
    View divider;

    /**
     * Created with the activity, so its time-of-day fields keep the activity's start time until
     * onReminderTimeSet overwrites them; this is the moment handed to the alarm.
     */
    Calendar calendar= Calendar.getInstance();
    /**
     * After playVoice posts it, this runnable reschedules itself every 100 ms until showStopped or
     * onPause removes it. For example, position 65000 ms gives min 1 and sec 65 - 60 = 5, so the
     * text is "01 : 05"; 725000 ms gives min 12, sec 5 and "12 : 05".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            currentPosition = mediaPlayer.getCurrentPosition();
            long min = TimeUnit.MILLISECONDS.toMinutes((long) currentPosition);
            long sec = TimeUnit.MILLISECONDS.toSeconds((long) currentPosition) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentPosition));
            if (sec < 10) {
                if (min < 10) {
                    currentTimeText.setText("0"+min+" : 0"+sec);
                } else {
                    currentTimeText.setText(min+" : 0"+sec);
                }
            } else {
                if (min < 10) {
                    currentTimeText.setText("0"+min+" : "+sec);
                } else {
                    currentTimeText.setText(min+" : "+sec);
                }
            }
            // The seek bar maximum is the clip duration in milliseconds, so the position maps to
            // progress with no scaling.
            seekBar.setProgress((int) currentPosition);
            handler.postDelayed(this, 100); // Runs again every 100 milliseconds
        }
    };

    private void onPlayClick(View v) {
        playVoice();
    }


    private void onPauseClick(View v) {
        pauseVoice();
    }
    /**
     * colour must be a string Color.parseColor accepts, otherwise it throws
     * IllegalArgumentException. The row is addressed by the title and text last saved.
     */
    private void applyBackgroundColor(String colour) {
        parentLayout.setBackgroundColor(Color.parseColor(colour));
        noteDatabase.updateBackground(title, text, colour);
    }



    /**
     * Empty input only sets an error on the field. Otherwise the name is stored, the field is
     * cleared and refreshLabels rebuilds the spinner so the new label can be chosen at once.
     */
    private void createLabel(EditText labelText, View v) {
        if (!TextUtils.isEmpty(labelText.getText().toString())) {
            labelManager.insertLabel(labelText.getText().toString());
            Toast.makeText(EditVoiceNote.this, labelText.getText().toString() + " Label Created", Toast.LENGTH_SHORT).show();
            labelText.setText("");
            refreshLabels();
        } else {
            labelText.setError("this field can't be empty");
        }
    }

    /**
     * With nothing selected (for example when no labels exist) the label row is hidden and the
     * dialog stays open. Otherwise the chosen name is written to the row keyed by title and text,
     * the row and divider are shown, and the icon switches so the next tap removes the label.
     */
    private void attachLabel(Dialog dialog, View v) {
        if(labelSpinner.getSelectedItem() == null){
            labelLayout.setVisibility(View.INVISIBLE);
        }else {
            noteDatabase.updateLabel(title, text, labelSpinner.getSelectedItem().toString());
            Toast.makeText(EditVoiceNote.this, "Add to Label : " + labelSpinner.getSelectedItem().toString(), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            divider.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            labelText.setText(labelSpinner.getSelectedItem().toString());
            menu.findItem(R.id.label).setIcon(R.drawable.ic_turned_in);
            labelSet = true;
        }
    }

    /**
     * The date and time text must both be filled. If either is empty, the reminder row is hidden
     * and the dialog closes without writing anything. Otherwise the stored notification string is
     * the date text, a space and the time text, and the alarm is set for calendar's time, which
     * the two picker callbacks built.
     */
    private void attachNotification(Dialog dialog, View v) {
        if (TextUtils.isEmpty(dateInput.getText().toString()) || TextUtils.isEmpty(timeInput.getText().toString())) {
            divider.setVisibility(View.INVISIBLE);
            notificationLayout.setVisibility(View.INVISIBLE);
            dialog.dismiss();
        } else {
            divider.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.VISIBLE);
            notificationText.setText(dateInput.getText().toString()+" "+timeInput.getText().toString());
            noteDatabase.updateNotification(title, text, notificationText.getText().toString());
            NotificationHelper.scheduleAlarm(calendar.getTimeInMillis());
            dialog.dismiss();
            menu.findItem(R.id.notification).setIcon(R.drawable.ic_alarm_off);
            Toast.makeText(EditVoiceNote.this, "Notification added!", Toast.LENGTH_SHORT).show();
            notificationSet = true;
        }
    }

    /**
     * Two calendars are kept. reminderCalendar seeds the pickers and formats the date text, while
     * calendar holds the moment attachNotification schedules. The OK button gets its listener only
     * here, so it has no effect until a date has been chosen.
     */
    private void onReminderDateSet(Dialog dialog, DatePicker view, int year, int month, int dayOfMonth) {
        reminderCalendar.set(Calendar.YEAR, year);
        reminderCalendar.set(Calendar.MONTH, month);
        reminderCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Calendar.MONTH is zero-based as DatePickerDialog reports it, and the pattern prints it
        // one-based, so month index 2 appears as "03".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Both inputs are looked up again from this dialog, so attachNotification reads the fields
        // of the dialog on screen.
        dateInput = dialog.findViewById(R.id.in_date);
        timeInput = dialog.findViewById(R.id.in_time);
        dateInput.setText(simpleDateFormat.format(reminderCalendar.getTime()));
        dateTimeOkButton = dialog.findViewById(R.id.DateTime_ok);
        dateTimeOkButton.setOnClickListener(v -> {
            attachNotification(dialog,v);
        });
    }

    /**
     * The picker opens on reminderCalendar's date: now when the dialog has just opened, or the
     * last date picked since then.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener listener, View v) {
        new DatePickerDialog(EditVoiceNote.this,
                listener,
                reminderCalendar.get(Calendar.YEAR),
                reminderCalendar.get(Calendar.MONTH),
                reminderCalendar.get(Calendar.DAY_OF_MONTH))
                .show();
    }

    private void onReminderTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Zero-padded 24-hour text: hour 9 and minute 5 give "09:05". Seconds are zeroed so the
        // alarm does not keep the seconds from when calendar was created.
        timeInput.setText(String.format("%02d:%02d", hourOfDay, minute));
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
    }

    private void showTimePicker( View v) {
        int hour = reminderCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = reminderCalendar.get(Calendar.MINUTE);
        // The last argument selects the 24-hour clock, matching the "%02d:%02d" text.
        new TimePickerDialog(EditVoiceNote.this, (view, hourOfDay, selectedMinute) -> onReminderTimeSet(view, hourOfDay, selectedMinute), hour, minute, true).show();
    }


    /**
     * The buttons swap first. start then begins or resumes from the paused position, and
     * showStopped is registered for the end of the clip. A failure from start is only printed and
     * the rest still runs. Duration and position are read again on each call, so the seek bar
     * starts from the current place.
     */
    private void playVoice() {
        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.VISIBLE);

        try {
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    showStopped();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        totalDuration = mediaPlayer.getDuration();
        currentPosition = mediaPlayer.getCurrentPosition();
        seekBar.setProgress((int) currentPosition);
        if (seekBarMaxSet == 0) {
            seekBar.setMax((int) totalDuration);
        }
        try{
        // The first tick comes 100 ms later, and progressUpdater then repeats itself.
        handler.postDelayed(progressUpdater, 100);
        }catch (Exception e){
        }
    }

    /**
     * Removing the callbacks ends the progressUpdater loop, which would otherwise keep posting
     * itself. The reset text uses the same "00 : 00" form the updater writes.
     */
    private void showStopped() {
        handler.removeCallbacks(progressUpdater);
        pauseButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        seekBar.setProgress(0);
        currentTimeText.setText("00 : 00");
    }

    /**
     * MediaPlayer keeps its position when paused, so the next playVoice resumes from there.
     */
    private void pauseVoice() {
        try {
            mediaPlayer.pause();
            pauseButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Delete asks for confirmation first; Cancel only closes the dialog.
     */
    private AlertDialog buildDeleteDialog() {
        return new AlertDialog.Builder(this)
                .setTitle("Delete Confirmation")
                .setMessage("Do you want to Delete this File ?")
                .setIcon(R.drawable.ic_trash)
                .setPositiveButton("Delete", (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * The row is flagged "yes" by its id rather than removed, and the activity then finishes;
     * onPause still runs afterwards and saves the fields.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        noteDatabase.updateDeleted(noteId,"yes");
        Toast.makeText(EditVoiceNote.this, "Note deleted!", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from the speech screen or another activity checks the passcode lock again
        // when that feature is on.
        if (AppLockManager.getInstance().isAppLockFeatureEnabled()) {
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();
        }

        // 47: request code of the speech input started from the dictate menu item
        if (requestCode == SpeechUtils.SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (result != null && result.size() > 0) {
                // Only the first result, the recogniser's top match, is used. The trailing space
                // keeps successive dictations from running together.
                String textString = result.get(0) + " ";
                // LinkMovementMethod leaves a field without a cursor (-1) until it is tapped.
                if (titleEdit.isFocused()) {
                    int position = Math.max(titleEdit.getSelectionStart(), 0);
                    titleEdit.getText().insert(position, textString);
                } else {
                    int position = Math.max(bodyEdit.getSelectionStart(), 0);
                    bodyEdit.getText().insert(position, textString);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_voice_note);

        noteDatabase = new NoteDatabase(EditVoiceNote.this);

        //labels
        labelManager = new LabelDatabase(EditVoiceNote.this);
        labels = labelManager.getLabelNames();
        labelAdapter = new ArrayAdapter<>(EditVoiceNote.this, android.R.layout.simple_spinner_item, labels);

        //Retrieving data from intent
        noteId = getIntent().getExtras().getInt("id");
        note = noteDatabase.getNote(noteId);
        note.print();
        title = note.getTitle();
        text = note.getText();
        background = note.getBackground();
        color = note.getColor();
        favorite = note.getFavorite();
        label = note.getLabel();
        notification = note.getNotification();

        // preparePlayer reads this path, so it must be set before that call.
        voiceFilePath = note.getVoiceFilePath();

        parentLayout = findViewById(R.id.Parant_Layout);
        titleEdit = findViewById(R.id.Note_title);
        bodyEdit = findViewById(R.id.Note_body);
        labelLayout = findViewById(R.id.LL1);
        notificationLayout = findViewById(R.id.LL2);
        labelText = findViewById(R.id.label);
        notificationText = findViewById(R.id.notification);
        divider = findViewById(R.id.h_line);
        creationDateText = findViewById(R.id.creationDatetime);

        //voiceNote
        playContent = findViewById(R.id.Play_Content);
        playButton = findViewById(R.id.play_btn);
        pauseButton = findViewById(R.id.pause_btn);
        currentTimeText = findViewById(R.id.current_time);
        totalTimeText = findViewById(R.id.Totale_time);
        seekBar = findViewById(R.id.SeekBar);

        // This must run after voiceFilePath is read and before getDuration below.
        preparePlayer();

        // Uses the same minute and second padding as progressUpdater: 185000 ms shows "03 : 05".
        totalDuration = mediaPlayer.getDuration();
        long min = TimeUnit.MILLISECONDS.toMinutes((long) totalDuration);
        long sec = TimeUnit.MILLISECONDS.toSeconds((long) totalDuration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) totalDuration));
        if (sec < 10) {
            if (min < 10) {
                totalTimeText.setText("0"+min+" : 0"+sec);
            } else {
                totalTimeText.setText(min+" : 0"+sec);
            }
        } else {
            if (min < 10) {
                totalTimeText.setText("0"+min+" : "+sec);
            } else {
                totalTimeText.setText(min+" : "+sec);
            }
        }

        playButton.setOnClickListener(v -> {
            onPlayClick(v);
        });

        pauseButton.setOnClickListener(v -> {
            onPauseClick(v);
        });


        //Active autoLink on EditText
        titleEdit.setText(title);
        bodyEdit.setText(text);
        titleEdit.setAutoLinkMask(Linkify.WEB_URLS);
        // LinkMovementMethod makes detected web links tappable inside the editable fields.
        titleEdit.setMovementMethod(LinkMovementMethod.getInstance());
        // Active autoLink on body
        bodyEdit.setAutoLinkMask(Linkify.WEB_URLS);
        bodyEdit.setMovementMethod(LinkMovementMethod.getInstance());

        //set creationDate
        creationDateText.setText(note.getCreationDateDisplay());

        //Setting the background and font colour
        parentLayout.setBackgroundColor(Color.parseColor(background));
        titleEdit.setTextColor(Color.parseColor(color));
        bodyEdit.setTextColor(Color.parseColor(color));
        creationDateText.setTextColor(Color.parseColor(color));

        //Set font Size
        SharedPreferences preferences = getSharedPreferences("Settings",MODE_PRIVATE);
        // "FontSize" defaults to "medium"; any value other than the three below leaves the
        // layout's own text size.
        String size = preferences.getString("FontSize", "medium");
        if(size.equals("small")){
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
            bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        }
        if(size.equals("medium")){
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
            bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        }
        if(size.equals("large")){
            titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22F);
            bodyEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22F);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept for later icon changes, so onOptionsItemSelected and the label and
        // reminder dialogs assume it has been created.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.note_edit_menu, menu);

        //starred icon
        if (favorite.equals("yes")) {
            this.menu.findItem(R.id.star).setIcon(R.drawable.ic_star_yellow);
            starred = true;
        } else {
            this.menu.findItem(R.id.star).setIcon(R.drawable.ic_star_border_white);
            starred = false;
        }

        //Label Icon
        if (!label.equals("no")) {
            divider.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            labelText.setText(label);
            this.menu.findItem(R.id.label).setIcon(R.drawable.ic_turned_in);
            labelSet = true;
        } else {
            divider.setVisibility(View.INVISIBLE);
            labelLayout.setVisibility(View.INVISIBLE);
            labelText.setText(label);
            this.menu.findItem(R.id.label).setIcon(R.drawable.ic_label_white);
            labelSet = false;
        }

        //Notification Icon
        if (!notification.equals("no")) {
            divider.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.VISIBLE);
            notificationText.setText(notification);
            this.menu.findItem(R.id.notification).setIcon(R.drawable.ic_alarm_off);
            notificationSet = true;
        } else {
            divider.setVisibility(View.INVISIBLE);
            notificationLayout.setVisibility(View.INVISIBLE);
            notificationText.setText(notification);
            this.menu.findItem(R.id.notification).setIcon(R.drawable.ic_set_notification_white);
            notificationSet = false;
        }



        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.backgroundColor) {
            BackgroundColorPopupDialog colorPopup = new BackgroundColorPopupDialog(EditVoiceNote.this);
            // The popup passes the picked colour string to applyBackgroundColor, so it must be one
            // Color.parseColor accepts.
            colorPopup.setOnColorSelectedListener(EditVoiceNote.this::applyBackgroundColor);
            colorPopup.show();
        }

        //if menu is label
        if (id == R.id.label) {
            // With no label attached, the tap opens the picker dialog; with one attached, the tap
            // detaches it by storing "no".
            if (!labelSet) {
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.label_popup_box);

                // labelSpinner must be assigned before refreshLabels, which sets its adapter.
                labelSpinner = dialog.findViewById(R.id.spinner);
                Button okButton = dialog.findViewById(R.id.Label_ok);
                ImageView addLabelButton= dialog.findViewById(R.id.label_add_btn);
                // This local input of the dialog shadows the field of the same name that shows the
                // attached label.
                EditText labelText= dialog.findViewById(R.id.label_text);


                refreshLabels();
                //set label listener
                addLabelButton.setOnClickListener(v -> {
                    createLabel(labelText, v);
                });
                //done button listener
                okButton.setOnClickListener(v -> {
                    attachLabel(dialog, v);
                });
                dialog.show();

            } else {
                noteDatabase.updateLabel(title, text, "no");
                divider.setVisibility(View.INVISIBLE);
                labelLayout.setVisibility(View.INVISIBLE);
                this.menu.findItem(R.id.label).setIcon(R.drawable.ic_label_white);
                labelSet = false;
                Toast.makeText(EditVoiceNote.this, "Note Removed from label", Toast.LENGTH_SHORT).show();
            }


        }
        //check if the menu item is star
        if (id == R.id.star) {
            // The stored favourite flag, the icon and starred flip together.
            if (!starred) {
                noteDatabase.updateFavorite(title, text, "yes");
                Toast.makeText(EditVoiceNote.this, "Added to Favourites", Toast.LENGTH_SHORT).show();
                this.menu.findItem(R.id.star).setIcon(R.drawable.ic_star_yellow);
                starred = true;
            } else {
                noteDatabase.updateFavorite(title, text, "no");
                Toast.makeText(EditVoiceNote.this, "Note Removed from Favourites", Toast.LENGTH_SHORT).show();
                this.menu.findItem(R.id.star).setIcon(R.drawable.ic_star_border_white);
                starred = false;
            }

        }

        //if menu is notification
        if (id == R.id.notification) {
            // Opening the dialog resets reminderCalendar to now. The dialog's OK button gets its
            // handler only once a date is picked, in onReminderDateSet.
            if (!notificationSet) {
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.notification_popup_box);

                dateButton = dialog.findViewById(R.id.btn_date);
                timeButton = dialog.findViewById(R.id.btn_time);
                timeInput = dialog.findViewById(R.id.in_time);

                reminderCalendar = Calendar.getInstance();

                DatePickerDialog.OnDateSetListener datepickerListener = (view, year, month, dayOfMonth) -> {
                    onReminderDateSet(dialog, view, year, month, dayOfMonth);
                };

                dateButton.setOnClickListener(v -> {
                    showDatePicker(datepickerListener,v);
                });
                timeButton.setOnClickListener(v -> {
                    showTimePicker(v);
                });

                dialog.show();
            } else {
                // Removing writes "no" to the row and puts the reminder row and icon back in the
                // unset state.
                noteDatabase.updateNotification(title, text, "no");
                divider.setVisibility(View.INVISIBLE);
                notificationLayout.setVisibility(View.INVISIBLE);
                this.menu.findItem(R.id.notification).setIcon(R.drawable.ic_set_notification_white);
                Toast.makeText(EditVoiceNote.this, "Notification Removed", Toast.LENGTH_SHORT).show();
                notificationSet = false;
            }
        }

        if (id == R.id.delete) {
            AlertDialog dialog = buildDeleteDialog();
            dialog.show();
        }

        if (id == R.id.share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The shared text is what the fields show now, title then body after a newline, not
            // the stored row.
            shareIntent.putExtra(Intent.EXTRA_TEXT, titleEdit.getText().toString() + " \n" + bodyEdit.getText().toString());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        }

        if (id == R.id.print) {
            // export this note as PDF
            ArrayList<NoteItem> notes = new ArrayList<>();
            // The note is read again from the database, so the PDF holds the fields as of the last
            // saveNote, not edits still on screen.
            notes.add(noteDatabase.getNote(noteId));
            PdfExport.export(this, notes);

            return true;
        }

        if (id == R.id.item_dictate_txt) {
            // The result comes back through onActivityResult under
            // SpeechUtils.SPEECH_REQUEST_CODE.
            SpeechUtils.startSpeechInput(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The fields are saved before the player is released. An exception is printed and skips
        // the remaining steps, leaving mediaPlayer non-null, so onResume then does not prepare a
        // new player.
        try{
            saveNote();
            handler.removeCallbacks(progressUpdater);
            mediaPlayer.release();
            // A null player is how onResume knows it was released.
            mediaPlayer = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A new player is created on every call. When the file is missing, the path becomes "no" and
     * the player is left without a data source. An IOException from setDataSource or prepare is
     * only logged.
     */
    private void preparePlayer() {
        mediaPlayer = new MediaPlayer();
        try {
            voiceFile = new File(voiceFilePath);
            if(voiceFile.exists()){
                mediaPlayer.setDataSource(voiceFilePath);
                mediaPlayer.prepare();
            }else {
                voiceFilePath = "no";
                Toast.makeText(this, "File does not exist!", Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            Log.e("AudioRecordTest", "prepare() failed");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause releases the player, so it is prepared again from the same path and the screen
        // shows a stopped player: Play starts from the beginning.
        if (mediaPlayer == null) {
            preparePlayer();
            showStopped();
        }

        //lock screen
        if (AppLockManager.getInstance().isAppLockFeatureEnabled()) {
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();
        }
    }

    //refreshLabels
    public void refreshLabels(){
        // Builds a new adapter from the current label names on every call and attaches it to
        // labelSpinner, which the label dialog must already have assigned.
        labels = labelManager.getLabelNames();
        labelAdapter = new ArrayAdapter<>(EditVoiceNote.this, android.R.layout.simple_spinner_item, labels);
        labelAdapter.notifyDataSetChanged();
        labelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        labelSpinner.setAdapter(labelAdapter);
    }

    /**
     * The title and text fields take the current edits, so the other database updates keep
     * finding this note.
     */
    public void saveNote(){
        title = titleEdit.getText().toString();
        text = bodyEdit.getText().toString();
        // Unlike the other updates, this one finds the row by noteId, so a changed title or body
        // still reaches the same note.
        noteDatabase.updateNote(title, text,noteId);
    }
}
