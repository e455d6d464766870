/*
 * Checks PictureManager across two kinds of package: the assets package named default and packages
 * that the download helper writes into the packages folder. It covers listing package and picture
 * names, loading an SVG by name, building preview bitmaps and removing a package. It also covers
 * falling back to the default package alone when the application reports no external storage.
 */
package com.renvinor.coloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.larvalabs.svgandroid.PathSVG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Pictures of the default package (assets) and of the downloaded ones. */
@RunWith(RobolectricTestRunner.class)
public class PictureManagerTest {
    /**
     * A 200x100 picture with one closed 50x50 square at the origin, so its only region is id 0.
     */
    private static final String MAP = "<svg width='200' height='100'><path d='M0 0 H50 V50 H0 Z' stroke='black'/></svg>";

    private final PictureManager pictureManager = ColoringApplication.getInstance().getPictureManager();

    /**
     * Writes a file where an unpacked package would put it, creating the package folder first.
     */
    private void download(String packageName, String fileName, String content) throws IOException {
        File dir = new File(pictureManager.getPackagesDirOrThrow(), packageName);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void listsTheDefaultPackageFirstThenTheDownloadedOnes() throws IOException {
        assertEquals(Arrays.asList("default"), pictureManager.getPackageNames());
        assertEquals(Arrays.asList("default/chest.svg", "default/island.svg", "default/ship.svg"),
                pictureManager.getAllSvgNames("default"));

        download("treasure", "map.svg", MAP);
        download("treasure", "names.txt", "not a picture");
        download("cannons", "cannon.svg", MAP);
        // cannons is listed before treasure although treasure was written first, so the order is
        // not creation order; default stays first.
        assertEquals(Arrays.asList("default", "cannons", "treasure"), pictureManager.getPackageNames());
        // names.txt is left out of the picture names, which take the form package/file.
        assertEquals(Arrays.asList("treasure/map.svg"), pictureManager.getAllSvgNames("treasure"));
        assertTrue(pictureManager.isDefault("default"));
        assertFalse(pictureManager.isDefault("treasure"));

        PathSVG map = pictureManager.getSvgByName("treasure/map.svg");
        assertEquals("treasure/map.svg", map.getName());
        assertEquals(0, map.findPathId(10, 10));
        // The point (150,100) of the ship picture lies in its region id 2.
        assertEquals(3, pictureManager.getSvgByName("default/ship.svg").findPathId(150, 100) + 1);

        pictureManager.remove("treasure");
        assertEquals(Arrays.asList("default", "cannons"), pictureManager.getPackageNames());
    }

    @Test
    public void previewsAPictureOrTheFirstPictureOfAPackage() throws IOException {
        // A picture name previews that picture; a package name, as used further down, previews the
        // package's first picture.
        Bitmap ship = BitmapFactory.decodeStream(pictureManager.openPreviewByName("default/ship.svg"));
        assertEquals(300, ship.getWidth());
        assertEquals(Color.WHITE, ship.getPixel(5, 5));
        assertEquals(Color.BLACK, ship.getPixel(150, 220)); // the outline of the sea

        download("treasure", "map.svg", MAP);
        Bitmap treasure = BitmapFactory.decodeStream(pictureManager.openPreviewByName("treasure"));
        assertEquals(200, treasure.getWidth());
        // MAP sets no fill, so the square takes SVG's default black fill; outside it the preview
        // background is white.
        assertEquals(Color.BLACK, treasure.getPixel(25, 25)); // an SVG fill is black by default
        assertEquals(Color.WHITE, treasure.getPixel(100, 50));
    }

    @Test
    @Config(application = SaveManagerTest.NoExternalStorage.class)
    public void withoutExternalStorageOnlyTheDefaultPackageIsThere() throws IOException {
        // The assets package still lists its three pictures, but listing a downloaded package
        // raises ExternalNotAvailableException.
        assertEquals(Arrays.asList("default"), pictureManager.getPackageNames());
        assertEquals(3, pictureManager.getAllSvgNames("default").size());
        try {
            pictureManager.getAllSvgNames("treasure");
            fail("listed without storage");
        } catch (ExternalNotAvailableException expected) {
        }
    }
}
