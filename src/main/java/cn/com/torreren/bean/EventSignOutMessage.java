/*
 * Holds no fields, so an instance carries meaning only through its type.
 */
package cn.com.torreren.bean;

public class EventSignOutMessage {
    public EventSignOutMessage(
    ){
    }
}
