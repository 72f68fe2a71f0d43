/*
 * Checked exception declared by KeepAliveService.send, with an optional detail message.
 */
package co.rentenor.sdk.core.scm;

/**
 * 长连接异常
 */
public class KeepAliveException extends Exception {

    public KeepAliveException() {
    	
    }

    public KeepAliveException(String detailMessage) {
        super(detailMessage);
    }
}
