/*
 * Adapts two transports to one ISocketDataCallback: Apache MINA session events and AndroidAsync
 * WebSocket text messages both end in the same callback methods.
 */
package co.rentenor.sdk.core.scm.callback;

import co.rentenor.sdk.core.scm.entity.ISocketEntity;
import co.rentenor.sdk.core.scm.entity.IWebSocketEntity;
import co.rentenor.sdk.core.scm.entity.WebSocketEntity;

import com.koushikdutta.async.http.WebSocket;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class KeepAliveDataHandler extends 
        IoHandlerAdapter implements WebSocket.StringCallback {

    public static final String TAG = "KeepAliveService";

	private ISocketDataCallback callback;
	
	public KeepAliveDataHandler(ISocketDataCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
            throws Exception {
		// The adapter's default handling runs before the callback is told about the error.
		super.exceptionCaught(session, cause);
		callback.onExceptionCaught(cause);
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// Any message that is not an ISocketEntity is dropped without notice; messageSent applies
		// the same rule.
		if(message instanceof ISocketEntity){
			callback.onReceived((ISocketEntity)message);
		}
	}
	
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		if(message instanceof ISocketEntity){
			callback.onSent((ISocketEntity)message);
		}
	}
	
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		// Reports the session's connected state when it is created, not when it opens.
		callback.onConnected(session.isConnected());
	}

    @Override
    public void onStringAvailable(String data) {
        // Raw WebSocket text is wrapped in a WebSocketEntity so it reaches the same onReceived as
        // MINA messages.
        IWebSocketEntity entity = new WebSocketEntity(data);
        callback.onReceived(entity);
    }
}
