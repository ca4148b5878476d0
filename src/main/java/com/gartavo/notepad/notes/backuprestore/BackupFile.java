/*
 * Plain holder for one backup entry: its name, path and last-modified time.
 */
package com.gartavo.notepad.notes.backuprestore;

public class BackupFile {

    public String name;
    public String path;
    public long lastModified;

}
