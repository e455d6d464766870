/*
 * Walks the main menu by entry index, from 0 (new picture) to 6 (rate). Each test follows the
 * activity an entry starts and returns results through chooseInGrid or handBackResult. The picture
 * open at launch is default/chest.svg, the one saved after the first fill. Pixel and history
 * checks after choosing or loading a picture show which picture arrived and what history came with
 * it. AllInOneIndicator.FLAG switches new picture to a package screen first.
 */
package com.renvinor.coloring.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ZoomButtonsController;

import com.pet.coloring.R;
import com.renvinor.coloring.AllInOneIndicator;
import com.renvinor.coloring.ColoringApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The entries of the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ScreenTestSupport {

    @After
    public void resetFlag() {
        // FLAG is static, so a test that sets it would otherwise carry it into the next test.
        AllInOneIndicator.FLAG = false;
    }

    @Test
    public void newPictureOpensTheChosenPictureOfTheDefaultPackageBlank() throws Exception {
        MainActivity main = launch();
        tap(coloringView(main), 100, 200);
        chooseInMenu(main, 0);
        ChoosePictureActivity pictures = follow(main, ChoosePictureActivity.class);
        GridView grid = pictures.findViewById(R.id.gridView);
        // The grid lists the three pictures of the default package.
        assertEquals(3, grid.getAdapter().getCount());
        Bitmap preview = waitForPreview((ImageView) grid.getChildAt(0).findViewById(R.id.picture));
        assertEquals(Color.WHITE, preview.getPixel(0, 0)); // drawn from the picture, not the stub image

        // Picking index 2 returns to main with ship.svg and an empty history, so the fill made
        // before is not carried over.
        chooseInGrid(pictures, 2, main);
        assertEquals("default/ship.svg", history(coloringView(main)).getSvgName());
        assertTrue(coloringView(main).isHistoryEmpty());
    }

    @Test
    public void newPictureGoesThroughThePackagesWhenAllInOne() {
        AllInOneIndicator.FLAG = true;
        MainActivity main = launch();
        chooseInMenu(main, 0);
        ChoosePackageActivity packages = follow(main, ChoosePackageActivity.class);
        // In all-in-one mode, new picture goes through ChoosePackageActivity first, which shows
        // its load more button.
        assertEquals(View.VISIBLE, packages.findViewById(R.id.loadMore).getVisibility());
        GridView grid = packages.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ChoosePictureActivity pictures = follow(packages, ChoosePictureActivity.class);
        chooseInGrid(pictures, 1, packages);
        // The picture choice reaches main in two hops: from pictures to packages, then from
        // packages to main.
        handBackResult(packages, main);
        assertEquals("default/island.svg", history(coloringView(main)).getSvgName());
    }

    @Test
    public void saveStoresThePictureAndUpdatesTheSameEntryLater() throws Exception {
        MainActivity main = launch();
        ColoringView view = coloringView(main);
        tap(view, 100, 200);
        chooseInMenu(main, 2);
        // Entry 2 saves, showing a Saved toast and leaving one PNG.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        String[] saved = ColoringApplication.getInstance().getSaveManager().getSavedPngs();
        assertEquals(1, saved.length);

        tap(view, 150, 130);
        chooseInMenu(main, 2);
        // Saving again after a second fill keeps the same single entry, whose record now holds
        // both fill records.
        assertEquals(saved[0], ColoringApplication.getInstance().getSaveManager().getSavedPngs()[0]);
        assertEquals(1, ColoringApplication.getInstance().getSaveManager().getSavedPngs().length);
        assertEquals(2, ColoringApplication.getInstance().getSaveManager().loadRecordByPngName(saved[0])
                .getPathRecords().size());
    }

    @Test
    public void openSavedListsNewestFirstOpensWithHistoryAndRemoves() throws Exception {
        MainActivity main = launch();
        chooseInMenu(main, 1);
        LoadSavedActivity empty = follow(main, LoadSavedActivity.class);
        // With nothing saved, the list shows its empty view.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyView).getVisibility());

        tap(coloringView(main), 100, 200);
        chooseInMenu(main, 2);
        String chest = ColoringApplication.getInstance().getSaveManager().getLastSavedPng();
        // The chest save is aged by one minute, so the ship save made next is clearly newer.
        new File(ColoringApplication.getInstance().getSaveManager().pngNameToPath(chest))
                .setLastModified(System.currentTimeMillis() - 60000);
        chooseInMenu(main, 0);
        chooseInGrid(follow(main, ChoosePictureActivity.class), 2, main);
        tap(coloringView(main), 100, 100);
        chooseInMenu(main, 2);

        chooseInMenu(main, 1);
        LoadSavedActivity saved = follow(main, LoadSavedActivity.class);
        GridView grid = saved.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // The list is newest first, so chest is second. Opening it brings back its fill, and one
        // undo removes the fill, which shows the history came with it.
        assertEquals(chest, grid.getAdapter().getItem(1));
        chooseInGrid(saved, 1, main);
        ColoringView view = coloringView(main);
        assertEquals("default/chest.svg", history(view).getSvgName());
        assertEquals(Color.YELLOW, pixelAt(view, 100, 200));
        touch(main.findViewById(R.id.undoButton), 1, 1, 1, 1);
        assertEquals(Color.WHITE, pixelAt(view, 100, 200));

        chooseInMenu(main, 1);
        saved = follow(main, LoadSavedActivity.class);
        grid = saved.findViewById(R.id.gridView);
        View first = grid.getChildAt(0);
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second, longer than the long-press timeout, makes this a long press on the
        // first item, the ship save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held: a long press
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertFalse(saved.isFinishing()); // the long press opened the options only
        // Item 0 of the options dialog removes the ship entry, leaving only chest.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(chest, grid.getAdapter().getItem(0));
    }

    @Test
    public void makePictureShowsItSavesItToTheLibraryAndSharesIt() throws Exception {
        MainActivity main = launch();
        tap(coloringView(main), 100, 200);
        // Entry 3 shows the current picture and writes it to displayed/picture.png under external
        // storage, where the filled region reads yellow.
        chooseInMenu(main, 3);
        PictureDisplayerActivity picture = follow(main, PictureDisplayerActivity.class);
        assertNotNull(((ImageView) picture.findViewById(R.id.imageView)).getDrawable());
        File png = new File(ColoringApplication.getInstance().getExternalOrThrow(), "displayed/picture.png");
        Bitmap shown = BitmapFactory.decodeFile(png.getPath());
        assertEquals(Color.YELLOW, shown.getPixel(shown.getWidth() / 3, shown.getHeight() * 2 / 3));

        // The displayer's save button gives the same Saved toast.
        picture.findViewById(R.id.save).performClick();
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        picture.findViewById(R.id.share).performClick();
        idle();
        // Share starts a chooser wrapping an ACTION_SEND of type image/png whose stream is the
        // file URI of that PNG.
        Intent chooser = shadowOf(picture).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(png), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void settingsScreenKeepsTheZoomSwitchThatTheColouringViewReads() {
        MainActivity main = launch();
        chooseInMenu(main, 4);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        // The first preference in the settings list is the zoom switch. Clicking it stores false
        // under prefShowZoom, and a new launch honours it.
        settings.getListView().performItemClick(settings.getListView().getChildAt(0), 0, 0);
        idle();
        assertFalse(ColoringApplication.getInstance().getPreferences().getBoolean("prefShowZoom", true));
        ColoringView view = coloringView(launch());
        tap(view, 100, 200);
        assertFalse(((ZoomButtonsController) ReflectionHelpers.getField(view, "zoomButtonsController")).isVisible());
    }

    @Test
    public void moreAppsAndRateOpenTheMarket() {
        MainActivity main = launch();
        chooseInMenu(main, 5);
        // Entry 5 searches the market for the publisher, and entry 6 opens the app's own details
        // page.
        assertEquals(Uri.parse("market://search?q=pub:ExamplePublisher"), shadowOf(main).getNextStartedActivity().getData());
        chooseInMenu(main, 6);
        assertEquals(Uri.parse("market://details?id=com.pet.coloring"), shadowOf(main).getNextStartedActivity().getData());
    }
}
