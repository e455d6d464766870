/* Stand-in for Fabric (a crash-report service is not rebuilt): starts no kit, reports nothing. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
  public static void with(Context context, Object... kits) {
  }
}
