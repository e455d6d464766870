/*
 * Process-wide singleton that finds ad unit ids in the app's string resources and hands out the
 * provider registered for the detected ad type. Callers run identifyAdTypes with a context before
 * getAdProvider or the id getters. Until a lookup finds at least one id, the type stays null and
 * getAdProvider throws.
 */
package com.renvinor.adprovider;

import android.content.Context;
import android.util.Log;

import com.renvinor.adprovider.providers.AdmobProvider;
import com.renvinor.utils.Assert;

import java.util.HashMap;
import java.util.Map;

/** Manage Ad ids and providers. */
public class AdManager {
  private static final String ADMOB_BANNER_ID_NAME = "admob_banner_id";
  private static final String ADMOB_INTERSTITIAL_ID_NAME = "admob_interstitial_id";
  /**
   * Fixed registry of one provider instance per type, built once when the class loads.
   */
  private static final Map<AdType, AdProvider> TYPE_AD_PROVIDER_MAP =
      new HashMap<AdType, AdProvider>() {
        {
          put(AdType.ADMOB, new AdmobProvider());
        }
      };

  private static AdManager adManager;
  private AdType adType;
  private String bannerAdId;
  private String interstitialAdId;

  public static synchronized AdManager getInstance() {
    if (adManager == null) {
      adManager = new AdManager();
    }
    return adManager;
  }

  public void identifyAdTypes(Context context) {
    // Once a type is set, later calls skip the resource lookup; a failed lookup leaves it null, so
    // the next call tries again.
    if (adType == null) {
      Log.d("AdManager", "Loading ids.");
      loadIds(context, AdType.ADMOB, ADMOB_BANNER_ID_NAME,
          ADMOB_INTERSTITIAL_ID_NAME);
    }
  }

  public AdProvider getAdProvider() {
    if (!TYPE_AD_PROVIDER_MAP.containsKey(getAdType())) {
      throw new IllegalArgumentException("No implementation for: "
          + getAdType());
    }
    return TYPE_AD_PROVIDER_MAP.get(getAdType());
  }

  public AdType getAdType() {
    return adType;
  }

  public String getBannerAdId() {
    Assert.notEmpty(bannerAdId);
    return bannerAdId;
  }

  public String getInterstitialAdId() {
    Assert.notEmpty(interstitialAdId);
    return interstitialAdId;
  }

  private void loadIds(Context context, AdType adType, String bannerName,
      String interstitialName) {
    int bannerId =
        context.getResources().getIdentifier(bannerName, "string",
            context.getPackageName());
    int interstitialId =
        context.getResources().getIdentifier(interstitialName, "string",
            context.getPackageName());
    // Either id alone is enough to select the type; the missing one is stored as null, and the
    // assertion in its getter then applies.
    if (bannerId != 0 || interstitialId != 0) {
      this.adType = adType;
      this.bannerAdId = bannerId == 0 ? null : context.getString(bannerId);
      this.interstitialAdId =
          interstitialId == 0 ? null : context.getString(interstitialId);
    }
  }
}
