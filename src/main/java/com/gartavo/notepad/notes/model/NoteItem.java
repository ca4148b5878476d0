/*
 * Mutable data holder for one note, filled either through the all-fields constructor or the empty
 * constructor plus setters, and read back through getters. Flags such as trash and favorite, and
 * both dates, are kept as strings rather than booleans or date objects. The one derived value is
 * the creation date reformatted for display. print dumps every field in one line through
 * Logger.logError.
 */
package com.gartavo.notepad.notes.model;

import com.gartavo.notepad.notes.utils.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fields mirror the constructor's parameters; getters and setters use shorter names, so isFavorite
 * is read by getFavorite and notificationDate by getNotification.
 */
public class NoteItem {
  private int    id;
  private String title;
  private String text;
  private String background;
  private String color;
  private String isTrash;
  private String creationDate;
  private String notificationDate;
  private String isFavorite;
  private String type;
  private String label;
  private String voiceFilePath;

  public String getBackground() {
    return background;
  }

  public String getColor() {
    return color;
  }

  public String getCreationDate() {
    return creationDate;
  }

  /**
   * Parses creationDate with the pattern dd/MM/yyyy HH:mm and formats it again with the same
   * pattern under the default locale, so "05/03/2021 14:30" comes back as "05/03/2021 14:30".
   */
  public String getCreationDateDisplay() {
    DateFormat parseFormat   = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    DateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.getDefault());

    try {
      return displayFormat.format(parseFormat.parse(creationDate));
    } catch (ParseException e) {
      e.printStackTrace();
      return creationDate;
    }
  }
  public String getFavorite() {
    return isFavorite;
  }

  public int getId() {
    return id;
  }

  public String getLabel() {
    return label;
  }

  public String getNotification() {
    return notificationDate;
  }

  public String getText() {
    return text;
  }

  public String getTitle() {
    return title;
  }

  public String getType() {
    return type;
  }

  public String getVoiceFilePath() {
    return voiceFilePath;
  }


  /**
   * Logger.logError writes nothing while logging is disabled, so this call has no visible effect.
   */
  public void print() {
    Logger.logError(this.id+": "+this.title+ " - "+this.text+" - "+this.background+" - "+this.color+" - "+this.notificationDate+" - "+this.isTrash+" - "+this.creationDate+" - "+this.isFavorite+" - "+this.label+" - "+this.type+" - "+this.voiceFilePath);
  }

  public void setBackground(String background) {
    this.background = background;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public void setCreationDate(String creationDate) {
    this.creationDate = creationDate;
  }

  public void setFavorite(String isFavorite) {
    this.isFavorite = isFavorite;
  }

  public void setID(int id) {
    this.id = id;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setNotification(String notification) {
    notificationDate = notification;
  }

  public void setText(String body) {
    text = body;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setVoiceFilePath(String voiceFilePath) {
    this.voiceFilePath = voiceFilePath;
  }

  /**
   * Leaves every field at its default (0 or null) until the setters are called.
   */
  public NoteItem() {
    // Empty constructor
  }

  /**
   * The parameters list type before label and notification_dt before trash, so callers must pass
   * values in this exact order; both pairs are strings and a swap would not fail to compile.
   */
  public NoteItem(int id, String title, String text, String background,
                  String color, String notification_dt, String trash, String creation_dt, String isFavorite, String type, String label, String voiceFilePath) {
    this.id = id;
    this.title = title;
    this.text = text;
    this.background = background;
    this.color = color;
    this.notificationDate = notification_dt;
    this.isTrash = trash;
    this.creationDate = creation_dt;
    this.isFavorite = isFavorite;
    this.label = label;
    this.type = type;
    this.voiceFilePath = voiceFilePath;

  }
}
