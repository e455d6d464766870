/*
 * Mixes path fills, a gradient and a pencil stroke in one HistoryRecorder, then undoes them one at
 * a time; each undo must remove only the newest record, from whichever list holds it, and an undo
 * on an empty history must change nothing.
 */
package com.renvinor.coloring.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Undo takes back the newest record of any kind, and only that one. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRecorderTest {

    @Test
    public void undoPopsTheNewestRecordAcrossKinds() {
        HistoryRecorder history = new HistoryRecorder("default/chest.svg");
        // The returned record is kept to check later that the first fill is what remains on path
        // 0.
        PathDrawRecord fill = history.addPathAction(0, new PathDrawRecord(0, Color.RED));
        history.addPencilAction(new float[] { 1, 1, 5, 5 }, Color.BLUE, new PencilParams());
        history.addPathAction(0, new GradientPathDrawRecord(0, Color.GREEN, 1, 1, new GradientPathParams()));
        // Newest first, the order to undo is: fill on path 1, gradient on path 0, pencil stroke,
        // first fill.
        history.addPathAction(1, new PathDrawRecord(1, Color.RED));

        history.undo(null);
        assertTrue(history.getPathRecords().get(1).isEmpty());
        // Removing path 1's fill must leave both of path 0's records in place.
        assertEquals(2, history.getPathRecords().get(0).size());
        history.undo(null);
        // The gradient is gone, and the first fill is again on top of path 0's stack.
        assertSame(fill, history.getPathRecords().get(0).peek());
        assertEquals(1, history.getPencilRecords().size());
        history.undo(null);
        assertTrue(history.getPencilRecords().isEmpty());
        history.undo(null);
        assertTrue(history.isEmpty());
        history.undo(null); // nothing left: nothing happens
        assertTrue(history.getPathRecords().get(0).isEmpty());
    }
}
