/*
 * Maps a SocketType to a connection singleton. For the Mina and Koush types, the arguments take
 * effect only on the first call; later calls return the existing instance.
 */
package co.rentenor.sdk.core.scm.socket;

import android.content.Context;
import android.os.Handler;

import co.rentenor.sdk.core.scm.callback.ISocketDataCallback;
import co.rentenor.sdk.core.scm.socket.koushasync.KoushWebSocket;
import co.rentenor.sdk.core.scm.socket.mina.MinaSocket;
import co.rentenor.sdk.core.scm.socket.signala.SignalASocket;

public class SocketFactory {

    public static ISocket getSocket(SocketType type, String host, ISocketDataCallback callback, Context context, Handler handler){
        ISocket socket = null;


        switch (type) {
            case SOCKET:
                socket = MinaSocket.getInstance(host, callback, handler);
                break;
            case WEBSOCKET:
                socket = KoushWebSocket.getInstance(host, callback, handler);
                break;
            case WEBSOCKET_SIGNALR:
                socket = SignalASocket.getInstance(host, callback, context, handler);
                break;

            // Any other type returns null, so callers must check the result.
            default:
                break;
        }

        return socket;
    }
}
