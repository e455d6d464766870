/*
 * AdMob backend that keeps one banner AdView per context and a single shared interstitial.
 * Lifecycle calls find the banner by the context it was created with, so the same context must be
 * passed to createView and later to onResume, onPause and onDestroy. loadAndCacheInterstitialAd
 * must run before showInterstitialAd, which reads the interstitial it creates.
 */
package com.renvinor.adprovider.providers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.renvinor.adprovider.AdManager;
import com.renvinor.adprovider.AdProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

/** Admob ad provider implementation. */
public class AdmobProvider implements AdProvider {
  private AdManager adManager = AdManager.getInstance();

  private final Map<Context, AdView> adViews = new HashMap<Context, AdView>();
  private InterstitialAd interstitial;

  @Override
  public View createView(Context context, AdManager adManager) {
    AdView adView = new AdView(context);
    // A second banner for the same context replaces the map entry, so only the newest one receives
    // lifecycle calls.
    adViews.put(context, adView);
    adView.setAdUnitId(adManager.getBannerAdId());
    adView.setAdSize(AdSize.BANNER);
    adView.loadAd(createAdRequest());
    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    adView.setLayoutParams(layoutParams);
    return adView;
  }

  @Override
  public void loadAndCacheInterstitialAd(Context context) {
    interstitial = new InterstitialAd(context);
    interstitial.setAdUnitId(adManager.getInterstitialAdId());
    interstitial.loadAd(createAdRequest());
  }

  @Override
  public void showInterstitialAd(Context context) {
    if (interstitial.isLoaded()) {
      interstitial.show();
      // The next interstitial starts loading right after one is shown, so a later call can show
      // again; nothing happens while an ad is still loading.
      interstitial.loadAd(createAdRequest());
    }
  }

  @Override
  public void onResume(Context context) {
    AdView adView = adViews.get(context);
    if (adView != null) {
      adView.resume();
    }
  }

  @Override
  public void onPause(Context context) {
    AdView adView = adViews.get(context);
    if (adView != null) {
      adView.pause();
    }
  }

  @Override
  public void onDestroy(Context context) {
    // Removing instead of getting drops the map's reference to the destroyed view.
    AdView adView = adViews.remove(context);
    if (adView != null) { adView.destroy(); }
  }

  private AdRequest createAdRequest() {
    // Every request marks the emulator and two fixed device ids as test devices.
    return new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("6B3074071DC920247F94E987692D9354")
        .addTestDevice("70585F327F0607D6461EB694FF97EF75")
        .build();
  }
}
