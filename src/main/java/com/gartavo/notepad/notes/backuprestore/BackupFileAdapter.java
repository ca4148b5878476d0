/*
 * List adapter that draws each backup file as a two-line row of name and last-modified time,
 * reusing recycled rows.
 */
package com.gartavo.notepad.notes.backuprestore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One row per backup file: its name, and below it the date it was last modified.
 */
public class BackupFileAdapter extends ArrayAdapter<BackupFile> {

    /**
     * One formatter is shared by all rows; it uses the device's default locale and time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * @param tabId the page the list is on (0 sdcard, 1 dropbox); the rows look the same on both
     */
    public BackupFileAdapter(Context context, int tabId, ArrayList<BackupFile> files) {
        super(context, android.R.layout.simple_list_item_2, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already has both text views, so only a fresh one is inflated; both texts
        // are set every time to overwrite the old row's values.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BackupFile file = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(file.name);
        ((TextView) row.findViewById(android.R.id.text2)).setText(dateFormat.format(new Date(file.lastModified)));
        return row;
    }
}
