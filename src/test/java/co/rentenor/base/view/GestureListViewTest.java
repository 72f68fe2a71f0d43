/*
 * Feeds synthetic two-finger gestures to GestureListView and records each zoom callback in zooms,
 * zoom-ins as positive and zoom-outs as negative. The first part dispatches MotionEvents on the
 * list itself. The second reports each finger through onSubViewTouch from a different row, in that
 * row's own coordinates.
 */
package co.rentenor.base.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Two fingers spread or pinched on the list, or on two of its rows, zoom it in or out. */
@RunWith(RobolectricTestRunner.class)
public class GestureListViewTest {
    /**
     * Shared by both lists that zoomable builds, so it is cleared before the second part.
     */
    private final List<Float> zooms = new ArrayList<Float>();

    @Test
    public void twoFingersZoomTheListWhetherOnTheListOrOnTwoRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GestureListView list = zoomable(activity);
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // A second finger goes down: ACTION_POINTER_DOWN with pointer index 1 packed into the
        // action's index bits, 100 pixels below the first finger.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100, 200));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 250));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 400));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 395));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 250));
        // Spreading the fingers from 100 to 300 apart is expected to give one zoom-in of 2, the
        // 5-pixel step back gives nothing, and pinching to 150 apart gives one zoom-out of 0.5.
        assertEquals(Arrays.asList(2f, -0.5f), zooms);

        // each row hands on its finger in its own coordinates
        zooms.clear();
        GestureListView rows = zoomable(activity);
        View top = new View(activity);
        top.layout(0, 0, 300, 100);
        View lower = new View(activity);
        lower.layout(0, 100, 300, 200);
        // Both touches are at (50, 50) in their own rows; with the lower row's top at 100 they are
        // 100 apart in the list.
        rows.onSubViewTouch(top, new ZoomEvent(MotionEvent.ACTION_DOWN, 50, 50));
        rows.onSubViewTouch(lower, new ZoomEvent(MotionEvent.ACTION_DOWN, 50, 50));
        rows.onSubViewTouch(top, new ZoomEvent(MotionEvent.ACTION_MOVE, 50, 50));
        rows.onSubViewTouch(lower, new ZoomEvent(MotionEvent.ACTION_MOVE, 50, 90));
        // The lower finger moves to y 90, which is 190 in the list, so the fingers end up 140
        // apart and the one zoom recorded is 140/100.
        assertEquals(Arrays.asList(140f / 100), zooms);
    }

    private GestureListView zoomable(Activity activity) {
        GestureListView list = new GestureListView(activity);
        // Zoom-outs are stored negated, so the direction shows in the recorded value.
        list.setOnZoomListener(new OnZoomListener(list) {
            @Override
            protected void onZoomIn(float scaleTime) {
                zooms.add(scaleTime);
            }

            @Override
            protected void onZoomOut(float scaleTime) {
                zooms.add(-scaleTime);
            }
        });
        return list;
    }

    /**
     * Builds an event from x, y pairs, one pointer per pair with ids 0, 1 and so on; it uses the
     * same time for down and event, x and y precision of 1, and zero for the meta state, buttons,
     * device, edge flags, source and flags.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
