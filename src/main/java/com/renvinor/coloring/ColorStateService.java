/*
 * Persists the user's chosen color as an int in the given preferences, defaulting to yellow when
 * nothing has been saved.
 */
package com.renvinor.coloring;

import android.content.SharedPreferences;
import android.graphics.Color;

public class ColorStateService {
  private final static String COLOR_KEY = "color_key";

  private final SharedPreferences preferences;

  public ColorStateService(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  public int getCurentColor() {
    return preferences.getInt(COLOR_KEY, Color.YELLOW);
  }

  public void setCurentColor(int curentColor) {
    // commit writes synchronously on the calling thread.
    preferences.edit().putInt(COLOR_KEY, curentColor).commit();
  }
}
