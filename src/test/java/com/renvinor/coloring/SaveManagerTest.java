/*
 * Checks SaveManager's saved pictures. Saving a HistoryRecorder with a bitmap gives the recorder a
 * name, and getSavedPngs lists the names newest first by file modification time. A saved record
 * loads back with its history, and a name can be removed only once. A nested application subclass
 * with no external cache directory shows how saving and listing behave without external storage.
 */
package com.renvinor.coloring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvinor.coloring.ui.draw.HistoryRecorder;
import com.renvinor.coloring.ui.draw.PathDrawRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

/** Saved pictures: names, order, removal, and no external storage. */
@RunWith(RobolectricTestRunner.class)
public class SaveManagerTest {

    /** The application of a device without external storage. */
    public static class NoExternalStorage extends ColoringApplication {
        /**
         * Returning null here is how a device without external storage looks to the application.
         */
        @Override
        public File getExternalCacheDir() {
            return null;
        }
    }

    private final SaveManager saveManager = ColoringApplication.getInstance().getSaveManager();
    /**
     * A 4x4 bitmap is enough, because the tests check names, order and records, not image content.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    private void age(String pngName, long minutes) {
        // Moves the file's modification time back by minutes*60000 ms (2 minutes is 120000 ms),
        // which fixes the newest-first order without sleeping.
        new File(saveManager.pngNameToPath(pngName)).setLastModified(System.currentTimeMillis() - minutes * 60000);
    }

    @Test
    public void keepsTheNameOfAPictureListsNewestFirstAndRemoves() throws IOException {
        assertEquals(0, saveManager.getSavedPngs().length);
        assertNull(saveManager.getLastSavedPng());

        HistoryRecorder chest = new HistoryRecorder("default/chest.svg");
        HistoryRecorder ship = new HistoryRecorder("default/ship.svg");
        saveManager.save(bitmap, chest);
        age(chest.getSavedName(), 2);
        saveManager.save(bitmap, ship);
        age(ship.getSavedName(), 1);
        assertNotEquals(chest.getSavedName(), ship.getSavedName());
        assertArrayEquals(new String[] { ship.getSavedName(), chest.getSavedName() }, saveManager.getSavedPngs());

        chest.addPathAction(0, new PathDrawRecord(0, Color.RED));
        // Saving chest again keeps its name, and the fresh modification time puts it ahead of
        // ship.
        saveManager.save(bitmap, chest);
        assertArrayEquals(new String[] { chest.getSavedName(), ship.getSavedName() }, saveManager.getSavedPngs());
        HistoryRecorder loaded = saveManager.loadRecordByPngName(chest.getSavedName());
        assertEquals("default/chest.svg", loaded.getSvgName());
        assertEquals(chest.getSavedName(), loaded.getSavedName());
        // The record added under key 0 survives the round trip through storage.
        assertEquals(1, loaded.getPathRecords().get(0).size());

        saveManager.remove(chest.getSavedName());
        assertArrayEquals(new String[] { ship.getSavedName() }, saveManager.getSavedPngs());
        try {
            // A second removal of the same name raises IOException.
            saveManager.remove(chest.getSavedName());
            fail("removed twice");
        } catch (IOException expected) {
        }
    }

    @Test
    @Config(application = NoExternalStorage.class)
    public void withoutExternalStorageNothingIsSavedOrListed() throws IOException {
        // With no storage the last saved name is null rather than an error, while save raises
        // ExternalNotAvailableException with that message.
        assertNull(saveManager.getLastSavedPng());
        try {
            saveManager.save(bitmap, new HistoryRecorder("default/chest.svg"));
            fail("saved without storage");
        } catch (ExternalNotAvailableException expected) {
            assertEquals("External storage is not available", expected.getMessage());
        }
    }
}
