/*
 * Intent action strings for the keep-alive service; MONITOR_KEEP_ALIVE is the action
 * CloudMessaging puts on its bind intent.
 */
package co.rentenor.sdk.core.scm;

public class KeepAliveActionConstants {

    public static final String REGISTER = "co.rentenor.sdk.core.scm.action.REGISTER";
    
    /**
     * Normal KeepAlive AIDL
     */
    public static final String MONITOR_KEEP_ALIVE = "co.rentenor.sdk.core.scm.action.MONITOR_KEEP_ALIVE";

    /**
     * socket connected 广播Action
     */
    public static final String CONNECTED = "co.rentenor.sdk.core.scm.action.CONNECTED";
}
