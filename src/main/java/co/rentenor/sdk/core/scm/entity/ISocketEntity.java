/*
 * Common view of a socket message as a single text body.
 */
package co.rentenor.sdk.core.scm.entity;

public interface ISocketEntity {

    public String getContent();

    public void setContent(String content);

}
