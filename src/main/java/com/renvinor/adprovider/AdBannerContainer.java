/*
 * Frame layout that adds the ad provider's banner view to itself after an optional delay taken
 * from its XML attributes. Each constructor first resolves ad ids through the shared AdManager,
 * then posts the insertion to a Handler on the constructing thread.
 */
package com.renvinor.adprovider;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Displays ad banner. */
public class AdBannerContainer extends FrameLayout {

  private static final String DISPLAY_IN_SECONDS = "display_in_seconds";

  private AdManager adManager = AdManager.getInstance();

  public AdBannerContainer(Context context) {
    super(context);
    init(null);
  }

  public AdBannerContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public AdBannerContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    adManager.identifyAdTypes(getContext());
    int displayInSeconds = 0;
    if (attrs != null) {
      // The attribute is looked up by bare name with no namespace, and an absent attribute means
      // 0; a value of 3 delays the banner by 3000 ms.
      displayInSeconds =
          attrs.getAttributeIntValue(null, DISPLAY_IN_SECONDS, 0);
    }
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        addBanner();
      }
    }, displayInSeconds * 1000);
  }

  private void addBanner() {
    // A finishing activity gets no banner, while a context that is not an activity always gets
    // one.
    if (!(getContext() instanceof Activity)
        || !((Activity) getContext()).isFinishing()) {
      this.addView(adManager.getAdProvider()
          .createView(getContext(), adManager));
    }
  }
}
