/*
 * Groups a member's score activities and score exchange offers into one Serializable holder; Java
 * serialization of it succeeds only if the lists and their items are serializable too.
 */
package cn.com.torreren.model;

import java.io.Serializable;
import java.util.List;

public class MemberScore implements Serializable {

    private List<ScoreActivityItem> scoreActivityList;
    private List<ScoreExchangeItem> scoreExchangeList;

    public List<ScoreActivityItem> getScoreActivityList() {
        return scoreActivityList;
    }

    public void setScoreActivityList(List<ScoreActivityItem> scoreActivityList) {
        this.scoreActivityList = scoreActivityList;
    }

    public List<ScoreExchangeItem> getScoreExchangeList() {
        return scoreExchangeList;
    }

    public void setScoreExchangeList(List<ScoreExchangeItem> scoreExchangeList) {
        this.scoreExchangeList = scoreExchangeList;
    }
}
