/*
 * Support fragment that hosts an AdBannerContainer and forwards resume, pause and destroy to the
 * current ad provider. Attributes captured during inflation are passed to the container, so its
 * delay setting applies when the fragment comes from XML.
 */
package com.renvinor.adprovider;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdBannerSupportFragment extends Fragment {
  private AttributeSet attrs;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return new AdBannerContainer(inflater.getContext(), attrs);
  }

  @Override
  public void onInflate(Activity activity, AttributeSet attrs,
      Bundle savedInstanceState) {
    super.onInflate(activity, attrs, savedInstanceState);
    // Kept for onCreateView; it stays null when the fragment is not inflated from a layout, which
    // gives no delay.
    this.attrs = attrs;
  }

  public void onResume() {
    super.onResume();
    AdManager.getInstance().getAdProvider().onResume(getActivity());
  }

  public void onPause() {
    AdManager.getInstance().getAdProvider().onPause(getActivity());
    super.onPause();
  }

  public void onDestroy() {
    AdManager.getInstance().getAdProvider().onDestroy(getActivity());
    super.onDestroy();
  }

}
