/* Stand-in for the Crashlytics crash-report kit (a crash-report service is not rebuilt). */
package com.crashlytics.android;

/**
 * Has no members, unlike the real Crashlytics class with its static logging methods.
 */
public class Crashlytics {
}
