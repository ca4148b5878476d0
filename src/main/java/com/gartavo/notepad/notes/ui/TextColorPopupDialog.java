/*
 * Shows a title-less popup of twelve swatches for choosing note text color. The constructor
 * inflates the layout, looks up each swatch and binds it to its own click handler. Each handler
 * reports a fixed six-digit hex string to the registered OnColorSelectedListener and then
 * dismisses the dialog. The listener must be set before any tap, since the handlers call it
 * without checking. Unlike the background popup, these strings carry no alpha.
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
 * The swatch views are held only so that the constructor can attach click handlers.
 */
public class TextColorPopupDialog extends Dialog {
  ImageView textWhite;
  ImageView textLightBlue;
  ImageView textBlue;
  ImageView textPurple;
  ImageView textBlack;
  ImageView textYellow;
  ImageView textGreen;
  ImageView textCorn;
  ImageView textCrystal;
  ImageView textPink;
  ImageView textRose;
  ImageView textRed;

  public TextColorPopupDialog(@NonNull Context context) {
    super(context);

    // Set layout content
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.text_color_popup);

    // Find views
    textWhite = findViewById(R.id.text_white);
    textLightBlue = findViewById(R.id.text_lightblue);
    textBlue = findViewById(R.id.text_blue);
    textPurple = findViewById(R.id.text_purple);
    textBlack = findViewById(R.id.text_black);
    textYellow = findViewById(R.id.text_yellow);
    textGreen = findViewById(R.id.text_green);
    textCorn = findViewById(R.id.text_corn);
    textCrystal = findViewById(R.id.text_crystal);
    textPink = findViewById(R.id.text_pink);
    textRose = findViewById(R.id.text_rose);
    textRed = findViewById(R.id.text_red);

    // Setup listeners
    textWhite.setOnClickListener(this::onWhiteClicked);
    textLightBlue.setOnClickListener(this::onLightBlueClicked);
    textBlue.setOnClickListener(this::onBlueClicked);
    textPurple.setOnClickListener(this::onPurpleClicked);
    textBlack.setOnClickListener(this::onBlackClicked);
    textYellow.setOnClickListener(this::onYellowClicked);
    textGreen.setOnClickListener(this::onGreenClicked);
    textCorn.setOnClickListener(this::onCornClicked);
    textCrystal.setOnClickListener(this::onCrystalClicked);
    textPink.setOnClickListener(this::onPinkClicked);
    textRose.setOnClickListener(this::onRoseClicked);
    textRed.setOnClickListener(this::onRedClicked);
  }

  /**
   * Six-digit strings such as "#FFFFFF" parse through Color.parseColor to a fully opaque color,
   * alpha 0xFF, so text stays solid.
   */
  private void onWhiteClicked(View view) {
    listener.onColorSelected("#FFFFFF");
    dismiss();
  }

  private void onLightBlueClicked(View view) {
    listener.onColorSelected("#00BCD4");
    dismiss();
  }

  private void onRoseClicked(View view) {
    listener.onColorSelected("#E91E63");
    dismiss();
  }

  private void onRedClicked(View view) {
    listener.onColorSelected("#DB4437");
    dismiss();
  }

  private void onBlueClicked(View view) {
    listener.onColorSelected("#3F51B5");
    dismiss();
  }

  private void onPurpleClicked(View view) {
    listener.onColorSelected("#9C27B0");
    dismiss();
  }

  private void onBlackClicked(View view) {
    listener.onColorSelected("#000000");
    dismiss();
  }

  private void onYellowClicked(View view) {
    listener.onColorSelected("#FF9800");
    dismiss();
  }

  private void onGreenClicked(View view) {
    listener.onColorSelected("#00CC99");
    dismiss();
  }

  private void onCornClicked(View view) {
    listener.onColorSelected("#FBEC5D");
    dismiss();
  }

  private void onCrystalClicked(View view) {
    listener.onColorSelected("#A7D8DE");
    dismiss();
  }

  private void onPinkClicked(View view) {
    listener.onColorSelected("#FF9899");
    dismiss();
  }

  /**
   * Assigned by setOnColorSelectedListener; every click handler calls it before dismissing.
   */
  private TextColorPopupDialog.OnColorSelectedListener listener;

  public void setOnColorSelectedListener(
      TextColorPopupDialog.OnColorSelectedListener listener) {
    this.listener = listener;
  }

  /**
   * Receives the chosen color as a "#RRGGBB" string.
   */
  public interface OnColorSelectedListener {
    void onColorSelected(String hexValue);
  }
}
