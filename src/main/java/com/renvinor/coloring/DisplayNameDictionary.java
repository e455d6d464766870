/*
 * Stores a Russian and an English display name per package in the default shared preferences and
 * returns the one that matches the device locale. Keys have the form dict_<id>_<lang>.
 */
package com.renvinor.coloring;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DisplayNameDictionary {
  private static final String EN = "en";
  private static final String RU = "ru";

  private static final String PREFIX_TEMPLATE = "dict_%s_%s";

  private final Context context;
  private final SharedPreferences preferences;

  public DisplayNameDictionary(Context context) {
    this.context = context;
    this.preferences = PreferenceManager
        .getDefaultSharedPreferences(context);
  }

  public String getNameDependsLocale(String packageId) {
    // Compares the country code, not the language, so only an RU region picks Russian; any other
    // region, including an empty one, gets English. A missing entry falls back to the package id
    // itself.
    String locale =
        context.getResources().getConfiguration().locale.getCountry()
            .toLowerCase();
    if (locale.equals(RU)) {
      return preferences.getString(key(packageId, RU), packageId);
    }
    return preferences.getString(key(packageId, EN), packageId);
  }

  public void put(String packageId, String ruName, String enName) {
    preferences.edit().putString(key(packageId, RU), ruName)
        .putString(key(packageId, EN), enName).commit();
  }

  private String key(String packageId, String locale) {
    return String.format(PREFIX_TEMPLATE, packageId, locale);
  }
}
