/*
 * Public constants for the primary package manifest address and its fallback mirror.
 */
package com.renvinor.coloring;

public class Constants {
  public static final String MANIFEST_URL =
      "http://packages.example/manifest_google_play_23.txt";
  public static final String MIRROR_MANIFEST_URL =
      "https://docs.google.com/uc?id=MIRROR_FILE_ID";
}
