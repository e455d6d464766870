package com.renvinor.coloring.host;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow of ZoomButtonsController leaves out its constructor, so the zoom
 * controls are missing; this empty shadow, set in robolectric.properties, lets the real class run.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtonsController {
}
