/*
 * Starts the main screen twice: the first time it must show the default chest picture with its
 * controls, and the second time the one fill made and saved in between. Coordinates are in picture
 * space and go through ScreenTestSupport's mapping.
 */
package com.renvinor.coloring.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;

import com.pet.coloring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen opens with the first default picture, or with the last saved one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ScreenTestSupport {

    @Test
    public void opensFirstDefaultPictureThenTheSavedOne() throws Exception {
        MainActivity activity = launch();
        ColoringView view = coloringView(activity);
        assertEquals("default/chest.svg", history(view).getSvgName());
        assertEquals(Color.BLACK, pixelAt(view, 60, 200)); // the chest's outline
        assertEquals(Color.WHITE, pixelAt(view, 100, 200));
        for (int id : new int[] { R.id.colorChooser, R.id.modesSpinner, R.id.undoButton, R.id.chooseButton }) {
            assertNotNull(activity.findViewById(id));
        }

        // The test expects this fill to come out yellow on reopening, so yellow is the colour the
        // screen starts with.
        tap(view, 100, 200);
        // Saved before finishing, so the next launch reopens this picture with its fill.
        view.save();
        activity.finish();

        ColoringView reopened = coloringView(launch());
        assertEquals("default/chest.svg", history(reopened).getSvgName());
        assertEquals(Color.YELLOW, pixelAt(reopened, 100, 200));
        assertEquals(Color.WHITE, pixelAt(reopened, 150, 130)); // the lid stays blank
    }
}
