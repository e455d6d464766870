/*
 * Stores each saved drawing as a pair of files in a "saved" folder of external storage: a PNG of
 * the bitmap and the serialized HistoryRecorder, sharing one base name. The PNG name is the key
 * for everything else: it is recorded in the HistoryRecorder on the first save, listed by
 * getSavedPngs, and mapped to the history file by swapping the extension. Loading, listing and
 * removing all go through getSavedDirOrThrow, which fails when external storage is unavailable.
 */
package com.renvinor.coloring;

import android.graphics.Bitmap;
import android.util.Log;

import com.renvinor.coloring.ui.draw.HistoryRecorder;
import com.renvinor.coloring.ui.support.LastModifiedComparator;
import com.renvinor.coloring.ui.support.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/** Saved pictures: a PNG preview and the serialized history beside it, in the external dir. */
public class SaveManager {
  private static final String SAVED_DIR = "saved";
  private static final String PNG_EXTENSION = ".png";
  private static final String HISTORY_EXTENSION = ".history";

  /** Saves under the picture's saved name; the first save makes the name up. */
  public synchronized void save(Bitmap bitmap, HistoryRecorder historyRecorder) throws IOException {
    File dir = getSavedDirOrThrow();
    // createTempFile picks a unique name such as picture12345.png and creates the empty file, so
    // two pictures never share a name; storing it in the recorder makes later saves overwrite the
    // same pair.
    if (historyRecorder.getSavedName() == null) {
      String pngName = File.createTempFile("picture", PNG_EXTENSION, dir).getName();
      historyRecorder.setSavedName(pngName);
    }
    String pngName = historyRecorder.getSavedName();
    ObjectOutputStream history = null;
    try {
      // The history is written first; if that throws, the PNG is not written.
      history = new ObjectOutputStream(new FileOutputStream(historyFile(dir, pngName)));
      history.writeObject(historyRecorder);
    } finally {
      Utils.closeQuietly(history);
    }
    FileOutputStream png = null;
    try {
      png = new FileOutputStream(new File(dir, pngName));
      // Quality 100 has no effect for PNG, which is lossless.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
    } finally {
      Utils.closeQuietly(png);
    }
  }

  /** Names of the saved PNGs, newest first. */
  public String[] getSavedPngs() throws ExternalNotAvailableException {
    File[] pngs = getSavedDirOrThrow().listFiles();
    pngs = pngs == null ? new File[0] : pngs;
    // The order set by LastModifiedComparator carries over to the result, since the filter below
    // keeps order.
    Arrays.sort(pngs, new LastModifiedComparator());
    String[] names = new String[pngs.length];
    int count = 0;
    for (File png : pngs) {
      if (png.getName().endsWith(PNG_EXTENSION)) {
        names[count++] = png.getName();
      }
    }
    // The array is sized for every file and trimmed to the PNGs found; e.g. 5 files of which 2 are
    // PNGs give a 2-element copy.
    return Arrays.copyOf(names, count);
  }

  /** The newest saved PNG, or null when nothing is saved or the storage is missing. */
  public String getLastSavedPng() {
    try {
      String[] pngs = getSavedPngs();
      return pngs.length == 0 ? null : pngs[0];
    } catch (ExternalNotAvailableException e) {
      Log.e("SaveManager", "No saved pictures", e);
      return null;
    }
  }

  public HistoryRecorder loadRecordByPngName(String pngName) throws IOException {
    ObjectInputStream history = null;
    try {
      history = new ObjectInputStream(new FileInputStream(historyFile(getSavedDirOrThrow(), pngName)));
      return (HistoryRecorder) history.readObject();
    } catch (ClassNotFoundException e) {
      throw new IOException("Cannot read history of " + pngName, e);
    } finally {
      Utils.closeQuietly(history);
    }
  }

  public void remove(String pngName) throws IOException {
    File dir = getSavedDirOrThrow();
    // both files are deleted, even when the first one is missing
    if (!new File(dir, pngName).delete() | !historyFile(dir, pngName).delete()) {
      throw new IOException("Cannot remove " + pngName);
    }
  }

  public String pngNameToPath(String pngName) {
    // Builds the path from the external cache dir directly, without creating the folder or
    // throwing when storage is missing.
    File dir = new File(ColoringApplication.getInstance().getExternalCacheDir(), SAVED_DIR);
    return new File(dir, pngName).getAbsolutePath();
  }

  private File historyFile(File dir, String pngName) {
    // Drops the trailing ".png" and appends ".history", e.g. picture12.png becomes
    // picture12.history; the length arithmetic requires the name to end in ".png".
    return new File(dir, pngName.substring(0, pngName.length() - PNG_EXTENSION.length())
        + HISTORY_EXTENSION);
  }

  private File getSavedDirOrThrow() throws ExternalNotAvailableException {
    File dir = new File(ColoringApplication.getInstance().getExternalOrThrow(), SAVED_DIR);
    dir.mkdirs();
    return dir;
  }
}
