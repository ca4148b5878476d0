package com.gartavo.notepad.notes;

import static com.gartavo.notepad.notes.NoteTestSupport.addText;
import static com.gartavo.notepad.notes.NoteTestSupport.idle;
import static com.gartavo.notepad.notes.NoteTestSupport.notes;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static List<String> titles(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.noteTitle)).getText().toString());
        }
        return titles;
    }

    private static String counter(MainActivity activity, int itemId) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        return ((TextView) MenuItemCompat.getActionView(drawer.getMenu().findItem(itemId))).getText().toString();
    }

    @Test
    public void emptyDatabaseShowsTheEmptyMessage() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.display_msg).getVisibility());
        assertEquals(0, titles(activity).size());
        assertEquals("0", counter(activity, R.id.all));
        assertEquals("4", counter(activity, R.id.label));
    }

    @Test
    public void listsTheNotesAndCountsThemInTheDrawer() {
        addText("Older", "first", "01/02/2026 10:00:00");
        addText("Newer", "second", "03/02/2026 10:00:00");
        NoteTestSupport.add("Starred", "third", "text", "02/02/2026 10:00:00", "05/03/2026 09:30", "yes", "Work");
        int trashed = addText("Gone", "fourth", "04/02/2026 10:00:00");
        notes().updateDeleted(trashed, "yes");

        MainActivity activity = start();

        assertEquals(View.GONE, activity.findViewById(R.id.display_msg).getVisibility());
        assertEquals(List.of("Newer", "Starred", "Older"), titles(activity));
        assertEquals("3", counter(activity, R.id.all));
        assertEquals("1", counter(activity, R.id.favoris));
        assertEquals("1", counter(activity, R.id.notifications));
        assertEquals("4", counter(activity, R.id.label));
        assertEquals("1", counter(activity, R.id.trash));
    }
}
