/*
 * Contract for an ad network backend: banner view creation, interstitial loading and showing, and
 * per-context resume, pause and destroy handling.
 */
package com.renvinor.adprovider;

import android.content.Context;
import android.view.View;

/** Interface to the implementation of certain Ad provider. */
public interface AdProvider {
  View createView(Context context, AdManager adManager);

  void loadAndCacheInterstitialAd(Context context);

  void showInterstitialAd(Context context);

  void onResume(Context context);

  void onPause(Context context);

  void onDestroy(Context context);
}
