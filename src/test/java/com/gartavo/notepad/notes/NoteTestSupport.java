package com.gartavo.notepad.notes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gartavo.notepad.notes.database.NoteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * What the tests share: notes put into the app's own database, and letting the main looper run
 * what the screens post (Robolectric's looper is paused between steps).
 */
public final class NoteTestSupport {

    private NoteTestSupport() {
    }

    public static NoteDatabase notes() {
        return new NoteDatabase(RuntimeEnvironment.getApplication());
    }

    /** A live text note, white with black text, no label, reminder or star. */
    public static int addText(String title, String text, String created) {
        return add(title, text, "text", created, "no", "no", "no");
    }

    public static int add(String title, String text, String type, String created,
                          String notification, String favorite, String label) {
        return (int) notes().insertNote(title, text, "#FFFFFF", "#000000", notification, "no",
                created, favorite, type, label, "no");
    }

    /** Runs what the main looper has due within the next two seconds. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
