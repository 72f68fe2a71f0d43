/*
 * Builds StatisticsActivity with a user id and a page id, then runs it through setup, pause and
 * stop. It then reads every Statistics row in the app database. Exactly one row must exist, and it
 * must carry that page and member.
 */
package cn.com.torreren;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.util.statistics.Statistics;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    @Test
    public void theStayOnAPageIsRecordedForItsMember() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, StatisticsActivity.class).putExtra(StatisticsActivity.USER_ID, "U1002")
                .putExtra(StatisticsActivity.PAGE_ID, "27");
        // The row must be written by the time stop returns. If the visit were written again at
        // another lifecycle step, the count of 1 would fail.
        Robolectric.buildActivity(StatisticsActivity.class, intent).setup().pause().stop();
        List<Statistics> visits = MetroDatabaseHelper.getInstance(app).getDao(Statistics.class).queryForAll();
        assertEquals(1, visits.size());
        assertEquals("27", visits.get(0).getPageId());
        assertEquals("U1002", visits.get(0).getMemberId());
    }
}
