/*
 * Drives the main screen's ColoringView through the ScreenTestSupport helpers and reads pixels
 * back to check each drawing mode. Modes are picked by DrawType ordinal, and taps and drags land
 * in view coordinates of the picture opened at launch. Before the palette is touched, yellow is
 * the current colour. Zoom state is read by reflection from the view's zoomButtonsController and
 * currentScale fields.
 */
package com.renvinor.coloring.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.pet.coloring.R;
import com.renvinor.coloring.ColoringApplication;
import com.renvinor.coloring.ui.draw.DrawType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Fill, gradient, pencil, undo, zoom and pan, palette, on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ColoringTest extends ScreenTestSupport {

    @Test
    public void fillPaintsTheTappedRegionOnly() {
        ColoringView view = coloringView(launch());
        // (100,200) lies in one region, and yellow fills it while (150,130), in another region,
        // stays white.
        tap(view, 100, 200);
        assertEquals(Color.YELLOW, pixelAt(view, 100, 200));
        assertEquals(Color.WHITE, pixelAt(view, 150, 130));

        // A tap outside every region adds no record, so the path records still hold only the one
        // fill.
        tap(view, 10, 10); // the sky: no region
        assertEquals(1, history(view).getPathRecords().size());

        assertEquals(Color.WHITE, pixelAt(view, 150, 185)); // the lock is not under the body
        tap(view, 150, 185);
        assertEquals(Color.YELLOW, pixelAt(view, 150, 185));
    }

    @Test
    public void gradientGoesFromTheCentreColourToTheCurrentOneAndItsDialogSetsTheCentre() {
        MainActivity activity = launch();
        ColoringView view = coloringView(activity);
        selectMode(activity, DrawType.GRADIENT.ordinal());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.modeOptionsButton).getVisibility());

        tap(view, 100, 200);
        // The gradient's centre defaults to white at the tap point. It shades toward the current
        // yellow at the region's edge, where red and green are high and blue is low.
        assertTrue(Color.blue(pixelAt(view, 100, 200)) > 230); // white at the tap
        int edge = pixelAt(view, 235, 245);
        assertTrue(Color.red(edge) > 230 && Color.green(edge) > 230 && Color.blue(edge) < 128);

        // The first item of the options list opens the colour picker for the centre colour, and
        // the red picked there becomes the centre of the next gradient.
        activity.findViewById(R.id.modeOptionsButton).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        options.performItemClick(options.getChildAt(0), 0, 0);
        pickInAmbilWarna(1, 0); // full saturation and value of hue 0: red
        tap(view, 150, 130);
        int centre = pixelAt(view, 150, 130);
        assertTrue(Color.red(centre) > 230 && Color.green(centre) < 30 && Color.blue(centre) < 30);
    }

    @Test
    public void pencilDrawsStrokesAndDotsWithTheChosenWidth() {
        MainActivity activity = launch();
        ColoringView view = coloringView(activity);
        selectMode(activity, DrawType.PENCIL.ordinal());

        drag(view, 20, 20, 120, 20);
        assertEquals(Color.YELLOW, pixelAt(view, 70, 20));
        // The default width of 5 keeps the stroke off the point 10 pixels below the line, and
        // unpainted pixels there read fully transparent.
        assertEquals(0, Color.alpha(pixelAt(view, 70, 30))); // default width 5

        activity.findViewById(R.id.modeOptionsButton).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        options.performItemClick(options.getChildAt(0), 0, 0);
        idle();
        // In the width picker, child 1 is the value text and child 2 the plus button; 45 presses
        // stop at the cap of 40.
        ViewGroup picker = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < 45; i++) {
            picker.getChildAt(2).performClick(); // "+", up to 40 and no further
        }
        assertEquals("40", ((TextView) picker.getChildAt(1)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        drag(view, 20, 60, 120, 60);
        // With width 40 the stroke reaches 20 to each side, so the point 15 below the line is
        // painted.
        assertEquals(Color.YELLOW, pixelAt(view, 70, 75)); // 15 off the line: inside a width of 40
        tap(view, 250, 40);
        assertEquals(Color.YELLOW, pixelAt(view, 250, 40));
        // Two strokes and one dot from a tap make three pencil records.
        assertEquals(3, history(view).getPencilRecords().size());
    }

    @Test
    public void undoTakesBackOneActionOfAnyKindPerPressAndRepeatsOnLongPress() throws Exception {
        MainActivity activity = launch();
        ColoringView view = coloringView(activity);
        View undo = activity.findViewById(R.id.undoButton);
        // One fill, one gradient and one pencil stroke are recorded in that order, and each press
        // below removes the newest of them whatever its kind.
        tap(view, 100, 200);
        selectMode(activity, DrawType.GRADIENT.ordinal());
        tap(view, 150, 130);
        selectMode(activity, DrawType.PENCIL.ordinal());
        drag(view, 20, 20, 120, 20);

        touch(undo, 1, 1, 1, 1);
        assertEquals(0, Color.alpha(pixelAt(view, 70, 20)));
        assertNotEquals(Color.WHITE, pixelAt(view, 150, 130));
        touch(undo, 1, 1, 1, 1);
        assertEquals(Color.WHITE, pixelAt(view, 150, 130));
        assertEquals(Color.YELLOW, pixelAt(view, 100, 200));
        touch(undo, 1, 1, 1, 1);
        // The fourth press finds the history empty and changes nothing.
        touch(undo, 1, 1, 1, 1); // nothing left: nothing happens
        assertEquals(Color.WHITE, pixelAt(view, 100, 200));
        assertTrue(view.isHistoryEmpty());

        selectMode(activity, DrawType.FILL.ordinal());
        tap(view, 100, 200);
        tap(view, 150, 130);
        tap(view, 150, 185);
        // A long press keeps undoing. The loop waits up to 50 rounds of 100 ms of real time,
        // idling the main looper each round, until the three fills are gone.
        undo.performLongClick();
        for (int i = 0; i < 50 && !view.isHistoryEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        touch(undo, 1, 1, 1, 1); // the release stops the repeat
        assertTrue(view.isHistoryEmpty());
    }

    @Test
    public void zoomButtonsScaleBetweenOneAndFourteenAndADragPansOnlyWhenZoomed() {
        ColoringView view = coloringView(launch());
        ZoomButtonsController zoom = ReflectionHelpers.getField(view, "zoomButtonsController");
        Bitmap before = snapshot(view);
        // At scale 1 a drag neither pans nor draws, yet the touch shows the zoom buttons.
        drag(view, 150, 100, 100, 100);
        assertTrue(before.sameAs(snapshot(view))); // not zoomed: no pan
        assertTrue(zoom.isVisible());

        View zoomIn = zoom.getZoomControls().findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android"));
        View zoomOut = zoom.getZoomControls().findViewById(Resources.getSystem().getIdentifier("zoomOut", "id", "android"));
        // Zoom out starts disabled at scale 1. Thirty presses of zoom in stop at 14 and disable
        // zoom in, and thirty presses of zoom out return to 1.
        assertFalse(zoomOut.isEnabled());
        for (int i = 0; i < 30; i++) {
            zoomIn.performClick();
        }
        assertEquals(14f, (float) ReflectionHelpers.getField(view, "currentScale"), 1e-3f);
        assertFalse(zoomIn.isEnabled());
        for (int i = 0; i < 30; i++) {
            zoomOut.performClick();
        }
        assertEquals(1f, (float) ReflectionHelpers.getField(view, "currentScale"), 1e-3f);
        assertFalse(zoomOut.isEnabled());

        // After five presses the scale is above 1, so the same kind of drag pans the picture and
        // adds nothing to the history.
        for (int i = 0; i < 5; i++) {
            zoomIn.performClick();
        }
        Bitmap zoomed = snapshot(view);
        assertFalse(before.sameAs(zoomed));
        touch(view, 200, 200, 120, 150);
        assertFalse(zoomed.sameAs(snapshot(view))); // zoomed: the drag pans
        assertTrue(view.isHistoryEmpty());
    }

    @Test
    public void zoomButtonsStayHiddenWhenTheSettingIsOff() {
        // The switch is stored before launch, and the tap that would show the buttons leaves them
        // hidden.
        ColoringApplication.getInstance().getPreferences().edit().putBoolean("prefShowZoom", false).commit();
        ColoringView view = coloringView(launch());
        tap(view, 100, 200);
        ZoomButtonsController zoom = ReflectionHelpers.getField(view, "zoomButtonsController");
        assertFalse(zoom.isVisible());
    }

    @Test
    public void paletteSelectsKeepsAddsAndSurvivesRotation() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        ViewGroup colors = activity.findViewById(R.id.colorsContainer);
        // Each palette view carries its colour as an Integer tag, which is how findViewWithTag
        // finds the red swatch.
        View red = colors.findViewWithTag(Color.RED);
        red.performClick();
        assertEquals(red, brushed(colors));
        tap(coloringView(activity), 100, 200);
        assertEquals(Color.RED, pixelAt(coloringView(activity), 100, 200));

        activity.findViewById(R.id.choose).performClick();
        // The colour chosen in the picker is added at index 0 of the palette and marked as the
        // brush.
        pickInAmbilWarna(0, 1); // no value: (almost) black
        int chosen = (Integer) colors.getChildAt(0).getTag();
        assertEquals(colors.getChildAt(0), brushed(colors));
        int count = colors.getChildCount();

        // Switching to landscape recreates the activity, and the palette keeps its size, its added
        // colour first and its selection.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        ViewGroup rotated = controller.get().findViewById(R.id.colorsContainer);
        assertEquals(count, rotated.getChildCount());
        assertEquals(chosen, (int) (Integer) rotated.getChildAt(0).getTag());
        assertEquals(rotated.getChildAt(0), brushed(rotated));
        controller.pause().stop().destroy();

        // After the activity is destroyed, a new launch still marks the chosen colour, so the
        // choice outlives the activity.
        ViewGroup restarted = launch().findViewById(R.id.colorsContainer);
        assertEquals(chosen, (int) (Integer) brushed(restarted).getTag());
    }

    /**
     * Returns the one swatch whose ImageView shows a drawable (the brush mark), or null if none
     * does; a second marked swatch fails the assertion.
     */
    private static View brushed(ViewGroup colors) {
        View brushed = null;
        for (int i = 0; i < colors.getChildCount(); i++) {
            if (((ImageView) colors.getChildAt(i)).getDrawable() != null) {
                assertNull("one brush mark only", brushed);
                brushed = colors.getChildAt(i);
            }
        }
        return brushed;
    }
}
