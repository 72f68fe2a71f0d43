/*
 * Drives the feedback screen under Robolectric, starting from the Mine tab, and checks what
 * StandInServer records. The first test submits with no text and expects a refusal toast. It then
 * picks type 2 in the picker dialog, types a text, attaches a cropped picture and waits for that
 * picture's delete icon. Then it submits, waits for the activity to finish and reads the posted
 * feedback and uploaded file back from the server state. The second test starts an upload,
 * destroys the screen before the answer arrives, and checks that the delete icon stays hidden.
 */
package cn.com.torreren.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.testing.Gallery;
import cn.com.torreren.testing.MineTab;
import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    /**
     * Searches depth first, a parent before its children and the children in order, and returns
     * the first view of the given type. When text is null, any instance of the type matches;
     * otherwise the view's displayed text must equal text exactly. Because a match is cast to
     * TextView, a non-null text needs a TextView type. Returns null when nothing in the subtree
     * matches.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap, and the time until the next one (ButterKnife drops a second tap in the same moment). */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Parses StandInServer.state() again on each call, so each read sees what the server holds at
     * that moment. Returns the top-level array stored under key.
     */
    private static JsonArray state(String key) {
        return new JsonParser().parse(StandInServer.state()).getAsJsonObject().getAsJsonArray(key);
    }

    @Test
    public void feedbackWithTextAndAPhotoReachesTheServerAndEmptyTextIsRefused() throws Exception {
        // The click only records the intent it starts; the next statement builds FeedbackActivity
        // from that recorded intent.
        MineTab.open().getView().findViewById(R.id.rl_setting_feedback).performClick();
        final Activity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The text field is still empty here, so the expected outcome is only the prompt toast.
        tap(feedback.findViewById(R.id.tv_submit));
        assertEquals(feedback.getString(R.string.please_input_your_suggestion), ShadowToast.getTextOfLatestToast());

        tap(feedback.findViewById(R.id.tv_feedtype));
        // The picker is searched for inside the activity's content view, so the wheel and its
        // Confirm label must be added there.
        View picker = feedback.findViewById(android.R.id.content);
        NumberPicker wheel = (NumberPicker) find(picker, NumberPicker.class, null);
        // Index 2 must be the app-suggestion label. Choosing value 2 and confirming is why the
        // sent record's type is expected to be "2".
        assertEquals(feedback.getString(R.string.app_suggestion), wheel.getDisplayedValues()[2]);
        wheel.setValue(2);
        find(picker, TextView.class, "Confirm").performClick();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The receipt page is slow");

        // Tapping the first image slot starts the picture pick. Gallery.pickAndCrop feeds a
        // cropped picture back, and slot one's delete icon only turns visible once that picture is
        // set.
        tap(feedback.findViewById(R.id.iv_one));
        Gallery.pickAndCrop(feedback);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.findViewById(R.id.iv_del_one).getVisibility() == View.VISIBLE;
            }
        });
        // A plain performClick: the wait below runs the looper itself until the activity finishes.
        feedback.findViewById(R.id.tv_submit).performClick();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        // The first recorded feedback must carry the type, the typed text and, as image1, the URL
        // the server gave its first uploaded file.
        JsonObject sent = state("feedback").get(0).getAsJsonObject();
        assertEquals("2", sent.get("type").getAsString());
        assertEquals("The receipt page is slow", sent.get("content").getAsString());
        assertEquals(state("feedbackFiles").get(0).getAsJsonObject().get("url").getAsString(), sent.get("image1").getAsString());
        assertTrue(ShadowToast.showedToast(feedback.getString(R.string.submit_success)));
    }

    @Test
    public void aPictureWhoseUploadAnswersAfterTheScreenClosedIsDropped() throws Exception {
        MineTab.open().getView().findViewById(R.id.rl_setting_feedback).performClick();
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        tap(screen.get().findViewById(R.id.iv_one));
        View delete = screen.get().findViewById(R.id.iv_del_one);
        // Counts the files the server held before this pick, so the wait can tell when this
        // picture's upload has arrived.
        final int uploaded = state("feedbackFiles").size();
        Gallery.pickAndCrop(screen.get());
        // The screen goes through pause, stop and destroy right after the pick, before the
        // upload's answer can reach it.
        screen.pause().stop().destroy();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state("feedbackFiles").size() > uploaded;
            }
        });
        // the answer reaches the main thread a moment after the server kept the file
        Wait.during(1000);
        // delete was looked up before the screen was destroyed; if it is still GONE, the late
        // answer did not touch the old screen's views.
        assertEquals(View.GONE, delete.getVisibility());
    }
}
