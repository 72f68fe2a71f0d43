/*
 * Checks ScoreManager.getScore against StandInServer: the score helper passes an Answer whose
 * describe turns the callback's CardInfo into its score text, or "none" when no CardInfo comes,
 * and await blocks until that callback arrives.
 */
package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.com.torreren.testing.Answer;
import cn.com.torreren.testing.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreManagerTest {

    private static String score(Application app, String cardNumber) {
        Answer<ScoreManager.CardInfo> answer = new Answer<ScoreManager.CardInfo>() {
            @Override
            protected String describe(boolean fromCache, ScoreManager.CardInfo cardInfo) {
                // A null CardInfo becomes "none", the value the last two assertions expect.
                return cardInfo == null ? "none" : cardInfo.getScore();
            }
        };
        new ScoreManager().getScore(app, cardNumber, answer);
        return answer.await();
    }

    @Test
    public void theAvailablePointsOfACardFromTheLoyaltyApi() {
        Application app = RuntimeEnvironment.getApplication();
        // The server is started before any getScore call, because each score call waits for its
        // reply.
        StandInServer.start();
        assertEquals("1280", score(app, "8600010100012345010000"));
        // Both the shorter number and the unknown number give no CardInfo, so both read "none".
        assertEquals("none", score(app, "8600010100012345"));
        assertEquals("none", score(app, "8600099900099999010000"));
    }
}
