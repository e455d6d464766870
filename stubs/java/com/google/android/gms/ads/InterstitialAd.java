/* Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt):
 * an interstitial that is never loaded, so it is never shown. */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void loadAd(AdRequest request) {
  }

  public boolean isLoaded() {
    return false;
  }

  public void show() {
  }
}
