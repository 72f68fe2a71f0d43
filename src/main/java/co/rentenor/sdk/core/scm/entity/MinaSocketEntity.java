/*
 * Holds one decoded Mina frame, with every header field and the body readable and settable.
 */
package co.rentenor.sdk.core.scm.entity;

import java.io.Serializable;

/**
 * Default Java serialization is enough here, since all four fields are ints or a String.
 */
public class MinaSocketEntity implements Serializable, IMinaSocketEntity {
    private int protocolHead;
    /**
     * Body size in bytes. MinaDecoder stores the frame's length field minus the 12-byte header, so
     * a length field of 17 gives 5.
     */
    private int contentLength;
    private int invokeID;
    /**
     * Body text, which MinaDecoder builds with the platform default charset.
     */
    private String content;

    public MinaSocketEntity(int protocolHead, int contentLength, int invokeID, String content) {
        this.protocolHead = protocolHead;
        this.contentLength = contentLength;
        this.invokeID = invokeID;
        this.content = content;
    }


    public int getProtocolHead() {
        return protocolHead;
    }

    public void setProtocolHead(int protocolHead) {
        this.protocolHead = protocolHead;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int getInvokeID() {
        return invokeID;
    }

    public void setInvokeID(int invokeID) {
        this.invokeID = invokeID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MinaSocketEntity{" +
                "protocolHead=" + protocolHead +
                ", contentLength=" + contentLength +
                ", invokeID=" + invokeID +
                ", content=" + content +
                '}';
    }
}
