/*
 * Event object carrying an unread message count, fixed when it is built.
 */
package cn.com.torreren.bean;

public class EventPushMessage {

    private int unReadCount;

    public EventPushMessage(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getUnReadCount() {
        return unReadCount;
    }
}
