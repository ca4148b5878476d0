/*
 * Robolectric tests of recording, playback, deletion and saving on the voice-note screens.
 * Robolectric's MediaRecorder writes no file, and its MediaPlayer only plays sources registered
 * through ShadowMediaPlayer.addMediaInfo. recording() therefore creates the file and registers a
 * 65-second clip for a path before playback is tried. The microphone permission is granted before
 * each test. Notes are either inserted directly with voiceNote() or made through the screens, and
 * are read back through notes() after a pause or destroy. Playback times are checked as "mm : ss"
 * text, and 65000 ms shows as "01 : 05".
 */
package com.gartavo.notepad.notes;

import static com.gartavo.notepad.notes.NoteTestSupport.idle;
import static com.gartavo.notepad.notes.NoteTestSupport.notes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartavo.notepad.notes.activities.notevoice.AddVoiceNote;
import com.gartavo.notepad.notes.activities.notevoice.EditVoiceNote;
import com.gartavo.notepad.notes.model.NoteItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceNoteTest {

    private Application app;

    @Before
    public void grantMicrophone() {
        app = RuntimeEnvironment.getApplication();
        // The screens must find RECORD_AUDIO granted for the record button to be exercised.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Writes the recording Robolectric's MediaRecorder does not, as a 65 s clip the player knows. */
    private static File recording(String path) throws IOException {
        File file = new File(path);
        // Creates the media/audio folders the path needs. createNewFile fails, and so does the
        // assertion, if the file already exists.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // MediaInfo(65000, 0) gives a 65000 ms clip that is prepared without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
        return file;
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ActivityController<EditVoiceNote> edit(int id) {
        ActivityController<EditVoiceNote> controller = Robolectric.buildActivity(EditVoiceNote.class,
                new Intent(RuntimeEnvironment.getApplication(), EditVoiceNote.class).putExtra("id", id)).setup();
        idle();
        return controller;
    }

    /**
     * The store returns the new row id as a long, narrowed to int because the screens take an int
     * "id" extra. "voice" and the path are what make the note playable.
     */
    private static int voiceNote(String path) {
        return (int) notes().insertNote("Memo", "words", "#FFFFFF", "#000000", "no", "no",
                "01/02/2026 10:00:00", "no", "voice", "no", path);
    }

    /** Job 4: record, stop, play, pause and delete a recording; the note is saved as a voice note with its file, and without it once deleted. */
    @Test
    public void addVoiceNote() throws IOException {
        ActivityController<AddVoiceNote> controller = Robolectric.buildActivity(AddVoiceNote.class).setup();
        AddVoiceNote activity = controller.get();
        idle();
        activity.findViewById(R.id.record_btn).performClick();
        assertEquals(View.VISIBLE, shown(activity, R.id.record_stop));
        activity.findViewById(R.id.record_stop).performClick();
        assertEquals(View.VISIBLE, shown(activity, R.id.Play_Content));
        ((EditText) activity.findViewById(R.id.Note_title)).setText("Memo");

        // The pause saves the note, and the saved path shows where the recording was meant to go.
        // The file itself is created only afterwards, at the point where recording() is called.
        controller.pause();
        String path = notes().getAllNotes().get(0).getVoiceFilePath();
        assertTrue(path, path.startsWith(activity.getExternalFilesDir(null) + "/media/audio/"));
        controller.resume();
        File file = recording(path);

        activity.findViewById(R.id.play_btn).performClick();
        assertEquals(View.VISIBLE, shown(activity, R.id.pause_btn));
        assertEquals("01 : 05", text(activity, R.id.Totale_time));
        // idle() lets the queued progress updates run, so current_time has moved from zero.
        idle();
        assertNotEquals("00 : 00", text(activity, R.id.current_time));
        activity.findViewById(R.id.pause_btn).performClick();
        assertEquals(View.VISIBLE, shown(activity, R.id.play_btn));
        // Pausing resets the shown position to "00 : 00".
        assertEquals("00 : 00", text(activity, R.id.current_time));

        activity.findViewById(R.id.delete_record).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the delete removes the file from disk and brings back the record button.
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, shown(activity, R.id.record_btn));

        ((EditText) activity.findViewById(R.id.Note_body)).setText("groceries");
        NoteTestSupport.pickReminder(activity);
        controller.pause().stop().destroy();
        List<NoteItem> saved = notes().getAllNotes();
        // One note after both the pause and the destroy shows that the second save updated the
        // first note rather than adding another.
        assertEquals(1, saved.size());
        assertEquals("Memo", saved.get(0).getTitle());
        assertEquals("groceries", saved.get(0).getText());
        assertEquals("voice", saved.get(0).getType());
        // Once the recording is deleted, the path is stored as "no".
        assertEquals("no", saved.get(0).getVoiceFilePath());
        assertEquals("17/05/2030 09:05", saved.get(0).getNotification());
    }

    /** Fault guard: a new voice note with no recording of its own is saved without a file, not with the last note's. */
    @Test
    public void voiceNoteWithoutRecordingHasNoFile() {
        ActivityController<AddVoiceNote> first = Robolectric.buildActivity(AddVoiceNote.class).setup();
        // The first screen records and saves, so it leaves a path behind for the second screen to
        // pick up by mistake.
        first.get().findViewById(R.id.record_btn).performClick();
        first.get().findViewById(R.id.record_stop).performClick();
        first.pause().stop().destroy();

        ActivityController<AddVoiceNote> second = Robolectric.buildActivity(AddVoiceNote.class).setup();
        ((EditText) second.get().findViewById(R.id.Note_title)).setText("Silent");
        second.pause().stop().destroy();

        // Two notes exist now, so the one without a recording is found by its title.
        NoteItem silent = notes().getAllNotes().stream().filter(n -> n.getTitle().equals("Silent")).findFirst().get();
        assertEquals("no", silent.getVoiceFilePath());
    }

    /** Job 7: a saved voice note shows its length and plays and pauses its recording, also after a return; it takes a reminder and shares what is on screen. */
    @Test
    public void editVoiceNotePlaysTheRecording() throws IOException {
        File file = recording(app.getExternalFilesDir(null) + "/media/audio/memo.3gp");
        ActivityController<EditVoiceNote> controller = edit(voiceNote(file.getPath()));
        EditVoiceNote activity = controller.get();
        // The total time shown comes from the registered clip length: 65000 ms is 1 minute 5
        // seconds.
        assertEquals("01 : 05", text(activity, R.id.Totale_time));

        activity.findViewById(R.id.play_btn).performClick();
        assertEquals(View.VISIBLE, shown(activity, R.id.pause_btn));
        idle();
        assertNotEquals("00 : 00", text(activity, R.id.current_time));
        activity.findViewById(R.id.pause_btn).performClick();
        assertEquals(View.VISIBLE, shown(activity, R.id.play_btn));

        // A pause and resume while playback is paused must leave play working.
        controller.pause().resume();
        activity.findViewById(R.id.play_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, shown(activity, R.id.pause_btn));
        assertNotEquals("00 : 00", text(activity, R.id.current_time));

        // A pause and resume during playback must bring the screen back to stopped, with play
        // shown, pause hidden and the time reset.
        controller.pause().resume();
        assertEquals(View.VISIBLE, shown(activity, R.id.play_btn));
        assertEquals(View.INVISIBLE, shown(activity, R.id.pause_btn));
        assertEquals("00 : 00", text(activity, R.id.current_time));
        activity.findViewById(R.id.play_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, shown(activity, R.id.pause_btn));
        assertNotEquals("00 : 00", text(activity, R.id.current_time));

        NoteTestSupport.pickReminder(activity);
        // The reminder is checked in the store at once, using the id the screen was opened with.
        assertEquals("17/05/2030 09:05", notes().getNote(activity.getIntent().getIntExtra("id", 0)).getNotification());
        ((EditText) activity.findViewById(R.id.Note_title)).setText("Memo 2");
        // The title change is unsaved, so sharing must use the title on screen, in the same "title
        // \nbody" form as text notes.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Memo 2 \nwords", send.getStringExtra(Intent.EXTRA_TEXT));
        controller.pause().stop().destroy();
    }

    /**
     * Job 7's error path: a missing file is reported and the screen still works. A device's idle
     * MediaPlayer answers getDuration() without throwing, Robolectric's throws: give it a 0 ms clip.
     */
    @Test
    public void missingRecordingIsReported() {
        DataSource nothing = DataSource.toDataSource("nothing");
        ShadowMediaPlayer.addMediaInfo(nothing, new ShadowMediaPlayer.MediaInfo(0, 0));
        // Every new MediaPlayer is given the source registered here as a 0 ms clip, so its
        // getDuration() answers instead of throwing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(nothing));
        // The path points to a file that is never created.
        int id = voiceNote(app.getExternalFilesDir(null) + "/media/audio/gone.3gp");
        ActivityController<EditVoiceNote> controller = edit(id);
        EditVoiceNote activity = controller.get();
        assertEquals("File does not exist!", ShadowToast.getTextOfLatestToast());
        assertEquals("00 : 00", text(activity, R.id.Totale_time));

        // Play on the missing file must not crash. The test goes on to check that the body is
        // still saved on destroy.
        activity.findViewById(R.id.play_btn).performClick();
        ((EditText) activity.findViewById(R.id.Note_body)).setText("still here");
        controller.pause().stop().destroy();
        assertEquals("still here", notes().getNote(id).getText());
    }
}
