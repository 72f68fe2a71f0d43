package cn.com.torreren.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.torreren.ContentActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The earlier drawer version's screens: ContentActivity opened on its goods categories (drawer type
 * 0, which asks no server), a page shown in its content frame through toNext as the drawer's pages
 * open theirs, and the gestures of those pages (a text dialog, a row swiped out of a list).
 */
public final class OldScreens {
    private OldScreens() {
    }

    public static ContentActivity open(Fragment page) {
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
        content.toNext(page);
        Screens.settle();
        return content;
    }

    /** Types text into the latest (platform) dialog's field and presses its positive button. */
    public static void answer(int fieldId, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    /** Drags the list's row sideways across most of the list, as a finger does, and lets it slide out. */
    public static void swipe(ListView list, int row, boolean toRight) {
        View view = list.getChildAt(row - list.getFirstVisiblePosition());
        float y = view.getTop() + view.getHeight() / 2f;
        float from = toRight ? 5 : list.getWidth() - 5;
        float to = toRight ? list.getWidth() - 5 : 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, from + (to - from) * step / 5, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
