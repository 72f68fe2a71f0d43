/*
 * Adds the Mina frame header fields (protocol head, body length, invoke ID) to the text-body
 * message.
 */
package co.rentenor.sdk.core.scm.entity;

public interface IMinaSocketEntity extends ISocketEntity {

    public int getProtocolHead();

    public void setProtocolHead(int protocolHead);

    public int getContentLength();

    public void setContentLength(int contentLength);

    public int getInvokeID();

    public void setInvokeID(int invokeID);

}
