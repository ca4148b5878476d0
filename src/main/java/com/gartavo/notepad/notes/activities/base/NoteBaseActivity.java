/*
 * Shared setup for the note editor screens: opens both databases and, unless the user has pro
 * access, starts loading a full-screen ad for subclasses to use.
 */
package com.gartavo.notepad.notes.activities.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.utils.AppPreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of the note editors: the databases and, for users without pro access, a loaded
 * interstitial ad, all created in onCreate before the subclass uses them.
 */
public class NoteBaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so subclasses may use both stores only after calling super.onCreate.
     */
    protected NoteDatabase NoteStore;
    protected LabelDatabase LabelStore;
    /**
     * Stays null for users with pro access.
     */
    protected InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteStore = new NoteDatabase(this);
        LabelStore = new LabelDatabase(this);

        // Pro access is read once per onCreate; a change while the screen is open leaves
        // interstitialAd as it was.
        if (!AppPreferences.hasProAccess()) {
            interstitialAd = new InterstitialAd(this);
            // placeholder: the ads SDK's public test unit id
            interstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
