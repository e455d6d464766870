/* Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt):
 * an empty view that never loads an ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
  private String adUnitId;

  public AdView(Context context) {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public void setAdSize(AdSize adSize) {
  }

  public void loadAd(AdRequest request) {
  }

  public void resume() {
  }

  public void pause() {
  }

  public void destroy() {
  }
}
