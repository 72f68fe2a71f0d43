/*
 * Read-only wrapper of a single result string.
 */
package cn.com.torreren.bean;

public class ScoreResult {

    private String result;

    public String getResult() {
        return result;
    }
}
