/*
 * Backup and restore screen that hosts a swipeable pager and ties its tabs to it, asking for the
 * passcode whenever it returns to the front while the lock feature is on.
 */
package com.gartavo.notepad.notes.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.backuprestore.BackupPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import org.wordpress.passcodelock.AppLockManager;

/**
 * The backup and restore screen: BackupPagerAdapter's two tabs, sdcard and dropbox.
 */
public class FirebaseUIActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        setTitle(R.string.backup_restore);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new BackupPagerAdapter(getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.tabs);
        // Links the tab strip to the pager, so tab taps change pages and swipes move the selected
        // tab; the tab labels come from the adapter's page titles.
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppLockManager.getInstance().isAppLockFeatureEnabled())
            AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();
    }
}
