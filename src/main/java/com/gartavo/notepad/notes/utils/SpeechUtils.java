/*
 * Static helpers that each build one Intent or dialog and hand it to the given Activity: speech
 * recognition for a result, a star rating dialog that calls back into the activity, store pages
 * and sharing, e-mails to the developer, and status bar and colour formatting. None of them keep
 * state between calls; the store and e-mail helpers share the two private builders at the bottom.
 */
package com.gartavo.notepad.notes.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.gartavo.notepad.notes.R;

import java.util.Locale;

import app.rating.dialog.listener.RateDialogListener;

/**
 * Speech input, rating, store, sharing, e-mail and colour helpers used by the screens.
 */
public class SpeechUtils {

    /**
     * The editors read the recognizer's result under this request code in onActivityResult.
     */
    public static final int SPEECH_REQUEST_CODE = 47;

    /**
     * Starts free-form speech recognition in the default language for a result. Shows a toast if
     * the device has no recognizer.
     */
    public static void startSpeechInput(Activity activity) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The language goes in as a tag such as en-US, built from the device's default locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now");
        try {
            activity.startActivityForResult(intent, SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Speech input is not supported on this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for 1 to 5 stars. The activity must implement RateDialogListener: "Rate" reports the
     * stars with the dialog title, "Later" reports onRatingLater, and every dismissal reports
     * onDialogDismissed.
     */
    public static void showRateDialog(Activity activity) {
        // The cast throws ClassCastException at once if the activity does not implement
        // RateDialogListener.
        final RateDialogListener listener = (RateDialogListener) activity;
        final String title = "Rate this app";

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        // Whole-star steps make getRating return whole numbers, so the int cast in the Rate
        // handler drops nothing: four stars arrive as 4.
        ratingBar.setStepSize(1);
        // wrap_content, so the bar shows exactly numStars stars
        FrameLayout container = new FrameLayout(activity);
        container.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("If you enjoy using this app, please take a moment to rate it.")
                .setView(container)
                .setPositiveButton("Rate", (dialog, which) -> listener.onRated((int) ratingBar.getRating(), title))
                .setNegativeButton("Later", (dialog, which) -> listener.onRatingLater())
                .setOnDismissListener(dialog -> listener.onDialogDismissed())
                .show();
    }

    /**
     * Opens the package's page in the store app, or in the browser if no store app is installed.
     */
    public static void openAppPage(Activity activity, String packageName) {
        try {
            // The market scheme is handled by an installed store app; without one startActivity
            // throws and the web page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // This second start is outside the try, so an activity error here reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(packageName))));
        }
    }

    /**
     * Shares this app's store link as plain text through a chooser.
     */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, storeLink(activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void sendFeedback(Activity activity) {
        // Same path as reportProblem, but with an empty body.
        activity.startActivity(emailIntent(activity, "Feedback", ""));
    }

    /**
     * The e-mail body carries the device name, the OS version and the app version.
     */
    public static void reportProblem(Activity activity) {
        // The values are read from the shared DeviceInfo instance at the moment of the call.
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String body = "Device: " + deviceInfo.deviceName
                + "\nOS: " + deviceInfo.osVersion
                + "\nApp version: " + deviceInfo.appVersion
                + "\n\nDescribe the problem:\n";
        activity.startActivity(emailIntent(activity, "Report a problem", body));
    }

    public static void setStatusBarColor(Activity activity, @ColorRes int colorRes) {
        // The resource is resolved to an ARGB int through the activity before it is applied to the
        // window.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * @return "#RRGGBB"; the alpha is dropped
     */
    public static String colorToHex(int color) {
        // Masking keeps the low 24 bits: 0xFF3366CC gives 0x3366CC, printed as #3366CC, and %06X
        // pads with zeros, so 0xFF0000FF gives #0000FF.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * @return "#AARRGGBB"
     */
    public static String colorToHexWithAlpha(int color) {
        // Java prints a negative int in hex as its unsigned 32-bit form, so 0xFF3366CC gives
        // #FF3366CC rather than a minus sign.
        return String.format("#%08X", color);
    }

    private static String storeLink(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * An e-mail to the developer with this subject and body.
     */
    private static Intent emailIntent(Activity activity, String subject, String body) {
        // ACTION_SENDTO with a mailto: address limits the choice to e-mail apps; the address comes
        // from the developer_email string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.developer_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }
}
