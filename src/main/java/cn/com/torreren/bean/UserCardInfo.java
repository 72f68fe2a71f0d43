/*
 * Immutable holder of a score string, set by its constructor.
 */
package cn.com.torreren.bean;

public class UserCardInfo {

    private String score;

    public UserCardInfo(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }
}
