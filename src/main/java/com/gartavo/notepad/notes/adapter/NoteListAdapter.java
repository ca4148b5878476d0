/*
 * Renders NoteItem rows in a ListView through ArrayAdapter, always with the list_item layout.
 * getView reuses convertView and keeps a ListItemHolder in its tag, so child views are looked up
 * only when a row is first inflated. Each row gets its title, body, colours, star, label,
 * notification and type icon from the item. List-type notes read their entries from LabelDatabase
 * and show them as bullet lines.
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

public class NoteListAdapter extends ArrayAdapter<NoteItem> {
    /**
     * Kept so the constructor can open both databases with it.
     */
    Context context;
    private List<NoteItem> items;

    /**
     * Receives a Labels object for each list entry that getView reads.
     */
    private List<Labels> labels;

    LabelDatabase labelDatabase;

    NoteDatabase noteDatabase;

    public NoteListAdapter(Context context, int resource, List<NoteItem> objects) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        labelDatabase = new LabelDatabase(this.context);
        noteDatabase = new NoteDatabase(this.context);
        labels = new ArrayList<>();
    }

    /**
     * Caches one row's child views and is stored as the row's tag.
     */
    private static class ListItemHolder {
        TextView titleView;
        TextView textView;
        ImageView starView;
        ImageView typeImageView;
        TextView labelView;
        TextView notificationView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ArrayAdapter's getItem reads from the list passed to super, the same list held in items.
        NoteItem item = this.getItem(position);

        View row = convertView;
        ListItemHolder holder;

        if (row == null) {
            // using ViewHolder to speed up ListView scrolling
            holder = new ListItemHolder();
            // using list item layout
            row = LayoutInflater.from(this.getContext()).inflate(R.layout.list_item, parent, false);
            // child views
            holder.titleView = row.findViewById(R.id.noteTitle);
            holder.textView = row.findViewById(R.id.noteText);
            holder.starView = row.findViewById(R.id.star);
            holder.typeImageView = row.findViewById(R.id.noteTypeImage);
            holder.labelView = row.findViewById(R.id.label);
            holder.notificationView = row.findViewById(R.id.notification);
            row.setTag(holder);
        } else {
            holder = (ListItemHolder) row.getTag();
            // A reused row starts with an empty body, so list notes append bullets to a blank view
            // instead of the previous row's text.
            holder.textView.setText("");
        }

        holder.titleView.setText(item.getTitle());
        holder.titleView.setTextColor(Color.parseColor(item.getColor()));
        // The background is set on the whole row, and this adapter has no selection highlight.
        row.setBackgroundColor(Color.parseColor(item.getBackground()));

        if(item.getType().equals("list")){
            Cursor data = labelDatabase.getListItems(item.getId());
            // With zero entries the body stays as cleared above and no bullets are added.
            if(data.getCount() != 0) {
                while (data.moveToNext()) {
                    labels.add(new Labels(data.getInt(0), data.getString(1)));
                    // An entry is skipped when the row already has a line with exactly its text,
                    // so "milk" after "oat milk" is still added.
                    // Each added entry becomes one "• entry\n" line.
                    if(!(("\n" + holder.textView.getText()).contains("\n• " + data.getString(1) + "\n"))) {
                        holder.textView.append("• " + data.getString(1));
                        holder.textView.append("\n");
                    }
                }
            }
            // The cursor is closed after the loop, or straight away when it had no rows.
            data.close();
        }else{
            holder.textView.setText(item.getText());
            holder.textView.setTextColor(Color.parseColor(item.getColor()));
        }

        // The string "no" means off, and any other label or notification value is shown as its own
        // text.
        if(item.getFavorite().equals("no")){
            holder.starView.setBackgroundResource(R.drawable.ic_star_grey);
        }else{
            holder.starView.setBackgroundResource(R.drawable.ic_star_yellow);
        }

        if(item.getLabel().equals("no")){
            holder.labelView.setVisibility(View.INVISIBLE);
        } else {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(item.getLabel());
        }

        if(item.getNotification().equals("no")){
            holder.notificationView.setVisibility(View.INVISIBLE);
        } else {
            holder.notificationView.setVisibility(View.VISIBLE);
            holder.notificationView.setText(item.getNotification());
        }

        // Any type other than voice or list clears the icon background to null, so a recycled row
        // does not keep an old icon.
        if(item.getType().equals("voice")){
            holder.typeImageView.setBackgroundResource(R.drawable.ic_mic);
        }else if(item.getType().equals("list")){
            holder.typeImageView.setBackgroundResource(R.drawable.ic_list);
        }else{
            holder.typeImageView.setBackground(null);
        }

        return row;
    }
}
