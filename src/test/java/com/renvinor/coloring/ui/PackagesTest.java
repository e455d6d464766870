/*
 * Robolectric tests of the package grid, the package downloader, the main screen's package
 * reminder and the ad banner, all served by a PackageServer that reads its files from
 * stubs/packages. Each test starts the server and points the JVM's HTTP proxy at it, so the app's
 * plain HTTP requests reach it without changing their URLs; @After stops it and clears the static
 * flag a test may set. The inherited @Before runs AsyncTasks inline, and after each click the
 * tests idle the main looper so posted results land before the assertions. The helpers open the
 * downloader, read its expandable list, and check and load the first package that can be
 * downloaded.
 */
package com.renvinor.coloring.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pet.coloring.R;
import com.renvinor.coloring.AllInOneIndicator;
import com.renvinor.coloring.ColoringApplication;
import com.renvinor.coloring.ColoringPackageInfo;
import com.renvinor.coloring.PictureManager;
import com.renvinor.coloring.ui.support.MapExpandableListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import packageserver.PackageServer;

/** Packages screen, downloader, reminder and ads, against the package server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest extends ScreenTestSupport {
    /**
     * The application's own PictureManager, so it sees the same packages directory that the
     * activities write to and remove from.
     */
    private final PictureManager pictureManager = ColoringApplication.getInstance().getPictureManager();
    private PackageServer server;

    @Before
    public void startServer() throws IOException {
        // The port is read back from the server below rather than fixed, so no port number is
        // hard-coded in the tests.
        server = new PackageServer(0, new File("stubs/packages"));
        // Java's default proxy selector reads these system properties, so HTTP requests made
        // through it go to the local server whatever host they name; they stay set after
        // stopServer.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
        // The flag is static and one test sets it, so it is reset here to keep it from leaking
        // into later tests.
        AllInOneIndicator.FLAG = false;
    }

    /**
     * Installs "cannons" by hand, as if it had been downloaded: one svg in the packages directory
     * plus its Russian and English display names. Files.copy without options fails if cannon.svg
     * already exists, so this expects a fresh packages directory.
     */
    private void copyCannons() throws IOException {
        File dir = new File(pictureManager.getPackagesDirOrThrow(), "cannons");
        dir.mkdirs();
        Files.copy(new File("stubs/packages/cannons/cannon.svg").toPath(), new File(dir, "cannon.svg").toPath());
        ColoringApplication.getInstance().getDisplayNameDictionary().put("cannons", "Пушки", "Cannons");
    }

    /**
     * The cast is unchecked because the list only exposes ExpandableListAdapter. In these tests
     * group 0 holds the loaded packages and group 1 those offered by the server, and an empty
     * group shows one row whose id is null.
     */
    @SuppressWarnings("unchecked")
    private static MapExpandableListAdapter<Integer, ColoringPackageInfo> groups(PackagesDownloaderActivity downloader) {
        ExpandableListView list = downloader.findViewById(R.id.packagesList);
        return (MapExpandableListAdapter<Integer, ColoringPackageInfo>) list.getExpandableListAdapter();
    }

    /** Checks the first available package in the list and presses load. */
    private static void checkFirstAvailableAndLoad(PackagesDownloaderActivity downloader) {
        ExpandableListView list = downloader.findViewById(R.id.packagesList);
        // Child 0 of group 1 is the first downloadable package. Flat positions count group headers
        // as well as rows, so with group 0 expanded and showing one row this is 3. getChildAt
        // works with it only while the list is scrolled to the top.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        // The item click is what checks the row; load then acts on the checked rows.
        list.performItemClick(list.getChildAt(position), position, 0);
        downloader.findViewById(R.id.loadButton).performClick();
        // Lets the download and unpack results that were posted to the main looper run before the
        // caller asserts.
        idle();
    }

    private static ActivityController<PackagesDownloaderActivity> openDownloader(Intent intent) {
        ActivityController<PackagesDownloaderActivity> controller =
                Robolectric.buildActivity(PackagesDownloaderActivity.class, intent).setup();
        // setup() takes the activity through create, start and resume; idling lets the package
        // list fetched from the server reach the adapter.
        idle();
        return controller;
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void packagesScreenNamesPreviewsRemovesAndLoadsMore() throws Exception {
        // Cannons is installed before the screen opens, so the grid holds the default package and
        // cannons in that order.
        copyCannons();
        AllInOneIndicator.FLAG = true;
        ChoosePackageActivity packages = Robolectric.buildActivity(ChoosePackageActivity.class).setup().get();
        idle();
        GridView grid = packages.findViewById(R.id.gridView);
        assertEquals("Исходный пакет", ((TextView) grid.getChildAt(0).findViewById(R.id.nameTextView)).getText());
        assertEquals("Пушки", ((TextView) grid.getChildAt(1).findViewById(R.id.nameTextView)).getText());
        // The preview is rendered in the background, so this polls until it arrives; the top-left
        // pixel is expected to be the white background.
        assertEquals(Color.WHITE, waitForPreview(grid.getChildAt(1).findViewById(R.id.picture)).getPixel(0, 0));

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // Item 0 of the long-click dialog is the remove entry; the default package refuses it with
        // a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(packages.getString(R.string.cannot_remove_default), ShadowToast.getTextOfLatestToast());
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Idling lets the removal reach the grid before its count is read.
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("default"), ColoringApplication.getInstance().getPictureManager().getPackageNames());

        packages.findViewById(R.id.loadMore).performClick();
        assertEquals(PackagesDownloaderActivity.class.getName(),
                shadowOf(packages).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloaderListsByStepDownloadsWithProgressAndUnpacks() throws Exception {
        PackagesDownloaderActivity downloader = openDownloader(new Intent()).get();
        MapExpandableListAdapter<Integer, ColoringPackageInfo> groups = groups(downloader);
        assertEquals(1, groups.getChildrenCount(1)); // treasure waits for its launch step
        assertEquals("cannons", groups.getObject(1, 0).getId());
        assertNull(groups.getObject(0, 0).getId()); // nothing loaded yet

        // Load with nothing checked only shows an alert and downloads nothing.
        downloader.findViewById(R.id.loadButton).performClick();
        assertEquals(downloader.getString(R.string.nothing_choosen),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        checkFirstAvailableAndLoad(downloader);
        int downloaded = 0; // the packages part of the download dialog's progress
        // Every dialog shown during the test is scanned, not just the latest, because the progress
        // dialog may already be gone once the unpacking is done.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                downloaded = Math.max(downloaded, ((ProgressDialog) dialog).getSecondaryProgress());
            }
        }
        assertEquals(100, downloaded);
        // The unpacked package lists its svg names in sorted order.
        assertEquals(Arrays.asList("cannons/cannon.svg", "cannons/cannonball.svg"), pictureManager.getAllSvgNames("cannons"));
        // Adding 1 turns the expected path id 0 into 1, so the check passes only when the centre
        // point (150, 150) falls in the first path.
        assertEquals(1, pictureManager.getSvgByName("cannons/cannonball.svg").findPathId(150, 150) + 1);
        // The loaded package moves to group 0, which leaves group 1 with only its empty row.
        assertEquals("cannons", groups.getObject(0, 0).getId());
        assertNull(groups.getObject(1, 0).getId());

        downloader.findViewById(R.id.loadButton).performClick();
        // With every package loaded, load reports that none are available instead of asking for a
        // choice.
        assertEquals(downloader.getString(R.string.no_available_packages),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cancellingTheDownloadLeavesNoPackage() throws Exception {
        PackagesDownloaderActivity downloader = openDownloader(new Intent()).get();
        List<Runnable> queued = new ArrayList<>();
        // Queues AsyncTasks instead of running them, which replaces the inline executor from the
        // base @Before; the download therefore cannot start before the dialog is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        checkFirstAvailableAndLoad(downloader);
        ShadowDialog.getLatestDialog().cancel(); // as the back key does
        idle();
        // Runs the download only after the cancel has gone through, so the task sees that it was
        // cancelled.
        queued.remove(0).run();
        idle();
        assertTrue(queued.isEmpty()); // nothing to unpack
        assertFalse(pictureManager.getPackageNames().contains("cannons"));
        // Neither the package nor its downloaded zip may be left behind.
        assertFalse(new File(ColoringApplication.getInstance().getExternalOrThrow(), "downloaded/cannons.zip").exists());
    }

    @Test
    public void downloaderWithoutServerSaysSoAndCloses() {
        // The proxy properties still point at the stopped port, so the downloader's first request
        // fails.
        server.stop();
        PackagesDownloaderActivity downloader = openDownloader(new Intent()).get();
        assertEquals(downloader.getString(R.string.cannot_connect_to_server), ShadowToast.getTextOfLatestToast());
        assertTrue(downloader.isFinishing());
    }

    private static View reminder(MainActivity main) {
        // Advances the main looper's clock by 3 seconds so the delayed reminder is posted; if no
        // hide button exists afterwards, the caller gets null.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View hide = main.findViewById(R.id.hideButton);
        return hide == null ? null : (View) hide.getParent();
    }

    @Test
    public void reminderLeadsThroughTheDownloaderToAPicture() throws Exception {
        MainActivity main = launch();
        // A click anywhere on the reminder removes it and starts the package screen for a result.
        reminder(main).performClick();
        assertNull(main.findViewById(R.id.hideButton));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.CHOOSE_PICTURE_CODE, started.requestCode);
        Intent redirect = started.intent;
        // The extra makes the package screen go straight on to the downloader, which follow
        // checks.
        assertTrue(redirect.hasExtra(ChoosePackageActivity.REDIRECT_TO_DOWNLOAD_KEY));
        ActivityController<ChoosePackageActivity> packages =
                Robolectric.buildActivity(ChoosePackageActivity.class, redirect).setup();
        idle();
        PackagesDownloaderActivity downloader = follow(packages.get(), PackagesDownloaderActivity.class);
        checkFirstAvailableAndLoad(downloader);
        downloader.finish();
        // Pausing and resuming makes the package screen show the newly downloaded package, as the
        // count of 2 below expects.
        packages.pause().resume();

        GridView grid = packages.get().findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is cannons; in its picture grid, position 1 is cannonball.svg, the second of
        // its sorted names.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        chooseInGrid(follow(packages.get(), ChoosePictureActivity.class), 1, packages.get());
        // The package screen finished with the picture choice, which is handed back to the main
        // screen that asked for it.
        handBackResult(packages.get(), main);
        assertEquals("cannons/cannonball.svg", history(coloringView(main)).getSvgName());
    }

    @Test
    public void reminderHidesAndIsNotShownWithNothingNewOrNoServer() throws Exception {
        MainActivity main = launch();
        View reminder = reminder(main);
        ((ViewGroup) reminder).findViewById(R.id.hideButton).performClick();
        assertNull(main.findViewById(R.id.hideButton));

        // With cannons installed the server has nothing new to offer, so no reminder should
        // appear; the second check does the same with the package removed but no server to ask.
        copyCannons();
        assertNull(reminder(launch()));
        pictureManager.remove("cannons");
        server.stop();
        assertNull(reminder(launch()));
    }

    /** Keeps the lifecycle call that an AdView had last. */
    @Implements(AdView.class)
    public static class ShadowAdView extends ShadowView {
        /**
         * Holds only the most recent of the three calls, so an earlier pause is overwritten by a
         * later resume or destroy.
         */
        private String lastCall;

        /**
         * With this shadow in place the real AdView method body does not run, and the call is only
         * recorded.
         */
        @Implementation
        protected void resume() {
            lastCall = "resume";
        }

        @Implementation
        protected void pause() {
            lastCall = "pause";
        }

        @Implementation
        protected void destroy() {
            lastCall = "destroy";
        }
    }

    /**
     * Assumes the ad fragment's first child is a container whose first child is the AdView.
     */
    private static AdView adView(MainActivity main) {
        ViewGroup banner = (ViewGroup) ((ViewGroup) main.findViewById(R.id.adFragment)).getChildAt(0);
        return (AdView) banner.getChildAt(0);
    }

    private static String lastCall(AdView adView) {
        // Shadow.extract gives the shadow bound to this AdView, and it is a ShadowAdView only when
        // the test lists it in @Config shadows.
        return ((ShadowAdView) Shadow.extract(adView)).lastCall;
    }

    /**
     * Robolectric must instrument the ads package, or the shadow's methods would never stand in
     * for AdView's.
     */
    @Test
    @Config(shadows = ShadowAdView.class, instrumentedPackages = "com.google.android.gms.ads")
    public void mainScreenCarriesTheBannerWithTheIdFromResources() {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        AdView adView = adView(main);
        assertNotNull(adView);
        assertEquals(main.getString(R.string.admob_banner_id), adView.getAdUnitId());

        ActivityController<MainActivity> second = start(); // a second screen with a banner of its own
        AdView secondAdView = adView(second.get());
        controller.pause();
        // Destroying the second screen must leave the first banner at "pause", so each screen
        // drives only its own banner.
        second.pause().stop().destroy();
        assertEquals("pause", lastCall(adView));
        assertEquals("destroy", lastCall(secondAdView));
        controller.resume();
        assertEquals("resume", lastCall(adView));
        controller.pause().stop().destroy();
        assertEquals("destroy", lastCall(adView));
    }
}
