/*
 * Callback contract for a tap or a long press on a list item, given its view and adapter position.
 */
package com.gartavo.notepad.notes.adapter;

import android.view.View;

public interface ItemActionListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

}
