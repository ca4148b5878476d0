/*
 * Keeps references to one note card's child views and passes taps and long presses on the whole
 * card to an ItemActionListener, along with the holder's adapter position. The constructor looks
 * up the views by id and registers the holder as its own click and long-click listener. Clicks are
 * reported only after setClickListener has been called, which NoteGridAdapter2.onCreateViewHolder
 * does for each holder it creates.
 */
package com.gartavo.notepad.notes.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartavo.notepad.notes.R;

public class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Stays null until setClickListener runs, and taps are ignored while it is null.
     */
    private ItemActionListener clickListener;

    public RelativeLayout parentLayout;
    public TextView titleView;
    public TextView textView;
    public ImageView typeImageView;
    public ImageView starView;
    public TextView labelView;
    public TextView notificationView;

    NoteViewHolder(View itemView) {
        super(itemView);
        // Both list_item and grid_item are bound through this holder, so both are looked up with
        // the same ids.
        parentLayout = itemView.findViewById(R.id.parent);
        titleView = itemView.findViewById(R.id.noteTitle);
        textView = itemView.findViewById(R.id.noteText);
        typeImageView = itemView.findViewById(R.id.noteTypeImage);
        starView = itemView.findViewById(R.id.star);
        labelView = itemView.findViewById(R.id.label);
        notificationView = itemView.findViewById(R.id.notification);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setClickListener(ItemActionListener itemClickListener) {
        clickListener = itemClickListener;
    }

    @Override // called by OnClickListener
    public void onClick(View view) {
        if (clickListener != null) {
            // getAdapterPosition can be NO_POSITION (-1) while an update is pending, and the
            // listener gets that value as it is.
            clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    @Override // called by OnLongClickListener
    public boolean onLongClick(View v) {
        if (clickListener != null) {
            clickListener.onItemLongClick(v, getAdapterPosition());
        }
        // Returning true consumes the long press, so a normal click is not also fired after it.
        return true;
    }
}
