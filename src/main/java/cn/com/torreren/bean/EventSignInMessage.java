/*
 * Holds a single isFromWx flag, which stays false until setFromWx is called.
 */
package cn.com.torreren.bean;

public class EventSignInMessage {
    private boolean isFromWx;

    public EventSignInMessage(
    ){
    }

    public boolean isFromWx() {
        return isFromWx;
    }

    public void setFromWx(boolean fromWx) {
        isFromWx = fromWx;
    }
}
