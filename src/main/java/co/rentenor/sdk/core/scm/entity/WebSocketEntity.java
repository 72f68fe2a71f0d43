package co.rentenor.sdk.core.scm.entity;

import java.io.Serializable;

/**
 * One text frame received from or sent over a web socket.
 */
public class WebSocketEntity implements Serializable, IWebSocketEntity {
    private String content;

    public WebSocketEntity(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "WebSocketEntity{content=" + content + '}';
    }
}
