/*
 * Binds checklist items to rows that each have a title, a checkbox, a delete icon and an edit
 * icon, and keeps each item's checked state, title and existence in LabelDatabase, keyed by the
 * item's ID. getView reuses rows through a ViewHolder kept in the view's tag, restores the
 * strikethrough from the stored state, and rebinds all three listeners to the current item.
 * Deleting and editing each go through a dialog, change only the database, and then set a "yes"
 * flag in the "ControleAction" preferences. The adapter's own list and the row on screen are left
 * as they are.
 */
package com.gartavo.notepad.notes.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.model.Labels;

import java.util.List;

public class LabelAdapter extends ArrayAdapter<Labels> {

    Context context;
    /**
     * Preferences file "ControleAction". Its single editor is reused for both the delete flag and
     * the update flag.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private List<Labels> labels;

    LabelDatabase labelDatabase;
    NoteDatabase noteDatabase;

    /**
     * Caches a row's child views so that a recycled row skips findViewById. One holder belongs to
     * each inflated row for its whole life.
     */
    private static class ViewHolder {
        TextView title;
        ImageView deleteIcon;
        ImageView updateIcon;
        CheckBox checkBox;
    }

    public LabelAdapter(Context context, int textViewResourceId,
                        List<Labels> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        labels = objects;

        labelDatabase = new LabelDatabase(this.context);
        noteDatabase = new NoteDatabase(this.context);

        prefs = this.context.getSharedPreferences("ControleAction", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Labels lab = getItem(position);

        final ViewHolder viewHolder; // view lookup cache stored in tag
        // A row is inflated and its holder built only when there is no recycled view to reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.add_item_list, parent, false);
            viewHolder.title = convertView.findViewById(R.id.textview);
            viewHolder.deleteIcon = convertView.findViewById(R.id.delete_icon);
            viewHolder.updateIcon = convertView.findViewById(R.id.update_icon);
            viewHolder.checkBox = convertView.findViewById(R.id.CheckBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        //set the data for all Views
        viewHolder.title.setText(lab.getTitle());
        // Only the exact string "yes" counts as checked. Any other stored value shows the row
        // unchecked.
        String state = labelDatabase.getItemState(lab.getID());
        // A recycled row's old listener captured a different item. If it still ran during
        // setChecked, it would write that other item's state.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // restore the strikethrough state from the stored check state
        if (state.equals("yes")) {
            // The strikethrough bit is added with OR and removed with AND-NOT, so other paint
            // flags survive. It must be cleared explicitly because a recycled row may still carry
            // it.
            viewHolder.title.setPaintFlags(viewHolder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.title.setPaintFlags(viewHolder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.checkBox.setChecked(false);
        }

        // Attached after setChecked, and a recycled row's previous listener is cleared before it,
        // so restoring the state writes nothing.
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> setStrikethrough(lab, viewHolder, buttonView, isChecked));

        // Both icon listeners are replaced on every bind, so each one always acts on the item now
        // shown in the row.
        viewHolder.deleteIcon.setOnClickListener(view -> confirmDelete(lab, view));

        viewHolder.updateIcon.setOnClickListener(view -> showUpdateDialog(lab, view));

        return convertView;


    }

    /**
     * Passes the item's ID to updateItemState, as the state is read.
     */
    private void setStrikethrough(Labels lab, ViewHolder viewHolder, CompoundButton buttonView, boolean isChecked) {
        // Writes the same "yes"/"no" strings that getView compares against, so the next bind of
        // this item shows the same state.
        if (isChecked) {
            viewHolder.title.setPaintFlags(viewHolder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            labelDatabase.updateItemState(lab.getID(), "yes");
        } else {
            viewHolder.title.setPaintFlags(viewHolder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            labelDatabase.updateItemState(lab.getID(), "no");
        }
    }

    /**
     * The negative button has no listener and only closes the dialog. Only the positive button
     * deletes.
     */
    private void confirmDelete(Labels lab, View view) {
        new AlertDialog.Builder(context)
                .setTitle("Confirmation")
                .setMessage("Delete this Item ?")

                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> deleteLabel(lab, dialog, which)).create().show();
    }

    /**
     * Removes the database row by ID and then commits the flag synchronously. The item stays in
     * this adapter's list.
     */
    private void deleteLabel(Labels lab, DialogInterface dialog, int which) {
        labelDatabase.deleteItem(lab.getID());
        prefsEditor.putString("UserClickDelete", "yes");
        prefsEditor.commit();
    }


    // update the title of a single label
    private void showUpdateDialog(final Labels lab, View view) {

        // Untitled dialog whose text field starts with the item's current title.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_listitem_popup);


        Button ok = dialog.findViewById(R.id.update_label_ok);
        final EditText titleText = dialog.findViewById(R.id.update_text);
        titleText.setText(lab.getTitle());

        ok.setOnClickListener(view1 -> saveUpdate(lab, titleText, dialog, view1));
        dialog.show();
    }

    /**
     * Saves the field's text exactly as typed, empty text included, into the database. The Labels
     * object in memory keeps its old title.
     */
    private void saveUpdate(Labels lab, EditText titleText, Dialog dialog, View view1) {
        labelDatabase.updateItemTitle(lab.getID(), titleText.getText().toString());
        prefsEditor.putString("UserClickUpdate", "yes");
        prefsEditor.commit();
        dialog.dismiss();
    }

}
