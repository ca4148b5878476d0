/*
 * Callbacks for the three ways a rating dialog can end: a star rating with the dialog's title,
 * rate later, or dismissal.
 */
package app.rating.dialog.listener;

/**
 * Receives the answer of the rating dialog shown by SpeechUtils.showRateDialog.
 */
public interface RateDialogListener {

    /**
     * @param number the stars given, 1 to 5
     * @param title  the title of the dialog
     */
    void onRated(int number, String title);

    void onRatingLater();

    void onDialogDismissed();
}
