/*
 * Marks a WebSocket message and adds nothing beyond the text body.
 */
package co.rentenor.sdk.core.scm.entity;

public interface IWebSocketEntity extends ISocketEntity {
}
