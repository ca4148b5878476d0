/*
 * Part of the stand-in for the WordPress passcode lock (the library is not served): the few views
 * both passcode screens show, built in code: a prompt, the digits field, an error line, an OK button.
 */
package org.wordpress.passcodelock;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

final class PasscodeForm {
    private final TextView promptView;
    private final EditText passcodeView;
    private final TextView errorView;

    /** Builds the views, makes them the activity's content and calls onOk when OK is tapped. */
    PasscodeForm(Activity activity, View.OnClickListener onOk) {
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        promptView = new TextView(activity);
        promptView.setTextSize(18);
        root.addView(promptView);

        // One free-length numeric field, where the library's screens take exactly four digits
        // through their own keypad layout.
        passcodeView = new EditText(activity);
        passcodeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passcodeView.setGravity(Gravity.CENTER);
        root.addView(passcodeView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        errorView = new TextView(activity);
        errorView.setTextColor(Color.RED);
        errorView.setVisibility(View.GONE);
        root.addView(errorView);

        Button okButton = new Button(activity);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(onOk);
        root.addView(okButton);

        activity.setContentView(root);
        passcodeView.requestFocus();
    }

    /** Shows the prompt for the next entry. */
    void ask(CharSequence prompt) {
        promptView.setText(prompt);
    }

    /** Shows what was wrong with the last entry. */
    void showError(CharSequence error) {
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    /** Returns the digits entered and empties the field and the error line for the next entry. */
    String takeEntry() {
        String entry = passcodeView.getText().toString();
        passcodeView.setText("");
        errorView.setVisibility(View.GONE);
        return entry;
    }
}
