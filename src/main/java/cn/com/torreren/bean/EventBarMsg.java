/*
 * Event object pairing an integer code with a message text, both fixed at construction.
 */
package cn.com.torreren.bean;

public class EventBarMsg {

    private int code;
    private String msg;

    public EventBarMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
