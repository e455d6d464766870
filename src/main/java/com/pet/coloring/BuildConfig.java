package com.pet.coloring;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pet.coloring.pirates";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google_playPirates";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "2.6";
  // Fields from build type: release
  // Fields from product flavor: google_play
  // Fields from product flavor: Pirates
  public static final String FLAVOR_game = "pirates";
  public static final String FLAVOR_market = "google_play";
}
