/*
 * Displays a colouring picture held by ColoringDrawer and turns touches into drawing, panning and
 * zooming. Every touch goes to a ScaleGestureDetector, then either to the pencil handler or to a
 * GestureDetector, whose taps fill or apply a gradient and whose scrolls pan; pinches and the zoom
 * buttons both end in applyScale. currentMatrix and currentScale are the shared zoom state:
 * clearMatrix resets them, the next onDraw rebuilds currentMatrix and composes it with the
 * canvas's own matrix, and touch points are mapped back through its inverse before they reach the
 * drawer.
 */
package com.renvinor.coloring.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectService;
import com.renvinor.coloring.SaveManager;
import com.renvinor.coloring.ui.draw.DrawType;
import com.renvinor.coloring.ui.draw.GradientPathParams;
import com.renvinor.coloring.ui.draw.HistoryRecorder;
import com.renvinor.coloring.ui.draw.PencilParams;
import com.larvalabs.svgandroid.PathSVG;

import java.io.IOException;
import java.lang.reflect.Field;

public class ColoringView extends View {

    /**
     * The zoom buttons multiply the scale by 1 + SCALE_STEP or 1 - SCALE_STEP, so one press in and
     * one press out give 1.2 × 0.8 = 0.96, not exactly the starting scale.
     */
    private static final float SCALE_STEP = .2F;
    private static final float MAX_SCALE = 14F;
    private static final float MIN_SCALE = 1F;

    /**
     * Zoom and pan relative to the view. It is null until the first onDraw after a reset; while it
     * is null, scaling and panning leave it untouched and touch points pass through unmapped.
     */
    private Matrix currentMatrix;
    /**
     * The canvas matrix captured on that first draw; each later draw applies it after
     * currentMatrix.
     */
    private Matrix baseMatrix;
    /**
     * Copy of the last touch event that was not ACTION_UP, read by onSingleTapUp to reject taps
     * that end a multi-finger gesture.
     */
    private MotionEvent lastNotUpTouchEvent;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private ColoringDrawer coloringDrawer;
    private ZoomButtonsController zoomButtonsController;
    /**
     * applyScale keeps this within MIN_SCALE..MAX_SCALE, and onScroll pans only when it is above
     * MIN_SCALE.
     */
    private float currentScale = MIN_SCALE;
    private DrawType drawType = DrawType.FILL;
    @InjectService
    private SaveManager saveManager;
    @InjectService
    private SharedPreferences preferences;

    public ColoringView(Context context) {
        super(context);
        init(context);
    }

    public ColoringView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public ColoringView(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
        init(context);
    }

    private void init(Context context) {
        Aibolit.doInjections(this);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The size is still zero here because the view has not been laid out; onSizeChanged later
        // passes the real size to the drawer.
        coloringDrawer = new ColoringDrawer(getHeight(), getWidth());
        gestureDetector = new GestureDetector(context, new MyGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGesturesHandler());
        zoomButtonsController = new ZoomButtonsController(this);
        // Zoom out starts disabled because currentScale starts at MIN_SCALE.
        zoomButtonsController.setZoomOutEnabled(false);
        zoomButtonsController.setOnZoomListener(new MyZoomListener());
        zoomButtonsController.setZoomSpeed(120);
        changeZoomTimeoutAndTouchPadding();
    }

    /**
     * Overwrites private fields of ZoomButtonsController by reflection. If a field is missing or
     * cannot be written, the exception is logged, the fields set before it keep their new values
     * and the ones after it keep their defaults.
     */
    private void changeZoomTimeoutAndTouchPadding() {
        //set zoom controls timeout to 1 sec and remove touch padding
        try {

            Field timeout = zoomButtonsController.getClass().getDeclaredField("ZOOM_CONTROLS_TIMEOUT");
            timeout.setAccessible(true);
            timeout.set(zoomButtonsController, 1000);

            Field touchPadding = zoomButtonsController.getClass().getDeclaredField("ZOOM_CONTROLS_TOUCH_PADDING");
            touchPadding.setAccessible(true);
            touchPadding.set(zoomButtonsController, 0);

            Field touchPaddingScaledSq = zoomButtonsController.getClass().getDeclaredField("mTouchPaddingScaledSq");
            touchPaddingScaledSq.setAccessible(true);
            touchPaddingScaledSq.set(zoomButtonsController, 0);
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    public GradientPathParams getGradientParams() {
        return coloringDrawer.getGradientParams();
    }

    public PencilParams getPencilParams() {
        return coloringDrawer.getPencilParams();
    }

    public void setDrawType(DrawType drawType) {
        this.drawType = drawType;
    }

    public DrawType getDrawType() {
        return drawType;
    }

    public void setSvg(PathSVG svg) {
        coloringDrawer.setSvg(svg);
        // Loading a picture resets the zoom, so the new picture is drawn unscaled with a fresh
        // matrix.
        clearMatrix();
    }

    public void setSavedSvg(PathSVG svg, HistoryRecorder historyRecorder) {
        coloringDrawer.setSavedSvg(svg, historyRecorder);
        clearMatrix();
    }

    public void cancelPencilAction() {
        coloringDrawer.cancelPencilAction();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawer takes height before width, the same order init uses for the constructor.
        coloringDrawer.updateDimension(h, w);
        clearMatrix();
    }

    /**
     * Only the matrix reference is cleared here; the draw triggered by invalidate creates the
     * identity matrix and captures baseMatrix.
     */
    private void clearMatrix() {
        currentScale = MIN_SCALE;
        currentMatrix = null;
        invalidate();
    }

    public void undo() {
        coloringDrawer.undo();
        invalidate();
    }

    public void redo() {
    }

    public void save() throws IOException {
        saveManager.save(coloringDrawer.getBitmapCopy(0.4F), coloringDrawer.getHistoryRecorder());
    }

    public Bitmap getColoredBitmap() {
        // The copy is sized to the full display in pixels, not to this view.
        return coloringDrawer.getBitmapCopy(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
    }

    public boolean isHistoryEmpty() {
        return coloringDrawer.getHistoryRecorder().isEmpty();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Zoom controls are hidden when the window stops being visible; the next touch shows them
        // again.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            zoomButtonsController.setVisible(false);
        }
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            // obtain makes a copy because the framework reuses the event object after dispatch.
            lastNotUpTouchEvent = MotionEvent.obtain(event);
        }
        // Shown on every touch unless the preference "prefShowZoom" is false; it defaults to
        // shown.
        zoomButtonsController.setVisible(preferences.getBoolean("prefShowZoom", true));
        // The scale detector sees every event; in pencil mode its listener returns false without
        // scaling.
        scaleGestureDetector.onTouchEvent(event);

        // In pencil mode the GestureDetector gets no events, so no pan or tap fill happens.
        if (DrawType.PENCIL.equals(drawType)) {
            handleTouchInPencilMode(event);
        } else {
            gestureDetector.onTouchEvent(event);
        }

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void handleTouchInPencilMode(MotionEvent event) {
        float[] screenPoints = screenPointToCanvasPoint(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                coloringDrawer.handlePencilStart(screenPoints[0], screenPoints[1]);
                break;
            // The lifting point is fed as a last move before the stroke ends, so it is not
            // dropped.
            case MotionEvent.ACTION_UP:
                coloringDrawer.handlePencilMove(screenPoints[0], screenPoints[1]);
                coloringDrawer.handlePencilEnd();
                break;
            case MotionEvent.ACTION_MOVE:
                // MOVE events carry batched earlier samples. Feeding them oldest first, before the
                // current point, keeps the stroke following the finger during fast movement.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    float[] screenHistoricalPoints = screenPointToCanvasPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                    coloringDrawer.handlePencilMove(screenHistoricalPoints[0], screenHistoricalPoints[1]);
                }
                coloringDrawer.handlePencilMove(screenPoints[0], screenPoints[1]);
                break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentMatrix != null) {
            Matrix matrix = new Matrix(baseMatrix);
            // preConcat makes currentMatrix act on drawing coordinates first and baseMatrix
            // afterwards.
            matrix.preConcat(currentMatrix);
            canvas.setMatrix(matrix);
        } else {
            // On the first draw after a reset, the canvas keeps its own matrix and the zoom starts
            // from identity.
            currentMatrix = new Matrix();
            baseMatrix = canvas.getMatrix();
        }

        coloringDrawer.drawOnCanvas(canvas);
    }

    /**
     * Example: at scale 13, a zoom-in factor of 1.2 gives 15.6, which is clamped to 14, so the
     * matrix is scaled by 14/13 ≈ 1.077 instead of 1.2. Zooming out from 1.1 by 0.8 gives 0.88,
     * clamped to 1, a ratio of ≈ 0.909. Reaching a limit disables that button and re-enables the
     * opposite one.
     */
    private void applyScale(boolean zoomIn, float scaleFactor) {
        float oldScale = currentScale;
        if (zoomIn) {
            currentScale *= scaleFactor;
            if (currentScale >= MAX_SCALE) {
                zoomButtonsController.setZoomInEnabled(false);
                currentScale = MAX_SCALE;
            }
            zoomButtonsController.setZoomOutEnabled(true);
        } else {
            currentScale *= scaleFactor;
            if (currentScale <= MIN_SCALE) {
                zoomButtonsController.setZoomOutEnabled(false);
                currentScale = MIN_SCALE;
            }
            zoomButtonsController.setZoomInEnabled(true);
        }
        float realScaleRatio = currentScale / oldScale;

        if (currentMatrix != null) {
            // Scales around the view centre; translateImage(0, 0) then pulls back any edge that
            // moved inside the view.
            currentMatrix.postScale(realScaleRatio, realScaleRatio, getWidth() / 2, getHeight() / 2);
        }
        translateImage(0, 0);

        invalidate();
    }

    /**
     * Pans by the given distance and clamps it so the picture's edges do not come inside the view.
     * Positive values move the content left or up, because postTranslate uses the negation. It
     * maps the view rectangle through currentMatrix to get the zoomed content bounds, then trims
     * the empty space around the SVG at the current scale.
     */
    private void translateImage(float xTranslate, float yTranslate) {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        if (currentMatrix != null) {
            currentMatrix.mapRect(rectF);
        }
        // Example: view 1000 wide, SVG 1000 wide, scale 2 gives xBlackSpace1 = 1000 − 2000 = −1000
        // and xBlackSpace2 = 2000 − 2000 = 0, so the bounds get no inset.
        float xBlackSpace1 = getWidth() - coloringDrawer.getSvgWidth() * currentScale;
        float xBlackSpace2 = getWidth() * currentScale - coloringDrawer.getSvgWidth() * currentScale;
        float xBlackSpace = (xBlackSpace2 - xBlackSpace1) / 2;

        float yBlackSpace1 = getHeight() - coloringDrawer.getSvgHeight() * currentScale;
        float yBlackSpace2 = getHeight() * currentScale - coloringDrawer.getSvgHeight() * currentScale;
        float yBlackSpace = (yBlackSpace2 - yBlackSpace1) / 2;

        // A negative xBlackSpace1 means the scaled SVG is wider than the view; in that case half
        // of xBlackSpace2 is trimmed from each side.
        rectF.left = xBlackSpace1 < 0 ? rectF.left + xBlackSpace2 / 2 : rectF.left + xBlackSpace;
        rectF.right = xBlackSpace1 < 0 ? rectF.right - xBlackSpace2 / 2 : rectF.right - xBlackSpace;

        rectF.top = yBlackSpace1 < 0 ? rectF.top + yBlackSpace2 / 2 : rectF.top + yBlackSpace;
        rectF.bottom = yBlackSpace1 < 0 ? rectF.bottom - yBlackSpace2 / 2 : rectF.bottom - yBlackSpace;

        // Continuing the example with bounds −500..1500 and xTranslate 600: 1500 − 600 = 900 ≤
        // 1000, so xTranslate becomes 500 and the right edge lands exactly on the view's right
        // border. The next check does the same for the left edge landing on 0.
        if (xTranslate >= 0 && rectF.right - xTranslate <= getWidth()) {
            xTranslate = rectF.right - getWidth();
        }
        if (xTranslate <= 0 && rectF.left - xTranslate > 0) {
            xTranslate = rectF.left;
        }
        if (yTranslate >= 0 && rectF.bottom - yTranslate <= getHeight()) {
            yTranslate = rectF.bottom - getHeight();
        }
        if (yTranslate <= 0 && rectF.top - yTranslate > 0) {
            yTranslate = rectF.top;
        }

        if (currentMatrix != null) {
            currentMatrix.postTranslate(-xTranslate, -yTranslate);
        }
    }

    /**
     * Maps a touch in view space to drawing coordinates by inverting currentMatrix only. When that
     * matrix is null or cannot be inverted, the raw point is returned.
     */
    private float[] screenPointToCanvasPoint(float x, float y) {
        float[] result = {x, y};
        Matrix matrix = new Matrix(currentMatrix);
        if (currentMatrix != null && currentMatrix.invert(matrix)) {
            matrix.mapPoints(result);
        }

        return result;
    }

    private class ScaleGesturesHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            boolean result = false;
            if (!DrawType.PENCIL.equals(drawType)) {
                // A factor above 1 counts as zoom-in. That only decides which limit and button
                // apply; the factor itself is applied either way.
                applyScale(detector.getScaleFactor() > 1, detector.getScaleFactor());
                result = true;
            } else {
                result = false;
            }
            return result;
        }
    }

    private class MyZoomListener implements ZoomButtonsController.OnZoomListener {

        @Override
        public void onZoom(boolean zoomIn) {
            applyScale(zoomIn, zoomIn ? 1 + SCALE_STEP : 1 - SCALE_STEP);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {

        }
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = false;
            // Panning happens only when zoomed beyond MIN_SCALE; at MIN_SCALE the scroll is not
            // consumed.
            if (currentScale > MIN_SCALE) {
                translateImage(distanceX, distanceY);
                invalidate();
                result = true;
            }

            return result;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean result = true;
            // A null value means there was no earlier event. A tap whose preceding event was
            // ACTION_POINTER_UP ends a multi-touch gesture such as a pinch, so it does not fill.
            if (lastNotUpTouchEvent == null || lastNotUpTouchEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                result = false;
            } else {
                float[] screenPoints = screenPointToCanvasPoint(e.getX(), e.getY());
                switch (drawType) {
                    case FILL:
                        coloringDrawer.applyFill(screenPoints[0], screenPoints[1]);
                        break;
                    case GRADIENT:
                        coloringDrawer.applyGradient(screenPoints[0], screenPoints[1]);
                        break;
                    default:
                        // Types other than FILL and GRADIENT only show a message. Pencil mode
                        // never gets here, because its events bypass the GestureDetector.
                        Toast.makeText(getContext(), "No action for: " + drawType, Toast.LENGTH_LONG).show();
                }
                invalidate();
            }
            return result;
        }

    }
}
