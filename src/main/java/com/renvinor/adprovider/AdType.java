package com.renvinor.adprovider;

/** Supporting ad types. */
public enum AdType {
  /**
   * Each constant needs an entry in AdManager's provider map, or getAdProvider throws.
   */
  ADMOB;
}
