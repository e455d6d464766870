/*
 * Holds a single global mutable flag, false until some code sets it.
 */
package com.renvinor.coloring;

public class AllInOneIndicator {
  public static boolean FLAG = false;
}
