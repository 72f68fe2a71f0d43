/*
 * Receiver for socket events: received and sent entities, request timeouts, connection state and
 * caught errors.
 */
package co.rentenor.sdk.core.scm.callback;

import co.rentenor.sdk.core.scm.entity.ISocketEntity;

public interface ISocketDataCallback {

    void onReceived(ISocketEntity entity);
	
	void onSent(ISocketEntity request);
	
	void onTimeout(ISocketEntity request);
	
	void onConnected(boolean connected);
	
	void onExceptionCaught(Throwable cause);
}
