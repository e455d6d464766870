/*
 * Argument check that throws IllegalArgumentException for a null or empty string; whitespace
 * passes.
 */
package com.renvinor.utils;

/** Argument checks. */
public class Assert {
  public static void notEmpty(String value) {
    if (value == null || value.isEmpty()) {
      throw new IllegalArgumentException("Value must not be empty");
    }
  }
}
