package com.renvinor.coloring.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pet.coloring.R;
import com.renvinor.coloring.ui.draw.HistoryRecorder;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity as Android does and reads its colouring view, in picture coordinates. */
public abstract class ScreenTestSupport {

    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ColoringView coloringView(MainActivity activity) {
        return (ColoringView) ((ViewGroup) activity.findViewById(R.id.placeHolder)).getChildAt(0);
    }

    protected static HistoryRecorder history(ColoringView view) {
        ColoringDrawer drawer = ReflectionHelpers.getField(view, "coloringDrawer");
        return drawer.getHistoryRecorder();
    }

    /** Screen point of a picture point: the 300x300 picture is fitted and centred in the view. */
    protected static float[] toScreen(ColoringView view, float x, float y) {
        float scale = Math.min(view.getWidth(), view.getHeight()) / 300f;
        return new float[] { (view.getWidth() / scale - 300) / 2 * scale + x * scale,
                (view.getHeight() / scale - 300) / 2 * scale + y * scale };
    }

    protected static int pixelAt(ColoringView view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float[] point = toScreen(view, x, y);
        return bitmap.getPixel((int) point[0], (int) point[1]);
    }

    protected static void tap(ColoringView view, float x, float y) {
        float[] point = toScreen(view, x, y);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        idle();
    }
}
