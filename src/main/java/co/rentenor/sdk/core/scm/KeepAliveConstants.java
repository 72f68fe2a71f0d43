/*
 * Protocol and heartbeat constants; HEART_BEAT_RATE is a 3000 ms default interval.
 */
package co.rentenor.sdk.core.scm;

public class KeepAliveConstants {

    /**
     * 验证数据正确性的标志
     */
    public static final int PROTOCOL_HEAD = 20130848;
    
    public static final int INVOKE_ID = 1;
    
    /**
     * 默认心跳间隔时长
     */
    public static final long HEART_BEAT_RATE = 3 * 1000L;
    
}
