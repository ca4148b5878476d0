/*
 * Robolectric tests that drive the text-note screens through their menu items and dialogs, then
 * read the stored notes back through notes() to check what was saved. Each test builds an activity
 * with a Robolectric controller and calls idle() after setup and after clicks whose work is
 * queued. Lifecycle calls such as pause() or pause().stop().destroy() mark the point where edits
 * are expected to be in the store. menuDialog clicks a menu item and hands back the newest dialog,
 * and edit opens EditTextNote for a stored id. The print test replaces the static AsyncTask
 * executor and the print service, so the @After method restores the serial executor for later
 * tests.
 */
package com.gartavo.notepad.notes;

import static com.gartavo.notepad.notes.NoteTestSupport.addText;
import static com.gartavo.notepad.notes.NoteTestSupport.idle;
import static com.gartavo.notepad.notes.NoteTestSupport.notes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.print.IPrintManager;
import android.print.PrintManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartavo.notepad.notes.activities.notetext.AddTextNote;
import com.gartavo.notepad.notes.activities.notetext.EditTextNote;
import com.gartavo.notepad.notes.activities.settings.SettingsActivity;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.export.PdfExport;
import com.gartavo.notepad.notes.model.NoteItem;
import com.gartavo.notepad.notes.utils.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextNoteTest {

    /**
     * The Robolectric application, used to address Intents and to open the label database
     * directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * AsyncTask.setDefaultExecutor changes static state, so the paused executor set in the print
     * test would otherwise outlive that test and hold back tasks queued by the tests that follow
     * it.
     */
    @After
    public void restoreAsyncTaskExecutor() {
        AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Relies on the clicked item opening a dialog. If it opens none, getLatestDialog still returns
     * an earlier dialog, and the caller's findViewById then acts on the wrong window.
     */
    private static Dialog menuDialog(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the editor with the same "id" extra the app passes. setup() runs create, start and
     * resume, and idle() then runs whatever those steps queued, before the test reads any field.
     */
    private ActivityController<EditTextNote> edit(int id) {
        ActivityController<EditTextNote> editor = Robolectric.buildActivity(EditTextNote.class,
                new Intent(app, EditTextNote.class).putExtra("id", id)).setup();
        idle();
        return editor;
    }

    /** Job 2: a text note added from the speed dial keeps all its settings and is listed. */
    @Test
    public void addsATextNoteFromTheSpeedDial() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The test depends on child order: child 1 opens the speed dial, and the first child of
        // child 0 is the add-text action.
        ViewGroup speedDial = main.get().findViewById(R.id.fabspeedDial);
        speedDial.getChildAt(1).performClick();
        ((ViewGroup) speedDial.getChildAt(0)).getChildAt(0).performClick();
        // The Intent the click started is reused to build AddTextNote, so the editor receives
        // exactly what the main screen sent.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AddTextNote.class.getName(), open.getComponent().getClassName());
        // The main screen is paused and stopped here so that restart() can later bring it back, as
        // when the user returns from the editor.
        main.pause().stop();

        ActivityController<AddTextNote> add = Robolectric.buildActivity(AddTextNote.class, open).setup();
        idle();
        AddTextNote a = add.get();
        ((EditText) a.findViewById(R.id.Note_title)).setText("Trip");
        ((EditText) a.findViewById(R.id.Note_body)).setText("pack boots");
        menuDialog(a, R.id.backgroundColor).findViewById(R.id.circle_blue).performClick();
        menuDialog(a, R.id.textColor).findViewById(R.id.text_red).performClick();
        // The label dialog is filled in before it is confirmed: a name is typed and added, then
        // selected in the spinner.
        Dialog labels = menuDialog(a, R.id.label);
        ((EditText) labels.findViewById(R.id.label_text)).setText("Ideas");
        labels.findViewById(R.id.label_add_btn).performClick();
        Spinner spinner = labels.findViewById(R.id.spinner);
        // getCount() - 1 selects the last entry, which is where the test expects the label just
        // added to appear.
        spinner.setSelection(spinner.getCount() - 1);
        labels.findViewById(R.id.Label_ok).performClick();
        NoteTestSupport.pickReminder(a);
        // Destroying the editor is the last chance for it to save. The note is read from the store
        // only after this point.
        add.pause().stop().destroy();

        // get(0) is used because this is the only note created in the test.
        NoteItem note = notes().getAllNotes().get(0);
        assertEquals(Arrays.asList("Trip", "pack boots", "#AA3F51B5", "#DB4437", "Ideas", "17/05/2030 09:05"),
                Arrays.asList(note.getTitle(), note.getText(), note.getBackground(), note.getColor(),
                        note.getLabel(), note.getNotification()));

        // Restarting and resuming the main screen makes it reload the list, so the new note
        // appears.
        main.restart().resume();
        idle();
        RecyclerView list = main.get().findViewById(R.id.recyclerView);
        // RecyclerView creates its item views only during layout, so the test measures and lays it
        // out at 720 by 2000 pixels before counting children.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        assertEquals(1, list.getChildCount());
        assertEquals("Trip", ((TextView) list.getChildAt(0).findViewById(R.id.noteTitle)).getText().toString());
    }

    /** Rules: an empty note, an empty label name and a reminder with only a date store nothing. */
    @Test
    public void emptyNoteEmptyLabelAndDateOnlyReminderStoreNothing() {
        ActivityController<AddTextNote> add = Robolectric.buildActivity(AddTextNote.class).setup();
        idle();
        AddTextNote a = add.get();
        // A pause and resume with nothing typed is the save point, and with both fields empty
        // nothing may be stored.
        add.pause().resume();
        assertEquals(0, notes().getAllNotes().size());

        Dialog labels = menuDialog(a, R.id.label);
        // With the name field empty, the add button must only set the field's error and leave the
        // label table empty.
        labels.findViewById(R.id.label_add_btn).performClick();
        assertEquals("this field can't be empty",
                ((EditText) labels.findViewById(R.id.label_text)).getError().toString());
        assertEquals(0, new LabelDatabase(app).countLabels());

        Dialog reminder = menuDialog(a, R.id.notification);
        reminder.findViewById(R.id.btn_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(((EditText) reminder.findViewById(R.id.in_date)).length() > 0);
        reminder.findViewById(R.id.DateTime_ok).performClick();
        ((EditText) a.findViewById(R.id.Note_title)).setText("Only a date");
        add.pause();
        assertEquals("no", notes().getAllNotes().get(0).getNotification());
    }

    /** Job 5: edits are saved on leave; then star, label (none to pick at first), reminder and background set and cleared; delete. */
    @Test
    public void editsATextNote() {
        // addText stores a note directly and returns its id, so the editor opens an existing note.
        int id = addText("Shopping", "milk", "01/02/2026 10:00:00");
        ActivityController<EditTextNote> editor = edit(id);
        EditTextNote a = editor.get();
        ((EditText) a.findViewById(R.id.Note_body)).setText("milk, eggs");
        // Pause then resume is the save point, so the changed body must already be in the store.
        editor.pause().resume();
        assertEquals("milk, eggs", notes().getNote(id).getText());

        shadowOf(a).clickMenuItem(R.id.star);
        Dialog labels = menuDialog(a, R.id.label);
        // No label exists yet, so OK has nothing to apply and the dialog must stay open.
        labels.findViewById(R.id.Label_ok).performClick();
        assertTrue(labels.isShowing());
        ((EditText) labels.findViewById(R.id.label_text)).setText("Work");
        labels.findViewById(R.id.label_add_btn).performClick();
        labels.findViewById(R.id.Label_ok).performClick();
        NoteTestSupport.pickReminder(a);
        menuDialog(a, R.id.backgroundColor).findViewById(R.id.circle_green).performClick();
        // The note is read back without a pause, so the star, label, reminder and background must
        // each be stored as soon as they are set.
        NoteItem note = notes().getNote(id);
        assertEquals(Arrays.asList("milk, eggs", "yes", "Work", "17/05/2030 09:05", "#AA00CC99"),
                Arrays.asList(note.getText(), note.getFavorite(), note.getLabel(), note.getNotification(),
                        note.getBackground()));

        // Clicking star, label and notification a second time, while each is set, clears it. The
        // final check expects "no" for all three, and no dialog is answered in between.
        shadowOf(a).clickMenuItem(R.id.star);
        shadowOf(a).clickMenuItem(R.id.label);
        shadowOf(a).clickMenuItem(R.id.notification);
        ((EditText) a.findViewById(R.id.Note_title)).setText("Shopping list");
        shadowOf(a).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        editor.pause().stop().destroy();

        // The deleted note can still be read by its id. It counts as deleted (1) and no longer
        // counts among all notes (0).
        note = notes().getNote(id);
        assertEquals(Arrays.asList("Shopping list", "no", "no", "no"),
                Arrays.asList(note.getTitle(), note.getFavorite(), note.getLabel(), note.getNotification()));
        assertEquals(1, notes().countDeleted());
        assertEquals(0, notes().countAllNotes());
    }

    /**
     * Plays the speech recognizer's part. It checks that the request is a speech-recognition
     * Intent with request code 47, then returns RESULT_OK with the given matches in EXTRA_RESULTS
     * through receiveResult.
     */
    private static void dictate(Activity activity, String... heard) {
        shadowOf(activity).clickMenuItem(R.id.item_dictate_txt);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(47, asked.requestCode);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard))));
    }

    /** Job 20: the recognizer's best match goes in at the cursor (the start of a field not yet tapped). */
    @Test
    public void dictationInsertsTheResultAtTheCursor() {
        EditTextNote a = edit(addText("Shopping", "buy bread", "01/02/2026 10:00:00")).get();
        EditText title = a.findViewById(R.id.Note_title);
        EditText body = a.findViewById(R.id.Note_body);
        // Of two matches, only the first ("weekly") is used. It goes in at index 0 of the title,
        // followed by a space, which gives "weekly Shopping".
        dictate(a, "weekly", "weakly");
        assertEquals("weekly Shopping", title.getText().toString());

        body.requestFocus();
        // Index 4 is just after "buy " in "buy bread". Inserting "milk" plus a space there gives
        // "buy milk bread".
        body.setSelection(4);
        dictate(a, "milk");
        assertEquals("buy milk bread", body.getText().toString());
    }

    /** Job 25: sharing sends the title and text on screen through a chooser. */
    @Test
    public void sharesTheNoteThroughAChooser() {
        EditTextNote a = edit(addText("Shopping", "milk", "01/02/2026 10:00:00")).get();
        ((EditText) a.findViewById(R.id.Note_body)).setText("milk, eggs");
        // The body was changed but not saved, so the shared text must come from the screen rather
        // than the store.
        shadowOf(a).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a space, a newline, and then the body.
        assertEquals("Shopping \nmilk, eggs", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Job 19: print opens the upgrade screen without Pro, and with Pro renders the note and prints it; Pro's editor has no banner and keeps its body. */
    @Test
    public void printNeedsProThenRendersTheNoteAndPrintsIt() {
        EditTextNote a = edit(addText("Shopping", "milk\nbread", "01/02/2026 10:00:00")).get();
        // Without Pro, the first print click must not print. It opens SettingsActivity with
        // "upgrade_pro" set instead.
        shadowOf(a).clickMenuItem(R.id.print);
        Intent upgrade = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getBooleanExtra("upgrade_pro", false));

        List<String> printJobs = new ArrayList<>();
        // A proxy print service that records the job name (the first argument) of each print call
        // and returns null for every method.
        IPrintManager printService = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                new Class<?>[]{IPrintManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        printJobs.add((String) args[0]);
                    }
                    return null;
                });
        // setSystemService belongs to the shadow of the base ContextImpl, so the loop unwraps
        // every ContextWrapper layer around the activity to reach it.
        Context base = a;
        while (base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        ((ShadowContextImpl) Shadow.extract(base)).setSystemService(Context.PRINT_SERVICE,
                new PrintManager(a, printService, 0, 0));
        // AsyncTasks now queue until runAll(). This lets the test find the dialog's WebView before
        // the background rendering runs.
        PausedExecutorService background = new PausedExecutorService();
        AsyncTask.setDefaultExecutor(background);

        AppPreferences.setYearlySubscription();
        shadowOf(a).clickMenuItem(R.id.print);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        // runAll() runs the queued rendering, and idle() then delivers its result on the main
        // looper, where the page is loaded.
        background.runAll();
        idle();
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", loaded.baseUrl);
        assertTrue(loaded.data, loaded.data.contains("<h2>Shopping</h2>"));
        // The two lines of the body appear joined by <br>, so newlines are turned into HTML line
        // breaks.
        assertTrue(loaded.data, loaded.data.contains("milk<br>bread"));

        // The shadow WebView loads nothing and never reports a finished page, so the test calls
        // onPageFinished itself, which starts the print job.
        shadowOf(page).getWebViewClient().onPageFinished(page, loaded.baseUrl);
        assertEquals(1, printJobs.size());
        assertTrue(printJobs.get(0).startsWith("NotepadPro_"));
        // The same NoteItem is exported twice, and the assertion checks that export leaves its
        // text, notification and creation date as they were.
        NoteItem same = new NoteItem(0, "Again", "a\nb", "#FFFFFF", "#000000", "no", "no", "01/02/2026 10:00", "no", "text", "no", "no");
        PdfExport.export(a, new ArrayList<>(Arrays.asList(same)));
        PdfExport.export(a, new ArrayList<>(Arrays.asList(same)));
        assertEquals("a\nb no 01/02/2026 10:00", same.getText() + " " + same.getNotification() + " " + same.getCreationDate());

        // In the Pro editor, the body must sit below the title and have a height, so its layout
        // keeps room for the body.
        EditTextNote pro = edit(addText("Plans", "fly", "01/02/2026 10:00:00")).get();
        View title = pro.findViewById(R.id.Note_title), body = pro.findViewById(R.id.Note_body);
        assertTrue(body.getTop() > title.getBottom() && body.getHeight() > 0);
    }
}
