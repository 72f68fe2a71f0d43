/*
 * Wraps a hub connection from the SignalA library, over long polling, as the single shared socket,
 * and routes traffic to an ISocketDataCallback. connect builds the HubConnection and a "KioskHub"
 * proxy that listens for "MonitorEvent", starts the connection, then posts
 * initAfterConnectedRunnable. That runnable polls for a connection id, and once it has one it
 * marks the socket connected, sends the heartbeat message and calls onConnected. Plain messages,
 * hub events and replies to the "Pull" call made by send all reach callback.onReceived. Errors are
 * throttled through currException, and the handler inherited from Socket runs every delayed step.
 */
package co.rentenor.sdk.core.scm.socket.signala;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Handler;

import co.rentenor.base.utils.LogUtils2;
import co.rentenor.sdk.core.scm.callback.ISocketDataCallback;
import co.rentenor.sdk.core.scm.entity.ISocketEntity;
import co.rentenor.sdk.core.scm.entity.IWebSocketEntity;
import co.rentenor.sdk.core.scm.entity.WebSocketEntity;
import co.rentenor.sdk.core.scm.socket.ISocket;
import co.rentenor.sdk.core.scm.socket.Socket;

import com.zsoft.SignalA.Hubs.HubConnection;
import com.zsoft.SignalA.Hubs.HubInvokeCallback;
import com.zsoft.SignalA.Hubs.HubOnDataCallback;
import com.zsoft.SignalA.Hubs.IHubProxy;
import com.zsoft.SignalA.Transport.Longpolling.LongPollingTransport;
import com.zsoft.SignalA.Transport.StateBase;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SignalASocket extends Socket implements ISocket {


	/**
	 * Held statically so every caller of getInstance shares one connection, callback and handler.
	 */
	private static SignalASocket signalASocket;
	private HubConnection conn = null;
	private IHubProxy hub = null;

	/**
	 * Argument list reused by the Pull invocation; send clears it each time, so it carries exactly
	 * one message.
	 */
	private List<String> msgList = new ArrayList<String>(1);

	/**
	 * Counts failed connection-id checks in initAfterConnectedRunnable and is set back to 0 when
	 * the fifth check fails.
	 */
	private int tryCount = 0;
	/**
	 * Non-null while an error is being reported; OnError forwards only when it is null, so at most
	 * one error per 10-second window reaches the callback.
	 */
	private Exception currException = null;

	private SignalASocket(String host, ISocketDataCallback callback, Context context, Handler handler) {
		super();
		this.callback = callback;
		this.host = host;
		this.context = context;
		mHandler = handler;
	}

	/**
	 * Only the first call's arguments are used; later calls return the existing instance and
	 * ignore theirs.
	 */
	public static SignalASocket getInstance(String host, ISocketDataCallback callback, Context context, Handler handler) {
		if (signalASocket == null) {
			signalASocket = new SignalASocket(host, callback, context, handler);
		}
		return signalASocket;
	}

	/**
	 * 链接socket
	 */
	@Override
	public void connect() {
		LogUtils2.i("Socket", "connect: connecting");
		// A live connection is kept as it is; the connected flag must be cleared first, as
		// disconnect does within reconnect.
		if (isConnected()) {
			LogUtils2.i("Socket", "connect: isConnected! return");
			return;
		}
		if (host == null) {
			LogUtils2.i("Socket", "connect: host is null");
			return;
		}
		conn = new HubConnection(host, context, new LongPollingTransport()) {

			@Override
			public void OnError(Exception exception) {
				LogUtils2.e("Socket", "connect OnError: " + exception.getMessage());
				if (currException == null) {
					currException = exception;
					mHandler.post(exceptionRunnable);
				}
			}

			@Override
			public void OnMessage(String message) {
				// Any incoming message cancels the reply timeout that send started.
				stopTimeoutRunnable();
				LogUtils2.i("Socket", "connect OnMessage: " + message);
				if (message != null && !message.equals("")) {
					IWebSocketEntity webSocketEntity = new WebSocketEntity(message);
					callback.onReceived(webSocketEntity);
				}
			}

			@Override
			public void OnStateChanged(StateBase oldState, StateBase newState) {
			}
		};

		try {
			hub = conn.CreateHubProxy("KioskHub");
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

		// Server pushes on MonitorEvent carry the payload as the first array element; empty arrays
		// are ignored.
		hub.On("MonitorEvent", new HubOnDataCallback() {
			@Override
			public void OnReceived(JSONArray args) {
				LogUtils2.i("Socket", "connect OnReceived: " + args.toString());
				try {
					if (args.length() > 0) {
						String content = args.getString(0);
						IWebSocketEntity webSocketEntity = new WebSocketEntity(content);
						callback.onReceived(webSocketEntity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		if (conn != null) {
			conn.Start();
		}

		// poll for the connection id, retrying every second up to 5 times
		mHandler.removeCallbacks(initAfterConnectedRunnable);
		// Removing any pending check first keeps a single retry chain; the first check runs as
		// soon as the handler reaches it, so the fifth failure lands about 4 seconds after
		// connect.
		mHandler.post(initAfterConnectedRunnable);
	}


	protected Runnable exceptionRunnable = new Runnable() {
		@Override
		public void run() {
			callback.onExceptionCaught(currException);
			// currException is reset 10 seconds later without blocking the handler's thread.
			// Errors arriving meanwhile are dropped because currException is still set.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					currException = null;
				}
			}, 10 * 1000L);
		}
	};

	protected Runnable initAfterConnectedRunnable = new Runnable() {

		@Override
		public void run() {
			if (conn == null) {
				return;
			}
			// A non-empty connection id is the only sign of success this check looks for.
			if (conn != null && conn.getConnectionId() != null && !"".equals(conn.getConnectionId())) {
				LogUtils2.i("Socket", "connect: connected");
				setConnected(true);
				// Sends the heartbeat message once right away, then startHeartBeat takes over.
				send(mHeartBeatMsg);
				startHeartBeat();
				if (callback != null) {
					callback.onConnected(true);
				}
			} else {
				tryCount++;
				if (tryCount == 5) {
					tryCount = 0;
					mHandler.removeCallbacks(initAfterConnectedRunnable);
					// No further check is scheduled after this, so a new connect or reconnect call
					// is needed to try again.
					callback.onExceptionCaught(new SocketTimeoutException("The server has no response."));
					LogUtils2.i("Socket", "connect: failed");
				} else {
					mHandler.postDelayed(initAfterConnectedRunnable, 1000L);
				}
			}
		}
	};

	/**
	 * 发送协议
	 */
	@Override
	public void send(String message) {
		LogUtils2.i("Socket", "send: " + message);
		// Pull
		ISocketEntity socketEntity = new WebSocketEntity(message);
		// onSent, the send time and the timeout below are recorded even when hub is null.
		callback.onSent(socketEntity);
		msgList.clear();
		msgList.add(socketEntity.getContent());
		if (hub != null) {
			hub.Invoke("Pull", msgList, new HubInvokeCallback() {
				@Override
				public void OnError(Exception e) {
					LogUtils2.i("Socket", "send OnError: " + e.getMessage());
					callback.onExceptionCaught(e);
				}

				@Override
				public void OnResult(boolean succeeded, String response) {
					// A reply cancels the timeout whether it succeeded or not; on failure the
					// response text becomes the exception message.
					stopTimeoutRunnable();
					LogUtils2.i("Socket", "send OnResult: succeeded: " + succeeded + " response: " + response);
					if (succeeded) {
						if (response != null && !response.equals("")) {
							IWebSocketEntity webSocketEntity = new WebSocketEntity(response);
							callback.onReceived(webSocketEntity);
						}
					} else {
						callback.onExceptionCaught(new Exception(response));
					}
				}
			});
		}

		// These inherited fields are recorded together with startTimeoutRunnable, which OnMessage
		// and OnResult stop.
		mSendTime = System.currentTimeMillis();
		curEntity = socketEntity;
		startTimeoutRunnable();
	}

	/**
	 * 重新链接
	 */
	@Override
	public void reconnect(String host) {
		LogUtils2.i("Socket", "reconnect: reconnecting");
		// The host is set before disconnect so the following connect reads the new value;
		// disconnect also clears the connected flag, without which connect would return at once.
		setHost(host);
		disconnect();
		connect();
	}

	/**
	 * 关闭链接
	 */
	@Override
	public void disconnect() {
		// Also runs when only a connection object remains, which covers a connect whose id check
		// never succeeded.
		if (isConnected() || conn != null) {
			LogUtils2.i("Socket", "disconnect: disconnecting");
			if (conn != null) {
				conn.Stop();
				// Clearing conn also makes any still-pending initAfterConnectedRunnable return
				// without acting.
				conn = null;
			}
			if (hub != null) {
				hub = null;
			}
			stopHeartBeat();
			setConnected(false);
			LogUtils2.i("Socket", "disconnect: disconnected");
		}
	}
}
