/*
 * Supplies two backup/restore tabs, each a BackupRestoreFragment made from its index. Page 0 takes
 * its title from the sdcard string, and every other page uses the dropbox string.
 */
package com.gartavo.notepad.notes.backuprestore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gartavo.notepad.notes.MyApp;
import com.gartavo.notepad.notes.R;

public class BackupPagerAdapter extends FragmentStatePagerAdapter {

    @Override
    public CharSequence getPageTitle(int page) {
        if (page == 0) {
            return MyApp.getAppContext().getString(R.string.sdcard);
        }
        return MyApp.getAppContext().getString(R.string.dropbox);
    }

    public BackupPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int index) {
        // Only the tab index is passed. The fragment reads it back from its arguments.
        return BackupRestoreFragment.newInstance(index);
    }

}
