/*
 * Shows a title-less popup of twelve colored circles for choosing a note background color. The
 * constructor inflates the layout, finds each circle and binds it to its own handler. Each handler
 * passes a fixed translucent ARGB hex string to the registered OnColorSelectedListener and then
 * closes the dialog. Callers must call setOnColorSelectedListener before the user taps a circle,
 * because the handlers call the listener without checking it.
 */
package com.gartavo.notepad.notes.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.gartavo.notepad.notes.R;

/**
 * Each circle view is kept only so that a click handler can be attached to it in the constructor.
 */
public class BackgroundColorPopupDialog extends Dialog {
  ImageView circleWhite;
  ImageView circleLightBlue;
  ImageView circleBlue;
  ImageView circlePurple;
  ImageView circleBlack;
  ImageView circleYellow;
  ImageView circleGreen;
  ImageView circleCorn;
  ImageView circleCrystal;
  ImageView circlePink;
  ImageView circleRose;
  ImageView circleRed;

  public BackgroundColorPopupDialog(@NonNull Context context) {
    super(context);

    // Set layout content
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.background_color_popup);

    // Find views
    circleWhite = findViewById(R.id.circle_white);
    circleLightBlue = findViewById(R.id.circle_lightblue);
    circleBlue = findViewById(R.id.circle_blue);
    circlePurple = findViewById(R.id.circle_purple);
    circleBlack = findViewById(R.id.circle_black);
    circleYellow = findViewById(R.id.circle_yellow);
    circleGreen = findViewById(R.id.circle_green);
    circleCorn = findViewById(R.id.circle_corn);
    circleCrystal = findViewById(R.id.circle_crystal);
    circlePink = findViewById(R.id.circle_pink);
    circleRose = findViewById(R.id.circle_rose);
    circleRed = findViewById(R.id.circle_red);

    // Setup listeners
    circleWhite.setOnClickListener(this::onWhiteClicked);
    circleLightBlue.setOnClickListener(this::onLightBlueClicked);
    circleBlue.setOnClickListener(this::onBlueClicked);
    circlePurple.setOnClickListener(this::onPurpleClicked);
    circleBlack.setOnClickListener(this::onBlackClicked);
    circleYellow.setOnClickListener(this::onYellowClicked);
    circleGreen.setOnClickListener(this::onGreenClicked);
    circleCorn.setOnClickListener(this::onCornClicked);
    circleCrystal.setOnClickListener(this::onCrystalClicked);
    circlePink.setOnClickListener(this::onPinkClicked);
    circleRose.setOnClickListener(this::onRoseClicked);
    circleRed.setOnClickListener(this::onRedClicked);
  }

  /**
   * Every color string starts with AA, which Color.parseColor reads as alpha 0xAA (170 of 255),
   * making the background about two-thirds opaque; white here is "#AAFFFFFF".
   */
  private void onWhiteClicked(View view) {
    listener.onColorSelected("#AAFFFFFF");
    dismiss();
  }

  private void onLightBlueClicked(View view) {
    listener.onColorSelected("#AA00BCD4");
    dismiss();
  }

  private void onRoseClicked(View view) {
    listener.onColorSelected("#AAE91E63");
    dismiss();
  }

  private void onRedClicked(View view) {
    listener.onColorSelected("#AADB4437");
    dismiss();
  }

  private void onBlueClicked(View view) {
    listener.onColorSelected("#AA3F51B5");
    dismiss();
  }

  private void onPurpleClicked(View view) {
    listener.onColorSelected("#AA9C27B0");
    dismiss();
  }

  private void onBlackClicked(View view) {
    listener.onColorSelected("#AA000000");
    dismiss();
  }

  private void onYellowClicked(View view) {
    listener.onColorSelected("#AAFF9800");
    dismiss();
  }

  private void onGreenClicked(View view) {
    listener.onColorSelected("#AA00CC99");
    dismiss();
  }

  private void onCornClicked(View view) {
    listener.onColorSelected("#AAFBEC5D");
    dismiss();
  }

  private void onCrystalClicked(View view) {
    listener.onColorSelected("#AAA7D8DE");
    dismiss();
  }

  private void onPinkClicked(View view) {
    listener.onColorSelected("#AAFF9899");
    dismiss();
  }

  /**
   * Set by setOnColorSelectedListener and used by all twelve click handlers.
   */
  private OnColorSelectedListener listener;

  public void setOnColorSelectedListener(OnColorSelectedListener listener) {
    this.listener = listener;
  }

  /**
   * Receives the chosen color as a "#AARRGGBB" string, which the caller can pass to
   * Color.parseColor.
   */
  public interface OnColorSelectedListener {
    void onColorSelected(String hexValue);
  }
}
