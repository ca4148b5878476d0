/*
 * Binds a list of NoteItem objects to RecyclerView cards and tracks a multi-selection by adapter
 * position. The GridLayoutManager's span count decides whether cards use the list or the grid
 * layout. onBindViewHolder fills each card from the item's fields, and for list-type notes it
 * queries LabelDatabase and shows the entries as bullet lines. toggleSelection, selectAll and
 * clearSelection change the selection and notify the RecyclerView, so selected cards redraw with a
 * translucent primary background. The items field holds the caller's list, and removeItem and
 * replaceItems change that list in place.
 */
package com.gartavo.notepad.notes.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.model.Labels;
import com.gartavo.notepad.notes.model.NoteItem;
import com.gartavo.notepad.notes.utils.ColorUtils2;

import java.util.ArrayList;
import java.util.List;

public class NoteGridAdapter2 extends RecyclerView.Adapter<NoteViewHolder> {
    /**
     * Set to the position last passed to toggleSelection, and reset to NO_POSITION by removeItem.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    private LayoutInflater inflater;
    private List<NoteItem> items;
    ItemActionListener clickListener;
    GridLayoutManager layoutManager;
    /**
     * The ordinals of these constants are the view-type ints that getItemViewType returns and
     * onCreateViewHolder checks.
     */
    enum ViewType {
        LIST, GRID
    }

    private List<Labels> labels;

    LabelDatabase labelDatabase;

    NoteDatabase noteDatabase;

    /**
     * Keys are selected adapter positions and only true values are stored, because toggleSelection
     * deletes a key rather than storing false; size() is therefore the selection count.
     */
    private SparseBooleanArray selectedItems;

    public NoteGridAdapter2(Context context, List<NoteItem> dataSet,
                            ItemActionListener itemClickListener, GridLayoutManager layoutManager) {
        inflater = LayoutInflater.from(context);
        items = dataSet;
        clickListener = itemClickListener;
        this.layoutManager = layoutManager;
        labelDatabase = new LabelDatabase(context);
        noteDatabase = new NoteDatabase(context);
        labels = new ArrayList<>();
        selectedItems = new SparseBooleanArray();
    }

    private NoteItem getItem(int position) {
        return items.get(position);
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Keys come out in ascending order because SparseBooleanArray keeps them sorted, so selecting
     * 5 and then 2 returns [2, 5].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> selectedPositions = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedPositions.add(selectedItems.keyAt(i));
        }
        return selectedPositions;
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        NoteItem item = getItem(position);
        holder.titleView.setText(item.getTitle());
        holder.titleView.setTextColor(Color.parseColor(item.getColor()));
        try{
            // A selected position shows the translucent primary colour instead of the note's own
            // background; if parsing that background throws, the catch leaves the holder's current
            // background in place.
            if(selectedItems.indexOfKey(position) >= 0) {
                holder.parentLayout.setBackgroundColor(ColorUtils2.getTranslucentPrimary());
            } else {
                holder.parentLayout.setBackgroundColor(Color.parseColor(item.getBackground()));
            }
        }catch (Exception e){

        }

        // The three type checks are independent, so a type other than voice, text or list keeps
        // whatever icon the recycled holder already shows.
        if(item.getType().equals("voice")){
            holder.typeImageView.setBackgroundResource(R.drawable.ic_mic);
        }

        if(item.getType().equals("text")){
            holder.typeImageView.setBackgroundResource(0);
        }

        if(item.getType().equals("list")){
            holder.typeImageView.setBackgroundResource(R.drawable.ic_list);
            // Entries come from LabelDatabase by note id, with column 0 read as an int and column
            // 1 as the entry text.
            Cursor data = labelDatabase.getListItems(item.getId());
            if(data.getCount() == 0){
                holder.textView.setText("");
            }else{
                // The body is cleared before appending, so a recycled holder does not keep bullet
                // lines from another note.
                holder.textView.setText("");
                while (data.moveToNext()) {
                    labels.add(new Labels(data.getInt(0), data.getString(1)));
                    // Matching whole lines skips exact repeats, and the leading "\n" lets the
                    // first line match too. With the body "• eggs\n", a second "eggs" is skipped
                    // but "eggs box" is added.
                    if(!(("\n" + holder.textView.getText()).contains("\n• " + data.getString(1) + "\n"))) {
                        holder.textView.append("• " + data.getString(1));
                        holder.textView.append("\n");
                    }
                }
            }
            // The cursor is closed whether or not it returned rows.
            data.close();
        }else{
            // The item's colour is applied to the body only for non-list notes.
            holder.textView.setText(item.getText());
            holder.textView.setTextColor(Color.parseColor(item.getColor()));
        }

        // Favorite, label and notification treat the string "no" as off, and any other value is
        // shown. INVISIBLE keeps the view's space in the layout.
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
    }


    @Override
    @NonNull
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Only the LIST ordinal inflates list_item; any other view type inflates grid_item.
        if(viewType == ViewType.LIST.ordinal()) {
            view = inflater.inflate(R.layout.list_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.grid_item, parent, false);
        }
        NoteViewHolder holder = new NoteViewHolder(view);
        // Each new holder gets the adapter's listener, so taps are reported with the holder's
        // adapter position.
        holder.setClickListener(clickListener);
        return holder;
    }

    /**
     * Sends no notify call, so the caller has to tell the RecyclerView about the removal itself.
     */
    public void removeItem(int position)
    {
        items.remove(position);
        selectedPosition = RecyclerView.NO_POSITION;
    }

    /**
     * Marks every position from 0 to size-1, so 3 items give keys 0, 1 and 2 and a
     * getSelectedCount of 3.
     */
    public void selectAll() {
        selectedItems.clear();
        for (int i = 0; i < items.size(); i++) {
            selectedItems.put(i, true);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A span count of 1 means one column and uses the list layout, and any higher count uses
        // the grid layout; every position gets the same type, so a span change only shows as items
        // are rebound.
        if(layoutManager.getSpanCount() == 1) {
            return ViewType.LIST.ordinal();
        } else {
            return ViewType.GRID.ordinal();
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Flips membership, deleting a present key or putting an absent one, and redraws only that
     * position.
     */
    public void toggleSelection(int position) {
        selectedPosition = position;
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        }
        else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Refills the existing list instead of swapping the reference, so the caller's list also holds
     * the new dataset.
     */
    public void replaceItems(List<NoteItem> dataset) {
        labels.clear();
        this.items.clear();
        this.items.addAll(dataset);
        this.notifyDataSetChanged();
    }
}
