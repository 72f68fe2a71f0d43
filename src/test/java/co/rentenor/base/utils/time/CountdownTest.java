/*
 * Exercises a Countdown named "coupon-hold" that runs 60000 ms with 1000 ms ticks and reports each
 * remaining value into left. A fresh start has nothing to resume from, so startCountdown returns
 * false. Once faded, a new Countdown with the same name reports isContinue and resumes, less the
 * time that passed in between. After stopCountdown, a new one starts anew.
 */
package co.rentenor.base.utils.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A named countdown ticks, keeps its start in the "timekeeping" database when faded, and resumes from it. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {
    /**
     * Shared by every countdown that the helper builds, so it is cleared between phases.
     */
    private final List<Long> left = new ArrayList<Long>();

    @Test
    public void aFadedCountdownResumesFromItsSavedStartAndAStoppedOneStartsAnew() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Countdown first = countdown(app);
        assertFalse(first.startCountdown());
        // Two seconds of looper time give three ticks, at 0, 1000 and 2000 ms, and the first is at
        // most the full 60000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, left.size());
        assertTrue(left.get(0) > 59000 && left.get(0) <= 60000);

        // A real sleep, because the saved start is compared with the wall clock, so the resumed
        // value must be at most 60000 − 1200 = 58800.
        Thread.sleep(1200);
        first.fadeCountdown();
        left.clear();
        Countdown again = countdown(app);
        assertTrue(again.isContinue());
        assertTrue(again.startCountdown());
        // Idling without moving the clock runs only the tick due now, which gives one entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, left.size());
        assertTrue(left.get(0) <= 60000 - 1200);

        again.stopCountdown();
        assertFalse(countdown(app).isContinue());
    }

    private Countdown countdown(Application app) {
        Countdown countdown = new Countdown(app, "coupon-hold", 60000, 1000);
        countdown.setOnTimeContinue(new TimeKeeping.OnTimeContinue() {
            @Override
            public void onTimeContinue(long remaining) {
                left.add(remaining);
            }
        });
        return countdown;
    }
}
