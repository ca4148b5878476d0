/*
 * Runs as a single JUnit test with no assertions: it fails only if a step throws, and otherwise
 * leaves its results on standard output and in the PNG file.
 */
package com.gartavo.notepad.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way a phone's launcher does, with Robolectric as the host: it resolves the
 * manifest's launcher intent, brings that activity up, prints what the main screen shows and
 * writes a picture of it to target/main-screen.png. Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the launcher entry from the merged manifest; this is null if no activity is marked
        // as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails with ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity from creation to resume, and visible() makes sure the window
        // is attached so the decor view has a size for the drawing below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Runs main-looper tasks due within the next second of simulated time, so delayed work is
        // done before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Title: " + activity.getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.all, R.id.favoris, R.id.notifications, R.id.label, R.id.trash}) {
            // Each drawer item carries a TextView as its action view, holding the count printed
            // after the title.
            TextView counter = (TextView) MenuItemCompat.getActionView(drawer.findItem(id));
            System.out.println("  " + drawer.findItem(id).getTitle() + ": " + counter.getText());
        }
        TextView empty = activity.findViewById(R.id.display_msg);
        if (empty.getVisibility() == View.VISIBLE) System.out.println(empty.getText());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Only rows the RecyclerView has laid out are its children, so notes beyond the screen are
        // not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("- " + ((TextView) row.findViewById(R.id.noteTitle)).getText()
                    + ": " + ((TextView) row.findViewById(R.id.noteText)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The qualifiers set a 360 by 640 dp screen at xhdpi, two pixels per dp, so a decor view
        // filling the window gives a 720 by 1280 pixel bitmap.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and opening the stream throws if the
        // target directory is not there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/main-screen.png");
    }
}
