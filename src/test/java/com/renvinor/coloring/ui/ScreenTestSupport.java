/*
 * Base class for the screen tests: it launches MainActivity through Robolectric and reads its
 * ColoringView and HistoryRecorder, the latter through a private field. It also converts points of
 * the 300x300 picture to screen pixels for pixel reads and synthetic touches, and walks activity
 * chains by building each started activity from its intent and handing results back by hand. The
 * @Before runs AsyncTasks inline, but work posted to the main looper still needs idle(), which
 * most helpers call after acting.
 */
package com.renvinor.coloring.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.pet.coloring.R;
import com.renvinor.coloring.ui.draw.HistoryRecorder;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity as Android does and reads its colouring view, in picture coordinates. */
public abstract class ScreenTestSupport {

    @Before
    public void runTasksInPlace() {
        // Runs each AsyncTask on the calling thread at once. JUnit runs this superclass @Before
        // ahead of a subclass's, and a test may still replace the executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static MainActivity launch() {
        return start().get();
    }

    protected static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    protected static void idle() {
        // Runs only the tasks that are due now; delayed posts need idleFor to move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ColoringView coloringView(MainActivity activity) {
        return (ColoringView) ((ViewGroup) activity.findViewById(R.id.placeHolder)).getChildAt(0);
    }

    protected static HistoryRecorder history(ColoringView view) {
        // Read by reflection, so renaming the private field breaks this at runtime rather than at
        // compile time.
        ColoringDrawer drawer = ReflectionHelpers.getField(view, "coloringDrawer");
        return drawer.getHistoryRecorder();
    }

    /** Screen point of a picture point: the 300x300 picture is fitted and centred in the view. */
    protected static float[] toScreen(ColoringView view, float x, float y) {
        // The picture fits the shorter side and is centred on the longer one. For a 600x400 view
        // the scale is 400/300, so the x offset is (450 - 300) / 2 * 4/3 = 100 and the y offset is
        // 0; picture point (150, 150) maps to (300, 200), the centre of the view.
        float scale = Math.min(view.getWidth(), view.getHeight()) / 300f;
        return new float[] { (view.getWidth() / scale - 300) / 2 * scale + x * scale,
                (view.getHeight() / scale - 300) / 2 * scale + y * scale };
    }

    protected static Bitmap snapshot(View view) {
        // A view with zero width or height makes createBitmap throw, so the view must be laid out
        // first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected static int pixelAt(ColoringView view, float x, float y) {
        float[] point = toScreen(view, x, y);
        // The screen point is truncated to whole pixels.
        return snapshot(view).getPixel((int) point[0], (int) point[1]);
    }

    protected static void tap(ColoringView view, float x, float y) {
        // With no distance there are no move steps, so only a down and an up are sent.
        drag(view, x, y, x, y);
    }

    /** A touch from one picture point to another, in screen steps of at most 10 pixels. */
    protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // The cast means this works only on a ColoringView, even though the parameter is a View.
        float[] from = toScreen((ColoringView) view, fromX, fromY);
        float[] to = toScreen((ColoringView) view, toX, toY);
        touch(view, from[0], from[1], to[0], to[1]);
    }

    protected static void touch(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // For a 25-pixel drag, ceil(25 / 10) = 3 moves of about 8.3 pixels each, sent 10 ms apart;
        // the up follows 50 ms after the last one.
        int steps = (int) Math.ceil(Math.hypot(toX - fromX, toY - fromY) / 10);
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 10 + 50, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the next tap is no double tap
    }

    /** Touches the saturation/value square of the open AmbilWarna dialog at a fraction of it, then OK. */
    protected static void pickInAmbilWarna(float fractionX, float fractionY) {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View square = dialog.findViewById(R.id.ambilwarna_viewSatBri);
        // Subtracting 1 keeps a fraction of 1 on the square's last pixel row or column instead of
        // just past it.
        float x = (square.getWidth() - 1) * fractionX;
        float y = (square.getHeight() - 1) * fractionY;
        touch(square, x, y, x, y);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the activity that the given one started, as Android would, and returns it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the next started intent off the shadow's queue, so each started activity can be
        // followed only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // Built from the very intent that was started, so its extras arrive and handBackResult can
        // later match it.
        T activity = Robolectric.buildActivity(expected, started).setup().get();
        idle();
        return activity;
    }

    /** Clicks a grid item and hands the activity's result back to the one that started it. */
    protected static void chooseInGrid(Activity activity, int position, Activity caller) {
        GridView grid = activity.findViewById(R.id.gridView);
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        handBackResult(activity, caller);
    }

    /** Hands the result of a finished activity to the one that started it for result. */
    protected static void handBackResult(Activity activity, Activity caller) {
        assertTrue(activity.isFinishing());
        // The shadow finds the request code the caller used for this intent, so the activity must
        // have been built from the intent the caller started, as follow does.
        shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        idle();
    }

    protected static Bitmap waitForPreview(ImageView imageView) throws InterruptedException {
        // Sleeps in real time because the preview may be rendered off the main thread, and idles
        // to deliver it; after 100 tries, about 5 seconds, the cast below fails if no bitmap has
        // come.
        for (int i = 0; i < 100 && !(imageView.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            idle();
        }
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /** Opens the menu with the menu button and chooses an entry of R.array.options. */
    protected static void chooseInMenu(MainActivity activity, int option) {
        activity.findViewById(R.id.chooseButton).performClick();
        // Assumes the menu dialog's content view holds the ListView as its first child.
        ListView menu = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        menu.performItemClick(null, option, option);
        idle();
    }

    protected static void selectMode(MainActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.modesSpinner)).setSelection(position);
        idle();
    }
}
