/*
 * Fills grid cells from NoteItem objects: each note's title, text colour and cell background, a
 * star for favourites, and optional label and notification text. Colours are parsed from the
 * note's colour strings. A note of type "list" shows its items as bullet lines, read by note ID
 * from LabelDatabase through a cursor. Other notes show their stored text. The strings "no",
 * "list" and "voice" choose which views are shown and which type icon is drawn.
 */
package com.gartavo.notepad.notes.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.model.Labels;
import com.gartavo.notepad.notes.model.NoteItem;

import java.util.ArrayList;
import java.util.List;

public class NoteGridAdapter extends ArrayAdapter<NoteItem> {

    Context context;
    LabelDatabase labelDatabase;
    NoteDatabase noteDatabase;
    private List<NoteItem> notes;
    private List<Labels> labels;


    /**
     * Caches one cell's child views so that recycled cells skip findViewById.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView textView;
        TextView notificationView, labelView;
        ImageView typeIcon, favoriteIcon;


    }

    public NoteGridAdapter(Context context, int textViewResourceId,
                           List<NoteItem> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        notes = objects;
        labelDatabase = new LabelDatabase(this.context);
        noteDatabase = new NoteDatabase(this.context);
        labels = new ArrayList<>();

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NoteItem note = getItem(position);
        final ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.grid_item, parent, false);
            viewHolder.titleView = convertView.findViewById(R.id.noteTitle);
            viewHolder.textView = convertView.findViewById(R.id.noteText);
            viewHolder.typeIcon = convertView.findViewById(R.id.noteTypeImage);
            viewHolder.favoriteIcon = convertView.findViewById(R.id.star);
            viewHolder.labelView = convertView.findViewById(R.id.label);
            viewHolder.notificationView = convertView.findViewById(R.id.notification);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A list note appends lines to this view, so a recycled cell must start blank.
            // Otherwise the previous note's bullets would remain above the new ones.
            viewHolder.textView.setText((""));
        }

        //set the data for all Views
        viewHolder.titleView.setText(note.getTitle());
        // Color.parseColor throws IllegalArgumentException for a string it does not recognise, so
        // both colour fields must hold parseable colours such as "#RRGGBB".
        viewHolder.titleView.setTextColor(Color.parseColor(note.getColor()));
        convertView.setBackgroundColor(Color.parseColor(note.getBackground()));

        if (note.getType().equals("list")) {


            // Column 0 of the cursor is read as the item ID and column 1 as the item text.
            Cursor items = labelDatabase.getListItems(note.getId());
            if (items.getCount() != 0) {
                while (items.moveToNext()) {
                    labels.add(new Labels(items.getInt(0), items.getString(1)));
                    // An item is skipped if the cell already has a line with exactly its text, so
                    // exact duplicates are dropped but "milk" after "oat milk" is still shown.
                    if (!("\n" + viewHolder.textView.getText()).contains("\n\u2022 " + items.getString(1) + "\n")) {
                        viewHolder.textView.append("\u2022 " + items.getString(1));
                        viewHolder.textView.append("\n");
                    }
                }
            }
            // The cursor is closed on every bind, once its rows have been read.
            items.close();

        } else {
            viewHolder.textView.setText(note.getText());
            viewHolder.textView.setTextColor(Color.parseColor(note.getColor()));
        }

        // Any value other than "no" shows the yellow star.
        if (note.getFavorite().equals("no")) {
            viewHolder.favoriteIcon.setBackgroundResource(R.drawable.ic_star_grey);
        } else {
            viewHolder.favoriteIcon.setBackgroundResource(R.drawable.ic_star_yellow);
        }

        if (note.getLabel().equals("no")) {
            // INVISIBLE keeps the view's space in the cell layout, which GONE would give up.
            viewHolder.labelView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.labelView.setVisibility(View.VISIBLE);
            viewHolder.labelView.setText(note.getLabel());
        }

        if (note.getNotification().equals("no")) {
            viewHolder.notificationView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.notificationView.setVisibility(View.VISIBLE);
            viewHolder.notificationView.setText(note.getNotification());
        }

        if (note.getType().equals("voice")) {
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_mic);
        } else if (note.getType().equals("list")) {
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_list);
        } else {
            // Notes that are neither voice nor list get no icon. The background is cleared because
            // a recycled cell may still show another note's icon.
            viewHolder.typeIcon.setBackground(null);
        }

        return convertView;


    }


}
