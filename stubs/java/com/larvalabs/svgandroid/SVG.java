/* Replacement for svg-android's SVG (the served 2.0.3 cannot parse paths on Java 9+):
 * a picture recorded from an SVG file and its bounds. */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;

public class SVG {
  private final Picture picture;
  private final RectF bounds;

  public SVG(Picture picture, RectF bounds) {
    this.picture = picture;
    this.bounds = bounds;
  }

  public Picture getPicture() {
    return picture;
  }
}
